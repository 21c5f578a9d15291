/*
 * Builds and shows the permission-rationale, settings-guidance and privacy-consent dialogs as
 * fragments added to a FragmentActivity, and closes them by tag. Each show method first returns
 * early if the listener, activity or FragmentManager check fails. It then dismisses a previously
 * created dialog under the same tag and uses a dialog carried in the caller's config, or builds a
 * default one. Finally it attaches the listener, commits with state loss allowed and reports the
 * show through PermissionReporter. The warning and setting paths take their texts from
 * createWarningInfo and createSettingInfo, which pick strings and drawables by the first
 * permission string of the LinkInfo. The privacy dialogs chain together: their negative button
 * opens the privacy warning dialog, and each agree button records consent in PermissionSp and
 * PermissionFlow before telling the caller. Tags are repeated string literals, so dismissDialog
 * only finds a dialog when given the exact literal used when it was added.
 */
package com.galdetix.epermission;

import permission.util.Logger;

import app.model.LinkInfo;

import app.permission.ContextUtils2;
import app.permission.PermissionReporter;
import app.permission.PermissionSp;
import app.permission.PrivacyTextHelper;

import permission.config.PermissionDialogConfig;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyTabDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyWarningDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsSettingDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsWarningDialog;

/**
 * 提供各种Dialog的展示方法
 */
class PermissionDialogs {

    /**
     * Token inside the string resources that is replaced by the app name from PrivacyTextHelper;
     * '#' is not a regex metacharacter, so replaceAll matches it literally.
     */
    private static final String APP_NAME_PLACEHOLDER = "#APPNAME#";

    /**
     * 创建提示弹窗
     */
    static void showWarningDialog(
            final FragmentActivity activity,
            int warningType,
            LinkInfo linkInfo,
            OnConfirmClickListener listener) {
        // Shows the first-request rationale dialog for the permissions in linkInfo under the tag
        // "PmsWarningDialog"; a null listener is logged and the method returns before any UI work.
        if (listener == null) {
            Logger.e("method:showWarningDialog, listener == null");
            return;
        }
        // An inactive activity or a null linkInfo returns silently, with no log and no callback to
        // the listener.
        if (!ContextUtils2.isActivityActive(activity) || linkInfo == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            // The cast throws ClassCastException if another fragment type holds this tag, and the
            // catch below swallows it. Only an old dialog whose view has been created is
            // dismissed, so one added but not yet laid out stays attached.
            AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsWarningDialog");
            if (oldDialog != null && oldDialog.getViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }
            // The generated texts are built on every call, even when the caller supplied
            // policyConfig, because they are also handed to the dialog as legacyUiConfig below.
            PermissionDialogConfig InfoData = createWarningInfo(activity, linkInfo, warningType);
            // A caller-supplied policyConfig wins; the generated one is written back into linkInfo
            // only when none was set, so a later call with the same linkInfo keeps the first
            // stored config.
            if (linkInfo.policyConfig == null) {
                linkInfo.policyConfig = InfoData;
            }
            // A dialog instance carried in the config is shown as it is; otherwise a
            // PmsWarningDialog is created and given the warning type and the config.
            AbstractPmsDialog dialog = linkInfo.policyConfig != null ? linkInfo.policyConfig.dialog : null;
            if (dialog == null) {
                PmsWarningDialog pmsWarningDialog = new PmsWarningDialog();
                pmsWarningDialog.setWarningType(warningType);
                pmsWarningDialog.setParams(linkInfo.policyConfig);
                dialog = pmsWarningDialog;
            }
            // Both fields are set on either kind of dialog, so a custom dialog also receives the
            // listener and the freshly generated texts, replacing whatever it held before.
            dialog.legacyConfirmListener = listener;
            dialog.legacyUiConfig = InfoData;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "PmsWarningDialog");
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the dialog not being part of that saved state.
            transaction.commitAllowingStateLoss();

            // One show event is reported per permission string, so a LinkInfo holding camera and
            // microphone produces two reports with the same dialog name, type and label. Reporting
            // happens after the commit, so a throw here leaves the dialog added.
            if (linkInfo.getUrls() != null && linkInfo.getUrls().length > 0) {
                for (String url : linkInfo.getUrls()) {
                    PermissionReporter.reportDialogShow(activity, url, "warning_dialog", warningType,
                            linkInfo.label);
                }
            }
        } catch (Throwable e) {
            // Failures are only printed; on this path the listener gets no error callback.
            e.printStackTrace();
        }
    }

    /**
     * @param tagName dialog的tag
     */
    static void dismissDialog(FragmentActivity activity, String tagName) {
        // Closes the dialog added under tagName if its view has been created. An empty tag, an
        // inactive activity or no fragment under the tag do nothing, so it can be called for a tag
        // that was never shown.
        if (!ContextUtils2.isActivityActive(activity) || TextUtils.isEmpty(tagName)) {
            return;
        }
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            // A fragment under this tag that is not an AbstractPmsDialog throws on the cast and is
            // caught below.
            AbstractPmsDialog dialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag(tagName);
            if (dialog != null && dialog.getViewCreated()) {
                dialog.dismissAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建引导用户去设置的弹窗的内容
     */
    private static PermissionDialogConfig createSettingInfo(Context context,
                                                                              LinkInfo linkInfo,
                                                                              int warningType) {

        // Returns null for a null context or linkInfo; showSettingDialog has already rejected a
        // null linkInfo before calling.
        if (linkInfo == null || context == null) {
            return null;
        }

        // Only the value 1 selects the first text of each pair; any other settingType, including 0
        // or negative values, selects the second.
        boolean system = warningType == 1;
        // The texts are keyed by the first entry of urls when that array is non-empty, else by
        // url, else by an empty string. For urls {"android.permission.CAMERA",
        // "android.permission.RECORD_AUDIO"} only the camera texts are chosen.
        String url = linkInfo.urls != null && linkInfo.urls.length > 0 ? linkInfo
                .urls[0]
                : (linkInfo.url != null ? linkInfo.url : "");
        // urls[0] itself may be null; a switch on a null String throws NullPointerException, so it
        // is mapped to "" and reaches the default branch.
        if (url == null) {
            url = "";
        }

        Resources resources = context.getResources();
        String appName = PrivacyTextHelper.getAppName(context);

        String title;
        String message;

        // Permissions are grouped into phone, storage, location, camera and audio cases; anything
        // else, including an empty key, uses the default texts. MANAGE_EXTERNAL_STORAGE is in the
        // storage group here but not in createWarningInfo, where it falls to the default.
        switch (url) {
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                title = system ? resources.getString(R.string.ep_device_pms_setting_title1)
                        : resources.getString(R.string.ep_device_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_device_pms_setting_desc1)
                        : resources.getString(R.string.ep_device_pms_setting_desc2);
                break;

            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                title = system ? resources.getString(R.string.ep_storage_pms_setting_title1)
                        : resources.getString(R.string.ep_storage_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_storage_pms_setting_decs1)
                        : resources.getString(R.string.ep_storage_pms_setting_decs2);
                break;

            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                title = system ? resources.getString(R.string.ep_loctation_pms_setting_title1)
                        : resources.getString(R.string.ep_loctation_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_loctation_pms_setting_desc1)
                        : resources.getString(R.string.ep_loctation_pms_setting_desc2);
                break;

            case "android.permission.CAMERA":
                title = system ? resources.getString(R.string.ep_camera_pms_setting_title1)
                        : resources.getString(R.string.ep_camera_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_camera_pms_setting_desc1)
                        : resources.getString(R.string.ep_camera_pms_setting_desc2);
                break;

            case "android.permission.RECORD_AUDIO":
                title = system ? resources.getString(R.string.ep_audio_pms_setting_title1)
                        : resources.getString(R.string.ep_audio_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_audio_pms_setting_desc1)
                        : resources.getString(R.string.ep_audio_pms_setting_desc2);
                break;

            default:
                title = system ? resources.getString(R.string.ep_default_pms_setting_title1)
                        : resources.getString(R.string.ep_default_pms_setting_title2);
                message = system ? resources.getString(R.string.ep_default_pms_setting_desc1)
                        : resources.getString(R.string.ep_default_pms_setting_desc2);
                break;
        }

        // Both title and message have every occurrence of the placeholder replaced; texts without
        // the token come back unchanged.
        title = title.replaceAll(APP_NAME_PLACEHOLDER, appName);
        message = message.replaceAll(APP_NAME_PLACEHOLDER, appName);
        PermissionDialogConfig info = new PermissionDialogConfig();
        // Here the key is always the generic description title, unlike createWarningInfo where it
        // depends on the type; icon and image are not assigned.
        info.key = resources.getString(R.string.ep_pms_desc_title);
        info.title = title;
        info.message = message;
        return info;
    }

    /**
     * 创建初始提示权限弹窗的内容
     */
    private static PermissionDialogConfig createWarningInfo(Context context,
                                                                              LinkInfo linkInfo,
                                                                              int warningType) {
        // Returns null for a null context or linkInfo; showWarningDialog has already rejected a
        // null linkInfo.
        if (linkInfo == null || context == null) {
            return null;
        }

        String title;
        String descName;
        String message;
        // icon and image start null so that the default branch, which loads no drawables, returns
        // a config without them.
        Drawable icon = null;
        Drawable image = null;

        // As in createSettingInfo, only 1 selects the first message; here the flag also decides
        // which string becomes the key.
        boolean system = warningType == 1;
        // Same key selection as createSettingInfo: first urls entry, then url, then an empty
        // string, with a null first entry turned into "" below.
        String url = linkInfo.urls != null && linkInfo.urls.length > 0 ? linkInfo
                .urls[0]
                : (linkInfo.url != null ? linkInfo.url : "");
        if (url == null) {
            url = "";
        }

        Resources resources = context.getResources();
        String appName = PrivacyTextHelper.getAppName(context);

        switch (url) {
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                title = resources.getString(R.string.ep_device_pms_name);
                descName = resources.getString(R.string.ep_device_pms_desc_name);
                message = system ? resources
                        .getString(R.string.ep_device_pms_warning_desc1)
                        : resources.getString(R.string.ep_device_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_phone);
                image = resources.getDrawable(R.drawable.pms_bg_phone);
                break;

            // Only read and write storage map here; MANAGE_EXTERNAL_STORAGE gets the default texts
            // and no drawables.
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                title = resources.getString(R.string.ep_storage_pms_name);
                descName = resources.getString(R.string.ep_storage_pms_desc_name);
                message = system ? resources
                        .getString(R.string.ep_storage_pms_warning_desc1)
                        : resources.getString(R.string.ep_storage_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_storage);
                image = resources.getDrawable(R.drawable.pms_bg_stroage);
                break;

            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                title = resources.getString(R.string.ep_location_pm_name);
                descName = resources.getString(R.string.ep_location_pm_desc_name);
                message = system ? resources
                        .getString(R.string.ep_location_pm_warning_desc1)
                        : resources.getString(R.string.ep_location_pm_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_location);
                image = resources.getDrawable(R.drawable.pms_bg_location);
                break;

            case "android.permission.CAMERA":
                title = resources.getString(R.string.ep_camera_pms_name);
                descName = resources.getString(R.string.ep_camera_pms_desc_name);
                message = system ? resources.getString(R.string.ep_camera_pms_warning_desc1)
                        : resources.getString(R.string.ep_camera_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_camera);
                image = resources.getDrawable(R.drawable.pms_bg_camera);
                break;

            case "android.permission.RECORD_AUDIO":
                title = resources.getString(R.string.ep_audio_pms_name);
                descName = resources.getString(R.string.ep_audio_pms_desc_name);
                message = system ? resources.getString(R.string.ep_audio_pms_warning_desc1)
                        : resources.getString(R.string.ep_audio_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_audio);
                image = resources.getDrawable(R.drawable.pms_bg_audio);
                break;

            default:
                title = resources.getString(R.string.ep_default_pms_name);
                descName = resources.getString(R.string.ep_default_pms_desc_name);
                // In the default case a type other than 1 gets an empty message rather than a
                // second resource string, and no icon or image is set.
                message = system ? resources.getString(R.string.ep_default_pms_warning_desc1) : "";
                break;
        }

        PermissionDialogConfig info = new PermissionDialogConfig();
        // For type 1 the key is the permission's short name held in title; for other types it is
        // the generic description title. A CAMERA request with type 1 gets the camera name string
        // as key, with type 2 the description title string.
        info.key = system ? title : resources.getString(R.string.ep_pms_desc_title);
        // The displayed title is the longer descName with the app name filled in; the message is
        // not placeholder-replaced here, unlike in createSettingInfo.
        info.title = descName.replaceAll(APP_NAME_PLACEHOLDER, appName);
        info.message = message;
        info.icon = icon;
        info.image = image;
        return info;
    }

    /**
     * 隐私授权弹窗
     */
    static void showPrivacyTabDialog(final FragmentActivity activity, final PrivacyConfig config,
                                     final OnPrivacyCallback privacyCallback) {
        // Shows the tabbed privacy consent dialog under "PmsPrivacyTabDialog"; both early returns
        // log with the method name showPrivacyDialog, the same text the non-tab variant logs.
        if (!ContextUtils2.isActivityActive(activity)) {
            Logger.e("method: showPrivacyDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.e("method: showPrivacyDialog, FragmentManager == null");
            return;
        }

        // Wraps the caller's OnPrivacyCallback so every button press is first reported under
        // "privacy_dialog" with a button-specific suffix, then forwarded; with a null
        // privacyCallback the reports and stored state still happen.
        InnerPrivacyCallback callback = new InnerPrivacyCallback() {
            @Override
            public void onPositiveClick(View v) {
                // Agreement order: report the click and the consent, store false under
                // "show_privacy_agreement_key", mark privacy as shown in PermissionFlow, close
                // this dialog, then call onAgreeClick followed by onPrivacyAndProtocolAgreed, so
                // the caller sees both events for one tap.
                PermissionReporter.reportClick(activity, "privacy_dialog", "#known");
                PermissionReporter.reportPrivacyAgree(activity);  // 弹窗隐私同意状态上报
                PermissionSp
                        .putBoolean("show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyShown(true);
                dismissDialog(activity, "PmsPrivacyTabDialog");
                if (privacyCallback != null) {
                    privacyCallback.onAgreeClick();
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onNegativeClick(View v) {
                // Declining is not forwarded to the caller here; the config is passed on so the
                // warning dialog can use its privacyWarningUIConfig.
                PermissionReporter.reportClick(activity, "privacy_dialog", "#close");
                // The dialog's negative button has already dismissed this tab dialog; a warning
                // dialog follows.
                showPrivacyWarningDialog(activity, config, privacyCallback);
            }

            @Override
            public void onUserProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }


            @Override
            public void onPrivacyPolicyClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#privacySummary");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacySummaryClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#teenager");
                if (privacyCallback != null) {
                    privacyCallback.onTeenagerProtocolClick();
                }
            }

            @Override
            public void onPrivacyAndProtocolAgreed() {
                // Only forwarded, with no report, unlike the click handlers above.
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }
        };
        try {
            // Only an old tab dialog whose view exists is dismissed before a new one is added
            // under the same tag.
            AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag(
                            "PmsPrivacyTabDialog");
            if (oldDialog != null && oldDialog.getViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }
            // A dialog supplied in privacyUIConfig is used in place of the default
            // PmsPrivacyTabDialog; with a null config the default is still built and
            // setPrivacyConfig receives null.
            AbstractPmsDialog dialog = config != null && config.privacyUIConfig != null ? config.privacyUIConfig.dialog : null;
            if (dialog == null) {
                PmsPrivacyTabDialog pmsPrivacyDialog = new PmsPrivacyTabDialog();
                pmsPrivacyDialog.setPrivacyConfig(config);
                dialog = pmsPrivacyDialog;
            }
            // The wrapper callback overwrites any listener previously set on a reused custom
            // dialog instance.
            dialog.legacyConfirmListener = callback;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "PmsPrivacyTabDialog");
            transaction.commitAllowingStateLoss();
            // The show is reported right after the commit is scheduled, which happens before the
            // fragment is attached.
            PermissionReporter.reportShow(activity, "privacy_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
            // Unlike the warning and setting dialogs, a failure here reaches the caller through
            // onError.
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }


    /**
     * 隐私授权弹窗
     */
    static void showPrivacyDialog(final FragmentActivity activity, final PrivacyConfig config,
                                  final OnPrivacyCallback privacyCallback) {
        // Same flow as showPrivacyTabDialog but with a PmsPrivacyDialog under "PmsPrivacyDialog",
        // which is also the tag the privacy warning dialog closes when the user answers it.
        if (!ContextUtils2.isActivityActive(activity)) {
            Logger.e("method: showPrivacyDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.e("method: showPrivacyDialog, FragmentManager == null");
            return;
        }

        // Same reporting and forwarding as the tab variant, except that the agree path closes
        // "PmsPrivacyDialog".
        InnerPrivacyCallback callback = new InnerPrivacyCallback() {
            @Override
            public void onPositiveClick(View v) {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#known");
                PermissionReporter.reportPrivacyAgree(activity);  // 弹窗隐私同意状态上报
                PermissionSp
                        .putBoolean("show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyShown(true);
                dismissDialog(activity, "PmsPrivacyDialog");
                if (privacyCallback != null) {
                    privacyCallback.onAgreeClick();
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onNegativeClick(View v) {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#close");
                // Opens the warning dialog without closing this one; the warning dialog's buttons
                // dismiss "PmsPrivacyDialog" afterwards.
                showPrivacyWarningDialog(activity, config, privacyCallback);
            }

            @Override
            public void onUserProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }


            @Override
            public void onPrivacyPolicyClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#privacySummary");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacySummaryClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_dialog", "#teenager");
                if (privacyCallback != null) {
                    privacyCallback.onTeenagerProtocolClick();
                }
            }

            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }
        };
        try {
            AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag(
                            "PmsPrivacyDialog");
            if (oldDialog != null && oldDialog.getViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }
            // Same custom-dialog rule as the tab variant: privacyUIConfig.dialog if present, else
            // a new PmsPrivacyDialog.
            AbstractPmsDialog dialog = config != null && config.privacyUIConfig != null ? config.privacyUIConfig.dialog : null;
            if (dialog == null) {
                PmsPrivacyDialog pmsPrivacyDialog = new PmsPrivacyDialog();
                pmsPrivacyDialog.setPrivacyConfig(config);
                dialog = pmsPrivacyDialog;
            }
            dialog.legacyConfirmListener = callback;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "PmsPrivacyDialog");
            transaction.commitAllowingStateLoss();
            PermissionReporter.reportShow(activity, "privacy_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while finding, building or adding the dialog is passed to the caller as
            // onError.
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }

    /**
     * 隐私协议警告弹窗
     */
    private static void showPrivacyWarningDialog(final FragmentActivity activity,
                                                 final PrivacyConfig config,
                                                 final OnPrivacyCallback privacyCallback) {
        // Reached only from the negative buttons of the two privacy dialogs; it replaces any
        // created dialog under "PmsPrivacyWarningDialog" and reports under
        // "privacy_warning_dialog".
        if (!ContextUtils2.isActivityActive(activity)) {
            Logger.e("method: showPrivacyWarningDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.e("method: showPrivacyWarningDialog, FragmentManager == null");
            return;
        }

        InnerPrivacyCallback callback = new InnerPrivacyCallback() {
            @Override
            public void onPositiveClick(View v) {
                // Agreeing here records consent the same way as the first dialog and closes both
                // "PmsPrivacyDialog" and the warning before the two callbacks. dismissDialog does
                // nothing for a tag with no fragment, so when coming from the tab variant only the
                // warning is closed by these calls.
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#agree");
                PermissionReporter.reportPrivacyAgree(activity);  // 隐私同意上报
                PermissionSp.putBoolean(
                        "show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyShown(true);
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");
                if (privacyCallback != null) {
                    privacyCallback.onAgreeClick();
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onNegativeClick(View v) {
                // Disagreeing closes the same two tags and calls only onDisagreeClick; no consent
                // is stored and PermissionFlow is not touched.
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#disagree");
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");
                if (privacyCallback != null) {
                    privacyCallback.onDisagreeClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }


            @Override
            public void onPrivacyPolicyClick() {
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#privacySummary");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacySummaryClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionReporter.reportClick(activity, "privacy_warning_dialog", "#teenager");
                if (privacyCallback != null) {
                    privacyCallback.onTeenagerProtocolClick();
                }
            }

            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }
        };
        try {
            AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag(
                            "PmsPrivacyWarningDialog");
            if (oldDialog != null && oldDialog.getViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }

            // The custom dialog comes from privacyWarningUIConfig rather than privacyUIConfig; a
            // default PmsPrivacyWarningDialog gets that UI config only when config is non-null,
            // and the config passed may itself be null.
            AbstractPmsDialog dialog = config != null && config.privacyWarningUIConfig != null ? config.privacyWarningUIConfig.dialog : null;
            if (dialog == null) {
                PmsPrivacyWarningDialog pmsPrivacyDialog = new PmsPrivacyWarningDialog();
                if (config != null) {
                    pmsPrivacyDialog.setUiConfig(config.privacyWarningUIConfig);
                }
                dialog = pmsPrivacyDialog;
            }
            dialog.legacyConfirmListener = callback;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "PmsPrivacyWarningDialog");
            transaction.commitAllowingStateLoss();
            // Reported under its own dialog name, so analytics can tell the warning apart from the
            // first consent dialog.
            PermissionReporter.reportShow(activity, "privacy_warning_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
            // As with the other privacy dialogs, failures reach the caller through onError.
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }

    /**
     * 引导用户去设置的弹窗
     */
    static void showSettingDialog(FragmentActivity activity, int settingType,
                                  LinkInfo linkInfo,
                                  OnConfirmClickListener listener) {
        // Shows the dialog that sends the user to settings, under "PmsSettingDialog". It follows
        // showWarningDialog step for step but uses createSettingInfo and linkInfo.linkConfig, with
        // settingType in place of the warning type.
        if (listener == null) {
            Logger.e("method:showSettingDialog, listener == null");
            return;
        }

        if (!ContextUtils2.isActivityActive(activity) || linkInfo == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            // As in showWarningDialog, only an old dialog whose view exists is dismissed, and a
            // foreign fragment type under this tag throws on the cast.
            AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsSettingDialog");
            if (oldDialog != null && oldDialog.getViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }
            // The settings texts are rebuilt on each call and go to legacyUiConfig even when
            // linkConfig was supplied by the caller.
            PermissionDialogConfig InfoData = createSettingInfo(activity, linkInfo, settingType);
            // linkConfig is filled only when unset, so a caller's config and any dialog it carries
            // take precedence over the generated one.
            if (linkInfo.linkConfig == null) {
                linkInfo.linkConfig = InfoData;
            }
            AbstractPmsDialog dialog = linkInfo.linkConfig != null ? linkInfo.linkConfig.dialog : null;
            if (dialog == null) {
                PmsSettingDialog pmsSettingDialog = new PmsSettingDialog();
                // setDialogType receives the raw settingType, while createSettingInfo only tells 1
                // apart from every other value.
                pmsSettingDialog.setDialogType(settingType);
                pmsSettingDialog.setConfig(linkInfo.linkConfig);
                dialog = pmsSettingDialog;
            }
            dialog.legacyConfirmListener = listener;
            dialog.legacyUiConfig = InfoData;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "PmsSettingDialog");
            transaction.commitAllowingStateLoss();

            // One "setting_dialog" report per permission string, sent after the commit with the
            // same type and label each time.
            if (linkInfo.getUrls() != null && linkInfo.getUrls().length > 0) {
                for (String url : linkInfo.getUrls()) {
                    PermissionReporter.reportDialogShow(activity, url, "setting_dialog", settingType,
                            linkInfo.label);
                }
            }
        } catch (Throwable e) {
            // Errors are printed only; the listener is not told that the dialog failed to show.
            e.printStackTrace();
        }
    }
}
