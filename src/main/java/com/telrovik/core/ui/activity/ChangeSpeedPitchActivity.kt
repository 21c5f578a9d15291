/*
 * Screen where the user previews an audio file at a chosen pitch and speed and then exports it.
 * The route supplies audioPath, and the view model loads and plays it, pushing position, duration,
 * play state, progress and loading back through observers. Each setting has a stepper
 * (AddReduceView) and a SeekBar kept in step with it: the SeekBar holds a step index, and the
 * stepper holds the real value. Reset and done are enabled only while either value differs from
 * its default. Leaving with changed values asks for confirmation and exports.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.telrovik.core.ui.widget.AddReduceView.ValueChangedListener
import com.telrovik.core.ui.widget.AddReduceView.ValueFormatter
import com.telrovik.core.ui.widget.EditableTitle
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.ui.widget.SimpleOnSeekBarChangeListener
import java.text.DecimalFormat

/**
 * 音调、音速 页
 */
@Route(path = "/ar/activity/speedpitch")
class ChangeSpeedPitchActivity : FeatureEntryActivity(), View.OnClickListener {
    @Autowired
    @JvmField
    var audioPath: String? = null
    /**
     * Stays null when onCreate exits early, so every later call goes through a safe call.
     */
    private var audioViewModel: AudioFuncViewModel? = null

    // 标题
    private val editableTitleLazy = lazyActivityView<EditableTitle>(this, R.id.editable_title)

    private val pitchViewLazy = lazyActivityView<AddReduceView>(this, R.id.v_pitch)
    private val speedViewLazy = lazyActivityView<AddReduceView>(this, R.id.v_speed)
    private val waveformSeekBarLazy = lazyActivityView<WaveformSeekBar>(this, R.id.waveform_seekbar)
    private val playTimeLazy = lazyActivityView<TextView>(this, R.id.tv_play_time)
    private val totalTimeLazy = lazyActivityView<TextView>(this, R.id.tv_total_time)
    private val recordButtonLazy = lazyActivityView<RecordButton>(this, R.id.v_record_button)
    private val resetButtonLazy = lazyActivityView<View>(this, R.id.ll_reset_btn)
    private val doneButtonLazy = lazyActivityView<View>(this, R.id.ll_done_btn)

    private val pitchSeekBarLazy = lazyActivityView<SeekBar>(this, R.id.inc_seekbar_pitch)
    private val speedSeekBarLazy = lazyActivityView<SeekBar>(this, R.id.inc_seekbar_speed)

    /**
     * These getters unwrap the lazy holders and are first read in setupViews, after
     * setContentView.
     */
    private val editableTitle: EditableTitle get() = editableTitleLazy.value
    private val pitchView: AddReduceView get() = pitchViewLazy.value
    private val speedView: AddReduceView get() = speedViewLazy.value
    private val waveformSeekBar: WaveformSeekBar get() = waveformSeekBarLazy.value
    private val playTimeView: TextView get() = playTimeLazy.value
    private val totalTimeView: TextView get() = totalTimeLazy.value
    private val recordButton: RecordButton get() = recordButtonLazy.value
    private val resetButton: View get() = resetButtonLazy.value
    private val doneButton: View get() = doneButtonLazy.value
    private val pitchSeekBar: SeekBar get() = pitchSeekBarLazy.value
    private val speedSeekBar: SeekBar get() = speedSeekBarLazy.value

    override fun onClick(v: View?) {
        // Rapid repeat clicks are dropped before anything runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        // Any handled click ends title editing before the action runs.
        editableTitle.finishEditing()
        when (v?.id) {
            R.id.cl_root -> editableTitle.finishEditing()
            // IDLE and STOPPED start playback, STARTED pauses it, and any other state is ignored.
            R.id.v_record_button -> when (recordButton.state) {
                RecordButton.State.IDLE, RecordButton.State.STOPPED -> audioViewModel?.play() // 播放
                RecordButton.State.STARTED -> audioViewModel?.pause() // 暂停
                else -> {}
            }

            // Reapplies the default value and SeekBar progress for both settings.
            R.id.ll_reset_btn -> setupControls()

            R.id.ll_done_btn -> {
                // Playback is paused so the preview is not running during export.
                audioViewModel?.pause()
                exportAudio()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)

        // Returns before setContentView, so no views are inflated and no view model is created.
        if (audioPath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            return
        }
        setContentView(R.layout.activity_change_speed_pitch)

        initViewModel()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        audioViewModel?.stop()
    }

    override fun onBackPressed() {
        // With no view model this block is skipped and back works as usual.
        audioViewModel?.let {
            it.pause()
            // Only changed settings trigger the exit dialog; its callback exports, and the default
            // back handling is skipped.
            if (!isDefaultPitchSpeed()) {
                it.confirmExit(this) {
                    exportAudio()
                }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        audioViewModel?.pause()
    }

    override fun onKeyboardVisibilityChanged(editMode: Boolean) {
        super.onKeyboardVisibilityChanged(editMode)
        if (!editMode) {
            editableTitle.finishEditing()
        }
    }

    // 初始化
    private fun initViewModel() {
        audioViewModel = getViewModel(this, AudioFuncViewModel::class.java)
        // Prepares the player early so duration and playback are ready when the screen appears.
        audioPath?.takeIf { it.isNotEmpty() }?.let { audioViewModel?.prepare(it) } // 提前准备

        // These LiveData observers are bound to this activity's lifecycle and stop delivering once
        // it is destroyed.
        audioViewModel?.getPositionText()?.observe(this) {
            playTimeView.text = it
        }
        audioViewModel?.getDurationText()?.observe(this) {
            totalTimeView.text = it
        }
        audioViewModel?.getPlayState()?.observe(this) {
            recordButton.state = it
        }
        audioViewModel?.getProgress()?.observe(this) {
            // The same value moves both the progress and the cursor of the waveform.
            waveformSeekBar.setProgress(it)
            waveformSeekBar.setCursorProgress(it)
        }
        audioViewModel?.getLoading()?.observe(this) {
            toggleLoading(it)
        }
    }

    private fun setupViews() {
        editableTitle.setTitle(audioViewModel?.defaultName(entryData) ?: "")

        playTimeView.text = TimeUtils.formatTime(0)
        totalTimeView.text = TimeUtils.formatTime((audioViewModel?.playerPosition ?: 0F).toLong())

        waveformSeekBar.setSampleFrom(audioPath)
        waveformSeekBar.setOnProgressChangedListener(object : WaveformSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                waveformSeekBar: WaveformSeekBar,
                progress: Float,
                isUserInput: Boolean
            ) {
                // Only user drags seek the player, so progress set from the observer above does
                // not become a seek.
                if (isUserInput) {
                    audioViewModel?.seekTo(progress)
                }
            }
        })
        setupControls()
        recordButton.mode = RecordButton.Mode.PLAY
        updateButtonVisibility()

        recordButton.setOnClickListener(this)
        resetButton.setOnClickListener(this)
        doneButton.setOnClickListener(this)
    }


    /**
     * Positive values and zero get an explicit plus sign: 1.5 gives "+1.5" and 0 gives "+0.0". The
     * negative pattern relies on DecimalFormat's own minus, so -2.5 gives "-2.5".
     */
    private val pitchPositiveFormat = DecimalFormat("+0.0")
    private val pitchNegativeFormat = DecimalFormat("0.0")
    private val pitchFormatter: ValueFormatter = object : ValueFormatter {
        override fun optFormatted(value: Float): String {
            return if (value >= 0) {
                pitchPositiveFormat.format(value)
            } else {
                pitchNegativeFormat.format(value)
            }
        }
    }
    private val pitchChangedListener: ValueChangedListener = object : ValueChangedListener {
        override fun onValueChanged(value: Float, valueText: String) {
            // Turns the stepper value into a SeekBar index, for example (3.5 - -12) / 0.5 = 31.
            pitchSeekBar.progress = ((value - PITCH_MIN) / PITCH_STEP).toInt()
            updateButtonVisibility()
        }
    }

    /**
     * 'X' is not a pattern symbol, so it is printed as a suffix: 1.25 gives "1.25X".
     */
    private val speedFormat = DecimalFormat("0.00X")
    private val speedFormatter = object : ValueFormatter {
        override fun optFormatted(value: Float): String {
            return speedFormat.format(value)
        }
    }
    private val speedChangedListener = object : ValueChangedListener {
        override fun onValueChanged(value: Float, valueText: String) {
            // Same mapping for speed: (1.0 - 0.5) / 0.05 = 10. toInt truncates instead of
            // rounding.
            speedSeekBar.progress = ((value - SPEED_MIN) / SPEED_STEP).toInt()
            updateButtonVisibility()
        }
    }

    /**
     * Used for first setup and for reset, and sets both the stepper range, default, step, format
     * and listener and the matching SeekBar.
     */
    private fun setupControls() {
        pitchView.maxValue = PITCH_MAX
        pitchView.minValue = PITCH_MIN
        pitchView.curValue = PITCH_DEFAULT
        pitchView.step = PITCH_STEP
        pitchView.valueFormatter = pitchFormatter
        pitchView.valueChangedListener = pitchChangedListener

        // (12 - -12) / 0.5 = 48 steps, and the default 0 sits at index 24.
        pitchSeekBar.max = (((PITCH_MAX - PITCH_MIN) / PITCH_STEP)).toInt()
        pitchSeekBar.min = 0
        pitchSeekBar.progress = (((PITCH_DEFAULT - PITCH_MIN) / PITCH_STEP)).toInt()
        pitchSeekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags write back to the stepper; index 31 gives 31 * 0.5 + -12 = 3.5.
                if (fromUser) {
                    pitchView.curValue = progress * PITCH_STEP + PITCH_MIN
                }
            }
        })

        speedView.maxValue = SPEED_MAX
        speedView.minValue = SPEED_MIN
        speedView.curValue = SPEED_DEFAULT
        speedView.step = SPEED_STEP
        speedView.valueFormatter = speedFormatter
        speedView.valueChangedListener = speedChangedListener

        // (2.0 - 0.5) / 0.05 gives 30 steps, and the default 1.0 sits at index 10.
        speedSeekBar.max = (((SPEED_MAX - SPEED_MIN) / SPEED_STEP)).toInt()
        speedSeekBar.min = 0
        speedSeekBar.progress = (((SPEED_DEFAULT - SPEED_MIN) / SPEED_STEP)).toInt()
        speedSeekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    speedView.curValue = progress * SPEED_STEP + SPEED_MIN
                }
            }
        })
    }

    /**
     * Exact float comparison with the defaults; the result decides whether reset and done are
     * enabled and whether back asks for confirmation.
     */
    private fun isDefaultPitchSpeed(): Boolean {
        return pitchView.curValue == PITCH_DEFAULT &&
                speedView.curValue == SPEED_DEFAULT
    }

    private fun updateButtonVisibility() {
        // Called from setupViews and from both value listeners, so the buttons follow every
        // stepper change.
        if (isDefaultPitchSpeed()) {
            resetButton.disableView()
            doneButton.disableView()
        } else {
            resetButton.enableView()
            doneButton.enableView()
        }
    }

    // 导出音频
    private fun exportAudio() {
        Log.d(TAG, "onClick: 音调：${pitchView.curValue}, 音速：${speedView.curValue}")
        // Sends the current title and entryData together with speed and pitch. Speed comes before
        // pitch in the argument order.
        audioViewModel?.changeSpeedPitch(
            this,
            audioPath,
            editableTitle.getTitle(),
            entryData,
            speedView.curValue,
            pitchView.curValue
        )
    }
}

/**
 * Constants below are file-private and shared by the activity's formatters, listeners and SeekBar
 * setup.
 */
private const val TAG = "ChangeSpeedPitchActivity"

// 音调、音速的取值范围、默认值与步长
private const val PITCH_MAX = 12.0f
/**
 * Pitch runs from -12 to 12 in steps of 0.5, which gives 49 positions.
 */
private const val PITCH_MIN = -12.0f
private const val PITCH_DEFAULT = 0.0f
private const val PITCH_STEP = 0.5f

private const val SPEED_MAX = 2.0f
/**
 * Speed runs from 0.5 to 2.0 in steps of 0.05, which gives 31 positions.
 */
private const val SPEED_MIN = 0.5f
private const val SPEED_DEFAULT = 1.0f
private const val SPEED_STEP = 0.05f
