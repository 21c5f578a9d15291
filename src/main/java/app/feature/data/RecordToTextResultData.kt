package app.feature.data

import asr.NuiTextInfo

/**
 * Recording 2 text result data
 * @param textList [NuiTextInfo]
 */
data class RecordToTextResultData(
    var textList: MutableList<NuiTextInfo>?
)
