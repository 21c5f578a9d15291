/*
 * Supplies home-screen configuration from MMKV or from built-in defaults, holds it in a static
 * cache, and derives a group type and group name for each feature. getHomeInfo is the only place
 * that fills the cache, and getBanners, getLanguages and getSearchUrl all read through it.
 * saveHomeInfo always clears the cache and stores only valid data, so the next read reloads from
 * storage and groups again. ToolDataStore uses the same grouping rules through groupToolFeatures.
 */
package com.telrovik.core.storage;

import android.text.TextUtils;

import app.ocr.TaskType;
import app.service.ServiceProvider;

import com.lib.base.util.CollectionUtils;
import com.lib.base.util.MmkvStore;
import com.lib.base.util.ParamDecoder;
import com.telrovik.core.bean.BannersInfoEntity;
import com.telrovik.core.bean.FeaturesInfoEntity;
import com.telrovik.core.bean.HomeInfoEntity;
import com.telrovik.core.bean.InputLanguage;
import com.telrovik.core.bean.ToolInfoEntity;
import com.telrovik.core.func.TrialHelper;
import com.telrovik.core.utils.BannerHelper;

import java.util.List;

/**
 * 首页数据
 */
public class HomeDataStore {
    // 首页数据
    private static HomeInfoEntity cachedHomeInfo;

    /**
     * 分组首页功能
     */
    private static void groupHomeFeatures(HomeInfoEntity infoEntity) {
        if (null != infoEntity) {
            groupFeatures(infoEntity.getFeatures());
        }
    }

    /**
     * 分组工具功能
     */
    public static void groupToolFeatures(ToolInfoEntity infoEntity) {
        if (null != infoEntity) {
            groupFeatures(infoEntity.getFeatures());
        }
    }

    /**
     * Changes each feature in place. Without a key_group parameter in the link, a feature groups
     * under its own type and title. Otherwise key_group becomes the group type, and the name is
     * the title when key_group equals the type, else the category, else TaskType's display name
     * for key_group. Example: key_group "a", type "b" and an empty category give type "a" and name
     * getDisplayName("a"). Running it again is harmless, since the results depend only on link,
     * type, title and category.
     */
    private static void groupFeatures(List<FeaturesInfoEntity> featuresInfoEntities) {
        if (CollectionUtils.isListEmpty(featuresInfoEntities)) {
            return;
        }
        for (FeaturesInfoEntity entity : featuresInfoEntities) {
            if (null != entity) {
                String group = ParamDecoder.getParam(entity.getLink(), "key_group");
                if (TextUtils.isEmpty(group)) {
                    entity.setGroupType(entity.getType());
                    entity.setGroupName(entity.getTitle());
                } else {
                    entity.setGroupType(group);
                    if (TextUtils.equals(group, entity.getType())) {
                        entity.setGroupName(entity.getTitle());
                    } else {
                        if (!TextUtils.isEmpty(entity.getCategory())) {
                            entity.setGroupName(entity.getCategory());
                        } else {
                            entity.setGroupName(TaskType.getDisplayName(group));
                        }
                    }
                }
                // 子功能沿用父功能的分组
                if (!CollectionUtils.isListEmpty(entity.getSubFeatures())) {
                    // Sub-features take the parent's own type and title, not the group type worked
                    // out above.
                    for (FeaturesInfoEntity sub : entity.getSubFeatures()) {
                        if (sub != null) {
                            sub.setGroupType(entity.getType());
                            sub.setGroupName(entity.getTitle());
                        }
                    }
                }
            }
        }
    }

    public static List<BannersInfoEntity> getBanners() {
        // VIP2 users get null rather than an empty list; otherwise the home info's list is
        // returned as is and may itself be null.
        if (BannerHelper.isVip2()) {
            return null;
        }
        HomeInfoEntity infoEntity = getHomeInfo();
        List<BannersInfoEntity> list = null;
        if (null != infoEntity) {
            list = infoEntity.getBanners();
        }
        return list;
    }

    public static List<InputLanguage> getLanguages() {
        HomeInfoEntity homeInfoEntity = getHomeInfo();
        // A null or empty language list counts as missing and falls back to the defaults.
        if (null != homeInfoEntity &&
                null != homeInfoEntity.getLanguages() &&
                !homeInfoEntity.getLanguages().isEmpty()) {
            return homeInfoEntity.getLanguages();
        } else {
            return DefaultData.getInstance().getDefaultLanguages();
        }
    }

    /**
     * 从本地取首页信息，优先取缓存
     */
    public static HomeInfoEntity getHomeInfo() {
        // Returns the same instance until saveHomeInfo resets it; if both storage and defaults
        // give null, nothing is cached and the next call tries again.
        if (null != cachedHomeInfo) {
            return cachedHomeInfo;
        }
        HomeInfoEntity entity = MmkvStore.getObject("home",
                "key_home_info_entity", HomeInfoEntity.class);
        if (null == entity) { // 没有取到保存的首页数据，取本地默认数据
            entity = DefaultData.getInstance().loadDefaultHome();
        }
        groupHomeFeatures(entity);
        cachedHomeInfo = entity;
        return cachedHomeInfo;
    }

    public static String getSearchUrl() {
        HomeInfoEntity homeInfo = getHomeInfo();
        String searchUrl = null == homeInfo ? "" : homeInfo.getSearchLink();
        // Missing home info or an empty search link falls back to the built-in template, whose %s
        // takes the query.
        if (TextUtils.isEmpty(searchUrl)) {
            searchUrl = "https://www.baidu.com/s?wd=%s";
        }
        return searchUrl;
    }

    /**
     * 保存首页数据到本地
     */
    public static void saveHomeInfo(HomeInfoEntity homeInfoEntity) {
        // Cleared even when the input is rejected, so the next getHomeInfo rereads whatever is
        // stored.
        cachedHomeInfo = null;
        if (null != homeInfoEntity && homeInfoEntity.valid()) {
            MmkvStore.putObjectIn("home", "key_home_info_entity", homeInfoEntity);
            // VIP upgrade data and trial settings change only together with a successful save.
            ServiceProvider.getAccountService().saveUpgradeVip(homeInfoEntity.getUpgradeVip());
            TrialHelper.Companion.setTrialSettings(homeInfoEntity.isTrialMode(), homeInfoEntity.getTrialTime());
        }
    }

}
