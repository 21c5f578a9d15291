/*
 * Maps the SDK's nullable AudioState to a NuiAudioState code, with null and any other value giving
 * UNKNOWN (-1).
 */
package com.lib.nui.constant

import com.alibaba.idst.nui.Constants

@NuiAudioState
fun Constants.AudioState?.toStateCode(): Int = when (this) {
    Constants.AudioState.STATE_OPEN -> NuiAudioState.OPEN
    Constants.AudioState.STATE_PAUSE -> NuiAudioState.PAUSE
    Constants.AudioState.STATE_CLOSE -> NuiAudioState.CLOSE
    else -> NuiAudioState.UNKNOWN
}
