/*
 * Serializable description of one permission request, with texts for its settings and retention
 * prompts.
 */
package com.telrovik.core.permission;

import java.io.Serializable;

public class PermissionInfo implements Serializable {

    public static final int HOPE_PERMISSION_LEVEL = 0;
    public static final int MUST_PERMISSION_LEVEL = 1;
    public static final String NAME_STORAGE = "STORAGE";
    public static final String NAME_PHONESTATE = "PHONESTATE";
    public String name;
    public int level;
    public String settingTitle;
    public String settingContent;
    public String retentionTitle;
    public String retentionContent;
    public String appNameHolder;
    public String settingSubTitle;
    public String retentionSubTitle;
    public int retained;

    /**
     * A name equal to STORAGE is required regardless of level. Any other permission is required
     * only when its level is 1, the MUST level.
     */
    public boolean isMustPermission() {
        if (NAME_STORAGE.equals(this.name)) {
            return true;
        }
        return level == MUST_PERMISSION_LEVEL;
    }

}
