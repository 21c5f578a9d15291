package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google's CameraView library (com.google.android.cameraview, not served): the
 * members the scan camera page calls, on the platform's android.hardware.Camera (the device; on
 * the host, Robolectric's shadow camera). No preview surface is drawn. A picture is handed to the
 * callbacks as the camera's JPEG bytes; while one is being delivered, another takePicture() is
 * ignored, as a camera whose preview has stopped takes none.
 */
public class CameraView extends FrameLayout {

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;
    private boolean autoFocus;
    private int flash = FLASH_OFF;
    private boolean capturing;

    public CameraView(Context context) {
        super(context);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        applyParameters();
    }

    public void setFlash(int flash) {
        this.flash = flash;
        applyParameters();
    }

    public void start() {
        camera = Camera.open();
        applyParameters();
        camera.startPreview();
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            for (Callback callback : callbacks) {
                callback.onCameraClosed(this);
            }
        }
    }

    public void takePicture() {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        camera.takePicture(null, null, (data, cam) -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPictureTaken(this, data);
            }
            capturing = false;
            if (camera != null) {
                camera.startPreview();
            }
        });
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        // No check of the camera's supported modes, unlike CameraView, which falls back when a
        // flash or focus mode is unsupported.
        Camera.Parameters parameters = camera.getParameters();
        String[] modes = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO};
        parameters.setFlashMode(modes[flash]);
        parameters.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED);
        camera.setParameters(parameters);
    }
}
