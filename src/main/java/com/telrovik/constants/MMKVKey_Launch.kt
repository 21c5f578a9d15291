/*
 * Names launch-module storage keys for launch count and first-launch timestamp.
 */
package com.telrovik.constants

/**
 * 启动流程模块 MMKV Key
 */
interface MMKVKey_Launch {

    companion object {

        /** 应用启动次数统计 */
        const val KEY_LAUNCH_COUNT = "key_launch_count"

        /** 应用首次启动时间戳 */
        const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    }
}
