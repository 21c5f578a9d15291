package com.telrovik.core.ui.home.adapter

/**
 * 可选择项基类
 * 所有支持多选的 Item 需要继承此类
 */
open class SelectableItem(
    /** 是否被选中 */
    var isSelected: Boolean = false
)
