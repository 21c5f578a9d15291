/*
 * Declares the scan backend's POST endpoints as an annotated interface, which ScanApiHolder turns
 * into one shared proxy. Every method except uploadFile sends a header map and a JSON string to a
 * path under /app/feature. Every method wraps its payload in Response, which
 * ResultReporter.handleResponse treats as a success only when the data is non-null. Each method
 * carries RequestParamsNoEncrypt, while the response-side annotation varies per endpoint.
 */
package com.smart.scan.lib.request

import com.lib.http.Call
import com.lib.http.Encrypt
import com.lib.http.HEADER
import com.lib.http.JsonBody
import com.lib.http.MediaType
import com.lib.http.Multipart
import com.lib.http.POST
import com.lib.http.POSTJSON
import com.lib.http.Param
import com.lib.http.ParamMap
import com.lib.http.RequestParamsNoEncrypt
import com.lib.http.ResponseNotDecrypt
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

/**
 * Each request's verb, body style and encryption flags come only from the annotations on its own
 * method, so a new endpoint behaves exactly as the annotations written on it say, whatever its
 * return type.
 */
interface ScanApi {
    /**
     * Header and body are both nullable, and the body is an already-serialized JSON string, so
     * callers own its format; nothing here builds it from objects.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/recogWord")
    fun recogWord(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<TextRecognizeData>>

    /**
     * transWord decodes into the same TextRecognizeData as recogWord, so one class parses both
     * responses.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/imageTrans")
    fun transWord(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<TextRecognizeData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/fileScan")
    fun fileScan(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileScanData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/textTrans")
    fun textTrans(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<StringResultData>>

    /**
     * The homework endpoints and most document conversions below add ResponseNotDecrypt, while the
     * recognition, text translation and audio endpoints do not.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/english")
    @ResponseNotDecrypt
    fun homeworkEn(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<CompositionContext>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/math")
    @ResponseNotDecrypt
    fun homeworkMath(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<ItemData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/pdfWord")
    @ResponseNotDecrypt
    fun pdfToWord(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    /**
     * The detect group carries the same three annotations as recogWord, only listed in another
     * order, and none of these endpoints adds ResponseNotDecrypt.
     */
    @POSTJSON
    @POST("/app/feature/detectAnimal")
    @RequestParamsNoEncrypt
    fun detectAnimal(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<AnimalPlantRecognizeData>>

    @POSTJSON
    @POST("/app/feature/detectFood")
    @RequestParamsNoEncrypt
    fun detectFood(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FoodRecognizeData>>

    @POSTJSON
    @POST("/app/feature/detectFruit")
    @RequestParamsNoEncrypt
    fun detectFruit(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FruitsRecognizeData>>

    /**
     * detectPlant reuses AnimalPlantRecognizeData from detectAnimal, so one class parses both
     * responses.
     */
    @POST("/app/feature/detectPlant")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectPlant(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<AnimalPlantRecognizeData>>

    @POST("/app/feature/detectCurrency")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectCurrency(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<CurrencyRecognizeData>>

    @POST("/app/feature/detectLogo")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectLogo(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<LogoRecognizeData>>

    @POST("/app/feature/detectLandmark")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectLandmark(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<LandmarkRecognizeData>>

    @POST("/app/feature/detectWine")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectWine(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<WineRecognizeData>>

    @POST("/app/feature/detectScene")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun detectScene(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<SceneRecognizeData>>

    /**
     * Handwriting erasure returns FileData and has the same annotation set as the PDF and Word
     * conversions around it.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/handwrite")
    @ResponseNotDecrypt
    fun handWritingErasure(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/pdfPpt")
    @ResponseNotDecrypt
    fun pdfToPpt(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/pdfImg")
    @ResponseNotDecrypt
    fun pdfToImage(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    /**
     * audioRecog shares StringResultData with textTrans and, like it, has no ResponseNotDecrypt.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/audioRecog")
    fun audioRecog(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<StringResultData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/excelPdf")
    @ResponseNotDecrypt
    fun excelToPdf(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/pdfExcel")
    @ResponseNotDecrypt
    fun pdfToExcel(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    /**
     * Unlike the other FileData conversions here, imageToPdf carries no ResponseNotDecrypt
     * annotation.
     */
    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/imagePdf")
    fun imageToPdf(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/wordImg")
    @ResponseNotDecrypt
    fun wordToImage(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    @RequestParamsNoEncrypt
    @POSTJSON
    @POST("/app/feature/wordPdf")
    @ResponseNotDecrypt
    fun wordToPdf(@HEADER header: Map<String, String>?, @JsonBody paramsJson: String?): Call<Response<FileData>>

    /**
     * This is the only multipart endpoint and the only path outside /app/feature. Extra form
     * fields go in paramsMap, the file is bound under the name "file", and the media type travels
     * as its own argument, which is why FileUploader strips mediaType from the map before calling.
     */
    @Multipart
    @RequestParamsNoEncrypt
    @POST("/app/upload/index")
    @ResponseNotDecrypt
    fun uploadFile(
        @HEADER header: Map<String, String>?,
        @ParamMap paramsMap: Map<String, String>?,
        @Param("file") file: File,
        @MediaType mediaType: String,
        @Encrypt encrypt: Int = 0
    ): Call<Response<UploadFileData>>
}
