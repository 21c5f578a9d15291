/*
 * Drives a phone-number fast login and fetches the cloud login config. fastVerifyLogin stores the
 * caller's callback in a static field and sends the access token. On success it passes the login
 * model to dealProcessDataEvent, which either opens a bind-phone or set-password screen or calls
 * getUseInfo; getUseInfo requests a ticket answered by TicketJsonCallback, then
 * LoginSuccessCallback. Failures along this chain go to the static field. fetchLoginConfig is
 * separate: it saves the fetched config and hands its captcha part to CaptchaManager.
 */
package com.dalrevex.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.UserCenterSDK;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.common.ProcessDataUtils;
import com.zendevan.fastverify.ali.AliPhoneNumberAuthActivity;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.UcLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterHttpHelper {

  private static final String TAG = "UserCenterHttpHelper";

  /**
   * Set only by fastVerifyLogin; getUseInfo and the two callback classes call it without a null
   * check.
   */
  static UserInfoRequestCallBack userInfoRequestCallBack;

  /**
   * Failure codes: 403 for empty or unparseable input or a missing or empty accessToken, 406
   * without network, 404 when no request could be built, and 405 when the request errors or
   * returns null.
   */
  public static void fastVerifyLogin(String response, UserInfoRequestCallBack userInfoRequestCallBack) {
    UserCenterHttpHelper.userInfoRequestCallBack = userInfoRequestCallBack;
    if (TextUtils.isEmpty(response)) {
      if (userInfoRequestCallBack != null) {
        userInfoRequestCallBack.onFail(403, "数据解析异常，请稍后重试!");
      }
      return;
    }
    if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
      if (userInfoRequestCallBack != null) {
        userInfoRequestCallBack.onFail(406, "网络出错，请稍后再试");
      }
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(response);
      // A missing or empty accessToken, or a JSONException, is reported as 403.
      if (jsonObject.has("accessToken")) {
        String accessToken = jsonObject.getString("accessToken");
        if (!StringUtils.isEmpty(accessToken)) {
          UserCenterRequest aliLogin = UserCenter2345Manager.getInstance()
            .loginFastVerifyV4(accessToken);
          if (aliLogin == null) {
            if (userInfoRequestCallBack != null) {
              userInfoRequestCallBack.onFail(404, "网络请求异常，请稍后重试!");
            }
            return;
          }
          // The request runs asynchronously; the return after it skips the 403 fallback below, so
          // the outcome comes only through this listener.
          aliLogin.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
            @Override
            public void onError(Exception e) {
              UcLog.i("fast verify onError----> " + (e == null ? "" : e.getMessage()));
              UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "usercenter", "unavailable", "", "");
              if (userInfoRequestCallBack != null) {
                userInfoRequestCallBack.onFail(405, "网络请求响应异常，请稍后重试!");
              }
            }

            @Override
            public void onResponse(CommonV4Response<LoginModelV4> response) {
              super.onResponse(response);
              if (response == null) {
                if (userInfoRequestCallBack != null) {
                  userInfoRequestCallBack.onFail(405, "网络请求响应异常，请稍后重试!");
                }
                return;
              }
              // A successful response with null data stops here with no callback.
              if (response.isSuccess()) {
                final LoginModelV4 model = response.data;
                if (model != null) {
                  // 6 is the login type carried through the ticket request to the SDK's login
                  // success call.
                  dealProcessDataEvent(model, 6);
                }
              } else {
                if (userInfoRequestCallBack != null) {
                  userInfoRequestCallBack.onFail(response.code, response.message);
                }
              }
            }
          });
          return;
        }
      }
      if (userInfoRequestCallBack != null) {
        userInfoRequestCallBack.onFail(403, "数据解析异常，请稍后重试!");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      if (userInfoRequestCallBack != null) {
        userInfoRequestCallBack.onFail(403, "数据解析异常，请稍后重试!");
      }
    }
  }

  /**
   * Returns silently for a null context or when no request can be built, with no CaptchaManager
   * call and no event.
   */
  public static void fetchLoginConfig(Context context, String type) {
    if (context == null) {
      return;
    }
    String version = UserCenterConfig.PACKAGE_NAME;
    UserCenterRequest fetchLoginConfig = UserCenter2345Manager.getInstance().fetchLoginConfig(type, version);
    if (fetchLoginConfig == null) {
      return;
    }

    UcLog.i("fetch login config");
    UcLoginStatisticsUtils.sendLoginPageEvent("qqpz", "", "request");
    fetchLoginConfig.execute(new JsonCallback<CommonV4Response<LoginCloudConfigEntity>>() {
      @Override
      public void onError(Exception e) {
        super.onError(e);
        UcLog.i("fetch login config error ： " + e.getMessage());
        // A network error loads the captcha config with null and true, instead of applying null as
        // the other failure paths do.
        CaptchaManager.getInstance().loadConfig(context, null, true);
        e.printStackTrace();
        UcLoginStatisticsUtils.sendLoginPageEvent("qqpz", "", "failed");
      }

      @Override
      public void onResponse(CommonV4Response<LoginCloudConfigEntity> response) {
        super.onResponse(response);
        if (response == null) {
          // A null response applies a null captcha config but, unlike the other failures, sends no
          // failed event.
          CaptchaManager.getInstance().applyConfig(context, null);
          return;
        }
        if (response.isSuccess()) {
          UcLog.i("fetch login config success" + String.valueOf(response.data));
          LoginCloudConfigEntity config = response.data;
          if (config != null) {
            try {
              // The save time is kept in seconds, e.g. 12,345 ms becomes 12.
              config.setLocalSaveTimeStamp(System.currentTimeMillis() / 1000);
              // The "loginConfigV3" value is read before saveV3LoginConfig, so it holds the
              // previously saved config.
              String localConfig = DataUtil.getString(context, "loginConfigV3");
              UserCenterConfig.saveV3LoginConfig(context, JsonUtils.toJson(config));
              // Example: fastVerifyError is true, the new config needs shanyan and the old saved
              // one did not, so the flag is cleared in memory and under initSyErrorv3. If the old
              // one also needed it or did not parse, the flag stays.
              if (UserCenterConfig.fastVerifyError && config.sdkConfig.isNeedShanyan()) {
                LoginCloudConfigEntity loginCloudConfigEntity
                  = JsonUtils.toObj(localConfig, LoginCloudConfigEntity.class);
                // 本地保存的配置不需要闪验时，清除闪验出错标记
                if (loginCloudConfigEntity != null && !loginCloudConfigEntity.sdkConfig.isNeedShanyan()) {
                  UserCenterConfig.fastVerifyError = false;
                  DataUtil.setBooleanToSharedPre(context, "initSyErrorv3", false);
                }
              }
              UcLog.i("fetch login config save result : " + config);

              CaptchaManager.getInstance().applyConfig(context, config.neConfig);
              UcLoginStatisticsUtils.sendLoginPageEvent("qqpz", "", "success");
            } catch (Exception e) {
              e.printStackTrace();
              // A failure while saving runs the onError path (loadConfig and a failed event), then
              // also applies a null config and sends another failed event.
              onError(e);
              CaptchaManager.getInstance().applyConfig(context, null);
              UcLoginStatisticsUtils.sendLoginPageEvent("qqpz", "", "failed");
            }
          }
        } else {
          UcLog.i("fetch login config error code : " + response.code);
          CaptchaManager.getInstance().applyConfig(context, null);
          UcLoginStatisticsUtils.sendLoginPageEvent("qqpz", "", "failed");
        }
      }
    });
  }

  /**
   * When the check on the current auth activity fails, nothing happens and no callback is made.
   */
  public static void dealProcessDataEvent(LoginModelV4 model, int loginType) {
    if (ContextUtils.checkContext(AliPhoneNumberAuthActivity.getCurrentActivity())) {
      if (model.processData == null || ProcessDataUtils.isEmpty(model.processData)) {
        getUseInfo(model, loginType);
      } else {
        // Only isPop "1" with step "phonebind" or "pwdset" opens a screen; e.g. isPop "1" with
        // another step, or isPop "0", goes straight to getUseInfo.
        if ("1".equals(model.processData.isPop)) {
          if ("phonebind".equals(model.processData.step)) {
            Intent intent = new Intent(AliPhoneNumberAuthActivity.getCurrentActivity(), BindPhoneActivity.class);
            intent.putExtra("bindType", 1);
            intent.putExtra("isV4", true);
            // canSkip is true only when skip is "1"; a null or any other value gives false.
            intent.putExtra("canSkip", "1".equals(model.processData.skip));
            intent.putExtra("loginmodelv4", model);
            intent.putExtra("loginType", loginType);
            // Bind phone uses request code 105 and password set uses 100, so the two results can
            // be told apart.
            AliPhoneNumberAuthActivity.getCurrentActivity().startActivityForResult(intent, 105);
          } else if ("pwdset".equals(model.processData.step)) {
            Intent intent = new Intent(AliPhoneNumberAuthActivity.getCurrentActivity(), ModifyPasswordActivity.class);
            intent.putExtra("isV4", true);
            intent.putExtra("canSkip", "1".equals(model.processData.skip));
            intent.putExtra("loginmodelv4", model);
            intent.putExtra("loginType", loginType);
            AliPhoneNumberAuthActivity.getCurrentActivity().startActivityForResult(intent, 100);
          } else {
            getUseInfo(model, loginType);
          }
        } else {
          getUseInfo(model, loginType);
        }
      }
    }
  }


  /**
   * Requests a ticket with the model's sync code and fp plus the ticket held in UserCenterConfig.
   * TicketJsonCallback keeps the fp, sync code and login type for the later login success call.
   */
  private static void getUseInfo(LoginModelV4 model, int loginType) {
    String syncCode = model.syncCode;
    String fp = model.fp;
    String ticket = UserCenterConfig.ticket;
    UserCenterRequest request = UserCenter2345Manager.getInstance().getTicket(syncCode, fp, ticket);
    if (request == null) {
      // The stored callback is called without a null check, so fastVerifyLogin must have set it
      // first.
      userInfoRequestCallBack.onFail(404, "网络请求异常，请稍后重试!");
      return;
    }

    request.execute(new TicketJsonCallback(fp, syncCode, loginType));
  }

}
