/*
 * Declares the two allowed format strings, plus a runtime-retained StringDef annotation that
 * limits annotated strings to them.
 */
package com.lib.nui.constant

import androidx.annotation.StringDef

@Retention(AnnotationRetention.RUNTIME)
@StringDef(NuiSrFormat.PCM, NuiSrFormat.OPUS)
annotation class NuiSrFormat {
    companion object {
        const val PCM: String = "pcm"
        const val OPUS: String = "opus"
    }
}
