/*
 * Shows a bitmap in a crop view and lets the user choose automatic edge detection or the whole
 * image. On confirm, it saves the cropped result off the main thread and then opens the result
 * screen. The bitmap travels through the static pendingBitmap rather than the intent: launch
 * stores it, and readIntent moves it into sourceBitmap and clears the static field, so each
 * handed-over bitmap is taken once. The activity then owns sourceBitmap and recycles it in
 * onDestroy. Back presses go through a give-up dialog before the screen closes.
 */
package com.telrovik.core.ui.activity;

import ui.dialog.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.thread.TaskExecutor;
import app.env.util.ActivityUtils;
import com.lib.base.util.ClickUtils;
import com.lib.base.util.StatusBarUtils2;
import com.telrovik.R;
import com.telrovik.core.bean.FeatureEntryData;
import com.telrovik.core.func.SaveBitmapRunnable;
import com.telrovik.core.ui.dialog.TwoButtonDialog;
import com.telrovik.core.utils.ActivityNavigator;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropActivity extends ImmersiveActivity implements View.OnClickListener {

    // 待裁剪的图片，由启动方传入，打开页面后移交给 sourceBitmap
    private static Bitmap pendingBitmap;

    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_AUTO_CROP = "extra_auto";
    private Bitmap sourceBitmap;
    private CropImageView cropImageView;
    private FeatureEntryData entryData;
    private boolean autoCrop;
    private boolean confirmDialogShown = false;
    private SaveBitmapRunnable saveRunnable;

    public static void start(Context context, Bitmap bitmap, FeatureEntryData entryData) {
        launch(context, bitmap, entryData, true);
    }

    public static void launch(Context context, Bitmap bitmap, FeatureEntryData entryData, boolean autoCrop) {
        // A null context or bitmap starts nothing and leaves pendingBitmap unchanged.
        if (context == null || bitmap == null) {
            return;
        }
        pendingBitmap = bitmap;
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_DATA, entryData);
        intent.putExtra(EXTRA_AUTO_CROP, autoCrop);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP with SINGLE_TOP hands
        // a new request to a running instance through onNewIntent instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        initWindow();
        StatusBarUtils2.makeStatusBarTransparent(this, false);
        setContentView(R.layout.activity_crop_pic);
        StatusBarUtils2.applyStatusBarPadding(findViewSafely(R.id.title_bar));
        readIntent(getIntent());
        initViews();
    }

    private void readIntent(Intent intent) {
        // Because the static field is cleared after each take, a readIntent with no new launch
        // before it sets sourceBitmap to null.
        sourceBitmap = pendingBitmap;
        pendingBitmap = null;
        if (null != intent) {
            entryData = intent.getParcelableExtra(EXTRA_DATA);
            // A missing auto-crop extra defaults to true, and start() always passes true.
            autoCrop = intent.getBooleanExtra(EXTRA_AUTO_CROP, true);
        }
    }

    private void initViews() {
        cropImageView = findViewSafely(R.id.iv);
        findClickableView(R.id.fl_auto, this);
        findClickableView(R.id.fl_all, this);
        findClickableView(R.id.fl_sure, this);
        cropImageView.setAutoScanEnable(autoCrop);
        if (null != sourceBitmap) {
            cropImageView.setImageToCrop(sourceBitmap);
        }
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }
        // Rapid repeat taps are dropped before any button is handled.
        if (ClickUtils.isFastClick()) {
            return;
        }
        final int id = view.getId();
        switch (id) {
            case R.id.fl_auto:
                if (null != cropImageView) {
                    // Reloading the source image with auto scan enabled makes the view detect the
                    // crop area again.
                    cropImageView.setAutoScanEnable(true);
                    cropImageView.setImageToCrop(sourceBitmap);
                }
                break;
            case R.id.fl_all:
                if (null != cropImageView) {
                    cropImageView.setFullImgCrop();
                }
                break;
            case R.id.fl_sure:
                if (null != cropImageView) {
                    Bitmap bitmap = cropImageView.crop();
                    // After the first save starts, saveRunnable stays set, so later confirm taps
                    // do not start another save, nor show a dialog that no listener dismisses.
                    if (null != bitmap && null == saveRunnable) {
                        final LoadingDialog loadingDialog = LoadingDialog.show(this);
                        saveRunnable = new SaveBitmapRunnable(this, bitmap, entryData, 1);
                        saveRunnable.setListener(path -> {
                            // The save listener may fire after the user has left; navigation and
                            // finish happen only while the activity is alive, but the loading
                            // dialog is dismissed in either case.
                            if (!ActivityUtils.isFragmentActivityDestroyed(this)) {
                                ActivityNavigator.openCropResultWithFeature(entryData, path);
                                finish();
                            }
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                        });
                        TaskExecutor.executeOnPool(saveRunnable);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows the give-up dialog. The next one closes the screen, as
        // does the dialog's confirm button, which calls onBackPressed again.
        if (!confirmDialogShown) {
            showGiveUpDialog();
            confirmDialogShown = true;
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveUpDialog() {
        TwoButtonDialog.create(this)
                .setTitleText(R.string.give_up_crop_pic)
                .setContentText(R.string.delete_pic_when_back)
                .setCenter(true)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.sure)
                .setNegativeListener(this::onCancelGiveUp)
                .setPositiveListener(this::onConfirmGiveUp)
                .show();
    }

    private void onCancelGiveUp(TwoButtonDialog dialog) {
        // Resetting the flag makes the next back press ask again.
        confirmDialogShown = false;
    }

    private void onConfirmGiveUp(TwoButtonDialog dialog) {
        onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        if (null != sourceBitmap) {
            cropImageView.setImageToCrop(sourceBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmap this activity took from pendingBitmap and cancels any save still
        // running.
        if (null != sourceBitmap) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (null != saveRunnable) {
            saveRunnable.cancel();
        }
    }
}
