/*
 * Handles the ticket response in a fast login. A 200 code whose token and ticket pass the SDK's
 * handleTicket check leads to a user-info request answered by LoginSuccessCallback, which carries
 * this object's fp, sync code and login type.
 */
package com.dalrevex.account;

import com.zendevan.UserCenterSDK;
import com.zendevan.common.ToastUtils2;
import com.zendevan.fastverify.ali.AliPhoneNumberAuthActivity;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TicketModelV4;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.util.UcLog;

class TicketJsonCallback extends JsonCallback<CommonV4Response<TicketModelV4>> {

  final String fp;
  final String syncCode;
  final int loginType;

  TicketJsonCallback(String fp, String syncCode, int loginType) {
    this.fp = fp;
    this.syncCode = syncCode;
    this.loginType = loginType;
  }

  @Override
  public void onError(Exception e) {
    super.onError(e);
    UcLog.i("userInfo request onError----> " + (e == null ? "" : e.getMessage()));
    // Network errors and non-200 codes both report 404 to the callback shared through
    // UserCenterHttpHelper.
    UserCenterHttpHelper.userInfoRequestCallBack.onFail(404, "网络请求异常，请稍后重试!");
  }

  @Override
  public void onResponse(CommonV4Response<TicketModelV4> response) {
    super.onResponse(response);
    // A null response ends here with no callback and no toast.
    if (response == null) {
      return;
    }
    if (response.code == 200) {
      String token = response.data.tokenStatus;
      String ticket = response.data.ticketStatus;
      boolean handleResult = UserCenterSDK.getInstance().handleTicket(token, ticket, response.data.ticket);
      if (handleResult) {
        //校验成功获取用户信息
        UserCenterSDK.getInstance().requestUserInfoV4(new LoginSuccessCallback(this, response));
      } else {
        // A failed check only shows a toast; the shared callback is not told.
        ToastUtils2.showToast(AliPhoneNumberAuthActivity.getCurrentActivity(), "身份验证失效，请重新登录！");
      }
    } else {
      UserCenterHttpHelper.userInfoRequestCallBack.onFail(404, "网络请求异常，请稍后重试!");
    }
  }
}
