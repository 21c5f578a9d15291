/*
 * Shows a duration as two-digit hour, minute, second and millisecond fields inflated from a
 * layout. Setting time splits the value into timeParts and then refreshes every field from that
 * array. The hour field and its divider are shown only when the hour part is positive.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.lazyView
import com.telrovik.R
import java.util.Locale

class TimeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
) {
    /**
     * Every assignment, even of the same value, re-splits the time and rewrites all the fields.
     */
    var time: Long = 0
        set(value) {
            field = value
            // splits the time into hours, minutes, seconds and milliseconds
            TimeUtils.splitTime(field, timeParts)
            updateTexts()
        }

    private val tvHour: TextView by lazyView(R.id.tv_time_h)
    private val tvDividerHourMinute: TextView by lazyView(R.id.tv_divider_h_m)
    private val tvMinute: TextView by lazyView(R.id.tv_time_m)
    private val tvSecond: TextView by lazyView(R.id.tv_time_s)
    private val tvMills: TextView by lazyView(R.id.tv_time_ms)

    /**
     * Reused buffer filled by splitTime: index 0 holds hours, 1 minutes, 2 seconds and 3
     * milliseconds.
     */
    private val timeParts: IntArray = IntArray(4)

    /**
     * Pads to at least two digits, so 5 becomes "05"; larger values keep all their digits, so 123
     * ms stays "123".
     */
    private val format: String = "%02d"

    init {
        val layoutInflater = LayoutInflater.from(getContext())
        // attachToRoot = true adds the layout's children to this LinearLayout, which is where the
        // tv_time_* ids are looked up.
        layoutInflater.inflate(R.layout.layout_time_text_view, this, true)
    }

    private fun updateTexts() {
        // A zero or negative hour part hides both the hour and its divider, so 0 h 3 min 7 s shows
        // only the minute, second and millisecond fields.
        if (timeParts[0] <= 0) {
            tvHour.visibility = GONE
            tvDividerHourMinute.visibility = GONE
        } else {
            tvHour.text = java.lang.String.format(
                Locale.getDefault(), format, timeParts[0]
            )
            tvHour.visibility = VISIBLE
            tvDividerHourMinute.visibility = VISIBLE
        }
        tvMinute.text = java.lang.String.format(
            Locale.getDefault(), format, timeParts[1]
        )
        tvSecond.text = java.lang.String.format(
            Locale.getDefault(), format, timeParts[2]
        )
        tvMills.text = java.lang.String.format(
            Locale.getDefault(), format, timeParts[3]
        )
    }
}
