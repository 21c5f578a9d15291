/*
 * Reads the account service's VIP flag and maps banner entries to parallel lists of resource ids
 * or image links.
 */
package com.telrovik.core.utils;

import app.service.ServiceProvider;

import com.telrovik.core.bean.BannersInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerHelper {

    public static boolean isVip2() {
        return ServiceProvider.getAccountService().isVip();
    }

    /**
     * 获取banner资源ID列表
     */
    public static List<Integer> getResIds(List<BannersInfoEntity> bannerInfo) {
        // A null list gives null back, not an empty list, so callers must check for it.
        if (bannerInfo == null) {
            return null;
        }

        ArrayList<Integer> images = new ArrayList<>();

        for (int i = 0; i < bannerInfo.size(); i++) {
            images.add(bannerInfo.get(i).getResId());
        }

        return images;
    }

    /**
     * 获取banner图片链接列表
     */
    public static List<String> getImages(List<BannersInfoEntity> bannerInfo) {
        if (bannerInfo == null) {
            return null;
        }

        ArrayList<String> images = new ArrayList<>();

        for (int i = 0; i < bannerInfo.size(); i++) {
            // A null element becomes "", so the result keeps the same size and index positions as
            // the input.
            images.add(bannerInfo.get(i) == null ? "" : bannerInfo.get(i).getImage());
        }

        return images;
    }
}
