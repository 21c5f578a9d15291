/*
 * Wraps a single nullable result string, which has no default.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class NormalResultData(var result: String?)
