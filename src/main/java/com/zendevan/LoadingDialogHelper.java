/*
 * Shows a loading overlay by adding an inflated layout to the activity's content view, which is
 * tracked in static fields, and removes it again on dismiss. isShowing scans the content view's
 * children for the overlay's tag, so it reflects what is actually attached. Only one overlay
 * exists at a time, because show first dismisses any visible one.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * loading dialog
 *
 */

public class LoadingDialogHelper {

    private static String loadingTag = "tag_frame_layout";
    private static FrameLayout loadingView;
    private static ViewGroup container;

    public static void show(Activity activity, String hint) {
        if (activity == null) {
            return;
        }
        if (isShowing()) {
            // dismiss also nulls loadingView, so a fresh layout is inflated below instead of
            // re-adding a view that is already attached.
            dismiss();
        }
        if (null == loadingView) {
            loadingView = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.loading_dialog_belongto_uc2345, null);
        }

        TextView textView = loadingView.findViewById(R.id.id_tv_loadingmsg);
        // A null hint keeps the layout's default text.
        if (hint != null) {
            textView.setText(hint);
        }
        loadingView.setTag(loadingTag);
        container = findContentView(activity);
        container.addView(loadingView);

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void dismiss(){
        if(loadingView != null && container != null){
            container.removeView(loadingView);
        }
        loadingView = null;
        container = null;
    }

    public static void reset() {
        // Drops the references without detaching the view, so isShowing turns false even if the
        // overlay is still on screen.
        loadingView = null;
        container = null;
    }

    private static ViewGroup findContentView(Activity activity) {
        if (null != activity) {
            return (ViewGroup) activity.findViewById(android.R.id.content);
        }
        return null;
    }

    public static boolean isShowing(){
        if(container != null){
            for (int i = 0; i < container.getChildCount(); i++) {
                if( container.getChildAt(i).getTag() != null && container.getChildAt(i).getTag().equals(loadingTag)){
                    return true;
                }
            }
        }
        return false;
    }


}
