/*
 * Inflates a record-timer layout and moves through the states IDLE, RECORDING and PAUSED on clicks
 * of the content view, leaving the actual recording to a Callback. Starting takes two steps. A
 * click disables the view and calls startRecording, and the host must then call beginRecording to
 * re-enable it and start the RoundRectTimer. Pause and resume change the UI only when the callback
 * returns true. The timer reports back through onTimeChanged, which shows the time left and, once
 * progress reaches 1.0, resets to idle and notifies the host of stop and timeout.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.lib.base.util.ClickUtils
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.lazyView
import com.telrovik.R

/**
 * 录音按钮
 */
class RecordTimerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), RoundRectTimer.Callback {


    /**
     * Implemented by the host. The Boolean results of pauseRecording and resumeRecording decide
     * whether the button switches its UI.
     */
    interface Callback {
        /**
         * 开始录音
         */
        fun startRecording()

        /**
         * 暂停录音
         */
        fun pauseRecording(): Boolean

        /**
         * 继续录音
         */
        fun resumeRecording(): Boolean

        /**
         * 停止录音
         */
        fun stopRecording()

        /**
         * 超时
         */
        fun recordTimeout()
    }

    enum class RecordStatus {
        IDLE,
        RECORDING,
        PAUSED
    }

    companion object {
        private const val TEXT_1 = "录音中"
        private const val TEXT_2 = "点击按钮开始录音"
        private const val TEXT_3 = "点击继续录音"
    }

    private val mClContent: ViewGroup by lazyView(R.id.cl_content)
    private val mTimerView: RoundRectTimer by lazyView(R.id.v_timer)
    private val mVgRecord: ViewGroup by lazyView(R.id.vg_record)
    private val mLlRecordTime: View by lazyView(R.id.ll_record_time)
    private val mIvStatus: ImageView by lazyView(R.id.iv_status)
    private val mTvTime: TextView by lazyView(R.id.tv_time)
    private val mTvTip: TextView by lazyView(R.id.tv_tip)
    private val tvTextIdle: TextView by lazyView(R.id.tv_text_idle)

    /**
     * Set only by showRecording, showPaused and showIdle; changeStatus branches on it.
     */
    var status: RecordStatus =
        RecordStatus.IDLE
        private set

    private var callback: Callback? = null

    /**
     * The setter pushes the text straight to the idle label; initViews copies the initial empty
     * value.
     */
    var textOnIdle: String = ""
        set(value) {
            field = value
            tvTextIdle.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_record_timer_button, this)
        initViews()
    }

    private fun changeStatus() {
        Log.d("AudioRecordButton", "changeStatus: $status")
        when (status) {
            RecordStatus.IDLE -> {
                // Status stays IDLE until beginRecording, so a second click within the fast-click
                // window is dropped and cannot start twice; a later one retries a start that failed.
                if (ClickUtils.isFastClick()) return
                // beginRecording is the only shown call that sets this back to true;
                // cancelRecording does not.
                isEnabled = false
                callback?.startRecording()
            }
            RecordStatus.RECORDING -> {
                // With no callback, the null-safe call yields null rather than true, so the UI
                // stays as it is.
                if (callback?.pauseRecording() == true) {
                    showPaused()
                }
            }
            RecordStatus.PAUSED -> {
                if (callback?.resumeRecording() == true) {
                    showRecording(true)
                }
            }
        }
    }

    private fun initViews() {
        // Sets the timer length to 300 * 1000 = 300000 before any run starts; onTimeChanged
        // progress is measured against this length.
        mTimerView.totalTime = 300 * 1000L
        tvTextIdle.text = textOnIdle
        showIdle()
        // Clicks are taken on the content view, not on this layout, and each click advances the
        // state cycle by one step.
        mClContent.setOnClickListener {
            changeStatus()
        }
    }

    private fun resetTimerView() {
        mTimerView.cancel()
    }

    /**
     * 开始录制
     */
    private fun showRecording(fromPause: Boolean) {
        status = RecordStatus.RECORDING
        mTimerView.visibility = View.VISIBLE
        // Resume continues the paused run, while start begins a new one with this view as the
        // timer's callback.
        if (fromPause) {
            mTimerView.resume()
        } else {
            mTimerView.start(this)
        }

        mTimerView.isSelected = true
        mVgRecord.visibility = View.GONE
        mLlRecordTime.visibility = View.VISIBLE
        mIvStatus.setImageResource(R.drawable.ic_play)
        mTvTip.text = TEXT_1
    }

    fun beginRecording() {
        isEnabled = true
        showRecording(false)
    }

    /**
     * Returns to idle without calling any Callback method.
     */
    fun cancelRecording() {
        resetTimerView()
        showIdle()
    }

    /**
     * Does not cancel the timer itself, so the paths that end a run call resetTimerView first.
     */
    fun showIdle() {
        status = RecordStatus.IDLE
        mTimerView.visibility = View.GONE
        mTimerView.isSelected = false
        mVgRecord.visibility = View.VISIBLE
        mLlRecordTime.visibility = View.GONE
        mTvTime.text = ""
        mTvTip.text = TEXT_2
    }

    fun showPaused() {
        status = RecordStatus.PAUSED
        mTimerView.visibility = View.VISIBLE
        mTimerView.pause()
        mTimerView.isSelected = true
        mVgRecord.visibility = View.GONE
        mLlRecordTime.visibility = View.VISIBLE
        mIvStatus.setImageResource(R.drawable.ic_pause)
        mTvTip.text = TEXT_3
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onTimeChanged(timeLeft: Long, progress: Float) {
        mTvTime.text = TimeUtils.formatTime(timeLeft)
        // Progress at or above 1.0 is taken as the end of the run. The timer is cancelled and the
        // UI reset before stopRecording and then recordTimeout are called.
        if (progress >= 1.0f) {
            resetTimerView()
            showIdle()
            callback?.stopRecording()
            callback?.recordTimeout()
        }
    }

}
