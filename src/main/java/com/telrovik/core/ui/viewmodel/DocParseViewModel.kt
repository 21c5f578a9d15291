/*
 * Checks a picked document's extension against a fixed list, opens a route for the feature entry,
 * then turns the file into text and posts it to a LiveData that observers read. The txt, pdf, doc
 * and epub types are read on the IO dispatcher, from the content Uri when one is set and from the
 * file path otherwise, each with a limit of 10,000. Docx is not read locally: the file is
 * uploaded, and the string the upload returns is passed to a read-content request whose result is
 * posted. Each parse shows a progress dialog first and dismisses it when its work ends.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.truncate
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.ReadFileContentRequestData
import com.telrovik.core.bean.UploadFileRequestData
import com.telrovik.core.func.FilePickData
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.ui.dialog.ProgressDialog
import com.telrovik.os.AppRuntime
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import textextract.EpubTextExtractor
import textextract.HwpTextExtractor
import textextract.PdfTextExtractor

class DocParseViewModel : BaseViewModel() {
    //解析获得的字符串
    private val resultText = MutableLiveData<String>()
    /**
     * Exposes the mutable holder as read-only LiveData. A docx response with no result reaches
     * observers as an empty string.
     */
    fun getResultText(): LiveData<String> {
        return resultText
    }

    companion object {
        /**
         * Matching against getFileExt is exact, so the extension must come back with its leading
         * dot and in this lowercase form. Every entry has a branch in parseByExtension.
         */
        val supportedExtensions = arrayOf(".docx", ".doc", ".pdf", ".txt", ".epub")
    }

    fun loadDocument(activity: Activity, data: FeatureEntryData?, filePickData: FilePickData?) {
        // Null data shows a toast, but null filePickData returns with no message.
        if (data == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        if (filePickData == null) {
            return
        }
        if (!supportedExtensions.contains(filePickData.getFileExt())) {
            ToastCompat.showLongToast(R.string.tip_parse_doc_not_support)
            return
        }
        // Parsing starts only inside this callback, and the Boolean it receives is ignored, so a
        // false or null result still parses.
        RouteUtils.open(
            activity,
            data,
            object : ICallback<Boolean> {
                override fun onResult(result: Boolean?) {
                    parseByExtension(activity, data, filePickData)
                }
            }
        )
    }

    private fun parseByExtension(
        activity: Activity,
        data: FeatureEntryData?,
        filePickData: FilePickData
    ) {
        // The else branch is reached only if getFileExt returns something other than the value
        // checked in loadDocument.
        when (filePickData.getFileExt()) {
            ".txt" -> {
                parseTxt(activity, filePickData)
            }

            ".docx" -> {
                parseDocx(activity, data, filePickData)
            }

            ".doc" -> {
                parseDoc(activity, filePickData)
            }

            ".pdf" -> {
                parsePdf(activity, filePickData)
            }

            ".epub" -> {
                parseEpub(activity, filePickData)
            }

            else -> {
                ToastCompat.showShortToast(R.string.tip_parse_doc_not_support)
            }
        }
    }

    private fun parseTxt(activity: Activity, filePickData: FilePickData) {
        // The dialog is shown on the calling thread before the coroutine starts. It is dismissed
        // from the IO coroutine only after the text has been posted.
        val dialog = ProgressDialog.show(activity)
        viewModelScope.launch(Dispatchers.IO) {
            val uri = filePickData.uri
            // A non-null Uri takes precedence, and filePath is used only when there is none.
            val stringBuilder = if (uri == null) {
                FileUtils.getFileOrNull(filePickData.filePath).truncate(10000)
            } else {
                FileUtils.readUriText(
                    AppRuntime.getContext(), uri
                ).truncate(10000)
            }
            // postValue is needed here because this code runs on an IO thread, where LiveData's
            // setValue would throw.
            resultText.postValue(stringBuilder)
            dismissDialog(dialog)
        }
    }

    private fun parsePdf(activity: Activity, filePickData: FilePickData) {
        val dialog = ProgressDialog.show(activity)
        viewModelScope.launch(Dispatchers.IO) {
            val uri = filePickData.uri
            val pdfText =
                if (uri == null) {
                    PdfTextExtractor().parseFile(
                        filePickData.filePath, 10_000
                    )
                } else {
                    PdfTextExtractor().parseUri(
                        AppRuntime.getContext(),
                        uri, 10_000
                    )
                }
            resultText.postValue(pdfText)
            dismissDialog(dialog)
        }
    }

    private fun parseDoc(activity: Activity, filePickData: FilePickData) {
        val dialog = ProgressDialog.show(activity)
        viewModelScope.launch(Dispatchers.IO) {
            val uri = filePickData.uri
            // The .doc type is handled by HwpTextExtractor, with the same Uri-first choice and the
            // same limit of 10,000.
            val text = if (uri == null) {
                HwpTextExtractor().parseFile(
                    filePickData.filePath, 10_000
                )
            } else {
                HwpTextExtractor().parseUri(AppRuntime.getContext(), uri, 10_000)
            }
            resultText.postValue(text)
            dismissDialog(dialog)
        }
    }

    private fun parseEpub(activity: Activity, filePickData: FilePickData) {
        val dialog = ProgressDialog.show(activity)
        viewModelScope.launch(Dispatchers.IO) {
            val uri = filePickData.uri
            val text = if (uri == null) {
                EpubTextExtractor().parseFile(
                    filePickData.filePath,
                    10_000
                )
            } else {
                EpubTextExtractor().parseUri(AppRuntime.getContext(), uri, 10_000)
            }
            resultText.postValue(text)
            dismissDialog(dialog)
        }
    }

    private fun parseDocx(
        activity: Activity,
        data: FeatureEntryData?,
        filePickData: FilePickData
    ) {
        val dialog = ProgressDialog.show(activity)
        viewModelScope.launch(Dispatchers.IO) {
            val uri = filePickData.uri
            // data!! holds because loadDocument returns on null data before routing. The MIME type
            // is always guessed from ".docx", not from the picked file.
            val requestData = UploadFileRequestData(
                data!!.type,
                data.statisticsType,
                defMimeType = FileUtils.guessFileMimeType(".docx")
            )
            // Without a Uri, a File is attached only when the path is non-empty. With a Uri, the
            // whole content is read into memory as bytes.
            if (uri == null){
                requestData.filePath = filePickData.filePath
                val filePath = filePickData.filePath
                if (!filePath.isNullOrEmpty()){
                    requestData.file = File(filePath)
                }
            }else{
                requestData.fileUri = uri
                requestData.fileData = FileUtils.readUriBytes(AppRuntime.getContext(), uri)
            }
            // The upload's result string becomes the id for readFileContent. A null or empty
            // result stops here with a toast and a dismissed dialog.
            RecordApi.uploadFileWithCallback(requestData, object : ICallback<String?> {
                override fun onResult(result: String?) {
                    if (result.isNullOrEmpty()) {
                        dismissDialog(dialog)
                        ToastCompat.showShortToast(R.string.tip_parse_doc_failed)
                        return
                    }
                    RecordApi.readFileContent(
                        ReadFileContentRequestData(
                            result,
                            ext = ".docx".replace(
                                ".",
                                ""
                            )
                        ),
                        object : RequestCallback<NormalResultData?> {
                            override fun onSuccess(data: NormalResultData?) {
                                // If either data or its result is null, an empty string is posted.
                                resultText.postValue(data?.result?:"")
                            }

                            // Dialog dismissal is left to onCompleted, so onFail only shows a
                            // message.
                            override fun onCompleted() {
                                dismissDialog(dialog)
                            }

                            override fun onFail(errCode: Int, errMsg: String?) {
                                if (errMsg.isNullOrEmpty()) {
                                    ToastCompat.showShortToast(R.string.tip_parse_doc_failed)
                                } else {
                                    // The server's message is shown as-is when present. Otherwise
                                    // the generic failure text is shown.
                                    ToastCompat.showShortToast(errMsg)
                                }
                            }
                        })
                }
            })
        }
    }
}
