/*
 * Holds a named document group with a mutable item count and an icon resource id defaulting to 0,
 * registered as a SelectableItem that starts unselected.
 */
package app.feature.data

import com.telrovik.core.ui.home.adapter.SelectableItem

/**
 * 文档功能分组
 */
data class DocumentGroup(
    var name: String,
    var count: Int,
    var iconResId: Int = 0
) : SelectableItem(false) {

    /**
     * 次构造：初始 count = 1
     */
    constructor(name: String, iconResId: Int) : this(name, 1, iconResId)

    /**
     * 数量 +1
     */
    fun incrementCount() {
        count++
    }

    /**
     * 数量 -1（防止负数）
     */
    fun decrementCount() {
        if (count > 0) count--
    }
}
