package com.galdetix.permissionsdk.callback;

import app.model.LinkInfo;

/**
 * Single callback reporting the outcome of a permission request, split into granted and denied
 * entries.
 */
public interface IPermissionCallback {
    /**
     * granted authorized permissions
     * denied denied permissions
     * isAllAuthorized full authorization
     */
    void onRequestPermissionResult(LinkInfo[] granted, LinkInfo[] denied, boolean isAllAuthorized);
}
