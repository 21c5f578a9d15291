/*
 * Routes a scan request, named by a type string and a RecordEntity whose srcPath is a URL or an
 * existing local file, to one of several feature handlers. Most handlers build a ScanBox, attach
 * the source and feature-specific params, and wait on a typed callback. When compression succeeds,
 * the record gets the new source path and progress 1. On success, the handler either downloads or
 * saves a result file and stores its path with updateResPath, or passes the parsed items straight
 * to a result activity. CERT and AREA types skip the ScanBox and open their screens at once.
 * Outcomes reach the optional IProcessorCallback as onSuccess or as onFail with a message.
 */
package com.telrovik.core.func

import android.util.Log
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import app.output.composition.CompositionOutputData
import com.lib.base.util.Base64Helper
import com.lib.base.util.FileUtils
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.joinWithPipe
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.dao.updateSrcPathAndProgress
import com.telrovik.core.storage.MStorage
import com.telrovik.core.storage.getFilesFilePath
import com.telrovik.core.storage.getImageFilePath
import com.telrovik.core.ui.activity.AreaCalcActivity
import com.telrovik.core.ui.activity.FileResultActivity
import com.telrovik.core.ui.activity.HomeworkEnResultActivity
import com.telrovik.core.ui.activity.HomeworkMathResultActivity
import com.telrovik.core.ui.activity.ObjectsRecognizeResultActivity
import com.telrovik.core.ui.activity.TextRecognizeResultActivity
import com.smart.scan.lib.IScanListCallback
import com.smart.scan.lib.IScanObjectCallback
import com.smart.scan.lib.ScanBox
import com.smart.scan.lib.data.FileScanImage
import com.smart.scan.lib.data.Line
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.data.homework.math.Item
import java.io.File

/**
 * 功能处理器
 * 
 * 通过 [dispatch] 统一调度所有扫描功能。
 */
class ScanProcessor {

    // ────────────────────────────── 构建 ScanBox ──────────────────────────────

    /** 构建基础 [ScanBox]，自动注入 Trial 信息 */
    fun createScanBox(scanType: String): ScanBox =
        ScanBox(scanType, TrialHelper.isTrialAvailable())

    // ────────────────────────────── 统一出口 ──────────────────────────────

    /**
     * 根据 [scanType] 调度对应的扫描功能
     *
     * @param activity Activity 上下文，用于发起扫描任务
     * @param scanType ScanBox 功能类型
     * @param record   记录数据实体
     * @param params   功能附加参数
     * @param callback 回调（成功/失败）
     */
    fun dispatch(
        activity: FragmentActivity,
        scanType: String?,
        record: RecordEntity?,
        params: Map<String, String>? = null,
        callback: IProcessorCallback? = null
    ) {
        // The guard rejects a missing type or record, an empty srcPath, and a srcPath that is
        // neither a well-formed URL by URLUtil.isValidUrl nor an existing file. A URL is accepted
        // without checking that it can be reached. The !! runs only after the emptiness check has
        // passed.
        if (scanType.isNullOrEmpty() || record == null || record.srcPath.isNullOrEmpty() ||
            (!URLUtil.isValidUrl(record.srcPath) && !File(record.srcPath!!).exists())
        ) {
            // Rejection reports one failure and returns before any ScanBox is built, so no handler
            // or result screen starts.
            callback?.onFail("数据异常，请重新操作")
            return
        }

        // Logs the whole params map at debug level, which prints null when the caller passed none.
        Log.d("ScanProcessor", "dispatch: params = $params")
        // From here each branch owns the callback: its handler reports success or failure, mostly
        // from asynchronous library callbacks. FILE and WRONG_QUESTION share the enhancement path.
        // DOC_PDF_IMG uses the same conversion path as the other DOC_ types. Unrecognised types
        // fall to else and fail.
        when (scanType) {
            "FILE" -> startEnhancedScan(activity, scanType, record, params, callback)

            "DOC_PDF_IMG" -> startFileScan(activity, scanType, record, params, callback)

            "WORD", "QUESTION_SEARCH" -> startWordScan(activity, scanType, record, callback)

            "PDF" -> startPdfScan(activity, record, params, callback)

            // ── 物体识别结果 ──
            "RECOG_PLANT_REAL", "RECOG_FOOD",
            "RECOG_LANDMARK", "RECOG_LOGO",
            "RECOG_ANIMAL_REAL", "RECOG_FRUIT",
            "RECOG_WINE", "RECOG_CURRENCY",
            "RECOG_SCENE" -> startObjectScan(activity, scanType, record, params, callback)

            // ── 文件结果 ──
            "DOC_PDF_WORD", "DOC_PDF_EXCEL",
            "DOC_PDF_PPT", "DOC_EXCEL_PDF",
            "DOC_WORD_PDF", "DOC_WORD_IMG" ->
                startFileScan(activity, scanType, record, params, callback)

            // ── 翻译 ──
            "TRANS" ->
                startTranslateScan(activity, record, params, callback)

            // ── 去手写 ──
            "HANDWRITE" ->
                startHandwriteScan(activity, record, params, callback)

            // ── 数学作业 ──
            "HOMEWORK_MATH" ->
                startMathScan(activity, scanType, record, params, callback)

            // ── 面积计算 ──
            "AREA" -> showAreaResult(record, params, callback)

            // ── 错题识别 ──
            "WRONG_QUESTION" ->
                startEnhancedScan(activity, scanType, record, params, callback)

            // ── 卡证识别 ──
            "CERT_ID", "CERT_BANK",
            "CERT_BUSINESS", "CERT_DRIVER",
            "CERT_VEHICLE", "CERT_HOUSEHOLD",
            "CERT_ID2" -> showCertResult(record, params, callback)

            // ── 英语作业 1~3 年级 ──
            "HOMEWORK_EN_1" -> {
                // The default grade is put first and the caller's params after, so a grade key in
                // params overrides it. For example, params {grade=5} gives extParams {grade=5}.
                // Building a HashMap also guarantees the non-null map that startEnglishScan
                // requires, even when params is null.
                val extParams = HashMap<String, String>().apply {
                    put("grade", "1")
                    if (!params.isNullOrEmpty()) putAll(params)
                }
                startEnglishScan(activity, scanType, record, extParams, callback)
            }

            "HOMEWORK_EN_2" -> {
                // Same merge as grade 1, with default grade 2.
                val extParams = HashMap<String, String>().apply {
                    put("grade", "2")
                    if (!params.isNullOrEmpty()) putAll(params)
                }
                startEnglishScan(activity, scanType, record, extParams, callback)
            }

            "HOMEWORK_EN_3" -> {
                // Same merge as grade 1, with default grade 3.
                val extParams = HashMap<String, String>().apply {
                    put("grade", "3")
                    if (!params.isNullOrEmpty()) putAll(params)
                }
                startEnglishScan(activity, scanType, record, extParams, callback)
            }

            else -> callback?.onFail("")
        }
    }

    // ════════════════════════════════════════════════════════════════════
    // 私有实现
    // ════════════════════════════════════════════════════════════════════

    // ── 1. FILE / WRONG_QUESTION: 图片增强（取结果首张图片下载 + 跳转 FileResultActivity） ──

    private fun startEnhancedScan(
        activity: FragmentActivity, scanType: String,
        record: RecordEntity, params: Map<String, String>?,
        callback: IProcessorCallback? = null
    ) {
        // Enhancement asks the service for enhanceMode 3 without cropping. It sends the MIME type
        // guessed from srcPath and the caller's srcExt, or an empty value when params lacks it.
        createScanBox(scanType)
            .setImgPath(record.srcPath)
            .putParam("enhanceMode", "3")
            .putParam("cropImage", "0")
            .putParam("mediaType", FileUtils.guessFileMimeType(record.srcPath))
            .putParam("srcExt", params?.get("srcExt") ?: "")
            .output(activity, object : IScanObjectCallback<FileScanImage> {

                // The record is pointed at the compressed copy the library reports and marked with
                // progress 1. The other image handlers below repeat this step.
                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                // Only the first returned image is used. Its name is downloaded to a timestamped
                // .jpg in the image directory, and any further items are ignored.
                override fun onSuccess(scanType: String, output: OutputData<FileScanImage>?) {
                    val imageList = output?.optItemList()
                    if (!imageList.isNullOrEmpty()) {
                        val imgPath = getImageFilePath(buildTimestampedName(record.funcName) + ".jpg")
                        // The result screen opens only after the download finishes and
                        // updateResPath has stored the path the storage callback returned, so
                        // FileResultActivity receives a record whose resPath is already set.
                        MStorage.download(imageList[0].optName(), imgPath, object : MStorage.IStorageCallback<String> {
                            override fun onSuccess(result: String) {
                                updateResPath(record, result)
                                FileResultActivity.start(record, params)
                                callback?.onSuccess()
                            }

                            // Runs the interface's default onFailed first, then reports a scan
                            // failure to the caller.
                            override fun onFailed() {
                                super.onFailed()
                                callback?.onFail("扫描失败")
                            }
                        })
                    } else {
                        // A null or empty item list is reported as no recognition result, and
                        // nothing is downloaded.
                        callback?.onFail("无识别结果")
                    }
                }

                // Service errors forward the library's message unchanged; the numeric code is not
                // passed on.
                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 2. HANDWRITE: 去手写（返回 Base64 + 保存为 PNG + 跳转 FileResultActivity） ──

    private fun startHandwriteScan(
        activity: FragmentActivity, record: RecordEntity,
        params: Map<String, String>?, callback: IProcessorCallback?
    ) {
        // Handwriting removal returns the cleaned image as Base64 text in optResult rather than as
        // a remote file to download.
        createScanBox("HANDWRITE")
            .setImgPath(record.srcPath)
            .output(activity, object : IScanObjectCallback<OutputItemData> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: OutputData<OutputItemData>?) {
                    val base64Data = output?.optResult() ?: ""
                    val imgPath = getImageFilePath(
                        buildTimestampedName(record.funcName) + ".png"
                    )
                    // The decoded bytes are written by MStorage.save to a timestamped .png path.
                    // The path handed back in onSuccess, not imgPath itself, is what becomes
                    // resPath.
                    MStorage.save(Base64Helper.coder.decodeBase64(base64Data), imgPath,
                        object : MStorage.IStorageCallback<String> {
                            override fun onSuccess(result: String) {
                                updateResPath(record, result)
                                // This path uses mode 1. The conversion and PDF paths use mode 2,
                                // and the enhancement, zip and card paths call start without a
                                // mode.
                                FileResultActivity.startWithMode(record, params, 1)
                                callback?.onSuccess()
                            }

                            override fun onFailed() {
                                super.onFailed()
                                callback?.onFail("去手写失败")
                            }
                        })
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 3. DOC_XXX: 文档转换（下载单文件或 zip 解压 + 跳转 FileResultActivity） ──

    private fun startFileScan(
        activity: FragmentActivity, scanType: String,
        record: RecordEntity, params: Map<String, String>?,
        callback: IProcessorCallback? = null
    ) {
        // Compression is skipped for document conversion. Unlike the image handlers, this callback
        // has no onCompressSuccess override, so srcPath and progress stay as they were.
        val scanBox = createScanBox(scanType)
        scanBox.setSkipCompress()
        // A non-empty srcUri in params takes priority over record.srcPath as the input. The same
        // choice feeds the MIME guess below, so with srcUri set, setUri is used and srcPath serves
        // only as the value the guard validated.
        val srcUri = params?.get("srcUri")
        if (srcUri.isNullOrEmpty()) {
            scanBox.setImgPath(record.srcPath)
        } else {
            scanBox.setUri(srcUri)
        }

        val mediaType = FileUtils.guessFileMimeType(if (srcUri.isNullOrEmpty()) record.srcPath else srcUri)
        scanBox.putParam("mediaType", mediaType)
            .putParam("srcExt", params?.get("srcExt") ?: "")
            .output(activity, object : IScanObjectCallback<OutputItemData> {
                override fun onSuccess(scanType: String, output: OutputData<OutputItemData>?) {
                    // tarExt decides how the result is fetched and is also appended to the
                    // single-file download name, so without it that file gets no extension.
                    val tarExt = params?.get("tarExt") ?: ""
                    val outPath = output?.optResult() ?: ""
                    // The timestamped name goes under the files directory rather than the image
                    // directory and has no extension of its own.
                    val imgPath = getFilesFilePath(buildTimestampedName(record.funcName))

                    // tarExt == .zip 表示结果为 zip，需下载后解压提取文件列表；
                    // 否则按普通单文件下载。
                    if (tarExt == ".zip"){
                        // For a zip, downloadAndUnzip returns the extracted file paths. An empty
                        // list counts as a failed conversion. Otherwise joinWithPipe combines all
                        // the paths into a single resPath string before the screen opens.
                        MStorage.downloadAndUnzip(outPath, imgPath, tarExt, object : MStorage.IStorageCallback<List<String>> {
                            override fun onSuccess(result: List<String>) {
                                if (result.isEmpty()) {
                                    callback?.onFail("转换失败")
                                    return
                                }
                                updateResPath(record, joinWithPipe(result))
                                FileResultActivity.start(record, params)
                                callback?.onSuccess()
                            }

                            override fun onFailed() {
                                super.onFailed()
                                callback?.onFail("转换失败")
                            }
                        })
                    } else {
                        // A single result is saved to imgPath plus tarExt, so tarExt .pdf gives
                        // the timestamped name ending in .pdf. It then opens in mode 2.
                        MStorage.download(outPath, imgPath + tarExt, object : MStorage.IStorageCallback<String> {
                            override fun onSuccess(result: String) {
                                updateResPath(record, result)
                                FileResultActivity.startWithMode(record, params, 2)
                                callback?.onSuccess()
                            }

                            override fun onFailed() {
                                super.onFailed()
                                callback?.onFail("转换失败")
                            }
                        })
                    }
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 4. HOMEWORK_EN: 英语作业（返回作文内容 + 跳转 HomeworkEnResultActivity） ──

    private fun startEnglishScan(activity: FragmentActivity, scanType: String, record: RecordEntity, params: Map<String, String>, callback: IProcessorCallback?) {
        // Only the grade from the merged map is sent to the service; the whole map still goes to
        // the result screen.
        createScanBox(scanType)
                .setImgPath(record.srcPath)
                .putParam("grade", params["grade"] ?: "")
                .output(activity, object : IScanObjectCallback<Item> {

                    override fun onCompressSuccess(tarPath: String?) {
                        updateSrcPathAndProgress(record, tarPath, 1)
                    }

                    // The output is cast to CompositionOutputData to read its data list. Only a
                    // null list counts as failure, so an empty list still opens the result screen.
                    override fun onSuccess(scanType: String, output: OutputData<Item>?) {
                        val composeList = (output as CompositionOutputData).data
                        if (composeList != null) {
                            HomeworkEnResultActivity.start(record, composeList, params)
                            callback?.onSuccess()
                        } else {
                            callback?.onFail("无识别结果")
                        }
                    }

                    override fun onFail(scanType: String, code: Int, msg: String?) {
                        callback?.onFail(msg)
                    }
                })
    }

    // ── 5. HOMEWORK_MATH: 数学作业（返回 Item 列表 + 跳转 HomeworkMathResultActivity） ──

    private fun startMathScan(
        activity: FragmentActivity, scanType: String,
        record: RecordEntity, params: Map<String, String>?,
        callback: IProcessorCallback? = null
    ) {
        // Math homework sends only the image, with no extra params; params are used only by the
        // result screen.
        createScanBox(scanType)
            .setImgPath(record.srcPath)
            .output(activity, object : IScanObjectCallback<Item> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: OutputData<Item>?) {
                    val itemList = output?.optItemList()
                    if (!itemList.isNullOrEmpty()) {
                        // toList() gives the activity a fresh List of the returned items.
                        HomeworkMathResultActivity.launch(record, itemList.toList(), params)
                        callback?.onSuccess()
                    } else {
                        callback?.onFail("无识别结果")
                    }
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 6. OBJECT_REC: 物体识别（返回 OutputItemData 列表 + 跳转 ObjectsRecognizeResultActivity） ──

    private fun startObjectScan(
        activity: FragmentActivity, scanType: String,
        record: RecordEntity, params: Map<String, String>?,
        callback: IProcessorCallback? = null
    ) {
        // Object recognition calls outputList, whose callback delivers a plain List instead of an
        // OutputData wrapper. A null or empty list is reported as no result.
        createScanBox(scanType)
            .setImgPath(record.srcPath)
            .outputList(activity, object : IScanListCallback<OutputItemData> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: List<OutputItemData>?) {
                    if (!output.isNullOrEmpty()) {
                        ObjectsRecognizeResultActivity.start(record, output, params)
                        callback?.onSuccess()
                    } else {
                        callback?.onFail("无识别结果")
                    }
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 7. PDF: 转 PDF（返回单文件 + 下载 + 可选跳转 FileResultActivity） ──

    private fun startPdfScan(
        activity: FragmentActivity, record: RecordEntity,
        params: Map<String, String>?, callback: IProcessorCallback? = null
    ) {
        // The service's PDF result is downloaded to a timestamped .pdf in the image directory,
        // with the MIME type guessed from srcPath.
        createScanBox("PDF")
            .setImgPath(record.srcPath)
            .putParam("mediaType", FileUtils.guessFileMimeType(record.srcPath))
            .output(activity, object : IScanObjectCallback<OutputItemData> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: OutputData<OutputItemData>?) {
                    val outPath = output?.optResult() ?: ""
                    // showResult defaults to "true". Any other value, such as "false", still
                    // downloads the file, stores resPath and reports success, but does not open
                    // the result screen.
                    val showResult = params?.get("showResult") ?: "true"
                    val imgPath = getImageFilePath(buildTimestampedName(record.funcName) + ".pdf")
                    MStorage.download(outPath, imgPath, object : MStorage.IStorageCallback<String> {
                        override fun onSuccess(result: String) {
                            updateResPath(record, result)
                            if (showResult == "true") {
                                FileResultActivity.startWithMode(record, params, 2)
                            }
                            callback?.onSuccess()
                        }

                        override fun onFailed() {
                            super.onFailed()
                            callback?.onFail("转换失败")
                        }
                    })
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 8. WORD / QUESTION_SEARCH: 文字识别 / 试题搜索（返回 Line 行文本 + 跳转 TextRecognizeResultActivity） ──

    private fun startWordScan(
        activity: FragmentActivity, scanType: String,
        record: RecordEntity, callback: IProcessorCallback? = null
    ) {
        // WORD and QUESTION_SEARCH share this path and differ only in the type string sent to the
        // service. The lines go to TextRecognizeResultActivity without params.
        createScanBox(scanType)
            .setImgPath(record.srcPath)
            .output(activity, object : IScanObjectCallback<Line> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: OutputData<Line>?) {
                    val lines = output?.optItemList()
                    if (!lines.isNullOrEmpty()) {
                        TextRecognizeResultActivity.start(record, lines.toList())
                        callback?.onSuccess()
                    } else {
                        callback?.onFail("无识别结果")
                    }
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 9. TRANS: 翻译（返回 Line 行文本 + 跳转 TextRecognizeResultActivity） ──

    private fun startTranslateScan(
        activity: FragmentActivity, record: RecordEntity,
        params: Map<String, String>?, callback: IProcessorCallback? = null
    ) {
        // The caller's srcLang and tarLang are sent under the service keys sourceLanguage and
        // targetLanguage, with empty values when missing. Results open the same text screen that
        // WORD uses.
        createScanBox("TRANS")
            .setImgPath(record.srcPath)
            .putParam("sourceLanguage", params?.get("srcLang") ?: "")
            .putParam("targetLanguage", params?.get("tarLang") ?: "")
            .output(activity, object : IScanObjectCallback<Line> {

                override fun onCompressSuccess(tarPath: String?) {
                    updateSrcPathAndProgress(record, tarPath, 1)
                }

                override fun onSuccess(scanType: String, output: OutputData<Line>?) {
                    val lines = output?.optItemList()
                    if (!lines.isNullOrEmpty()) {
                        TextRecognizeResultActivity.start(record, lines.toList())
                        callback?.onSuccess()
                    } else {
                        callback?.onFail("无识别结果")
                    }
                }

                override fun onFail(scanType: String, code: Int, msg: String?) {
                    callback?.onFail(msg)
                }
            })
    }

    // ── 10. CERT: 卡证识别（直接保存原始图到 resPath + 跳转 FileResultActivity，不调远程服务） ──

    private fun showCertResult(record: RecordEntity, params: Map<String, String>?, callback: IProcessorCallback? = null) {
        // Card types never contact the service: srcPath itself becomes resPath, so the result
        // screen shows the original image. Success is reported synchronously, before the screen
        // has done anything.
        updateResPath(record, record.srcPath)
        FileResultActivity.start(record, params)
        callback?.onSuccess()
    }

    // ── 11. AREA: 面积计算（不调远程服务，直接跳转 AreaCalcActivity） ──

    private fun showAreaResult(record: RecordEntity, params: Map<String, String>?, callback: IProcessorCallback? = null) {
        // Area calculation stores no resPath. The activity gets the record and params, and success
        // is reported at once, without waiting on the screen.
        AreaCalcActivity.start(record, params)
        callback?.onSuccess()
    }

}
