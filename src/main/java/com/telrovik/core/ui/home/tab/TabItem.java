/*
 * Base for a home tab. It holds a title, a position that only same-package code such as TabManager
 * can set, and a factory for the tab's fragment.
 */
package com.telrovik.core.ui.home.tab;

import androidx.fragment.app.Fragment;

public abstract class TabItem {
    private int position;
    private String title;

    public TabItem() {
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract Fragment createFragment();
}
