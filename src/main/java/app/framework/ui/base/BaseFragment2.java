/*
 * Base for plain fragments. onCreate passes non-null arguments to onArgumentsReceived.
 * onCreateView inflates getLayoutId() without attaching it and hands the view to
 * onContentViewReady before returning it. isActive reports whether the fragment is added and
 * neither detached nor being removed.
 */
package app.framework.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 自定义一个外层Fragment
 */
public abstract class BaseFragment2 extends Fragment {
  /**
   * 自定义封装替换设置
   */
  private void replaceChildFragment(@IdRes int id, BaseFragment2 baseFragment2) {
    FragmentManager childFragmentManager = getChildFragmentManager();
    childFragmentManager.beginTransaction().replace(id, baseFragment2).commit();
  }

  public void onArgumentsReceived(@NonNull Bundle arguments) {

  }

  public void onContentViewReady(View view) {

  }

  public boolean isActive() {
    return isAdded() && !isDetached() && !isRemoving();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Arguments are delivered during onCreate, before onCreateView, so the hook runs while no
    // content view exists yet.
    if (arguments != null) {
      onArgumentsReceived(arguments);
    }
  }

  public abstract int getLayoutId();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View inflate = inflater.inflate(getLayoutId(), container, false);
    onContentViewReady(inflate);
    return inflate;
  }
}
