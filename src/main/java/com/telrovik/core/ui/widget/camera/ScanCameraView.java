/*
 * Stacks a camera preview with a mask overlay on top of it, and turns each captured JPEG into the
 * part of the image that lay under the overlay window. On a capture, the preview's callback
 * forwards the raw bytes to an optional outside callback, cancels any earlier compose, shows a
 * loading dialog and starts a ComposePicRunnable on a pool thread. That runnable receives the view
 * size and the overlay's rect. It rotates, center-crops and scales the image to the view size and
 * then cuts out the window. Its result comes back through composeCallback, which posts to the main
 * thread to dismiss the dialog and either open the crop screen or show a failure toast. setType
 * must run before the first capture, and release ends the flow by nulling the handler.
 */
package com.telrovik.core.ui.widget.camera;

import ui.dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.cameraview.CameraView;
import com.lib.base.compat.ToastCompat;
import com.lib.base.thread.TaskExecutor;
import com.lib.base.util.LogUtils2;
import com.telrovik.core.bean.FeatureEntryData;
import com.telrovik.core.ui.activity.CropActivity;

import java.lang.ref.WeakReference;

/**
 * 相机View
 */
public class ScanCameraView extends FrameLayout {

    private CameraView cameraView;
    private boolean started = false;
    private MaskView maskView;
    private FeatureEntryData featureData = null;
    private CameraView.Callback pictureCallback;
    private ComposePicRunnable composeRunnable;
    private boolean autoCrop;
    /**
     * composeCallback posts through this handler because the runnable calls back from a pool
     * thread; release sets it to null, after which late results are dropped.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    public static final String TAG = "Camera2345";
    // 拍摄后将图片处理成需要返回的数据的回调
    private ComposePicRunnable.ComposePicCallback composeCallback = new ComposePicRunnable.ComposePicCallback() {
        @Override
        public void onCancel() {
            // mainHandler is null after release, so a cancel that arrives later does nothing.
            if (mainHandler==null){
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onFinish(boolean success, final Bitmap result) {
            if (mainHandler==null){
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // On success the crop screen receives the bitmap, the feature data and the
                    // autoCrop flag, and the hosting Activity is finished so the camera screen
                    // closes.
                    if (success) {
                        Context context = getContext();
                        CropActivity.launch(context, result, featureData, autoCrop);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    } else {
                        ToastCompat.showLongToast("图片获取失败，请重试");
                    }
                }
            });
        }
    };


    public ScanCameraView(@NonNull Context context) {
        this(context, null);
    }

    public ScanCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraView(context);
    }

    private void initCameraView(Context context) {
        cameraView = new CameraView(getContext());
        addView(cameraView);
        setupCameraCallback();
    }

    public void setAutoCrop(boolean crop) {
        this.autoCrop = crop;
    }

    private void setupCameraCallback() {
        cameraView.setAutoFocus(true);
        // Each captured picture cancels any compose still running, shows one loading dialog, and
        // starts a new compose on the pool.
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                if (pictureCallback != null) {
                    pictureCallback.onPictureTaken(cameraView, data);
                }
                // The outside callback gets the bytes before the superclass call and before
                // compose work starts.
                super.onPictureTaken(cameraView, data);
                //拍照后根据参数，去拼接成需要的图片
                if (composeRunnable != null) {
                    composeRunnable.cancel();
                }
                Context dialogContext = getContext();
                if (loadingDialog == null && dialogContext instanceof Activity) {
                    loadingDialog = LoadingDialog.show((Activity) dialogContext);
                }
                // Requires setType to have been called, because maskView is read here; the width
                // and height are taken at capture time.
                composeRunnable = new ComposePicRunnable(data, getWidth(), getHeight(), maskView.getMaskRect(), featureData, autoCrop, composeCallback);
                TaskExecutor.executeOnPool(composeRunnable);
            }
        });

    }

    /**
     * Each call adds one more overlay child on top of the others; maskView and the window used for
     * cropping refer to the most recent one.
     */
    public void setType(@NonNull FeatureEntryData entryData) {
        this.featureData = entryData;
        maskView = CameraOverlayFactory.createOverlay(entryData.getType(), getContext());
        addView(maskView);
    }

    public void setPictureCallback(CameraView.Callback callback) {
        this.pictureCallback = callback;
    }

    public void turnFlashOff() {
        if (cameraView!=null){
            cameraView.setFlash(0);
        }

    }

    public void stopPreview() {
        if (cameraView!=null){
            cameraView.stop();
        }
    }

    public boolean isAutoCrop() {
        return this.autoCrop;
    }

    /**
     * The started flag is set once and never cleared, so this starts the camera at most once per
     * instance.
     */
    public void startCamera() {
        if (cameraView != null && !started) {
            cameraView.start();
            started = true;
        }
    }

    /**
     * The compose is cancelled first so that any checkpoint it has not yet reached reports a
     * cancel; removing queued messages and nulling the handler then discards any result posted
     * afterwards.
     */
    public void release() {
        if (composeRunnable != null) {
            composeRunnable.cancel();
        }
        if (cameraView!=null){
            cameraView.stop();
        }

        if (mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

    }

    public void turnFlashOn() {
        if (cameraView!=null){
            cameraView.setFlash(2);
        }
    }

    public void capture() {
        if (cameraView != null) {
            cameraView.takePicture();
        }
    }

    /**
     * Static, so it holds no reference to the view; it reaches its listener only through the weak
     * reference.
     */
    public static class ComposePicRunnable implements Runnable {

        private final byte[] imageData;
        /**
         * Set from the main thread by cancel and read before each costly bitmap step, so a newer
         * capture or release stops the work between steps.
         */
        private boolean cancelled;
        private RectF maskRect;
        private final int viewHeight;
        private final int viewWidth;
        private final FeatureEntryData featureData;
        private final boolean autoCrop;
        private final WeakReference<ComposePicCallback> callbackRef;

        public ComposePicRunnable(byte[] data, int viewWidth, int viewHeight, RectF rectF, FeatureEntryData featureData, boolean autoCrop, ComposePicCallback callback) {

            this.imageData = data;
            this.cancelled = false;
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
            // When rectF is null, maskRect stays null and run ends with onCancel after cropping.
            if (rectF != null) {
                this.maskRect = rectF;
            }
            this.featureData = featureData;
            this.autoCrop = autoCrop;
            this.callbackRef = new WeakReference<>(callback);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (imageData == null || cancelled) {

                LogUtils2.logInfo(TAG, " Compose  Pic cancel");
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // The rotation is read from the EXIF data in the raw JPEG, and the decoded bitmap is
            // rotated so its orientation matches the preview.
            int degree = com.google.android.cameraview.ExifUtil.getRotationDegrees(imageData);
            Matrix m = null;
            if (degree != 0 && bitmap != null) {
                m = new Matrix();
                m.setRotate(degree);
                if (cancelled) {
                    LogUtils2.logInfo(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            // A failed decode or an unmeasured view reports onFinish(false), which shows the retry
            // toast, rather than a silent cancel.
            if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onFinish(false, null);
                }
                return;
            }
            LogUtils2.logInfo(TAG, " camera bitmap h = " + bitmap.getHeight() + "  w = " + bitmap.getWidth());
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            int cropWidth;
            int cropHeight;
            float bitmapRatio = bitmapHeight * 1.0f / bitmapWidth;
            float viewRatio = viewHeight * 1.0f / viewWidth;
            Bitmap cropBitMap;
            LogUtils2.logInfo(TAG, " cropBitmap create start view h = " + viewHeight + "  w = " + viewWidth);

            // This is a center-crop to the view's aspect ratio. For a 1080x2400 bitmap and a
            // 1080x1920 view (2.22 > 1.78), cropHeight = 1080*1920/1080 = 1920, which starts at y
            // = 240 with scale 1.0.
            if (bitmapRatio > viewRatio) {
                //图片更高，按宽度缩放并裁剪高度
                cropHeight = bitmapWidth * viewHeight / viewWidth;

                float height_ratio = 1f * viewWidth / (bitmapWidth * 1.0f);

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(height_ratio, height_ratio);
                if (cancelled) {
                    LogUtils2.logInfo(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                // After scaling, cropBitMap has roughly the view's pixel size, so maskRect, which
                // is in view coordinates, can index it directly.
                cropBitMap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - cropHeight) / 2, bitmapWidth, cropHeight, scaleMatrix, true);
                LogUtils2.logInfo(TAG, " cropBitmap create success h = " + cropBitMap.getHeight() + "  w = " + cropBitMap.getWidth());

            } else {
                //图片更宽，按高度缩放并裁剪宽度
                cropWidth = viewWidth * bitmapHeight / viewHeight;
                // For a 3000x4000 bitmap and a 1080x1920 view, cropWidth = 1080*4000/1920 = 2250,
                // which starts at x = 375; the scale is 1920/4000 = 0.48, so the result is about
                // 1080x1920.
                float width_ratio = 1f * viewHeight / (bitmapHeight * 1.0f);

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(width_ratio, width_ratio);
                if (cancelled) {
                    LogUtils2.logInfo(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                cropBitMap = Bitmap.createBitmap(bitmap, (bitmapWidth - cropWidth) / 2, 0, cropWidth, bitmapHeight, scaleMatrix, true);
                LogUtils2.logInfo(TAG, " cropBitmap create success h = " + cropBitMap.getHeight() + "  w = " + cropBitMap.getWidth());

            }
            bitmap.recycle();


            // A zero-sized window gives a silent cancel rather than a failure toast.
            if (maskRect == null || (maskRect.width() == 0 || maskRect.height() == 0)) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            LogUtils2.logInfo(TAG, " resultBitmap create start rect h = " + maskRect.height() + "  w = " + maskRect.width());

            if (cancelled) {
                LogUtils2.logInfo(TAG, " Compose  Pic cancel");
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }

            // The window coordinates are truncated to ints before the cut-out.
            Bitmap resultBitMap = Bitmap.createBitmap(cropBitMap, (int) maskRect.left, (int) maskRect.top, (int) maskRect.width(), (int) maskRect.height());
            LogUtils2.logInfo(TAG, " resultBitmap create success h = " + resultBitMap.getHeight() + "  w = " + resultBitMap.getWidth());


            cropBitMap.recycle();
            // The result bitmap goes to the callback, which hands it to the crop screen.
            ComposePicCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFinish(true, resultBitMap);
            }
        }

        /**
         * Both methods are called on the pool thread. onCancel covers cancellations, an empty
         * decoded size and a missing or empty window; onFinish(false, null) covers a failed decode
         * and an unmeasured view.
         */
        interface ComposePicCallback {

            void onCancel();

            void onFinish(boolean success, Bitmap result);
        }
    }


}
