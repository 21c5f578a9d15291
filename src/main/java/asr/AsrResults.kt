/*
 * Extension helpers that join sentence texts in list order and copy the SDK's AsrResult fields
 * into AsrResultData, passing null through.
 */
package asr

import com.alibaba.idst.nui.AsrResult

fun List<NuiTextInfo>?.joinSentences():String{
    // A null or empty list gives an empty string.
    if (this==null|| isEmpty())return  ""
    return StringBuilder().apply {
        this@joinSentences.forEach {append(it.resultText)}

    }.toString()
}

fun AsrResult?.toResultData():AsrResultData?{
    return this?.let { AsrResultData(it.finish,it.resultCode,it.asrResult) }
}
