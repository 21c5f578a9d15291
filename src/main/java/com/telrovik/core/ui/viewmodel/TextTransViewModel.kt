/*
 * Backs a text translation screen. initialize stores the feature entry, loads an existing record
 * and its source text when given an id, and fetches the selectable languages. translateText checks
 * its input, passes through RouteUtils.open, then calls RecordApi.textTrans; on success it writes
 * a source file and a JSON result file, inserts or updates the record as finished, opens the
 * result screen and finishes the activity. saveTextResult stores only the source text.
 * featureEntryData and recordEntity are shared by both save paths, so initialize must run before
 * either.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.feature.data.TextTransResultData
import app.feature.data.toFeatureEntryData
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.toLongOrDefault
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.Language
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.TextTransConfig
import com.telrovik.core.bean.TextTransRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateEntity
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.getTextFilePath
import com.telrovik.core.utils.ActivityNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextTransViewModel : BaseViewModel() {
    /**
     * Filled from the fetched translation config; a null config posts null.
     */
    private val inputLanguages = MutableLiveData<List<InputLanguage>>()
    /**
     * Holds the source text of an existing record, posted from an IO coroutine.
     */
    private var resultText = MutableLiveData<String>()
    /**
     * Both languages are set by the screen; translateText refuses to start while either is null.
     */
    var sourceLanguage: Language? = null
    var targetLanguage: Language? = null
    /**
     * Set by initialize, then replaced by the loaded record's own conversion when an existing
     * record is found.
     */
    private var featureEntryData: FeatureEntryData? = null
    /**
     * Stays null until a record is loaded or first saved; that null check picks insert over update
     * in both save paths.
     */
    private var recordEntity: RecordEntity? = null

    fun getInputLanguages(): LiveData<List<InputLanguage>> {
        return inputLanguages
    }


    /**
     * Checks run in order: feature data, both languages, then non-blank text. Each failure shows
     * its own toast and returns before any request.
     */
    fun translateText(activity: Activity, text: String) {
        val data = featureEntryData
        if (data == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        //检查是否选择了语言
        val srcLang = sourceLanguage
        val tarLang = targetLanguage
        if (srcLang == null || tarLang == null) {
            ToastCompat.showLongToast(R.string.tip_no_selected_trans_language)
            return
        }
        // Trimming makes whitespace-only input such as "   " count as empty, and the trimmed text
        // is what gets sent and saved.
        val input = text.trim()
        if (input.isEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_text_input)
            return
        }
        // The request starts only from this callback, and the Boolean it receives is not
        // inspected.
        RouteUtils.open(activity, data, object : ICallback<Boolean> {
            override fun onResult(result: Boolean?) {
                doTextTrans(activity, input, sourceLanguage!!, targetLanguage!!)
            }
        })
    }

    private fun doTextTrans(
        activity: Activity,
        text: String,
        srcLang: Language,
        tarLang: Language
    ) {
        // Loading is hidden again on both the success and the failure path.
        showLoading()
        val data = TextTransRequestData(text, srcLang.code, tarLang.code)
        RecordApi.textTrans(data, object : RequestCallback<NormalResultData> {
            override fun onSuccess(data: NormalResultData?) {
                // File writes and database calls run on the IO dispatcher.
                viewModelScope.launch(Dispatchers.IO) {
                    //如果没有录音记录，就保存一条记录，否则更新记录
                    //翻译记录的标题
                    val title = buildTimestampedName(featureEntryData?.featureNameAlt)
                    ///原文路径
                    val originPath = if (recordEntity?.srcPath.isNullOrEmpty()) {//如果原文件不存在
                        //生成原文文件路径
                        getTextFilePath("${title}原文.txt")
                    } else {//原文件存在
                        //确保原文件存在
                        FileUtils.prepareFile(recordEntity?.srcPath)
                        recordEntity?.srcPath ?: ""
                    }
                    //保存结果文件
                    val resultPath = getTextFilePath("${title}.txt")
                    FileUtils.writeText(originPath, text)
                    // The stored JSON carries the translated result together with both languages,
                    // so the result screen can show them.
                    FileUtils.writeText(
                        resultPath,
                        JsonUtils2.toJson(TextTransResultData(data?.result, srcLang, tarLang))
                    )
                    // The first save inserts a finished record. Later saves keep the title and
                    // only update paths and progress on the same entity.
                    if (recordEntity == null) {
                        recordEntity = RecordEntity(
                            title = title,
                            type = featureEntryData?.typeAlt,
                            funcName = featureEntryData?.featureNameAlt,
                            groupType = featureEntryData?.groupTypeAlt,
                            groupName = featureEntryData?.groupNameAlt,
                            statisticsType = featureEntryData?.statisticsTypeAlt,
                            srcPath = originPath,
                            resPath = resultPath,
                            progress = RecordProgress.P_FINISHED
                        )
                        insertEntity(recordEntity!!)
                    } else {
                        recordEntity!!.srcPath = originPath
                        recordEntity!!.resPath = resultPath
                        recordEntity!!.progress = RecordProgress.P_FINISHED
                        updateEntity(recordEntity!!)
                    }
                    hideLoading()
                    //打开文本翻译界面
                    ActivityNavigator.openTextTransResult(
                        recordEntity!!,
                        featureEntryData?.tabTypeAlt
                    )
                    finishSafely(activity)
                }
            }

            // On failure no file or record is touched; only loading is hidden and a toast shown.
            override fun onFail(code: Int, message: String?) {
                super.onFail(code, message)
                hideLoading()
                ToastCompat.showShortToast(R.string.tip_text_trans_failed)
            }

        })
    }

    fun getResultText(): LiveData<String> {
        return resultText
    }

    /**
     * 初始化业务数据
     * @param resultId 记录id，如果为null，表示创建新的记录
     * @param data 功能项数据
     */
    fun initialize(resultId: String?, data: FeatureEntryData?) {
        // Assigned at once, so the save paths have entry data even before the async record load
        // replaces it.
        featureEntryData = data
        // A null or empty id means a new record. An id with no matching row leaves all state
        // unchanged.
        if (!resultId.isNullOrEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val recordEntity = queryEntityById(resultId.toLongOrDefault())
                recordEntity?.let {
                    this@TextTransViewModel.recordEntity = it
                    featureEntryData = it.toFeatureEntryData()
                    val text = FileUtils.readFile(it.srcPath)
                    resultText.postValue(text)
                }
            }
        }
        //拉取文本翻译配置信息
        RecordApi.fetchTextTransConfig(object : RequestCallback<TextTransConfig> {
            override fun onSuccess(result: TextTransConfig?) {
                inputLanguages.postValue(result?.languages)
            }

            override fun onFail(code: Int, message: String?) {
                ToastCompat.showShortToast(R.string.tip_no_trans_langs)
            }
        })
    }

    /**
     * Only a truly empty string is rejected; unlike translateText the text is not trimmed, so
     * whitespace is saved as is.
     */
    fun saveTextResult(activity: Activity, text: String) {
        if (text.isEmpty()) {
            return
        }
        RouteUtils.open(activity, featureEntryData, object : ICallback<Boolean> {
            override fun onResult(data: Boolean?) {
                //如果没有录音记录，就保存一条记录，否则更新记录
                //翻译记录的标题
                val title = buildTimestampedName(featureEntryData?.featureNameAlt)
                ///原文路径
                val originPath = if (recordEntity?.srcPath.isNullOrEmpty()) {//如果原文件不存在
                    //生成原文文件路径
                    getTextFilePath("${title}原文.txt")
                } else {//原文件存在
                    //确保原文件存在
                    FileUtils.prepareFile(recordEntity?.srcPath)
                    recordEntity?.srcPath ?: ""
                }
                FileUtils.writeText(originPath, text)
                // A record created here has started progress and no result path. For an existing
                // record only the source path is rewritten, and its progress is left as it was.
                if (recordEntity == null) {
                    recordEntity = RecordEntity(
                        title = title,
                        type = featureEntryData?.typeAlt,
                        funcName = featureEntryData?.featureNameAlt,
                        groupType = featureEntryData?.groupTypeAlt,
                        groupName = featureEntryData?.groupNameAlt,
                        statisticsType = featureEntryData?.statisticsTypeAlt,
                        srcPath = originPath,
                        progress = RecordProgress.P_STARTED
                    )
                    insertEntity(recordEntity!!)
                } else {
                    recordEntity!!.srcPath = originPath
                    updateEntity(recordEntity!!)
                }
                // The activity is closed right after the source text is stored.
                finishSafely(activity)
            }
        })
    }

}
