/*
 * Runs a voice-changer screen: the user picks a timbre from a horizontal list, records with one
 * button, and saves the result. VoiceChangerViewModel holds the state as observed values: the
 * timbre list, the selection, the record state, the duration, the waveform, loading, and ready.
 * The activity only renders these and forwards taps back to it. AuditionViewModel plays a short
 * preview of the tapped timbre. Lifecycle callbacks pause both models on onPause and stop them on
 * onDestroy.
 */
package com.telrovik.core.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.record.ui.widget.DynamicWave
import com.telrovik.R
import com.telrovik.core.bean.Anchormen
import com.telrovik.core.ui.viewmodel.AuditionViewModel
import com.telrovik.core.ui.viewmodel.VoiceChangerViewModel
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.ui.widget.TimeTextView
import com.telrovik.os.AppRuntime

/**
 * 变声页面
 */
@Route(path = "/ar/activity/voicechanger")
class VoiceChangerActivity : FeatureEntryActivity() {
    // 变声器 ViewModel，负责音色/录音
    private var voiceChangerViewModel: VoiceChangerViewModel? = null
    // 试听 ViewModel
    private var auditionViewModel: AuditionViewModel? = null
    // 音色列表适配器
    private var timbreAdapter: BaseQuickAdapter<Anchormen, BaseViewHolder>? = null
    // 音色列表 View
    private val rvTimbres: RecyclerView by lazyActivityView(R.id.rv_timbres)
    // 录音按钮 View
    private val vRecordButton: RecordButton by lazyActivityView(R.id.v_record_button)
    // 保存按钮 View
    private val llSaveBtn: View by lazyActivityView(R.id.ll_save_btn)
    // 录音时间 View
    private val vRecordTime: TimeTextView by lazyActivityView(R.id.v_record_time)
    // 录音提示 View
    private val incRecordTip: View by lazyActivityView(R.id.inc_record_tip)
    // 动态波形 View
    private val vDynamicWave: DynamicWave by lazyActivityView(R.id.v_dynamic_wave)
    // 音色封面
    private val incTimbreCover: View by lazyActivityView(R.id.inc_timbre_cover)
    // 音色封面图
    private val ivTimbreCover: ImageView by lazyActivityView(R.id.iv_timbre_cover)
    // 音色名称
    private val tvTimbreNameOnCover: TextView by lazyActivityView(R.id.tv_timbre_name_on_cover)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initEntryData()
        StatusBarUtils2.makeStatusBarTransparent(this, false)

        // The layout is set before the view models are wired, because their observers write into
        // the lazily bound views declared above.
        setContentView(R.layout.activity_voice_changer)
        initViewModels()
        initTimbreList()
    }

    // 初始化音色列表
    private fun initTimbreList() {
        // Timbres scroll sideways in a single row.
        rvTimbres.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        timbreAdapter = object : BaseQuickAdapter<Anchormen, BaseViewHolder>(R.layout.item_timbre) {
            override fun convert(holder: BaseViewHolder, item: Anchormen?) {
                // A null item leaves the recycled row exactly as it was last bound.
                item ?: return
                val maskTextView = holder.getView<TextView>(R.id.tv_timbre_mask)
                val avatarIv = holder.getView<ImageView>(R.id.iv_timbre_avatar)
                val nameTv = holder.getView<TextView>(R.id.tv_timbre_name)
                val playWaveIv = holder.getView<ImageView>(R.id.iv_timbre_selected_mask)
                
                // 绑定头像使用的配置
                if (item.id == "ORIGIN_VOICE_ID") {
                    avatarIv?.setImageResource(R.drawable.ic_timbre_avatar_default)
                    maskTextView?.isVisible = false
                    nameTv?.setTextColor(getColor(R.color.color_333333))
                    playWaveIv.setImageDrawable(null)
                } else {
                    ImageLoader2.loadStringWithPlaceholder(
                        AppRuntime.getContext(),
                        avatarIv,
                        item.avatar,
                        R.drawable.ic_timbre_avatar_default,
                        R.drawable.ic_timbre_avatar_default,
                        false,
                    )
                    maskTextView?.isVisible = true
                    nameTv?.setTextColor(Color.WHITE)
                    playWaveIv.setImageResource(R.drawable.ic_play_wave)
                }

                // 通过是否有选择项控制播放声纹的隐藏展示
                playWaveIv?.isVisible = voiceChangerViewModel?.getSelectedValue()?.id == item.id

                nameTv?.text = item.name.orEmpty()

                holder.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                    // 在未录制中，点击切换音色进行试听处理
                    if (vRecordButton.state != RecordButton.State.STARTED) {
                        if (item.id == "ORIGIN_VOICE_ID") {
                            auditionViewModel?.clearAudition()
                        } else {
                            auditionViewModel?.playAudition(item)
                        }
                    }
                    // The selection is updated on every tap, even during recording.
                    voiceChangerViewModel?.setSelectedAnchormen(item)
                }
            }
        }
        rvTimbres.adapter = timbreAdapter
        
        vRecordButton.setOnClickListener {
            // Taps that ClickUtils reports as too quick are dropped, so one double tap cannot
            // start and then pause a recording.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            toggleRecording()
        }
        
        llSaveBtn.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            saveRecording()
        }
    }

    // 初始化 ViewModel
    private fun initViewModels() {
        voiceChangerViewModel = getViewModel(VoiceChangerViewModel::class.java)
        auditionViewModel = getViewModel(AuditionViewModel::class.java)
        voiceChangerViewModel?.loadAnchormen()
        voiceChangerViewModel?.getLoading()?.observe(this) { toggleLoading(it) }
        voiceChangerViewModel?.getAnchormenList()?.observe(this) {
            timbreAdapter?.setNewData(it)
        }
        voiceChangerViewModel?.getSelectedAnchormen()?.observe(this) {
            // Both the previously selected row and the new one must redraw their wave icon, so the
            // whole list is refreshed instead of one item.
            timbreAdapter?.notifyDataSetChanged() // 刷新全部
            // The cover above the recorder always mirrors the selected timbre.
            showTimbreCover(it)
        }

        voiceChangerViewModel?.getState()?.observe(this) {
            vRecordButton.state = it
            // The preview is paused as soon as recording starts.
            if (it == RecordButton.State.STARTED) {
                auditionViewModel?.pause()
            }
        }
        voiceChangerViewModel?.getDuration()?.observe(this) {
            vRecordTime.time = it
        }
        voiceChangerViewModel?.getWaveform()?.observe(this) {
            // The sample list is converted to an IntArray for the wave view. A null value passes
            // through as null.
            vDynamicWave.sample = it?.toIntArray()
        }
        voiceChangerViewModel?.getLoading()?.observe(this) {
            toggleLoading(it)
        }
        voiceChangerViewModel?.getReady()?.observe(this) {
            // Ready reveals the waveform, the cover and the save button, and hides the tip. A
            // false value changes nothing, so those views keep whatever visibility they already
            // had.
            if (it) {
                vDynamicWave.isVisible = true
                incTimbreCover.isVisible = true
                llSaveBtn.isVisible = true

                incRecordTip.isVisible = false
            }
        }
    }

    // 触发开始或者停止录音
    private fun toggleRecording() {
        // The button state selects the action. IDLE starts a new recording with the entry data,
        // STARTED pauses it, and STOPPED asks to resume. Any other state makes the tap do nothing.
        when (vRecordButton.state) {
            RecordButton.State.IDLE -> {
                voiceChangerViewModel?.startRecord(this, entryData)
            }

            RecordButton.State.STARTED -> {
                voiceChangerViewModel?.pause()
            }

            RecordButton.State.STOPPED -> {
                voiceChangerViewModel?.requestResume(this)
            }

            else -> {}
        }
    }

    // 调用保存录音
    private fun saveRecording() {
        voiceChangerViewModel?.save(this)
    }

    // 显示音色封面
    private fun showTimbreCover(anchormen: Anchormen?) {
        // The cover image is hidden for no selection or for the original voice. The name below is
        // handled separately, so the original voice can still show its name.
        if (anchormen == null || anchormen.id == "ORIGIN_VOICE_ID") {
            ivTimbreCover.isVisible = false
        } else {
            ivTimbreCover.isVisible = true
            ImageLoader2.loadStringWithPlaceholder(
                AppRuntime.getContext(),
                ivTimbreCover,
                anchormen.avatar,
                R.drawable.transparent,
                R.drawable.transparent,
                false,
            )
        }
        // The name label is shown only when the name is non-empty.
        if (anchormen?.name.isNullOrEmpty()) {
            tvTimbreNameOnCover.isVisible = false
        } else {
            tvTimbreNameOnCover.isVisible = true
            tvTimbreNameOnCover.text = anchormen?.name.orEmpty()
        }
    }

    override fun onBackPressed() {
        // 已有录音时长则先确认退出，确认后保存
        voiceChangerViewModel?.let { vm ->
            vm.pause()
            // Recording is paused first. If any time has been recorded, a confirmation is shown
            // whose callback saves, and the method returns without finishing the activity. With
            // zero elapsed time, back navigation proceeds normally.
            if (vm.getElapsedMs() > 0L) {
                vm.confirmExit(this) { vm.save(this) }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown stops the recording and the preview rather than just pausing them.
        voiceChangerViewModel?.stopRecording()
        auditionViewModel?.stop()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses both recording and preview. The record state observer then
        // reflects whatever state the view model reports.
        voiceChangerViewModel?.pause()
        auditionViewModel?.pause()
    }
}
