/*
 * Handles the ticket exchange started by requestTicket, then requests user info with a
 * UserInfoCallback that reads the presenter, login type, fp and syncCode back from this object.
 * Failures go to the view for ordinary logins and to the presenter's thirdCallback for types 4 and
 * 5.
 */
package com.zendevan.login2;

import com.zendevan.UserCenterSDK;
import com.zendevan.common.CookieUtils;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TicketModelV4;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.common.ToastUtils2;

class TicketCallback extends JsonCallback<CommonV4Response<TicketModelV4>> {
    /**
     * Package-private so UserInfoCallback can read them.
     */
    final int loginType;
    final String fp;
    final String syncCode;

    final LoginPresenter presenter;

    TicketCallback(LoginPresenter presenter, int loginType, String fp, String syncCode) {
        this.presenter = presenter;
        this.loginType = loginType;
        this.fp = fp;
        this.syncCode = syncCode;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        UcLog.i("login getUserInfo onError----> " + (e == null ? "" : e.getMessage()));
        // Types 4 and 5 skip the view and report -1 through thirdCallback. Type 2 only logs a
        // statistics event, and other types show the "mm" dialog for type 3 or "phone" otherwise.
        if (loginType != 5 && loginType != 4) {
            presenter.dismissLoading();
            if (presenter.view != null) {
                presenter.view.showError(-1, "");
                if (loginType == 2) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", "", "");
                } else {
                    String name = loginType == 3 ? "mm" : "phone";
                    presenter.view.showDialog(name, "failed");
                }
            }
        } else {
            if (presenter.thirdCallback != null) {
                presenter.thirdCallback.onFailed(-1, true);
            }
        }
    }

    @Override
    public void onResponse(CommonV4Response<TicketModelV4> response) {
        super.onResponse(response);
        presenter.dismissLoading();
        if (response == null) {
            if (presenter.view != null) {
                presenter.view.showDialog("hqyzm", "failed");
            }
            return;
        }
        // Only code 200 goes on; with no view attached, a 200 response ends here without further
        // calls.
        if (response.code == 200) {
            if (presenter.view != null) {
                String tokenStatus = response.data.tokenStatus;
                String ticketStatus = response.data.ticketStatus;
                boolean isAccess = UserCenterSDK.getInstance().handleTicket(tokenStatus, ticketStatus, response.data.ticket);
                // When handleTicket returns false, the user is told to log in again and no user
                // info is requested.
                if (!isAccess) {
                    ToastUtils2.showToast(presenter.view.getActivity(), "身份验证失效，请重新登录！");
                    return;
                }

                String cookie_get = response.data.i;
                // The server's cookie is used when present; an empty one falls back to the
                // configured cookie before CookieUtils processes it.
                if (StringUtils.isEmpty(cookie_get)) {
                    cookie_get = UserCenterConfig.cookie;
                }
                cookie_get = CookieUtils.processCookie(cookie_get);
                UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoCallback(this, cookie_get));
            }
        } else {
            // Non-200 codes are shown on the view for ordinary logins and forwarded to
            // thirdCallback for types 4 and 5.
            if (loginType != 5 && loginType != 4) {
                if (presenter.view != null) {
                    presenter.view.showError(response.code, response.message);
                }
            } else if (presenter.thirdCallback != null) {
                presenter.thirdCallback.onFailed(response.code, true);
            }
        }
    }
}
