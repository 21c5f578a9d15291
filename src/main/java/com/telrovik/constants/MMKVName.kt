package com.telrovik.constants

/**
 * 统一管理所有 MMKV 名称
 */
interface MMKVName {

    /**
     * These names pick separate storage instances, so the same key string under two names holds
     * two independent values.
     */
    companion object {

        /** 首页模块 */
        const val HOME = "home"

        /** 工具模块 */
        const val TOOL = "tool"

        /** 主流程模块 */
        const val MAIN = "main"

        /** 启动流程 */
        const val LAUNCH = "launch"
    }
}
