/*
 * Adds statistics and tab type strings to AdEntity. It keeps AdEntity's valid() unchanged, so
 * these fields never affect validity.
 */
package com.telrovik.core.bean;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class Feature extends AdEntity {

    private String statisticsType;
    private String tabType;

    public String getStatisticsType() {
        return statisticsType;
    }

    public String getTabType() {
        return tabType;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
