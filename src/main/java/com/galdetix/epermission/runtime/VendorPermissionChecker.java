/*
 * Asks vendor-specific sources whether permissions are granted, for a short list of device models.
 * checkVendorPermissions picks a source from RomDetector and Build.MODEL. It returns one boolean
 * per requested permission in the same order, or null when the device is not covered or the source
 * fails, so callers must handle null.
 */
package com.galdetix.epermission.runtime;

import permission.util.RomDetector;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 检查部分厂商机型上定制的权限
 */
public class VendorPermissionChecker {

    /**
     * Both the RomDetector test and the model must match. A blank model or any other device
     * returns null rather than an all-true array.
     */
    public static boolean[] checkVendorPermissions(Context context, String... permissions) {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        if (RomDetector.isVivo() && isVivoModel(model)) {
            return checkVivoPermissions(permissions);
        }
        if (RomDetector.isLenovo() && isK50T5Model(model)) {
            return checkLenovoPermissions(context, permissions);
        }
        return null;
    }

    /**
     * 查询联想权限设置中本应用各权限的状态，未记录的权限视为已授予。
     */

    @SuppressWarnings("all")
    private static boolean[] checkLenovoPermissions(Context context, String... permissions) {
        // Reads the provider's rows for this package and maps the permission column to whether
        // permission_status equals 1; a later row with the same name overwrites an earlier one. A
        // null context, array, resolver or cursor, or any query error such as a missing column,
        // gives null.
        if (context == null || permissions == null) {
            return null;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        HashMap<String, Boolean> cursorMap = new HashMap<>();
        try {
            final Uri uri = Uri.parse("content://com.lenovo.lsf.bwprovider/" + "app_permissions_user_settings");
            final String selection = "package=?";
            final String[] selectionArgs = new String[] {context.getPackageName()};
            cursor = contentResolver.query(uri, null,
                    selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String permission = cursor.getString(cursor.getColumnIndexOrThrow("permission"));
                    boolean status = cursor.getInt(cursor.getColumnIndexOrThrow("permission_status")) == 1;
                    cursorMap.put(permission, status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Example: rows {CAMERA:1, LOCATION:0} and a request {CAMERA, LOCATION, SMS, ""} give
        // {true, false, true, true}. SMS has no row, and an empty name is always true.
        boolean[] result = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            if (TextUtils.isEmpty(permission)) {
                result[i] = true;
                continue;
            }
            if (cursorMap.containsKey(permission)) {
                result[i] = cursorMap.get(permission);
            } else {
                result[i] = true;
            }
        }
        return result;
    }

    private static boolean isK50T5Model(String model) {
        // Case-insensitive substring match, so any model name containing k50-t5 qualifies.
        return !TextUtils.isEmpty(model) && model.toLowerCase().contains("k50-t5");
    }

    /**
     * 通过反射调用VivoPermissionManager检查各权限是否已授予。
     */

    private static boolean[] checkVivoPermissions(String... permissions) {
        // The check method is found by reflection and invoked as static, with a null receiver. If
        // the class or method is absent, or any call throws, the whole result is null rather than
        // partial. Empty names count as granted.
        try {
            Method checkCallingVivoPermission = Class.forName("com.vivo.services.security.client.VivoPermissionManager")
                    .getDeclaredMethod("checkCallingVivoPermission", String.class);
            checkCallingVivoPermission.setAccessible(true);
            boolean[] result = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; ++i) {
                if (TextUtils.isEmpty(permissions[i])) {
                    result[i] = true;
                } else {
                    result[i] = (boolean) checkCallingVivoPermission.invoke(null, permissions[i]);
                }
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isVivoModel(String model) {
        // Lower-cased substring match against four model fragments; any one match is enough.
        return !TextUtils.isEmpty(model) && (model.toLowerCase().contains("xplay5a")
                || model.toLowerCase().contains("x6s a") || model.toLowerCase().contains("y67l")
                || model.toLowerCase().contains("y66"));
    }
}
