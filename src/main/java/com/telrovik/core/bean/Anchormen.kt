/*
 * Describes one entry; id and name must be passed explicitly (they may be null), while the other
 * fields default to null.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class Anchormen(

    //ID
    var id: String?,
    //分类
    var cate: String? = null,
    //名称
    var name: String?,
    //简介
    var desc: String? = null,
    //头像
    var avatar: String? = null,
    //试装试听
    var audition: String? = null,

)
