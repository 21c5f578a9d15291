/*
 * Runs the SDK's startup work off the caller's thread. init2 queues initAsync on ThreadUtils.
 * initAsync sets up JalvaVex and the user-center manager, then third-party login from the cached
 * login config. It then either requests network config or applies the cached captcha config
 * locally, and checks the account last when configured. All steps run in this order on one
 * background thread, so each later step sees the setup done before it.
 */
package com.zendevan;

import android.app.Application;

import androidx.annotation.NonNull;

import com.galdetix.env.JalvaVex;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.common.ThreadUtils;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.UcLog;

/**
 * 异步获取配置
 *
 */
class AsyncInitializer {

    static void init2(@NonNull Application application, @NonNull UcDefaultConfig config) {
        ThreadUtils.execute(() -> initAsync(application, config));
    }

    private static void initAsync(Application application, UcDefaultConfig config) {
        long start = System.currentTimeMillis();
        Thread.currentThread().setName("async-init");
        // A failure here is only printed, so the rest of initialisation still runs.
        try {
            JalvaVex.init(application);
            JalvaVex.register("用户中心SDK", "usercenterSDK");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserCenter2345Manager.getInstance().init(application, 30 * 1000);

        // The cached config may be missing or unparsable. Later steps receive it as is, and the
        // captcha branch passes null when it is null.
        LoginCloudConfigEntity thirdPartLoginEntity = JsonUtils.toObj(DataUtil.getString(application, "loginConfigV3"), LoginCloudConfigEntity.class);

        UserCenterSDK.getInstance().initThirdLogin(application, thirdPartLoginEntity);
        if (config.isAutoRequest()){
            //开启自动请求网络配置
            UserCenterSDK.getInstance().initNetConfig(thirdPartLoginEntity);
        }else {
            //关闭自动请求，但是仍然处理本地配置
            CaptchaManager.getInstance().applyConfig(application, thirdPartLoginEntity == null ? null : thirdPartLoginEntity.neConfig);
        }

        if (config.checkAccountAfterInit()){
            UserCenterSDK.getInstance().checkAccount();
        }

        UcLog.i("AsyncInit", "app-async-launcher take:" + (System.currentTimeMillis() - start));
    }
}
