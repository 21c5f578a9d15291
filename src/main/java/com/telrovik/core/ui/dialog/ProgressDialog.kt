/*
 * Shows a progress card that cannot be cancelled by the user, with its bar and percentage driven
 * by a RandomProgress instance. Construction inflates the layout, wires the cancel button, points
 * the RandomProgress listener at updateProgress, and calls tick. Every dismiss, including the one
 * from the cancel tap, resets RandomProgress first.
 */
package com.telrovik.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyDialogView
import com.telrovik.R
import com.telrovik.core.func.RandomProgress
import ui.dialog.LoadingDialog2

class ProgressDialog : LoadingDialog2 {
    private val progressBarLazy: Lazy<ProgressBar> = lazyDialogView(R.id.inc_progress_bar)
    private val tvProgressLazy: Lazy<TextView> = lazyDialogView(R.id.tv_progress)
    private val tvCancelLazy: Lazy<TextView> = lazyDialogView(R.id.tv_cancel)
    /**
     * This instance is owned by the dialog: it is set up in setupWindow and reset in dismiss.
     */
    private val randomProgress = RandomProgress()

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
        fun show(context: Activity): ProgressDialog {
            val dialog = ProgressDialog(context)
            dialog.show()
            return dialog
        }
    }

    private fun setupWindow() {
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_processing_progress, null, false)
        setContentView(
            dialogView,
            ViewGroup.LayoutParams(
                ScreenUtils.dp2px(300),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Back press and outside touches are ignored, which leaves tv_cancel as the user's way
        // out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setupCancel()
        // The listener is attached before tick, so the first reported value reaches the views.
        randomProgress.listener = (object : RandomProgress.RandomProgressListener {
            override fun onProgressChanged(progress: Int, max: Int) {
                updateProgress(progress, max)
            }
        })
        randomProgress.tick()
    }

    override fun dismiss() {
        // The reset happens before the window goes, on every dismiss path.
        randomProgress.reset()
        super.dismiss()
    }

    private fun setupCancel() {
        progressBar.min = 0
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * @param progress 当前进度
     * @param max 总进度
     */
    private fun updateProgress(progress: Int, max: Int) {
        // Max is set before progress because ProgressBar clamps progress to its current max.
        progressBar.max = max
        progressBar.progress = progress
        // The percentage is truncated toward zero, so progress 37 of max 120 gives 30.83, shown as
        // "30%".
        tvProgress.text = ((progress.toFloat() / max) * 100).toInt().toString() + "%"
    }

    private val progressBar: ProgressBar
        get() = progressBarLazy.value
    private val tvProgress: TextView
        get() = tvProgressLazy.value
    private val tvCancel: TextView
        get() = tvCancelLazy.value
}
