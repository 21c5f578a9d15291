/*
 * Shows a fixed-width dialog with one text field prefilled from a given name, plus clear, cancel
 * and confirm controls. Every constructor path inflates the layout and wires the buttons through
 * initView, so the field exists before the companion's show calls setInitialText and
 * setClickListener. Confirm ignores fast repeat taps and empty text; otherwise it dismisses and
 * passes the entered text to the listener. Cancel, back and touching outside just close the dialog
 * without calling the listener.
 */
package com.telrovik.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.ScreenUtils
import com.telrovik.R
import ui.dialog.LoadingDialog2

class RenameDialog : LoadingDialog2 {

    private var clickListener: OnClickListener? = null
    private var initialText: String = ""
    private var inputEdit: EditText? = null

    companion object {

        private fun onClearClick(dialog: RenameDialog, view: View) {
            dialog.inputEdit?.setText("")
        }

        private fun onCancelClick(dialog: RenameDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Only an empty string is rejected, so a name made of spaces passes through. The dialog is
         * dismissed before the listener runs, so the listener finds it already closed.
         */
        private fun onSureClick(dialog: RenameDialog, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val text = dialog.inputEdit?.text.toString()
            if (text.isEmpty()) {
                ToastCompat.showShortToast("名称不能为空~")
                return
            }
            dialog.dismiss()
            dialog.clickListener?.onClicked(text)
        }

        fun show(context: Activity, current: String?, listener: OnClickListener?) {
            RenameDialog(context).apply {
                setInitialText(current)
                setClickListener(listener)
            }.show()
        }
    }

    interface OnClickListener {
        fun onClicked(value: String)
    }

    /**
     * Uses the common dialog style. This constructor and the three-argument one each call initView
     * themselves because they delegate to the superclass directly.
     */
    constructor(context: Context) : this(context, R.style.Dialog_Common)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(context: Context, cancelable: Boolean)
        : this(context, cancelable, null)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?)
        : super(context, cancelable, cancelListener) {
        initView()
    }

    private fun initView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null, false)
        // Width is fixed at 280 dp converted to pixels, and height follows the content.
        setContentView(
            rootView,
            ViewGroup.LayoutParams(ScreenUtils.dp2px(280), ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Clearing the alt-focusable flag lets the field take input from the soft keyboard. The
        // input mode asks for the keyboard to be visible when the dialog shows.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        inputEdit = rootView.findViewById(R.id.et_input)
        val deleteButton = rootView.findViewById<ImageView>(R.id.iv_deleted)
        val cancelButton = rootView.findViewById<TextView>(R.id.tv_cancel)
        val sureButton = rootView.findViewById<TextView>(R.id.tv_sure)

        fillInputText()

        deleteButton.setOnClickListener { onClearClick(this, it) }
        cancelButton.setOnClickListener { onCancelClick(this, it) }
        sureButton.setOnClickListener { onSureClick(this, it) }
    }

    private fun fillInputText() {
        inputEdit?.setText(initialText)
        // Places the cursor after the last character, so text abc gives selection 3.
        inputEdit?.setSelection(initialText.length)
    }

    /**
     * Null becomes an empty field. Calling this after construction overwrites whatever the user
     * typed.
     */
    fun setInitialText(text: String?) {
        initialText = text ?: ""
        fillInputText()
    }

    fun setClickListener(listener: OnClickListener?) {
        this.clickListener = listener
    }
}
