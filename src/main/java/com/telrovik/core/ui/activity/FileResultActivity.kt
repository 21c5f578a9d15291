/*
 * Shows one saved scan record either as a swipeable page of images or as a single file card, and
 * lets the user share it. Callers launch it through the companion, which passes only the record
 * id, a display mode and optional string extras. onCreate loads the record by id, picks the layout
 * branch from the mode, and then wires the save button to the share flow. That flow comes from
 * SharablePage and ends in doShare.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.splitByPipe
import com.telrovik.core.func.FilePicker
import com.telrovik.core.func.SharablePage
import com.telrovik.core.ui.adapter.ImagePageAdapter
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.os.AppRuntime

/**
 * 扫描通用结果页面
 *
 */
class FileResultActivity : ImmersiveActivity(), SharablePage {

    companion object {
        const val SHOW_MODE_IMAGE: Int = 1

        const val SHOW_MODE_FILE: Int = 2

        private const val KEY_SHOW_MODE = "key_show_mode"

        /**
         * Same as startWithMode with the image mode.
         */
        @JvmStatic
        fun start(bean: RecordEntity, map: Map<String, String>?) {
            startWithMode(bean, map, SHOW_MODE_IMAGE)
        }

        @JvmStatic
        fun startWithMode(bean: RecordEntity, map: Map<String, String>?, showMode: Int = SHOW_MODE_IMAGE) {
            // Uses the application-wide context from AppRuntime rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK below is required for startActivity to succeed.
            val intent = Intent(AppRuntime.context, FileResultActivity::class.java)
            intent.putExtra("resultId", bean.id)
            intent.putExtra(KEY_SHOW_MODE, showMode)

            // Each map entry becomes a string extra, which is how callers supply "tabType" for
            // onCreate; an entry keyed "resultId" or KEY_SHOW_MODE would replace the value set
            // just above.
            map?.forEach {
                intent.putExtra(it.key, it.value)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppRuntime.context.startActivity(intent)
        }
    }

    private var fileName: String? = null
    private var entity: RecordEntity? = null
    private val titleBar: TitleBar by lazyActivityView(R.id.title_bar)

    private var tabType: String? = null
    //=============图片显示=============
    private val vpImages: ViewPager by lazyActivityView(R.id.vp_images)
    //=============文件显示==============
    private val llFileShow: LinearLayout by lazyActivityView(R.id.ll_file_show)
    private val tvFileName: TextView by lazyActivityView(R.id.tv_file_name)
    private val ivFileIcon: ImageView by lazyActivityView(R.id.iv_file_icon)

    private val tvSave: TextView by lazyActivityView(R.id.tv_save)

    private var showMode: Int = SHOW_MODE_IMAGE

    private fun initShareButton() {
        injectShareButton(tvSave)
    }

    private fun showImages(s: String?) {
        vpImages.visibility = View.VISIBLE
        llFileShow.visibility = View.GONE
        entity?.let {
            val list = splitByPipe(s)
            // The adapter is attached only when the pipe-split list has at least one entry;
            // otherwise the pager stays visible but empty.
            if (list?.isEmpty() == false) {
                vpImages.adapter = ImagePageAdapter(this, list)
            }
        }
    }

    private fun showFileCard() {
        vpImages.visibility = View.GONE
        llFileShow.visibility = View.VISIBLE
        // With no record loaded, the card is shown with whatever the layout defines.
        entity?.let {
            tvFileName.isSelected = true
            tvFileName.text = FileUtils.getFileName(it.resPath)
            // The icon is chosen by the record's type, not by the file extension in resPath.
            val data = FilePicker.findFormatData(it.type)
            ivFileIcon.setImageResource(data.tarIconResId)
        }
    }

    override fun doShare() {
        ShareDialog.show(this@FileResultActivity, entity)
    }

    override fun getStatisticsType(): String? {
        return entity?.statisticsType
    }

    override fun getTabType(): String? {
        return tabType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_result)
        // A missing id reads as -1 and is passed to the lookup as is; a null result leaves every
        // entity-based view untouched.
        entity = queryEntityById(intent.getLongExtra("resultId", -1))
        showMode = intent.getIntExtra(KEY_SHOW_MODE, SHOW_MODE_IMAGE)
        tabType = intent.getStringExtra("tabType")

        // 标题
        titleBar.setTitle(entity?.title ?: "扫描结果")
        // 内容展示模式
        if (showMode == SHOW_MODE_IMAGE) {
            // resPath holds one or more image paths joined by pipes when this mode is used.
            fileName = entity?.resPath
            showImages(entity?.resPath)
        } else if (showMode == SHOW_MODE_FILE) {
            // Any other mode value runs neither branch, so neither view's visibility is set here.
            showFileCard()
        }

        // 分享
        initShareButton()
    }
}
