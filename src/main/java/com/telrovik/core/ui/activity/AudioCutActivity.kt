/*
 * Screen for trimming one audio file: the user picks a range, cut mode, volume, speed and fade
 * lengths, and the view model's doCut receives them for export. The view model is created and
 * prepared with audioPath before the views are set up, and its LiveData streams drive the play
 * time, duration, play button and waveform cursor. Range edits flow both ways between the
 * start/end steppers (milliseconds) and the waveform's edit cursors (percent of playerPosition,
 * which serves here as the full length). Every control listener recomputes dependent limits and
 * calls refreshButtons. Reset re-runs the same init methods used on creation.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.disableView
import com.lib.base.util.ktx.enableView
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.record.ui.widget.WaveformSeekBar
import com.telrovik.R
import com.telrovik.core.ui.viewmodel.AudioFuncViewModel
import com.telrovik.core.ui.widget.AddReduceView
import com.telrovik.core.ui.widget.EditableTitle
import com.telrovik.core.ui.widget.NodePickView
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.ui.widget.SimpleOnSeekBarChangeListener
import java.text.DecimalFormat

@Route(path = "/ar/activity/audiocut")
class AudioCutActivity : FeatureEntryActivity(), View.OnClickListener {

    private val titleView: EditableTitle by lazyActivityView(this, R.id.editable_title)

    private val cutModeGroup: RadioGroup by lazyActivityView(this, R.id.rg_cut_mode)

    private val startTimeView: AddReduceView by lazyActivityView(this, R.id.v_start_time)

    private val endTimeView: AddReduceView by lazyActivityView(this, R.id.v_end_time)

    private val waveformSeekBar: WaveformSeekBar by lazyActivityView(this, R.id.waveform_seekbar)

    private val playTimeView: TextView by lazyActivityView(this, R.id.tv_play_time)

    private val totalTimeView: TextView by lazyActivityView(this, R.id.tv_total_time)

    private val recordButton: RecordButton by lazyActivityView(this, R.id.v_record_button)

    private val resetButton: View by lazyActivityView(this, R.id.ll_reset_btn)

    private val doneButton: View by lazyActivityView(this, R.id.ll_done_btn)

    private val volumeSeekBar: SeekBar by lazyActivityView(this, R.id.inc_seekbar_volume)

    private val volumeValueView: TextView by lazyActivityView(this, R.id.tv_volume_value)

    private val speedPicker: NodePickView by lazyActivityView(this, R.id.npv_speed)

    private val fadeInView: AddReduceView by lazyActivityView(this, R.id.v_fade_in)

    private val fadeOutView: AddReduceView by lazyActivityView(this, R.id.v_fade_out)

    /**
     * Filled by the ARouter injector from the "audioPath" extra; onCreate finishes the screen when
     * it is null or empty.
     */
    @Autowired
    @JvmField
    var audioPath: String? = null

    /**
     * Null until initViewModel runs in onCreate; every use goes through a safe call or a null
     * check.
     */
    private var viewModel: AudioFuncViewModel? = null
    /**
     * Formats fade lengths, which are in seconds, with one decimal digit followed by the pattern's
     * literal suffix.
     */
    private val fadeDecimalFormat = DecimalFormat("0.0秒")

    override fun onKeyboardVisibilityChanged(showVirtualKey: Boolean) {
        super.onKeyboardVisibilityChanged(showVirtualKey)
        // Hiding the keyboard takes the title out of edit mode.
        if (!showVirtualKey) {
            titleView.finishEditing()
        }
    }

    /**
     * Pauses playback first; when any setting has been changed, it calls confirmExit with doExport
     * as the callback and does not close the screen itself.
     */
    override fun onBackPressed() {
        viewModel?.run {
            pause()
            if (isDefaultState()) {
                confirmExit(this@AudioCutActivity) {
                    doExport()
                }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Debounces rapid taps; every accepted click also ends title editing.
        if (ClickUtils.isFastClick())
            return

        titleView.finishEditing()
        when (v?.id) {
            R.id.cl_root -> {
                titleView.finishEditing()
            }
            R.id.v_record_button -> {
                // Toggles playback by the button's current state; other states are ignored.
                when (recordButton.state) {
                    RecordButton.State.IDLE, RecordButton.State.STOPPED -> {
                        viewModel?.play()
                    }
                    RecordButton.State.STARTED -> {
                        viewModel?.pause()
                    }
                    else -> Unit
                }
            }
            // Re-runs the creation-time init methods, restoring keep mode, the full range, volume
            // 100, speed index 2 and zero fades, then puts the waveform cursors back to the full
            // range.
            R.id.ll_reset_btn -> {
                bindCutModeGroup()
                initTimeControls()
                initVolumeSeekBar()
                initSpeedPicker()
                initFadeControls()

                initEditMode()
            }
            R.id.ll_done_btn -> {
                // Pauses before exporting so playback stops while the cut runs.
                viewModel?.pause()
                doExport()
            }
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)

        // Checked before setContentView, so without a source path the layout is never inflated and
        // no view model is prepared.
        if (audioPath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            return
        }

        setContentView(R.layout.activity_audio_cut)
        // The view model must exist before initViews, which reads defaultName, speedOptions and
        // playerPosition from it.
        initViewModel()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.stop()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.pause()
    }

    /**
     * Times go to doCut as milliseconds, fades as seconds and the speed as its picker index.
     */
    private fun doExport() {
        // 2 removes the selected range, 1 keeps only the selected range
        var curCutMode = if (cutModeGroup.checkedRadioButtonId == R.id.rb_mode_del_selected)
            2
        else
            1

        var startTime = startTimeView.curValue
        var endTime = endTimeView.curValue

        var volume = volumeSeekBar.progress
        // Resolved only for the log line below; doCut receives the index instead.
        var speed = viewModel?.speedOptions?.get(speedPicker.selectedIndex)

        var fadeIn = fadeInView.curValue
        var fadeOut = fadeOutView.curValue

        Log.d("AudioCutActivity", "onClick: 裁剪模式：${curCutMode}，开始时间：${startTime}，结束时间：${endTime}，音量：${volume}，速度：${speed}，淡入：${fadeIn}，淡出：${fadeOut}")

        // Nothing is exported when the view model is null; playerPosition is passed as the total
        // length.
        viewModel?.let { model ->
            model.doCut(
                this@AudioCutActivity,
                audioPath,
                titleView.getTitle(),
                entryData,
                curCutMode,
                startTime.toLong(),
                endTime.toLong(),
                model.playerPosition.toLong(),
                volume,
                speedPicker.selectedIndex,
                fadeIn,
                fadeOut
            )
        }
    }

    private fun bindCutModeGroup() {
        // Keep-selected is the default mode; later mode changes only refresh the buttons.
        cutModeGroup.check(R.id.rb_mode_keep_selected)
        cutModeGroup.setOnCheckedChangeListener { _, _ ->
            refreshButtons()
        }
    }

    private fun initSpeedPicker() {
        // The picker shows the first component of each speed option, with null entries dropped.
        speedPicker.setNodeData(viewModel?.speedOptions?.mapNotNullTo(ArrayList()) { it.first })
        // Index 2 is the default speed that isDefaultState checks for.
        speedPicker.selectedIndex = 2
        speedPicker.setNodeClickListener {
            refreshButtons()
        }
    }

    private fun refreshButtons() {
        // isDefaultState is true when at least one setting differs, so both buttons are enabled
        // only after an edit and disabled again once everything is back at its initial value.
        if (isDefaultState()) {
            resetButton.enableView()
            doneButton.enableView()
        } else {
            resetButton.disableView()
            doneButton.disableView()
        }
    }

    // True when any setting differs from its initial value
    private fun isDefaultState(): Boolean {
        // Initial values are start 0, end equal to playerPosition, volume 100, speed index 2, zero
        // fades and waveform cursors at 0 and maxProgress. With a null view model the end check
        // cannot match, so the result is true.
        return !(startTimeView.curValue == 0F
                && endTimeView.curValue == viewModel?.playerPosition
                && volumeSeekBar.progress == 100
                && speedPicker.selectedIndex == 2
                && fadeInView.curValue == 0F
                && fadeOutView.curValue == 0F
                && waveformSeekBar.editCursorStartProgress == 0F
                && waveformSeekBar.editCursorEndProgress == waveformSeekBar.maxProgress)
    }

    private fun initVolumeSeekBar() {
        // Volume runs from 0 to 200 percent, with 100 as the unchanged level.
        volumeSeekBar.max = 200
        volumeSeekBar.min = 0
        volumeSeekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                volumeValueView.text = "$progress%"
                refreshButtons()
            }
        })
        // Set after the listener is attached so that a change to 100 updates the percent label and
        // the buttons.
        volumeSeekBar.progress = 100
    }

    private fun initWaveform() {
        // The waveform is sampled from the same file that is played.
        waveformSeekBar.sampleFrom = audioPath
        waveformSeekBar.tipFormatter = ProgressTipFormatter()
        waveformSeekBar.setOnProgressChangedListener(object : WaveformSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(seekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                // Seeks only for changes flagged as coming from the user; the progress observer
                // also sets this bar's progress.
                if (fromUser) {
                    viewModel?.seekTo(progress)
                }
            }
        })
    }

    private fun initTimeControls() {
        // Times are in milliseconds and the steppers move by one second; their maximum values come
        // later from the duration observer.
        startTimeView.minValue = 0F
        startTimeView.step = 1000F
        startTimeView.curValue = 0F
        startTimeView.valueFormatter = TimeFormatter()
        startTimeView.valueChangedListener = StartTimeChangeListener()

        endTimeView.minValue = 0F
        endTimeView.step = 1000F
        // End defaults to playerPosition, or 0 before the view model exists.
        endTimeView.curValue = viewModel?.playerPosition ?: 0F
        endTimeView.valueFormatter = TimeFormatter()
        endTimeView.valueChangedListener = EndTimeChangeListener()
    }

    private fun initFadeControls() {
        fadeInView.minValue = 0F
        fadeInView.curValue = 0F
        // Fades are in seconds and move in half-second steps.
        fadeInView.step = 0.5F
        fadeInView.valueFormatter = FadeValueFormatter()
        fadeInView.valueChangedListener = FadeInChangeListener()

        fadeOutView.minValue = 0F
        fadeOutView.curValue = 0F
        fadeOutView.step = 0.5F
        fadeOutView.valueFormatter = FadeValueFormatter()
        fadeOutView.valueChangedListener = FadeOutChangeListener()
    }

    private fun initViews() {
        // Uses a default name derived from entryData, or an empty title when there is no view
        // model.
        titleView.setTitle(viewModel?.defaultName(entryData) ?: "")

        playTimeView.text = TimeUtils.formatTime(0)
        totalTimeView.text = TimeUtils.formatTime((viewModel?.playerPosition ?: 0F).toLong())

        initWaveform()

        bindCutModeGroup()

        initTimeControls()

        initVolumeSeekBar()
        initSpeedPicker()
        initFadeControls()

        recordButton.mode = RecordButton.Mode.PLAY

        // Both buttons start disabled because nothing has been edited yet.
        resetButton.disableView()
        doneButton.disableView()

        recordButton.setOnClickListener(this)
        resetButton.setOnClickListener(this)
        doneButton.setOnClickListener(this)
    }

    private fun initViewModel() {
        viewModel = getViewModel(this, AudioFuncViewModel::class.java)

        if (!audioPath.isNullOrEmpty()) {
            // Prepares the player with the path; the observers below then receive its duration,
            // position and state.
            viewModel?.prepare(audioPath!!)
        }

        viewModel?.apply {
            getPositionText().observe(this@AudioCutActivity, {
                playTimeView.text = it
            })

            getDurationText().observe(this@AudioCutActivity, {
                totalTimeView.text = it
            })

            // When the duration arrives, start and end are capped at it, end jumps to the full
            // length, and each fade may span at most the whole file in seconds; for example, 90000
            // ms gives fade maxima of 90. Edit mode is then reset so the cursors cover the full
            // range.
            getDuration().observe(this@AudioCutActivity, {
                startTimeView.maxValue = it.toFloat()

                endTimeView.maxValue = it.toFloat()
                endTimeView.curValue = it.toFloat()

                fadeInView.maxValue = it.toFloat() / 1000
                fadeOutView.maxValue = it.toFloat() / 1000

                initEditMode()
            })

            getPlayState().observe(this@AudioCutActivity, {
                recordButton.state = it
            })

            getProgress().observe(this@AudioCutActivity, {
                // Moves both the playback progress and the play cursor.
                waveformSeekBar.progress = it
                waveformSeekBar.setCursorProgress(it)
            })

            getLoading().observe(this@AudioCutActivity, {
                toggleLoading(it)
            })
        }
    }

    /**
     * Edit cursors start at the full range. User drags convert percent to milliseconds: start 25
     * with playerPosition 120000 gives 25 * 120000 / 100 = 30000.
     */
    private fun initEditMode() {
        waveformSeekBar.editMode = true
        waveformSeekBar.editCursorStartProgress = 0F
        waveformSeekBar.editCursorEndProgress = waveformSeekBar.maxProgress
        waveformSeekBar.setOnEditProgressChangedListener(object : WaveformSeekBar.OnEditProgressChangedListener {
            override fun onProgressChanged(seekBar: WaveformSeekBar, start: Float, end: Float, fromUser: Boolean) {
                viewModel?.run {
                    if (fromUser) {
                        Log.d("AudioCutActivity", "onProgressChanged: start: $start, end: $end")
                        startTimeView.curValue = start * playerPosition / 100
                        endTimeView.curValue = end * playerPosition / 100
                    }
                }
            }
        })
    }

    private inner class ProgressTipFormatter : WaveformSeekBar.TipFormatter {
        /**
         * Turns a waveform percent into a time label; for example, 50 with playerPosition 120000
         * gives 60000 ms. Returns null without a view model.
         */
        override fun optTip(progress: Float): String? {
            return viewModel?.run {
                return TimeUtils.formatTime((playerPosition * progress / 100).toLong())
            }
        }
    }

    private class TimeFormatter : AddReduceView.ValueFormatter {
        override fun optFormatted(value: Float): String {
            // Shows a millisecond value through TimeUtils.formatTime, dropping any fraction.
            return TimeUtils.formatTime(value.toLong())
        }
    }

    private inner class FadeValueFormatter : AddReduceView.ValueFormatter {
        override fun optFormatted(value: Float): String {
            return fadeDecimalFormat.format(value)
        }
    }

    private inner class StartTimeChangeListener : AddReduceView.ValueChangedListener {
        /**
         * A new start becomes the end's minimum, so the range cannot invert, and moves the start
         * cursor to value / playerPosition * 100 percent. Each fade may then use at most the
         * selection length in seconds minus the other fade: start 10000, end 40000 and fade-out 5
         * leave fade-in a maximum of 25.
         */
        override fun onValueChanged(value: Float, valueText: String) {
            endTimeView.minValue = value
            if (null != viewModel) {
                waveformSeekBar.editCursorStartProgress = value / viewModel!!.playerPosition * 100
            }

            fadeInView.maxValue = (endTimeView.curValue - value) / 1000 - fadeOutView.curValue
            fadeOutView.maxValue = (endTimeView.curValue - value) / 1000 - fadeInView.curValue

            refreshButtons()
        }
    }

    private inner class EndTimeChangeListener : AddReduceView.ValueChangedListener {
        /**
         * Mirrors the start listener: the end caps the start, moves the end cursor and recomputes
         * both fade maxima from the new length.
         */
        override fun onValueChanged(value: Float, valueText: String) {
            startTimeView.maxValue = value
            if (null != viewModel) {
                waveformSeekBar.editCursorEndProgress = value / viewModel!!.playerPosition * 100
            }

            fadeInView.maxValue = (value - startTimeView.curValue) / 1000 - fadeOutView.curValue
            fadeOutView.maxValue = (value - startTimeView.curValue) / 1000 - fadeInView.curValue

            refreshButtons()
        }
    }

    private inner class FadeInChangeListener : AddReduceView.ValueChangedListener {
        override fun onValueChanged(value: Float, valueText: String) {
            // Fade-in and fade-out must fit together in the selection, so the fade-out maximum is
            // the selection length in seconds minus this value.
            fadeOutView.maxValue = (endTimeView.curValue - startTimeView.curValue) / 1000 - value
            Log.d("AudioCutActivity", "onValueChanged: 设置淡出最大值：${fadeOutView.maxValue}")

            refreshButtons()
        }
    }

    private inner class FadeOutChangeListener : AddReduceView.ValueChangedListener {
        override fun onValueChanged(value: Float, valueText: String) {
            // Applies the same rule from the other side: the fade-in maximum shrinks by the
            // fade-out length.
            fadeInView.maxValue = (endTimeView.curValue - startTimeView.curValue) / 1000 - value
            Log.d("AudioCutActivity", "onValueChanged: 设置淡入最大值：${fadeInView.maxValue}")

            refreshButtons()
        }
    }
}
