/*
 * Sends image, document, text and file requests to the scan service's endpoints and reports each
 * result back through a RequestCallback. Each public method checks its input, packs the arguments
 * into a map or JsonObject, and wraps one private request method in an RxJava Observable. That
 * Observable is subscribed on the io scheduler, so building and enqueuing the HTTP call happens
 * off the caller's thread. The private methods attach a Trialmode header from buildTrialHeaders,
 * pick an endpoint on ScanApiHolder.api and enqueue the call. Most of them deliver the outcome
 * themselves, while document conversion, handwriting erasure and homework hand it to
 * ResultReporter tagged with the type and "document".
 */
package com.smart.scan.lib.request

import androidx.collection.ArrayMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lib.base.util.ktx.addAllProperties
import com.lib.http.Call
import com.lib.http.Callback
import com.lib.http.GlobalParams
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import com.smart.scan.lib.data.AnimalPlantRecognizeData
import com.smart.scan.lib.data.CurrencyRecognizeData
import com.smart.scan.lib.data.FileData
import com.smart.scan.lib.data.FileScanData
import com.smart.scan.lib.data.FoodRecognizeData
import com.smart.scan.lib.data.FruitsRecognizeData
import com.smart.scan.lib.data.LandmarkRecognizeData
import com.smart.scan.lib.data.LogoRecognizeData
import com.smart.scan.lib.data.SceneRecognizeData
import com.smart.scan.lib.data.StringResultData
import com.smart.scan.lib.data.TextRecognizeData
import com.smart.scan.lib.data.UploadFileData
import com.smart.scan.lib.data.WineRecognizeData
import com.smart.scan.lib.data.homework.en.CompositionContext
import com.smart.scan.lib.data.homework.math.ItemData
import java.io.File
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds no fields of its own, so concurrent calls share no state here beyond ScanApiHolder.api and
 * ResultReporter.
 */
internal object ScanRequests {

    /**
     * Sends a base64-or-path style string under the key "file", not "image" as the other
     * recognizers use, and delivers a StringResultData through requestAudioRecog.
     */
    fun recognizeAudio(image: String?, trialMode: Boolean, callback: RequestCallback<StringResultData>) {
        // A null or empty input stops before any request: the callback gets onFail(-1, "数据异常")
        // only, with no onCompleted, unlike the network paths, which always follow onFail or
        // onSuccess with onCompleted.
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        // ArrayMap keeps this one-entry map small; it is later turned into the request body by
        // GlobalParams.mapToJson.
        val data: MutableMap<String, String> = ArrayMap()
        data["file"] = image
        // The create lambda runs only when subscribe() is called, and subscribeOn(Schedulers.io())
        // moves that run onto an io thread. The lambda never emits, so observeOn has nothing to
        // deliver; results reach the caller only through the callback passed along.
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestAudioRecog(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()

    }

    /**
     * Same shape as recognizeAudio but sends the input under "image" and routes it to the animal
     * detection endpoint via requestAnimal.
     */
    fun recognizeAnimal(image: String?, trialMode: Boolean, callback: RequestCallback<AnimalPlantRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestAnimal(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the currency detection endpoint via requestCurrency and yields
     * CurrencyRecognizeData.
     */
    fun recognizeCurrency(image: String?, trialMode: Boolean, callback: RequestCallback<CurrencyRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestCurrency(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * Routes the image to the food detection endpoint via requestFood and yields
     * FoodRecognizeData.
     */
    fun recognizeFood(image: String?, trialMode: Boolean, callback: RequestCallback<FoodRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestFood(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the fruit detection endpoint via requestFruit and yields
     * FruitsRecognizeData.
     */
    fun recognizeFruit(image: String?, trialMode: Boolean, callback: RequestCallback<FruitsRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestFruit(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the landmark detection endpoint via requestLandmark and yields
     * LandmarkRecognizeData.
     */
    fun recognizeLandmark(image: String?, trialMode: Boolean, callback: RequestCallback<LandmarkRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestLandmark(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Shares AnimalPlantRecognizeData with recognizeAnimal but calls the plant endpoint via
     * requestPlant, so callers cannot tell the two apart by result type alone.
     */
    fun recognizePlant(image: String?, trialMode: Boolean, callback: RequestCallback<AnimalPlantRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestPlant(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the logo detection endpoint via requestLogo and yields
     * LogoRecognizeData.
     */
    fun recognizeLogo(image: String?, trialMode: Boolean, callback: RequestCallback<LogoRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestLogo(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the scene detection endpoint via requestScene and yields
     * SceneRecognizeData.
     */
    fun recognizeScene(image: String?, trialMode: Boolean, callback: RequestCallback<SceneRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestScene(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Routes the image to the wine detection endpoint via requestWine and yields
     * WineRecognizeData.
     */
    fun recognizeWine(image: String?, trialMode: Boolean, callback: RequestCallback<WineRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestWine(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Builds the conversion body and lets requestDocumentConvert choose the endpoint from type; a
     * type it does not recognise still passes the empty check and the report step before failing
     * there.
     */
    fun convertDocument(type: String, image: String?, trialMode: Boolean, callback: RequestCallback<FileData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        // The request is reported before any endpoint is chosen, so even an unsupported type is
        // reported here.
        ResultReporter.reportRequest(type, "document")
        val json = JsonObject()
        // Image-to-PDF takes a list, so its single input is wrapped in a one-element array; for
        // example type "PDF" with image "a" gives {"files":["a"],"format":1}, while "DOC_PDF_WORD"
        // gives {"file":"a","format":1}.
        if ("PDF" == type) {
            json.add("files", JsonArray().apply { this.add(image) })
        } else {
            json.addProperty("file", image)
        }
        // Every conversion body carries format 1, added after the file field regardless of type.
        json.addProperty("format", 1)
        Observable.create<Any> { subscriber: Subscriber<in Any> ->
            requestDocumentConvert(json, type, trialMode, callback, subscriber)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * The file and format keys are set first and the caller's param entries are added afterwards
     * through addAllProperties, then the whole object goes to requestFileScan.
     */
    fun scanFile(image: String?, trialMode: Boolean, param: Map<String, String>, callback: RequestCallback<FileScanData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val json = JsonObject()
        json.addProperty("file", image)
        json.addProperty("format", 1)
        json.addAllProperties(param)
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestFileScan(trialMode, json, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()

    }


    /**
     * 手写擦除
     */
    fun eraseHandwriting(type: String, image: String?, trialMode: Boolean, callback: RequestCallback<FileData>) {
        // Uses the same null-or-empty check as the recognizers; type is not sent to the server, it
        // only tags the outcome passed to ResultReporter.
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> ->
            requestHandwritingErasure(data, trialMode, type, callback, subscriber)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * 获取作文相关内容
     */
    fun recognizeEnglishComposition(
        type: String,
        params: Map<String, String>,
        image: String?,
        trialMode: Boolean,
        callback: RequestCallback<CompositionContext>
    ) {
        // The image is checked before params are merged, so an empty image fails even if params
        // would have supplied one.
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        // putAll runs after the image is stored, so a params entry keyed "image" replaces the
        // checked image value; the same holds in recognizeTextWithParams.
        data.putAll(params)
        Observable
            .create<Any> { subscriber: Subscriber<in Any> ->
                requestHomeworkEn(
                    data,
                    trialMode,
                    type,
                    callback,
                    subscriber
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()

    }

    /**
     * 数学作业
     */
    fun solveMath(type: String, image: String?, trialMode: Boolean, callback: RequestCallback<ItemData>) {
        // Sends only the image to the math homework endpoint; type, as in eraseHandwriting, only
        // labels the outcome for ResultReporter.
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable
            .create<Any> { subscriber: Subscriber<in Any> ->
                requestHomeworkMath(
                    data,
                    trialMode,
                    type,
                    callback,
                    subscriber
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()

    }

    /**
     * Merges caller params into the image map and sends it to the transWord endpoint through
     * requestTransWord.
     */
    fun recognizeTextWithParams(
        image: String?,
        trialMode: Boolean,
        params: Map<String, String>,
        callback: RequestCallback<TextRecognizeData>
    ) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        data.putAll(params)
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestTransWord(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()

    }


    /**
     * Sends the bare image to the recogWord endpoint through requestRecogWord; unlike
     * recognizeTextWithParams it takes no extra parameters.
     */
    fun recognizeWord(image: String?, trialMode: Boolean, callback: RequestCallback<TextRecognizeData>) {
        if (image.isNullOrEmpty()) {
            callback.onFail(-1, "数据异常")
            return
        }
        val data: MutableMap<String, String> = ArrayMap()
        data["image"] = image
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestRecogWord(trialMode, data, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * 文字翻译
     */
    fun translateText(trialMode: Boolean, params: Map<String, String>, callback: RequestCallback<StringResultData>) {
        // Has no input check: params are passed straight through, so an empty map still produces a
        // request.
        Observable.create<Any> { subscriber: Subscriber<in Any> -> requestTextTrans(trialMode, params, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * 上传文件
     */
    fun uploadFile(
        trialMode: Boolean,
        type: String,
        extension: Map<String, String>?,
        file: File,
        contentType: String,
        callback: RequestCallback<UploadFileData>
    ) {
        // Also skips any input check; the File, content type and form fields all go to
        // requestUpload unchanged.
        Observable.create<Any> { subscriber: Subscriber<in Any> ->
            requestUpload(trialMode, file, contentType, type, extension, callback, subscriber)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Enqueues the audio request; the outcome rules here are shared by every handler that does not
     * use ResultReporter.
     */
    private fun requestAudioRecog(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<StringResultData>, sb: Subscriber<in Any>) {
        // The header map is built fresh per call, and the body is the map serialised by
        // GlobalParams.mapToJson with the false flag used throughout this object.
        ScanApiHolder.api.audioRecog(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<StringResultData>> {
                override fun onResponse(call: Call<Response<StringResultData>>?, response: Response<StringResultData>?) {
                    // A response counts as success only when its data field is non-null; a
                    // response that arrives with null data is treated as a failure even though the
                    // call itself completed.
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        // The server's code is forwarded when a response object exists; with no
                        // response at all the code falls back to -1 and the message is null, e.g.
                        // onFail(-1, null).
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                // Transport failures always report code -1 with the throwable's message, which may
                // be null, and then complete.
                override fun onFailure(call: Call<Response<StringResultData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same success, failure and completion order as requestAudioRecog, against the animal
     * detection endpoint.
     */
    private fun requestAnimal(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<AnimalPlantRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectAnimal(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<AnimalPlantRecognizeData>> {
                override fun onResponse(call: Call<Response<AnimalPlantRecognizeData>>?, response: Response<AnimalPlantRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<AnimalPlantRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the currency detection endpoint.
     */
    private fun requestCurrency(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<CurrencyRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectCurrency(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<CurrencyRecognizeData>> {
                override fun onResponse(call: Call<Response<CurrencyRecognizeData>>?, response: Response<CurrencyRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<CurrencyRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the food detection endpoint.
     */
    private fun requestFood(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<FoodRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectFood(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<FoodRecognizeData>> {
                override fun onResponse(call: Call<Response<FoodRecognizeData>>?, response: Response<FoodRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<FoodRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the fruit detection endpoint.
     */
    private fun requestFruit(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<FruitsRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectFruit(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<FruitsRecognizeData>> {
                override fun onResponse(call: Call<Response<FruitsRecognizeData>>?, response: Response<FruitsRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<FruitsRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Serialises the JsonObject with encodeJson rather than mapToJson, because the PDF body holds
     * an array that a flat String map cannot express.
     */
    private fun requestDocumentConvert(data: JsonObject, type: String, trialMode: Boolean, callback: RequestCallback<FileData>, sb: Subscriber<in Any>) {
        val json = GlobalParams.encodeJson(data, false)
        // Maps each supported type string to one conversion endpoint; every branch builds the same
        // trial header, and any other string yields null.
        val call = when (type) {
            "DOC_PDF_WORD" -> ScanApiHolder.api.pdfToWord(buildTrialHeaders(trialMode), json)
            "PDF" -> ScanApiHolder.api.imageToPdf(buildTrialHeaders(trialMode), json)
            "DOC_WORD_IMG" -> ScanApiHolder.api.wordToImage(buildTrialHeaders(trialMode), json)
            "DOC_WORD_PDF" -> ScanApiHolder.api.wordToPdf(buildTrialHeaders(trialMode), json)
            "DOC_PDF_IMG" -> ScanApiHolder.api.pdfToImage(buildTrialHeaders(trialMode), json)
            "DOC_PDF_PPT" -> ScanApiHolder.api.pdfToPpt(buildTrialHeaders(trialMode), json)
            "DOC_EXCEL_PDF" -> ScanApiHolder.api.excelToPdf(buildTrialHeaders(trialMode), json)
            "DOC_PDF_EXCEL" -> ScanApiHolder.api.pdfToExcel(buildTrialHeaders(trialMode), json)
            else -> null
        }
        // An unsupported type fails with code -1 and message "error", then completes; no request
        // is sent.
        if (call == null) {
            callback.onFail(-1, "error")
            callback.onCompleted()
        }
        // The safe call makes enqueue a no-op when the type was unsupported, so the failure above
        // is the only outcome in that case.
        call?.enqueue(object : Callback<Response<FileData>> {
            override fun onResponse(call: Call<Response<FileData>>?, response: Response<FileData>?) {
                // Success and failure interpretation is left to ResultReporter, which receives the
                // callback and so decides which callback methods run.
                ResultReporter.handleResponse(type, "document", response, callback)
            }

            override fun onFailure(call: Call<Response<FileData>>?, t: Throwable?) {
                // Transport errors also go through ResultReporter with the same type and
                // "document" tag used when the request was reported.
                ResultReporter.handleError(type, "document", t, callback)
            }
        })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the landmark detection endpoint.
     */
    private fun requestLandmark(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<LandmarkRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectLandmark(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<LandmarkRecognizeData>> {
                override fun onResponse(call: Call<Response<LandmarkRecognizeData>>?, response: Response<LandmarkRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<LandmarkRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the logo detection endpoint.
     */
    private fun requestLogo(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<LogoRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectLogo(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<LogoRecognizeData>> {
                override fun onResponse(call: Call<Response<LogoRecognizeData>>?, response: Response<LogoRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<LogoRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the plant detection endpoint.
     */
    private fun requestPlant(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<AnimalPlantRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectPlant(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<AnimalPlantRecognizeData>> {
                override fun onResponse(call: Call<Response<AnimalPlantRecognizeData>>?, response: Response<AnimalPlantRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<AnimalPlantRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the scene detection endpoint.
     */
    private fun requestScene(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<SceneRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectScene(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<SceneRecognizeData>> {
                override fun onResponse(call: Call<Response<SceneRecognizeData>>?, response: Response<SceneRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<SceneRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the wine detection endpoint.
     */
    private fun requestWine(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<WineRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.detectWine(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<WineRecognizeData>> {
                override fun onResponse(call: Call<Response<WineRecognizeData>>?, response: Response<WineRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<WineRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Serialises the image map and sends it to the handwriting erasure endpoint; results are
     * delegated to ResultReporter like document conversion.
     */
    private fun requestHandwritingErasure(data: Map<String, String>, trialMode: Boolean, type: String, callback: RequestCallback<FileData>, sb: Subscriber<in Any>) {
        val json = GlobalParams.mapToJson(data, false)
        ScanApiHolder.api.handWritingErasure(buildTrialHeaders(trialMode), json)
            .enqueue(object : Callback<Response<FileData>> {
                override fun onResponse(call: Call<Response<FileData>>?, response: Response<FileData>?) {
                    // Erasure results are filed under the "document" category, with the caller's
                    // type distinguishing them.
                    ResultReporter.handleResponse(type, "document", response, callback)
                }

                override fun onFailure(call: Call<Response<FileData>>?, t: Throwable?) {
                    ResultReporter.handleError(type, "document", t, callback)
                }
            })
    }

    /**
     * Unlike the map-based recognizers, the scan body is a JsonObject and is serialised with
     * encodeJson, so any JSON shape added by addAllProperties is kept.
     */
    private fun requestFileScan(trialMode: Boolean, json: JsonObject, callback: RequestCallback<FileScanData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.fileScan(buildTrialHeaders(trialMode), GlobalParams.encodeJson(json, false))
            .enqueue(object : Callback<Response<FileScanData>> {
                // Delivers data itself with the same rules as requestAudioRecog rather than using
                // ResultReporter.
                override fun onResponse(call: Call<Response<FileScanData>>?, response: Response<FileScanData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<FileScanData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Math homework results go through ResultReporter under "document", matching the erasure and
     * English composition paths.
     */
    private fun requestHomeworkMath(data: Map<String, String>, trialMode: Boolean, type: String, callback: RequestCallback<ItemData>, sb: Subscriber<in Any>) {
        val json = GlobalParams.mapToJson(data, false)
        ScanApiHolder.api.homeworkMath(buildTrialHeaders(trialMode), json)
            .enqueue(object : Callback<Response<ItemData>> {
                override fun onResponse(call: Call<Response<ItemData>>?, response: Response<ItemData>?) {
                    ResultReporter.handleResponse(type, "document", response, callback)
                }

                override fun onFailure(call: Call<Response<ItemData>>?, t: Throwable?) {
                    ResultReporter.handleError(type, "document", t, callback)
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the transWord endpoint with the merged
     * image and params.
     */
    private fun requestTransWord(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<TextRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.transWord(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<TextRecognizeData>> {
                override fun onResponse(call: Call<Response<TextRecognizeData>>?, response: Response<TextRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<TextRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog, against the recogWord endpoint with the image
     * only.
     */
    private fun requestRecogWord(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<TextRecognizeData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.recogWord(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<TextRecognizeData>> {
                override fun onResponse(call: Call<Response<TextRecognizeData>>?, response: Response<TextRecognizeData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<TextRecognizeData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Same outcome handling as requestAudioRecog; the caller's params map is serialised directly
     * as the body.
     */
    private fun requestTextTrans(trialMode: Boolean, data: Map<String, String>, callback: RequestCallback<StringResultData>, sb: Subscriber<in Any>) {
        ScanApiHolder.api.textTrans(buildTrialHeaders(trialMode), GlobalParams.mapToJson(data, false))
            .enqueue(object : Callback<Response<StringResultData>> {
                override fun onResponse(call: Call<Response<StringResultData>>?, response: Response<StringResultData>?) {
                    val data = response?.data
                    if (data != null) {
                        callback.onSuccess(data)
                        callback.onCompleted()
                    } else {
                        callback.onFail(response?.code ?: -1, response?.message)
                        callback.onCompleted()
                    }
                }

                override fun onFailure(call: Call<Response<StringResultData>>?, t: Throwable?) {
                    callback.onFail(-1, t?.message)
                    callback.onCompleted()
                }
            })
    }

    /**
     * Builds the form fields and sends the file with its content type to the upload endpoint,
     * reporting through the callback with requestAudioRecog's rules.
     */
    private fun requestUpload(
        trialMode: Boolean,
        file: File,
        contentType: String,
        type: String,
        extension: Map<String, String>?,
        callback: RequestCallback<UploadFileData>,
        sb: Subscriber<in Any>
    ) {
        ScanApiHolder.api.uploadFile(
            buildTrialHeaders(trialMode),
            HashMap<String, String>().apply {
                put("type", type)
                // Extension entries are added after "type", so an extension key "type" overrides
                // it; for example type "scan" with extension {"type":"pdf","id":"7"} sends
                // type=pdf and id=7. A null or empty extension leaves only the type field.
                extension?.takeIf { it.isNotEmpty() }?.let { putAll(it) }
            },
            file,
            contentType
        ).enqueue(object : Callback<Response<UploadFileData>> {
            // The upload outcome follows the same null-data rule: only a non-null data field
            // counts as success.
            override fun onResponse(call: Call<Response<UploadFileData>>?, response: Response<UploadFileData>?) {
                val data = response?.data
                if (data != null) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                } else {
                    callback.onFail(response?.code ?: -1, response?.message)
                    callback.onCompleted()
                }
            }

            override fun onFailure(call: Call<Response<UploadFileData>>?, t: Throwable?) {
                callback.onFail(-1, t?.message)
                callback.onCompleted()
            }
        })
    }

    /**
     * Every request carries exactly one header built here, so trial state travels per call rather
     * than being stored in this object.
     */
    private fun buildTrialHeaders(trialMode: Boolean): Map<String, String> {
        return ArrayMap<String, String>().apply {
            // The Boolean is sent as its string form, so trialMode true gives Trialmode: "true"
            // and false gives "false".
            put("Trialmode", trialMode.toString())
        }
    }

    /**
     * Sends the image merged with composition params to the English homework endpoint, with
     * results handled by ResultReporter.
     */
    private fun requestHomeworkEn(
        data: Map<String, String>,
        trialMode: Boolean,
        type: String,
        callback: RequestCallback<CompositionContext>,
        sb: Subscriber<in Any>
    ) {
        val json = GlobalParams.mapToJson(data, false)
        ScanApiHolder.api.homeworkEn(buildTrialHeaders(trialMode), json)
            .enqueue(object : Callback<Response<CompositionContext>> {
                override fun onResponse(call: Call<Response<CompositionContext>>?, response: Response<CompositionContext>?) {
                    // Composition results are filed under "document" with the caller's type, the
                    // same tagging as math homework and erasure.
                    ResultReporter.handleResponse(type, "document", response, callback)
                }

                override fun onFailure(call: Call<Response<CompositionContext>>?, t: Throwable?) {
                    ResultReporter.handleError(type, "document", t, callback)
                }
            })
    }
}
