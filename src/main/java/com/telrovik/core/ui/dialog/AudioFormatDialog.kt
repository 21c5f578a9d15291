/*
 * Shows a bottom list of three audio formats, marks the one that matches the current file's
 * extension, and reports a different pick to the caller. The companion show builds the dialog,
 * whose constructor inflates the layout and attaches the adapter. It then stores the selected
 * extension and the listener before showing the dialog. When a row is bound, it compares its
 * extension with selectedFormat. Tapping the current format only shows a toast, while tapping
 * another format dismisses the dialog and passes that extension, such as ".wav", to
 * OnClickListener.
 */
package com.telrovik.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyDialogView
import com.telrovik.R
import ui.dialog.LoadingDialog2

class AudioFormatDialog : LoadingDialog2 {
    private var listener: OnClickListener? = null
    private val rvList: RecyclerView by lazyDialogView(R.id.rv_list)
    private var adapter: BaseQuickAdapter<Pair<String, String>, BaseViewHolder>? = null
    private var selectedFormat = ""
    /**
     * Each pair holds the label shown in the row and the extension that is compared with
     * selectedFormat and handed to the listener.
     */
    private val formats = arrayListOf(
        Pair("MP3", ".mp3"),
        Pair("WAV", ".wav"),
        Pair("AAC", ".aac")
    )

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
            audioPath: String?,
            listener: OnClickListener?
        ): AudioFormatDialog {
            val dialog = AudioFormatDialog(context)
            // Lowercasing lets an upper-case extension in the path match the lower-case extensions
            // held in formats.
            val ext = FileUtils.getFileExtension(audioPath).lowercase()
            dialog.setSelectedFormat(ext)
            dialog.setListener(listener)
            dialog.show()
            return dialog
        }
    }

    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_anim_bottom)
            setBackgroundDrawable(
                ContextCompat.getDrawable(this@AudioFormatDialog.context, R.drawable.bg_rect_top_25_white)
            )
        }
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_audio_format, null, false)
        // The sheet takes the full screen width so it spans edge to edge, and its height follows
        // the list content.
        setContentView(
            dialogView,
            ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // rvList is first read here, after setContentView has put in place the layout that holds
        // R.id.rv_list.
        rvList.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(
            R.layout.item_file_order,
            formats,
        ) {
            override fun convert(
                holder: BaseViewHolder,
                item: Pair<String, String>?
            ) {
                val itemData = item ?: return
                holder.setText(R.id.tv_file_order_name, itemData.first)
                holder.getView<ImageView>(R.id.iv_file_order_select)?.apply {
                    // The check mark is driven through the selected state, so with selectedFormat
                    // ".mp3" only the MP3 row is selected.
                    isSelected = selectedFormat == itemData.second
                }
                holder.getView<View>(R.id.vg_item_root)?.apply {
                    setOnClickListener {
                        // Taps that ClickUtils reports as a fast click are ignored and not handled
                        // again.
                        if (ClickUtils.isFastClick()) return@setOnClickListener
                        // Picking the format the file already has keeps the dialog open and names
                        // that format in a toast, for example "MP3" when selectedFormat is ".mp3".
                        if (selectedFormat == itemData.second) {
                            ToastCompat.showShortToast(
                                this@AudioFormatDialog.context.getString(
                                    R.string.tip_transfer_in_same_format,
                                    itemData.first
                                )
                            )
                            return@setOnClickListener
                        }
                        // The dialog is dismissed before the listener is notified, and the
                        // listener receives the extension rather than the label.
                        this@AudioFormatDialog.dismiss()
                        listener?.onClicked(itemData.second)
                    }
                }
            }
        }
        rvList.adapter = adapter
    }

    fun interface OnClickListener {
        fun onClicked(format: String)
    }

    private fun setSelectedFormat(format: String) {
        selectedFormat = format
        // Every row is rebound so the check marks follow the new value.
        adapter?.notifyDataSetChanged()
    }

    private fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }
}
