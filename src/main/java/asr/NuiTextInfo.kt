/*
 * One recognized sentence with its index, timing and id, as built from a result payload.
 */
package asr

data class NuiTextInfo(
    var index: Int = 0,
    var time: Long = 0,
    var resultText: String?,
    var beginTimeMs: Long,
    var sentenceId: String? = null
) {

    /**
     * Leaves sentenceId out of the printed form.
     */
    override fun toString(): String {
        return "NuiTextInfo(index=$index, beginTime=$beginTimeMs, time=$time, result='$resultText')"
    }

}
