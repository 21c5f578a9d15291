/*
 * Reads and writes tool-page configuration in the MMKV "tool" store, falling back to built-in
 * defaults; unlike HomeDataStore it keeps no cache, so each getToolInfo call loads and regroups
 * afresh.
 */
package com.telrovik.core.storage;

import com.lib.base.util.MmkvStore;
import com.telrovik.core.bean.ToolInfoEntity;

public class ToolDataStore {

    /**
     * 从本地取工具页信息
     */
    public static ToolInfoEntity getToolInfo() {
        ToolInfoEntity entity = MmkvStore.getObject("tool", "key_tool_info", ToolInfoEntity.class);
        if (null == entity) { // 没有取到保存的工具页数据，取本地默认数据
            entity = DefaultData.getInstance().loadDefaultTool();
        }
        HomeDataStore.groupToolFeatures(entity);
        return entity;
    }

    /**
     * 保存工具页数据到本地
     */
    public static void saveToolInfo(ToolInfoEntity toolInfoEntity) {
        // Null or invalid data is ignored, and the stored copy stays.
        if (null != toolInfoEntity && toolInfoEntity.valid()) {
            MmkvStore.putObjectIn("tool", "key_tool_info", toolInfoEntity);
        }
    }
}
