/*
 * Decides whether a privacy dialog must be shown before anything else. Missing host consent
 * returns true at once. If consent is given but no BeanPrivacy is configured, the result is false.
 * Otherwise the two flags of the BeanPrivacy are copied into a new PrivacyConfig by reflection,
 * and EPermission.checkPrivacyDialogIfNeed is invoked reflectively, with its answer returned. Any
 * failure along that path is logged and yields false.
 */
package com.pelvivia.util;

import android.content.Context;

import com.galdetix.epermission.EPermission;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.bean.BeanPrivacy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 权限申请辅助类<br>
 * 主要针对与隐私弹框辅助
 */
@Deprecated
public class EPermissionUtils {

    private static final String TAG = "EPermissionSdkUtils";

    /**
     * 检查是否展示隐私保护弹框
     *
     * @param context 上下文
     * @return 是否需要先展示隐私弹框
     */
    public static boolean checkPrivacyDialogIfNeed(Context context) {

        if (!PrivacyUtils.getUserPrivacyGrant()) {
            //用户未同意隐私政策
            WlbLogger.t(TAG).d("宿主告知未同意隐私政策");
            return true;
        }
        BeanPrivacy privacy = WlbConfigure.getPrivacyConfig();
        if (privacy == null) {
            WlbLogger.t(TAG).d("是否需先同意隐私政策弹窗: false未配置BeanPrivacy");
            return false;
        } else {
            try {
                PrivacyConfig config = PrivacyConfig.class.newInstance();
                // The field names must match the fields declared in PrivacyConfig. A mismatch
                // throws NoSuchFieldException, which the catch turns into false.
                Field field = PrivacyConfig.class.getDeclaredField("userFromUpdateShow");
                field.setAccessible(true);
                field.set(config, privacy.isUserFromUpdateShow());
                field = PrivacyConfig.class.getDeclaredField("forceShow");
                field.setAccessible(true);
                field.set(config, privacy.isForceShow());
                // getMethod finds only public methods. Invoking with a null target works only for
                // a static method; otherwise an exception is thrown and caught below.
                Method m = EPermission.class.getMethod("checkPrivacyDialogIfNeed", Context.class, config.getClass());
                // A null return would fail while unboxing; that failure is also caught and gives
                // false.
                boolean result = (Boolean) m.invoke(null, context, config);
                WlbLogger.t(TAG).d("是否需先同意隐私政策弹窗: " + result);
                return result;
            } catch (Throwable t) {
                WlbLogger.t(TAG).d("是否需先同意隐私政策弹窗: false（未反射成功调用）");
                return false;
            }
        }
    }
}
