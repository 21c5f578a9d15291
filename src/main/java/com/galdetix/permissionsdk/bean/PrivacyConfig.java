/*
 * Plain data holder for privacy display flags and the two page UI configs.
 */
package com.galdetix.permissionsdk.bean;

import permission.config.PermissionPageConfig;

public class PrivacyConfig {
    public boolean forceShow;
    public boolean userFromUpdateShow;
    public PermissionPageConfig privacyUIConfig;
    public PermissionPageConfig privacyWarningUIConfig;
}
