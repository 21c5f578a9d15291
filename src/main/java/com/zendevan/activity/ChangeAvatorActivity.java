/*
 * Lets the signed-in user replace their avatar with a camera shot or a gallery image, then uploads
 * it and shows the new picture. Tapping a bottom option asks for the needed runtime permissions,
 * and on a grant calls startCameraActivity or startPickActivity, which configure the shared
 * resultHolder and start the picker. onActivityResult hands each result to ActivityResultHelper.
 * An image path that reaches onImageReady is uploaded by uploadAvatar. Both the upload and the
 * initial profile load pick the URL the same way (external default, then server value, then
 * cache), and they cache any non-empty result in shared preferences.
 */
package com.zendevan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdetix.epermission.EPermission;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.common.PermissionUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.image.ImageLoader;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonEntity;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.UcDeviceUtils;
import com.zendevan.photo.ActivityResultHelper;
import com.zendevan.auth.LoginCallback;
import com.zendevan.auth.ResultHolder;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.AvatorImageView;
import com.zendevan.view.TwoButtonDialog2;

import java.util.List;

@SuppressWarnings("ALL")
public class ChangeAvatorActivity extends BaseActivity implements LoginCallback, View.OnClickListener {

    private TextView takePhotoTv;
    private TextView pickTv;
    /**
     * Shows the current avatar; initViews, loadUserAvatar and a successful upload all load into
     * it.
     */
    private AvatorImageView avatorImageView;
    /**
     * Created in onCreate and reset before each camera or gallery launch, so it must exist before
     * any click reaches startPickActivity or startCameraActivity.
     */
    private ResultHolder resultHolder;
    private TitleBarView titleBarView;
    /**
     * When non-empty, this URL is shown instead of whatever URL the server returns, both on load
     * and after an upload.
     */
    private String defaultAvatarUrl;//外部设置

    /**
     * Writes under the same preference key that getCachedAvatarUrl reads, so the last non-empty
     * avatar URL stays available when neither the default nor the server supplies one.
     */
    public static void cacheAvatarUrl(String url) {
        DataUtil.setStringToSharedPre(UserCenterSDK.getInstance().getContext(), "avatar_url_cache_v4", url);
    }

    /**
     * Handles the gallery option. It requests the two storage permissions and opens the gallery
     * once they are granted.
     */
    private void applyDarkGuide() {
        final String[] mRequestStorage = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionUtils.requestStoragePermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionsGranted(List<String> grantedList) {
                startPickActivity();//权限已经授予,拉起相册
            }

            // A settings dialog is raised only when the granted list is non-empty and the storage
            // check on the SDK context passes; otherwise nothing is shown.
            @Override
            public void onPermissionsResult(List<String> grantedList, List<String> deniedList) {
                if (grantedList != null && !grantedList.isEmpty()) {
                    if (PermissionUtils.hasPermissions(UserCenterSDK.getInstance().getContext(), mRequestStorage)) {
                        //展示授权的弹框
                        showPermissionDialog(R.string.uc_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }
        });
    }

    private void checkCameraPermission() {
        final String[] requested;
        // On devices where ATLEAST_API_30 is true, the storage permissions are requested together
        // with the camera; elsewhere only the camera is requested.
        if (UcDeviceUtils.ATLEAST_API_30) {
            requested = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        } else {
            requested = new String[]{Manifest.permission.CAMERA};
        }

        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionsGranted(List<String> grantedList) {
                startCameraActivity();//权限已经授予,拉起相机
            }

            @Override
            public void onPermissionsResult(List<String> grantedList, List<String> deniedList) {
                if (grantedList != null && !grantedList.isEmpty()) {
                    // The array length tells which branch above was taken: 1 means camera only, 3
                    // means camera plus storage.
                    if (requested.length == 1) {//如果之前就只申请了一个权限
                        if (PermissionUtils.hasPermissions(UserCenterSDK.getInstance().getContext(), Manifest.permission.CAMERA)) {
                            showPermissionDialog(R.string.uc_permission_camera, Manifest.permission.CAMERA);
                        }
                    } else {//申请了多个权限
                        // Camera is checked before storage, so at most one dialog appears per
                        // result.
                        if (grantedList.contains(Manifest.permission.CAMERA)
                                && PermissionUtils.hasPermissions(UserCenterSDK.getInstance().getContext(), Manifest.permission.CAMERA)) {
                            showPermissionDialog(R.string.uc_permission_camera, Manifest.permission.CAMERA);
                        } else if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && PermissionUtils.hasPermissions(UserCenterSDK.getInstance().getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showPermissionDialog(R.string.uc_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                }
            }
        }, requested);
    }

    /**
     * Returns whatever cacheAvatarUrl last stored, read from the SDK context rather than from this
     * activity.
     */
    private String getCachedAvatarUrl() {
        return DataUtil.getString(UserCenterSDK.getInstance().getContext(), "avatar_url_cache_v4");
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_change_avator;
    }

    private void initViews() {
        LinearLayout bottomViewLL = (LinearLayout) findViewById(R.id.ll_bottom_belongto_uc2345);
        takePhotoTv = (TextView) findViewById(R.id.tv_take_photo_belongto_uc2345);
        pickTv = (TextView) findViewById(R.id.tv_pick_belongto_uc2345);
        LinearLayout rootContainerLL = (LinearLayout) findViewById(R.id.rl_root_belongto_uc2345);
        avatorImageView = (AvatorImageView) findViewById(R.id.avatorIv);

        takePhotoTv.setOnClickListener(this);
        pickTv.setOnClickListener(this);
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitle("设置个人头像");
        titleBarView.setBtnRightVisibility(View.GONE);
        titleBarView.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatistics("return", "click");
                onBackPressed();
            }
        });
        // The avatar passed in the "avator" extra is drawn at once. loadUserAvatar then requests
        // fresh user info, which may replace it when the request succeeds.
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("avator");
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.load(avatorImageView, url);
            }
            defaultAvatarUrl = intent.getStringExtra("avatar_default_url");
        }
        // This passes the field value read just above; the parameter of loadUserAvatar shadows the
        // field inside that method.
        loadUserAvatar(defaultAvatarUrl);
    }

    @Override
    protected void onViewInitialized() {
        initViews();
    }

    /**
     * Clearing the holder first keeps settings from an earlier pick from leaking into this one.
     * Crop and compression are turned on before the intent is built, so the intent is made with
     * them enabled; the result comes back with request code 129.
     */
    private void startPickActivity() {
        resultHolder.reset();
        resultHolder.cropEnabled = true;
        resultHolder.compressEnabled = true;
        Intent pickIntent = ActivityResultHelper.createPickIntent(resultHolder);
        startActivityForResult(pickIntent, 129);
    }

    /**
     * Same preparation as the gallery path, but it builds a camera intent and uses request code
     * 128.
     */
    private void startCameraActivity() {
        resultHolder.reset();
        resultHolder.cropEnabled = true;
        resultHolder.compressEnabled = true;
        Intent intent = ActivityResultHelper.createCameraIntent(resultHolder);
        startActivityForResult(intent, 128);
    }

    @Override
    protected void performDataRequest() {

    }


    @Override
    public void onUserInfoReceived(String userInfo) {
    }

    @Override
    public void onImageReady(String path) {
        uploadAvatar(this, path);
    }

    /**
     * Clearing the pending result on failure keeps a stale image from being reused by the next
     * attempt.
     */
    @Override
    public void onImageFailed(String message) {
        ToastUtils2.showToast(getApplicationContext(), "上传失败");
        ActivityResultHelper.clearPendingResult();
    }

    /**
     * Starts the given intent for a result on this activity. Any Throwable, such as a missing
     * target activity, is printed instead of crashing the screen.
     */
    @Override
    public void launchForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the image file at path. Every failure exit clears the pending result, and the
     * loading dialog is shown only once a request object actually exists.
     */
    private void uploadAvatar(Context context, String path) {
        String synccode = UserCenterConfig.syncCode;
        // Without a sync code no upload is attempted and the pending result is discarded.
        if (TextUtils.isEmpty(synccode)) {
            ActivityResultHelper.clearPendingResult();
            return;
        }

        UserCenterRequest action = UserCenter2345Manager.getInstance().uploadAvatorV4(path, UserCenterConfig.syncCode, UserCenterConfig.fp);

        if (action == null) {
            ActivityResultHelper.clearPendingResult();
            return;
        }
        UcUiUtils.showLoading((Activity) context, "正在上传中");
        action.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                ToastUtils2.showToast(getApplicationContext(), "上传失败");
                UcUiUtils.dismissLoading();
                ActivityResultHelper.clearPendingResult();
            }

            @Override
            public void onResponse(CommonV4Response<CommonEntity> response) {
                super.onResponse(response);
                // A null response dismisses the loading dialog, clears the pending result and
                // returns early.
                if (response == null) {
                    UcUiUtils.dismissLoading();
                    ActivityResultHelper.clearPendingResult();
                    return;
                }
                if (response.isSuccess()) {
                    // If the activity can no longer be used, it stops here, before any view is
                    // touched.
                    if (!ContextUtils.checkContext(ChangeAvatorActivity.this)) {
                        return;
                    }
                    // URL choice, for example: with no default and a server URL of "a.png",
                    // "a.png" is cached and loaded; if both are empty, the cached URL is loaded
                    // instead and the cache is left unchanged.
                    String avatorUrl = null;
                    if (!TextUtils.isEmpty(defaultAvatarUrl)) {
                        avatorUrl = defaultAvatarUrl;
                    } else {
                        avatorUrl = response.data.avatarUrl;
                    }
                    if (TextUtils.isEmpty(avatorUrl)) {
                        avatorUrl = getCachedAvatarUrl();
                    } else {
                        cacheAvatarUrl(avatorUrl);
                    }
                    ImageLoader.load(avatorImageView, avatorUrl);
                    // Lets the host app react to the change; it is skipped when no callback was
                    // registered with the SDK.
                    UserInfoChangedCallback callback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
                    if (callback != null) {
                        callback.onAvatarChanged();
                    }
                    // A non-empty server message replaces the default success text.
                    String msg = "上传头像成功";
                    if (!TextUtils.isEmpty(response.message)) {
                        msg = response.message;
                    }
                    ToastUtils2.showErrorToast(getApplicationContext(), msg);
                    UcUiUtils.dismissLoading();
                    ActivityResultHelper.clearPendingResult();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), response.message);
                    UcUiUtils.dismissLoading();
                    ActivityResultHelper.clearPendingResult();
                }
            }
        });
    }

    /**
     * Asks the SDK for the current user and displays the avatar chosen with the same precedence as
     * after an upload. A failed request leaves the image already shown unchanged.
     */
    public void loadUserAvatar(String defaultAvatarUrl) {
        UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User user) {
                String avatorUrl = null;
                if (!TextUtils.isEmpty(defaultAvatarUrl)) {
                    avatorUrl = defaultAvatarUrl;
                } else {
                    avatorUrl = user.getAvatar();
                }
                if (TextUtils.isEmpty(avatorUrl)) {
                    avatorUrl = getCachedAvatarUrl();
                } else {
                    cacheAvatarUrl(avatorUrl);
                }
                ImageLoader.load(avatorImageView, avatorUrl);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultHolder = new ResultHolder(this);
        sendStatistics("", "show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded to ActivityResultHelper along with this activity, which
        // implements LoginCallback.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public ResultHolder getResultHolder() {
        return resultHolder;
    }

    @Override
    public void onCancel() {
        // Passing 0 for both animations turns off the transition when this screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each option logs its click statistic before the permission flow starts.
        if (id == R.id.tv_take_photo_belongto_uc2345) {
            sendStatistics("photo", "click");
            checkCameraPermission();
        } else if (id == R.id.tv_pick_belongto_uc2345) {
            sendStatistics("album", "click");
            applyDarkGuide();
        }
    }


    /**
     * Every event is logged under page "xgtx": position names the control (empty for the page
     * view) and block is the event id.
     */
    private void sendStatistics(String position, String block) {
        StatisticsBuilder.create().setPageName("xgtx").setPosition(position).setEventId(block).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds a two-button dialog with the given message. Confirm dismisses it and requests the
     * permission again through EPermission with request code 0. Cancel does nothing.
     */
    private void showPermissionDialog(int contentResId, final String permission) {
        TwoButtonDialog2 dialog = TwoButtonDialog2.create(this);
        dialog.setContentRes(contentResId);
        dialog.setConfirmRes(R.string.uc_go_settings);
        dialog.setCancelRes(R.string.uc_cancel);
        dialog.setButtonListener(new TwoButtonDialog2.OnTwoButtonListener() {
            @Override
            public void onConfirm(TwoButtonDialog2 dlg) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                EPermission.runtime(UserCenterSDK.getInstance().getContext(), permission)
                        .requestPermissions(ChangeAvatorActivity.this, 0);
            }

            @Override
            public void onCancel(TwoButtonDialog2 dlg) {
            }
        });
        dialog.show();
    }
}
