/*
 * Serves as the host app's single entry point to a user-account SDK: it holds the session fields,
 * opens login and account pages, and sends server results back to host callbacks. `init` stores
 * the application context and parses the config into static `UserCenterConfig` fields, using
 * manifest meta-data when the mid or key is missing. It then hands off to `AsyncInitializer`. A
 * lifecycle listener tracks the resumed activity and can re-check the account on each resume.
 * `toLoginActivity` and `toPhoneLoginDialog` wrap the host's login callback before any page opens,
 * and `updateAccountV4`, `removeAccount` and `handleTicket*` write the ticket, cookie, syncCode
 * and fp that the request methods read.
 */
package com.zendevan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelvivia.IWlbClient;
import com.dalrevex.account.UserCenterHttpHelper;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.LoginVerifyCodeActivity;
import com.zendevan.activity.PhoneLoginDialog;
import com.zendevan.activity.PwdGetByLocalActivity;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.ILoginStatusFailureCallBack;
import com.zendevan.callback.UcBindPhoneCallback;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.callback.UserLoginOutRequestCallBack;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.common.AccountStateManager;
import com.zendevan.common.DateChecker;
import com.zendevan.common.FastVerifyChecker;
import com.zendevan.common.LoginStateHolder;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.fastverify.ali.AliPhoneNumberAuthActivity;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.LoginOutModel;
import com.zendevan.library1.model.SdkConfigModel;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsClientProvider;
import com.zendevan.library1.statistics.UcEventListener;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.AesEncrypterV3;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.listener.ImageLoaderListener;
import com.zendevan.login.FallbackListener;
import com.zendevan.login.LoginFallbackManager;
import com.zendevan.manager.UiOptionManager;
import com.zendevan.module.administration.NickNameCallback;
import com.zendevan.sdk.UserCenter2345Library;
import com.zendevan.theme.ThemeManager;
import com.zendevan.verify.FastVerifyInitializer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCenterSDK {

    private static final String TAG = "UserCenterSDK_";

    /**
     * `volatile` makes a thread that reads a non-null `instance` in `getInstance` also see the
     * fully built object, which the double-checked lock depends on.
     */
    private static volatile UserCenterSDK instance;

    /**
     * The host's own info-change listener; it is called first, before any entry in
     * `mInnerUserInfoChangedCallbacks`.
     */
    private UserInfoChangedCallback mUserInfoChangedCallback;

    private AutoLoginCallback autoLoginCallback;

    private UserAccountCancelCallback mAccountCallBack;

    private ILoginStatusFailureCallBack mLoginStatusFailureCallBack;

    private ILoginCallBack mLoginCallBack;

    /**
     * Read back by `getUserProtocolStatus`; starts as true and is changed only by
     * `setSaveUserProtocolStatus`.
     */
    private boolean mIsSaveUserProtocolStatus = true;

    private boolean mDefaultProtocolStatus = false;

    private UserInfoRequestCallBack mCheckAccountCallback;

    /**
     * Epoch milliseconds of the last resume-triggered `checkAccount`; 0 means no check yet, so the
     * next resume always qualifies for one unless the interval is huge.
     */
    private long mLastCheckAccountOnHotLaunchTimeMs;

    /**
     * Application context, set once in `init`; `getContext` throws while it is still null.
     */
    private Context context;

    private NoLoginToSeeCallback lmNoLoginToSeeCallback;

    private PressBackTwiceCallback pressBackTwiceCallback;

    private QqLoginCallback qqLoginCallback;

    private UcInitCallBack initCallBack;

    /**
     * Internal listeners that receive every change after the host's listener. The list is iterated
     * directly, so callbacks must not add or remove entries while a notification is running.
     */
    private List<UserInfoChangedCallback> mInnerUserInfoChangedCallbacks = new ArrayList<>();

    private UcDefaultConfig.UiOption mUiOption;

    private UcDefaultConfig.UiOption mDarkUiOption;

    private UcDefaultConfig.PhoneLoginDialogUiOption mPhoneLoginDialogUiOption;

    private UcDefaultConfig.PhoneLoginDialogUiOption mPhoneLoginDialogDarkUiOption;

    /**
     * Bound to the main looper, so everything posted through it (init results, `runInMainThread`)
     * runs on the UI thread after the current call returns.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callback for the bind-phone page; `toBindPhoneActivity` sets it or resets it to null on
     * every call.
     */
    private UcBindPhoneCallback mUcBindPhoneCallback = null;

    /**
     * Last activity passed to `onActivityResumed`; cleared only when that same activity is
     * destroyed, so it can be null between screens.
     */
    private Activity mTopActivity;

    /**
     * Fan-out object handed out by `getUserInfoChangedCallback`. Each event goes to the host
     * listener first, then to each non-null internal listener in the order they were added.
     */
    private UserInfoChangedCallback mInnerUserInfoChangedCallback = new UserInfoChangedCallback() {
        @Override
        public void onAvatarChanged() {
            if (mUserInfoChangedCallback != null) {
                mUserInfoChangedCallback.onAvatarChanged();
            }

            for (UserInfoChangedCallback userInfoChangedCallback : mInnerUserInfoChangedCallbacks) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onAvatarChanged();
                }
            }
        }

        @Override
        public void onNicknameChanged(String nickname) {
            if (mUserInfoChangedCallback != null) {
                mUserInfoChangedCallback.onNicknameChanged(nickname);
            }

            for (UserInfoChangedCallback userInfoChangedCallback : mInnerUserInfoChangedCallbacks) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onNicknameChanged(nickname);
                }
            }
        }

        @Override
        public void onPasswordChanged() {
            if (mUserInfoChangedCallback != null) {
                mUserInfoChangedCallback.onPasswordChanged();
            }

            for (UserInfoChangedCallback userInfoChangedCallback : mInnerUserInfoChangedCallbacks) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onPasswordChanged();
                }
            }
        }

        @Override
        public void onPhoneChanged(String phone) {
            if (mUserInfoChangedCallback != null) {
                mUserInfoChangedCallback.onPhoneChanged(phone);
            }

            for (UserInfoChangedCallback userInfoChangedCallback : mInnerUserInfoChangedCallbacks) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onPhoneChanged(phone);
                }
            }
        }

        @Override
        public void onEmailChanged(String email) {
            if (mUserInfoChangedCallback != null) {
                mUserInfoChangedCallback.onEmailChanged(email);
            }

            for (UserInfoChangedCallback userInfoChangedCallback : mInnerUserInfoChangedCallbacks) {
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onEmailChanged(email);
                }
            }
        }
    };

    private UserCenterSDK() {
    }

    /**
     * Runs the stored init callback if any; callers reach it through `initResultOnMain`, so it
     * executes on the main thread.
     */
    private void notifyInitResult(int code, String msg) {
        if (initCallBack != null) {
            initCallBack.initResult(code, msg);
        }
    }

    /**
     * Throttles account checks on resume. For example, with an interval of 60000 and the last
     * check at 100000, a resume at 150000 does nothing and one at 170000 checks. The timestamp is
     * updated when the check is started, not when it completes, and also when `checkAccount`
     * returns early for lack of a ticket.
     */
    private void checkAccountOnHotLaunch() {
        UcLog.d(TAG, "checkAccountOnHotLaunch: " + UserCenterConfig.checkAccountOnHotLaunch + ", " + UserCenterConfig.checkAccountOnHotLaunchInterval);

        if (UserCenterConfig.checkAccountOnHotLaunch) {
            if (System.currentTimeMillis() - mLastCheckAccountOnHotLaunchTimeMs > UserCenterConfig.checkAccountOnHotLaunchInterval) {
                getInstance().checkAccount();
                mLastCheckAccountOnHotLaunchTimeMs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Double-checked lazy singleton: the outer null test skips the lock once created, and the
     * inner test stops two threads that both passed the outer test from creating two instances.
     */
    public static UserCenterSDK getInstance() {
        if (instance == null) {
            synchronized (UserCenterSDK.class) {
                if (instance == null) {
                    instance = new UserCenterSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Fast-verify setup is delegated to `LoginFallbackManager`, whose auth helper
     * `goFastVerifyLogin` later asks for.
     */
    private void initPhoneAuth(Context context) {
        LoginFallbackManager.getInstance().initFastVerify(context);
    }

    /**
     * Forwards to `toFinishHostActivity` of the wrapper built by the latest `toLoginActivity` or
     * `toPhoneLoginDialog`; does nothing if neither has run.
     */
    private void notifyHostPreActivityFinish(boolean finishPreAc) {
        if (mLoginCallBack != null) {
            mLoginCallBack.toFinishHostActivity();
        }
    }

    /**
     * Copies keys, UI options and behaviour flags from the config into static state. Each early
     * return posts a 401 result and leaves all later fields unset, but `init` still goes on to
     * `AsyncInitializer`.
     */
    private void parseDefaultConfig(Context context, UcDefaultConfig loginDefaultOption) {
        if (loginDefaultOption == null) {
            UcLog.i("UserCenterSDK init failed , loginDefaultOption == null");
            initResultOnMain(401, "UserCenterSDK init failed , loginDefaultOption == null");
            return;
        }

        UcLog.setDebug(loginDefaultOption.isLoggable());

        String mid = loginDefaultOption.getMid();
        String ucKey = loginDefaultOption.getUcSecretKey();
        String ucIv = loginDefaultOption.getUcSecretIv();
        String signKey = loginDefaultOption.getUcSignKey();

        // When the config has a mid and a secret key, its IV and sign key are used without a
        // check. Otherwise all four values come from manifest meta-data, and every one of them
        // must be non-empty.
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ucKey)) {
            mid = PackageUtils.getMetaData(context, "UC_MID");
            ucKey = PackageUtils.getMetaData(context, "UC_SECRET_KEY");
            ucIv = PackageUtils.getMetaData(context, "UC_SECRET_IV");
            signKey = PackageUtils.getMetaData(context, "UC_SIGN_KEY");

            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ucKey) || TextUtils.isEmpty(ucIv) || TextUtils.isEmpty(signKey)) {
                UcLog.i("UserCenterSDK init failed , mid or ucKey or signKey == null");
                initResultOnMain(401, "UserCenterSDK init failed , mid or ucKey or signKey == null");
                return;
            }
        }

        // Missing light or dark UI options are replaced by defaults here. The phone-dialog options
        // are stored as given and may stay null.
        mUiOption = loginDefaultOption.getUiOptions();
        if (mUiOption == null) {
            mUiOption = UcDefaultConfig.UiOption.createDefault();
        }

        mDarkUiOption = loginDefaultOption.getDarkUiOptions();
        if (mDarkUiOption == null) {
            mDarkUiOption = UcDefaultConfig.UiOption.createDefault();
        }

        mPhoneLoginDialogUiOption = loginDefaultOption.getPhoneLoginDialogUiOption();
        mPhoneLoginDialogDarkUiOption = loginDefaultOption.getPhoneLoginDialogDarkUiOption();

        UserCenterConfig.MID = mid;
        UserCenterConfig.UCSignSecretKey = ucKey;
        // The AES key and IV are set from the same secret values as the signing config, so
        // requests encrypt with whatever this method resolved.
        AesEncrypterV3.KEY = UserCenterConfig.UCSignSecretKey;
        UserCenterConfig.UCSignSecretIv = ucIv;
        AesEncrypterV3.IV = UserCenterConfig.UCSignSecretIv;
        UserCenterConfig.UCSignKey = signKey;
        UserCenterConfig.SDK_VERSION = "5.1.0";
        UserCenterConfig.CHANNEL = loginDefaultOption.getAppChannel();
        UserCenterConfig.PACKAGE_NAME = PackageUtils.getPackageName(context);
        UserCenterConfig.ticket = loginDefaultOption.getTicket();
        UserCenterConfig.syncCode = loginDefaultOption.getSyncCode();
        UserCenterConfig.fp = loginDefaultOption.getFp();
        // For the QQ, WeChat and Ali values, a non-empty value in the config takes priority over
        // the matching manifest meta-data entry.
        UserCenterConfig.QQ_APP_ID = TextUtils.isEmpty(loginDefaultOption.getQQAppId()) ? PackageUtils.getMetaData(context, "UC_QQ_ID") : loginDefaultOption.getQQAppId();
        UserCenterConfig.WECHAT_APP_ID = TextUtils.isEmpty(loginDefaultOption.getWeChatAppId()) ? PackageUtils.getMetaData(context, "UC_WX_ID") : loginDefaultOption.getWeChatAppId();
        UserCenterConfig.sAliPhoneAuthSecret = TextUtils.isEmpty(loginDefaultOption.getAliPhoneAuthSecret()) ? PackageUtils.getMetaData(context, "UC_ALI_SECRET") : loginDefaultOption.getAliPhoneAuthSecret();
        UserCenterConfig.fastVerifyEnable = loginDefaultOption.isFastVerifyEnable();
        UserCenterConfig.needPermission = loginDefaultOption.isNeedRequestPermission();
        UserCenterConfig.loginType = loginDefaultOption.getLoginType();
        // `getContext` works here only because `init` stores `context` before it calls this
        // method; swapping that order would throw.
        UserCenterConfig.fastVerifyError = DataUtil.getBoolean(getContext(), "initSyErrorv3");
        UserCenterConfig.autoSMS = loginDefaultOption.autoReadSMS();
        UserCenterConfig.checkAccountAfterInit = loginDefaultOption.checkAccountAfterInit();
        UserCenterConfig.checkAccountOnHotLaunch = loginDefaultOption.checkAccountOnHotLaunch();
        UserCenterConfig.checkAccountOnHotLaunchInterval = loginDefaultOption.getCheckAccountOnHotLaunchInterval();
        UserCenterConfig.toastOnCheckAccountFail = loginDefaultOption.toastOnCheckAccountFail();
        UserCenterConfig.customToastOnCheckAccountFail = loginDefaultOption.getCustomToastOnCheckAccountFail();
        UserCenterConfig.supportPromotionCommitmentLetter = loginDefaultOption.isSupportPromotionCommitmentLetter();
        UserCenterConfig.domain = loginDefaultOption.getDomain();
        UserCenterConfig.logoffTag = loginDefaultOption.getLogoffTag();
        UserCenterConfig.officialEmail = loginDefaultOption.getOfficialEmail();
    }

    /**
     * Registers a listener that keeps `mTopActivity` current and runs the resume-time account
     * check; a null application skips registration.
     */
    private void registerActivityLifecycle(Application application) {
        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity == null) {
                    return;
                }

                UcLog.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Assigned before the null check, so a null activity also clears the tracked top
                // activity.
                mTopActivity = activity;
                if (activity == null) {
                    return;
                }

                UcLog.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                checkAccountOnHotLaunch();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so destroying an older activity does not clear a newer one
                // that has since resumed.
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }

                if (activity == null) {
                    return;
                }

                UcLog.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
            }
        });
    }

    /**
     * Duplicates are allowed and are notified once per entry; `removeInnerUserInfoChangedCallback`
     * removes only one entry per call.
     */
    public void addInnerUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
        mInnerUserInfoChangedCallbacks.add(userInfoChangedCallback);
    }

    /**
     * The context is checked only for null; the login itself uses just the ticket, cookie,
     * syncCode and fp.
     */
    public void autoLogin(Context context, String ticket, String cookie, String syncCode, String fp) {
        if (context == null) {
            return;
        }

        TicketAutoLoginHelper.autoLogin(ticket, cookie, syncCode, fp);
    }

    /**
     * Validates the stored ticket against the server by fetching user info. With no ticket it
     * returns without calling any callback.
     */
    public void checkAccount() {
        UcLog.i(TAG, "checkAccount: " + !TextUtils.isEmpty(UserCenterConfig.ticket));

        if (TextUtils.isEmpty(UserCenterConfig.ticket)) {
            return;
        }

        // The callback is captured now, so a later `setCheckAccountCallback` or `clear` does not
        // affect a request already in flight.
        final UserInfoRequestCallBack callback = getCheckAccountCallback();

        requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onFail(int resultCode, String message) {
                UcLog.w(TAG, "checkAccount onFail: " + resultCode + ", " + message);

                if (callback != null) {
                    callback.onFail(resultCode, message);
                }

                // When toasting is enabled, custom text set in the config wins; otherwise the
                // server message is shown, and nothing is shown if it is empty.
                if (UserCenterConfig.toastOnCheckAccountFail) {
                    if (TextUtils.isEmpty(UserCenterConfig.customToastOnCheckAccountFail)) {
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showLongToast(message);
                        }
                    } else {
                        ToastUtils.showLongToast(UserCenterConfig.customToastOnCheckAccountFail);
                    }
                }
            }

            @Override
            public void onSuccess(User loginInfo) {
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }
        });
    }

    /**
     * Resets the host callbacks and the resume-check timestamp. The info-change listeners, the
     * login callback, the bind-phone callback and the init callback are left in place.
     */
    public void clear() {
        lmNoLoginToSeeCallback = null;
        pressBackTwiceCallback = null;
        autoLoginCallback = null;
        qqLoginCallback = null;
        mAccountCallBack = null;
        mLoginStatusFailureCallBack = null;
        mCheckAccountCallback = null;
        mLastCheckAccountOnHotLaunchTimeMs = 0;
    }

    public void clearBindPhoneCallback() {
        mUcBindPhoneCallback = null;
    }

    /**
     * Marks the statistics client as non-tourist with passid "0"; any exception is printed and
     * ignored, so login flows continue.
     */
    void clearTouristInfo() {
        try {
            IWlbClient iWlbClient = StatisticsClientProvider.get(context);
            if (iWlbClient != null) {
                iWlbClient.setTourist(false);
                iWlbClient.setPassId("" + 0);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void enterNextLoginPage() {
        UiOptionManager.getInstance().enterNextPage();
    }

    /**
     * Passes an empty entry source and discards the boolean result of the two-argument version.
     */
    public void enterOtherLoginPage(Context context) {
        enterOtherLoginPage(context, "");
    }

    /**
     * 关闭绑定手机页面
     */
    public void finishBindPhoneActivity() {
        try {
            AccountStateManager.getInstance().finishActivity(BindPhoneActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides loading UI before closing the activities tracked by `AccountStateManager`; a failure
     * while finishing is logged and does not propagate.
     */
    public void finishLoginActivity() {
        UcLog.i("finishLoginActivity");
        hideLoginDialog();
        try {
            AccountStateManager.getInstance().finishAll();
        } catch (Exception e) {
            UcLog.i("finishLoginActivity Exception catch");
            e.printStackTrace();
        }
    }

    public UserAccountCancelCallback getAccountCallBack() {
        return mAccountCallBack;
    }

    public AutoLoginCallback getAutoLoginCallback() {
        return autoLoginCallback;
    }

    public UcBindPhoneCallback getBindPhoneCallback() {
        return mUcBindPhoneCallback;
    }

    public UserInfoRequestCallBack getCheckAccountCallback() {
        return mCheckAccountCallback;
    }

    /**
     * Every path that needs the application context goes through here, so any of them throws
     * `NullPointerException` until `init` has run.
     */
    public Context getContext() {
        if (context == null) {
            throw new NullPointerException("请先调用 UserCenterSDK.getInstance().init() 初始化方法");
        }

        return context;
    }

    public boolean getDefaultProtocolStatus() {
        return mDefaultProtocolStatus;
    }

    public NoLoginToSeeCallback getLmNoLoginToSeeCallback() {
        return lmNoLoginToSeeCallback;
    }

    public ILoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    /**
     * Chosen by the current theme. Unlike `getUiOption`, there is no default fallback, so callers
     * must handle null.
     */
    public UcDefaultConfig.PhoneLoginDialogUiOption getPhoneLoginDialogUiOption() {
        if (ThemeManager.getInstance().isDarkMode()) {
            return mPhoneLoginDialogDarkUiOption;
        }

        return mPhoneLoginDialogUiOption;
    }

    public PressBackTwiceCallback getPressBackTwiceCallback() {
        return pressBackTwiceCallback;
    }

    public QqLoginCallback getQQLoginCallback() {
        return qqLoginCallback;
    }

    /**
     * 获取三方昵称
     */
    public void getThirdNickName(NickNameCallback nickNameCallback) {
        AccountPageLauncher.fetchThirdNickname(nickNameCallback);
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    /**
     * Returns the dark or light option according to `ThemeManager`. When the chosen one is null, a
     * new default is created on each call and not stored.
     */
    public UcDefaultConfig.UiOption getUiOption() {
        if (ThemeManager.getInstance().isDarkMode()) {
            if (mDarkUiOption == null) {
                return UcDefaultConfig.UiOption.createDefault();
            }
            return mDarkUiOption;
        }

        if (mUiOption == null) {
            return UcDefaultConfig.UiOption.createDefault();
        }
        return mUiOption;
    }

    /**
     * Returns the internal fan-out object, not the host's listener, so reporting a change through
     * it reaches both the host and the internal listeners.
     */
    public UserInfoChangedCallback getUserInfoChangedCallback() {
        return mInnerUserInfoChangedCallback;
    }

    /**
     * Reports the flag stored by `setSaveUserProtocolStatus`, not the value written by
     * `setUserProtocolStatus`.
     */
    public boolean getUserProtocolStatus() {
        return mIsSaveUserProtocolStatus;
    }

    /**
     * 调用闪验一键登录
     *
     * @param context     context
     * @param entrySource entrySource
     */
    public void goFastVerifyLogin(Context context, String entrySource) {
        if (context == null) {
            UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "", "unavailable");
            return;
        }
        // Only the application context is passed on, so the pages opened here cannot rely on the
        // caller's activity.
        Context mContext = context.getApplicationContext();
        if (FastVerifyChecker.isAvailable()) {
            UcLog.i("toLoginActivity fastVerify login config ok");
            //跳转闪验界面
            FallbackListener fallbackListener = LoginFallbackManager.getInstance().getAuthHelper();
            if (fallbackListener != null) {
                fallbackListener.showAuthPage(mContext);
            } else {
                if (!enterOtherLoginPage(mContext, entrySource)) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "", "unavailable");
                }
            }
        } else {
            UcLog.i("toLoginActivity fastVerify login close");
            if (!enterOtherLoginPage(mContext, entrySource)) {
                UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "", "unavailable");
            }
            // Only the path where fast verify is off asks the host to finish its activity; the
            // fast-verify and fallback paths do not.
            notifyHostPreActivityFinish(false);
        }
    }

    // 510/520 and 510/524 keep the current ticket, 510/522 replaces it with the returned one
    public boolean handleTicket(String code, String subCode, String data) {
        // Returns true when the pair was recognised and handled. Any other combination, including
        // code "510" with another subCode, returns false and leaves the ticket as it was.
        if (("510".equals(code) && "520".equals(subCode)) || ("510".equals(code) && "524".equals(subCode))) {
            UserCenterConfig.ticket = UserCenterConfig.ticket;
            return true;
        } else if ("510".equals(code) && "522".equals(subCode)) {
            // For example, code "510", subCode "522" and data "abc" set the ticket to "abc" and
            // return true.
            UserCenterConfig.ticket = data;
            return true;
        }
        return false;
    }

    /**
     * Uses the same code and subCode pairs as `handleTicket`, and also refreshes cookie, syncCode
     * and fp. For each of these, a non-empty new value wins and an empty one keeps the value
     * passed in; for example, newCookie "" with cookie "c1" gives "c1". Nothing is written to
     * SharedPreferences and `isUserLogin` is unchanged.
     */
    public boolean handleTicketAutoLogin(String cookie, String syncCode, String fp, String code, String subCode, String data, String newSyncCode, String newFp, String newCookie) {
        if (("510".equals(code) && "520".equals(subCode)) || ("510".equals(code) && "524".equals(subCode))) {
            UserCenterConfig.ticket = UserCenterConfig.ticket;
            if (StringUtils.isEmpty(newCookie)) {
                UserCenterConfig.cookie = cookie;
            } else {
                UserCenterConfig.cookie = newCookie;
            }

            if (StringUtils.isEmpty(newSyncCode)) {
                UserCenterConfig.syncCode = syncCode;
            } else {
                UserCenterConfig.syncCode = newSyncCode;
            }

            if (StringUtils.isEmpty(newFp)) {
                UserCenterConfig.fp = fp;
            } else {
                UserCenterConfig.fp = newFp;
            }
            return true;
        } else if ("510".equals(code) && "522".equals(subCode)) {
            UserCenterConfig.ticket = data;

            if (StringUtils.isEmpty(newCookie)) {
                UserCenterConfig.cookie = cookie;
            } else {
                UserCenterConfig.cookie = newCookie;
            }

            if (StringUtils.isEmpty(newSyncCode)) {
                UserCenterConfig.syncCode = syncCode;
            } else {
                UserCenterConfig.syncCode = newSyncCode;
            }

            if (StringUtils.isEmpty(newFp)) {
                UserCenterConfig.fp = fp;
            } else {
                UserCenterConfig.fp = newFp;
            }

            return true;
        }
        return false;
    }

    public void hideLoginDialog() {
        UiOptionManager.getInstance().hideLoadingAll();
    }

    /**
     * Uses a new `UcDefaultConfig`, so `parseDefaultConfig` reads the keys from manifest meta-data
     * whenever that config has no mid or key.
     */
    public void init(Application application, UcInitCallBack callBack) {
        init(application, new UcDefaultConfig(), callBack);
    }

    /**
     * Applies cached cloud config, then decides whether to fetch a fresh copy. With no cache it
     * fetches at once. `getContext` is called in every fetch path, so `init` must have run.
     */
    public void initNetConfig(LoginCloudConfigEntity cache) {
        UcLog.i("init net config");
        if (cache == null) {
            UcLog.i("init net config no cache load default");
            UserCenterHttpHelper.fetchLoginConfig(UserCenterSDK.getInstance().getContext(), UserCenterConfig.MID);
        } else {
            UcLog.i("init net config load cache");
            long saveTime = cache.getLocalSaveTimeStamp();
            UserCenterConfig.loginType = cache.getLoginType();
            if (cache.sdkConfig != null) {
                UserCenterConfig.fastVerifyEnable = cache.sdkConfig.isNeedShanyan();
                UserCenterConfig.quietLoginEnable = cache.sdkConfig.isQuietLogin();
                UserCenterConfig.protocolStatus = cache.sdkConfig.isProtocolStatus();
            }

            UserCenterConfig.logoffTypeList = cache.getLogoffTypeList();
            UserCenterConfig.promptNameList = cache.getPromptNameList();
            CaptchaManager.getInstance().applyConfig(UserCenterSDK.getInstance().getContext(), cache.neConfig);

            // A save time of -1 means the cache is applied but no refresh is attempted. Times here
            // are in epoch seconds, since `now` is milliseconds divided by 1000.
            if (saveTime != -1) {
                long now = System.currentTimeMillis() / 1000;
                boolean isSameDay = DateChecker.isSameDay(now, saveTime);
                if (!isSameDay) {
                    UcLog.i("init net config update > one day");
                    UserCenterHttpHelper.fetchLoginConfig(UserCenterSDK.getInstance().getContext(), UserCenterConfig.MID);
                } else {
                    // On the same calendar day, a refresh happens once the cache is older than the
                    // configured refresh time, or 8 hours (28800 s) without sdkConfig. For
                    // example, saveTime 1000 and se 28800 give a limit of 29800, so now 30000
                    // fetches and now 29000 does not.
                    long se = cache.sdkConfig != null ? cache.sdkConfig.getRefreshTime() : TimeUnit.HOURS.toSeconds(8);
                    boolean isOff = now > (saveTime + se);
                    if (isOff) {
                        UcLog.i("init net config update < one day");
                        UserCenterHttpHelper.fetchLoginConfig(UserCenterSDK.getInstance().getContext(), UserCenterConfig.MID);
                    } else {
                        UcLog.i("init net config don't need update");
                    }
                }
            }
        }
    }

    /**
     * Posting means the init callback always runs on the main thread and never inside the caller's
     * stack, even when the failure is found synchronously during `init`.
     */
    public void initResultOnMain(final int code, final String msg) {
        mMainHandler.post(() -> notifyInitResult(code, msg));
    }

    /**
     * Only fast verify is actually initialised here; the WeChat and QQ checks just log. The 200
     * success result is posted at the end whatever those checks found.
     */
    void initThirdLogin(Context context, LoginCloudConfigEntity loginConfig) {
        if (TextUtils.isEmpty(UserCenterConfig.CHANNEL)) {
            UcLog.i("init channel empty");
        }

        if (UserCenterConfig.isFastVerifyConfigEnable()) {
            UcLog.i("init fastVerify");
            FastVerifyInitializer.init(context, loginConfig);
            initPhoneAuth(context);
        } else {
            UcLog.i("init fastVerify param empty");
        }

        if (UserCenterConfig.isWeChatConfigEnable()) {
            UcLog.i("init weChat");
        } else {
            UcLog.i("init weChat param empty");
        }

        if (UserCenterConfig.isQQConfigEnable()) {
            UcLog.i("init qq");
        } else {
            UcLog.i("init qq param empty");
        }

        initResultOnMain(200, "init user center success");
    }

    public boolean isCurrentLoginPage(Activity activity) {
        if (activity == null) return false;

        try {
            // Compares exact classes, so a subclass of one of these login activities is not
            // treated as a login page.
            if (activity.getClass() == UCLoginActivity.class || activity.getClass() == PwdGetByLocalActivity.class || activity.getClass() == LoginVerifyCodeActivity.class) {
                return true;
            } else if (activity.getClass() == AliPhoneNumberAuthActivity.class) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Deprecated
    public boolean isLmCancleVisible() {
        return false;
    }

    @Deprecated
    public boolean isLmNoLoginToSeeVisible() {
        return false;
    }

    /**
     * 退出登录
     */
    public void loginOut(final UserLoginOutRequestCallBack callback) {
        String ticket = UserCenterConfig.ticket;
        String syncCode = UserCenterConfig.syncCode;
        String fp = UserCenterConfig.fp;

        UserCenterRequest request = UserCenter2345Manager.getInstance().loginOut(syncCode, fp, ticket);
        if (request == null) {
            return;
        }

        // Network errors are reported to the logout callback as 404, and a success response with no
        // data produces no callback.
        request.execute(new JsonCallback<CommonV4Response<LoginOutModel>>() {
            @Override
            public void onResultFailed(CommonV4Response<LoginOutModel> response) {
                super.onResultFailed(response);
                if (callback != null) callback.onFail(response.code, response.message);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (callback != null) callback.onFail(404, "网络请求异常，请稍后重试!");
            }

            @Override
            public void onResponse(CommonV4Response<LoginOutModel> response) {
                super.onResponse(response);
                LoginOutModel logoData = response.data;

                if (callback != null && logoData != null) {
                    // The callback receives only the model's status field; the status is not
                    // interpreted here.
                    callback.onResult(logoData.status);
                }
            }
        });
    }

    /**
     * Does not store the callback. The login callback is set only by `toLoginActivity` and
     * `toPhoneLoginDialog`.
     */
    @Deprecated
    public UserCenterSDK setLoginCallBack(ILoginCallBack callBack) {
        return this;
    }

    /**
     * The protocol is marked accepted only when a login callback exists, and just before the
     * success is forwarded. `loginInfo` must not be null, because the wrapper reads its passid.
     */
    public void loginSuccessV4(String passid, String cookie, String syncCode, String fp, User loginInfo, int loginType) {
        ILoginCallBack callBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (callBack != null) {
            LoginStateHolder.setProtocolStatus(true);
            callBack.onLoginSuccessV4(passid, cookie, syncCode, fp, loginInfo, loginType);
        }
    }

    /**
     * Always sends the "all" event and adds the "ym" event only when `ymdl` is false. For example,
     * (true, false) sends one "all" event with "failed".
     */
    public void onBusinessLoginResult(boolean ymdl, boolean success) {
        String type;
        if (success) {
            type = "success";
        } else {
            type = "failed";
        }
        UcLoginStatisticsUtils.sendLoginPageEvent("ywdl", "all", type);
        if (!ymdl) {
            UcLoginStatisticsUtils.sendLoginPageEvent("ywdl", "ym", type);
        }
    }

    public void onLoginFail(int ymdlResultCode, String message) {
        if (mLoginStatusFailureCallBack != null) {
            this.mLoginStatusFailureCallBack.onStatusFailure(ymdlResultCode, message);
        }
    }

    /**
     * Clears only the in-memory session and tourist info. The values that `updateAccountV4` saved
     * to SharedPreferences stay in place, and the result is always true.
     */
    public boolean removeAccount() {
        UserCenterConfig.isUserLogin = false;
        UserCenterConfig.cookie = "";
        UserCenterConfig.fp = "";
        UserCenterConfig.syncCode = "";
        UserCenterConfig.ticket = "";
        clearTouristInfo();
        return true;
    }

    public void removeInnerUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
        mInnerUserInfoChangedCallbacks.remove(userInfoChangedCallback);
    }

    /**
     * Fetches user info for the current ticket. Failures reach the callback as the server's code,
     * 404 for a thrown error, 405 for a null response, or any code other than 200. If the request
     * cannot be built, no callback is ever made.
     */
    public void requestUserInfoV4(final UserInfoRequestCallBack requestCallBack) {
        String ticket = UserCenterConfig.ticket;
        UserCenterRequest request = UserCenter2345Manager.getInstance().userInfoV4(ticket);
        if (request == null) {
            return;
        }

        request.execute(new JsonCallback<CommonV4Response<User>>() {
            @Override
            public void onResultFailed(CommonV4Response<User> response) {
                super.onResultFailed(response);
                if (requestCallBack != null) requestCallBack.onFail(response.code, response.message);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (requestCallBack != null) {
                    requestCallBack.onFail(404, "网络请求异常，请稍后重试!");
                }
            }

            @Override
            public void onResponse(CommonV4Response<User> response) {
                super.onResponse(response);
                if (response == null) {
                    if (requestCallBack != null) {
                        requestCallBack.onFail(405, "网络请求响应异常，请稍后重试!");
                    }
                } else {
                    if (response.code == 200) {
                        User loginInfo = response.data;

                        if (requestCallBack != null) {
                            // A 200 response is treated as success even if its data is null, so
                            // callers must allow for a null user.
                            requestCallBack.onSuccess(loginInfo);
                        }
                    } else {
                        if (requestCallBack != null) {
                            requestCallBack.onFail(response.code, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current work
     * finishes and never inline; null runnables are ignored.
     */
    public void runInMainThread(Runnable runnable) {
        if (mMainHandler != null && runnable != null) {
            mMainHandler.post(runnable);
        }
    }

    public void setAccountCallback(UserAccountCancelCallback callback) {
        this.mAccountCallBack = callback;
    }

    public void setAutoLoginCallback(AutoLoginCallback autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    @Deprecated
    public void setGetAvatorCallback(GetAvatorCallback getAvatorCallback) {
    }

    /**
     * Passes only the certificates, with no BKS keystore and no password.
     */
    public void setCertificate(InputStream... certificates) {
        setCertificates(certificates, null, null);
    }

    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        OKHttpClientManager.getInstance().setCertificates(certificates, bksFile, password);
    }

    public void setCheckAccountCallback(UserInfoRequestCallBack mCheckAccountCallback) {
        this.mCheckAccountCallback = mCheckAccountCallback;
    }

    public void setDarkMode(boolean isDarkMode) {
        ThemeManager.getInstance().setDarkMode(isDarkMode);
    }

    public void setDarkUiOption(UcDefaultConfig.UiOption uiOption) {
        mDarkUiOption = uiOption;
    }

    @Deprecated
    public void setGetAvatorCallback(GetAvatorCallback getAvatorCallback, String pageId) {
    }

    public void setImageLoaderListener(ImageLoaderListener imageLoaderListener) {
        UserCenter2345Library.getInstance().addImageLoaderListener(imageLoaderListener);
    }

    @Deprecated
    public void setLmCancleVisible(boolean visible) {
    }

    public void setLmNoLoginToSeeCallback(NoLoginToSeeCallback lmNoLoginToSeeCallback) {
        this.lmNoLoginToSeeCallback = lmNoLoginToSeeCallback;
    }

    @Deprecated
    public void setLmNoLoginToSeeVisible(boolean visible) {
    }

    /**
     * Returns this for chaining; `onLoginFail` reports failures to the callback stored here.
     */
    public UserCenterSDK setLoginStatusFailureCallBack(ILoginStatusFailureCallBack success) {
        this.mLoginStatusFailureCallBack = success;
        return this;
    }

    public void setPressBackTwiceCallback(PressBackTwiceCallback pressBackTwiceCallback) {
        this.pressBackTwiceCallback = pressBackTwiceCallback;
    }

    public void setQQLoginCallback(QqLoginCallback qqLoginCallback) {
        this.qqLoginCallback = qqLoginCallback;
    }

    /**
     * Stores both flags only; nothing is persisted here.
     */
    public void setSaveUserProtocolStatus(boolean saveUserProtocolStatus, boolean defaultValue) {
        UcLog.d(TAG + "setSaveUserProtocolStatus saveUserProtocolStatus: " + saveUserProtocolStatus + ", defaultValue: " + defaultValue);
        mIsSaveUserProtocolStatus = saveUserProtocolStatus;
        mDefaultProtocolStatus = defaultValue;
    }

    public void setUcEventListener(UcEventListener eventListener) {
        UserCenter2345Manager.getInstance().setUcEventListener(eventListener);
    }

    public void setUiOption(UcDefaultConfig.UiOption uiOption) {
        mUiOption = uiOption;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
        mUserInfoChangedCallback = userInfoChangedCallback;
    }

    /**
     * Writes to `LoginStateHolder`, which is separate from the `mIsSaveUserProtocolStatus` flag
     * that `getUserProtocolStatus` returns.
     */
    public void setUserProtocolStatus(boolean status) {
        LoginStateHolder.setProtocolStatus(status);
    }

    /**
     * Clears the in-memory session first, then the login cache through `AccountPageLauncher`,
     * using the stored application context.
     */
    public void signOut() {
        removeAccount();
        AccountPageLauncher.clearLoginCache(context);
    }

    public void toAdminPageActivity(Context context) {
        AccountPageLauncher.openAdminPage(context);
    }

    public void toAllAccountActivity() {
        AccountPageLauncher.openAllAccount(context);
    }

    public void toBindEmailActivity(Activity activity) {
        AccountPageLauncher.openBindEmail(activity);
    }

    public void toBindPhoneActivity(Activity activity) {
        // Resetting first means a callback left over from an earlier bind-phone call is not
        // invoked for this one.
        mUcBindPhoneCallback = null;
        AccountPageLauncher.openBindPhone(activity);
    }

    public void toBindPhoneActivity(Activity activity, UcBindPhoneCallback ucBindPhoneCallback) {
        mUcBindPhoneCallback = ucBindPhoneCallback;
        AccountPageLauncher.openBindPhone(activity);
    }

    /**
     * Needs the application context from `init`; without it, only an error is logged.
     */
    public void toCancelAccountActivity() {
        if (!ContextUtils.checkContext(context)) {
            UcLog.e("请先进行初始化!");
            return;
        }
        AccountPageLauncher.openAccountLogoffEntrance(context);
    }

    /**
     * 更换头像
     */
    public void toChangeAvatar(Activity activity, final String pageId) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }

        // `FLAG_ACTIVITY_NEW_TASK` is added to the intent, and `pageId` is passed under the
        // "avatar_default_url" extra key.
        activity.startActivity(new Intent(activity, ChangeAvatorActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("avatar_default_url", pageId));
    }

    public void toChangePasswordActivity() {
        AccountPageLauncher.openModifyPassword(context);
    }

    /**
     * 跳转登录页
     */
    public void toLoginActivity(Context context, boolean autoFinish) {
        toLoginActivity(context, autoFinish, null);
    }

    public void toLoginActivity(Context context, boolean autoFinish, ILoginCallBack callBack) {
        toLoginActivity(context, autoFinish, true, callBack);
    }

    /**
     * Tourist info, statistics, config flags and the wrapped callback are all set before the
     * context check, so an invalid context still replaces the previous login callback.
     */
    public void toLoginActivity(Context context, boolean autoFinish, boolean fastVerifyLoadingShow, ILoginCallBack callBack) {
        clearTouristInfo();
        UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "", "transfer");
        UserCenterConfig.autoFinish = autoFinish;
        UserCenterConfig.isFastVerifyLoadingShow = fastVerifyLoadingShow;
        mLoginCallBack = new ILoginCallBack() {
            @Override
            public void onLoginSuccessV4(String passid, String cookie, String syncCode, String fp, User loginInfo, int loginType) {
                // The host hears about success before tourist info and success statistics are
                // updated.
                if (callBack != null) callBack.onLoginSuccessV4(passid, cookie, syncCode, fp, loginInfo, loginType);

                updateTouristInfo(false, "" + loginInfo.getPassid());
                UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "ym", "success");
                UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "all", "success");
            }

            @Override
            public void onProtocolClick(String url) {
                if (callBack != null) callBack.onProtocolClick(url);
            }

            @Override
            public void onOperatorProtocolClick(String protocolName, String protocolUrl) {
                if (callBack != null) callBack.onOperatorProtocolClick(protocolName, protocolUrl);
            }

            @Override
            public void onPrivacyClick(String url) {
                if (callBack != null) callBack.onPrivacyClick(url);
            }

            @Override
            public void onPromotionCommitmentLetterClick(String url) {
                if (callBack != null) callBack.onPromotionCommitmentLetterClick(url);
            }

            @Override
            public void toFinishHostActivity() {
                if (callBack != null) {
                    callBack.toFinishHostActivity();
                }
            }
        };
        UcLog.i("toLoginActivity start");
        if (!ContextUtils.checkContext(context)) {
            UcLog.i("toLoginActivity context == null");
            return;
        }
        // An empty entry source is passed. The success statistics below are sent whatever page
        // `goFastVerifyLogin` ends up opening or not opening.
        goFastVerifyLogin(context, "");
        UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "ym", "success");
        UcLoginStatisticsUtils.sendLoginPageEvent("dysdk", "all", "success");
    }

    public void toModifyNicknameActivity() {
        if (!ContextUtils.checkContext(context)) {
            UcLog.e("请先进行初始化!");
            return;
        }
        AccountPageLauncher.openModifyNickname(context);
    }

    /**
     * 闪验登录
     */
    public void toPhoneLoginDialog(FragmentActivity activity, ILoginCallBack callBack) {
        clearTouristInfo();
        UserCenterConfig.autoFinish = true;
        mLoginCallBack = new ILoginCallBack() {
            @Override
            public void onLoginSuccessV4(String passid, String cookie, String syncCode, String fp, User loginInfo, int loginType) {
                if (callBack != null) callBack.onLoginSuccessV4(passid, cookie, syncCode, fp, loginInfo, loginType);

                updateTouristInfo(false, "" + loginInfo.getPassid());
                UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "ym", "success");
                UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "all", "success");
            }

            @Override
            public void onProtocolClick(String url) {
                if (callBack != null) callBack.onProtocolClick(url);
            }

            @Override
            public void onOperatorProtocolClick(String protocolName, String protocolUrl) {
                if (callBack != null) callBack.onOperatorProtocolClick(protocolName, protocolUrl);
            }

            @Override
            public void onPrivacyClick(String url) {
                if (callBack != null) callBack.onPrivacyClick(url);
            }

            @Override
            public void onPromotionCommitmentLetterClick(String url) {
                if (callBack != null) callBack.onPromotionCommitmentLetterClick(url);
            }

            @Override
            public void toFinishHostActivity() {
                if (callBack != null) callBack.toFinishHostActivity();
            }
        };
        UcLog.i("toPhoneLoginDialog start");
        if (!ContextUtils.checkContext(activity)) {
            UcLog.i("toPhoneLoginDialog activity == null");
            return;
        }
        // The wrapped callback built above is what the dialog's login flow reaches through
        // `getLoginCallBack`.
        PhoneLoginDialog.showDialog(activity);
    }

    public void toSingleAccountActivity() {
        AccountPageLauncher.openSingleAccount(context);
    }

    /**
     * Saves the session both to SharedPreferences and to memory, then marks the user as logged in.
     * `removeAccount` later clears only the in-memory copy.
     */
    public void updateAccountV4(Context context, String fp, String syncCode, String ticket, String cookie) {
        DataUtil.setStringToSharedPre(context, "Cookie", cookie);
        DataUtil.setStringToSharedPre(context, "syncCodeV4", syncCode);
        DataUtil.setStringToSharedPre(context, "fpV4", fp);
        DataUtil.setStringToSharedPre(context, "ticketV4", ticket);

        UserCenterConfig.isUserLogin = true;
        UserCenterConfig.cookie = cookie;
        UserCenterConfig.fp = fp;
        UserCenterConfig.syncCode = syncCode;
        UserCenterConfig.ticket = ticket;
    }

    /**
     * Any exception from the statistics client is printed and swallowed, so a login success flow
     * is not interrupted.
     */
    void updateTouristInfo(boolean isTourist, String passid) {
        try {
            IWlbClient iWlbClient = StatisticsClientProvider.get(context);
            if (iWlbClient != null) {
                iWlbClient.setTourist(isTourist);
                iWlbClient.setPassId(passid);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * A null context falls back to the application context, which throws if `init` has not run;
     * the result reports whether the login page was started.
     */
    public boolean enterOtherLoginPage(Context context, String entrySource) {
        UcLog.i("enterOtherLoginPage enter start");
        return UCLoginActivity.startLoginActivity(context == null ? UserCenterSDK.getInstance().getContext() : context, entrySource);
    }

    /**
     * A null application reports 401 directly on the calling thread; all later results are posted
     * to the main thread. Registering the lifecycle listener comes first, and `context` must be
     * set before `parseDefaultConfig`, which reads it through `getContext`.
     */
    public void init(Application app, UcDefaultConfig loginDefaultOption, UcInitCallBack initCallBack) {
        if (app == null) {
            UcLog.i("UserCenterSDK init failed , app == null");
            if (initCallBack != null) {
                initCallBack.initResult(401, "UserCenterSDK init failed , app == null");
            }
            return;
        }

        registerActivityLifecycle(app);

        if (loginDefaultOption == null) {
            loginDefaultOption = new UcDefaultConfig();
        }

        UcLog.i("init sdk start");
        context = app.getApplicationContext();
        // Stored before parsing, so a failure found in `parseDefaultConfig` can still reach this
        // callback through the posted result.
        this.initCallBack = initCallBack;
        StatisticsClientProvider.init(app, "5.1.0", 50010);
        parseDefaultConfig(getContext(), loginDefaultOption);
        AsyncInitializer.init2(app, loginDefaultOption);
    }
}
