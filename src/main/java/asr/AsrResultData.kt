/*
 * Holds one recognizer callback's finish flag, result code and raw JSON text, and turns that
 * text's payload object into a NuiTextInfo only when parsePayload is called.
 */
package asr

import com.google.gson.JsonObject
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.getInt
import com.lib.base.util.ktx.getJsonObject
import com.lib.base.util.ktx.getLong
import com.lib.base.util.ktx.getString

data class AsrResultData(
    var finish: Boolean = false,
    var resultCode: Int = 0,
    var asrResult: String? = null,
) {
    fun parsePayload(): NuiTextInfo? {
        // Null or empty text returns null without parsing, and JSON without a payload object also
        // yields null.
        if (asrResult.isNullOrEmpty()) {
            return null
        } else {
            return JsonUtils2.fromJson(
                asrResult, JsonObject::class.java
            ).getJsonObject("payload")?.let {
                // Missing index, time or begin_time become 0, a missing result becomes an empty
                // string, and sentence_id may stay null.
                NuiTextInfo(
                    it.getInt("index", 0),
                    it.getLong("time", 0L),
                    it.getString("result") ?: "",
                    it.getLong("begin_time", 0L),
                    it.getString("sentence_id")
                )
            }
        }
    }

}
