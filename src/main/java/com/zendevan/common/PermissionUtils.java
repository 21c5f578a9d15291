/*
 * Checks and requests Android runtime permissions through the EPermission library and reports the
 * outcome through PermissionListener. Each request helper puts its permission array into a
 * LinkInfo and passes it, with a reqType, to requestPermissionsCore. That method first checks
 * which permissions are missing. If any are missing, it lays an explanation view over the activity
 * content, asks for the permissions, and removes the view when the result arrives. It then calls
 * onPermissionsGranted or onPermissionsResult. When nothing is missing, the listener is told that
 * every requested permission is granted and no prompt is shown.
 */
package com.zendevan.common;

import app.model.LinkInfo;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.EPermission;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.zendevan.R;
import com.zendevan.library1.util.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * A null context, a null array or an empty array gives false, so an empty query never counts
     * as granted. Otherwise the result is true only when EPermission reports every permission
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null || permissions.length == 0) {
            return false;
        }
        return EPermission.runtime(context, permissions).isAllGranted();
    }

    /**
     * reqType 1 selects the storage text for the overlay that is shown while the system prompt is
     * open.
     */
    public static void requestStoragePermissions(FragmentActivity activity,
            PermissionListener listener) {
        String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        LinkInfo uu2345_permissionInfo = new LinkInfo();
        uu2345_permissionInfo.enabled = false;
        uu2345_permissionInfo.urls = permissions;
        uu2345_permissionInfo.visible = false;
        requestPermissionsCore(activity, listener, 1, permissions, uu2345_permissionInfo);
    }

    /**
     * This is not the exact negation of hasPermissions. A null context gives false here as well,
     * so both methods return false for it. A null or empty array is passed to EPermission
     * unchanged.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        return !EPermission.runtime(context, permissions).isAllGranted();
    }

    /**
     * reqType 2 always selects the camera text for the overlay, whatever permissions are passed
     * in.
     */
    public static void requestPermissions(FragmentActivity activity,
            PermissionListener listener, String[] permissions) {

        LinkInfo uu2345_permissionInfo = new LinkInfo();
        uu2345_permissionInfo.enabled = false;
        uu2345_permissionInfo.urls = permissions;
        uu2345_permissionInfo.visible = false;
        requestPermissionsCore(activity, listener, 2, permissions, uu2345_permissionInfo);
    }

    /**
     * Joins the urls arrays of all entries into one list, in order. For example, entries holding
     * {A, B} and {C} give [A, B, C]. A null or empty input gives a new empty list.
     */
    private static List<String> toPermissionList(LinkInfo[] uu2345_permissionInfos) {
        if (uu2345_permissionInfos == null || uu2345_permissionInfos.length == 0) {
            return new ArrayList<>();
        }
        List<String> permissions = new ArrayList<>();
        for (LinkInfo uu2345_permissionInfo : uu2345_permissionInfos) {
            // Arrays.asList throws NullPointerException when an entry's urls is null.
            permissions.addAll(Arrays.asList(uu2345_permissionInfo.urls));
        }
        return permissions;
    }

    /**
     * reqType 0 makes addPermissionView return at once, so no overlay appears for this request.
     */
    public static void requestSmsPermission(FragmentActivity activity,
            PermissionListener listener) {
        String[] permissions = new String[] {
                Manifest.permission.READ_SMS,
        };
        LinkInfo uu2345_permissionInfo = new LinkInfo();
        uu2345_permissionInfo.enabled = false;
        uu2345_permissionInfo.url = Manifest.permission.READ_SMS;
        uu2345_permissionInfo.visible = false;
        requestPermissionsCore(activity, listener, 0, permissions, uu2345_permissionInfo);
    }

    /**
     * Nothing is shown, and no error is raised, for type 0, an unknown type, an activity that
     * fails ContextUtils.checkContext, or a content view that is not a FrameLayout.
     */
    private static void addPermissionView(final FragmentActivity activity, int type) {
        if (type == 0) {
            return;
        }
        if (!ContextUtils.checkContext(activity)) {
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
        View content = decorView.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        ViewGroup parent = (FrameLayout) content;
        // Passing attachToRoot as false makes the layout params come from parent, while the view
        // is added explicitly further down.
        View addView = LayoutInflater.from(activity)
                .inflate(R.layout.uc2345_layout_permission_add, parent, false);
        ImageView iconImageView = addView.findViewById(R.id.iv_add);
        TextView titleTextView = addView.findViewById(R.id.tv_title);
        TextView descTextView = addView.findViewById(R.id.tv_desc);
        final int iconRes;
        String title;
        String desc;
        switch (type) {
            case 1:
                iconRes = R.drawable.uc2345_ic_permission_storage;
                title = "存储权限";
                desc = "用于获取您的相册信息，以便您上传及更换头像";
                break;
            case 2:
                iconRes = R.drawable.uc2345_ic_permission_camera;
                title = "拍摄权限";
                desc = "获取拍摄权限，以便您拍摄并上传头像";
                break;
            default:
                return;
        }
        if (iconRes == 0 || title == null || desc == null) {
            return;
        }
        iconImageView.setImageResource(iconRes);
        titleTextView.setText(title);
        descTextView.setText(desc);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so the overlay
        // covers the whole content area.
        parent.addView(addView, -1, -1);
    }

    /**
     * The listener is never called when the activity fails checkContext or permissions is null, so
     * a caller waiting for a callback gets none.
     */
    public static void requestPermissionsCore(final FragmentActivity activity,
            final PermissionListener listener, final int reqType, String[] permissions,
            LinkInfo uu2345_permissionInfo) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }
        if (permissions == null) {
            return;
        }
        EPermission.checkPermission(activity, new IPermissionCheckCallback() {

            @Override
            public void onCheckResult(String[] grantedList, String[] deniedList) {
                // The overlay and the system prompt appear only when at least one permission is
                // still denied.
                if (deniedList != null && deniedList.length > 0) {
                    addPermissionView(activity, reqType);
                    // The request is made from uu2345_permissionInfo, not directly from the
                    // permissions array.
                    EPermission.requestPermission(activity, new IPermissionCallback() {
                        @Override
                        public void onRequestPermissionResult(LinkInfo[] grantedList,
                                LinkInfo[] deniedList, boolean isAgreed) {
                            // The overlay is removed before the listener null check, so it is
                            // taken down even when no one listens.
                            removePermissionView(activity);
                            if (listener == null) {
                                return;
                            }
                            // Any denial goes to onPermissionsResult, which takes the denied list
                            // first and the granted list second.
                            if (deniedList != null && deniedList.length > 0) {
                                listener.onPermissionsResult(toPermissionList(deniedList),
                                        toPermissionList(grantedList));
                            } else {
                                listener.onPermissionsGranted(toPermissionList(grantedList));
                            }
                        }
                    }, uu2345_permissionInfo);
                } else if (listener != null) {
                    // Reports the whole requested array. For example, requestStoragePermissions
                    // with both permissions already held yields [READ_EXTERNAL_STORAGE,
                    // WRITE_EXTERNAL_STORAGE].
                    listener.onPermissionsGranted(Arrays.asList(permissions));
                }
            }
        }, permissions);
    }

    private static void removePermissionView(FragmentActivity activity) {
        if (!ContextUtils.checkContext(activity)) {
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
        View content = decorView.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        // Looks up the view by id anywhere under the content view. When no view with that id is
        // there, the method does nothing.
        View addView = content.findViewById(R.id.fl_permission_add_view);
        if (addView == null) {
            return;
        }
        ((FrameLayout)content).removeView(addView);
    }

    /**
     * requestPermissionsCore calls at most one of these methods per request, and only when a
     * listener was given.
     */
    public interface PermissionListener {

        /**
         * 权限授权通知（全部授权）
         */
        void onPermissionsGranted(List<String> granted);

        /**
         * 权限授权通知（部分授权）
         */
        void onPermissionsResult(List<String> denied, List<String> granted);
    }

}
