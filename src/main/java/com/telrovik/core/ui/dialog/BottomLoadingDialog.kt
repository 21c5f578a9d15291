/*
 * Shows a fixed-height bottom sheet with a title, a tip and a single cancel button, and the sheet
 * cannot be closed by back press or an outside touch. The companion show creates the dialog, fills
 * the text views from nullable arguments, and stores the listener and the cancelOnClickButton flag
 * before showing it. The button handler reads those fields at the moment it is tapped.
 */
package com.telrovik.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyDialogView
import com.telrovik.R
import ui.dialog.LoadingDialog2

class BottomLoadingDialog : LoadingDialog2 {
    private val titleLazy: Lazy<TextView> = lazyDialogView(R.id.tv_title)
    private val tipLazy: Lazy<TextView> = lazyDialogView(R.id.tv_tip)
    private var title: String = ""
    private var tip: String = ""
    private var listener: OnClickListener? = null
    /**
     * When this is false, the button only notifies the listener, and the caller must dismiss the
     * dialog itself.
     */
    private var cancelOnClickButton: Boolean = true

    constructor(context: Context) : this(context, R.style.Dialog_Common)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setupWindow()
    }

    constructor(context: Context, cancelable: Boolean) : this(context, cancelable, null)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setupWindow()
    }

    companion object {
        fun show(
            context: Activity,
            title: String?,
            tip: String?,
            listener: OnClickListener?,
            cancelOnClickButton: Boolean = true
        ): BottomLoadingDialog {
            val dialog = BottomLoadingDialog(context)
            // A null title or tip is shown as empty text.
            dialog.setTitle(title ?: "")
            dialog.setTip(tip ?: "")
            dialog.setListener(listener)
            dialog.setCancelOnClickButton(cancelOnClickButton)
            dialog.show()
            return dialog
        }
    }

    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_anim_bottom)
            setBackgroundDrawable(
                ContextCompat.getDrawable(this@BottomLoadingDialog.context, R.drawable.bg_rect_top_25_white)
            )
        }
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_bottom_loading, null, false)
        setContentView(
            dialogView,
            ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(230))
        )
        // Back press and outside touches are both disabled, so the dialog closes through tv_cancel
        // or a dismiss call from code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)
        titleView.text = title
        tvCancel.setOnClickListener {
            // The listener runs before the optional dismiss, so it is notified whether or not the
            // dialog then closes.
            listener?.onClicked()
            if (cancelOnClickButton) dismiss()
        }
    }

    private fun setTitle(title: String) {
        this.title = title
        titleView.text = title
    }

    private fun setTip(tip: String) {
        this.tip = tip
        tipView.text = tip
    }

    private fun setCancelOnClickButton(cancel: Boolean) {
        this.cancelOnClickButton = cancel
    }

    private fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * tipView and titleView unwrap the Lazy fields declared at the top, so each view lookup
     * happens on first read rather than when the field is initialised.
     */
    private val tipView: TextView
        get() = tipLazy.value
    private val titleView: TextView
        get() = titleLazy.value

    fun interface OnClickListener {
        fun onClicked()
    }
}
