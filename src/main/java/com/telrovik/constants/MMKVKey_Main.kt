/*
 * Names main-flow storage keys for trial state, cached results, file order and usage flags. Each
 * value is the lookup string, so editing one leaves data under the old key unread.
 */
package com.telrovik.constants

/**
 * 主流程模块 MMKV Key 常量
 */
interface MMKVKey_Main {

    /**
     * PERMISSION_PRIVACY_SUCCESS is the only value here without the key_ prefix; KEY_TRIAL_TIME
     * and KEY_TRIAL_START_TIME are separate entries.
     */
    companion object {

        /** 试用时间 */
        const val KEY_TRIAL_TIME = "key_trial_time"

        /** 已编辑文本 */
        const val KEY_EDITED_TEXT = "key_edited_text"

        /** 文本结果缓存 */
        const val KEY_TEXT_RESULT_CACHE = "key_text_result_cache"

        /** 数学作业结果缓存 */
        const val KEY_HOMEWORK_MATH_RESULT_CACHE = "key_homework_math_result_cache"

        /** 文件排序 */
        const val KEY_FILE_ORDER = "key_file_order"

        /** 英语作业结果缓存 */
        const val KEY_HOMEWORK_EN_RESULT_CACHE = "key_homework_en_result_cache"

        /** 主播使用记录 */
        const val KEY_ANCHORMEN_USED = "key_anchormen_used"

        /** 试用开关 */
        const val KEY_TRIAL_SWITCH = "key_trial_switch"

        /** 试用起始时间戳 */
        const val KEY_TRIAL_START_TIME = "key_trial_start_time"

        /** 功能是否被使用过的标记 */
        const val KEY_FUNC_USED = "key_func_used"

        /** 引导页是否展示 */
        const val KEY_GUIDE_SHOW = "key_guide_show"

        /** 隐私权限申请是否成功 */
        const val PERMISSION_PRIVACY_SUCCESS = "permission_privacy_success"
    }
}
