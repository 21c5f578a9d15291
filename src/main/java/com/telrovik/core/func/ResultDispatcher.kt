/*
 * Routes a saved recognition record to the screen that shows it, with two entry points.
 * dispatchRecord sends two text or audio types to their own screens and passes the rest to
 * handleFileEntry. handleFileEntry checks the source path, whether it is a URL or a local file,
 * and opens an image crop screen or a file picker. showResult sends the listed special types to
 * dedicated screens, an audio resPath to openResult, and everything else to toScanResult. For
 * JSON-backed types, toScanResult reads the data file on an IO coroutine and then starts the
 * result activity from a Main coroutine while a loading dialog is showing.
 */
package com.telrovik.core.func

import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import app.ocr.TaskType
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.ui.activity.AreaResultActivity
import com.telrovik.core.ui.activity.FilePickActivity
import com.telrovik.core.ui.activity.FileResultActivity
import com.telrovik.core.ui.activity.HomeworkEnResultActivity
import com.telrovik.core.ui.activity.HomeworkMathResultActivity
import com.telrovik.core.ui.activity.ObjectsRecognizeResultActivity
import com.telrovik.core.ui.activity.TextRecognizeResultActivity
import com.telrovik.core.utils.ActivityNavigator
import com.smart.scan.lib.data.AnimalPlant
import com.smart.scan.lib.data.Currency
import com.smart.scan.lib.data.Food
import com.smart.scan.lib.data.Fruit
import com.smart.scan.lib.data.Landmark
import com.smart.scan.lib.data.Logo
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.data.Scene
import com.smart.scan.lib.data.Wine
import com.smart.scan.lib.data.homework.en.CompositionContext
import com.smart.scan.lib.data.homework.math.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.dialog.LoadingDialog
import java.io.File

/**
 * 结果分发器
 * 负责根据识别类型分发到对应的结果页面
 */
class ResultDispatcher {

    /**
     * All members live in the companion object, so callers use them without an instance, and
     * nothing here keeps state between calls.
     */
    companion object {

        /**
         * 展示标识类识别结果（通用方法）
         *
         * @param activity Activity 上下文
         * @param entity RecordEntity 记录实体
         * @param clazz 数据类 Class
         * @param extras 额外参数
         */
        private fun <T : OutputItemData> processObjectRecogResult(
            activity: FragmentActivity,
            entity: RecordEntity,
            clazz: Class<T>,
            extras: Map<String, String>
        ) {
            // This helper reads dataPath, the parsed result file, not srcPath or resPath; when the
            // path is null or empty only a toast appears and no dialog is shown.
            val filePath = entity.dataPath
            if (filePath.isNullOrEmpty()) {
                ToastCompat.showShortToast(R.string.tip_document_not_exist)
                return
            }

            // The dialog is shown before the background work starts and is dismissed only after
            // the result activity has been started; the safe call below allows show to return
            // null.
            val loadingDialog = LoadingDialog.show(activity)
            // Reading and parsing run off the main thread; a second scope on Dispatchers.Main is
            // then needed because starting the activity and dismissing the dialog touch the UI.
            CoroutineScope(Dispatchers.IO).launch {
                val jsonStr = FileUtils.getFileOrNull(filePath)
                // The whole file text is parsed as a list of clazz elements, so the data file is
                // expected to hold an array of the given result type.
                val fileObject = JsonUtils2.fromJsonList(jsonStr, clazz)
                CoroutineScope(Dispatchers.Main).launch {
                    ObjectsRecognizeResultActivity.start(entity, fileObject, extras)
                    loadingDialog?.dismiss()
                }
            }
        }

        /**
         * 展示文件详情页
         * 文件不存在时弹出提示
         * @param entity RecordEntity 记录实体
         * @param fileType 文件类型
         */
        private fun handleFileEntry(entity: RecordEntity, fileType: String?) {
            // Uses srcPath, the original input, and not the dataPath or resPath used by the result
            // screens.
            val path = entity.srcPath
            if (path.isNullOrEmpty()) {
                // A null or empty source path only shows this toast and opens nothing.
                ToastCompat.showLongToast("数据异常,文件已毁坏,请删除此条目")
            } else if (URLUtil.isValidUrl(path)) {
                // 这是一个 url
                if (FileTypes.isImageFile(path)) {
                    // 这是一张图片
                    ActivityNavigator.openCropResult(entity, fileType)
                } else {
                    // 这是其他类型
                    FilePickActivity.start(entity)
                }
            } else {
                // 这是一个本地文件
                val file = File(path)
                // Both checks must pass, so a directory at the path is treated the same as a
                // missing file.
                if (file.exists() && file.isFile) {
                    // 文件存在
                    if (FileTypes.isImageFile(file.name)) {
                        // 这是一张图片
                        ActivityNavigator.openCropResult(entity, fileType)
                    } else {
                        // 这是其他类型
                        FilePickActivity.start(entity)
                    }
                } else {
                    // 文件不存在
                    ToastCompat.showLongToast("数据异常,文件已毁坏,请删除此条目")
                }
            }
        }

        /**
         * 分发记录点击事件
         * @param entity RecordEntity
         * @param fileType 文件类型
         */
        fun dispatchRecord(entity: RecordEntity, fileType: String?) {
            // Only these two types skip handleFileEntry; any other type goes through the source
            // path check, even types that showResult treats specially.
            if (entity.type == "IMAGE_TO_AUDIO") {
                // 图片转语音，跳转到新页面
                ActivityNavigator.openTextToAudio(entity)
            } else if (entity.type == "TEXT_TRANS") {
                // 文本翻译，跳转到新页面
                ActivityNavigator.openTextTrans(entity)
            } else {
                // Example: a record with srcPath "/sdcard/a.pdf" that exists is a local file and
                // not an image, so FilePickActivity opens.
                handleFileEntry(entity, fileType)
            }
        }

        /**
         * 显示识别结果页面
         * @param activity Activity上下文
         * @param entity 记录实体
         * @param tabType 标签类型
         */
        fun showResult(activity: FragmentActivity, entity: RecordEntity, tabType: String?) {

            // 特殊 Type 页面
            when (entity.type) {
                "AUDIO_TO_TEXT", "RECORD_TO_TEXT", "TEXT_TO_AUDIO",  // 语音转文字
                "AUDIO_TRANS", "RECORD_TRANS",  // 语音翻译
                "IMAGE_TO_AUDIO" -> {
                    // The return keeps these types away from the audio check and toScanResult
                    // below.
                    ActivityNavigator.openTextRecordResult(entity, tabType)
                    return
                }
                "TEXT_TRANS" -> {
                    ActivityNavigator.openTextTransResult(entity, tabType)
                    // TEXT_TRANS uses its own result screen, apart from the record and audio types
                    // above.
                    return
                }
            }

            // 音频文件
            if (FileTypes.isAudioFile(entity.resPath)) {
                // This branch is chosen by the file at resPath, not by entity.type, so any record
                // type whose result is an audio file lands here.
                ActivityNavigator.openResult(entity, tabType)
            } else {
                // Records with no special type and no audio result are mapped by type in
                // toScanResult.
                toScanResult(activity, entity, tabType)
            }
        }

        /**
         * Picks a result activity from the resolved type; "FILE", the document and "CERT_*" types,
         * "CERT" and "HANDWRITE" open FileResultActivity, "AREA" opens AreaResultActivity, and the
         * others load data first.
         */
        private fun toScanResult(activity: FragmentActivity, entity: RecordEntity, tabType: String?) {
            // A null tabType becomes an empty string, so every target receives one extras map with
            // the "tabType" key present.
            val extras = hashMapOf<String, String>().apply { this["tabType"] = tabType.orEmpty() }
            // The raw record type is resolved first, and the branches below match that resolved
            // value.
            val type = TaskType.resolveCountType(entity.type, null)
            // A type that matches no branch falls to else and does nothing, with no toast or
            // screen.
            when (type) {
                "FILE", "DOC_WORD_IMG", "DOC_PDF_IMG",  // 文档处理
                "CERT_DRIVER", "CERT_ID", "CERT_VEHICLE", "CERT_BANK",  // 证卡类识别
                "CERT_BUSINESS", "CERT_ID2", "CERT_HOUSEHOLD" -> FileResultActivity.start(entity, extras)
                "PDF" -> FileResultActivity.startWithMode(entity, extras, 2)
                "CERT" -> FileResultActivity.start(entity, extras)
                "AREA" -> AreaResultActivity.open(entity.dataPath, entity, extras)
                "DOC_PDF_WORD", "DOC_PDF_PPT", "DOC_PDF_EXCEL",  // 文档转文档
                "DOC_WORD_PDF", "DOC_EXCEL_PDF" -> FileResultActivity.startWithMode(entity, extras, 2)  // 文档转 pdf 文档
                "HOMEWORK_EN_1", "HOMEWORK_EN_2", "HOMEWORK_EN_3" -> {
                    // English homework uses dataPath and parses one CompositionContext object
                    // rather than a list.
                    val filePath = entity.dataPath
                    if (!filePath.isNullOrEmpty()) {
                        // Same dialog and thread handling as processObjectRecogResult: read on IO,
                        // start and dismiss on Main.
                        val loadingDialog = LoadingDialog.show(activity)
                        CoroutineScope(Dispatchers.IO).launch {
                            val jsonStr = FileUtils.getFileOrNull(filePath)
                            val fileObject = JsonUtils2.fromJson(jsonStr, CompositionContext::class.java)
                            CoroutineScope(Dispatchers.Main).launch {
                                HomeworkEnResultActivity.start(entity, fileObject, extras)
                                loadingDialog?.dismiss()
                            }
                        }
                    } else {
                        // A missing data path gives the same toast as the generic helper and opens
                        // nothing.
                        ToastCompat.showShortToast(R.string.tip_document_not_exist)
                    }
                }
                "HOMEWORK_MATH" -> {
                    // Math homework also reads dataPath, but its JSON is parsed as a list of Item.
                    val filePath = entity.dataPath
                    if (!filePath.isNullOrEmpty()) {
                        val loadingDialog = LoadingDialog.show(activity)
                        CoroutineScope(Dispatchers.IO).launch {
                            val jsonStr = FileUtils.getFileOrNull(filePath)
                            val fileObject = JsonUtils2.fromJsonList(jsonStr, Item::class.java)
                            CoroutineScope(Dispatchers.Main).launch {
                                HomeworkMathResultActivity.launch(entity, fileObject, extras)
                                loadingDialog?.dismiss()
                            }
                        }
                    } else {
                        ToastCompat.showShortToast(R.string.tip_document_not_exist)
                    }
                }
                "WORD", "TRANS" -> {
                    // WORD and TRANS read resPath instead of dataPath, because the result is plain
                    // text.
                    val filePath = entity.resPath
                    if (!filePath.isNullOrEmpty()) {
                        val loadingDialog = LoadingDialog.show(activity)
                        CoroutineScope(Dispatchers.IO).launch {
                            // The text is passed on as read, with no JSON parsing, to the editable
                            // text screen.
                            val finalText = FileUtils.getFileOrNull(filePath)
                            CoroutineScope(Dispatchers.Main).launch {
                                // 跳到文字编辑页
                                TextRecognizeResultActivity.launchWithEditedText(entity, finalText)
                                loadingDialog?.dismiss()
                            }
                        }
                    } else {
                        // A missing result path shows the same not-exist toast.
                        ToastCompat.showShortToast(R.string.tip_document_not_exist)
                    }
                }
                "RECOG_LOGO" -> { // Logo标识识别
                    // Each recognition type below calls the generic helper and differs only in the
                    // element class used to parse its JSON list.
                    processObjectRecogResult(activity, entity, Logo::class.java, extras)
                }
                "RECOG_LANDMARK" -> { // 景点识别
                    processObjectRecogResult(activity, entity, Landmark::class.java, extras)
                }
                "RECOG_FOOD" -> { // 菜品识别
                    processObjectRecogResult(activity, entity, Food::class.java, extras)
                }
                "RECOG_ANIMAL_REAL" -> { // 动物识别
                    // Animal and plant records share the AnimalPlant class, so both parse the same
                    // JSON shape.
                    processObjectRecogResult(activity, entity, AnimalPlant::class.java, extras)
                }
                "RECOG_PLANT_REAL" -> { // 植物识别
                    processObjectRecogResult(activity, entity, AnimalPlant::class.java, extras)
                }
                "RECOG_CURRENCY" -> { // 货币（现金）识别
                    // Currency results have their own element class, like the other recognition
                    // kinds.
                    processObjectRecogResult(activity, entity, Currency::class.java, extras)
                }
                "RECOG_SCENE" -> { // 场景识别
                    processObjectRecogResult(activity, entity, Scene::class.java, extras)
                }
                "RECOG_WINE" -> { // 酒类识别
                    processObjectRecogResult(activity, entity, Wine::class.java, extras)
                }
                "RECOG_FRUIT" -> { // 水果识别
                    // Fruit is the last recognition type handled through the generic helper.
                    processObjectRecogResult(activity, entity, Fruit::class.java, extras)
                }
                "HANDWRITE" -> FileResultActivity.startWithMode(entity, extras, 1)
                else -> {
                    // do nothing
                }
            }
        }
    }
}
