/*
 * Stores launch statistics in the "launch" MmkvStore space: a launch count and the time of the
 * first launch. Both getters read the store on every access and return 0 until a value has been
 * written.
 */
package com.telrovik.core.utils

import com.lib.base.util.MmkvStore

object LaunchCounter {

/**
 * Changing any of these keys or the space name leaves earlier stored values unread.
 */
private const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"

private const val KEY_LAUNCH_COUNT = "key_launch_count"

private const val SP_NAME_LAUNCH = "launch"

@JvmStatic
val launchCount: Int
    get() = MmkvStore.getIntIn(SP_NAME_LAUNCH, KEY_LAUNCH_COUNT, 0)

@JvmStatic
val firstLaunchTime: Long
    get() = MmkvStore.getLongIn(SP_NAME_LAUNCH, KEY_FIRST_LAUNCH_TIME, 0)

fun incrementLaunchCount() {
    // The count defaults to 0, so the first call stores 1. This read and the write below are
    // separate steps.
    val current = launchCount
    MmkvStore.putInt(SP_NAME_LAUNCH, KEY_LAUNCH_COUNT, current + 1)
}

@JvmStatic
fun recordFirstLaunchTime() {
    // Writing only when the key is absent keeps the first recorded time on every later call.
    if (!MmkvStore.containsKeyIn(SP_NAME_LAUNCH, KEY_FIRST_LAUNCH_TIME)) {
        MmkvStore.putLong(SP_NAME_LAUNCH, KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
    }
}
}
