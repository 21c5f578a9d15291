/*
 * Sends a nickname change to the server and reports the outcome to the attached
 * ModifyNicknameView. submitNickname checks connectivity, builds the request through
 * UserCenter2345Manager with the sync code and fp from UserCenterConfig, and runs it with a JSON
 * callback. A success response goes to onModifySuccess, and each failure path shown is wrapped in
 * a BaseNetException and passed to onError. Both reports are dropped when no view is attached.
 */
package com.zendevan.nickname;

import androidx.annotation.NonNull;

import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.AvatarModel;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.exception.BaseNetException;
import com.zendevan.library1.network.exception.CustomResponseException;
import com.zendevan.library1.network.exception.NotNetworkException;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.ui.base.BaseMvpPresenter;

public class ModifyNicknamePresenter extends BaseMvpPresenter<ModifyNicknameView> {

    private void notifySuccess(String nickname) {
        if (getMvpView() != null) {
            getMvpView().onModifySuccess(nickname);
        }
    }

    void submitNickname(@NonNull final String nickname) {
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance()
                .getContext())) {
            reportError(new NotNetworkException());
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().submitNicknameV4(nickname, UserCenterConfig.syncCode, UserCenterConfig.fp, "", "");
        // A null request returns without telling the view, so the only response the user sees is
        // the loading dialog closing.
        if (request == null) {
            UcUiUtils.dismissLoading();
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<AvatarModel>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Transport errors and null responses are reported as code 500 with a fixed
                // message, while server rejections keep the server's own code and message.
                reportError(new CustomResponseException(500L, "更新失败"));
            }

            @Override
            public void onResponse(CommonV4Response<AvatarModel> response) {
                super.onResponse(response);
                if (response == null) {
                    reportError(new CustomResponseException(500L, "更新失败"));
                } else {
                    if (response.isSuccess()) {
                        notifySuccess(nickname);
                    } else {
                        reportError(new CustomResponseException(response.code, response.message));
                    }
                }
            }
        });
    }

    private void reportError(BaseNetException ne) {
        if (getMvpView() != null) {
            getMvpView().onError(ne);
        }
    }
}
