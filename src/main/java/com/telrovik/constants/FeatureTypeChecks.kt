/*
 * Wraps feature-type comparisons in one-line predicates. Each compares with ==, which on String?
 * is null-safe, so null gives false. The @FeatureType marker does not limit the accepted strings,
 * so any value may be passed. The three full-format groups are disjoint: format conversion, local
 * edits (cut, speed, fade, invert) and compression; separation and text features fall in none,
 * e.g. isFullFormatEditType("AUDIO_FADE") is true but isFullFormatType("AUDIO_FADE") is false.
 */
package com.telrovik.constants

// 功能类型辅助判断，封装常用功能类型的比较逻辑。
object FeatureTypeChecks {

/**
 * 判断是否属于“文字转语音”功能。
 *
 * @param type 功能标识字符串。
 * @return 若命中则为 true。
 */
fun isTextToAudio(@FeatureType type: String?): Boolean {
    return type == FeatureType.TEXT_TO_AUDIO
}

/**
 * 判断是否属于“音频压缩”功能。
 *
 * @param type 功能标识字符串。
 * @return 若命中则为 true。
 */
fun isAudioCompress(@FeatureType type: String?): Boolean {
    // isFullFormatConvertType delegates here, so both change together.
    return type == FeatureType.AUDIO_COMPRESS
}

/**
 * 判断是否属于“音频格式转换”功能。
 *
 * @param type 功能标识字符串。
 * @return 若命中则为 true。
 */
fun isAudioFormat(@FeatureType type: String?): Boolean {
    // isFullFormatType is just this check under another name.
    return type == FeatureType.AUDIO_FORMAT
}

/**
 * 判断是否属于“音频变速”功能。
 */
fun isAudioSpeed(@FeatureType type: String?): Boolean {
    // isFullFormatEditType reuses this check for the speed case.
    return type == FeatureType.AUDIO_SPEED
}

/**
 * 判断是否属于“音频转文字”功能。
 */
fun isAudioToText(@FeatureType type: String?): Boolean {
    return type == FeatureType.AUDIO_TO_TEXT
}

/**
 * 判断是否属于“图片转语音”功能。
 */
fun isImageToAudio(@FeatureType type: String?): Boolean {
    return type == FeatureType.IMAGE_TO_AUDIO
}

/**
 * 判断是否属于“音频转译”功能。
 */
fun isAudioTrans(@FeatureType type: String?): Boolean {
    return type == FeatureType.AUDIO_TRANS
}

/**
 * 判断是否属于“录音转文字”功能。
 */
fun isRecordToText(@FeatureType type: String?): Boolean {
    return type == FeatureType.RECORD_TO_TEXT
}

/**
 * 判断是否属于“录音转译”功能。
 */
fun isRecordTrans(@FeatureType type: String?): Boolean {
    return type == FeatureType.RECORD_TRANS
}

/**
 * 判断是否属于“文字转译”功能。
 */
fun isTextTrans(@FeatureType type: String?): Boolean {
    return type == FeatureType.TEXT_TRANS
}

/**
 * 音频格式转换：所有音频格式都可选。
 */
fun isFullFormatType(@FeatureType type: String?): Boolean = isAudioFormat(type)

/**
 * 本地编辑（剪切、变速、淡入淡出、倒放）：所有音频格式都可选。
 */
fun isFullFormatEditType(@FeatureType type: String?): Boolean = type == FeatureType.AUDIO_CUT
        || isAudioSpeed(type) || type == FeatureType.AUDIO_FADE || type == FeatureType.AUDIO_INVERT

/**
 * 本地转码（压缩）：所有音频格式都可选。
 */
fun isFullFormatConvertType(@FeatureType type: String?): Boolean = isAudioCompress(type)
}
