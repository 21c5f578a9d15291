/*
 * Base for FragmentActivity screens. onCreate sets the configured theme, then calls
 * super.onCreate, styles the status bar, inflates the layout, hands intent extras to a hook and
 * finally calls initViews, so subclasses have their extras before building views. A main-looper
 * Handler created at construction backs the post helpers. onDestroy empties and nulls it, and
 * later posts are dropped without error. Fragment replacement commits with state loss allowed and
 * prints rather than throws any exception.
 */
package app.framework.ui.base;

import jalvavex.ConfigHolder;

import com.lib.base.util.StatusBarUtils2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * BaseActivity
 */
public abstract class BaseActivity2 extends FragmentActivity {

  public Handler handler;

  public BaseActivity2() {
    handler = new Handler(Looper.getMainLooper());
  }

  @LayoutRes
  public abstract int getLayoutId();

  /**
   * 初始化界面
   */
  public abstract void initViews();

  /**
   * 获取参数
   */
  public void onExtrasReceived(@NonNull Bundle extras) {
  }

  /**
   * 设置状态栏
   */
  public void applyStatusBarStyle() {
    // Passes the inverse of the configured dark-mode flag as the second argument to the status bar
    // helper, so dark mode sends false.
    boolean darkStatusBar = ConfigHolder.getConfig().isDarkMode();
    StatusBarUtils2.makeStatusBarTransparent(this, !darkStatusBar);
  }

  /**
   * 封装替换设置
   */
  public void replaceFragment(Fragment fragment, @IdRes int id) {
    replaceFragmentOptionalBackStack(fragment, id, false);
  }

  public void replaceFragmentOptionalBackStack(Fragment fragment, @IdRes int id, boolean isAddBackStack) {
    try {
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
      beginTransaction.replace(id, fragment);

      if (isAddBackStack) {
        beginTransaction.addToBackStack(null);
      }

      // commitAllowingStateLoss lets the transaction run even after the activity state has been
      // saved, where commit would throw; such a change can be lost when the activity is restored.
      beginTransaction.commitAllowingStateLoss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void postDelayed(Runnable runnable,
                          long delayMillis) {
    // Copies the field to a local so the null check and the post use the same reference; once
    // onDestroy has nulled the field the runnable is silently dropped.
    Handler currentHandler = this.handler;
    if (currentHandler != null) {
      currentHandler.postDelayed(runnable, delayMillis);
    }
  }

  public void postToHandler(Runnable runnable) {
    Handler currentHandler = this.handler;
    if (currentHandler != null) {
      currentHandler.post(runnable);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Set before super.onCreate and setContentView so the views inflated afterwards pick up the
    // configured theme.
    setTheme(ConfigHolder.getConfig().getTheme());
    super.onCreate(savedInstanceState);

    applyStatusBarStyle();
    // Returning -1 from getLayoutId skips setContentView, leaving no content view set when
    // initViews runs.
    if (getLayoutId() != -1) {
      setContentView(getLayoutId());
    }

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      onExtrasReceived(extras);
    }

    initViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Handler currentHandler = this.handler;
    if (currentHandler != null) {
      // Passing null removes every pending callback and message, so delayed runnables do not run
      // after the activity is destroyed.
      currentHandler.removeCallbacksAndMessages(null);
      this.handler = null;
    }
  }

}
