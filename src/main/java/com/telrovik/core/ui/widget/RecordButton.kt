/*
 * An image button whose icon follows two properties, state and mode, and setting either one
 * re-runs updateImage. In IDLE the icon is ic_record for RECORD mode and ic_pause for PLAY mode.
 * STARTED always shows ic_play and STOPPED always shows ic_pause, whatever the mode.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import com.telrovik.R

class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) :
        AppCompatImageView(context, attrs, defStyleAttr) {
    enum class State {
        IDLE,
        STARTED,
        STOPPED,
    }

    enum class Mode {
        RECORD,
        PLAY,
    }

    var state: State = State.IDLE
        set(value) {
            field = value
            updateImage()
        }

    var mode: Mode = Mode.RECORD
        set(value) {
            field = value
            updateImage()
        }


    /**
     * Applies the icon for the default IDLE and RECORD pair as soon as the view is constructed.
     */
    init {
        updateImage()
    }


    private fun updateImage() {
        when (state) {
            State.IDLE -> {
                setImageResource(if (mode == Mode.RECORD) R.drawable.ic_record else R.drawable.ic_pause)
            }
            State.STARTED -> setImageResource(R.drawable.ic_play)
            State.STOPPED -> setImageResource(R.drawable.ic_pause)
        }
    }

}
