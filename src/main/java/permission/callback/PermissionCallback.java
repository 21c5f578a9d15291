/*
 * Single-permission callback with granted and denied outcomes; interceptRequest returns false
 * unless a subclass overrides it.
 */
package permission.callback;

import android.content.Context;

import com.galdetix.epermission.callback.PermissionExecutor;

/**
 * 权限申请回调
 */
public abstract class PermissionCallback {

    public boolean interceptRequest(Context context, PermissionExecutor executor) {
        return false;
    }

    /**
     * 权限拒绝的回调
     */
    public abstract void onDenied();

    /**
     * 权限授权之后的回调
     */
    public abstract void onGranted();
}
