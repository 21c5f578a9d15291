/*
 * Shows a dialog that asks for a positive number and a length unit, and passes both to a listener.
 * The positive button checks the typed text, reports the value with the chosen unit symbol, then
 * closes the dialog. Tapping the unit label opens UnitPopup, and a pick there updates the hint,
 * the label and selectedIndex. unitSymbols and unitNames are parallel lists that selectedIndex
 * indexes, and it is shared by the popup callback and the positive button.
 */
package com.smart.area

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyDialogView
import ui.dialog.LoadingDialog2

class AreaDialog : LoadingDialog2 {
    /**
     * The views are read only inside initView and later callbacks, after the content view is set.
     */
    private val etInputWidth: EditText by lazyDialogView(R.id.et_input_width)
    private val ivInputClear: ImageView by lazyDialogView(R.id.iv_input_clear)
    private val ivUnitArrow: ImageView by lazyDialogView(R.id.iv_unit_arrow)
    private val tvUnitResult: TextView by lazyDialogView(R.id.tv_unit_result)
    private val tvNegativeButton: TextView by lazyDialogView(R.id.tv_negative_button)
    private val tvPositiveButton: TextView by lazyDialogView(R.id.tv_positive_button)
    /**
     * Same order as unitNames; index i of both lists is one unit.
     */
    private val unitSymbols: List<String> = listOf("mm", "cm", "m", "km")
    private val unitNames: List<String> = listOf("毫米", "厘米", "米", "千米")

    /**
     * Starts at 1, so the dialog opens on cm.
     */
    private var selectedIndex = 1

    /**
     * Stays null unless set, and then the positive button just dismisses after a valid value.
     */
    private var clickedListener: AreaDialogClickedListener? = null

    interface AreaDialogClickedListener {
        // 点击了确认按钮
        fun onPositiveButtonClicked(value: Float, unit: String)
    }

    constructor(context: Context) : this(context, R.style.Area_Dialog_Common)
    /**
     * Both constructor chains end in initView, so every way of building the dialog wires the
     * views.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(context: Context, cancelable: Boolean) : this(context, cancelable, null)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        initView()
    }

    private fun initView() {
        // Width is fixed at 320 dp and height wraps the content.
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_area, null, false),
            ViewGroup.LayoutParams(ScreenUtils.dp2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Back can cancel the dialog, but a touch outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)

        etInputWidth.hint = "注意单位是${unitNames[selectedIndex]}"
        // With the default index 1 the label reads 厘米(cm).
        tvUnitResult.text = "${unitNames[selectedIndex]}(${unitSymbols[selectedIndex]})"

        tvNegativeButton.setOnClickListener {
            dismiss()
        }
        // Checks run in order: empty, not a number, zero, negative. The first failure shows a
        // toast and keeps the dialog open. For example, "-2" parses to -2.0, passes the first
        // three checks and fails at the negative check.
        tvPositiveButton.setOnClickListener {
            val inputValue = etInputWidth.text.toString()
            if (inputValue.isEmpty()) {
                ToastCompat.showShortToast("输入的数值不能为空")
                return@setOnClickListener
            }
            // toFloatOrNull gives null on text that is not a number, such as "." or "-", and that
            // case gets its own toast.
            val value = inputValue.toFloatOrNull()
            if (value == null) {
                ToastCompat.showShortToast("请输入有效的数值")
                return@setOnClickListener
            }
            // -0.0 equals 0F, so "-0" gets the zero toast and never reaches the negative check.
            if (value == 0F) {
                ToastCompat.showShortToast("输入的数值不能为0")
                return@setOnClickListener
            }
            if (value < 0F) {
                ToastCompat.showShortToast("输入的数值不能小于0")
                return@setOnClickListener
            }
            // Reports the symbol such as "cm", not the display name.
            clickedListener?.onPositiveButtonClicked(value, unitSymbols[selectedIndex])
            dismiss()
        }

        ivInputClear.setOnClickListener {
            etInputWidth.setText("")
        }

        tvUnitResult.setOnClickListener {
            showUnitPopup()
        }
    }

    // 显示单位选择Popup
    private fun showUnitPopup() {
        // The popup gets the same two lists, so the index it reports maps straight back into
        // unitSymbols.
        UnitPopup(context, unitSymbols, unitNames, object : UnitAdapter.UnitItemClickListener {
            override fun onClicked(unit: String, unitDesc: String, index: Int) {
                etInputWidth.hint = "注意单位是${unitDesc}"
                tvUnitResult.text = "${unitDesc}(${unit})"
                selectedIndex = index
            }
        }, PopupWindow.OnDismissListener {
            // Runs on any dismissal, including an outside touch, so the arrow always returns to
            // rest.
            ivUnitArrow.rotation = 0F
        }).showAt(tvUnitResult)
        // Flips the arrow while the popup is open.
        ivUnitArrow.rotation = 180F
    }

    fun setClickedListener(clickedListener: AreaDialogClickedListener?) {
        this.clickedListener = clickedListener
    }

    companion object {
        /**
         * Builds a dialog with the default theme, attaches the listener and shows it.
         */
        fun show(context: Context, clickedListener: AreaDialogClickedListener?) {
            val dialog = AreaDialog(context)
            dialog.setClickedListener(clickedListener)
            dialog.show()
        }
    }
}
