/*
 * Holds an appKey and token, and invalid() reports true when either is null or empty.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class AliConfigData(

    //阿里appKey
    var appKey: String?,
    //阿里token
    var token: String?

) {
    fun invalid() = appKey.isNullOrEmpty() || token.isNullOrEmpty()
}
