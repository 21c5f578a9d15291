/*
 * Screen for editing the user's nickname, acting as the view for ModifyNicknamePresenter.
 * onViewInitialized finds the widgets and starts with submit disabled. performDataRequest fetches
 * the current user and fills the field unless the user has already typed, and bindEvent keeps the
 * clear icon and submit button in step with the text. onModifyClicked hands a non-blank nickname
 * to the presenter and shows a loading dialog, and the presenter answers through onModifySuccess
 * or onError. If ToastUtils2 reports single-toast mode, toasts are disabled while the screen is
 * open and re-enabled in onDestroy.
 */
package com.zendevan.nickname;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendevan.LoadingDialogHelper;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.exception.BaseNetException;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.ui.base.BaseMvpActivity;
import com.zendevan.view.OneButtonDialog2;
import com.zendevan.view.ToastUtils2;

/**
 * 修改昵称界面
 */
public class ModifyNicknameActivity extends BaseMvpActivity<ModifyNicknamePresenter, ModifyNicknameView> implements ModifyNicknameView {
    private TitleBarView titleBar;
    private EditText nicknameEdit;
    private ImageView clearButton;
    private Button submitButton;
    /**
     * Records whether single-toast mode was on at start, so onDestroy re-enables toasts only when
     * this screen turned them off.
     */
    private boolean privacyDialogShown;

    /**
     * Set by every text change, including setText calls made by this class, because a TextWatcher
     * fires for those too. Once it is set, a late server nickname no longer overwrites the field.
     */
    private boolean userEdited = false;

    private void notifyNicknameChanged(String nickname) {
        UserInfoChangedCallback changedCallback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
        if (changedCallback != null)
            changedCallback.onNicknameChanged(nickname);
    }

    /**
     * Puts the cursor at the end of the new text, or at 0 when it is empty, so typing continues
     * after a loaded nickname.
     */
    private void setNicknameText(String nickname) {
        if (nicknameEdit == null) {
            return;
        }
        nicknameEdit.setText(nickname);
        if (TextUtils.isEmpty(nickname)) {
            nicknameEdit.setSelection(0);
        } else {
            nicknameEdit.setSelection(nickname.length());

        }
    }

    private String getNicknameText() {
        if (nicknameEdit != null) {
            Editable editable = nicknameEdit.getText();
            return editable == null ? "" : editable.toString();
        }
        return "";
    }

    private void closeActivity() {
        ToastUtils2.cancelToast();
        ModifyNicknameActivity.this.finish();
    }

    @Override
    protected void bindEvent() {
        if (titleBar != null && titleBar.getBtnLeft() != null) {
            titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModifyNicknameActivity.this.finish();
                }
            });
        }
        if (nicknameEdit != null) {
            nicknameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    userEdited = true;
                    String nickname = s != null ? s.toString() : "";

                    // Submit is toggled only inside the clearButton check. An empty field hides
                    // the clear icon and disables submit, and any character shows the icon and
                    // enables submit.
                    if (clearButton != null) {
                        if (TextUtils.isEmpty(nickname)) {
                            clearButton.setVisibility(View.INVISIBLE);
                            submitButton.setEnabled(false);
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                            submitButton.setEnabled(true);
                        }
                    }
                }
            });
        }

        // Clearing empties the field, and through the watcher this hides the icon and disables
        // submit.
        findViewById(R.id.nickname_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyNicknameActivity.this.setNicknameText("");
            }
        });
    }

    @Override
    public void onModifySuccess(String nickname) {
        // Returns early when ContextUtils.checkContext rejects this activity, so late network
        // callbacks do not touch its views.
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        UcUiUtils.dismissLoading();
        com.zendevan.common.ToastUtils2.showErrorToastRes(UserCenterSDK.getInstance().getContext(), R.string.modify_nickname_success);
        // Submit stays disabled so the same nickname cannot be resent during the delay before the
        // screen closes.
        submitButton.setEnabled(false);
        notifyNicknameChanged(nickname);
        // Gives the success toast 500 ms on screen before closeActivity cancels toasts and
        // finishes.
        handlerPostDelayed(new Runnable() {
            @Override
            public void run() {
                ModifyNicknameActivity.this.closeActivity();
            }
        }, 500);
    }

    public void onNicknameLoaded(String nickname) {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        }
        // Only a non-empty nickname fills the field, and only before any edit. setText triggers
        // the watcher, which enables submit, so submit is disabled again here because the text
        // matches the saved value.
        if (!TextUtils.isEmpty(nickname) && !userEdited) {
            setNicknameText(nickname);
            submitButton.setEnabled(false);

        }
    }

    @NonNull
    @Override
    protected ModifyNicknameView initialiseMvpView() {
        return this;
    }

    @Override
    protected void onDestroy() {
        LoadingDialogHelper.reset();
        if (privacyDialogShown) {
            ToastUtils2.ToastSettings.create()
                    .setEnabled(true)
                    .apply();
        }
        super.onDestroy();
    }

    @Override
    public void onError(BaseNetException e) {
        if (e != null && ContextUtils.checkContext(this)) {
            OneButtonDialog2 dialog = OneButtonDialog2.create(this);
            dialog.setContent(e.getMessage());
            dialog.show();
            UcUiUtils.dismissLoading();
        }
    }

    /**
     * 修改昵称 - 提交修改
     */
    public void onModifyClicked(View view) {

        String nickname = getNicknameText();

        // Blank input, including input of only spaces, is ignored with no message. The untrimmed
        // text is what gets submitted.
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(nickname.trim())) {

            if (getPresenter() != null) {
                if (!TextUtils.isEmpty(nickname)) {
                    getPresenter().submitNickname(nickname);
                    UcUiUtils.showLoading(this, getString(R.string.modify_nickname_loading));
                }
            }
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.uc_modify_nickname_title));
        titleBar.setBtnRightVisibility(View.GONE);

        nicknameEdit = findViewById(R.id.edt_nickname);
        clearButton = findViewById(R.id.nickname_clear);
        String hint = UserCenterConfig.getPromptNickname();
        if (TextUtils.isEmpty(hint)) {
            nicknameEdit.setHint(R.string.uc_hint_modify_nickname_edit);
        } else {
            nicknameEdit.setHint(hint);
        }
        submitButton = findViewById(R.id.nickname_submit);

        submitButton.setEnabled(false);

        privacyDialogShown = ToastUtils2.isSingleToast();
        if (privacyDialogShown) {
            ToastUtils2.ToastSettings.create()
                    .setEnabled(false)
                    .apply();
        }
    }

    @Override
    protected void performDataRequest() {
        UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User user) {
                ModifyNicknameActivity.this.onNicknameLoaded(user.getNickname());
            }

            // On failure nothing happens and the field keeps its hint.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @NonNull
    @Override
    protected ModifyNicknamePresenter initialisePresenter() {
        return new ModifyNicknamePresenter();
    }
}
