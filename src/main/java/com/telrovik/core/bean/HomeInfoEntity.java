/*
 * Bean for home data: banners, feature entries, bottom tabs, input languages, and several vip and
 * trial values. filterEmpty must run before valid(). It drops null and invalid banners and
 * features and turns an emptied list into null, and valid() then only checks for non-null lists.
 * Called without filtering, an empty but non-null list would pass.
 */
package com.telrovik.core.bean;

import com.lib.account.data.UpgradeVip;
import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class HomeInfoEntity implements Entity {
    /**
     * Only banners and features are pruned; tabs and languages are kept exactly as set.
     */
    private List<BannersInfoEntity> banners;
    private List<FeaturesInfoEntity> features;
    private List<BottomTabData> tabs;
    private List<InputLanguage> languages;
    private String searchLink;
    private UpgradeVip upgradeVip;
    private boolean trialMode;
    private long trialTime;
    /**
     * These explicit defaults match Java's own, so an instance built without these values reports
     * 0, null and false.
     */
    private long retainTime = 0;
    private VipEntryData vipEntry = null;
    private boolean useLocal = false;

    public void filterEmpty() {
        if (features != null) {
            Iterator<FeaturesInfoEntity> iterator = features.iterator();
            while (iterator != null && iterator.hasNext()) {
                FeaturesInfoEntity featuresInfoEntity = iterator.next();
                // Null entries are removed first, so filterEmpty and valid() are never called on
                // null.
                if (featuresInfoEntity == null) {
                    iterator.remove();
                    continue;
                }
                // Prunes the entry's children before its own check. The entry's valid() does not
                // read its children, so this order changes only the children, not whether the
                // entry stays.
                featuresInfoEntity.filterEmpty();
                if (!featuresInfoEntity.valid()) {
                    iterator.remove();
                }
            }
            // Features and banners that end up empty become null, which makes valid() false.
            if (features.size() == 0) {
                features = null;
            }
        }

        if (banners != null) {
            Iterator<BannersInfoEntity> iterator = banners.iterator();
            while (iterator != null && iterator.hasNext()) {
                BannersInfoEntity bannersInfoEntity = iterator.next();
                // Banners use BannersInfoEntity.valid(), which needs an image and a passing action
                // check.
                if (bannersInfoEntity == null || !bannersInfoEntity.valid()) {
                    iterator.remove();
                }
            }
            if (banners.size() == 0) {
                banners = null;
            }
        }
    }

    public List<BannersInfoEntity> getBanners() {
        return banners;
    }

    public List<FeaturesInfoEntity> getFeatures() {
        return features;
    }

    public List<InputLanguage> getLanguages() {
        return languages;
    }

    public long getRetainTime() {
        return retainTime;
    }

    public String getSearchLink() {
        return searchLink;
    }

    public List<BottomTabData> getTabs() {
        return tabs;
    }

    public long getTrialTime() {
        return trialTime;
    }

    public UpgradeVip getUpgradeVip() {
        return upgradeVip;
    }

    public VipEntryData getVipEntry() {
        return vipEntry;
    }

    public boolean isTrialMode() {
        return trialMode;
    }

    public boolean isUseLocal() {
        return useLocal;
    }

    public void setBanners(List<BannersInfoEntity> banners) {
        this.banners = banners;
    }

    public void setFeatures(List<FeaturesInfoEntity> features) {
        this.features = features;
    }

    public void setLanguages(List<InputLanguage> languages) {
        this.languages = languages;
    }

    public void setRetainTime(long retainTime) {
        this.retainTime = retainTime;
    }

    public void setSearchLink(String searchLink) {
        this.searchLink = searchLink;
    }

    public void setTabs(List<BottomTabData> tabs) {
        this.tabs = tabs;
    }

    public void setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
    }

    public void setTrialTime(long trialTime) {
        this.trialTime = trialTime;
    }

    public void setUpgradeVip(UpgradeVip upgradeVip) {
        this.upgradeVip = upgradeVip;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }

    public void setVipEntry(VipEntryData vipEntry) {
        this.vipEntry = vipEntry;
    }

    @Override
    public boolean valid() {
        // Both lists must survive filtering. If every banner lacks an image, banners is null and
        // the whole object is invalid even with good features.
        return banners != null && features != null;
    }
}
