/*
 * Loads a record's source text and its JSON translation result from files, exposes them as
 * LiveData, and writes edited versions back. loadRecord must be called first, since both
 * parseResult and saveResult take their file paths from the stored record. Parsing runs on the IO
 * dispatcher and posts both texts. Saving writes both files, updates the record, then leaves the
 * screen. The parsed transResult is kept between the two, so a save rewrites it with only
 * transText replaced.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.feature.data.TextTransResultData
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClipboardUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.finishSafely
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.updateSrcPathAndProgress
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.os.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextTransResultViewModel : BaseViewModel() {

    private val originalTextData = MutableLiveData<String>()
    private val transTextData = MutableLiveData<String>()

    val originalText: LiveData<String> get() = originalTextData
    /**
     * Reads "" until the background parse has posted a value.
     */
    val originalTextValue: String get() = originalTextData.value ?: ""
    val transTextValue: String get() = transTextData.value ?: ""


    val transText: LiveData<String> get() = transTextData

    /**
     * Null until parseResult assigns it.
     */
    private var transResult: TextTransResultData? = null

    private var recordEntity: RecordEntity? = null


    // Reads the original text file and the JSON translation result of the current record.
    private fun parseResult() {
        viewModelScope.launch(Dispatchers.IO) {
            // filePath holds the file's contents, not a path; a null read becomes empty text.
            val filePath = FileUtils.readFile(recordEntity?.srcPath) ?: ""
            val resultPath = FileUtils.readFile(recordEntity?.resPath) ?: ""
            transResult = JsonUtils2.fromJson(resultPath, TextTransResultData::class.java)
            // postValue is needed because this runs off the main thread.
            originalTextData.postValue(filePath)
            transTextData.postValue(transResult?.transText ?: "")
        }
    }


    fun copyText(inputText: String) {
        ClipboardUtils.copyToClipboard(AppRuntime.context, inputText)
        ToastCompat.showShortToast(R.string.already_copy)
    }

    /**
     * Replaces any earlier record and parses again, so later saves use this record's paths.
     */
    fun loadRecord(resultEntity: RecordEntity) {
        this.recordEntity = resultEntity
        parseResult()
    }


    fun saveResult(activity: Activity, originalText: String, transText: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val saveName = buildTimestampedName(recordEntity?.funcName)
            val originalPathValue = recordEntity?.srcPath
            // With no source path, a new timestamped name ending in 原文.txt is used; otherwise the
            // existing file is prepared and overwritten in place.
            val originalSavePath = if (originalPathValue.isNullOrEmpty()) {
                "${saveName}原文.txt"
            } else {
                FileUtils.prepareFile(originalPathValue)
                originalPathValue
            }
            FileUtils.writeText(originalSavePath, originalText)
            updateSrcPathAndProgress(recordEntity, originalSavePath, 3)

            val transSavePath = if (recordEntity?.resPath.isNullOrEmpty()) {
                "$saveName.txt"
            } else {
                FileUtils.prepareFile(recordEntity?.resPath ?: "")
                recordEntity?.resPath ?: ""
            }

            // Creating an empty result lets a save still write valid JSON when nothing was parsed.
            if (transResult == null) {
                transResult = TextTransResultData()
            }
            transResult?.transText = transText
            FileUtils.writeText(transSavePath, JsonUtils2.toJson(transResult))

            updateResPath(recordEntity, transSavePath)
            // Runs only after both files are written and the record is updated.
            ActivityNavigator.openArMain("document")
            activity.finishSafely()
        }
    }

}
