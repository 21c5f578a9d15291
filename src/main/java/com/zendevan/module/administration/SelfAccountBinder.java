/*
 * Binder for accounts handled by the user center itself; on the admin page it backs the phone,
 * email and password rows. Title, login type and launching are delegated to its BindType. It never
 * asks to unbind, so every click on its row starts binding, and the bind callback is never called
 * from here. It observes the host's lifecycle so that the activity reference is dropped when the
 * host is destroyed.
 */
package com.zendevan.module.administration;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.common.ResourceUtils;
import com.zendevan.library1.model.UcLoginType;

class SelfAccountBinder implements AccountBinder, LifecycleObserver {
    /**
     * Supplies the row's login type, title and bind launch. When it is null, the binder reports no
     * login type, an empty name and ignores bind.
     */
    private BindType manager;
    private Activity activity;

    SelfAccountBinder(FragmentActivity activity, BindType manager) {
        this.manager = manager;
        new ThirdAccountBindPresenter();
        this.activity = activity;
        if (activity != null) {
            // Registering as a lifecycle observer lets onDestroy below clear the activity
            // reference when the host is destroyed.
            activity.getLifecycle().addObserver(this);
        }

        UserInfoChangedCallback userInfoChangedCallback = new UserInfoChangedCallback() {
            @Override
            public void onAvatarChanged() {

            }

            @Override
            public void onEmailChanged(String email) {

            }

            @Override
            public void onNicknameChanged(String nickname) {

            }

            @Override
            public void onPasswordChanged() {

            }

            @Override
            public void onPhoneChanged(String phone) {

            }
        };
        // Added beside the host's user-info callback, which stays in place.
        UserCenterSDK.getInstance().addInnerUserInfoChangedCallback(userInfoChangedCallback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // After this point, bind passes a null activity to launchBind.
        activity = null;
    }


    @Override
    public UcLoginType getLoginType() {
        return manager == null ? null : manager.getLoginType();
    }

    @Override
    public String getAccountName() {
        return manager == null ? "" : manager.getTitle();
    }

    @Override
    public boolean requiresUnbind() {
        return false;
    }

    /**
     * Selection is not tracked, so updateAccountStatus only changes this row's text.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public void bind(AccountCallback callback) {
        if (manager != null) {
            manager.launchBind(activity);
        }
    }

    @Override
    public void unbind(AccountCallback callback) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    @Override
    public String getStatusText() {
        // The password row shows its own result text, and the other rows show the generic unbound
        // text until updateAccountStatus writes a value. Unlike the other getters, this requires a
        // non-null manager.
        if (UcLoginType.PASSWORD.equals(manager.getLoginType())) {
            return ResourceUtils.getString(R.string.uc_admin_page_item_bind_password_result);
        }
        return ResourceUtils.getString(R.string.uc_admin_page_item_unbind);
    }
}
