package com.zendevan.activity;

import androidx.fragment.app.FragmentActivity;

import com.zendevan.UserCenterSDK;
import com.zendevan.common.FastVerifyChecker;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.login.FallbackListener;
import com.zendevan.login.LoginFallbackManager;

/**
 * Phone login in one step: the carrier's number page when one-tap login can be had, else the
 * login page on its phone tab.
 */
public class PhoneLoginDialog {
    public static void showDialog(FragmentActivity activity) {
        FallbackListener listener = LoginFallbackManager.getInstance().getAuthHelper();
        // A null auth helper also sends the user to the login page, even when one-tap login is on.
        if (FastVerifyChecker.isAvailable() && listener != null) {
            listener.showAuthPage(activity);
        } else {
            // The phone tab is chosen by the type name of UcLoginType.PHONE.
            UserCenterSDK.getInstance().enterOtherLoginPage(activity, UcLoginType.PHONE.getTypeName());
        }
    }
}
