/*
 * Plays back one saved record's audio, found by the "resultId" extra; if no record is found, the
 * page shows a toast and closes at once. After layout, initViews wires the editable title, the
 * play button and the waveform. initViewModel then binds the player's position, duration, state
 * and progress to those views and calls prepareAudio, which gives one chosen file to both the
 * waveform and the player. Playback pauses in onStop and stops in onDestroy. Sharing works on the
 * record itself, and the tabType extra is kept only for getTabType.
 */
package com.telrovik.core.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.FileTypes
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.record.ui.widget.WaveformSeekBar
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.renameEntity
import com.telrovik.core.func.SharablePage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.core.ui.viewmodel.PlayerViewModel
import com.telrovik.core.ui.widget.EditableTitle
import com.telrovik.core.ui.widget.RecordButton

/**
 * 音频结果页面：播放记录的音频，可重命名、分享
 */
class ResultActivity : ImmersiveActivity(), SharablePage, View.OnClickListener {

    /**
     * Set only in initViewModel. The lifecycle callbacks use ?. because onCreate can finish early,
     * before it is set, and onStop and onDestroy still run after that.
     */
    private var viewModel: PlayerViewModel? = null
    /**
     * Never null once onCreate passes its check, which is why initViews can use !!.
     */
    private var recordEntity: RecordEntity? = null

    private var tabType: String? = null

    private val editableTitle: EditableTitle by lazyActivityView(R.id.editable_title)
    private val waveformSeekBar: WaveformSeekBar by lazyActivityView(R.id.waveform_seekbar)
    private val playTime: TextView by lazyActivityView(R.id.tv_play_time)
    private val totalTime: TextView by lazyActivityView(R.id.tv_total_time)
    private val recordButton: RecordButton by lazyActivityView(R.id.v_record_button)
    private val shareButton: View by lazyActivityView(R.id.ll_share_btn)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //使用竖屏，不随着屏幕方向旋转
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_result)

        // A missing extra yields -1, which queryEntityById answers with null.
        recordEntity = queryEntityById(intent.getLongExtra("resultId", -1))
        if (recordEntity == null) {
            //数据异常
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            return
        }
        // Read only after the record is found, since a missing record ends the page before this
        // line.
        tabType = intent.getStringExtra("tabType")

        initViews()
        initViewModel()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen only pauses playback; stop is left for onDestroy.
        viewModel?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.stop()
    }

    private fun initViews() {
        // A record without a title shows an empty title rather than failing.
        editableTitle.setTitle(recordEntity!!.title ?: "")
        editableTitle.setOnTitleChangedListener(object : EditableTitle.OnTitleChangedListener {
            override fun onTitleChanged(newTitle: String) {
                // The audio file is renamed with the record, so it is prepared again from its new
                // path.
                renameEntity(recordEntity, newTitle)
                prepareAudio()
            }
        })
        // Both times show a zero duration until the view model's first texts arrive.
        playTime.text = TimeUtils.formatDuration(0)
        totalTime.text = TimeUtils.formatDuration(0)
        // The button's state, set by the play-state observer, decides in onClick whether a tap
        // plays or pauses.
        recordButton.mode = RecordButton.Mode.PLAY
        recordButton.setOnClickListener(this)
        waveformSeekBar.setOnProgressChangedListener(object : WaveformSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                // Only user drags seek the player; progress pushed in from the observer would
                // otherwise feed back into seekTo.
                if (fromUser) {
                    viewModel?.seekTo(progress)
                }
            }
        })
        // Hands the share view to the SharablePage hookup, which ends in doShare.
        injectShareButton(shareButton)
    }

    private fun initViewModel() {
        viewModel = getViewModel(PlayerViewModel::class.java)
        viewModel?.getPositionText()?.observe(this) {
            playTime.text = it
        }
        viewModel?.getDurationText()?.observe(this) {
            totalTime.text = it
        }
        viewModel?.getPlayState()?.observe(this) {
            recordButton.state = it
        }
        // Each progress value moves both the bar and its cursor, so the two stay together.
        viewModel?.getProgress()?.observe(this) {
            waveformSeekBar.setProgress(it)
            waveformSeekBar.setCursorProgress(it)
        }
        // This is the first preparation; a title change calls prepareAudio again.
        prepareAudio()
    }

    /**
     * 准备音频：结果文件优先，否则播放源文件
     */
    private fun prepareAudio() {
        val entity = recordEntity ?: return
        // Example: if resPath names an audio file, it is played; a record whose result is some
        // other file type plays its srcPath instead.
        val audioPath = if (FileTypes.isAudioFile(entity.resPath)) entity.resPath else entity.srcPath
        // The waveform samples the same path the player is given, so both show one file.
        waveformSeekBar.setSampleFrom(audioPath)
        // A record with no audio fails in prepare, which tells the user the audio can't be played.
        viewModel?.prepare(audioPath.orEmpty())
    }

    override fun onClick(v: View?) {
        // A tap that comes too soon after the previous one is dropped.
        if (ClickUtils.isFastClick()) {
            return
        }
        if (v?.id == recordButton.id) {
            // STARTED pauses, and IDLE or STOPPED plays; any other state of the button does
            // nothing.
            when (recordButton.state) {
                RecordButton.State.STARTED -> viewModel?.pause()
                RecordButton.State.IDLE, RecordButton.State.STOPPED -> viewModel?.play()
            }
        }
    }

    override fun doShare() {
        // Shares the record itself, not a file chosen on this page.
        ShareDialog.show(this, recordEntity)
    }

    /**
     * Null when the record could not be loaded.
     */
    override fun getStatisticsType() = recordEntity?.statisticsType

    override fun getTabType() = tabType
}
