/*
 * Holds audio rate, bitrate, timing, size and gain constants as top-level declarations that
 * JvmName exposes to Java as static members of AudioConstants. The two arrays are vals, not const,
 * so Java reads them through getters such as getSampleRates(). Durations are Int milliseconds
 * except FIVE_MINUTES_MS, which is Long. Byte sizes use binary megabytes: 94371840 is 90 × 1024 ×
 * 1024.
 */
@file:JvmName("AudioConstants")

package com.telrovik.constants

// 音频相关常量。

/**
 * 候选采样率，从高到低排列。
 */
val sampleRates: IntArray = intArrayOf(96000, 50000, 48000, 44100, 32000, 22050, 16000, 11025, 8000)

/**
 * 候选码率，从高到低排列。
 */
val bitrates: IntArray = intArrayOf(320000, 256000, 192000, 128000, 64000, 32000, 16000, 12000, 8000, 6000)

/**
 * 默认采样率（16 kHz）。
 */
const val DEFAULT_SAMPLE_RATE: Int = 16000

/**
 * 最低采样率（8 kHz）。
 */
const val MIN_SAMPLE_RATE: Int = 8000

/**
 * 128 kbps 码率。
 */
const val BITRATE_128K: Int = 128000

/**
 * 16 kHz 采样率。
 */
const val SAMPLE_RATE_16K: Int = 16000

/**
 * 8 kHz 采样率。
 */
const val SAMPLE_RATE_8K: Int = 8000

/**
 * 单声道。
 */
const val CHANNEL_MONO: Int = 1

/**
 * 双声道。
 */
const val CHANNEL_STEREO: Int = 2

/**
 * 15 秒超时（毫秒）。
 */
const val TIMEOUT_15S: Int = 15000

/**
 * 1.5 秒超时（毫秒）。
 */
const val TIMEOUT_1_5S: Int = 1500

/**
 * 1 秒（毫秒）。
 */
const val ONE_SECOND_MS: Int = 1000

/**
 * 10 秒时长（毫秒）。
 */
const val SHORT_DURATION_MS: Int = 10000

/**
 * 5 秒时长（毫秒）。
 */
const val MEDIUM_DURATION_MS: Int = 5000

/**
 * 10 分钟（毫秒）。
 */
const val TEN_MINUTES_MS: Int = 600000

/**
 * 30 分钟（毫秒）。
 */
const val HALF_HOUR_MS: Int = 1800000

/**
 * 1 小时（毫秒）。
 */
const val ONE_HOUR_MS: Int = 3600000

/**
 * 5 分钟（毫秒）。
 */
const val FIVE_MINUTES_MS: Long = 300000L

/**
 * 1 分钟（毫秒）。
 */
const val ONE_MINUTE_MS: Int = 60000

/**
 * 文件大小上限，以字节计（90 MB）。
 */
const val MAX_CACHE_BYTES: Int = 94371840

/**
 * 90 MB（字节）。
 */
const val MAX_BUFFER_BYTES: Int = 94371840

/**
 * 最小倍率。
 */
const val MIN_RATIO: Float = 0.1f

/**
 * 最大倍率。
 */
const val MAX_RATIO: Float = 5.0f

const val BUFFER_SIZE_SMALL: Int = 200

const val ONE: Int = 1

const val ZERO: Int = 0

/**
 * 浮点 0 值。
 */
const val ZERO_FLOAT: Float = 0.0f

/**
 * 最小增益。
 */
const val MIN_GAIN: Float = 0.0f

/**
 * 全音量（100%）的增益因子。
 */
const val UNIT_GAIN: Float = 1.0f

/**
 * 50% 混音权重。
 */
const val HALF_MIX: Float = 0.5f

/**
 * 50% 增益。
 */
const val HALF_GAIN_ALT: Float = 0.5f

/**
 * 50% 增益。
 */
const val HALF_GAIN: Float = 0.5f

/**
 * As Int, division by it truncates: 250 / HUNDRED is 2, not 2.5.
 */
const val HUNDRED: Int = 100

const val FIVE: Int = 5

const val TEN: Int = 10

/**
 * 半音调节的上下限。
 */
const val TWELVE_SEMITONES: Float = 12.0f
/**
 * Pairs with TWELVE_SEMITONES to make a symmetric range of −12 to +12, 24 semitones wide.
 */
const val NEG_TWELVE_SEMITONES: Float = -12.0f

/**
 * 零偏移。
 */
const val ZERO_OFFSET: Float = 0.0f

/**
 * 0.05 has no exact binary Float form, so summing it repeatedly drifts slightly from round values.
 */
const val SMALL_STEP: Float = 0.05f

/**
 * 2 倍比例。
 */
const val DOUBLE_RATIO: Float = 2.0f

/**
 * Same value as HALF_GAIN and HALF_MIX, kept under its own name.
 */
const val HALF_PITCH: Float = 0.5f
