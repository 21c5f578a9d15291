/*
 * Finishes a login once user info arrives, reading the type, fp, syncCode and presenter from the
 * TicketCallback that created it. Types 4 and 5 go to the presenter's thirdCallback, which then
 * reports success on its own. Other types report to the SDK, save the entered phone or account and
 * update the view.
 */
package com.zendevan.login2;

import com.zendevan.UserCenterSDK;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;

class UserInfoCallback implements UserInfoRequestCallBack {

    final TicketCallback ticketCallback;
    final String cookie;

    @Override
    public void onFail(int code, String msg) {
        // Ordinary types show a generic error, then a dialog whose result is the code as text. For
        // example, code 500 on type 3 gives showDialog("mm", "500").
        if (ticketCallback.loginType != 5 && ticketCallback.loginType != 4) {
            ticketCallback.presenter.dismissLoading();
            if (ticketCallback.presenter.view != null) {
                ticketCallback.presenter.view.showError(-1, "");
                if (ticketCallback.loginType == 2) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", "" + code, "");
                } else {
                    String name = ticketCallback.loginType == 3 ? "mm" : "phone";
                    ticketCallback.presenter.view.showDialog(name, "" + code);
                }
            }
        } else {
            if (ticketCallback.presenter.thirdCallback != null) {
                ticketCallback.presenter.thirdCallback.onFailed(code, true);
            }
        }
    }

    @Override
    public void onSuccess(User data) {
        if (ticketCallback.loginType != 5 && ticketCallback.loginType != 4) {
            // Success is reported only when a login callback is registered. The ticket is read
            // from UserCenterConfig at this point, not carried through the callbacks.
            if (UserCenterSDK.getInstance().getLoginCallBack() != null) {
                String ticket = UserCenterConfig.ticket;
                UserCenterSDK.getInstance().loginSuccessV4(cookie, ticketCallback.fp, ticketCallback.syncCode, ticket, data, ticketCallback.loginType);
                // Type 2 saves the phone field and type 3 the account field; other types save
                // nothing.
                if (ticketCallback.loginType == 2) {
                    ticketCallback.presenter.savePhone();
                } else if (ticketCallback.loginType == 3) {
                    ticketCallback.presenter.saveAccount();
                }
                if (ticketCallback.presenter.view != null) {
                    ticketCallback.presenter.view.onLoginSuccess();
                    if (ticketCallback.loginType == 2) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "success", "", "");
                    } else {
                        String name = ticketCallback.loginType == 3 ? "mm" : "phone";
                        ticketCallback.presenter.view.showDialog(name, "success");
                    }
                }
            }
            // autoFinish runs even when no login callback is registered.
            if (UserCenterConfig.autoFinish && ticketCallback.presenter.view != null) {
                ticketCallback.presenter.dismissLoading();
                ticketCallback.presenter.view.showLoading();
            }
        } else {
            // Third-party types go through thirdCallback.onLoginSuccessV4, which makes its own SDK
            // report and shows its own dialog.
            if (ticketCallback.presenter.thirdCallback != null) {
                ticketCallback.presenter.thirdCallback.onLoginSuccessV4(cookie, ticketCallback.fp, ticketCallback.syncCode, UserCenterConfig.ticket, data, ticketCallback.loginType);
            }
        }
    }

    UserInfoCallback(TicketCallback ticketCallback, String cookie) {
        this.ticketCallback = ticketCallback;
        this.cookie = cookie;
    }
}
