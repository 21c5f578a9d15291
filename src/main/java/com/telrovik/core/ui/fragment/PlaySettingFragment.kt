/*
 * Shows a panel with three identically built slider rows for volume, speed and pitch, each ranging
 * 1 to 10, and writes all three to the activity-scoped TextToAudioViewModel together only on
 * confirm. initView first looks up each row's seek bar and reset button inside that row's own
 * layout. It then loads the current values from the view model, updates the labels and configures
 * the sliders. Each setter keeps a field and its label in step, and those fields are what the
 * confirm action sends.
 */
package com.telrovik.core.ui.fragment

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lib.base.actiivty.BaseActivity
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.findView
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel
import com.telrovik.core.ui.widget.SimpleOnSeekBarChangeListener

/**
 * _______________________________________________________________________________
 *　
 *
 * 播放设置
 * _______________________________________________________________________________
 */
class PlaySettingFragment : BaseFragment() {

    companion object Factory {
        fun create(listener: BaseActivity.FragmentListener?): PlaySettingFragment {
            val fragment = PlaySettingFragment()
            fragment.listener = listener
            return fragment
        }
    }

    var listener: BaseActivity.FragmentListener? = null
    private val rootView: View? by lazyRootView(R.id.cl_root)
    private val titleView: TextView? by lazyRootView(R.id.tv_title)
    private val cancelView: TextView? by lazyRootView(R.id.tv_cancel)
    private val sureView: TextView? by lazyRootView(R.id.tv_sure)
    private val volumeLayout:View? by lazyRootView(R.id.ll_setup_volume)
    private val speedLayout:View? by lazyRootView(R.id.ll_setup_speed)
    private val pitchLayout:View? by lazyRootView(R.id.ll_setup_pitch)
    private var volumeSeekBar: SeekBar? = null
    private val volumeView:TextView? by lazyRootView(R.id.tv_volume)
    private var volumeResetView: TextView? = null
    private var speedResetView: TextView? = null
    private var speedSeekBar: SeekBar? = null
    private val speedView:TextView? by lazyRootView(R.id.tv_speed)
    private var pitchSeekBar: SeekBar? = null
    private val pitchView:TextView? by lazyRootView(R.id.tv_pitch)
    private var pitchResetView: TextView? = null

    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[TextToAudioViewModel::class.java]
    }
    //音量, 速度, 音调
    private var volume = 5
    private var speed = 5
    private var pitch = 5

    override fun getLayoutId(): Int {
        return R.layout.fragment_play_setting
    }

    override fun initView() {
        titleView?.setText("播放设置")

        // Searching inside each row's layout keeps the shared seek_bar and tv_reset ids from
        // resolving to the same view for all three rows, which is why these are plain vars filled
        // here rather than lazy lookups.
        volumeSeekBar = volumeLayout?.let { findView(it, R.id.seek_bar) }
        volumeResetView = volumeLayout?.let { findView(it, R.id.tv_reset) }
        speedSeekBar = speedLayout?.let { findView(it, R.id.seek_bar) }
        speedResetView = speedLayout?.let { findView(it, R.id.tv_reset) }
        pitchSeekBar = pitchLayout?.let { findView(it, R.id.seek_bar) }
        pitchResetView = pitchLayout?.let { findView(it, R.id.tv_reset) }
        //1-10 数据范围
        volume = viewModel?.getVolume()?:5
        speed = viewModel?.getSpeed()?:5
        pitch = viewModel?.getPitch()?:5
        // Labels are set before the sliders so they show the loaded values even when a row's seek
        // bar is absent.
        setVolume(volume)
        setSpeed(speed)
        setPitch(pitch)
        // The listener reacts only to user drags, so the initial progress applied in setupSeekBar
        // does not feed back into the fields.
        setupSeekBar(volumeSeekBar, volume, object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) setVolume(progress)
            }
        })
        setupSeekBar(speedSeekBar, speed, object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) setSpeed(progress)
            }
        })
        setupSeekBar(pitchSeekBar, pitch, object: SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) setPitch(progress)
            }
        })

        volumeResetView?.setOnClickListener {
            //1-10 数据范围
            volumeSeekBar?.progress = 5
            // Setting progress above fires the listener with fromUser false, which it ignores, so
            // the field and label are reset explicitly here.
            setVolume(5)
        }
        speedResetView?.setOnClickListener {
            //1-10 数据范围
            speedSeekBar?.progress = 5
            setSpeed(5)
        }
        pitchResetView?.setOnClickListener {
            //1-10 数据范围
            pitchSeekBar?.progress = 5
            setPitch(5)
        }
        rootView?.setOnClickListener {
            //解决点击其他地方导致弹窗隐藏
        }
        cancelView?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.dismissFragment()
        }
        sureView?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            //音量, 速度, 音调
            viewModel?.setPlaySettings(volume, speed, pitch)
            listener?.dismissFragment()
        }
    }

    /**
     * Returns early when the row has no seek bar. Otherwise it sets the 1..10 range, then the
     * starting progress, and attaches the listener last, so the initial position is applied before
     * any listener exists.
     */
    private fun setupSeekBar(seekBar: SeekBar?, defaultPro:Int, listener: SeekBar.OnSeekBarChangeListener) {
        if (seekBar == null) return
        seekBar.max = 10 //1-10 数据范围
        seekBar.min = 1 //1-10 数据范围
        seekBar?.progress = defaultPro
        seekBar?.setOnSeekBarChangeListener(listener)
    }

    /**
     * Only stores and displays the value; nothing reaches the view model until confirm.
     */
    private fun setVolume(vol: Int) {
        //1-10 数据范围
        volume = vol
        volumeView?.text = vol.toString()
    }

    private fun setSpeed(spe: Int) {
        //1-10 数据范围
        speed = spe
        speedView?.text = spe.toString()
    }

    /**
     * Same pattern as setVolume and setSpeed, applied to the pitch row.
     */
    private fun setPitch(itc: Int) {
        //1-10 数据范围
        pitch = itc
        pitchView?.text = itc.toString()
    }
}
