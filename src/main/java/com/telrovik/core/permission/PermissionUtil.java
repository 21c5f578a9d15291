/*
 * Runs the app's runtime-permission and privacy-consent flows through the EPermission library, and
 * opens the policy web pages. Each request builder fills a LinkInfo with permission strings and
 * optional dialog configs. requestPermission then lays an explanation banner over the activity
 * content and hands the LinkInfo to EPermission, and handlePermissionResult removes the banner and
 * reports back. The result goes to onResult when the requested entry is among the denied ones and
 * to onDenied otherwise, and the chained helpers continue only on onDenied. Two persisted MMKV
 * flags limit the phone request to one attempt per trigger, and checkPrivacy shows the consent
 * dialog until it has been accepted.
 */
package com.telrovik.core.permission;

import permission.config.PermissionDialogConfig;
import permission.config.PermissionPageConfig;

import permission.callback.MultiPermissionCallback;

import app.model.AppItem;
import app.model.LinkInfo;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lib.base.compat.ToastCompat;
import app.env.util.ActivityUtils;
import com.lib.base.util.MmkvStore;
import com.lib.service.data.WebConfig;
import com.galdetix.epermission.EPermission;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.telrovik.R;
import com.telrovik.constants.RouteConst;
import com.telrovik.core.utils.ActivityNavigator;
import com.telrovik.core.utils.LaunchCounter;
import com.telrovik.os.AppConfig;
import com.telrovik.os.AppInitializer;
import com.telrovik.os.AppRuntime;
import privacy.PrivacyPrefs;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Type codes passed to requestPermission; addPermissionView picks its icon and text from them,
     * and any other value shows no banner.
     */
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_CAMERA = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_AUDIO = 5;
    /**
     * MMKV keys for one-shot flags; each reads as true until its phone-request helper first runs
     * and writes false.
     */
    private static final String KEY_FIRST_START = "p_first_start";
    private static final String KEY_FUNC_ENTRANCE = "p_func_entrance";

    /**
     * Android permission names. The storage and phone builders copy entries into new arrays, while
     * the camera and audio builders pass these array objects themselves.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    public static final String[] PHONE_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE"};
    public static final String[] AUDIO_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    public static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Opens the privacy summary web page with a title bar, dark status-bar text, an opaque
     * background and no common query parameters; the other three show methods differ only in route
     * and title.
     */
    public static void showPrivacySummary() {
        ActivityNavigator.openH5Page(RouteConst.ProtocolUrl.PRIVACY_SUMMARY, WebConfig
                .create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_summary_secret)
                .appendCommonParams(false));
    }

    /**
     * Package-level entry point that always reports onDenied(null) with no permission list.
     */
    static void notifyCallback(MultiPermissionCallback callback) {
        notifyCallbackEmpty(callback);
    }

    /**
     * Package-level alias for removePermissionView, used by the retention-dialog click handlers.
     */
    static void removeAddedView(FragmentActivity activity) {
        removePermissionView(activity);
    }

    /**
     * Inflates the explanation banner into the activity's android.R.id.content FrameLayout so it
     * sits above the page during the request. It returns with no effect when the activity is
     * destroyed, the window or decor view is missing, the type is unknown, or the content view is
     * not a FrameLayout.
     */
    private static void addPermissionView(FragmentActivity activity, int permissionType) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        String title = null;
        String desc = null;
        int drawableRes = 0;

        // Each known type sets all three of icon, title and description; the default branch leaves
        // them unset, so the check below stops.
        switch (permissionType) {
            case TYPE_STORAGE:
                drawableRes = R.drawable.pms_icon_storage;
                title = "我们将申请存储权限";
                desc = "对您已经进行过扫描的文件进行保存，方便您后续的结果回看，且能够让您保存文件至相册";
                break;
            case TYPE_CAMERA:
                drawableRes = R.drawable.pms_icon_camera;
                title = "我们将申请相机权限";
                desc = "您将使用相机对文件进行拍摄，以达成您需要的功能目的（如转电子版等）";
                break;
            case TYPE_PHONE:
                drawableRes = R.drawable.pms_icon_phone;
                title = "我们将申请设备权限";
                desc = "对您的设备进行确认，以确认您的会员身份信息";
                break;
            case TYPE_LOCATION:
                drawableRes = R.drawable.pms_icon_location;
                title = "我们将申请定位权限";
                desc = "为了能否定位您的位置便于您使用地图进行亩数测量";
                break;
            case TYPE_AUDIO:
                drawableRes = R.drawable.pms_icon_audio;
                title = "我们将申请麦克风权限";
                desc = "需要开放麦克风权限，更好的提供录音翻译等功能服务";
                break;
            default:
                break;
        }
        if (drawableRes == 0 || title == null || desc == null) {
            return;
        }
        View contentView = decorView.findViewById(android.R.id.content);
        if (!(contentView instanceof FrameLayout)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout fl = (FrameLayout) contentView;
        // Inflated with the content view only for layout params (attach false), then added at full
        // size. removePermissionView finds it by R.id.fl_permission_add_view, so the layout's root
        // must carry that id.
        View dialogView = inflater.inflate(R.layout.layout_permission_add, fl, false);
        ImageView ivAdd = dialogView.findViewById(R.id.iv_add);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvDes = dialogView.findViewById(R.id.tv_desc);
        ivAdd.setImageResource(drawableRes);
        tvTitle.setText(title);
        tvDes.setText(desc);
        fl.addView(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Replaces every match of holder with the app_name string. replaceAll treats holder as a
     * regular expression, and an empty or null originStr or holder returns originStr unchanged.
     */
    private static String replaceAppName(String originStr, String holder) {
        if (TextUtils.isEmpty(originStr) || TextUtils.isEmpty(holder)) {
            return originStr;
        }
        return originStr.replaceAll(holder, AppRuntime.getContext().getString(R.string.app_name));
    }

    /**
     * Collects the consent dialog texts from resources. The body is policy_content_new formatted
     * with the app name twice, parsed as HTML and turned into a plain String, so tags are dropped
     * and styling spans are lost; both link fields stay null.
     */
    private static PolicyInfo buildPolicyInfo() {
        PolicyInfo result = new PolicyInfo();
        result.title = AppRuntime.getContext().getString(R.string.policy_title);
        result.text = String.valueOf(Html.fromHtml(AppRuntime.getContext().getString(R.string.policy_content_new, AppConfig.APP_NAME, AppConfig.APP_NAME)));
        result.replaceHolder = AppRuntime.getContext().getString(R.string.policy_replace_holder);
        result.privacyPolicyText = AppRuntime.getContext().getString(R.string.policy_privacy_text);
        result.userAgreementText = AppRuntime.getContext().getString(R.string.policy_user_agreement_text);
        result.teenagerText = AppRuntime.getContext().getString(R.string.policy_youth_privacy_text);
        result.privacySummaryText = AppRuntime.getContext().getString(R.string.policy_summary_text);
        result.privacyPolicyLink = null;
        result.userAgreementLink = null;
        result.retentionText = AppRuntime.getContext().getString(R.string.policy_retention_text);
        result.appNameHolder = AppRuntime.getContext().getString(R.string.policy_appname_holder);
        result.supplementText = AppRuntime.getContext().getString(R.string.policy_request_permission);
        return result;
    }

    /**
     * Called from the EPermission lambda with the accessed and denied LinkInfo arrays; it removes
     * the banner first, whatever the outcome.
     */
    private static void handlePermissionResult(FragmentActivity activity, LinkInfo permissionInfo, MultiPermissionCallback callback, LinkInfo[] accessedInfos, LinkInfo[] deniedInfos, boolean hasSystemShow) {
        removePermissionView(activity);
        LinkInfo deniedTryAgain = null;
        if (deniedInfos != null && deniedInfos.length > 0) {
            for (LinkInfo info : deniedInfos) {
                // A denied entry matches when it holds the very same urls array instance as
                // permissionInfo (a reference check, not a content check), or a non-empty url
                // equal to permissionInfo.url.
                if ((info.urls != null && permissionInfo.urls == info.urls) || (!TextUtils.isEmpty(info.url) && info.url.equals(permissionInfo.url))) {
                    deniedTryAgain = info;
                    break;
                }
            }
        }
        // A matching denied entry leads to onResult(null, null); no match, or a null or empty
        // denied array, leads to onDenied(null). Neither path passes permission lists.
        if (deniedTryAgain != null) {
            callback.onResult(null, null);
        } else {
            callback.onDenied(null);
        }
    }

    /**
     * Opens the privacy policy page; the consent dialog calls it when its policy link is tapped.
     */
    public static void showUserPrivacy() {
        ActivityNavigator.openH5Page(RouteConst.ProtocolUrl.PRIVACY, WebConfig
                .create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_user_secret)
                .appendCommonParams(false));
    }

    public static void showUserAgreement() {
        ActivityNavigator.openH5Page(RouteConst.ProtocolUrl.USER_PROTOCOL, WebConfig
                .create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_user_agree)
                .appendCommonParams(false));
    }

    public static void showTeenagerProtocol() {
        ActivityNavigator.openH5Page(RouteConst.ProtocolUrl.TEENAGER_PROTOCOL, WebConfig
                .create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_youth_user_secret)
                .appendCommonParams(false));
    }

    /**
     * Calls onDenied(null) directly, so the callback must be non-null.
     */
    private static void notifyCallbackEmpty(MultiPermissionCallback callback) {
        callback.onDenied(null);
    }

    /**
     * Builds a visible camera LinkInfo with two dialogs: a retention dialog in policyConfig and a
     * settings-guide dialog in linkConfig, both with the app-name placeholder replaced. It returns
     * without invoking the callback if the activity is destroyed or the callback is null.
     */
    public static void requestCameraPermission(FragmentActivity activity, MultiPermissionCallback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        if (callback == null) {
            return;
        }
        LinkInfo cameraInfo = new LinkInfo();
        cameraInfo.urls = CAMERA_PERMISSIONS;
        cameraInfo.enabled = true;
        cameraInfo.visible = true;

        //需要添加保留权限依据界面
        PermissionDialogConfig dialogConfig = new PermissionDialogConfig();
        // Placeholder read once and replaced in each message through replaceAppName.
        String appNameHolder = AppRuntime.getContext().getString(R.string.permission_appname_holder);
        {
            dialogConfig.key = AppRuntime.getContext().getString(R.string.permission_camera_retention_subtitle);
            dialogConfig.message = replaceAppName(AppRuntime.getContext().getString(R.string.permission_camera_retention_content), appNameHolder);
            dialogConfig.image = ContextCompat.getDrawable(activity, R.drawable.bg_permission_camera);
        }
        CustomPermissionWarningDialog dialog = new CustomPermissionWarningDialog();
        dialog.setUiConfig(dialogConfig);
        // Negative click dismisses the dialog only while the activity is alive and the dialog's
        // view exists, using state-loss-tolerant dismissal. It then removes the banner and reports
        // onResult(null, null). Positive click only removes the banner and leaves reporting to the
        // permission result.
        dialog.setConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onNegativeClick(View v) {
                if (!ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    if (dialog.getViewCreated()) {
                        dialog.dismissAllowingStateLoss();
                    }
                }
                removeAddedView(activity);
                callback.onResult(null, null);
            }

            @Override
            public void onPositiveClick(View v) {
                removeAddedView(activity);
            }
        });
        // The dialog is stored on its own config, which is attached to the LinkInfo for
        // EPermission to use.
        dialogConfig.dialog = dialog;
        cameraInfo.policyConfig = dialogConfig;

        //设置设置界面
        PermissionDialogConfig linkDialogConfig = new PermissionDialogConfig();
        {
            linkDialogConfig.key = AppRuntime.getContext().getString(R.string.permission_title);
        }
        linkDialogConfig.title = replaceAppName(AppRuntime.getContext().getString(R.string.permission_camera_setting_subtitle), appNameHolder);
        linkDialogConfig.content = replaceAppName(AppRuntime.getContext().getString(R.string.permission_camera_setting_content), appNameHolder);
        cameraInfo.linkConfig = linkDialogConfig;

        requestPermission(activity, cameraInfo, callback, TYPE_CAMERA);
    }

    /**
     * Counterpart of addPermissionView: it finds the banner by id inside the content FrameLayout
     * and removes it. Each missing piece, including no banner, returns quietly, so repeated calls
     * are harmless.
     */
    private static void removePermissionView(FragmentActivity activity) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        View contentView = decorView.findViewById(android.R.id.content);
        if (!(contentView instanceof FrameLayout)) {
            return;
        }
        View dialogView = contentView.findViewById(R.id.fl_permission_add_view);
        if (dialogView == null) {
            return;
        }
        FrameLayout fl = (FrameLayout) contentView;
        fl.removeView(dialogView);
    }

    /**
     * Phone request with no custom dialogs and visible false; a null callback is filtered out
     * later in requestPermission.
     */
    public static void requestPhonePermission(FragmentActivity activity, MultiPermissionCallback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        LinkInfo phoneInfo = new LinkInfo();
        // A fresh one-element array, so its reference differs from PHONE_PERMISSIONS.
        phoneInfo.urls = new String[]{PHONE_PERMISSIONS[0]};
        phoneInfo.enabled = true;
        phoneInfo.visible = false;

        requestPermission(activity, phoneInfo, callback, TYPE_PHONE);
    }

    /**
     * Runs the phone request only while KEY_FIRST_START is unset or true; either outcome, and
     * every later call, just invokes callback.onResult(). The flag is written before the request.
     * If requestPhonePermission then returns early for a destroyed activity, the flag is still
     * used up and the callback is not invoked.
     */
    public static void requestPhoneOnFirstStart(FragmentActivity activity, Callback callback) {
        boolean isFirst = MmkvStore.getBool(KEY_FIRST_START, true);
        if (isFirst) {
            MmkvStore.putBool(KEY_FIRST_START, false);
            requestPhonePermission(activity, new MultiPermissionCallback() {
                @Override
                public void onResult(List<String> allPermList, List<String> denyPermList) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }

                @Override
                public void onDenied(List<String> denyPermList) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    /**
     * Same structure as the camera request, with audio strings, image and TYPE_AUDIO.
     */
    public static void requestAudioPermission(FragmentActivity activity, MultiPermissionCallback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        if (callback == null) {
            return;
        }
        LinkInfo audioInfo = new LinkInfo();
        audioInfo.urls = AUDIO_PERMISSIONS;
        audioInfo.enabled = true;
        audioInfo.visible = true;

        //需要添加保留权限依据界面
        PermissionDialogConfig dialogConfig = new PermissionDialogConfig();
        String appNameHolder = AppRuntime.getContext().getString(R.string.permission_appname_holder);
        {
            dialogConfig.key = AppRuntime.getContext().getString(R.string.permission_audio_retention_subtitle);
            dialogConfig.message = replaceAppName(AppRuntime.getContext().getString(R.string.permission_audio_retention_content), appNameHolder);
            dialogConfig.image = activity.getResources().getDrawable(R.drawable.bg_permission_audio);
        }
        CustomPermissionWarningDialog dialog = new CustomPermissionWarningDialog();
        dialog.setUiConfig(dialogConfig);
        dialog.setConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onNegativeClick(View v) {
                if (!ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    if (dialog.getViewCreated()) {
                        dialog.dismissAllowingStateLoss();
                    }
                }
                // Here the callback runs before the banner is removed, the reverse of the camera
                // handler's order.
                callback.onResult(null, null);
                removeAddedView(activity);
            }

            @Override
            public void onPositiveClick(View v) {
                removeAddedView(activity);
            }
        });
        dialogConfig.dialog = dialog;
        audioInfo.policyConfig = dialogConfig;

        //设置设置界面
        PermissionDialogConfig linkDialogConfig = new PermissionDialogConfig();
        {
            linkDialogConfig.key = AppRuntime.getContext().getString(R.string.permission_title);
        }
        linkDialogConfig.title = replaceAppName(AppRuntime.getContext().getString(R.string.permission_audio_setting_subtitle), appNameHolder);
        linkDialogConfig.content = replaceAppName(AppRuntime.getContext().getString(R.string.permission_audio_setting_content), appNameHolder);
        audioInfo.linkConfig = linkDialogConfig;

        requestPermission(activity, audioInfo, callback, TYPE_AUDIO);
    }

    /**
     * Same one-shot pattern as requestPhoneOnFirstStart, but with its own KEY_FUNC_ENTRANCE flag,
     * so each trigger allows one phone request independently.
     */
    public static void requestPhoneOnFuncEntry(FragmentActivity activity, Callback callback) {
        boolean isFirst = MmkvStore.getBool(KEY_FUNC_ENTRANCE, true);
        if (isFirst) {
            MmkvStore.putBool(KEY_FUNC_ENTRANCE, false);
            requestPhonePermission(activity, new MultiPermissionCallback() {
                @Override
                public void onResult(List<String> allPermList, List<String> denyPermList) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }

                @Override
                public void onDenied(List<String> denyPermList) {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    /**
     * Common path for every typed request: validate, show the banner for type, then let
     * EPermission run the request for linkInfo. A destroyed activity, or a null callback or
     * linkInfo, returns without showing anything or invoking the callback.
     */
    public static void requestPermission(FragmentActivity activity, LinkInfo linkInfo, MultiPermissionCallback callback, final int type) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        if (callback == null || linkInfo == null) {
            return;
        }
        addPermissionView(activity, type);

        // The banner is added before the request so that handlePermissionResult can remove it when
        // the lambda fires; hasSystemShow is passed on unchanged.
        EPermission.requestPermission(activity,
                (accessedPermissions, deniedPermissions, hasSystemShow) -> {
                    handlePermissionResult(activity, linkInfo, callback, accessedPermissions, deniedPermissions, hasSystemShow);
                }, linkInfo);

    }

    /**
     * Chains storage then camera. Storage's onResult shows a toast and ends the chain, and
     * storage's onDenied starts the camera request; only the camera's onDenied reaches
     * callback.onResult(). Example: if the storage entry comes back matched among the denied ones,
     * handlePermissionResult calls onResult, the storage toast shows, and the camera is never
     * requested.
     */
    public static void requestStorageThenCamera(FragmentActivity activity, Callback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        requestStoragePermission(activity, new MultiPermissionCallback() {
            @Override
            public void onResult(List<String> allPermList, List<String> denyPermList) {
                ToastCompat.showShortToast("使用该功能需要存储权限！");
            }

            @Override
            public void onDenied(List<String> denyPermList) {
                requestCameraPermission(activity, new MultiPermissionCallback() {
                    @Override
                    public void onResult(List<String> allPermList, List<String> denyPermList) {
                        ToastCompat.showShortToast("使用该功能需要相机权限！");
                    }

                    @Override
                    public void onDenied(List<String> denyPermList) {
                        if (callback != null) {
                            callback.onResult();
                        }
                    }
                });
            }
        });
    }

    public static void requestStoragePermission(FragmentActivity activity, MultiPermissionCallback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        LinkInfo storageInfo = new LinkInfo();
        // Both storage strings go into a new array and are requested together, with no custom
        // dialogs.
        storageInfo.urls = new String[]{STORAGE_PERMISSIONS[0], STORAGE_PERMISSIONS[1]};
        storageInfo.enabled = true;
        storageInfo.visible = false;
        requestPermission(activity, storageInfo, callback, TYPE_STORAGE);
    }

    /**
     * Shows the privacy consent dialog unless PrivacyPrefs already records agreement; in that case
     * the callback gets onDenied(null) at once, and no dialog is built.
     */
    private static void showPrivacyDialog(final FragmentActivity activity, final MultiPermissionCallback callback) {
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return;
        }
        boolean userPrivacyAgreed = PrivacyPrefs.isPrivacyAgreed();
        if (userPrivacyAgreed) {
            notifyCallbackEmpty(callback);
            return;
        }
        PolicyInfo policyInfo = buildPolicyInfo();
        PrivacyConfig privacyConfig = new PrivacyConfig();
        {
            // Main consent page. The library's config fields carry the policy strings: key gets
            // the title, pageTitle the flattened body, and the other text fields the link labels,
            // footer and placeholder.
            PermissionPageConfig permissionPageConfig = new PermissionPageConfig();
            {
                {//标题
                    permissionPageConfig.key = policyInfo.title;
                }

                {//介绍
                    permissionPageConfig.pageTitle = policyInfo.text;
                }

                {
                    permissionPageConfig.positiveText = policyInfo.replaceHolder;
                }

                {
                    permissionPageConfig.description = policyInfo.privacyPolicyText;
                }

                {
                    permissionPageConfig.negativeText = policyInfo.userAgreementText;
                }

                {
                    permissionPageConfig.footer = policyInfo.supplementText;
                }

                {//青少年用户协议
                    permissionPageConfig.cancelText = policyInfo.teenagerText;
                }

                {//隐私协议摘要
                    permissionPageConfig.tip = policyInfo.privacySummaryText;
                }
            }
            // The dialog receives the page config, and the page config refers back to the dialog,
            // so either can reach the other.
            CleanPmsPrivacyDialog privacyDialog = new CleanPmsPrivacyDialog();
            privacyDialog.setBoldText("请您阅读并同意《隐私政策》、《用户协议》与《青少年个人信息保护协议》,我们也向您提供《隐私协议摘要》");
            privacyDialog.setUiConfig(permissionPageConfig);
            permissionPageConfig.dialog = privacyDialog;
            permissionPageConfig.showRationale = true;
            {//权限列表，含图标、标题、副标
                Resources res = activity.getResources();
                // If resources are null, the page gets no permission list, agree or disagree
                // labels, or padding.
                if (res != null) {
                    // Capacity 3 is only a starting size; four items are added and the list grows.
                    // details is assigned after two items, but it holds the same list object, so
                    // the phone and recording items added afterwards appear too.
                    ArrayList<AppItem> resultEntries = new ArrayList<>(3);
                    AppItem storageItem = new AppItem();
                    storageItem.subtitle = res.getString(R.string.policy_storage_des);
                    storageItem.title = res.getString(R.string.policy_storage_name);
                    storageItem.icon = res.getDrawable(R.drawable.pms_icon_storage);
                    resultEntries.add(storageItem);
                    AppItem cameraItem = new AppItem();
                    cameraItem.subtitle = res.getString(R.string.policy_camera_des);
                    cameraItem.title = res.getString(R.string.policy_camera_name);
                    cameraItem.icon = res.getDrawable(R.drawable.pms_icon_camera);
                    resultEntries.add(cameraItem);
                    permissionPageConfig.details = resultEntries;
                    AppItem phoneItem = new AppItem();
                    phoneItem.subtitle = res.getString(R.string.policy_phone_des);
                    phoneItem.title = res.getString(R.string.policy_phone_name);
                    phoneItem.icon = res.getDrawable(R.drawable.pms_icon_phone);
                    resultEntries.add(phoneItem);
                    AppItem recordItem = new AppItem();
                    recordItem.subtitle = res.getString(R.string.policy_record_des);
                    recordItem.title = res.getString(R.string.policy_record_name);
                    recordItem.icon = res.getDrawable(R.drawable.pms_icon_audio);
                    resultEntries.add(recordItem);
                    permissionPageConfig.hintText = res.getString(R.string.policy_disagree);
                    permissionPageConfig.tag = res.getString(R.string.policy_agree);
                    permissionPageConfig.padding = (int) res.getDimension(R.dimen.default_fivedp);
                    permissionPageConfig.iconRes = (int) res.getDimension(R.dimen.default_fivedp);
                }
            }
            //弹窗拒绝后的弹窗
            PermissionPageConfig privacyWarning = new PermissionPageConfig();
            {
                {//标题
                    privacyWarning.key = policyInfo.title;
                }

                {//介绍
                    // The warning page reuses the title and link labels but shows the retention
                    // text as its body, and has no teenager label, footer or permission list.
                    privacyWarning.pageTitle = policyInfo.retentionText;
                }

                {
                    privacyWarning.positiveText = policyInfo.replaceHolder;
                }

                {
                    privacyWarning.description = policyInfo.privacyPolicyText;
                }

                {
                    privacyWarning.negativeText = policyInfo.userAgreementText;
                }
                {//隐私协议摘要
                    privacyWarning.tip = policyInfo.privacySummaryText;
                }
            }
            // The main page and the warning page travel together in one PrivacyConfig.
            privacyConfig.privacyUIConfig = permissionPageConfig;
            privacyConfig.privacyWarningUIConfig = privacyWarning;

            privacyConfig.userFromUpdateShow = false;
            privacyConfig.forceShow = true;

            // The same PrivacyConfig goes both to the dialog and to
            // checkAndShowPrivacyDialogIfNeed below, so both read the forceShow and
            // userFromUpdateShow values set above.
            privacyDialog.setPrivacyConfig(privacyConfig);
        }
        EPermission.checkAndShowPrivacyDialogIfNeed(activity, privacyConfig, new OnPrivacyCallback() {
            @Override
            public void onPrivacyAndProtocolAgreed() {
                // Agreement is saved first, so a later checkPrivacy skips the dialog. Then the
                // first launch time is recorded and the SDKs are initialised before the caller is
                // told, through onDenied(null).
                PrivacyPrefs.setPrivacyAgreed(true);
                LaunchCounter.recordFirstLaunchTime();
                AppInitializer.initSdks(AppRuntime.getApplication());
                notifyCallback(callback);
            }

            @Override
            public void onDisagreeClick() {
                // Disagreeing finishes the activity and never invokes the callback.
                if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    return;
                }
                activity.finish();
            }

            @Override
            public void onPrivacyPolicyClick() {
                // Link clicks open the matching web page only while the activity is alive; the
                // dialog itself is left in place.
                if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    return;
                }
                showUserPrivacy();
            }

            @Override
            public void onUserProtocolClick() {
                if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    return;
                }
                showUserAgreement();
            }

            @Override
            public void onTeenagerProtocolClick() {
                if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    return;
                }
                showTeenagerProtocol();
            }

            @Override
            public void onPrivacySummaryClick() {
                if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
                    return;
                }
                showPrivacySummary();
            }

            // Agree click and error do nothing here. Agreement is handled by
            // onPrivacyAndProtocolAgreed, and on error the callback is not invoked.
            @Override
            public void onAgreeClick() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Public entry to the consent flow. A null activity reports onDenied(null) to a non-null
     * callback. Otherwise, any exception thrown while building or showing the dialog is printed
     * and swallowed, and the callback may then never be invoked.
     */
    public static void checkPrivacy(final FragmentActivity activity, final MultiPermissionCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onDenied(null);
            }
            return;
        }
        try {
            showPrivacyDialog(activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback with no arguments. The one-shot phone helpers call it on either outcome, and
     * requestStorageThenCamera calls it only at the end of its chain.
     */
    public interface Callback {
        void onResult();
    }
}
