/*
 * Camera page that sets its viewfinder type from the entry data, turns on automatic cropping and
 * captures a photo when the button is tapped. The camera starts in every onResume and is stopped
 * and released in onDestroy, before super.onDestroy.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.core.ui.widget.camera.ScanCameraView

/**
 * 拍照页：相机取景（按功能类型叠加取景框），拍照后进入裁剪页
 */
@Route(path = "/ar/activity/camera")
open class ScanCameraBaseActivity : FeatureEntryActivity() {

    private val cameraView: ScanCameraView by lazyActivityView(R.id.scan_camera_view)
    private val captureButton: View by lazyActivityView(R.id.tv_capture)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_camera)
        // With no entry data, the view keeps its default type.
        entryData?.let { cameraView.setType(it) }
        cameraView.setAutoCrop(true)
        captureButton.setOnClickListener {
            // A tap that comes too soon after the previous one does not capture.
            if (!ClickUtils.isFastClick()) {
                cameraView.capture()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        cameraView.startCamera()
    }

    override fun onDestroy() {
        // The preview stops before release, and both happen before super.onDestroy.
        cameraView.stopPreview()
        cameraView.release()
        super.onDestroy()
    }
}
