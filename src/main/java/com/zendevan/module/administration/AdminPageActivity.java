/*
 * Shows the account-management screen: a nickname, an avatar and one row per bindable account. The
 * rows are phone, email, QQ and WX when configured, then password. Each row is an
 * AdminPageItemView tagged with its AccountBinder, and clicks come back to onClick, which binds or
 * unbinds through that binder. Row status comes from three sources: the user-info request, the
 * third-party nickname query and the SDK's user-info change callback. All three go through
 * updateAccountStatus, which finds the row by login type. The change callback is registered in
 * bindEvent and removed in onDestroy.
 */
package com.zendevan.module.administration;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendevan.PhoneUtils;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.common.DensityUtils;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.image.AvatarLoader;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.ThirdNickName;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.exception.BaseNetException;
import com.zendevan.library1.util.UcLog;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.TwoButtonDialog2;

import java.util.ArrayList;
import java.util.List;

public class AdminPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Binders in display order. The list is filled once in onViewInitialized and used to build the
     * rows.
     */
    private final List<AccountBinder> binders = new ArrayList<>();
    /**
     * Kept so that onDestroy can unregister the same object from the SDK.
     */
    private UserInfoChangedCallback userInfoCallback;
    private TextView nickNameView;
    private ImageView userPhotoView;
    LinearLayout accountContainer;
    private AccountBinder qqBinder; // 用于处理第三方登录带回来的数据

    /**
     * Asks the SDK for third-party nicknames and pushes them into the QQ and WX rows. A null or
     * invalid result, or a service that is not bound, passes null, which resets that row to its
     * unbound text. Runs on each data request and again after every successful bind or unbind.
     */
    private void applyDarkGuide() {
        UserCenterSDK.getInstance().getThirdNickName(new NickNameCallback() {

            @Override
            public void onNickNameLoaded(ThirdNickName thirdNickName) {
                UcLog.d("AdminPageActivity", "nickname:" + (thirdNickName == null ? "" : thirdNickName.toString()));
                String qqNickName = null;
                String wxNickName = null;
                if (thirdNickName != null && thirdNickName.isValid()) {
                    // A nickname is taken only when that service reports a binding. For example,
                    // QQ bound and weixin unbound gives a QQ nickname and a null WX value.
                    qqNickName = thirdNickName.qqBind() ? thirdNickName.qq.nickname : null;
                    wxNickName = thirdNickName.wxBind() ? thirdNickName.weixin.nickname : null;
                }
                updateAccountStatus(UcLoginType.QQ, qqNickName);
                updateAccountStatus(UcLoginType.WX, wxNickName);
            }
        });
    }


    @Override
    protected void bindEvent() {
        // Keeps the screen in sync when the SDK reports changes made elsewhere. Email and phone
        // values are masked before they are shown, and a nickname change updates the header.
        // Avatar and password changes leave the page untouched.
        userInfoCallback = new UserInfoChangedCallback() {
            @Override
            public void onAvatarChanged() {
            }

            @Override
            public void onEmailChanged(String email) {
                updateAccountStatus(UcLoginType.EMAIL, PhoneUtils.maskAccount(email));
            }

            @Override
            public void onNicknameChanged(String nickName) {
                if (nickNameView != null) {
                    nickNameView.setText(nickName);
                }
            }

            @Override
            public void onPasswordChanged() {

            }

            @Override
            public void onPhoneChanged(String phone) {
                updateAccountStatus(UcLoginType.PHONE, PhoneUtils.maskAccount(phone));
            }
        };
        UserCenterSDK.getInstance().addInnerUserInfoChangedCallback(userInfoCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the QQ binder, the one binder kept for activity results; other rows
        // receive nothing here.
        if (qqBinder != null) {
            qqBinder.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Object tag = v.getTag();
        // Only account rows carry an AccountBinder tag, so any other view that reaches this
        // listener is ignored.
        if (!(tag instanceof AccountBinder)) {
            return;
        }
        final AccountBinder binder = (AccountBinder) tag;

        // One callback serves both bind and unbind. Success shows the message and refreshes the
        // third-party rows. Failure either offers phone binding (code 400) or shows the
        // exception's message.
        AccountCallback bindCallback = new AccountCallback() {
            @Override
            public void onSuccess(String msg) {
                ToastUtils2.showErrorToast(AdminPageActivity.this.getApplicationContext(), msg);
                applyDarkGuide();
            }

            @Override
            public void onFailure(BaseNetException e) {
                // 提示绑定手机号
                if (BaseNetException.equalCode(e, 400)) {
                    showBindPhoneDialog(binder);
                } else {
                    String message = e.getMessage();
                    ToastUtils2.showToast(getApplicationContext(), message);
                }
            }
        };
        // The binder chooses the direction: a row that needs unbinding unbinds, and any other row
        // starts binding. SelfAccountBinder always answers false, so the phone, email and password
        // rows always go to bind.
        if (binder.requiresUnbind()) {
            binder.unbind(bindCallback);
        } else {
            binder.bind(bindCallback);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the QQ binder stops later results from being forwarded. Removing the change
        // callback added in bindEvent stops the SDK from calling into this destroyed activity.
        qqBinder = null;
        UserCenterSDK.getInstance().removeInnerUserInfoChangedCallback(userInfoCallback);
        userInfoCallback = null;
    }

    @Override
    protected void onViewInitialized() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitle(getResources().getString(R.string.uc_admin_page));
        titleBarView.setBtnRightVisibility(View.GONE);
        titleBarView.getBtnLeft().setOnClickListener(this::onBackClicked);
        nickNameView = findViewById(R.id.tv_admin_page_nick_name);
        userPhotoView = findViewById(R.id.iv_admin_page_user_photo);

        // Phone, email and password rows are always added. QQ and WX rows appear only when the
        // configured login types include them, so a configuration with neither gives three rows.
        final List<Enum<UcLoginType>> loginTypes = UserCenterConfig.getLoginType();
        binders.add(new SelfAccountBinder(this, BindType.PHONE));
        binders.add(new SelfAccountBinder(this, BindType.EMAIL));
        if (loginTypes.contains(UcLoginType.QQ)) {
            binders.add(new ThirdAccountBinder(this, BindType.QQ));
        }
        if (loginTypes.contains(UcLoginType.WX)) {
            binders.add(new ThirdAccountBinder(this, BindType.WX));
        }
        binders.add(new SelfAccountBinder(this, BindType.PASSWORD));
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Every row fills the container's width and is 50 dp tall; one params object is shared by
        // all rows.
        RelativeLayout.LayoutParams itemParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(AdminPageActivity.this, 50.0));


        accountContainer = findViewById(R.id.account_binder_container);

        for (final AccountBinder binder : binders) {
            if (binder == null) {
                continue;
            }
            // Remembers the QQ binder so that onActivityResult can hand it the third-party login
            // result.
            if (UcLoginType.QQ.equals(binder.getLoginType())) {
                qqBinder = binder;
            }

            // Inflated without a parent and then added with explicit params. The binder set as the
            // tag lets onClick and updateAccountStatus recover it from the view.
            AdminPageItemView itemView = (AdminPageItemView) inflater.inflate(R.layout.layout_admin_page_item, null);
            itemView.bindAccount(binder);
            itemView.setTag(binder);
            itemView.setOnClickListener(this);

            accountContainer.addView(itemView, itemParams);

        }
    }


    @Override
    protected void performDataRequest() {
        // On success, the phone and email rows, the avatar and the nickname are filled from the
        // user; a null user or a failure leaves the page unchanged. The third-party query below
        // starts right away rather than waiting for this request.
        UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onFail(int code, String errorMsg) {
            }

            @Override
            public void onSuccess(User user) {
                if (user == null) {
                    return;
                }
                updateAccountStatus(UcLoginType.PHONE, PhoneUtils.maskAccount(user.getPhone()));
                updateAccountStatus(UcLoginType.EMAIL, PhoneUtils.maskAccount(user.getEmail()));
                AvatarLoader.load(userPhotoView, user.getAvatar());
                if (nickNameView != null) {
                    nickNameView.setText(user.getUsername());
                }
            }
        });
        applyDarkGuide();
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_admin_page;
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 更新绑定状态
     *
     * @param value 如果不为NULL，则已绑定，需要设置result
     */
    private void updateAccountStatus(UcLoginType loginType, String value) {
        // Stops at the first row whose binder has this login type. A null value marks that binder
        // unselected and redraws the name and status from it. A non-null value marks it selected
        // and shows the value, but an empty string keeps the old text because setResultText skips
        // empty text. If the container is not set yet, nothing changes.
        if (loginType == null) {
            return;
        }
        if (accountContainer != null) {
            int count = accountContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = accountContainer.getChildAt(i);
                if (childView instanceof AdminPageItemView) {
                    AdminPageItemView itemView = (AdminPageItemView) childView;
                    Object itemTag = itemView.getTag();
                    if (itemTag instanceof AccountBinder) {
                        final AccountBinder matchBinder = (AccountBinder) itemTag;
                        if (loginType.equals(matchBinder.getLoginType())) {
                            if (value == null) {
                                matchBinder.setSelected(false);
                                itemView.bindAccount(matchBinder);
                            } else {
                                matchBinder.setSelected(true);
                                itemView.setResultText(value);
                            }
                            itemView.setTag(matchBinder);
                            return;
                        }
                    }

                }
            }
        }
    }

    /**
     * Shown when a bind fails with code 400. The text names the binder's account, and confirm
     * dismisses the dialog and opens the SDK's phone-binding screen; the cancel handler does
     * nothing here.
     */
    private void showBindPhoneDialog(final AccountBinder binder) {
        TwoButtonDialog2 dialog = TwoButtonDialog2.create(AdminPageActivity.this);

        dialog.setContent(ResourceUtils.getFormattedString(
                AdminPageActivity.this,
                R.string.uc_unbind_third_account_before_bind_phone_tips, binder.getAccountName()));
        dialog.setConfirmRes(R.string.uc_to_bind_phone);
        dialog.setCancelRes(R.string.uc_dialog_cancel);
        dialog.setButtonListener(new TwoButtonDialog2.OnTwoButtonListener() {
            @Override
            public void onConfirm(TwoButtonDialog2 dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UserCenterSDK.getInstance().toBindPhoneActivity(AdminPageActivity.this);
            }

            @Override
            public void onCancel(TwoButtonDialog2 dialog) {

            }
        });
        dialog.show();
    }
}
