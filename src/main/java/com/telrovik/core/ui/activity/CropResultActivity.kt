/*
 * Shows a cropped image with a confirm button that hands off either a stored record or a feature
 * entry to the view model. The intent carries a record id, a tab type, feature data and an image
 * path, and parseIntent stores them in fields. refreshHeader then uses those fields to set the
 * title, the language toggle, the button text and the image. A record found by id takes priority:
 * when one is found, the feature data and image path are not read from that intent. onNewIntent
 * repeats parsing and refreshing for each new intent.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ocr.TaskType
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.Language
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.storage.HomeDataStore
import com.telrovik.core.ui.viewmodel.CropResultViewModel
import com.telrovik.core.ui.widget.LangToggleView
import com.telrovik.os.AppRuntime
import java.io.File

/**
 *@Description 裁剪结果页
 */
class CropResultActivity : ImmersiveActivity() {

    private val titleBar by lazyActivityView<TitleBar>(R.id.title_bar)
    private val vLangToggle by lazyActivityView<LangToggleView>(R.id.v_lang_toggle)
    private val iv by lazyActivityView<ImageView>(R.id.iv)
    private val tvSure by lazyActivityView<TextView>(R.id.tv_sure)
    /**
     * Assigned in initViewModel; every use is null-safe, so calls made before that point do
     * nothing.
     */
    private var viewModel: CropResultViewModel? = null

    private var entity: RecordEntity? = null
    private var tabType: String? = null
    private var imagePath: String? = null
    private var featureData: FeatureEntryData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersion is set up manually below
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_crop_result)
        StatusBarUtils2.applyStatusBarPadding(findViewSafely(R.id.title))
        parseIntent(intent)
        // Runs before refreshHeader so the language listener and the button click already have a
        // view model to call.
        initViewModel()
        refreshHeader()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parseIntent(intent)
        refreshHeader()
    }

    private fun parseIntent(intent: Intent?) {
        intent ?: return
        // A missing extra becomes -1L, which is passed to the lookup as is.
        val resultId = intent.getLongExtra("resultId", -1L)
        entity = queryEntityById(resultId)
        tabType = intent.getStringExtra("tabType")
        // Feature data and image path are only read when no record matched the id.
        if (entity != null) return
        featureData = intent.getParcelableExtra("featureData")
        imagePath = intent.getStringExtra("imagePath")
    }

    private fun refreshHeader() {
        val current = entity
        // The record's type wins; with neither a record nor feature data, the type is null.
        val transType = if (current != null) current.type else featureData?.type
        if (TaskType.isTrans(transType)) {
            titleBar.setTitle("")
            vLangToggle.visibility = View.VISIBLE
            // Attached before inputLangs is set, so a selection reported while the languages load
            // already reaches the view model.
            vLangToggle.selectedChangedListener = (object :
                LangToggleView.SelectedChangedListener {
                override fun onSelectedChanged(
                    input: Language?,
                    output: Language?
                ) {
                    viewModel?.sourceLang = input
                    viewModel?.targetLang = output
                }
            })
            vLangToggle.inputLangs = HomeDataStore.getLanguages()
        } else {
            titleBar.setTitle(R.string.crop_result)
            vLangToggle.visibility = View.GONE
        }
        applySureText()
        loadImage()
        // Replaced on each refresh, so only one click handler is active at a time.
        tvSure.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            val relatedEntity = entity
            if (relatedEntity != null) {
                // Routes to the record when one exists, together with the tab type from the same
                // intent.
                viewModel?.launchRecordEntity(
                    activity = this,
                    entity = relatedEntity,
                    tabType = tabType
                )
                return@setOnClickListener
            }
            viewModel?.launchFeatureEntry(
                activity = this,
                data = featureData,
                srcPath = imagePath
            )
        }
    }

    private fun initViewModel() {
        viewModel = getViewModel(CropResultViewModel::class.java)
        viewModel?.getLoading()?.observe(this) { show ->
            toggleLoading(show)
        }
    }

    private fun loadImage() {
        // A blank record path falls back to the intent path, e.g. srcPath "" with imagePath
        // "/a.jpg" loads "/a.jpg".
        val candidatePath = entity?.srcPath?.takeIf { it.isNotEmpty() } ?: imagePath
        if (!candidatePath.isNullOrEmpty()) {
            val file = File(candidatePath)
            // If the path is not an existing file, nothing is loaded and the view keeps its
            // previous image.
            if (file.isFile) {
                ImageLoader2.loadFileTransformed(
                    AppRuntime.getContext(),
                    iv,
                    file,
                    R.drawable.shape_fbfcfb_bg_radius_12,
                    false,
                )
            }
        } else {
            iv.setImageResource(R.drawable.shape_fbfcfb_bg_radius_12)
        }
    }

    private fun applySureText() {
        val current = entity
        tvSure.text = if (current != null) {
            // Uses the record's function name, or the default confirm text when that name is null.
            current.funcName ?: "确定"
        } else {
            featureData?.featureName ?: "确定"
        }
    }
}
