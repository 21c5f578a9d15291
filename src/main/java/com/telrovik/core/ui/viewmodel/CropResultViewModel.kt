/*
 * Takes a cropped image path together with either a new feature entry or an existing record, opens
 * the feature route, and then processes the image. Records of type IMAGE_TO_AUDIO go through text
 * recognition; every other type is handed to ScanProcessor. A new entry is first turned into a
 * RecordEntity with a timestamped title and started progress, then inserted. Both processing paths
 * show loading, do their work in an IO coroutine and hide loading when they finish.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.BitmapUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.finishSafely
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.ImageRequestData
import com.telrovik.core.bean.Language
import com.telrovik.core.bean.TextRecognizeData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.dao.updateDataPath
import com.telrovik.core.func.IProcessorCallback
import com.telrovik.core.func.ScanProcessor
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.generateCacheFileName
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.utils.ActivityNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CropResultViewModel : BaseViewModel() {

    /**
     * Optional languages that are read only when scan extras are built; a null language leaves its
     * key out of the map.
     */
    var sourceLang: Language? = null
    var targetLang: Language? = null

    /**
     * A null entry or an empty source path shows a data-exception toast and stops before any
     * routing happens.
     */
    fun launchFeatureEntry(activity: FragmentActivity, data: FeatureEntryData?, srcPath: String?) {
        if (data == null || srcPath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        RouteUtils.open(activity, data, object : ICallback<Boolean> {
            override fun onResult(isSuccess: Boolean?) {
                // The Boolean from the route callback is ignored, so processing runs whatever
                // result the route reports.
                routeFeatureEntry(activity, data, srcPath)
            }
        })
    }

    fun launchRecordEntity(activity: FragmentActivity, entity: RecordEntity, tabType: String?) {
        // Only the stored source path is checked here; the type and tabType are passed to the
        // route unchanged.
        if (entity.srcPath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        RouteUtils.openFeature(activity, entity.type, entity.statisticsType,
            tabType, object : ICallback<Boolean> {
                override fun onResult(isSuccess: Boolean?) {
                    routeRecordEntity(activity, entity, tabType)
                }
            })
    }

    private fun routeFeatureEntry(activity: FragmentActivity, data: FeatureEntryData, srcPath: String?) {
        // An exact string match on the type picks the branch; any other value, null included, goes
        // to the scan path.
        if (data.type == "IMAGE_TO_AUDIO") {
            saveAndConvertToAudio(activity, data, srcPath)
        } else {
            saveAndHandleScan(activity, data, srcPath)
        }
    }

    private fun saveAndConvertToAudio(
        activity: Activity,
        data: FeatureEntryData,
        srcPath: String?
    ) {
        // 初始化记录实体
        val entity = data.toRecordEntity().apply {
            title = buildTimestampedName(data.featureName)
            this.srcPath = srcPath
            progress = RecordProgress.P_STARTED
        }
        // The entity is inserted before recognition starts, so the later updateDataPath call
        // refers to this same entity.
        insertEntity(entity)
        doTextToAudio(activity, entity)
    }

    private fun doTextToAudio(activity: Activity, entity: RecordEntity) {
        // 显示加载弹窗
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // The image at the source path is encoded to Base64 and sent as the recognition
            // request.
            RecordApi.recognizeText(ImageRequestData(BitmapUtils.filePathToBase64(entity.srcPath)),
                object : RequestCallback<TextRecognizeData?> {
                    override fun onSuccess(bean: TextRecognizeData?) {
                        // Only a non-null result with a non-empty item list counts as success; a
                        // null or empty result falls through to the failure toast below.
                        bean?.optItemList()?.takeIf { it.isNotEmpty()}?.run {
                            // 文本识别成功，将结果转成一个JSON文件保存
                            val resultFile = getResultFilePath(generateCacheFileName(""))
                            FileUtils.writeText(resultFile, JsonUtils2.toJson(bean))
                            updateDataPath(entity, resultFile)
                            // 跳转到文本转语音页面
                            ActivityNavigator.openTextToAudio(entity)
                            activity.finishSafely()
                            // Returns from onSuccess itself rather than from run, so the failure
                            // toast is skipped once navigation has happened.
                            return
                        }
                        ToastCompat.showShortToast(R.string.tip_text_recog_failed)
                    }

                    override fun onFail(code: Int, msg: String?) {
                        // 文本识别失败
                        ToastCompat.showShortToast(R.string.tip_text_recog_failed)
                    }

                    override fun onCompleted() {
                        // Loading is hidden here for both outcomes, since onSuccess and onFail do
                        // not hide it.
                        hideLoading()
                    }
                })
        }
    }

    /**
     * Builds the entity the same way as the audio path, but keeps the entry's tabType for the scan
     * extras.
     */
    private fun saveAndHandleScan(activity: FragmentActivity, data: FeatureEntryData, srcPath: String?) {
        val title = buildTimestampedName(data.featureName)
        val entity = data.toRecordEntity().apply {
            this.title = title
            this.srcPath = srcPath
            progress = RecordProgress.P_STARTED
        }
        insertEntity(entity)
        handleScanResult(activity, entity, data.tabType)
    }

    private fun routeRecordEntity(activity: FragmentActivity, entity: RecordEntity, tabType: String?) {
        if (entity.type == "IMAGE_TO_AUDIO") {
            doTextToAudio(activity, entity)
        } else {
            handleScanResult(activity, entity, tabType)
        }
    }

    private fun handleScanResult(activity: FragmentActivity, entity: RecordEntity, tabType: String?) {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // For example, with sourceLang code "en", a null targetLang and an empty tabType, the
            // map is {srcLang=en}. A language whose code is null still adds its key, with an empty
            // value.
            val extraData = hashMapOf<String, String>().apply {
                sourceLang?.let {
                    put("srcLang", it.code.orEmpty())
                }
                targetLang?.let {
                    put("tarLang", it.code.orEmpty())
                }
                if (!tabType.isNullOrEmpty()) {
                    put("tabType", tabType)
                }
            }
            ScanProcessor().dispatch(activity, entity.type, entity, extraData,
                object : IProcessorCallback {
                    override fun onSuccess() {
                        // The activity closes only on success; after a failure it stays open, and
                        // only a toast is shown.
                        hideLoading()
                        activity.finishSafely()
                    }

                    override fun onFail(msg: String?) {
                        hideLoading()
                        ToastCompat.showShortToast(R.string.tip_task_failed)
                    }
                })
        }
    }

}
