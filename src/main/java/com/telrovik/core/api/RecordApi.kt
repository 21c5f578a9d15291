/*
 * Wraps each remote call exposed by ApiProvider.coreApi in a fire-and-forget RxJava 1 Observable
 * whose subscribe body runs on Schedulers.io(). Requests with a body serialize their parameter
 * object with JsonUtils2. Most requests also pass a fresh single-entry trial-mode map from
 * trialModeParams, built from TrialHelper when that body runs. For the JSON endpoints, a success
 * code from ProxyFactory leads to onSuccess with the possibly null data, any other outcome leads
 * to onFail, and onCompleted follows either way. The two upload methods judge success by non-null
 * data instead, and uploadFileWithCallback reduces their outcome to one string for an ICallback.
 */
package com.telrovik.core.api

import androidx.collection.ArrayMap
import com.lib.base.callback.ICallback
import com.lib.base.util.JsonUtils2
import com.lib.http.Call
import com.lib.http.Callback
import com.lib.http.ProxyFactory
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import com.telrovik.core.bean.AliConfigData
import com.telrovik.core.bean.AudioSeparatorRequestData
import com.telrovik.core.bean.AudioToTextData
import com.telrovik.core.bean.ImageRequestData
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.ReadFileContentRequestData
import com.telrovik.core.bean.RecordTasksData
import com.telrovik.core.bean.RecordTasksRequestData
import com.telrovik.core.bean.RecordToTextConfig
import com.telrovik.core.bean.RecordToTextRequestData
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.TextRecognizeData
import com.telrovik.core.bean.TextToAudioConfig
import com.telrovik.core.bean.TextToAudioRequestData
import com.telrovik.core.bean.TextTransConfig
import com.telrovik.core.bean.TextTransRequestData
import com.telrovik.core.bean.UploadFileData
import com.telrovik.core.bean.UploadFileRequestData
import com.telrovik.core.bean.VoiceChangerConfig
import com.telrovik.core.bean.VoiceChangerRequestData
import com.telrovik.core.func.TrialHelper
import java.io.File
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds no fields. Each call builds its own Observable and Call, so concurrent requests share
 * nothing in this object apart from the coreApi instance they reach.
 */
object RecordApi {

  fun separateAudio(param: AudioSeparatorRequestData, callback: RequestCallback<TaskResult>?): Unit {
      // Each endpoint follows the same pattern: the request is built inside the subscribe body,
      // enqueued, and its result is delivered only through the RequestCallback. The subscriber
      // is only completed once the call is enqueued, so the Observable emits nothing and the
      // callback is the only way to see the outcome.
      val mono = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
          val call = ApiProvider.coreApi.audioSeparator(trialModeParams(TrialHelper.isTrialAvailable()), JsonUtils2.toJson(param))
          // If coreApi returns a null Call, nothing is enqueued and the callback receives none of
          // onSuccess, onFail or onCompleted.
          call?.enqueue(object: Callback<Response<TaskResult?>> {
              override fun onResponse(call: Call<Response<TaskResult?>>?, response: Response<TaskResult?>?) {
                  if (response != null) {
                      // Success is decided by the response code alone. response.data is forwarded
                      // even when it is null, so onSuccess implementations must accept null.
                      if (ProxyFactory.isSuccessCode(response.code)) {
                          callback?.onSuccess(response.data)
                      } else {
                          // A null server message is replaced by an empty string, so this path
                          // always hands onFail a non-null text together with the server's own
                          // code.
                          callback?.onFail(response.code, response.message ?: "")
                      }
                  } else {
                      // -1 marks an outcome produced locally rather than a code sent by the
                      // server. The transport-failure path below uses the same value, so callers
                      // cannot tell the two apart by code.
                      callback?.onFail(-1, "no response")
                  }
                  // Runs after whichever of onSuccess or onFail ran, so each enqueued request ends
                  // with exactly one onCompleted.
                  callback?.onCompleted()
              }

              override fun onFailure(call: Call<Response<TaskResult?>>?, t: Throwable?) {
                  // Transport errors collapse to code -1 with the throwable's message, or an empty
                  // string when there is none. The throwable itself is not passed on to the
                  // callback.
                  callback?.onFail(-1, t?.message ?: "")
                  callback?.onCompleted()
              }
          })
          // This completes the Observable before the reply arrives. Nothing links unsubscription
          // to the Call, so the request cannot be cancelled through this Observable.
          subscriber.onCompleted()
      })
      // subscribeOn(Schedulers.io()) moves Call construction, JSON serialization and the trial
      // check off the caller's thread, so they may run after this method returns. observeOn only
      // governs the empty completion signal, not the RequestCallback methods, which run on
      // whatever thread the Call delivers its reply on.
      mono.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
  }


    /**
     * Same flow as separateAudio. Here the UploadFileData is serialized as the body, sent with the
     * trial-mode map, and the reply carries AudioToTextData.
     */
    fun audioToText(param: UploadFileData, callback: RequestCallback<AudioToTextData>?): Unit {
        val mono = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.audioToText(trialModeParams(TrialHelper.isTrialAvailable()), JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<AudioToTextData?>> {
                override fun onResponse(
                    call: Call<Response<AudioToTextData?>>?,
                    response: Response<AudioToTextData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<AudioToTextData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        })
        mono.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Config fetches send neither a JSON body nor a trial-mode map. Their reply handling matches
     * separateAudio.
     */
    fun fetchTextToAudioConfig(callback: RequestCallback<TextToAudioConfig>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.getTextToAudioConfig()
            call?.enqueue(object: Callback<Response<TextToAudioConfig?>> {
                override fun onResponse(
                    call: Call<Response<TextToAudioConfig?>>?,
                    response: Response<TextToAudioConfig?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<TextToAudioConfig?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Builds a new map for every request, so no request sees entries from another. The value comes
     * from Boolean.toString and is therefore exactly "true" or "false".
     */
    private fun trialModeParams(trialMode: Boolean): MutableMap<String, String> {
        val map = ArrayMap<String, String>()
        // For example, when TrialHelper.isTrialAvailable() returns false at subscribe time, the
        // map passed to coreApi is {Trialmode=false}.
        map.put("Trialmode", trialMode.toString())
        return map
    }

    /**
     * Parameterless config request, handled the same way as fetchTextToAudioConfig but typed to
     * RecordToTextConfig.
     */
    fun fetchRecordToTextConfig(callback: RequestCallback<RecordToTextConfig>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.getRecordToTextConfig()
            call?.enqueue(object: Callback<Response<RecordToTextConfig?>> {
                override fun onResponse(
                    call: Call<Response<RecordToTextConfig?>>?,
                    response: Response<RecordToTextConfig?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<RecordToTextConfig?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Parameterless config request typed to TextTransConfig, with the same code-based success rule
     * and the -1 fallbacks.
     */
    fun fetchTextTransConfig(callback: RequestCallback<TextTransConfig>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.getTextTransConfig()
            call?.enqueue(object: Callback<Response<TextTransConfig?>> {
                override fun onResponse(
                    call: Call<Response<TextTransConfig?>>?,
                    response: Response<TextTransConfig?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<TextTransConfig?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Parameterless config request typed to VoiceChangerConfig, with the same reply handling as
     * the other config fetches.
     */
    fun fetchVoiceChangerConfig(callback: RequestCallback<VoiceChangerConfig>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.getVoiceChangerConfig()
            call?.enqueue(object: Callback<Response<VoiceChangerConfig?>> {
                override fun onResponse(
                    call: Call<Response<VoiceChangerConfig?>>?,
                    response: Response<VoiceChangerConfig?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<VoiceChangerConfig?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Posts the serialized RecordTasksRequestData without a trial-mode map, so the trial check is
     * not consulted for this call.
     */
    fun queryRecordTasks(param: RecordTasksRequestData, callback: RequestCallback<RecordTasksData>?): Unit {
        // Null or empty taskIds short-circuit the request. onSuccess(null) and then onCompleted
        // run synchronously on the caller's thread, and no Observable or Call is created.
        if (param.taskIds.isNullOrEmpty()) {
            callback?.onSuccess(null)
            callback?.onCompleted()
            return
        }

        val mono = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.queryRecord(JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<RecordTasksData?>> {
                override fun onResponse(
                    call: Call<Response<RecordTasksData?>>?,
                    response: Response<RecordTasksData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<RecordTasksData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()

        })
        mono.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }


    /**
     * Unlike the JSON endpoints, this takes a non-null callback and ignores
     * ProxyFactory.isSuccessCode. Any response carrying non-null data counts as success, whatever
     * its code.
     */
    fun uploadFile(
        map: Map<String, String>?,
        file: File,
        mediaType: String,
        callback: RequestCallback<UploadFileData?>
    ): Unit {
        // The lambda's implicit subscriber is completed at the end, after enqueueing, exactly as
        // in separateAudio.
        val mono = Observable.create(Observable.OnSubscribe<Any> {
            // map may be null and is handed over unchanged, together with the trial-mode map, the
            // File itself and the media type string.
            val call = ApiProvider.coreApi.uploadFile(trialModeParams(TrialHelper.isTrialAvailable()),map, file, mediaType)
            // When the Call is null, the callback is never invoked. The subscriber is still
            // completed below.
            if (call != null) {
                call.enqueue(object : Callback<Response<UploadFileData?>> {
                    override fun onResponse(
                        call: Call<Response<UploadFileData?>>?,
                        response: Response<UploadFileData?>?
                    ) {
                        // Only the presence of data matters here. A response with a success code
                        // but null data takes the failure branch.
                        val result = response?.data
                        if (result != null) {
                            callback.onSuccess(result)
                            callback.onCompleted()
                        } else {
                            // If the response itself is null, the code falls back to -1. The
                            // message may stay null here, unlike the JSON endpoints, which
                            // substitute an empty string. For example, a reply with code 500 and
                            // no data leads to onFail(500, its message).
                            callback.onFail(response?.code ?: -1, response?.message)
                            callback.onCompleted()
                        }
                    }

                    // Transport errors become code -1, and the throwable's message is passed
                    // through even when it is null.
                    override fun onFailure(call: Call<Response<UploadFileData?>>?, t: Throwable?) {
                        callback.onFail(-1, t?.message)
                        callback.onCompleted()
                    }

                })
            }
            // Completing before the upload finishes only ends the Observable. The enqueued Call
            // keeps running and reports through the callback.
            it.onCompleted()
        })

        mono.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * JSON endpoint with the trial-mode map. It follows the code-based success rule of
     * separateAudio, and its reply is typed to AliConfigData.
     */
    fun recordToText(param: RecordToTextRequestData, callback: RequestCallback<AliConfigData>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.recordToText(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<AliConfigData?>> {
                override fun onResponse(
                    call: Call<Response<AliConfigData?>>?,
                    response: Response<AliConfigData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<AliConfigData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Same pattern as recordToText: the ReadFileContentRequestData is serialized and sent with the
     * trial-mode map, and the reply is typed to NormalResultData.
     */
    fun readFileContent(param: ReadFileContentRequestData, callback: RequestCallback<NormalResultData>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.readFileContent(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<NormalResultData?>> {
                override fun onResponse(
                    call: Call<Response<NormalResultData?>>?,
                    response: Response<NormalResultData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<NormalResultData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Sends the serialized ImageRequestData through coreApi.recogWord with the trial-mode map, and
     * reports TextRecognizeData.
     */
    fun recognizeText(param: ImageRequestData, callback: RequestCallback<TextRecognizeData>?): Unit {
        // A null or empty image skips the network entirely. The caller gets onSuccess(null) and
        // then onCompleted synchronously, on its own thread.
        if (param.image.isNullOrEmpty()) {
            callback?.onSuccess(null)
            callback?.onCompleted()
            return
        }

        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.recogWord(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<TextRecognizeData?>> {
                override fun onResponse(
                    call: Call<Response<TextRecognizeData?>>?,
                    response: Response<TextRecognizeData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<TextRecognizeData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Shares TaskResult and all its reply handling with separateAudio and changeVoice. Only the
     * endpoint and the request class differ.
     */
    fun textToAudio(param: TextToAudioRequestData, callback: RequestCallback<TaskResult>?): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.textToAudio(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<TaskResult?>> {
                override fun onResponse(call: Call<Response<TaskResult?>>?, response: Response<TaskResult?>?) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<TaskResult?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Translation request sent with the trial-mode map. Its input is capped in length before
     * anything is scheduled.
     */
    fun textTrans(param: TextTransRequestData, callback: RequestCallback<NormalResultData>?): Unit {
        // Texts longer than 5000 characters are cut to their first 5000. For example, a
        // 7200-character text is sent as indices 0 through 4999, and a text of exactly 5000 is
        // left alone.
        if (param.text.length > 5000) {
            // The assignment writes back into param, so the caller's object keeps the shortened
            // text after this call.
            param.text = param.text.substring(0, 5000)
        }

        // Truncation has already run on the caller's thread, so the JSON built later on the io
        // thread sees the shortened text.
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.textTrans(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<NormalResultData?>> {
                override fun onResponse(
                    call: Call<Response<NormalResultData?>>?,
                    response: Response<NormalResultData?>?
                ) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<NormalResultData?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Chooses one of the two upload paths and reduces the result to one string. On success it is
     * the uploaded record's file field; on any failure it is an empty string.
     */
    fun uploadFileWithCallback(param: UploadFileRequestData, callback: ICallback<String?>): Unit {
        val file = param.file
        val fileData = param.fileData

        // With neither a File nor bytes, onResult("") is delivered synchronously. That is the same
        // value a failed upload produces.
        if (file == null && fileData == null) {
            callback.onResult("")
            return
        }

        // A File takes precedence: when both file and fileData are set, fileData is ignored.
        if (file != null) {
            val map = param.toParamsMap()
            // Both branches build the same params map and media type from param. Only the content
            // argument and the method they call differ.
            uploadFile(map, file, param.getMimeType(), object : RequestCallback<UploadFileData?> {
                override fun onSuccess(data: UploadFileData?) {
                    // data is non-null whenever uploadFile calls onSuccess, but data.file may
                    // still be null. In that case the ICallback receives null rather than an empty
                    // string.
                    callback.onResult(data?.file)
                }

                override fun onFail(code: Int, message: String?) {
                    // The code and message are discarded, so the ICallback learns only that the
                    // upload did not yield a file.
                    callback.onResult("")
                }
            })
        } else {
            val map = param.toParamsMap()
            val fileName = param.getFileName()
            // fileData is non-null here. This branch runs only when file is null, and the earlier
            // check already returned when both were null.
            uploadFileData(map, fileName, fileData!!, param.getMimeType(), object : RequestCallback<UploadFileData?> {
                override fun onSuccess(data: UploadFileData?) {
                    callback.onResult(data?.file)
                }

                override fun onFail(code: Int, message: String?) {
                    callback.onResult("")
                }
            })
        }


    }

    /**
     * Byte-array variant of uploadFile with identical reply handling. The content goes to the
     * coreApi.uploadFile overload that takes a map from names to bytes.
     */
    fun uploadFileData(
        map: Map<String, String>?,
        fileName: String,
        fileData: ByteArray,
        mediaType: String,
        callback: RequestCallback<UploadFileData?>
    ): Unit {
        val mono = Observable.create(Observable.OnSubscribe<Any> {
            // A single-entry map keyed by fileName. It carries the name alongside the bytes
            // because there is no File to take the name from.
            val fileMap = HashMap<String, ByteArray>()
            fileMap[fileName] = fileData
            // Passes the same trial-mode map as the File variant, so both upload paths are sent
            // with the same trial flag.
            val call = ApiProvider.coreApi.uploadFile(trialModeParams(TrialHelper.isTrialAvailable()),map, fileMap, mediaType)
            if (call != null) {
                call.enqueue(object : Callback<Response<UploadFileData?>> {
                    override fun onResponse(
                        call: Call<Response<UploadFileData?>>?,
                        response: Response<UploadFileData?>?
                    ) {
                        // Same data-based success rule as uploadFile: a success code with null
                        // data still ends in onFail.
                        val result = response?.data

                        if (result != null) {
                            callback.onSuccess(result)
                            callback.onCompleted()
                        } else {
                            // Code falls back to -1 only when the whole response is null. A null
                            // message is passed on as null.
                            callback.onFail(response?.code ?: -1, response?.message)
                            callback.onCompleted()
                        }
                    }

                    // Network failures map to code -1 with the throwable's possibly null message,
                    // followed by onCompleted as on every other path.
                    override fun onFailure(call: Call<Response<UploadFileData?>>?, t: Throwable?) {
                        callback.onFail(-1, t?.message)
                        callback.onCompleted()
                    }
                })
            }
            // Completes the Observable right after enqueueing. A null Call leaves the callback
            // uninvoked, just as in uploadFile.
            it.onCompleted()
        })
        mono
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * Same flow and reply handling as separateAudio. It posts the serialized
     * VoiceChangerRequestData with the trial-mode map and reports a TaskResult.
     */
    fun changeVoice(
        param: VoiceChangerRequestData,
        callback: RequestCallback<TaskResult>?
    ): Unit {
        Observable.create(Observable.OnSubscribe<Any> { subscriber ->
            val call = ApiProvider.coreApi.voiceChanger(trialModeParams(TrialHelper.isTrialAvailable()),JsonUtils2.toJson(param))
            call?.enqueue(object: Callback<Response<TaskResult?>> {
                override fun onResponse(call: Call<Response<TaskResult?>>?, response: Response<TaskResult?>?) {
                    if (response != null) {
                        if (ProxyFactory.isSuccessCode(response.code)) {
                            callback?.onSuccess(response.data)
                        } else {
                            callback?.onFail(response.code, response.message ?: "")
                        }
                    } else {
                        callback?.onFail(-1, "no response")
                    }
                    callback?.onCompleted()
                }

                override fun onFailure(call: Call<Response<TaskResult?>>?, t: Throwable?) {
                    callback?.onFail(-1, t?.message ?: "")
                    callback?.onCompleted()
                }
            })
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }
}
