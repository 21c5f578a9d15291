/*
 * Shows the result of an object recognition for one stored record. The source image is decoded off
 * the main thread and shown as a background, and a list of scored matches passed in the intent
 * fills a list of rows with name, score bar, optional link and extra info. Copy turns the same
 * list into plain text on the clipboard. Share reuses the record's saved result image if there is
 * one; otherwise it draws the image and list into one bitmap, saves it, saves the list as JSON,
 * writes both paths to the record and opens the share dialog.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.BitmapUtils
import com.lib.base.util.ClickUtils
import com.lib.base.util.ClipboardUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WebConfig
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateDataPath
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.func.SharablePage
import com.telrovik.core.storage.MStorage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.os.AppRuntime
import com.smart.scan.lib.data.OutputItemData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ObjectsRecognizeResultActivity : ImmersiveActivity(), SharablePage {
    /**
     * Looked up by the id extra in onCreate and read only through safe calls, so every later use
     * copes with it being null.
     */
    private var record: RecordEntity? = null
    /**
     * Null when start was given null or empty data, because then no list extra is put on the
     * intent; the adapter and text builder both handle that.
     */
    private var resultItems: List<OutputItemData>? = null
    private var tabType: String? = null
    /**
     * Full-size decoded image, used by createShareBitmap and recycled in onDestroy; the view may
     * show a separate half-size copy.
     */
    private var resultBitmap: Bitmap? = null

    private val titleBar by lazyActivityView<TitleBar>(R.id.title_bar)
    private val resultImageView by lazyActivityView<ImageView>(R.id.iv_result)
    private val resultRecyclerView by lazyActivityView<RecyclerView>(R.id.rv_result)
    private val copyButton by lazyActivityView<View>(R.id.ll_copy_btn)
    private val shareButton by lazyActivityView<View>(R.id.ll_share_btn)
    private val resultContainer by lazyActivityView<LinearLayout>(R.id.ll_result_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_objects_recognize_result)
        titleBar.setTitle("识别结果")
        // Falls back to -1 when the intent carries no id.
        val id = intent.getLongExtra("resultId", -1)
        record = queryEntityById(id)
        tabType = intent.getStringExtra("tabType")
        // Decoding runs on the IO dispatcher and only the setImageBitmap call is posted back to
        // Main, since views must be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            resultBitmap = BitmapUtils.pathToBitmap(record?.srcPath)
            var bitmap = resultBitmap
            resultBitmap?.let {
                // Only images taller than 300dp are halved in both sides, e.g. 1200x2400 becomes
                // 600x1200; the field keeps the full-size one.
                if (it.height > ScreenUtils.dp2px(300)) {
                    bitmap = Bitmap.createScaledBitmap(
                        it,
                        it.width / 2,
                        it.height / 2,
                        true
                    )
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                //展示背景图
                resultImageView.setImageBitmap(bitmap)
            }
        }

        resultItems = intent.getParcelableArrayListExtra<OutputItemData>(RESULT_LIST_KEY)
        resultRecyclerView.setLayoutManager(LinearLayoutManager(this))
        resultRecyclerView.setAdapter(object : BaseQuickAdapter<OutputItemData?, BaseViewHolder>(
            R.layout.item_objects_recognize_result,
            resultItems
        ) {
            override fun convert(helper: BaseViewHolder, item: OutputItemData?) {
                if (item == null) return
                helper.setText(R.id.tv_title, item.optName())
                // The score is truncated by toInt, so 87.9 shows as 87%.
                helper.setText(R.id.tv_score, "相识度：${item.optScore().toInt()}%")
                val baike = helper.getView<TextView>(R.id.tv_baike)
                val url = item.optBaikeInfo()?.url
                // Rows are reused, so the else branch must clear the old listener and hide the
                // link. INVISIBLE keeps the row layout unchanged.
                if (!url.isNullOrEmpty()) {
                    baike?.let {
                        it.setOnClickListener {
                            if (ClickUtils.isFastClick()) return@setOnClickListener
                            // Fast repeated taps are dropped before the web page opens.
                            ActivityNavigator.openH5Page(url, WebConfig(false, null, true, true, null, true, false, false))
                        }
                        it.visibility = View.VISIBLE
                    }
                } else {
                    baike?.setOnClickListener(null)
                    baike?.visibility = View.INVISIBLE
                }

                val process = helper.getView<ProgressBar>(R.id.pb_score)
                process?.let {
                    // A max of 100 lets the truncated percentage fill the bar in proportion, e.g.
                    // 87 fills 87%.
                    it.max = 100
                    it.progress = item.optScore().toInt()
                }

                val otherTv = helper.getView<TextView>(R.id.tv_other_info)
                otherTv?.let { tv ->
                    if (!item.optOtherInfo().isNullOrEmpty()) {
                        tv.text = item.optOtherInfo()
                        tv.visibility = View.VISIBLE
                    } else {
                        tv.text = ""
                        // GONE, unlike the link's INVISIBLE, gives the space back when there is no
                        // extra info.
                        tv.visibility = View.GONE

                    }
                }
            }
        })

        //复制
        copyButton.setOnClickListener { v -> onCopyClick(v) }
        //分享
        injectShareButton(shareButton)
    }

    private fun onCopyClick(v: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        val resultText = buildResultText()
        ClipboardUtils.copyToClipboard(applicationContext, resultText)
        ToastCompat.showShortToast(R.string.copy_ok)
    }

    /**
     * Each item adds a name line, a score line, then a blank line plus the extra info if present,
     * then a separating newline; a null or empty list yields an empty string.
     */
    private fun buildResultText(): String {
        val sb = StringBuilder()
        resultItems?.let {
            if (it.isNotEmpty()) {
                for (data in it) {
                    sb.append(data.optName()).append("\n")
                    sb.append("相识度：").append(data.optScore().toInt()).append("%")
                        .append("\n")
                    if (!data.optOtherInfo().isNullOrEmpty()) {
                        sb.append("\n").append(data.optOtherInfo())
                    }
                    sb.append("\n")
                }
            }
        }
        return sb.toString()
    }

    /**
     * An empty or null resPath means nothing has been saved yet, so the save chain runs first and
     * opens the dialog itself; otherwise the dialog opens at once.
     */
    override fun doShare() {
        if (TextUtils.isEmpty(record?.resPath)) {
            saveResultImage()
        } else {
            ShareDialog.show(this, record)
        }
    }

    override fun getStatisticsType(): String? {
        return record?.statisticsType
    }

    override fun getTabType(): String? {
        return tabType
    }

    companion object {
        private const val RESULT_LIST_KEY = "key_objects_result"

        @JvmStatic
        fun start(bean: RecordEntity, data: List<OutputItemData>?, extras: Map<String, String>?) {
            val intent = Intent(AppRuntime.getContext(), ObjectsRecognizeResultActivity::class.java)
            intent.putExtra("resultId", bean.id)
            if (!data.isNullOrEmpty()) {
                intent.putParcelableArrayListExtra(RESULT_LIST_KEY, ArrayList(data))
            }
            extras?.forEach {
                intent.putExtra(it.key, it.value)
            }
            // The app context is not an activity, so NEW_TASK is needed to start an activity from
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppRuntime.getContext().startActivity(intent)
        }
    }

    //保存图片
    private fun saveResultImage() {
        // The composed bitmap is built on the calling thread from the views' current sizes, and
        // only a success callback is given here.
        MStorage.saveBitmap(
            createShareBitmap(),
            record?.funcName,
            object : MStorage.IStorageCallback<String> {
                override fun onSuccess(resPath: String) {
                    saveRecord(resPath)
                }
            })
    }

    /**
     * Paths are written and the dialog shown only after the JSON save succeeds. On failure the
     * record keeps an empty resPath, so the next share runs the whole save again.
     */
    private fun saveRecord(resPath: String?) {
        //保存结果文件
        MStorage
            .saveText(
                JsonUtils2.toJson(resultItems),
                record?.funcName,
                null,
                object :
                    MStorage.IStorageCallback<String> {
                    override fun onSuccess(dataPath: String) {
                        updateResPath(record, resPath)
                        updateDataPath(record, dataPath)
                        ShareDialog.show(
                            this@ObjectsRecognizeResultActivity,
                            record
                        )
                    }

                    override fun onFailed() {
                        ToastCompat.showShortToast(R.string.save_failed)
                    }
                })
    }

    /**
     * Lays the image out at the container's width minus a 20dp margin on each side, then draws the
     * list 6dp below it. Example at 3x density: width 1080, topHeight 60, target width 960; a
     * 2000x1500 image gives height 720 and scale 0.48, and cutPix 125 scaled by 0.48 puts it at
     * 60px from the top and left.
     */
    private fun createShareBitmap(): Bitmap {
        // With no decoded image, a blank bitmap the size of the screen is returned.
        if (resultBitmap == null) return Bitmap.createBitmap(
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight(),
            Bitmap.Config.ARGB_8888
        )

        val topHeight = ScreenUtils.dp2px(20)
        val offset = ScreenUtils.dp2px(6)
        val width = resultContainer.width
        val targetBmpWidth = width - (topHeight * 2).toFloat()
        val targetBmpHeight =
            (targetBmpWidth * (resultBitmap?.height ?: 1) / (resultBitmap?.width ?: 1).toFloat()).toInt()
        // The extra 2dp below the list leaves room for its 1dp shift to the right.
        val height = targetBmpHeight + topHeight + offset + resultRecyclerView.height + ScreenUtils.dp2px(2)

        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.WHITE)
        val canvas = Canvas(bmp)

        val saveCount = canvas.save()
        val scale = targetBmpWidth / (resultBitmap?.width ?: 1).toFloat()
        val cutPix = topHeight / scale
        canvas.scale(scale, scale)
        canvas.drawBitmap(resultBitmap!!, cutPix, cutPix, null)
        // Undoing the scale first makes the following translate work in plain pixels rather than
        // scaled units.
        canvas.scale(1 / scale, 1 / scale)

        canvas.translate(ScreenUtils.dp2px(1).toFloat(), (targetBmpHeight + topHeight + offset).toFloat())
        resultRecyclerView.draw(canvas)

        // Restoring to the saved count undoes the translate and any scale left from the steps
        // above.
        canvas.restoreToCount(saveCount)

        // Detaches the bitmap so the canvas no longer draws into the returned image.
        canvas.setBitmap(null)
        return bmp
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the full-size field is recycled here; the scaled copy shown in the view is not
        // referenced by this class.
        resultBitmap?.recycle()
    }
}
