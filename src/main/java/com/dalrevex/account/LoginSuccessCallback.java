/*
 * Completes a fast login after the user's info arrives. On success it passes the cookie, fp, sync
 * code, ticket, user and login type to the SDK's login callback, closes the auth screen when
 * auto-finish is set, and logs success. Failures go to the callback stored in
 * UserCenterHttpHelper.
 */
package com.dalrevex.account;

import com.zendevan.UserCenterSDK;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.common.CookieUtils;
import com.zendevan.fastverify.ali.AliPhoneNumberAuthActivity;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TicketModelV4;
import com.zendevan.library1.model.User;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.login.LoginFallbackManager;

class LoginSuccessCallback implements UserInfoRequestCallBack {

  final TicketJsonCallback ticketCallback;
  /**
   * Holds the ticket response whose data is read as a TicketModelV4 to pick the cookie in
   * onSuccess.
   */
  final CommonV4Response response;

  LoginSuccessCallback(TicketJsonCallback ticketJsonCallback, CommonV4Response response) {
    this.ticketCallback = ticketJsonCallback;
    this.response = response;
  }

  @Override
  public void onFail(int code, String errorMsg) {
    UserCenterHttpHelper.userInfoRequestCallBack.onFail(code, errorMsg);
  }

  @Override
  public void onSuccess(User user) {
    LoginFallbackManager.getInstance().dismissDialog();
    //回调新用户中心登录成功方法
    if (UserCenterSDK.getInstance().getLoginCallBack() != null) {
      String cookie = "";
      // A non-empty field i of the ticket data becomes the cookie; an empty one falls back to
      // UserCenterConfig.cookie.
      String prefix = ((TicketModelV4) response.data).i;
      if (!StringUtils.isEmpty(prefix)) {
        cookie = prefix;
      } else {
        cookie = UserCenterConfig.cookie;
      }
      String ticket = UserCenterConfig.ticket;
      String cookieStr = CookieUtils.formatCookie(cookie);
      // Runs only when a login callback is registered; the dialog dismissal before it and the
      // steps after it run either way.
      UserCenterSDK.getInstance().loginSuccessV4(cookieStr, ticketCallback.fp,
        ticketCallback.syncCode, ticket, user, ticketCallback.loginType);
    }
    if (UserCenterConfig.autoFinish && AliPhoneNumberAuthActivity.getCurrentActivity() != null) {
      AliPhoneNumberAuthActivity.finishActivity();
    }
    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "success", "", "");
  }
}
