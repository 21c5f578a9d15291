/*
 * Binds and unbinds a QQ or WeChat account for one BindType. bind stores the caller's
 * AccountCallback and starts third-party authorization. On success, authCallback hands the result
 * to ThirdAccountBindPresenter, which reports back through onBindSuccess, onUnbindSuccess or
 * onError; each relays to the stored callback. bind and unbind overwrite the same callback field,
 * so only the latest caller hears the outcome. On host activity destroy the activity, login
 * interface and callback are dropped, and later results are ignored.
 */
package com.zendevan.module.administration;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zendevan.R;
import com.zendevan.common.ResourceUtils;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.network.exception.BaseNetException;
import com.zendevan.library1.network.exception.CustomResponseException;
import com.zendevan.library1.network.exception.RequestException;
import com.zendevan.library1.thirdpart.IThirdPartAuthCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.util.UcLog;

/**
 * 第三方绑定登陆，包括微信、QQ
 *
 */
class ThirdAccountBinder implements AccountBinder, LifecycleObserver, BindErrorListener {
  private final BindType bindType;
  /**
   * Package-visible and not final; when it is null, an auth success is turned into a failure
   * result instead of a bind request.
   */
  ThirdAccountBindPresenter presenter;
  private Activity activity;
  private AccountCallback callback;
  /**
   * Set only through setSelected and read back by requiresUnbind; bind and unbind do not change
   * it.
   */
  private boolean binding = false;
  private ThirdPartLoginInterface loginInterface;

  /**
   * Handed to startThirdPartLogin. Cancel and failure report straight to the stored callback, each
   * with its own code. Success goes to the presenter, whose result returns through onBindSuccess
   * or onError.
   */
  private final IThirdPartAuthCallback authCallback = new IThirdPartAuthCallback() {
    @Override
    public void onAuthSuccess(String act, String code) {
      if (bindType != null) {
        UcLog.d("ThirdAccountBinder",
            bindType.getTitle() + "授权：onAuthSuccess");
      }
      if (presenter != null) {
        // act and code are passed unchanged so the presenter can complete the bind request.
        presenter.bindThirdAccount(act, code);
      } else if (callback != null) {
        callback.onFailure(new CustomResponseException(10006L, "授权失败"));
      }
    }

    @Override
    public void onCancel() {
      if (bindType != null) {
        UcLog.d("ThirdAccountBinder", bindType.getTitle() + "授权：onCancel");
      }
      if (callback != null) {
        callback.onFailure(new CustomResponseException(10005L, "授权取消"));
      }
    }

    @Override
    public void onFailed(int errorCode, boolean relogin) {
      if (bindType != null) {
        UcLog.d("ThirdAccountBinder", bindType.getTitle() + "授权：onFailed");
      }
      if (callback != null) {
        callback.onFailure(new CustomResponseException(10006L, "授权失败"));
      }
    }

    @Override
    public void onStart() {
      if (bindType != null) {
        UcLog.d("ThirdAccountBinder", bindType.getTitle() + "授权：onStart");
      }
    }
  };

  ThirdAccountBinder(FragmentActivity activity, BindType bindType) {
    this.bindType = bindType;
    presenter = new ThirdAccountBindPresenter();
    // Attached before any bind or unbind so that presenter results reach this object's success and
    // error methods.
    presenter.onAttach(this);
    this.activity = activity;
    if (activity != null) {
      // With a null activity no observer is added, so onDestroy never runs and nothing is cleared.
      activity.getLifecycle().addObserver(this);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  private void onDestroy() {
    activity = null;
    ThirdPartLoginInterface localLogin = loginInterface;
    if (localLogin != null) {
      // Asks the held login interface to drop its callback before the reference is released.
      localLogin.removeCallBack();
    }
    loginInterface = null;
    callback = null;
  }

  @Override
  public UcLoginType getLoginType() {
    return bindType == null ? null : bindType.getLoginType();
  }

  @Override
  public String getAccountName() {
    return bindType == null ? "" : bindType.getKey();
  }

  @Override
  public boolean requiresUnbind() {
    return binding;
  }

  @Override
  public void setSelected(boolean binding) {
    this.binding = binding;
  }

  @Override
  public void unbind(AccountCallback callback) {
    this.callback = callback;
    if (presenter != null) {
      // Uses the same key as getAccountName; the outcome returns through onUnbindSuccess or
      // onError to the callback stored just above.
      presenter.unbind(bindType.getKey());
    }
  }

  @Override
  public String getStatusText() {
    // The unbind label is returned regardless of the binding flag.
    return ResourceUtils.getString(R.string.uc_admin_page_item_unbind);
  }

  @Override
  public void bind(AccountCallback callback) {
    UcLog.d("ThirdAccountBinder", bindType.getTitle() + "授权： startAuth");
    if (bindType == null) {
      if (callback != null) {
        callback.onFailure(new RequestException());
      }
      return;
    }
    this.callback = callback;
    // For WX this stores null. After onDestroy the activity passed here is null.
    loginInterface = bindType.startThirdPartLogin(activity, authCallback);
  }

  @Override
  public void onBindSuccess() {
    if (callback != null) {
      callback.onSuccess(ResourceUtils.getString(R.string.bind_success));
    }
  }

  @Override
  public void onUnbindSuccess() {
    if (callback != null) {
      callback.onSuccess(ResourceUtils.getString(R.string.unbind_success));
    }
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Forwards only while a login interface is held, which is QQ after bind and before destroy.
    ThirdPartLoginInterface localLogin = loginInterface;
    if (localLogin != null) {
      localLogin.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onError(BaseNetException exception) {
    if (callback != null) {
      callback.onFailure(exception);
    }
  }
}
