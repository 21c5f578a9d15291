/*
 * Plays an audio file passed in by route path and lets the user choose fade-in and fade-out
 * lengths in half-second steps before saving a faded copy. AudioFuncViewModel owns playback. The
 * activity prepares it with the path, mirrors its LiveData (position, duration, play state,
 * progress, loading) into the views, and forwards play, pause, seek and the final doFade call.
 * Each fade control caps the other: a change to one lowers the other's maximum. Whether both fades
 * are still zero decides the reset and done button states and whether back asks to save.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.telrovik.core.ui.widget.RecordButton
import java.text.DecimalFormat

/**
 * 淡入淡出界面
 */
@Route(path = "/ar/activity/audiofade")
class FadeInOutActivity : FeatureEntryActivity(), View.OnClickListener {
    @Autowired
    @JvmField
    var audioPath: String? = null

    private var funcViewModel: AudioFuncViewModel? = null

    /*** 界面组件 **/
    private val vEditableTitle by lazyActivityView<EditableTitle>(R.id.editable_title)
    /**
     * Looked up lazily, so they must not be read before setContentView. onCreate returns early on
     * a bad path, so they are never touched in that case.
     */
    private val vFadeIn by lazyActivityView<AddReduceView>(R.id.v_fade_in)
    private val vFadeOut by lazyActivityView<AddReduceView>(R.id.v_fade_out)
    private val vWaveformSeekBar by lazyActivityView<WaveformSeekBar>(R.id.waveform_seekbar)
    private val tvPlayTime by lazyActivityView<TextView>(R.id.tv_play_time)
    private val tvTotalTime by lazyActivityView<TextView>(R.id.tv_total_time)
    private val vRecordButton by lazyActivityView<RecordButton>(R.id.v_record_button)
    private val llResetBtn by lazyActivityView<View>(R.id.ll_reset_btn)
    private val llDoneBtn by lazyActivityView<View>(R.id.ll_done_btn)

    /*** 格式化器 **/
    private val decimalFormat = DecimalFormat("0.0秒")
    /**
     * Shows a control value with one decimal and the seconds suffix, for example 2.5f as "2.5秒".
     */
    private val valueFormatter = object : AddReduceView.ValueFormatter {
        override fun optFormatted(value: Float): String = decimalFormat.format(value)
    }

    /*** 淡出控件数值修改监听 & 淡入控件数值修改监听 **/
    private val fadeOutListener = object : AddReduceView.ValueChangedListener {
        // Attached to the fade-in control, not the fade-out one. When fade-in changes, fade-out's
        // maximum becomes playerPosition / 1000 minus the new fade-in. For example, with
        // playerPosition 10000 and fade-in 3.0, fade-out is capped at 7.0.
        override fun onValueChanged(value: Float, valueText: String) {
            vFadeOut.run {
                funcViewModel?.let {
                    maxValue = it.playerPosition.toFloat() / 1000 - value
                    Log.d("FadeInOutActivity", "onValueChanged: 设置淡出最大值：$maxValue")
                    refreshButtons()
                }
            }
        }
    }

    /**
     * The mirror of fadeOutListener, attached to the fade-out control. It caps fade-in at
     * playerPosition / 1000 minus the fade-out value, then refreshes the buttons.
     */
    private val fadeInListener = object : AddReduceView.ValueChangedListener {
        override fun onValueChanged(value: Float, valueText: String) {
            vFadeIn.run {
                funcViewModel?.let {
                    maxValue = it.playerPosition.toFloat() / 1000 - value
                    Log.d("FadeInOutActivity", "onValueChanged: 设置淡入最大值：$maxValue")
                    refreshButtons()
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) vEditableTitle.finishEditing()
    }

    override fun onBackPressed() {
        // With a null view model, back goes straight to super. Otherwise playback pauses first,
        // and any non-zero fade opens confirmExit instead of leaving, with saving as the confirm
        // action.
        funcViewModel?.run {
            pause()
            if (!isFadeZero()) {
                confirmExit(activity = this@FadeInOutActivity) { saveAudio() }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Drops rapid repeat taps. Any accepted tap also ends title editing, whichever view was
        // hit.
        if (ClickUtils.isFastClick()) return

        vEditableTitle.finishEditing()
        when(v?.id) {
            R.id.cl_root -> {
                vEditableTitle.finishEditing()
            }

            // 暂停或开始播放
            R.id.v_record_button -> {
                // LOADING-like or other states fall to the else branch, so taps during them
                // neither play nor pause.
                when (vRecordButton.state) {
                    RecordButton.State.IDLE, RecordButton.State.STOPPED -> {
                        funcViewModel?.play()
                    }

                    RecordButton.State.STARTED -> {
                        funcViewModel?.pause()
                    }

                    else -> {} // Do nothing
                }
            }

            // 重置
            R.id.ll_reset_btn -> {
                // Sets both current values back to 0 and reattaches the formatter and listeners.
                initFadeViews()
            }

            // 确认
            R.id.ll_done_btn -> {
                funcViewModel?.pause()
                saveAudio()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        initEntryData()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        if (audioPath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            return
        }
        // The view model is set up before initViews, because initViews reads defaultName and
        // playerPosition from it.
        setContentView(R.layout.activity_fade_in_out)
        initViewModel()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, which releases the player once the screen is gone.
        funcViewModel?.stop()
    }

    override fun onPause() {
        super.onPause()
        funcViewModel?.pause()
    }

    private fun saveAudio() {
        Log.d("FadeInOutActivity", "onClick: 淡入：${vFadeIn.curValue}, 淡出：${vFadeOut.curValue}")
        // Fade lengths are passed in seconds, as shown on the controls, together with the edited
        // title and entryData.
        funcViewModel?.doFade(
            activity = this@FadeInOutActivity,
            audioPath = audioPath,
            title = vEditableTitle.getTitle(),
            featureData = entryData,
            fadeInS = vFadeIn.curValue,
            fadeOutS = vFadeOut.curValue
        )
    }

    /**
     * 初始化淡入淡出界面
     */
    private fun initFadeViews() {
        vFadeIn.run {
            minValue = 0f
            curValue = 0f
            step = .5f
            valueFormatter = this@FadeInOutActivity.valueFormatter
            // The listeners are crossed on purpose: each control's listener adjusts the opposite
            // control's maximum.
            valueChangedListener = fadeOutListener
        }
        vFadeOut.run {
            minValue = 0f
            curValue = 0f
            step = .5f
            valueFormatter = this@FadeInOutActivity.valueFormatter
            valueChangedListener = fadeInListener
        }
    }

    /**
     * 初始化界面
     */
    private fun initViews() {
        vEditableTitle.setTitle(funcViewModel?.defaultName(entryData).orEmpty())
        initFadeViews()
        tvPlayTime.text = TimeUtils.formatTime(0)
        // Falls back to 0 while the view model is missing. The duration-text observer later
        // overwrites this text.
        tvTotalTime.text = TimeUtils.formatTime((funcViewModel?.playerPosition ?: 0F).toLong())

        vWaveformSeekBar.setSampleFrom(audioPath)
        vWaveformSeekBar.onProgressChangedListener = object : WaveformSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                waveformSeekBar: WaveformSeekBar,
                progress: Float,
                fromUser: Boolean
            ) {
                // Only drags with fromUser true seek the player. Progress pushed in by the
                // observer below does not trigger seekTo.
                if (fromUser) {
                    funcViewModel?.seekTo(progress)
                }
            }
        }

        vRecordButton.mode = RecordButton.Mode.PLAY
        // 重置、确认控件置灰，并不可点击
        llResetBtn.disableView()
        llDoneBtn.disableView()

        vRecordButton.setOnClickListener(this)
        llResetBtn.setOnClickListener(this)
        llDoneBtn.setOnClickListener(this)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        funcViewModel = getViewModel(this, AudioFuncViewModel::class.java)
        if (!audioPath.isNullOrEmpty()) {
            funcViewModel?.prepare(audioPath ?: "")
        }

        funcViewModel?.getPositionText()?.observe(this) {
            tvPlayTime.text = it
        }

        funcViewModel?.getDurationText()?.observe(this) {
            tvTotalTime.text = it
        }

        funcViewModel?.getDuration()?.observe(this) {
            // The duration is divided by 1000 for seconds, for example 12000 becomes a 12.0
            // maximum for both controls. Each emission overrides any cross-cap set by the
            // listeners.
            vFadeIn.maxValue = it / 1000f
            vFadeOut.maxValue = it / 1000f
        }

        // Observers are tied to this activity's lifecycle, so they stop delivering after it is
        // destroyed.
        funcViewModel?.getPlayState()?.observe(this) {
            vRecordButton.state = it
        }

        funcViewModel?.getProgress()?.observe(this) {
            vWaveformSeekBar.progress = it
            vWaveformSeekBar.setCursorProgress(it)
        }

        funcViewModel?.getLoading()?.observe(this) {
            toggleLoading(it)
        }
    }

    /**
     * 刷新确认与重置按钮的可用性
     */
    private fun refreshButtons() {
        if (isFadeZero()) {
            llResetBtn.disableView()
            llDoneBtn.disableView()
        } else {
            llResetBtn.enableView()
            llDoneBtn.enableView()
        }
    }

    /**
     * 淡入淡出是否归零
     */
    private fun isFadeZero(): Boolean {
        // This is an exact float comparison. Values only move in 0.5 steps from 0, so a reset to
        // 0f matches exactly.
        return vFadeIn.curValue == 0f && vFadeOut.curValue == 0f
    }
}
