/*
 * Shows a number between two bounds, with buttons that step it up or down, and sends every refresh
 * to a listener along with the shown text. Each public float property is mirrored into a
 * BigDecimal, so stepping is done in decimal arithmetic. A click changes the value only when the
 * result stays within the bounds.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import com.lib.base.util.ktx.lazyView
import com.telrovik.R

import java.math.BigDecimal

class AddReduceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val ivAdd: ImageView by lazyView(R.id.iv_add)
    private val ivReduce: ImageView by lazyView(R.id.iv_reduce)
    private val tvValue: TextView by lazyView(R.id.tv_value)

    /**
     * The setters build each BigDecimal from the float's string form, so 0.1f becomes exactly 0.1,
     * and stepping 0.1 twice from 0.1 gives 0.3 with no binary rounding error.
     */
    var minValue: Float = 0f
        set(minValue) {
            field = minValue
            this.minDecimal = BigDecimal(minValue.toString())
        }
    var maxValue: Float = 0f
        set(maxValue) {
            field = maxValue
            this.maxDecimal = BigDecimal(maxValue.toString())
        }
    var step: Float = 0f
        set(step) {
            field = step
            this.stepDecimal = BigDecimal(step.toString())
        }
    /**
     * Setting this, from code or from a click, refreshes the text and notifies the listener.
     */
    var curValue: Float = 0f
        set(curValue) {
            field = curValue
            setInnerCurValue(BigDecimal(curValue.toString()))
        }

    var valueFormatter: ValueFormatter? = null
        set(valueFormatter) {
            field = valueFormatter
            updateValueView()
        }
    var valueChangedListener: ValueChangedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_add_reduce, this, true)
        ivAdd.setOnClickListener { onAddClick(it) }
        ivReduce.setOnClickListener { onReduceClick(it) }
        updateValueView()
    }

    private var minDecimal = BigDecimal.ZERO
    private var maxDecimal = BigDecimal.ZERO
    private var stepDecimal = BigDecimal.ZERO
    private var curDecimal = BigDecimal.ZERO

    private fun onAddClick(view: View) {
        if (step == 0f) return

        // Only step up when the result does not exceed the maximum
        if (curDecimal < maxDecimal) {
            val newValue = curDecimal + stepDecimal
            if (newValue <= maxDecimal) {
                curValue = (curDecimal + stepDecimal).toFloat()
            }

        }

        updateValueView()
    }

    private fun onReduceClick(view: View) {
        if (step == 0f) return

        // Only step down when the result does not fall below the minimum
        if (curDecimal > minDecimal) {
            val newValue = curDecimal - stepDecimal
            if (newValue >= minDecimal) {
                curValue = (curDecimal - stepDecimal).toFloat()
            }
        }

        updateValueView()
    }

    /**
     * The listener is called on every refresh, including clicks that leave the value unchanged at
     * a bound.
     */
    private fun updateValueView() {
        if (valueFormatter == null) {
            tvValue.text = curValue.toString()
        } else {
            tvValue.text = valueFormatter?.optFormatted(curValue)
        }

        valueChangedListener?.onValueChanged(curValue, tvValue.text.toString())
    }

    private fun setInnerCurValue(value: BigDecimal) {
        this.curDecimal = value
        updateValueView()
    }

    interface ValueFormatter {
        fun optFormatted(value: Float): String
    }

    interface ValueChangedListener {
        fun onValueChanged(value: Float, formattedValue: String)
    }
}
