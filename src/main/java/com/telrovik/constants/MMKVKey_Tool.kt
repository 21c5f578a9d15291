package com.telrovik.constants

/**
 * 工具模块 MMKV Key
 */
interface MMKVKey_Tool {

    /**
     * This key belongs to the storage named MMKVName.TOOL.
     */
    companion object {

        /** 工具列表信息 */
        const val KEY_TOOL_INFO = "key_tool_info"
    }
}
