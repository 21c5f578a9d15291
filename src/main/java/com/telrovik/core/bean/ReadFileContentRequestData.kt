/*
 * Pairs a non-null file string with a non-null ext string.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class ReadFileContentRequestData(var file: String, var ext:String)
