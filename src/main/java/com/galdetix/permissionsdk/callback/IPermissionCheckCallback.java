package com.galdetix.permissionsdk.callback;

/**
 * Result of a permission check; either array may be null.
 */
public interface IPermissionCheckCallback {
    void onCheckResult(String[] granted, String[] denied);
}
