/*
 * Names home-module storage keys; changing a value stops earlier saved entries from being found.
 */
package com.telrovik.constants

/**
 * 首页模块 MMKV Key
 */
interface MMKVKey_Home {

    companion object {

        /** 上次拉取远程配置的时间戳 */
        const val KEY_FETCH_REMOTE_CONFIG_TIME = "key_fetch_remote_config_time"

        /** 首页基础信息 */
        const val KEY_HOME_INFO_ENTITY = "key_home_info_entity"
    }
}
