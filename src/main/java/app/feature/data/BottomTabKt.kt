/*
 * Builds TabItems from BottomTabData through TabManager.createTab, copying name and icon URLs; the
 * list form returns null for a null list and skips nulls and uncreated tabs.
 */
@file:JvmName("BottomTabKt")
package app.feature.data

import com.telrovik.core.bean.BottomTabData
import home.tab.TabItem
import home.tab.TabManager

//扩展函数，Kotlin中，可以给已知的类附加方法，共享复用该方法

fun BottomTabData.toTabItem(): TabItem? {
    val tab = TabManager.getInstance().createTab(tabType)
    tab?.title = tabName
    tab?.unselectedIconUrl = unClickIcon
    tab?.selectedIconUrl = clickedIcon
    return tab
}

fun List<BottomTabData?>?.toTabItems(): List<TabItem>? {
    if (this == null) {
        return null
    }
    return this.mapNotNull { it?.toTabItem() }
}
