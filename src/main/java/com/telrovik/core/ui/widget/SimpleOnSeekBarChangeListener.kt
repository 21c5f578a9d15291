/*
 * Lets implementers override only onProgressChanged; the start- and stop-tracking callbacks
 * default to no-ops.
 */
package com.telrovik.core.ui.widget

import android.widget.SeekBar

interface SimpleOnSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
