/*
 * Base for dialog fragments. onCreate hands non-null arguments to onArgumentsReceived.
 * onCreateView inflates the subclass layout and passes it to onContentViewReady. onActivityCreated
 * styles the dialog window. Window setup recolours the platform title divider transparent, dims
 * whatever is behind the dialog to half, and replaces the window background with a transparent
 * drawable.
 */
package app.framework.ui.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 弹窗Fragment的base
 */
public abstract class BaseDialogFragment extends DialogFragment {
  /**
   * 封装替换设置
   */
  private void replaceChildFragment(@IdRes int id, BaseDialogFragment baseDialogFragment) {
    FragmentManager childFragmentManager = getChildFragmentManager();
    childFragmentManager.beginTransaction().replace(id, baseDialogFragment).commit();
  }

  /**
   * 获取参数
   */
  public void onArgumentsReceived(@NonNull Bundle arguments) {

  }

  public void onContentViewReady(View view) {

  }

  /**
   * 是否已添加且未分离、未移除
   */
  public boolean isActive() {
    // True only while the fragment is attached to its host, not detached and not in the middle of
    // being removed.
    return isAdded() && !isDetached() && !isRemoving();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setupDialogWindow(getDialog());
  }

  private void removeTitleDivider(Dialog dialog) {
    try {
      if (dialog != null && dialog.getContext() != null){
        // Resolves the platform titleDivider id by its full name at runtime; the view is
        // recoloured only if it is found, and any exception is printed instead of propagated.
        int idRes = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View view = dialog.findViewById(idRes);
        if (view != null) {
          view.setBackgroundColor(Color.TRANSPARENT);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setupDialogWindow(Dialog dialog) {
    if (dialog == null) {
      return;
    }
    removeTitleDivider(dialog);
    Window window = dialog.getWindow();
    if (window != null) {
      // 0.5F dims the content behind the dialog to half brightness, and the transparent drawable
      // replaces the window's own background.
      window.setDimAmount(0.5F);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      onArgumentsReceived(arguments);
    }
  }

  public abstract int getLayoutId();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View inflate = inflater.inflate(getLayoutId(), container, false);
    onContentViewReady(inflate);
    return inflate;
  }


}
