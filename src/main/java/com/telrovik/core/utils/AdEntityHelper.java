/*
 * Turns an ad or feature entry into navigation. openAd asks for a phone permission first when the
 * entry has a non-zero action and a link, and then dispatchAction builds the final link and either
 * routes in-app or opens a web page. processLink merges entity fields into the link's query map.
 * Entity fields overwrite tabType but fill the key_* entries only when they are missing or empty.
 * Action 2 goes through RouteUtils.dealDeeplink, and action 1 opens an H5 page that carries launch
 * and usage figures.
 */
package com.telrovik.core.utils;

import permission.callback.MultiPermissionCallback;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lib.base.log.AppLogger;
import com.lib.base.util.ParamDecoder;
import com.lib.service.data.WebConfig;
import com.telrovik.constants.RouteConst;
import com.telrovik.core.bean.AdEntity;
import com.telrovik.core.bean.Feature;
import com.telrovik.core.bean.FeaturesInfoEntity;
import com.telrovik.core.func.FuncState;
import com.telrovik.core.permission.PermissionUtil;
import com.telrovik.core.route.RouteUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 广告实体管理，主要做统计和跳转动作
 */
public class AdEntityHelper {
    private static final String TAG = "AdEntityHelper";
    /**
     * Dispatches directly, without the phone-permission step that openAd wraps around it.
     */
    static void dispatchAd(AdEntity entity, FragmentActivity activity) {
        dispatchAction(entity, activity);
    }



    /**
     * 执行点击广告进行页面跳转操作
     *
     * @param entity 广告数据
     */
    private static void dispatchAction(AdEntity entity,FragmentActivity activity) {
        //跳转操作
        if (entity == null) {
            // A null entity does nothing, and openAd's else branch can pass null here.
            return;
        }

        // Starts as empty strings so that non-Feature entities send empty values, not null, into
        // the deeplink call and the H5 extras.
        String statisticsType = "";
        String tabType = "";
        if (entity instanceof Feature) {
            Feature adEntity = (Feature) entity;
            //做统计
            statisticsType = adEntity.getStatisticsType();
            tabType = adEntity.getTabType();
        }

        //加链接参数
        final String link = processLink(entity);

        // Only actions 1 and 2 navigate. Action 0 and any other value fall through and do nothing.
        switch (entity.getAction()) {
            case 0:
                break;
            case 2: { // 应用内路由
                // A camera link with an activity waits on a camera permission request before
                // routing. Without an activity, or for other links, routing runs at once.
                if (activity != null && isRouteLink(link)) {
                    // Copied because statisticsType is reassigned above, so it is not effectively
                    // final and cannot be captured by the anonymous callback.
                    String statisticsTypeCopy = statisticsType;
                    PermissionUtil.requestCameraPermission(activity, new MultiPermissionCallback() {
                        @Override
                        public void onResult(List<String> granted, List<String> denied) {
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            // onDenied is this library's all-granted answer, so a grant routes and a
                            // refusal (onResult) does nothing.
                            RouteUtils.dealDeeplink(link, statisticsTypeCopy);
                            // Checks the raw entity link, not the processed one.
                            if (RouteConst.isArRoute(entity.getLink())) {
                                FuncState.Companion.resetFuncUsed();
                            }
                        }
                    });
                } else {
                    RouteUtils.dealDeeplink(link, statisticsType);

                    if (RouteConst.isArRoute(entity.getLink())) {
                        FuncState.Companion.resetFuncUsed();
                    }
                }
                break;
            }
            case 1: { // H5链接
                // 只有H5需要添加数字参数
                JsonObject param = new JsonObject();
                // The launch and usage figures are read at click time, not when the entity was
                // built.
                param.addProperty("activeTime", LaunchCounter.getFirstLaunchTime());
                param.addProperty("notUsed", FuncState.Companion.getFuncUsed());
                param.addProperty("launchCount", LaunchCounter.getLaunchCount());

                //用于统计
                param.addProperty("statisticsType", statisticsType);
                param.addProperty("tabType", tabType);

                ActivityNavigator.openH5Page(link, WebConfig.create()
                        .extras(param)
                        .statusBarFontDark(false));
                break;
            }
        }

    }

    /**
     * An entity with a non-zero action and a non-empty link dispatches only after
     * PermissionUtil.requestPhoneOnFuncEntry calls onResult. Everything else goes straight to
     * dispatchAction, where null or action 0 does nothing and an empty link is dispatched as "".
     */
    public static void openAd(AdEntity entity, FragmentActivity activity) {
        if (entity != null && entity.getAction() != 0 && !TextUtils.isEmpty(entity.getLink())) {
            PermissionUtil.requestPhoneOnFuncEntry(activity, new PermissionUtil.Callback() {
                @Override
                public void onResult() {
                    dispatchAd(entity , activity);
                }
            });
        } else {
            dispatchAction(entity , activity);
        }
    }

    /**
     * Example: if the parsed map already holds key_type=a and the FeaturesInfoEntity's type is b,
     * key_type stays a, while an empty key_feature_name is filled from the title.
     */
    private static String processLink(AdEntity entity) {

        if (entity == null || TextUtils.isEmpty(entity.getLink())) {
            // A missing link yields "", which the action branches still pass on as the link.
            return "";
        }

        String link = entity.getLink();
        AppLogger.debug(TAG, "processLink: before:: " + link);
        // The map is written to below, so parseParams must return a non-null mutable map.
        HashMap<String, String> params = ParamDecoder.parseParams(link);

        if (entity instanceof Feature) {
            Feature adEntity = (Feature) entity;
            String tabType = adEntity.getTabType();
            // A non-empty tabType replaces any tabType already in the link, unlike the key_*
            // fields below.
            if (!TextUtils.isEmpty(tabType)) {
                params.put("tabType", tabType);
            }
        }

        // This check is independent of the Feature check, so an entity of both types gets both
        // sets of parameters.
        if (entity instanceof FeaturesInfoEntity) {
            FeaturesInfoEntity requestEntity = (FeaturesInfoEntity) entity;
            if (TextUtils.isEmpty(params.get("key_type")) && !TextUtils.isEmpty(requestEntity.getType())) {
                params.put("key_type", requestEntity.getType());
            }
            if (TextUtils.isEmpty(params.get("key_feature_name")) && !TextUtils.isEmpty(requestEntity.getTitle())) {
                params.put("key_feature_name", requestEntity.getTitle());
            }
            if (TextUtils.isEmpty(params.get("key_group")) && !TextUtils.isEmpty(requestEntity.getGroupType())) {
                params.put("key_group", requestEntity.getGroupType());
            }
            if (TextUtils.isEmpty(params.get("key_group_name")) && !TextUtils.isEmpty(requestEntity.getGroupName())) {
                params.put("key_group_name", requestEntity.getGroupName());
            }
            if (TextUtils.isEmpty(params.get("key_model")) && !TextUtils.isEmpty(requestEntity.getModel())) {
                params.put("key_model", requestEntity.getModel());
            }
            if (TextUtils.isEmpty(params.get("key_unit")) && !TextUtils.isEmpty(requestEntity.getUnit())) {
                params.put("key_unit", requestEntity.getUnit());
            }
            if (TextUtils.isEmpty(params.get("key_statistics_type")) && !TextUtils.isEmpty(requestEntity.getStatisticsType())) {
                params.put("key_statistics_type", requestEntity.getStatisticsType());
            }
        }

        // The link is rebuilt only when the map has entries, so a link without parameters and with
        // nothing added comes back unchanged.
        if (params.size() > 0) {
            link = ParamDecoder.appendParams(link, params);
        }

        AppLogger.debug(TAG, "processLink: after:: " + link);
        return link;
    }

    /**
     * 检查是否为应用内部的配置路由
     */
    private static boolean isRouteLink(String link) {
        // Here a "route link" means a camera link, and it decides whether the camera permission is
        // requested first.
        return RouteConst.isCameraLink(link);
    }
}
