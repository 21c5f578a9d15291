/*
 * Drives a screen that records speech, turns it into editable text and translates that text.
 * Callbacks from RecordTimerButton are forwarded to AudioTransViewModel to start, pause, resume
 * and halt recording. Two LiveData streams flow back: the recording state keeps the timer button
 * in step, and the recognized content fills the edit box and swaps the audio-to-text action for
 * the translate action. The view model must exist before setupViews runs, because the language
 * list and the toggle listener both read it.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R
import com.telrovik.core.bean.Language
import com.telrovik.core.ui.viewmodel.AudioTransViewModel
import com.telrovik.core.ui.widget.LangToggleView
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.ui.widget.RecordTimerButton

@Route(path = "/ar/activity/audiotrans")
class AudioTransActivity : FeatureEntryActivity(), RecordTimerButton.Callback, View.OnClickListener {

    private val vLangToggle: LangToggleView by lazyActivityView(R.id.v_lang_toggle)
    private val vTips: View by lazyActivityView(R.id.shadow_layout_tips)
    private val vRecordTimerButton: RecordTimerButton by lazyActivityView(R.id.v_record_timer_button)
    private val incEditTextBox: View by lazyActivityView(R.id.inc_edit_text_box)
    private val etText: EditText by lazyActivityView(R.id.et_text)
    private val tvTextCount: TextView by lazyActivityView(R.id.tv_text_count)
    private val tvAudioToText: TextView by lazyActivityView(R.id.tv_audio_to_text)
    private val tvTextTrans: TextView by lazyActivityView(R.id.tv_text_trans)

    private var viewModel: AudioTransViewModel? = null

    private fun setupViews() {
        // The toggled language becomes the source and the other becomes the target; the idle label
        // shows the source name, or an empty string when the source is null.
        vLangToggle.selectedChangedListener = (object : LangToggleView.SelectedChangedListener {
            override fun onSelectedChanged(toggle: Language?, other: Language?) {
                viewModel?.sourceLanguage = toggle
                viewModel?.targetLanguage = other
                vRecordTimerButton.textOnIdle = toggle?.name ?: ""
            }
        })

        // This depends on initViewModel having already run; otherwise viewModel is null and
        // inputLangs is set to null.
        vLangToggle.inputLangs = viewModel?.getInputLanguages()

        // The 5000 limit is repeated in updateTextCount, so both values must be changed together.
        etText.filters = arrayOf(InputFilter.LengthFilter(5000))
        etText.setOnTouchListener(::onEditTouch)
        etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This also fires when the content observer calls setText, so recognized text is
                // counted too.
                updateTextCount()
            }
        })

        vRecordTimerButton.setCallback(this)

        tvAudioToText.setOnClickListener(this)
        tvTextTrans.setOnClickListener(this)
    }

    // 判断上下滑动事件
    private fun onEditTouch(view: View, event: MotionEvent): Boolean {
        // Stopping the parent from taking down and move events lets the edit box scroll its own
        // text inside a scrolling container; returning false still lets the EditText handle the
        // touch.
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            view.parent?.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    private fun initViewModel() {
        viewModel = getViewModel(AudioTransViewModel::class.java)

        viewModel?.getLoading()?.observe(this, Observer(::toggleLoading))

        // STARTED only begins the timer button when it is idle, so a resumed recording is not
        // restarted. STOPPED only pauses a button that is recording, and other states are ignored.
        viewModel?.getState()?.observe(this, Observer { state ->
            if (state == RecordButton.State.STARTED) {
                if (vRecordTimerButton.status == RecordTimerButton.RecordStatus.IDLE) {
                    vRecordTimerButton.beginRecording()
                }
                tvAudioToText.visibility = View.VISIBLE
                tvTextTrans.visibility = View.GONE
            } else if (state == RecordButton.State.STOPPED) {
                if (vRecordTimerButton.status == RecordTimerButton.RecordStatus.RECORDING) {
                    vRecordTimerButton.showPaused()
                }
            }
        })

        // A null result clears the box. Only non-empty text reveals the edit box and shows
        // translate instead of audio-to-text.
        viewModel?.getContentLiveData()?.observe(this, Observer { result ->
            etText.setText(result ?: "")
            if (!result.isNullOrEmpty()) {
                vTips.visibility = View.GONE
                incEditTextBox.visibility = View.VISIBLE
                tvAudioToText.visibility = View.GONE
                tvTextTrans.visibility = View.VISIBLE
            }
        })
    }

    private fun updateTextCount() {
        // For example, 120 typed characters pass 120 and 5000 to the format string.
        tvTextCount.text = getString(R.string.format_text_count, etText.text.toString().length, 5000)
    }

    override fun onClick(v: View?) {
        // Rapid repeated clicks are dropped before any upload or translation starts.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.tv_audio_to_text -> {
                vTips.visibility = View.GONE
                incEditTextBox.visibility = View.VISIBLE
                // The timer button returns to idle before the recorded audio is uploaded.
                vRecordTimerButton.showIdle()

                viewModel?.uploadAudioFile()
            }

            R.id.tv_text_trans -> {
                viewModel?.translateText(this, etText.textOrEmpty())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // entryData is later passed to startRecognition and saveRecording.
        initEntryData()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_audio_trans)

        // The view model has to be ready before setupViews reads it.
        initViewModel()
        setupViews()
    }

    /**
     * A pause maps to stopRecording and a resume maps to startRecording; both always return true.
     */
    override fun pauseRecording(): Boolean {
        viewModel?.stopRecording()
        return true
    }

    override fun resumeRecording(): Boolean {
        viewModel?.startRecording()
        return true
    }

    override fun recordTimeout() {
        ToastCompat.showShortToast(R.string.tip_record_over_limit)
    }

    /**
     * A fresh recording goes through startRecognition, while the stop below calls haltRecording
     * rather than the stopRecording used for pausing.
     */
    override fun startRecording() {
        viewModel?.startRecognition(this, entryData)
    }

    override fun stopRecording() {
        viewModel?.haltRecording()
    }

    /**
     * Recording is halted whenever the screen stops being visible, and a recording button shows
     * paused so it can be resumed later.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.stopRecording()
        if (vRecordTimerButton.status == RecordTimerButton.RecordStatus.RECORDING) {
            vRecordTimerButton.showPaused()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer button is cancelled before the recorder stops, so it cannot keep counting
        // after the screen is gone.
        vRecordTimerButton.cancelRecording()
        viewModel?.stopRecording()
    }

    override fun onBackPressed() {
        viewModel?.let {
            it.stopRecording()
            // Only a recording with elapsed time asks the user to confirm, and confirming saves
            // it. Returning here skips the default back behaviour, so the screen stays open.
            if (it.getElapsedMs() > 0) {
                it.confirmExit(this) { it.saveRecording(this, entryData) }
                return
            }
        }
        super.onBackPressed()
    }

}
