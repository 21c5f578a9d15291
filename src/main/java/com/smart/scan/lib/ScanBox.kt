/*
 * Collects one scan's input in any of four forms (content URI, file, bitmap or raw bytes), plus
 * request params, then runs the scan on an IO coroutine. output and outputList check the context
 * and input, read the URI into bytes, refuse document conversions above 20 MB, compress other
 * images when needed, and report the path; dispatch then picks the request for the scan type. The
 * image fields act as a shared cache: the ensure methods fill a missing form from the others and
 * keep it, and clearCache drops bytes and bitmap once compression yields a file.
 */
package com.smart.scan.lib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.lib.base.util.Base64Helper
import com.lib.base.util.BitmapUtils
import com.lib.base.util.ContextUtils2
import com.lib.base.util.FileUtils
import com.smart.scan.lib.data.AnimalPlant
import com.smart.scan.lib.data.AreaData
import com.smart.scan.lib.data.Currency
import com.smart.scan.lib.data.FileScanImage
import com.smart.scan.lib.data.Food
import com.smart.scan.lib.data.Fruit
import com.smart.scan.lib.data.Landmark
import com.smart.scan.lib.data.Line
import com.smart.scan.lib.data.Logo
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.data.Scene
import com.smart.scan.lib.data.Wine
import com.smart.scan.lib.data.homework.math.Item
import com.smart.scan.lib.request.uploadScanFile
import com.smart.scan.lib.request.ScanRequests
import com.smart.scan.lib.utils.ImageProcessor
import com.smart.scan.lib.utils.ScanException
import com.smart.scan.lib.utils.TempFileUtils
import app.ocr.ErrorCodes
import app.ocr.TaskType.isDocumentConversion
import java.io.File
import java.io.FileInputStream
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Setters return this for chaining and must run before output or outputList, because the
 * background job reads and rewrites these fields; a reused box keeps the first scan's cached image
 * and params.
 */
class ScanBox(mScanType: String, mTrialMode: Boolean) {
    internal val scanType: String = mScanType
    /**
     * Forwarded to every upload and request started from dispatch.
     */
    internal val trialMode: Boolean = mTrialMode

    /**
     * Read into imgData by readUri at the start of the background job, replacing any bytes set
     * earlier.
     */
    private var uri: String? = null
    /**
     * imgFile, imgBitmap and imgData hold the same image in different forms and are filled lazily
     * by the ensure methods.
     */
    private var imgFile: File? = null
    private var imgBitmap: Bitmap? = null
    private var imgData: ByteArray? = null
    /**
     * When set, processCompress is skipped, but onCompressSuccess still receives imgFile's path,
     * which is null if only bytes or a bitmap were given.
     */
    private var skipCompress: Boolean = false
    /**
     * When set, isInputValid passes with no image at all.
     */
    private var bypassCheck: Boolean = false

    /**
     * Kept in insertion order. dispatch reads srcExt as the temp file extension and removes action
     * for AUDIO_TRANS, and several requests receive the whole map.
     */
    internal val params: LinkedHashMap<String, String> = LinkedHashMap()

    fun putParam(key: String, value: String): ScanBox {
        params[key] = value
        return this
    }

    /**
     * Null or empty maps are ignored; keys already present are overwritten.
     */
    fun putAllParams(paramMap: Map<String, String>?): ScanBox {
        if (!paramMap.isNullOrEmpty()) {
            params.putAll(paramMap)
        }
        return this
    }

    fun setUri(uri: String): ScanBox {
        this.uri = uri
        return this
    }

    fun setImgFile(imgFile: File): ScanBox {
        this.imgFile = imgFile
        return this
    }

    fun setImgBitmap(imgBmp: Bitmap): ScanBox {
        this.imgBitmap = imgBmp
        return this
    }

    /**
     * A null or empty path leaves any earlier file in place instead of clearing it.
     */
    fun setImgPath(imgPath: String?): ScanBox {
        if (!imgPath.isNullOrEmpty()) {
            imgFile = File(imgPath)
        }
        return this
    }

    /**
     * Bytes set here win over a file or bitmap in ensureBytes and computeSize, but a URI read
     * later replaces them.
     */
    fun setImgData(imgData: ByteArray): ScanBox {
        this.imgData = imgData
        return this
    }

    /**
     * Reports -1 for a dead context and -2 for missing input synchronously on the caller's thread;
     * otherwise it returns at once and the rest runs on Dispatchers.IO.
     */
    fun <T : OutputItemData> output(context: Context, listener: IScanObjectCallback<T>?) {
        if (!ContextUtils2.isContextAlive(context)) {
            listener?.onFail(scanType, -1, "context error")
            return
        }

        if (!isInputValid()) {
            // 可以是URI，可以是File，可以是bimtap、字节数据
            listener?.onFail(scanType, -2, "input check failed")
            return
        }

        // 此处放入后台线程去处理图片的压缩和上传过程
        // 以及转换类的时候对图片大小作限制
        CoroutineScope(Dispatchers.IO).launch {
            // Runs first so that a URI's content becomes imgData before the size check and
            // compression look at it.
            readUri(context)
            if (isDocumentConversion(scanType)) {
                // Only document conversions are limited: a size of 26214400 is above 20971520, so
                // the listener gets -3 and nothing is uploaded.
                val size = computeSize()
                // 20 MB
                if (size > 20971520L) {
                    listener?.onFail(scanType, -3, "文件过大")
                    return@launch
                }
            }

            // A false result (document conversion) or an exception skips onCompressSuccess and
            // dispatches the input as it stands.
            if (!skipCompress) {
                try {
                    if (!processCompress(context)) {
                        dispatch(context, listener)
                        return@launch
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dispatch(context, listener)
                    return@launch
                }
            }
            try {
                // Wrapped so that an exception thrown by the listener cannot stop the dispatch
                // that follows.
                listener?.onCompressSuccess(imgFile?.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dispatch(context, listener)
        }
    }

    /**
     * Runs the same pipeline as output, but every dispatch goes through OutputListAdapter so that
     * results reach the list listener as item lists; early failures and onCompressSuccess go to it
     * directly.
     */
    fun <T : OutputItemData> outputList(context: Context, listener: IScanListCallback<T>?) {
        if (!ContextUtils2.isContextAlive(context)) {
            listener?.onFail(scanType, -1, "context error")
            return
        }

        if (!isInputValid()) {
            // 可以是URI，可以是File，可以是bimtap、字节数据
            listener?.onFail(scanType, -2, "input check failed")
            return
        }

        // 此处放入后台线程去处理图片的压缩和上传过程
        // 以及转换类的时候对图片大小作限制
        CoroutineScope(Dispatchers.IO).launch {
            readUri(context)
            if (isDocumentConversion(scanType)) {
                val size = computeSize()
                // 20 MB
                if (size > 20971520L) {
                    listener?.onFail(scanType, -3, "文件过大")
                    return@launch
                }
            }

            if (!skipCompress) {
                try {
                    if (!processCompress(context)) {
                        dispatch(context, OutputListAdapter(listener, this@ScanBox))
                        return@launch
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dispatch(context, OutputListAdapter(listener, this@ScanBox))
                    return@launch
                }
            }
            try {
                listener?.onCompressSuccess(imgFile?.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dispatch(context, OutputListAdapter(listener, this@ScanBox))
        }
    }

    /**
     * The unchecked casts tie the caller's T to the output type of the chosen branch, so T must
     * match the scan type; each branch hands the listener to the callback class for its response
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : OutputItemData> dispatch(context: Context, listener: IScanObjectCallback<T>?) {
        // An empty type throws ScanException instead of reaching the listener, unlike an unknown
        // type, which fails with CODE_UNSUPPORTED.
        if (scanType.isEmpty()) {
            throw ScanException("scan type is empty")
        }
        // File-based types upload a file first and continue in an upload callback, and recognition
        // types send ensureBytes as a Base64 string. AREA makes no request and wraps
        // ensureBitmap's result, possibly null, in AreaData.
        when (scanType) {
            "DOC_PDF_WORD",
            "PDF",
            "DOC_WORD_IMG",
            "DOC_WORD_PDF",
            "DOC_PDF_IMG",
            "DOC_PDF_PPT",
            "DOC_EXCEL_PDF",
            "DOC_PDF_EXCEL" -> {
                // srcExt gives the extension when bytes must be saved to a temp file; if there is
                // no file, bytes or bitmap, the result is -2.
                val file = ensureFile(context, params["srcExt"])
                if (file == null) {
                    listener?.onFail(scanType, -2, "input check failed")
                } else {
                    uploadScanFile(
                        trialMode,
                        scanType,
                        params,
                        file,
                        ConvertUploadCallback(listener as IScanObjectCallback<OutputItemData>?, this)
                    )
                }
            }

            "WRONG_QUESTION",
            "FILE" -> {
                val file = ensureFile(context, params["srcExt"])
                if (file == null) {
                    listener?.onFail(scanType, -2, "input check failed")
                } else {
                    uploadScanFile(
                        trialMode,
                        scanType,
                        params,
                        file,
                        FileUploadCallback(listener as IScanObjectCallback<FileScanImage>?, this)
                    )
                }
            }

            "RECOG_CURRENCY" ->
                ScanRequests.recognizeCurrency(
                    toEncodedString(),
                    trialMode,
                    CurrencyCallback(listener as IScanObjectCallback<Currency>?, this)
                )

            "RECOG_FRUIT" ->
                ScanRequests.recognizeFruit(
                    toEncodedString(),
                    trialMode,
                    FruitsCallback(listener as IScanObjectCallback<Fruit>?, this)
                )

            "RECOG_SCENE" ->
                ScanRequests.recognizeScene(
                    toEncodedString(),
                    trialMode,
                    SceneCallback(listener as IScanObjectCallback<Scene>?, this)
                )

            "RECOG_LOGO" ->
                ScanRequests.recognizeLogo(
                    toEncodedString(),
                    trialMode,
                    LogoCallback(listener as IScanObjectCallback<Logo>?, this)
                )

            "RECOG_ANIMAL_REAL" ->
                ScanRequests.recognizeAnimal(
                    toEncodedString(),
                    trialMode,
                    AnimalCallback(listener as IScanObjectCallback<AnimalPlant>?, this)
                )

            "RECOG_PLANT_REAL" ->
                ScanRequests.recognizePlant(
                    toEncodedString(),
                    trialMode,
                    PlantCallback(listener as IScanObjectCallback<AnimalPlant>?, this)
                )

            "RECOG_WINE" ->
                ScanRequests.recognizeWine(
                    toEncodedString(),
                    trialMode,
                    WineCallback(listener as IScanObjectCallback<Wine>?, this)
                )

            "RECOG_FOOD" ->
                ScanRequests.recognizeFood(
                    toEncodedString(),
                    trialMode,
                    FoodCallback(listener as IScanObjectCallback<Food>?, this)
                )

            "WORD",
            "QUESTION_SEARCH" ->
                ScanRequests.recognizeWord(
                    toEncodedString(),
                    trialMode,
                    TextRecognizeCallback(listener as IScanObjectCallback<Line>?, this)
                )

            "HOMEWORK_EN_1",
            "HOMEWORK_EN_2",
            "HOMEWORK_EN_3" ->
                ScanRequests.recognizeEnglishComposition(
                    scanType,
                    params,
                    toEncodedString(),
                    trialMode,
                    CompositionCallback(listener as IScanObjectCallback<Item>?, this)
                )

            "HOMEWORK_MATH" ->
                ScanRequests.solveMath(
                    scanType,
                    toEncodedString(),
                    trialMode,
                    MathItemCallback(listener as IScanObjectCallback<Item>?, this)
                )

            "TRANS" ->
                ScanRequests.recognizeTextWithParams(
                    toEncodedString(),
                    trialMode,
                    params,
                    TextCallback(listener as IScanObjectCallback<Line>?, this)
                )

            "AREA" ->
                listener?.onSuccess(scanType, AreaData(ensureBitmap()) as OutputData<T>)

            "HANDWRITE" ->
                ScanRequests.eraseHandwriting(
                    scanType,
                    toEncodedString(),
                    trialMode,
                    FileDataCallback(listener as IScanObjectCallback<OutputItemData>?, this)
                )

            "AUDIO_TRANS" -> {
                // Read and removed before branching so the key is not sent on with the params; a
                // second output on this box without putting action again ends in the
                // unknown-action failure.
                val action = params["action"]
                params.remove("action")

                // Action 1 uploads the input file and continues with audio recognition through
                // UploadCallback.
                if (action == "1") {
                    val file = ensureFile(context, params["srcExt"])
                    if (file == null) {
                        listener?.onFail(scanType, -2, "input check failed")
                    } else {
                        uploadScanFile(
                            trialMode,
                            scanType,
                            params,
                            file,
                            UploadCallback(listener as IScanObjectCallback<OutputItemData>?, this)
                        )
                    }
                } else if (action == "2") {
                    // Action 2 sends only the params and uses no image; with setBypassCheck a box
                    // can reach this branch with no input at all.
                    ScanRequests.translateText(
                        trialMode,
                        params,
                        StringResultCallback(listener as IScanObjectCallback<OutputItemData>?, this)
                    )
                } else {
                    listener?.onFail(scanType, ErrorCodes.CODE_UNKNOWN_ACTION, "未知行为")
                }
            }

            "RECOG_LANDMARK" ->
                ScanRequests.recognizeLandmark(
                    toEncodedString(),
                    trialMode,
                    LandmarkCallback(listener as IScanObjectCallback<Landmark>?, this)
                )

            else -> listener?.onFail(scanType, ErrorCodes.CODE_UNSUPPORTED, "不支持该功能")
        }
    }

    /**
     * Also makes onCompressSuccess fire for document conversions, which otherwise skip that call.
     */
    fun setSkipCompress(): ScanBox {
        skipCompress = true
        return this
    }

    /**
     * Lets a scan start with no file, bytes, bitmap or URI; file-based branches then fail with -2
     * in dispatch.
     */
    fun setBypassCheck(): ScanBox {
        bypassCheck = true
        return this
    }

    /**
     * Any one of the four inputs is enough; an empty URI string counts as absent.
     */
    private fun isInputValid(): Boolean {
        if (bypassCheck) {
            return true
        }

        return !(imgFile == null && imgData == null && imgBitmap == null && uri.isNullOrEmpty())
    }

    /**
     * Prefers existing bytes, then reads imgFile, then encodes imgBitmap, and stores the result in
     * imgData; returns null when none is set.
     */
    private fun ensureBytes(): ByteArray? {
        if (imgData == null) {
            val file = imgFile
            if (file != null) {
                imgData = FileUtils.fileToBytes(file)
            }
        }
        if (imgData == null) {
            val bitmap = imgBitmap
            if (bitmap != null) {
                imgData = BitmapUtils.bitmapToBytes(bitmap)
            }
        }
        return imgData
    }

    /**
     * Prefers an existing file, then saves bytes to a temp file with the given extension, then
     * saves the bitmap without it; the new file is kept in imgFile.
     */
    private fun ensureFile(context: Context, extension: String? = ""): File? {
        if (imgFile == null) {
            val bytes = imgData
            if (bytes != null) {
                imgFile = File(TempFileUtils.saveBytes(context, bytes, extension))
            }
        }
        if (imgFile == null) {
            val bitmap = imgBitmap
            if (bitmap != null) {
                imgFile = File(TempFileUtils.saveBitmap(context, bitmap))
            }
        }
        return imgFile
    }

    /**
     * Prefers an existing bitmap, then decodes bytes, then the file; the result may be null, and
     * AREA passes that on.
     */
    private fun ensureBitmap(): Bitmap? {
        if (imgBitmap == null) {
            val bytes = imgData
            if (bytes != null) {
                imgBitmap = BitmapUtils.bytesToBitmap(bytes)
            }
        }
        if (imgBitmap == null) {
            val file = imgFile
            if (file != null) {
                imgBitmap = BitmapUtils.fileToBitmap(file)
            }
        }
        return imgBitmap
    }

    private fun toEncodedString(): String {
        return Base64Helper.coder.encodeBase64(ensureBytes())
    }

    /**
     * Measures the first form present in the order bytes, file, bitmap, not the largest; it
     * returns 0 when none is set, which always passes the 20 MB check.
     */
    private fun computeSize(): Long {
        val bytes = imgData
        if (bytes != null) {
            return BitmapUtils.byteArraySize(bytes)
        }
        val file = imgFile
        if (file != null) {
            return BitmapUtils.fileSize(file)
        }
        val bitmap = imgBitmap
        return if (bitmap != null) BitmapUtils.bitmapByteSize(bitmap) else 0L
    }

    // Returns false when the scan type is not compressed at all
    private suspend fun processCompress(context: Context): Boolean {
        if (isDocumentConversion(scanType)) {
            return false
        }

        // Compresses only when ImageProcessor.needCompress says so for this size; otherwise the
        // input is left alone and true is still returned.
        val size = computeSize()
        if (ImageProcessor.needCompress(size)) {
            // Turns bytes or a bitmap into a .jpg temp file so that file-based compression applies
            // to them too.
            val file = ensureFile(context, ".jpg")
            if (file == null) {
                val bytes = ensureBytes()
                if (bytes != null) {
                    imgFile = ImageProcessor.compressBytes(context, bytes)
                    clearCache()
                }
            } else {
                imgFile = ImageProcessor.compressFile(context, file)
                // Dropping bytes and bitmap is needed because ensureBytes and ensureBitmap prefer
                // them over imgFile and would otherwise return the uncompressed image.
                clearCache()
            }
        }
        return true
    }

    private fun clearCache() {
        imgData = null
        imgBitmap = null
    }

    /**
     * Opens the URI read-only through the content resolver and reads it whole into imgData; errors
     * are printed and the other fields stay as they were.
     */
    private fun readUri(context: Context) {
        val uriString = uri
        if (!uriString.isNullOrEmpty()) {
            try {
                val uriObj = Uri.parse(uriString)
                val pfd = context.contentResolver.openFileDescriptor(uriObj, "r")
                if (pfd != null) {
                    val fileInputStream =
                        FileInputStream(pfd.fileDescriptor)
                    imgData = FileUtils.streamToBytes(fileInputStream)
                }
                pfd?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
