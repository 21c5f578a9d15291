/*
 * Holds one process-wide captcha and its verification config. loadConfig merges cloud and stored
 * settings, applyConfig fills defaults, and initCaptcha replaces the current captcha with a
 * YiDunCaptcha or a no-op NullCaptcha. checkCaptcha and showCaptcha route each request: a YiDun
 * captcha is bound to the activity and validated, while the no-op one reports success at once with
 * an empty token and allPass false. A change of session id resets the current captcha before use.
 */
package com.zendevan.captcha;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.VerifyConfig;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.UcLog;

public class CaptchaManager {

    private VerifyConfig config;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private volatile static CaptchaManager instance;

    private CaptchaManager() {
    }

    /**
     * 风控相关
     *
     * @param statusCode
     * @return
     */
    private boolean isRiskCode(int statusCode) {
        // Only status codes 304 and 305 count; checkCaptcha uses this to refuse showing a YiDun
        // captcha.
        return (statusCode == 304 || statusCode == 305);
    }


    /**
     * Starts null, so the first selectCaptcha call with any non-null id counts as a change and
     * resets the captcha.
     */
    private String sessionId;

    /**
     * Returns the current captcha even when the id is unchanged; only a differing id, compared
     * null-safely, resets it first, e.g. stored "a" then "b" resets, "b" again does not.
     */
    public CaptchaDialog selectCaptcha(String sessionId) {
        if (!TextUtils.equals(this.sessionId, sessionId)) {
            this.sessionId = sessionId;
            if (captcha != null) {
                captcha.reset();
            }
        }
        return captcha;
    }

    /**
     * Replaced wholesale by each initCaptcha call; while null, checkCaptcha reports onError.
     */
    private CaptchaDialog captcha;

    public static CaptchaManager getInstance() {
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager();
                }
            }
        }
        return instance;
    }


    public void showCaptcha(FragmentActivity activity, CaptchaRequest request, CaptchaCallback callback) {
        String sessionId = request == null ? "" : request.getSessionId();
        CaptchaDialog captchaDialog = selectCaptcha(sessionId);
        if (captchaDialog instanceof YiDunCaptcha) {
            captchaDialog.bindActivity(activity);
            captchaDialog.validate(callback);
        } else {
            if (callback != null) {
                callback.onSuccess("", false);
            }
        }
    }


    /**
     * 加载配置
     */
    public void loadConfig(Context applicationContext, LoginCloudConfigEntity configEntity, boolean isRead) {
        /**
         * 本地配置
         */
        String loginConfig = DataUtil.getString(applicationContext, "loginConfigV3");
        // The stored copy is only a fallback: used when no cloud entity is given and isRead is
        // true, or to fill a missing captcha id.
        VerifyConfig localConfig = null;
        if (!TextUtils.isEmpty(loginConfig)) {
            LoginCloudConfigEntity storedConfigEntity = JsonUtils.toObj(loginConfig, LoginCloudConfigEntity.class);
            if (storedConfigEntity != null) {
                localConfig = storedConfigEntity.neConfig;
            }
        }
        // A non-null cloud entity always wins, even if its neConfig is null; with neither source
        // the previous config is kept.
        if (configEntity != null) {
            config = configEntity.neConfig;
        } else if (isRead && localConfig != null) {
            config = localConfig;
        }
        if (config != null && config.isYiDunOpen() && TextUtils.isEmpty(config.captchaId) && localConfig != null) {
            /**
             * 云端码表未配置,使用本地的
             */
            config.captchaId = localConfig.captchaId;
        }
        applyConfig(applicationContext, config);
    }


    /**
     * 解析云端配置
     */
    public void applyConfig(Context applicationContext, VerifyConfig neConfig) {
        String configStr = "";
        if (neConfig != null) {
            configStr = neConfig.toString();
        }
        UcLog.d("parseConfig start:" + configStr);
        // A null config becomes a fresh default VerifyConfig, so the lines below never dereference
        // null.
        if (neConfig == null) {
            config = new VerifyConfig();
        } else {
            config = neConfig;
            // An enabled YiDun config still without an id gets a default id and the smart type.
            if (config.isYiDunOpen() && TextUtils.isEmpty(config.captchaId)) {
                config.captchaId = "YOUR_CAPTCHA_ID";
                config.captchaType = "smart";
            }

        }
        //1代表关闭 0代表打开
        int captchaIndex = !config.isYiDunOpen() ? 1 : 0;
        initCaptcha(applicationContext, captchaIndex, config.captchaId, config.isSmart());
    }

    /**
     * 初始化易盾,Captcha延时处理
     *
     * @param captchaIndex 1代表关闭 0代表打开
     * @param sessionId    验证码的id
     */
    public void initCaptcha(Context context, int captchaIndex, String sessionId, boolean isSmart) {
        UcLog.d("int start: [captchaIndex:" + captchaIndex + ", sessionId:" + sessionId + ", smartMode:" + isSmart + "]");
        // A null context also forces the no-op captcha, whatever the index.
        if (context == null || captchaIndex == 1) {
            //适配云端配置captchaIndex为1的情况
            captcha = new NullCaptcha();
            captcha.init(context);
        } else {
            captcha = new YiDunCaptcha();
            YiDunCaptcha yiDunCaptcha = (YiDunCaptcha) captcha;
            // The value passed as sessionId is used as the YiDun captcha id.
            yiDunCaptcha.setCaptchaId(sessionId);
            yiDunCaptcha.setSmartMode(isSmart);
            captcha.init(context);
        }

    }


    public void checkCaptcha(FragmentActivity activity, CaptchaRequest request, CaptchaCallback callback) {
        // An empty request has status 200, which is not a risk code.
        if (request == null) {
            request = CaptchaRequest.empty();
        }
        if (ContextUtils.checkContext(activity) && captcha != null) {
            if (captcha instanceof YiDunCaptcha && isRiskCode(request.statusCode)) {
                //命中风控规则，不弹
                if (callback != null) {
                    callback.onError();
                }
            } else {
                showCaptcha(activity, request, callback);
            }

        } else {
            if (callback != null) {
                callback.onError();
            }
        }

    }


    /**
     * Goes through selectCaptcha, so a new session id also resets the captcha before dismiss.
     */
    public void dismissCaptcha(String sessionId) {
        CaptchaDialog captcha = selectCaptcha(sessionId);
        if (captcha != null) {
            captcha.dismiss();
        }

    }

    /**
     * Empty string when show is false or no config has been loaded.
     */
    public String getCaptchaId(boolean show) {
        return show && config != null ? config.captchaId : "";
    }
}
