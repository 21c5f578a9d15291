/*
 * Shared base for the SDK's permission dialogs. Subclasses supply a layout and their positive and
 * negative button views. This class dims the window, makes it transparent and fixed-width, makes
 * the dialog non-cancelable and binds both buttons. Order matters: onViewCreated calls initViews,
 * then onActivityCreated styles the window and asks for the buttons, so subclasses must find their
 * button views in initViews. A dialog recreated from saved state dismisses itself, because its
 * listener fields are not saved and a recreated instance would have none.
 */
package com.galdetix.permissionsdk.ui.dialog;

import permission.util.Logger;

import app.listener.ThrottledClickListener;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnLimitClickListener;

import permission.config.PermissionDialogConfig;

/**
 * Base class for all permission SDK dialogs.
 * <p>
 * Provides:
 * <ul>
 *   <li>Non-cancelable toggle</li>
 *   <li>Unified positive / negative button click binding</li>
 *   <li>Dismissal of instances restored from saved state</li>
 * </ul>
 */
public abstract class AbstractPmsDialog extends DialogFragment {

    public static final int ACTION_NEGATIVE = 0;
    public static final int ACTION_POSITIVE = 1;

    /**
     * Primary click receiver, set through setConfirmClickListener. It may stay null; clicks then
     * reach only the legacy listener, and negative still dismisses.
     */
    private OnConfirmClickListener confirmListener;

    /**
     * Public older listener. It is called after confirmListener on every click, and the privacy
     * dialog also passes it to PrivacyTextHelper.
     */
    @Deprecated
    public OnConfirmClickListener legacyConfirmListener = null;
    @Deprecated
    public PermissionDialogConfig legacyUiConfig = null;

    /**
     * True from onViewCreated until dismiss, dismissAllowingStateLoss or onDestroy; read through
     * getViewCreated.
     */
    private boolean viewCreated = false;

    /**
     * Hook for subclasses to customize the dialog after the window style is applied.
     */
    public void onDialogCreated(@NonNull Dialog dialog) { }

    /**
     * Runs last in onActivityCreated, after the onDialogCreated hook, so a subclass hook cannot
     * leave the dialog cancelable by back press or outside touch.
     */
    private void applyNonCancelable(Dialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Looks up the framework title divider by resource name; if no view is found nothing changes.
     * Any exception is printed and swallowed so dialog setup continues.
     */
    private void hideTitleDivider(Dialog dialog) {
        try {
            if (dialog == null || dialog.getContext() == null) {
                return;
            }
            View titleDivider = dialog.findViewById(dialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the content behind to 0.5 and clears the window background so only the inflated layout
     * is drawn. Width comes from R.dimen.pms_dialog_width and height wraps the content.
     */
    final void applyWindowStyle(Dialog dialog) {
        if (dialog != null) {
            hideTitleDivider(dialog);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setDimAmount(0.5f);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWindow.setLayout((int) getResources().getDimension(R.dimen.pms_dialog_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public boolean getViewCreated() {
        return viewCreated;
    }

    public void setConfirmClickListener(OnConfirmClickListener confirmClickListener) {
        this.confirmListener = confirmClickListener;
    }

    /**
     * Reset after the framework dismisses, so a later show reads false until its view is created
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        viewCreated = false;
    }

    /**
     * Same reset as dismiss; this variant is also reached from onViewStateRestored.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        viewCreated = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Final so subclasses cannot change the styling and binding order. It runs after onViewCreated
     * and initViews, so the button getters can already return their views.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog may return null; window styling is then skipped but the buttons are still
        // bound.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            applyWindowStyle(dialog);
            onDialogCreated(dialog);
            applyNonCancelable(dialog);
        }

        // Queried once here. A null return skips binding for that button, and a view swapped in
        // later gets no listener.
        View btnPositive = getPositiveButton();
        View btnNegative = getNegativeButton();

        if (btnPositive != null) {
            // A positive click does not dismiss; closing is left to the listeners.
            btnPositive.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onPositiveClick(v);
                    }
                    if (legacyConfirmListener != null) {
                        legacyConfirmListener.onPositiveClick(v);
                    }
                }
            }));
        }

        if (btnNegative != null) {
            btnNegative.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onNegativeClick(v);
                    }
                    if (legacyConfirmListener != null) {
                        legacyConfirmListener.onNegativeClick(v);
                    }
                    // A negative click always dismisses once both listeners have run, even if
                    // neither is set.
                    dismiss();
                }
            }));
        }
    }

    /**
     * Subclass exposes its layout resource.
     */
    public abstract int getLayoutRes();

    /**
     * Subclass reports the view claimed as the "positive" action button.
     * Return null to skip binding.
     */
    public abstract View getPositiveButton();

    /**
     * Subclass reports the view claimed as the "negative" action button.
     * Return null to skip binding.
     */
    public abstract View getNegativeButton();

    /**
     * Called from onViewCreated with viewCreated already true; subclasses look up their views
     * here.
     */
    public abstract void initViews(@NonNull View view, @Nullable Bundle savedInstanceState);

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        initViews(view, savedInstanceState);
    }

    /**
     * Marks the saved state so {@link #onViewStateRestored(Bundle)} can detect
     * a restored instance.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Every bundle this dialog saves carries the flag, so onViewStateRestored can tell a
        // recreated instance from a fresh one.
        outState.putBoolean("isRestored", true);
        super.onSaveInstanceState(outState);
        Logger.log("onSaveInstanceState " + getClass().getSimpleName());
    }

    /**
     * Dismisses the dialog when it was restored from saved state.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh show passes a null bundle and returns here. A recreated instance is closed
        // instead of showing without handlers.
        if (savedInstanceState == null
                || !savedInstanceState.getBoolean("isRestored")) {
            return;
        }
        // The state-loss variant is used because this runs during restore; any exception is
        // printed and ignored.
        try {
            dismissAllowingStateLoss();
            Logger.log("onViewStateRestored dismissAllowingStateLoss " + getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag when the fragment is destroyed without a dismiss call.
        viewCreated = false;
    }
}
