package com.galdetix.permissionsdk.callback;

/**
 * Result of a counted single-permission check: time is the count of checks for the scene.
 */
public interface IPermissionSingleCheckCallback {
    /**
     * time is a count of checks, not a timestamp.
     */
    void onCheckResult(String permission, int time, boolean granted);
}
