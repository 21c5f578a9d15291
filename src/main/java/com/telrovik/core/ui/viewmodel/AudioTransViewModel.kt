/*
 * Drives a record-and-translate screen. startRecognition checks that both languages are chosen and
 * asks for audio permission before recording starts. uploadAudioFile stops recording and turns the
 * file into text that is published on contentLiveData. translateText sends text with the two
 * language codes and saves the result as a finished record, and saveRecording saves the recording
 * itself as a finished record. Only startRecognition sets featureEntry, and the saving and
 * translating paths dereference it with !!, so startRecognition has to run first; the inherited
 * statusMessage is read as the path of the recorded file.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.finishSafely
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.AudioToTextData
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.Language
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.TextTransRequestData
import com.telrovik.core.bean.UploadFileData
import com.telrovik.core.bean.UploadFileRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.utils.ActivityNavigator
import permission.callback.MultiPermissionCallback
import app.feature.data.AudioTransResultData
import java.io.File

class AudioTransViewModel : RecordViewModel() {

    /** 功能对象 */
    private var featureEntry: FeatureEntryData? = null

    /** 语音识别结果文本 */
    private var contentLiveData: MutableLiveData<String?> = MutableLiveData()

    /** 当前源语言对象  */
    var sourceLanguage: Language? = null

    /** 当前目标语言对象  */
    var targetLanguage: Language? = null

    /**
     * Holds the last speech-to-text response and is replaced on each successful recognition.
     */
    private var audioToTextData: AudioToTextData? = null

    /**
     * Builds the file name from the feature's alternate name plus a timestamp. If prepareRecord
     * reports failure, a toast is shown and recording never resumes.
     */
    private fun startRecording2() {
        val target = buildTimestampedName(featureEntry?.featureNameAlt)
        if (!prepareRecord(target)) {
            ToastCompat.showShortToast(R.string.tip_record_start_failed)
        } else {
            // 录音初始化成功后，开始录音
            resumeRecording()
        }
    }

    /**
     * 生成用于[输入源语言]选择列表的数据
     */
    fun getInputLanguages(): MutableList<InputLanguage> {
        // Builds a fixed list of two entries: Chinese, marked as selected, whose only target is
        // English, and English, whose only target is Chinese.
        val inputLanguages = mutableListOf<InputLanguage>()

        // 示例1：设置[中文]为默认源语言时的目标语言列表
        val inputLanguage = InputLanguage()
        inputLanguage.name = "中文"
        inputLanguage.code = "zh"
        inputLanguage.selected = true // 设置为默认选中的源语言
        inputLanguage.targets = arrayListOf<Language>().apply {
            add(Language("英语", "en", true))
        }
        inputLanguages.add(inputLanguage)

        // 示例2：设置[英语]为源语言时的目标语言列表
        val inputLanguage1 = InputLanguage()
        inputLanguage1.name = "英语"
        inputLanguage1.code = "en"
        inputLanguage1.targets = arrayListOf<Language>().apply {
            add(Language("中文", "zh", true))
        }
        inputLanguages.add(inputLanguage1)

        return inputLanguages
    }

    /**
     * 检查语言与权限后开始录音
     */
    fun startRecognition(activity: FragmentActivity, featureEntryData: FeatureEntryData?) {
        // 更新功能数据
        featureEntry = featureEntryData

        // 检查是否已选择语言
        if (sourceLanguage?.code.isNullOrEmpty()
            || targetLanguage?.code.isNullOrEmpty()) {
            // Reached when either language is missing or has a null or empty code, and then no
            // permission request is made.
            ToastCompat.showShortToast(R.string.tip_no_selected_trans_language)
            return
        }

        // 异步权限检查
        PermissionUtil.requestAudioPermission(activity, object: MultiPermissionCallback() {
            // This callback does nothing, and all the work happens in onDenied.
            override fun onResult(permissionsGranted: MutableList<String>?, permissionsDeniedForever: MutableList<String>?) {
            }

            // Stops any recording and opens the route for the feature. A new recording then starts
            // from the route callback, whatever success value that callback reports.
            override fun onDenied(permissionsDeniedForever: MutableList<String>?) {
                // 暂停录音
                stopRecording()

                RouteUtils.open(
                    activity,
                    featureEntryData,
                    object : ICallback<Boolean> {
                        override fun onResult(success: Boolean?) {
                            // 开始录音
                            startRecording2()
                        }
                    }
                )
            }
        })
    }

    /**
     * 文本翻译
     *
     * @param transContent 需要翻译的内容
     */
    fun translateText(activity: Activity, transContent: String?) {
        // Null or empty text is refused before the loading dialog is shown, so this path needs no
        // hide.
        if (transContent.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_text_to_translate)
            return
        }

        // 显示加载框
        showLoading()

        // The codes come from the current language selections and are null if no language was
        // chosen.
        val requestData = TextTransRequestData(
            text = transContent, // 需要翻译的内容
            sourceLanguage = sourceLanguage?.code, // 源语言
            targetLanguage = targetLanguage?.code // 目标翻译语言
        )

        RecordApi.textTrans(requestData, object: RequestCallback<NormalResultData> {
            override fun onSuccess(data: NormalResultData?) {
                // 生成记录并写入数据库
                val name = buildTimestampedName(featureEntry?.featureNameAlt)
                // The same timestamped name serves as the record title and as the key for the
                // result file path.
                val file = getResultFilePath(name) // 结果文件路径
                val request = RecordEntity(
                    title = name,
                    groupType = featureEntry!!.groupTypeAlt,
                    groupName = featureEntry!!.groupNameAlt,
                    type = featureEntry!!.typeAlt,
                    funcName = featureEntry!!.featureNameAlt,
                    statisticsType = featureEntry!!.statisticsTypeAlt,
                    srcPath = statusMessage,
                    resPath = file,
                    progress = RecordProgress.P_FINISHED
                )
                // The record is inserted before the JSON result file is written. That file holds
                // the source text, the translated result and both language objects, which are
                // asserted non-null here. The result screen then opens with this record and the
                // activity finishes.
                insertEntity(request)

                // 保存结果文件
                FileUtils.writeText(file, JsonUtils2.toJson(AudioTransResultData(
                    transContent,
                    data?.result,
                    sourceLanguage!!,
                    targetLanguage!!
                )))

                // 跳转到文本录音结果页面
                ActivityNavigator.openTextRecordResult(request, featureEntry?.tabTypeAlt)

                // 关闭页面
                activity.finishSafely()
            }

            // Loading is cleared only here, so both success and failure depend on this callback to
            // hide it.
            override fun onCompleted() {
                super.onCompleted()
                hideLoading()
            }

            override fun onFail(code: Int, message: String?) {
                super.onFail(code, message)
                ToastCompat.showShortToast(R.string.tip_record_recog_failed)
            }
        })
    }

    /**
     * 保存录音
     */
    fun saveRecording(activity: Activity, featureEntryData: FeatureEntryData?) {
        // 录音暂停
        stopRecording()

        // 跳转到相关页面后保存录音
        RouteUtils.open(
            activity,
            featureEntryData,
            object : ICallback<Boolean> {
                override fun onResult(success: Boolean?) {
                    // 生成记录并写入数据库
                    val name = buildTimestampedName(featureEntry?.featureNameAlt)
                    // The record fields come from the featureEntry stored by startRecognition, not
                    // from the featureEntryData argument, which only goes to RouteUtils.open.
                    // srcPath is the recording path, and no result path is set.
                    val request = RecordEntity(
                        title = name,
                        groupType = featureEntry!!.groupTypeAlt,
                        groupName = featureEntry!!.groupNameAlt,
                        type = featureEntry!!.typeAlt,
                        funcName = featureEntry!!.featureNameAlt,
                        statisticsType = featureEntry!!.statisticsTypeAlt,
                        srcPath = statusMessage,
                        progress = RecordProgress.P_FINISHED
                    )
                    insertEntity(request)

                    // 跳转到录音结果页面
                    val navi = request
                    ActivityNavigator.openResult(navi, featureEntry?.tabTypeAlt)

                    // 关闭页面
                    activity.finishSafely()
                }
            }
        )
    }

    /** 语音识别结果文本 */
    fun getContentLiveData(): LiveData<String?> = contentLiveData

    /**
     * 上传录音文件
     */
    fun uploadAudioFile() {
        // 停止录音
        haltRecording()

        // 检查功能数据
        if (featureEntry == null) {
            // 数据异常
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }

        // 获取录音文件路径
        val filePath = statusMessage
        // Each guard shows a toast and returns before loading starts. The path is read only after
        // recording has been halted above.
        if (filePath.isNullOrEmpty()) {
            ToastCompat.showShortToast("未获取到录音文件")
            return
        }

        val audioFile = File(filePath)
        // Rejects a path that does not exist on disk or that names a directory.
        if (!audioFile.exists() || !audioFile.isFile) {
            ToastCompat.showShortToast("获取录音文件失败")
            return
        }

        // 显示加载框
        showLoading()

        // type and statisticsType come from the stored feature, and the MIME type passed is a
        // fixed default.
        val uploadFileRequestDataBean: UploadFileRequestData = UploadFileRequestData(
            type = featureEntry!!.typeAlt,
            statisticsType = featureEntry!!.statisticsTypeAlt, // 统计类型
            filePath = filePath, //  文件本地路径
            file = audioFile, // 文件对象
            defMimeType = "audio/x-mpeg",
        )

        RecordApi.uploadFileWithCallback(uploadFileRequestDataBean, object : ICallback<String?> {
            override fun onResult(typeId: String?) {
                // A null or empty id ends the chain here, so loading has to be hidden in this
                // branch. Otherwise the id is passed to audioToText, and that request's
                // onCompleted hides loading.
                if (typeId.isNullOrEmpty()) {
                    // 获取不到业务 ID
                    hideLoading()

                    ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                    return
                }

                // 根据上传成功后的文件获取的业务类型 ID 再次调用接口获取语音转文本结果数据
                RecordApi.audioToText(UploadFileData(typeId), object : RequestCallback<AudioToTextData> {
                    override fun onSuccess(data: AudioToTextData?) {
                        audioToTextData = data

                        // A null response posts null content, and failure also posts null, so
                        // observers get an update on either outcome.
                        contentLiveData.postValue(data?.content)
                    }

                    override fun onCompleted() {
                        super.onCompleted()

                        hideLoading()
                    }

                    override fun onFail(code: Int, message: String?) {
                        ToastCompat.showShortToast(R.string.tip_record_recog_failed)

                        contentLiveData.postValue(null)
                    }
                })
            }
        })
    }
}
