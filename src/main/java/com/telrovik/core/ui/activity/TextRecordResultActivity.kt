/*
 * Shows a saved recognition result: it loads a RecordEntity by the intent's id, hands it to a
 * RecordResultViewModel, and binds that model's LiveData (audio path, sentences, play position,
 * progress, play state, text, translation) to the editor, waveform bar and play button. User input
 * goes the other way: waveform drags seek the player, clicks play, pause, translate or copy, and
 * title edits rename the record. When the activity stops, it saves the current sentences, text and
 * translation before pausing playback. When it is destroyed, playback stops. onCreate must run
 * initViewModel before initViews, because initViews asks the model for its record kind and audio
 * state.
 */
package com.telrovik.core.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.textOrEmpty
import com.lib.record.ui.widget.WaveformSeekBar
import com.telrovik.R
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.func.SharablePage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.core.ui.viewmodel.PlayerViewModel
import com.telrovik.core.ui.viewmodel.RecordResultViewModel
import com.telrovik.core.ui.widget.EditableTitle
import com.telrovik.core.ui.widget.HighlightEditText
import com.telrovik.core.ui.widget.RecordButton

/**
 * 文本识别结果界面
 */
class TextRecordResultActivity : ImmersiveActivity(), SharablePage, View.OnClickListener {

    /**
     * Stays null when onCreate finishes early for a missing record, so onStop and onDestroy use
     * safe calls; with a null receiver Kotlin also skips evaluating the call's arguments.
     */
    private var viewModel: RecordResultViewModel? = null
    /**
     * Loaded once in onCreate; the later `!!` uses rely on onCreate returning before initViewModel
     * and initViews when this is null.
     */
    private var recordEntity: RecordEntity? = null

    /**
     * Optional intent extra, handed back unchanged through getTabType for SharablePage.
     */
    private var tabType: String? = null

    /**
     * Views are looked up on first access, so none may be touched before setContentView.
     */
    private val editableTitle: EditableTitle by lazyActivityView(R.id.editable_title)
    private val resultText: HighlightEditText by lazyActivityView(R.id.et_text)
    private val textCount: TextView by lazyActivityView(R.id.tv_text_count)
    private val waveformSeekBar: WaveformSeekBar by lazyActivityView(R.id.waveform_seekbar)
    private val playTime: TextView by lazyActivityView(R.id.tv_play_time)
    private val totalTime: TextView by lazyActivityView(R.id.tv_total_time)
    private val recordButton: RecordButton by lazyActivityView(R.id.v_record_button)
    private val copyButton: View by lazyActivityView(R.id.ll_copy_btn)
    private val shareButton: View by lazyActivityView(R.id.ll_share_btn)
    private val transEditBox: View by lazyActivityView(R.id.ll_trans_edit_text_box)
    private val transText: EditText by lazyActivityView(R.id.et_trans_text)
    private val refreshView: View by lazyActivityView(R.id.inc_refresh)


    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = true
        keyboardListenerEnabled = true
        super.onCreate(savedInstanceState)
        //使用竖屏，不随着屏幕方向旋转
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)

        setContentView(R.layout.activity_text_record_result)

        // A missing "resultId" extra gives -1; a lookup that finds no record shows a data-error
        // toast and closes the screen.
        recordEntity = queryEntityById(intent.getLongExtra("resultId", -1))

        if (recordEntity == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            //数据异常
            return
        }

        tabType = intent?.getStringExtra("tabType")

        // initViewModel must come first: initViews reads isTranslationRecord, hasAudioContent and
        // getPlayerPosition from the model it creates.
        initViewModel()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel?.stop()
    }

    override fun onStop() {
        super.onStop()
        // Saving here keeps edits made before the user leaves, and it runs before pause.
        viewModel?.saveText(resultText.sentences, resultText.textOrEmpty(), transText.textOrEmpty())
        viewModel?.pause()
    }

    private fun initViews() {
        editableTitle.setTitle(recordEntity!!.title ?: "")
        editableTitle.setOnTitleChangedListener(object : EditableTitle.OnTitleChangedListener {
            override fun onTitleChanged(newTitle: String) {
                viewModel?.renameRecord(newTitle)
            }
        })
        playTime.text = TimeUtils.formatDuration(0)
        // This is only the value before the duration observer first fires; it falls back to 0 when
        // the model has no value.
        totalTime.text = TimeUtils.formatDuration(viewModel?.getPlayerPosition()?.toLong() ?: 0)
        recordButton.mode = RecordButton.Mode.PLAY
        initWaveformListeners()

        // Translation records show both the translation box and the refresh (re-translate) button;
        // other records hide both.
        transEditBox.visibility = if ((viewModel?.isTranslationRecord() == true)) {
            refreshView.visibility = View.VISIBLE
            View.VISIBLE
        } else {
            refreshView.visibility = View.GONE
            View.GONE
        }
        recordButton.setOnClickListener(this)
        copyButton.setOnClickListener(this)
        refreshView.setOnClickListener(this)
        injectShareButton(shareButton)

        // Text-to-audio records get a read-only result text, because removing focusability keeps
        // the keyboard from opening on it.
        if (FeatureTypeChecks.isTextToAudio(recordEntity!!.type)) {
            resultText.isFocusable = false
            resultText.isFocusableInTouchMode = false
        }

        //有音频内容时可高亮显示当前播放位置
        resultText.highlightEnable = viewModel?.hasAudioContent() ?: false
        // Keeps the character counter current after every edit, including the setText from the
        // text observer.
        resultText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateTextCount()
            }
        })
        //翻译的文本最长5000字限制
        resultText.filters = arrayOf(InputFilter.LengthFilter(if (viewModel?.isTranslationRecord() == true) 5000 else 10000))

        // On down and move events the parent is told not to intercept, so the field scrolls its
        // own content inside a scrolling parent; returning false still lets the EditText handle
        // the touch.
        resultText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                v.parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
        transText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                v.parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
        // Focusing the result text for editing pauses playback so the highlight stops moving under
        // the cursor.
        resultText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                viewModel?.pause()
            }
        }
    }

    private fun initViewModel() {
        viewModel = getViewModel(RecordResultViewModel::class.java)
        viewModel?.setResultEntity(recordEntity!!)
        // Null or empty paths are ignored, so the waveform only loads samples from a real file.
        viewModel?.getAudioPath2()?.observe(this) {
            if (!it.isNullOrEmpty()) {
                waveformSeekBar.setSampleFrom(it)
            }
        }
        viewModel?.getSentences()?.observe(this) { list ->
            resultText.sentences = list
        }
        viewModel?.getPosition()?.observe(this) { position ->
            resultText.playPosition = position
        }

        viewModel?.prepareAudio()
        viewModel?.parseResult()
        viewModel?.getPositionText()?.observe(this) {
            playTime.text = it
        }
        viewModel?.getDurationText()?.observe(this) {
            totalTime.text = it
        }
        viewModel?.getPlayState()?.observe(this) {
            recordButton.state = it
        }
        // The same value moves both the filled progress and the cursor of the waveform.
        viewModel?.getProgress()?.observe(this) {
            waveformSeekBar.setProgress(it)
            waveformSeekBar.setCursorProgress(it)
        }
        // A null text is shown as empty; the count is refreshed here as well as by the
        // TextWatcher.
        viewModel?.getText()?.observe(this) {
            resultText.setText(it ?: "")
            updateTextCount()
        }
        // The translation observer is registered only for translation records, whose box is
        // visible.
        if (viewModel?.isTranslationRecord() == true) {
            viewModel?.getTranslatedText()?.observe(this) {
                transText.setText(it ?: "")
            }
        }
    }

    private fun initWaveformListeners() {
        waveformSeekBar.setOnProgressChangedListener(object : WaveformSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                // Only user changes seek, so progress pushed by the progress observer does not
                // feed back into the player.
                if (fromUser) {
                    viewModel?.seekTo(progress)
                }
            }
        })
        waveformSeekBar.setOnDragListener(object : WaveformSeekBar.OnDragListener {
            override fun onDragStart(seekBar: WaveformSeekBar) {
                super.onDragStart(seekBar)
            }

            override fun onDragPositionChanged(seekBar: WaveformSeekBar, startProgress: Float, progress: Float) {
                viewModel?.let {
                    // Progress is a percentage: with getPlayerPosition() at 60000 and progress 25,
                    // target is 15000, and the highlight moves there while dragging without
                    // seeking yet.
                    val target = it.getPlayerPosition() * progress / 100
                    resultText.playPosition = target.toLong()
                }
            }

            override fun onDragFinish(seekBar: WaveformSeekBar) {
                super.onDragFinish(seekBar)
            }
        })
        waveformSeekBar.setTipFormatter(object : WaveformSeekBar.TipFormatter {
            // Uses the same percentage math as the drag handler, so 60000 at progress 50 shows the
            // formatted 30000; it returns null when there is no model.
            override fun optTip(progress: Float): String? {
                return viewModel?.let {
                    val target = it.getPlayerPosition() * progress / 100
                    TimeUtils.formatDuration(target.toLong())
                }
            }
        })
    }

    /**
     * 刷新文本字数
     */
    private fun updateTextCount() {
        // The count is the full character length, for example 120 of 5000 in a translation record
        // or 120 of 10000 otherwise.
        textCount.text = getString(R.string.format_text_count, resultText.text.toString().length, if (viewModel?.isTranslationRecord() == true) 5000 else 10000)
    }

    override fun onClick(v: View?) {
        // Rapid repeated clicks are dropped before any action runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            recordButton.id -> {
                // STARTED pauses and IDLE or STOPPED plays; any other button state ignores the
                // click.
                when (recordButton.state) {
                    RecordButton.State.STARTED -> {
                        viewModel?.pause()
                    }
                    RecordButton.State.IDLE, RecordButton.State.STOPPED -> {
                        viewModel?.play()
                    }
                    else -> {
                    }
                }
            }
            refreshView.id -> {
                // Re-translates whatever the result text holds now, including unsaved edits.
                viewModel?.translateText(resultText.textOrEmpty())
            }
            R.id.iv_edit_title -> {
                editableTitle.startEditing()
            }
            copyButton.id -> {
                // Copies both texts; for non-translation records the translation field is hidden
                // and has never been filled by this screen.
                viewModel?.copyText(resultText.textOrEmpty(), transText.textOrEmpty())
            }
        }
    }

    /**
     * A shown keyboard pauses playback; hiding it drops focus from the result text and ends any
     * title edit in progress.
     */
    override fun onKeyboardVisibilityChanged(hasFocus: Boolean) {
        super.onKeyboardVisibilityChanged(hasFocus)
        if (hasFocus) {
            viewModel?.pause()
        } else {
            resultText.clearFocus()
            editableTitle.finishEditing()
        }
    }

    override fun doShare() {
        // The dialog gets the record loaded in onCreate.
        ShareDialog.show(this, recordEntity)
    }

    /**
     * Null-safe because the record can be missing when the screen closes early.
     */
    override fun getStatisticsType() = recordEntity?.statisticsType

    override fun getTabType() = tabType

    override fun injectShareButton(view: View?) {
        // Names SharablePage as the supertype whose default implementation runs; initViews calls
        // this with the share button.
        super<SharablePage>.injectShareButton(view)
    }
}
