/*
 * Lets the user pick a pause length for one text item with a slider, and writes it to the
 * activity-scoped TextToAudioViewModel only on confirm. The item index travels in the arguments
 * Bundle and is read in onCreate, while the dismiss listener is a plain field set by create. Every
 * path that moves the value goes through setInterval, which keeps intervalSeconds and its label in
 * step.
 */
package com.telrovik.core.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lib.base.actiivty.BaseActivity
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel
import com.telrovik.core.ui.widget.SimpleOnSeekBarChangeListener

/**
 * _______________________________________________________________________________
 *　
 *
 * 时间间隔设置
 * _______________________________________________________________________________
 */
class IntervalSettingFragment : BaseFragment() {

    companion object Factory {
        private const val MAX_PROGRESS = 10

        fun create(textPosition: Int, listener: BaseActivity.FragmentListener?): IntervalSettingFragment {
            val fragment = IntervalSettingFragment()
            val args = Bundle()
            args.putInt("textPosition", textPosition)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }

    var listener: BaseActivity.FragmentListener? = null
    private val rootView: View? by lazyRootView(R.id.cl_root)
    private val titleView: TextView? by lazyRootView(R.id.tv_title)
    private val cancelView: TextView? by lazyRootView(R.id.tv_cancel)
    private val sureView: TextView? by lazyRootView(R.id.tv_sure)
    private val seekBar: SeekBar? by lazyRootView(R.id.seek_bar)
    private val intervalTimeView: TextView? by lazyRootView(R.id.tv_interval_time)
    private val resetView: TextView? by lazyRootView(R.id.tv_reset)
    /**
     * Activity-scoped, so the confirmed value is visible to other fragments of the same activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[TextToAudioViewModel::class.java]
    }
    /**
     * The range 1..50 is read as tenths of a second, so the pause spans 0.1 s to 5.0 s.
     */
    private val maxProgress = 50
    private val minProgress = 1
    private var textPosition = 0
    private var intervalSeconds = 0.5f

    override fun getLayoutId(): Int {
        return R.layout.fragment_interval_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when no arguments were supplied.
        textPosition = arguments?.getInt("textPosition", 0) ?: 0
    }

    override fun initView() {
        titleView?.setText("间隔设置")
        // Progress 5 divided by 10 gives the 0.5 s default used below.
        val defaultPro = 5
        seekBar?.max = maxProgress
        seekBar?.min = minProgress
        seekBar?.progress = defaultPro
        seekBar?.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags update the value; for example, progress 23 becomes 2.3 s.
                if (fromUser) setInterval(progress / 10f)
            }
        })
        setInterval(0.5f)

        resetView?.setOnClickListener {
            // This change arrives with fromUser false, so the listener ignores it and the next
            // line sets the value.
            seekBar?.progress = defaultPro
            setInterval(0.5f)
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
            // Commits the interval for the item at textPosition; cancel closes without writing.
            viewModel?.setDurationText(textPosition, intervalSeconds)
            listener?.dismissFragment()
        }
    }

    /**
     * 设置间隔
     */
    private fun setInterval(interval: Float) {
        // Stored first so the label and the value sent on confirm always match.
        this.intervalSeconds = interval
        intervalTimeView?.text = getString(R.string.format_interval_time_s, intervalSeconds)
    }
}
