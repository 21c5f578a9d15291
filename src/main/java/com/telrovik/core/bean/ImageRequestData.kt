/*
 * Holds one nullable image string, which defaults to null.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class ImageRequestData(var image: String? = null)
