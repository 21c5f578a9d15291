/*
 * Shows one area-measurement record: the total area as text, a tab switch between the record's
 * result image and source image, and buttons to copy the area and share the record. The two
 * companion entry points both put the area string and the record id into an intent, which onCreate
 * reads to load the record. `launch` first saves a result bitmap and writes its path and the area
 * onto the record, while `open` starts the page directly. Every entry in the optional map is
 * copied into the intent as a string extra, so a "tabType" key there is what getTabType later
 * reports.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.ClipboardUtils
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateDataPath
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.func.SharablePage
import com.telrovik.core.storage.MStorage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.os.AppRuntime
import ui.dialog.LoadingDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File

/**
 * 面积计算结果页面
 */
class AreaResultActivity : ImmersiveActivity(), SharablePage {

    private val titleBar: TitleBar by lazyActivityView(R.id.title_bar)
    private val tvAreaResult: TextView by lazyActivityView(R.id.tv_area_result)
    private val rgTabs: RadioGroup by lazyActivityView(R.id.rg_tabs)
    private val ivAreaResult: ImageView by lazyActivityView(R.id.iv_area_result)
    private val llCopy: View by lazyActivityView(R.id.ll_copy_btn)
    private val llShare: View by lazyActivityView(R.id.ll_share_btn)

    /**
     * Falls back to an empty string when the intent carries no area; the copy button then copies
     * that empty value.
     */
    private var area: String = ""
    private var entity: RecordEntity? = null
    
    // 统计用的来源标签
    private var tabType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_result)
        titleBar.setTitle("面积测量")

        // 获取参数
        val resultId = intent.getLongExtra("resultId", -1L)
        // -1 is the lookup id when no "resultId" extra exists; if the entity stays null, images
        // fall back to the placeholder and doShare passes null on.
        entity = queryEntityById(resultId)
        area = intent.getStringExtra(KEY_AREA) ?: ""
        
        // 获取传递的 tabType 参数
        tabType = intent.getStringExtra("tabType")

        // UI 初始化
        tvAreaResult.text = "合计面积：$area"
        // Renders the result view directly, because RadioGroup.check below does not call the
        // listener when that button is already checked.
        refreshImage(true)

        rgTabs.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_tab_result -> refreshImage(true)
                R.id.rb_tab_source -> refreshImage(false)
            }
        }
        rgTabs.check(R.id.rb_tab_result)

        llCopy.setOnClickListener {
            // Taps that come too quickly are dropped, so the copy and toast do not repeat.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ClipboardUtils.copyToClipboard(applicationContext, area)
            ToastCompat.showShortToast(R.string.copy_ok)
        }

        // 分享按钮注入
        injectShareButton(llShare)
    }

    override fun doShare() {
        ShareDialog.show(this, entity)
    }

    override fun getStatisticsType(): String? = entity?.statisticsType
    
    override fun getTabType(): String? = tabType

    /**
     * The result tab shows the area text with resPath; the source tab hides the text and uses
     * srcPath. A null or empty path shows the white rounded shape instead of loading a file.
     */
    private fun refreshImage(isResult: Boolean) {
        tvAreaResult.visibility = if (isResult) View.VISIBLE else View.GONE
        val path = if (isResult) entity?.resPath else entity?.srcPath
        if (!path.isNullOrEmpty()) {
            ImageLoader2.loadFileTransformed(applicationContext, ivAreaResult, File(path), R.drawable.shape_white_bg_radius_16, false)
        } else {
            ivAreaResult.setImageResource(R.drawable.shape_white_bg_radius_16)
        }
    }

    companion object {
        private const val KEY_AREA = "key_area"

        /**
         * Stores the bitmap under bean.funcName, then saves both the new path and the area on the
         * record before starting the page, which reads resPath back from the record.
         */
        @JvmStatic
        fun launch(activity: FragmentActivity, resBitmap: Bitmap, area: String, bean: RecordEntity, bundle: Map<String, String>?) {
            val dialog = LoadingDialog.show(activity)
            MStorage.saveBitmap(resBitmap, bean.funcName, object : MStorage.IStorageCallback<String> {
                override fun onSuccess(path: String) {
                    updateResPath(bean, path)
                    updateDataPath(bean, area)
                    // Dismissal runs on the main dispatcher, since the thread that runs this
                    // callback is not fixed here.
                    CoroutineScope(Dispatchers.Main).launch {
                        dialog?.dismiss()
                    }
                    
                    val intent = Intent(AppRuntime.getContext(), AreaResultActivity::class.java)
                    intent.putExtra(KEY_AREA, area)
                    intent.putExtra("resultId", bean.id)
                    bundle?.forEach { (k, v) -> intent.putExtra(k, v) }
                    // Needed because the start uses the application context, not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppRuntime.getContext().startActivity(intent)
                    // The calling activity finishes only after a successful save; on failure it
                    // stays open and only a toast is shown.
                    activity.finish()
                }

                override fun onFailed() {
                    super.onFailed()
                    CoroutineScope(Dispatchers.Main).launch {
                        dialog?.dismiss()
                        ToastCompat.showShortToast(R.string.save_failed)
                    }
                }
            })
        }

        /**
         * Skips saving, so the record must already hold its image paths; a null area leaves the
         * page showing an empty total.
         */
        @JvmStatic
        fun open(area: String?, bean: RecordEntity, bundle: Map<String, String>?) {
            val intent = Intent(AppRuntime.getContext(), AreaResultActivity::class.java)
            intent.putExtra(KEY_AREA, area)
            intent.putExtra("resultId", bean.id)
            bundle?.forEach { (k, v) -> intent.putExtra(k, v) }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppRuntime.getContext().startActivity(intent)
        }
    }
}
