/*
 * Requests storage permission on start. The callback's onDenied opens the image picker and
 * onResult finishes the screen. A picked image is decoded into a bitmap and handed to CropActivity
 * with the entry data, and this screen then closes.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.util.ktx.finishSafely
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.utils.ActivityNavigator

import permission.callback.MultiPermissionCallback

@Route(path = "/ar/activity/imagepick")
class ImagePickActivity : FeatureEntryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtil.requestStoragePermission(this, object : MultiPermissionCallback() {
            override fun onResult(allGranted: List<String>?, deniedForever: List<String>?) {
                this@ImagePickActivity.finishSafely()
            }

            override fun onDenied(deniedPermission: List<String>?) {
                ActivityNavigator.openImagePicker(this@ImagePickActivity)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("ImagePickActivity", "onActivityResult: $requestCode, $resultCode")
        if (resultCode == RESULT_OK) {
            // Only request code 2 with returned data is handled. If decoding yields null or throws
            // inside runCatching, the activity stays open and falls through to super.
            if (requestCode == 2 && data != null) {
                kotlin.runCatching {
                    val bitmap: Bitmap? = BitmapFactory.decodeStream(contentResolver.openInputStream(data.data!!))
                    if (null != bitmap) {
                        CropActivity.launch(this, bitmap, entryData, false)
                        finishSafely()
                    }
                }
            }
        } else {
            // Any result other than OK, including a cancelled pick, closes the screen and skips
            // super.
            finishSafely()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

}
