/*
 * Describes each account type a user can bind on the administration page: its display title, its
 * login type, the key used for it and how binding starts. PHONE, EMAIL and PASSWORD override
 * launchBind to open an SDK screen. QQ and WX override startThirdPartLogin instead, which starts a
 * third-party authorization that reports back through the given callback. Each constant keeps the
 * base no-op for the path it does not use.
 */
package com.zendevan.module.administration;

import android.app.Activity;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.ThirdPartLoginLauncher;
import com.zendevan.common.ResourceUtils;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;

/**
 * 不同登陆方式绑定时，基础信息
 *
 */
enum BindType {
  PHONE {
    @Override
    String getTitle() {
      return ResourceUtils.getString(R.string.uc_admin_page_item_bind_phone);
    }

    @Override
    UcLoginType getLoginType() {
      return UcLoginType.PHONE;
    }

    @Override
    String getKey() {
      return "phone";
    }

    @Override
    void launchBind(Activity activity) {
      UserCenterSDK.getInstance().toBindPhoneActivity(activity);
    }
  },
  QQ {
    @Override
    String getTitle() {
      return ResourceUtils.getString(R.string.uc_admin_page_item_bind_qq);
    }

    @Override
    UcLoginType getLoginType() {
      return UcLoginType.QQ;
    }

    @Override
    String getKey() {
      return "qq";
    }

    @Override
    ThirdPartLoginInterface startThirdPartLogin(Activity activity, IThirdPartCallback callback) {
      return ThirdPartLoginLauncher.loginQq(activity, callback);
    }
  },
  WX {
    @Override
    String getTitle() {
      return ResourceUtils.getString(R.string.uc_admin_page_item_bind_wx);
    }

    @Override
    UcLoginType getLoginType() {
      return UcLoginType.WX;
    }

    @Override
    String getKey() {
      // The key differs from the constant name; ThirdAccountBinder returns it from getAccountName
      // and passes it to the presenter's unbind.
      return "weixin";
    }

    @Override
    ThirdPartLoginInterface startThirdPartLogin(Activity activity, IThirdPartCallback callback) {
      // The launcher's return value is not kept, unlike QQ's, so the binder holds no login
      // interface for WX and has nothing to forward activity results to or detach on destroy.
      ThirdPartLoginLauncher.loginWechat(activity, callback);
      return null;
    }
  },
  EMAIL {
    @Override
    String getTitle() {
      return ResourceUtils.getString(R.string.uc_admin_page_item_bind_email);
    }

    @Override
    UcLoginType getLoginType() {
      return UcLoginType.EMAIL;
    }

    @Override
    String getKey() {
      return "email";
    }

    @Override
    void launchBind(Activity activity) {
      UserCenterSDK.getInstance().toBindEmailActivity(activity);
    }
  },
  PASSWORD {
    @Override
    String getTitle() {
      return ResourceUtils.getString(R.string.uc_admin_page_item_bind_password);
    }

    @Override
    UcLoginType getLoginType() {
      return UcLoginType.PASSWORD;
    }

    @Override
    String getKey() {
      //密码默认用户名登陆
      return "username";
    }

    @Override
    void launchBind(Activity activity) {
      // The activity argument is not used; the password screen is opened without it.
      UserCenterSDK.getInstance().toChangePasswordActivity();
    }
  };


  abstract String getTitle();

  abstract UcLoginType getLoginType();

  abstract String getKey();

  /**
   * Default no-op, kept by QQ and WX, whose binding goes through startThirdPartLogin instead.
   */
  void launchBind(Activity activity) {
  }

  /**
   * Default null for the types that bind through launchBind; the binder then stores null and
   * forwards no activity results.
   */
  ThirdPartLoginInterface startThirdPartLogin(Activity activity, IThirdPartCallback callback) {
    return null;
  }
}
