/*
 * Presents a bottom sheet for sharing a record's output files, grouped into a map of format key to
 * file paths. The companion show builds that map from a RecordEntity, creates the dialog and
 * attaches a callback that dismisses it and closes a non-main host on success. Construction sets
 * up the window, stores the activity and map, then fills an image list for the image key and a
 * format list for all keys. The three action rows each start from the format list's selected key,
 * check it and the selected images, then hand off to WXShareManager or MStorage.
 */
package com.telrovik.core.ui.dialog

import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.FileTypes
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyDialogView
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.splitByPipe
import com.telrovik.core.storage.MStorage
import com.telrovik.core.third.share.WXShareManager
import com.telrovik.core.ui.activity.MainActivity
import com.telrovik.core.ui.adapter.ShareFormatAdapter
import com.telrovik.core.ui.adapter.ShareImageAdapter
import ui.dialog.LoadingDialog2

class ShareDialog(act: FragmentActivity, map: Map<String, List<String>>)
    : LoadingDialog2(act, R.style.Dialog_Common) {

    private val tvPictureNum by lazyDialogView<TextView>(R.id.tv_picture_num)
    private val tvSelectAll by lazyDialogView<TextView>(R.id.tv_select_all)
    private val rvImages by lazyDialogView<RecyclerView>(R.id.rv_images)
    private val rvFormats by lazyDialogView<RecyclerView>(R.id.rv_formats)
    private val llSession by lazyDialogView<View>(R.id.ll_session)
    private val llTimeLine by lazyDialogView<View>(R.id.ll_time_line)
    private val llToAlbum by lazyDialogView<View>(R.id.ll_to_album)

    private var activity: FragmentActivity? = null
    private var dataMap: Map<String, List<String>>? = null
    private var formatAdapter: ShareFormatAdapter? = null
    private var imageAdapter: ShareImageAdapter? = null
    private var shareCallback: WXShareManager.ShareCallBack? = null

    companion object {
        private const val TAG = "ShareDialog"
        const val KEY_IMG = "key_img"
        const val KEY_PDF = "key_pdf"
        const val KEY_EXCEL = "key_excel"
        const val KEY_WORD = "key_word"
        const val KEY_PPT = "key_ppt"
        const val KEY_AUDIO = "key_audio"
        const val KEY_TXT = "key_txt"

        /**
         * Flips the button's selected state and makes the adapter match. Selected means all images
         * are picked and the label reads cancel; unselected clears the picks and restores the
         * select-all label.
         */
        private fun onSelectAllClick(dialog: ShareDialog, view: View) {
            dialog.tvSelectAll.isSelected = !dialog.tvSelectAll.isSelected
            if (dialog.tvSelectAll.isSelected) {
                dialog.imageAdapter?.selectAll()
                dialog.tvSelectAll.setText(R.string.cancel)
            } else {
                dialog.imageAdapter?.clearSelection()
                dialog.tvSelectAll.setText(R.string.select_all)
            }
        }

        /**
         * All three action handlers drop a tap when ClickUtils reports a fast repeat click.
         */
        private fun onTimeLineClick(dialog: ShareDialog, view: View) {
            if (!ClickUtils.isFastClick()) {
                dialog.shareToTimeLine()
            }
        }

        private fun onSessionClick(dialog: ShareDialog, view: View) {
            if (!ClickUtils.isFastClick()) {
                dialog.shareToSession()
            }
        }

        private fun onAlbumClick(dialog: ShareDialog, view: View) {
            if (!ClickUtils.isFastClick()) {
                dialog.saveToAlbum()
            }
        }

        /**
         * The stored callback is passed to the single-image and file share calls, and is called
         * directly after multi-image session sharing.
         */
        fun setShareCallback(dialog: ShareDialog, back: WXShareManager.ShareCallBack?) {
            dialog.shareCallback = back
        }

        /**
         * Used by the image selection listener to update the count label.
         */
        fun getPictureNumView(dialog: ShareDialog): TextView {
            return dialog.tvPictureNum
        }

        /**
         * Returns after logging when the record or its source path is missing, so no dialog
         * appears. Each path from splitByPipe is classified by formatKeyOf and appended to its
         * key's list in order, and paths with no recognised type are dropped. For example, two
         * images and one unrecognised file give one key holding two paths.
         */
        fun show(activity: FragmentActivity, data: RecordEntity?) {
            if (data == null) {
                Log.d(TAG, "result entity is null")
                return
            }
            val path = data.srcPath
            if (path.isNullOrEmpty()) {
                Log.d(TAG, "src path is null")
                return
            }
            val map = HashMap<String, MutableList<String>>()
            val paths = splitByPipe(data.resPath)
            paths.forEach {
                val key = formatKeyOf(it)
                if (key.isNotEmpty()) {
                    val mutableList = map[key] ?: ArrayList()
                    mutableList.add(it)
                    map[key] = mutableList
                }
            }
            val list = map[KEY_IMG]
            // When the results held no image but the source is one, the source path becomes the
            // only image entry.
            if ((list == null || list.isEmpty()) && FileTypes.isImageFile(path)) {
                map[KEY_IMG] = mutableListOf(path)
            }
            // Nothing could be classified: fall back to the source file itself
            if (map.isEmpty()) {
                map[formatKeyOf(path)] = mutableListOf(path)
            }
            if (map.isNotEmpty()) {
                val dialog = ShareDialog(activity, map)
                // An error only shows its message, and the dialog stays open.
                setShareCallback(dialog, object : WXShareManager.ShareCallBack {
                    override fun onError(msg: String) {
                        ToastCompat.showShortToast(msg)
                    }

                    override fun onSuccess() {
                        dialog.dismiss()
                        // Close the hosting screen unless it is the main one
                        if (activity !is MainActivity) {
                            activity.finishSafely()
                        }
                    }

                })
                dialog.show()
            }
        }

        /**
         * Checks run in this order and the first match wins, so a path matching both image and
         * another type counts as an image. No match gives an empty string, which show discards for
         * result paths.
         */
        private fun formatKeyOf(uri: String): String {
            return if (FileTypes.isImageFile(uri)) {
                KEY_IMG
            } else if (FileTypes.isPdfFile(uri)) {
                KEY_PDF
            } else if (FileTypes.isWordFile(uri)) {
                KEY_WORD
            } else if (FileTypes.isExcelFile(uri)) {
                KEY_EXCEL
            } else if (FileTypes.isPptFile(uri)) {
                KEY_PPT
            } else if (FileTypes.isTxtFile(uri)) {
                KEY_TXT
            } else if (FileTypes.isAudioFile(uri)) {
                KEY_AUDIO
            } else {
                ""
            }
        }
    }

    /**
     * The activity and dataMap declarations above run their null initialisers before this block,
     * so the assignments here stick. initWindow sets the content view before initLists reads the
     * view fields.
     */
    init {
        initWindow()
        activity = act
        dataMap = map
        initLists()
    }

    /**
     * Anchors the sheet to the bottom edge at full screen width, with a rounded-top white
     * background and the bottom animation style.
     */
    private fun initWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_anim_bottom)
            setBackgroundDrawable(ContextCompat.getDrawable(this@ShareDialog.context, R.drawable.bg_rect_top_25_white))
        }
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false)
        setContentView(root, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    /**
     * The image adapter is created whether or not an image key exists. Its listener rewrites the
     * count label with each new selection count, so three picks put 3 into the label's format.
     */
    private fun initLists() {
        val imgList = dataMap?.get(KEY_IMG)
        imageAdapter = ShareImageAdapter(context, imgList, object : ShareImageAdapter.OnSelectListener {
            override fun onSelectChanged(count: Int, list: List<String>?) {
                getPictureNumView(this@ShareDialog).text = String.format("已选择%s张图片", count)
            }
        })
        if (dataMap?.containsKey(KEY_IMG) == true) {
            tvPictureNum.setVisibility(View.VISIBLE)
            rvImages.setVisibility(View.VISIBLE)
            rvImages.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvImages.adapter = imageAdapter
            // Select-all appears only with two or more images; with one image or none it stays
            // hidden.
            if (imgList == null || imgList.size <= 1) {
                tvSelectAll.setVisibility(View.GONE)
            } else {
                tvSelectAll.setVisibility(View.VISIBLE)
                tvSelectAll.setOnClickListener { onSelectAllClick(this, it) }
            }
        } else {
            tvPictureNum.setVisibility(View.GONE)
            tvSelectAll.setVisibility(View.GONE)
            rvImages.setVisibility(View.GONE)
        }
        rvFormats.layoutManager = LinearLayoutManager(context)
        // The formats offered are exactly the map's keys, and the key the adapter reports as
        // selected decides which branch each action takes.
        formatAdapter = ShareFormatAdapter(context, dataMap?.keys)
        rvFormats.adapter = formatAdapter

        llSession.setOnClickListener { onSessionClick(this, it) }
        llTimeLine.setOnClickListener { onTimeLineClick(this, it) }
        llToAlbum.setOnClickListener { onAlbumClick(this, it) }
    }

    /**
     * Timeline sharing accepts only the image format and sends just the first selected image,
     * passing 1 where session sharing passes 0. With three images selected, the other two are
     * ignored.
     */
    private fun shareToTimeLine() {
        val format = formatAdapter?.getSelectedKey()
        if (format.isNullOrEmpty()) {
            ToastCompat.showShortToast("请选择正确的分享格式")
            return
        }
        if (KEY_IMG != format) {
            ToastCompat.showShortToast("该文件格式无法分享至朋友圈")
            return
        }
        val list = imageAdapter?.getSelectedItems()
        if (list.isNullOrEmpty()) {
            ToastCompat.showShortToast("请选择图片")
            return
        }
        WXShareManager.shareImage(list[0], 1, shareCallback)
    }

    /**
     * Images go out singly with the callback, or as a batch through shareImages, which takes no
     * callback, so onSuccess is called straight after it. Other formats share only the first path
     * stored under the chosen key.
     */
    private fun shareToSession() {
        val format = formatAdapter?.getSelectedKey()
        if (format.isNullOrEmpty()) {
            ToastCompat.showShortToast("请选择正确的分享格式")
            return
        }
        if (KEY_IMG == format) {
            val list = imageAdapter?.getSelectedItems()
            if (list.isNullOrEmpty()) {
                ToastCompat.showShortToast("请选择图片")
            } else if (list.size == 1) {
                WXShareManager.shareImage(list[0], 0, shareCallback)
            } else {
                WXShareManager.shareImages(0, list)
                shareCallback?.onSuccess()
            }
        } else {
            val list = dataMap?.get(format)
            if (list.isNullOrEmpty()) {
                ToastCompat.showShortToast("请选择要分享的数据")
            } else {
                WXShareManager.shareFile(list[0], 0, shareCallback)
            }
        }
    }

    /**
     * Requires the image format and at least one selected image, then moves the selected images to
     * the gallery. Success shows a toast, dismisses and closes a non-main host; failure only shows
     * a toast and keeps the dialog open.
     */
    private fun saveToAlbum() {
        val format = formatAdapter?.getSelectedKey()
        if (format.isNullOrEmpty()) {
            ToastCompat.showShortToast("请选择正确的分享格式")
            return
        }
        if (KEY_IMG != format) {
            ToastCompat.showShortToast("请选中图片格式")
            return
        }
        if (imageAdapter?.hasSelection() != true) {
            ToastCompat.showShortToast("请选择图片")
            return
        }
        // The Elvis branch shows the unknown-error toast when activity is null.
        activity?.let {
            MStorage.moveMultiToGallery(it, imageAdapter?.getSelectedItems(), object : MStorage.IStorageCallback<List<String>> {
                override fun onSuccess(uriList: List<String>) {
                    ToastCompat.showShortToast(R.string.tip_save_ok)
                    this@ShareDialog.dismiss()
                    if (it !is MainActivity) {
                        it.finishSafely()
                    }
                }

                override fun onFailed() {
                    ToastCompat.showShortToast(R.string.save_failed)
                }

            })
        } ?: let {
            ToastCompat.showShortToast(R.string.tip_unknown_error)
        }
    }

}
