/*
 * Defines feature identifiers as String constants in the companion of an annotation class; the
 * annotation marks String parameters, as in FeatureTypeChecks. Each value equals its constant's
 * name, and matching is exact and case-sensitive.
 */
package com.telrovik.constants

/**
 * 功能模块标识。
 */
annotation class FeatureType {

    companion object {
        /**
         * Human, music and generic separation are three distinct strings, so a check for one
         * matches neither of the others.
         */
        const val AUDIO_SEPARATOR_HUMAN: String = "AUDIO_SEPARATOR_HUMAN"

        const val RECORD_TO_TEXT: String = "RECORD_TO_TEXT"

        const val TEXT_TO_AUDIO: String = "TEXT_TO_AUDIO"

        const val AUDIO_CHANGER: String = "AUDIO_CHANGER"

        const val RECORD_TRANS: String = "RECORD_TRANS"

        const val AUDIO_TO_TEXT: String = "AUDIO_TO_TEXT"

        const val AUDIO_TRANS: String = "AUDIO_TRANS"

        /** 通用音频分离 */
        const val AUDIO_SEPARATOR: String = "AUDIO_SEPARATOR"

        /** 音乐分离 */
        const val AUDIO_SEPARATOR_MUSIC: String = "AUDIO_SEPARATOR_MUSIC"

        /** 音频反转 */
        const val AUDIO_INVERT: String = "AUDIO_INVERT"

        /** 音频压缩 */
        const val AUDIO_COMPRESS: String = "AUDIO_COMPRESS"

        /** 音频剪辑 */
        const val AUDIO_CUT: String = "AUDIO_CUT"

        /** 音频格式转换 */
        const val AUDIO_FORMAT: String = "AUDIO_FORMAT"

        /** 音频渐变 */
        const val AUDIO_FADE: String = "AUDIO_FADE"

        /** 音频变速 */
        const val AUDIO_SPEED: String = "AUDIO_SPEED"

        /** 文字转译 */
        const val TEXT_TRANS: String = "TEXT_TRANS"

        /** 图片转语音 */
        const val IMAGE_TO_AUDIO: String = "IMAGE_TO_AUDIO"
    }
}
