/*
 * Fills in SMS verification codes automatically for one FragmentActivity. create ties the
 * presenter to the activity's lifecycle, and setBindType sets the receiver of codes.
 * registerSmsObserverAsync checks READ_SMS, requesting it at most once per process, and then
 * registers an SmsObserver on the SMS content URI. Codes the observer posts arrive on a
 * main-looper handler and go to the callback. checkSmsPermissionOnly runs the same check without
 * registering. On destroy the handler, observer and activity are released.
 */
package com.zendevan.module.sms;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zendevan.UserCenterSDK;
import com.zendevan.common.PermissionUtils;
import com.zendevan.common.ThreadUtils;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.UcLog;

import java.util.List;

/**
 * 短信验证码自动填写
 *
 */
public class SmsPresenter implements LifecycleObserver {
  private FragmentActivity activity;
  private SmsObserver observer;
  /**
   * Static, so the permission prompt is shown at most once for the whole process across all
   * presenters; later checks without permission only log.
   */
  private static boolean permissionRequested;
  private SmsCallback bindType;
  /**
   * Bound to the main looper and also given to SmsObserver as its ContentObserver handler, so both
   * onChange and onCodeReceived run on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      if (msg == null) {
        return;
      }
      switch (msg.what) {
        case 0:
          if (bindType != null) {
            try {
              // Exceptions from the receiver are caught and printed so they do not propagate out
              // of handleMessage.
              bindType.onCodeReceived((String) msg.obj);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
      }
    }
  };

  private SmsPresenter(FragmentActivity activity) {
    // With a null activity nothing is observed, and registerObserver and onDestroy later skip the
    // activity work.
    if (activity == null) {
      return;
    }
    this.activity = activity;
    activity.getLifecycle().addObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    // Drops any codes still queued before they can reach the callback.
    handler.removeCallbacksAndMessages(null);
    handler = null;
    if (activity != null) {
      if (observer != null) {
        // Unregistered before release so no further changes reach an observer whose context is
        // gone.
        activity.getContentResolver().unregisterContentObserver(observer);
        observer.release();
      }
      activity.getLifecycle().removeObserver(this);
    }
    activity = null;
    observer = null;
    UcLog.d("SmsPresenter", "onDestroy");
  }

  public void registerSmsObserverAsync() {
    ThreadUtils.execute(new Runnable() {
      @Override
      public void run() {
        checkSmsPermission(true);
      }
    });
  }

  private void registerObserver() {
    if (activity == null) {
      return;
    }
    observer = new SmsObserver(activity, handler);
    // The parent SMS URI with descendants enabled, so inbox and raw changes both notify;
    // SmsObserver skips the raw ones.
    Uri uri = Uri.parse("content://sms");
    activity
        .getContentResolver()
        .registerContentObserver(
            uri,
            true,
            observer);
  }

  public static SmsPresenter create(FragmentActivity activity) {return new SmsPresenter(activity);}

  public SmsPresenter setBindType(SmsCallback bindType) {
    this.bindType = bindType;
    return this;
  }


  /**
   * 只检查一下权限，不注册观察者
   */
  public void checkSmsPermissionOnly() {
    ThreadUtils.execute(new Runnable() {
      @Override
      public void run() {
        checkSmsPermission(false);
      }
    });
  }

  /**
   * Returns at once when autoSMS is off. The permission check uses the SDK context, while the
   * request needs the activity. When permission is already granted, register alone decides whether
   * observing starts.
   */
  private void checkSmsPermission(final boolean register) {
    if (!UserCenterConfig.autoSMS) {
      UcLog.d("SmsPresenter", "off");
      return;
    }
    if (PermissionUtils.hasPermissions(UserCenterSDK.getInstance().getContext(),
        "android.permission.READ_SMS")) {
      UcLog.d("SmsPresenter", "hasPermission");
      if (register) {
        registerObserver();
      }
    } else if (!permissionRequested) {
      permissionRequested = true;
      // Registration happens only in the grant callback. A denial is only logged and, since the
      // flag is already set, never prompted again.
      PermissionUtils.requestSmsPermission(activity,
          new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionsGranted(List<String> permission) {
              UcLog.d("SmsPresenter", "onPermissionsGranted");
              if (register) {
                registerObserver();
              }
            }

            @Override
            public void onPermissionsResult(List<String> permission, List<String> permissionsDenied) {
              UcLog.d("SmsPresenter", "onPermissionsDenied");
            }
          });
    } else {
      UcLog.d("SmsPresenter", "sPermissionRequested");
    }
  }
}
