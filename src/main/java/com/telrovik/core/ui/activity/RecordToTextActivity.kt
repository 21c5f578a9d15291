/*
 * Records speech on an Android screen and shows the recognised text, plus a translated-text panel
 * when the entry's feature type is the translation variant. onCreate prepares the entry data and
 * the layout, then binds the RecordToTextViewModel's LiveData to the views before wiring the
 * language pickers and buttons. The record button's current state decides whether a tap starts,
 * pauses or resumes recording. Saving, and confirming exit on back after recording time has
 * passed, both end in the view model's saveAndFinish. FeatureTypeChecks on type decides which
 * language controls and panels are visible.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.scrollToEnd
import com.lib.record.ui.widget.DynamicWave
import com.telrovik.R
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.core.bean.Language
import com.telrovik.core.ui.viewmodel.RecordToTextViewModel
import com.telrovik.core.ui.widget.LangChooseView
import com.telrovik.core.ui.widget.LangToggleView
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.ui.widget.TimeTextView

@Route(path = "/ar/activity/recordtotext")
class RecordToTextActivity : FeatureEntryActivity() {

    /**
     * Each view is looked up by id through the lazy delegate, and the fields are used only after
     * setContentView has run in onCreate.
     */
    private val vRecordButton by lazyActivityView<RecordButton>(this, R.id.v_record_button)
    private val llSaveBtn by lazyActivityView<View>(this, R.id.ll_save_btn)
    private val vRecordTime by lazyActivityView<TimeTextView>(this, R.id.v_record_time)
    private val vTextBox by lazyActivityView<View>(this, R.id.inc_text_box_with_count)
    private val vRecordTip by lazyActivityView<View>(this, R.id.inc_record_tip)
    private val vDynamicWave by lazyActivityView<DynamicWave>(this, R.id.v_dynamic_wave)
    private val vRecordLangChoose by lazyActivityView<LangChooseView>(this, R.id.v_record_lang_choose)
    private val llLangToggle by lazyActivityView<LinearLayout>(this, R.id.ll_lang_toggle)
    private val vLangToggle by lazyActivityView<LangToggleView>(this, R.id.v_lang_toggle)
    private val llTransText by lazyActivityView<LinearLayout>(this, R.id.ll_trans_text)
    private val svScrollTransText by lazyActivityView<ScrollView>(this, R.id.sv_scroll_trans_text)
    private val tvTransText by lazyActivityView<TextView>(this, R.id.tv_trans_text)
    private val titleBar by lazyActivityView<TitleBar>(this, R.id.title_bar)
    private val tvTextCount by lazyActivityView<TextView>(this, R.id.tv_text_count)
    private val svScrollText by lazyActivityView<ScrollView>(this, R.id.sv_scroll_text)
    private val tvText by lazyActivityView<TextView>(this, R.id.tv_text)

    /**
     * Set in observeViewModel; every use goes through a safe call, so any call before that point
     * does nothing.
     */
    private var viewModel: RecordToTextViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // entryData is handed to loadLanguages and startRecord, so it is prepared before the view
        // model is bound.
        initEntryData()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        // Must come before observeViewModel and setupViews, since both read the lazy view fields.
        setContentView(R.layout.activity_record_to_text)
        observeViewModel()
        setupViews()
    }

    private fun observeViewModel() {
        viewModel = getViewModel(this@RecordToTextActivity, RecordToTextViewModel::class.java)

        viewModel?.getLanguageList()?.observe(this@RecordToTextActivity) { languages ->
            vRecordLangChoose.langs = languages
        }

        viewModel?.getInputLanguages()?.observe(this@RecordToTextActivity) { inLangs ->
            vLangToggle.inputLangs = inLangs
        }

        // Fills the language list and input languages observed just above for this entry's data.
        viewModel?.loadLanguages(entryData)

        viewModel?.getState()?.observe(this@RecordToTextActivity) { state ->
            vRecordButton.state = state
        }

        viewModel?.getDuration()?.observe(this@RecordToTextActivity) { duration ->
            vRecordTime.time = duration
        }

        // A null waveform passes on as a null sample instead of an empty array.
        viewModel?.getWaveform()?.observe(this@RecordToTextActivity) { waveform ->
            vDynamicWave.sample = waveform?.toIntArray()
        }

        viewModel?.getLoading()?.observe(this@RecordToTextActivity) { loading ->
            toggleLoading(loading)
        }

        // Only the true case changes views, so once recording starts the language pickers stay
        // disabled and hidden for the rest of the screen's life.
        viewModel?.getRecordingState()?.observe(this@RecordToTextActivity) { isRecording ->
            if (isRecording) {
                vRecordLangChoose.isEnabled = false
                vDynamicWave.visibility = View.VISIBLE
                llSaveBtn.visibility = View.VISIBLE
                vTextBox.visibility = View.VISIBLE
                // The translated-text panel appears only for the translation feature type.
                llTransText.visibility = if (FeatureTypeChecks.isRecordTrans(type)) View.VISIBLE else View.GONE
                vRecordTip.visibility = View.GONE
                llLangToggle.visibility = View.GONE
                vLangToggle.isEnabled = false
            }
        }

        // Null text shows as empty with a count of 0, and the scroll view jumps to the end so the
        // newest words stay in sight.
        viewModel?.getResultText()?.observe(this@RecordToTextActivity) { text ->
            tvText.text = text ?: ""
            updateTextCount(text)
            scrollToEnd(svScrollText, true)
        }

        // Outside translation mode the translated text is never observed, and its panel stays
        // hidden.
        if (FeatureTypeChecks.isRecordTrans(type)) {
            viewModel?.getTranslatedText()?.observe(this@RecordToTextActivity) { text ->
                tvTransText.text = text ?: ""
                scrollToEnd(svScrollTransText, true)
            }
        }
    }

    private fun updateTextCount(s: String?) {
        // Translation mode allows fewer characters
        val maxWordCount = if (FeatureTypeChecks.isRecordTrans(type)) 5000 else 10000
        // Counts characters, not words. In translation mode, 120 characters fill the format with
        // 120 and 5000.
        val textCount = s?.length ?: 0
        tvTextCount.text = getString(R.string.format_text_count, textCount, maxWordCount)
    }

    /**
     * Returns null when there is no view model. Any state other than the three handled is ignored.
     */
    private fun toggleRecording() = viewModel?.let { vm ->
        when (vRecordButton.state) {
            RecordButton.State.IDLE -> vm.startRecord(this@RecordToTextActivity, entryData)
            RecordButton.State.STARTED -> vm.pause()
            // A stopped recording resumes through startRecordIfAllowed rather than starting again
            // from the entry data.
            RecordButton.State.STOPPED -> vm.startRecordIfAllowed(this@RecordToTextActivity)
            else -> Unit
        }
    }

    private fun saveText() = viewModel?.saveAndFinish(this@RecordToTextActivity)

    private fun setupViews() {
        titleBar.setTitle(featureName)

        vRecordLangChoose.run {
            // The recording-language chooser is shown, and forwards choices, only for the
            // record-to-text feature type.
            if (FeatureTypeChecks.isRecordToText(type)) {
                selectedChangedListener = (object : LangChooseView.SelectedChangedListener {
                    override fun onSelectedChanged(selLang: Language) {
                        viewModel?.setRecordLanguage(selLang)
                    }

                })
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        if (!FeatureTypeChecks.isRecordTrans(type)) {
            llLangToggle.visibility = View.GONE
        } else {
            llLangToggle.visibility = View.VISIBLE
        }
        // The listener is attached whether or not the toggle row is visible, and it passes both
        // languages, either possibly null.
        vLangToggle.selectedChangedListener = (object : LangToggleView.SelectedChangedListener {
            override fun onSelectedChanged(sourceLanguage: Language?, targetLanguage: Language?) {
                viewModel?.setSourceLanguage(sourceLanguage)
                viewModel?.setTargetLanguage(targetLanguage)
            }

        })

        vRecordButton.setOnClickListener {
            // Repeated taps in quick succession are dropped, so one tap cannot start and then
            // pause at once.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            toggleRecording()
        }

        llSaveBtn.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            saveText()
        }
    }

    override fun onBackPressed() {
        viewModel?.let {
            // Recording is paused first. If any time has elapsed, the user is asked to confirm,
            // the callback saves and finishes, and the default back handling is skipped.
            it.pause()
            if (it.getElapsedMs() > 0) {
                it.confirmExit(this@RecordToTextActivity) { it.saveAndFinish(this) }
                return
            }
        }
        // Reached when there is no view model or the elapsed time is zero.
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground pauses any recording in progress.
        viewModel?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model state is reset unless the activity is only recreated for a configuration
        // change, which keeps the view model.
        if (!isChangingConfigurations) viewModel?.reset()
    }

}
