/*
 * Base bean for an item parsed from data: it stores an action code, a link, a style number and a
 * type string. Its valid() decides whether the action can be carried out.
 */
package com.telrovik.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class AdEntity implements Entity {
    /**
     * Action codes checked by valid(). Any other action value, including the default 0, makes the
     * entity invalid.
     */
    public static final int ACTION_URL = 1;
    public static final int ACTION_DP = 2;
    public static final int UI_TYPE_BIG_TOP = 1;
    public static final int UI_TYPE_FOUR_GRID = 2;
    public static final int UI_TYPE_FOUR_GRID_WITH_TITLE = 3;
    public static final int UI_TYPE_TWO_GRID = 4;
    private int action;
    private String link;
    private int style;
    private String type;

    public int getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public int getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean valid() {
        // ACTION_URL passes even with a null link, while ACTION_DP needs a non-empty one; action 2
        // with a null link fails.
        if (action == ACTION_URL || (action == ACTION_DP && !TextUtils.isEmpty(link))) {
            return true;
        }
        return false;
    }
}
