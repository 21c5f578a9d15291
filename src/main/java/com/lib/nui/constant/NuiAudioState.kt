/*
 * Defines the four integer codes for audio state, and an IntDef annotation that limits annotated
 * ints and return values to these constants.
 */
package com.lib.nui.constant

import androidx.annotation.IntDef

@IntDef(
    NuiAudioState.UNKNOWN,
    NuiAudioState.OPEN,
    NuiAudioState.PAUSE,
    NuiAudioState.CLOSE
)
annotation class NuiAudioState {
    companion object {
        const val UNKNOWN = -1     // 其他状态或为空
        const val OPEN    = 0      // 对应 Constants.AudioState.STATE_OPEN
        const val PAUSE   = 1      // 对应 Constants.AudioState.STATE_PAUSE
        const val CLOSE   = 2      // 对应 Constants.AudioState.STATE_CLOSE
    }
}
