/*
 * Drives the YiDun captcha SDK for one activity. init must run first to create the configuration
 * builder, and bindActivity must supply the activity; validate then stores the callback, builds a
 * configuration with a fresh listener and starts verification on the SDK's shared Captcha
 * instance. The listener turns SDK results into CaptchaCallback calls, and release, run on the
 * bound activity's ON_DESTROY, destroys the SDK instance and drops the held references.
 */
package com.zendevan.captcha;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.UcLog;

public class YiDunCaptcha extends BaseCaptcha {

    /**
     * Null until init, and validate reports onError while it is null. The same builder is reused,
     * so each validate overwrites mode, listener and id.
     */
    private CaptchaConfiguration.Builder configBuilder = null;

    private CaptchaListener listener = null;

    private String captchaId;

    /**
     * True selects the intelligent no-sense mode, false the plain captcha mode.
     */
    private boolean smartMode = true;

    public YiDunCaptcha() {
    }

    @Override
    public void init(Context context) {
        configBuilder = new CaptchaConfiguration.Builder()
                .touchOutsideDisappear(false)
                .debug(UcLog.isLoggable());
    }

    private FragmentActivity activity;

    @Override
    public void bindActivity(FragmentActivity activity) {
        // The superclass call registers the lifecycle observer, so release runs when this activity
        // is destroyed.
        super.bindActivity(activity);
        this.activity = activity;
    }

    @Override
    public void reset() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void release() {
        // Clearing callback here means any later listener event reaches no caller.
        Captcha.getInstance().destroy();
        listener = null;
        callback = null;
        activity = null;
    }


    /**
     * Read by the listener at event time, so a later validate call redirects an earlier one's
     * results to the new callback.
     */
    private CaptchaCallback callback;

    /**
     * 开始验证
     *
     * @param callback
     */
    @Override
    public void validate(CaptchaCallback callback) {
        this.callback = callback;
        // Missing init or an activity rejected by checkContext fails at once with onError, before
        // any SDK work.
        if (configBuilder == null || !ContextUtils.checkContext(activity)) {
            if (this.callback != null) {
                this.callback.onError();
            }
            return;
        }
        if (configBuilder != null) {
            listener = new CaptchaListener() {
                @Override
                public void onClose(Captcha.CloseType closeType) {
                    UcLog.d("YiDunCaptcha", "onClose, closeType:" + closeType);
                    // Only a user close destroys the SDK instance; other close types leave it.
                    if (closeType != null && closeType == Captcha.CloseType.USER_CLOSE) {
                        //点击x取消
                        Captcha.getInstance().destroy();
                    }
                }

                @Override
                public void onValidate(String result, String validate, String message) {
                    UcLog.d("YiDunCaptcha", "onValidate, result:" + result + " validate:" + validate + " msg" + message);
                    // A non-empty validate string is the success token, passed on with allPass
                    // true; an empty one means failure.
                    if (!TextUtils.isEmpty(validate)) {
                        //验证成功
                        if (YiDunCaptcha.this.callback != null) {
                            YiDunCaptcha.this.callback.onSuccess(validate, true);
                        }

                    } else {
                        if (YiDunCaptcha.this.callback != null) {
                            YiDunCaptcha.this.callback.onFailure();
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    UcLog.d("YiDunCaptcha", "onError, code:" + errorCode + " msg:" + message);
                    // Load errors are also recorded as a login-page statistics event before
                    // onError.
                    UcLoginStatisticsUtils.sendLoginPageEvent("ydyzm", "ydyzmtc", "loadfail");
                    if (YiDunCaptcha.this.callback != null) {
                        YiDunCaptcha.this.callback.onError();
                    }
                }

                @Override
                public void onReady() {
                    UcLog.d("YiDunCaptcha", "onReady");

                }

            };

            //配置
            CaptchaConfiguration configuration = configBuilder
                    .mode(smartMode ? CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE : CaptchaConfiguration.ModeType.MODE_CAPTCHA)
                    .listener(listener)
                    .captchaId(captchaId)
                    .failedMaxRetryCount(3)
                    .build(activity);

            //初始化
            Captcha captcha = Captcha.getInstance().init(configuration);
            // If init returns null nothing is shown and no callback fires.
            if (captcha != null) {
                //验证
                captcha.validate();
            }
        }

    }

    public void setSmartMode(boolean smartMode) {
        this.smartMode = smartMode;
    }

    @Override
    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }
}
