/*
 * Splash screen that runs the privacy permission check on its first resume only. When the check
 * reports back through onDenied, it starts the remote config fetch and then either shows the
 * one-time guide pager or goes straight to the main screen. onCreate creates the presenter with
 * this activity as its view, and onDestroy detaches it. The guide's enter button and the fallback
 * path both end in gotoMainActivity, which finishes this screen.
 */
package com.telrovik.core.ui.flash.view;

import permission.callback.MultiPermissionCallback;

import dialog.model.DialogContent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.util.CollectionUtils;
import com.lib.base.util.MmkvStore;
import com.lib.base.util.StatusBarUtils2;
import com.lib.base.util.ViewUtils;
import com.telrovik.R;
import com.telrovik.core.permission.PermissionUtil;
import com.telrovik.core.ui.flash.presenter.FlashPresenter;

import java.util.List;

public class FlashActivity extends ImmersiveActivity implements IFlashView {
    private FrameLayout guideContainer;
    private FlashPresenter presenter;
    private boolean permissionRequested = false;

    /**
     * Returns true only when the guide is actually shown. The shown flag is stored before the view
     * is built, so later launches skip the guide even if the user leaves before tapping enter.
     */
    @Override
    public boolean addSampleGuide() {
        List<DialogContent> list = presenter.buildGuideItems();
        if (CollectionUtils.isListEmpty(list)) {
            return false;
        }

        boolean isShow = MmkvStore.getBoolIn("main", "key_guide_show", false);
        if (!isShow) {
            MmkvStore.putBoolIn("main", "key_guide_show", true);
            SampleGuideView guideView = new SampleGuideView(this);
            guideView.setData(list);
            guideView.setClickListener(this::gotoMainActivity);
            // Clearing the container first keeps exactly one guide view in it.
            ViewUtils.removeAllViews(guideContainer);
            guideContainer.addView(guideView);
            return true;
        }
        return false;
    }

    @Override
    public void gotoMainActivity() {
        // The target activity is named by a string, so renaming that class breaks this only at
        // runtime.
        startActivity(new Intent().setClassName(this, "com.telrovik.core.ui.activity.MainActivity"));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        initWindow();
        StatusBarUtils2.makeStatusBarTransparent(this, false);
        setContentView(R.layout.activity_flash);
        guideContainer = findViewSafely(R.id.fl_container);
        presenter = new FlashPresenter();
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps the check from running again each time the screen resumes, for example
        // after the permission prompt closes.
        if (!permissionRequested) {
            permissionRequested = true;
            PermissionUtil.checkPrivacy(this, new MultiPermissionCallback() {
                @Override
                public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                }

                // The launch flow continues only from this callback, because onResult does
                // nothing.
                @Override
                public void onDenied(List<String> grantedPermissions) {
                    presenter.loadRemoteConfig();
                    if (!addSampleGuide()) {
                        presenter.gotoMain();
                    }
                }
            });
        }
    }
}
