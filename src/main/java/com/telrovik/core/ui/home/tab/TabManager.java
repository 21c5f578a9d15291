/*
 * Ordered list of tabs that numbers each added tab by its index and builds a fragment on demand.
 */
package com.telrovik.core.ui.home.tab;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabManager<T extends TabItem> {
    private List<T> tabs = new ArrayList<>();
    public TabManager() {
    }

    public TabManager addTab(T tab) {
        // Null tabs are skipped, so positions stay contiguous from 0.
        if (null != tab) {
            int position = tabs.size();
            tabs.add(tab);
            tab.setPosition(position);
        }

        return this;
    }

    public void clearTabs() {
        tabs.clear();
    }

    /**
     * Unlike getTab, an out-of-range position throws here, and each call creates a new fragment.
     */
    public Fragment getFragment(int position) {
        return tabs.get(position).createFragment();
    }

    public T getTab(int position) {
        return (null != tabs && position >= 0 && position < tabs.size()) ? tabs.get(position) : null;

    }

    public int getCount() {
        return tabs.size();
    }
}
