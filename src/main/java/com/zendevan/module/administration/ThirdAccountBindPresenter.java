/*
 * Presenter that binds or unbinds a third-party account through the user-center network API and
 * reports the outcome to its attached BindErrorListener view. Each path first checks connectivity
 * and then asks the manager for a request; a missing network or a null request is reported as an
 * error at once. Binding shows a loading dialog over the top activity while the request runs. The
 * success and error handlers dismiss that dialog before notifying the view, and a view that is no
 * longer attached is not notified.
 */
package com.zendevan.module.administration;

import android.app.Activity;
import android.app.Dialog;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.BindModel;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.exception.BaseNetException;
import com.zendevan.library1.network.exception.CustomResponseException;
import com.zendevan.library1.network.exception.NotNetworkException;
import com.zendevan.library1.network.exception.RequestException;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.ui.base.BaseMvpPresenter;

import java.lang.ref.WeakReference;

class ThirdAccountBindPresenter extends BaseMvpPresenter<BindErrorListener> {

    void bindThirdAccount(String accountType, final String openId) {
        // Without a network the request is never built; the view receives a NotNetworkException,
        // and no dialog is shown.
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            onRequestError(new NotNetworkException());
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance()
                .bindThirdAccountV4(accountType, openId);
        // A null request from the manager is reported as a RequestException.
        if (request == null) {
            onRequestError(new RequestException());
        } else {
            // Shown before execute so the dialog is visible while the call is in flight.
            showLoadingDialog(ResourceUtils.getString(R.string.bind_loading));
            request.execute(new JsonCallback<CommonV4Response<BindModel>>() {

                @Override
                public void onResultFailed(CommonV4Response<BindModel> response) {
                    super.onResultFailed(response);
                    // A failed result passes the server's code and message on to the view.
                    if (response != null) {
                        onRequestError(new CustomResponseException(response.code, response.message));
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Transport errors discard the exception and report the fixed bind-failure
                    // message instead.
                    onBindFailed();
                }

                @Override
                public void onResponse(CommonV4Response<BindModel> bindBeanCommonEntity) {
                    super.onResponse(bindBeanCommonEntity);
                    // A null body counts as a bind failure, while a body that is not a success
                    // passes its own code and message on.
                    if (bindBeanCommonEntity == null) {
                        onBindFailed();
                    } else if (bindBeanCommonEntity.isSuccess()) {
                        onBindSucceeded();
                    } else {
                        onRequestError(new CustomResponseException(bindBeanCommonEntity.code, bindBeanCommonEntity.message));
                    }
                }
            });
        }
    }

    private void onBindSucceeded() {
        dismissLoadingDialog();
        if (getMvpView() != null) {
            getMvpView().onBindSuccess();
        }
    }

    private void onBindFailed() {
        // Uses the fixed code 10008 with the localized bind-failure text, so the view gets the
        // same exception type for this failure as for the others.
        onRequestError(new CustomResponseException(10008L, ResourceUtils.getString(R.string.bind_fail)));
    }

    private void onUnbindSucceeded() {
        dismissLoadingDialog();
        if (getMvpView() != null) {
            getMvpView().onUnbindSuccess();
        }
    }

    /**
     * Central error path: it closes any loading dialog, then hands the exception to the view if
     * one is still attached.
     */
    private void onRequestError(BaseNetException exception) {
        dismissLoadingDialog();
        if (getMvpView() != null) {
            getMvpView().onError(exception);
        }
    }

    /**
     * Follows the same steps as bindThirdAccount but shows no loading dialog. A transport error or
     * a null body reports code 10007 with the unbind-failure text.
     */
    private void unbindThirdAccount(String accountType) {
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            onRequestError(new NotNetworkException());
            return;
        }
        UserCenterRequest request
                = UserCenter2345Manager.getInstance().unbindThirdAccountV4(accountType);
        if (request == null) {
            onRequestError(new RequestException());
        } else {
            request.execute(new JsonCallback<CommonV4Response<String>>() {

                @Override
                public void onError(Exception e) {
                    onRequestError(new CustomResponseException(10007L,
                            ResourceUtils.getString(R.string.unbind_fail)));
                }

                @Override
                public void onResponse(CommonV4Response<String> stringCommonEntity) {
                    super.onResponse(stringCommonEntity);
                    if (stringCommonEntity == null) {
                        onRequestError(new CustomResponseException(10007L,
                                ResourceUtils.getString(R.string.unbind_fail)));
                    } else if (stringCommonEntity.isSuccess()) {
                        onUnbindSucceeded();
                    } else {
                        onRequestError(
                                new CustomResponseException(stringCommonEntity.code, stringCommonEntity.message));
                    }
                }
            });
        }
    }

    /**
     * Package-level entry point for unbinding; the work is done in unbindThirdAccount.
     */
    void unbind(String accountType) {
        unbindThirdAccount(accountType);
    }

    /**
     * Holding the dialog weakly keeps the presenter from holding the dialog, and with it its
     * activity, in memory. The reference is cleared once the dialog is dismissed.
     */
    private WeakReference<Dialog> dialogRef = null;

    public void showLoadingDialog(String message) {
        // The dialog attaches to whichever activity the SDK reports on top, and nothing is shown
        // when checkContext rejects that activity.
        Activity activity = UserCenterSDK.getInstance().getTopActivity();
        if (ContextUtils.checkContext(activity)) {
            Dialog dialog = ToastUtils2.createDialog(activity, message);
            if (dialog != null && !dialog.isShowing()) {
                // Any earlier dialog is closed first, so at most one loading dialog is referenced
                // at a time.
                dismissLoadingDialog();
                dialogRef = new WeakReference<>(dialog);
                dialog.show();
            }
        }
    }

    public void dismissLoadingDialog() {
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            // If the dialog has already been collected, the reference is left in place until the
            // next show replaces it.
            if (dialog != null) {
                ToastUtils2.dismissDialog(dialog);
                dialogRef = null;
            }
        }
    }
}
