/*
 * Describes one tab by type, display name, and icons for its unclicked and clicked states.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class BottomTabData(

    //tab类型
    var tabType : String?,
    //tab展示名称
    var tabName : String?,
    //icon
    var unClickIcon: String?,
    //clicked icon
    var clickedIcon: String?
)
