/*
 * Wraps a nullable, mutable list of Anchormen with no default value.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class TextToAudioConfig(
    var anchormen: MutableList<Anchormen>?
)
