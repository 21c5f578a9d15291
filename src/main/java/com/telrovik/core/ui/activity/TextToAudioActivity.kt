/*
 * Screen where the user types or imports text, previews it as speech and saves it as audio.
 * onCreate sets up entry data, then connects TextToAudioViewModel and DocParseViewModel, whose
 * LiveData streams drive the editor text, loading indicator, playback times and seek bar; clicks
 * flow back through onClick into those view models. Importing opens FileListActivity and returns
 * in onActivityResult, which hands the picked file to DocParseViewModel to fill the editor.
 * Setting panels are fragments shown one at a time in a bottom container with a mask behind them;
 * currentFragment tracks the open panel, and closing it also calls clearAudition.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.actiivty.BaseActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.TimeUtils
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R
import com.telrovik.core.func.FileFormatData
import com.telrovik.core.func.FilePickData
import com.telrovik.core.ui.fragment.AnchormenFragment
import com.telrovik.core.ui.fragment.IntervalSettingFragment
import com.telrovik.core.ui.fragment.PlaySettingFragment
import com.telrovik.core.ui.viewmodel.DocParseViewModel
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel
import com.telrovik.core.ui.widget.SimpleOnSeekBarChangeListener

@Route(path = "/ar/activity/texttoaudio")
class TextToAudioActivity : FeatureEntryActivity(), View.OnClickListener {

    @JvmField
    @Autowired(name = "resultId")
    var resultId: String? = null

    private var textToAudioViewModel: TextToAudioViewModel? = null

    private val tvImport: TextView by lazyActivityView(R.id.tv_import)
    private val etText: EditText by lazyActivityView(R.id.et_text)
    private val tvTextCount: TextView by lazyActivityView(R.id.tv_text_count)
    private val seekBar: SeekBar by lazyActivityView(R.id.seek_bar)
    private val tvPlayTime: TextView by lazyActivityView(R.id.tv_play_time)
    private val tvTotalTime: TextView by lazyActivityView(R.id.tv_total_time)
    private val tvAudition: TextView by lazyActivityView(R.id.tv_audition)
    private val tvSaveAudio: TextView by lazyActivityView(R.id.tv_save_audio)
    private val llToggleAnchormen: View by lazyActivityView(R.id.ll_toggle_anchormen)
    private val llAddInterval: View by lazyActivityView(R.id.ll_add_interval)
    private val llPlaySetting: View by lazyActivityView(R.id.ll_play_setting)
    private val llCleanUp: View by lazyActivityView(R.id.ll_clean_up)
    private val flFragmentContainer: FrameLayout by lazyActivityView(R.id.fl_fragment_container)
    private val flFragmentMask: FrameLayout by lazyActivityView(R.id.fl_fragment_mask)

    /**
     * Holds the one open settings panel, or null when none is open; back press and the mask tap
     * both check or clear it.
     */
    private var currentFragment: androidx.fragment.app.Fragment? = null

    private var docParseViewModel: DocParseViewModel? = null
    private var pickedFile: FilePickData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        // entryData must be set up before initViewModels passes it on, and setContentView must
        // come before initViewModels and bindViews because the lazily bound views are looked up on
        // first use.
        initEntryData()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_text_to_audio)
        initViewModels()
        bindViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback when the screen is destroyed.
        textToAudioViewModel?.stop()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the screen leaves the foreground.
        textToAudioViewModel?.pause()
    }

    private fun bindViews() {
        initSeekBar()
        tvPlayTime.text = TimeUtils.formatDuration(0L)
        // A value already held by the view model is shown as the total time, and a positive value
        // enables seeking right away.
        textToAudioViewModel?.getPlayerPosition()?.also {
            tvTotalTime.text = TimeUtils.formatDuration(it.toLong())
            if (it > 0) {
                seekBar.isEnabled = true
            }
        }
        etText.setHint(R.string.tip_text_to_audio)
        // OnClickListener
        tvImport.setOnClickListener(this)
        tvAudition.setOnClickListener(this)
        tvSaveAudio.setOnClickListener(this)
        llToggleAnchormen.setOnClickListener(this)
        llAddInterval.setOnClickListener(this)
        llPlaySetting.setOnClickListener(this)
        llCleanUp.setOnClickListener(this)
        flFragmentMask.setOnClickListener(this)
        // 输入框文字变化监听器
        etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateTextCount()
            }
        })
        // 输入框长度限制
        etText.filters = arrayOf(InputFilter.LengthFilter(10000))
    }

    private fun initSeekBar() {
        // Progress runs from 0 to 100, and seekTo receives that 0–100 value as a float rather than
        // a time; the bar stays disabled until a positive duration arrives.
        seekBar.max = 100
        seekBar.isEnabled = false
        seekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek, so the getProgress observer setting the progress does not
                // feed back into seekTo.
                if (fromUser) {
                    textToAudioViewModel?.seekTo(progress.toFloat())
                }
            }
        })
    }

    private fun updateTextCount() {
        // For example, 42 characters typed shows the format filled with 42 and 10000.
        tvTextCount.text = getString(
            R.string.format_text_count,
            etText.text.toString().length,
            10000
        )
    }

    private fun initViewModels() {
        textToAudioViewModel = getViewModel(TextToAudioViewModel::class.java)
        textToAudioViewModel?.apply {
            // Every observer is tied to this activity's lifecycle, so updates arrive only while it
            // is at least started.
            getRecognizedTextLiveData().observe(this@TextToAudioActivity) {
                etText.setText(it ?: "")
            }
            init(resultId, entryData)
            getLoading().observe(this@TextToAudioActivity) {
                toggleLoading(it)
            }
            getPositionText().observe(this@TextToAudioActivity) {
                tvPlayTime.text = it
            }
            getDurationText().observe(this@TextToAudioActivity) {
                tvTotalTime.text = it
            }
            // Seeking is only enabled here and is disabled again through initSeekBar when playback
            // stops.
            getDuration().observe(this@TextToAudioActivity) {
                if (it > 0) {
                    seekBar.isEnabled = true
                }
            }
            getProgress().observe(this@TextToAudioActivity) {
                seekBar.progress = it.toInt()
            }
            // The pair carries an insertion offset (first) and the text to insert (second). For
            // example, an editor already holding 9995 characters plus a 10-character insert gives
            // 10005, which is over 10000, so a toast is shown and nothing is inserted.
            getDurationTextLiveData().observe(this@TextToAudioActivity) {
                if (it != null && !it.second.isNullOrEmpty()) {
                    val selection = etText.text.toString().length
                    if (selection + it.second.length > 10000) {
                        ToastCompat.showShortToast(R.string.tip_over_max_text_size)
                        return@observe
                    }
                    if (etText.text == null) {
                        etText.setText(it.second)
                    } else {
                        // The offset must lie within the current text length, or setSelection and
                        // insert will throw.
                        etText.setSelection(it.first)
                        // 在选定的位置插入文本
                        etText.text.insert(it.first, it.second)
                    }
                }
            }
            // On stop, the seek bar is reset to max 100 and disabled until the next positive
            // duration.
            getStopped().observe(this@TextToAudioActivity) {
                if (it == true) {
                    initSeekBar()
                }
            }
        }
        docParseViewModel = getViewModel(DocParseViewModel::class.java)
        docParseViewModel?.apply {
            getLoading().observe(this@TextToAudioActivity) {
                toggleLoading(it)
            }
            // A parsed document replaces the whole editor text; null clears it.
            getResultText().observe(this@TextToAudioActivity) {
                etText.setText(it ?: "")
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks that isFastClick flags are dropped before any action runs.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.tv_import -> { // 导入文本文件，解析成文字
                // The picked file comes back through onActivityResult under
                // REQUEST_CODE_FILE_PICKER.
                FileListActivity.start(
                    this@TextToAudioActivity,
                    FileFormatData(DocParseViewModel.supportedExtensions),
                    REQUEST_CODE_FILE_PICKER
                )
            }

            R.id.tv_audition -> { // 试听文本内容
                textToAudioViewModel?.previewText(this, etText.textOrEmpty())
            }

            R.id.tv_save_audio -> { // 保存文字内容为音频
                textToAudioViewModel?.generateAudio(this, etText.textOrEmpty())
            }

            R.id.fl_fragment_mask -> { // 关闭所有参数设置的弹窗
                removeCurrentFragment()
            }

            R.id.ll_toggle_anchormen -> { // 切换主播弹窗
                showAnchormenFragment()
            }

            R.id.ll_add_interval -> { // 添加间隔弹窗
                showIntervalSettingFragment()
            }

            R.id.ll_play_setting -> { // 试听参数设置弹窗
                showPlaySettingFragment()
            }

            R.id.ll_clean_up -> { // 清空文本
                etText.setText("")
            }
        }
    }

    // 自定义弹窗事件 开始
    private val fragmentListener = BaseActivity.FragmentListener {
        // Each panel is given this listener, so a panel closing itself goes through the same
        // cleanup as a mask tap or back press.
        removeCurrentFragment()
    }

    private fun removeCurrentFragment() {
        // Called before every show, so at most one panel exists at a time.
        removeFragmentWithAnimation(
            currentFragment,
            R.anim.dialog_bottom_in, R.anim.dialog_bottom_out
        )
        currentFragment = null
        // Also empties the container of any views left behind by the removed panel.
        flFragmentContainer.removeAllViews()
        // clearAudition runs on every close, even when no panel was open.
        textToAudioViewModel?.clearAudition()
    }

    private fun showPlaySettingFragment() {
        removeCurrentFragment()
        currentFragment = PlaySettingFragment.Factory.create(fragmentListener).also {
            actFragment(
                containerId = R.id.fl_fragment_container,
                fragment = it,
                tag = "playSetting",
                inAnim = R.anim.dialog_bottom_in,
                outAnim = R.anim.dialog_bottom_out
            )
        }
    }

    private fun showAnchormenFragment() {
        removeCurrentFragment()
        currentFragment = AnchormenFragment.newInstance(fragmentListener).also {
            actFragment(
                containerId = R.id.fl_fragment_container,
                fragment = it,
                tag = "anchormen",
                inAnim = R.anim.dialog_bottom_in,
                outAnim = R.anim.dialog_bottom_out
            )
        }
    }

    private fun showIntervalSettingFragment() {
        // An interval is only added at a single cursor position, so a selected range is refused
        // with a toast.
        if (etText.selectionStart != etText.selectionEnd) {
            ToastCompat.showShortToast(R.string.tip_add_interval_on_selection)
            return
        }
        removeCurrentFragment()
        // The cursor offset is handed to the panel so it knows where the interval belongs.
        currentFragment = IntervalSettingFragment.Factory.create(
            etText.selectionStart,
            fragmentListener
        ).also {
            actFragment(
                containerId = R.id.fl_fragment_container,
                fragment = it,
                tag = "interval",
                inAnim = R.anim.dialog_bottom_in,
                outAnim = R.anim.dialog_bottom_out
            )
        }
    }
    private fun actFragment(containerId: Int, fragment: Fragment, tag: String, inAnim: Int, outAnim: Int) =
        addFragmentWithAnimation(containerId, fragment, tag, inAnim, outAnim)
    // 自定义弹窗事件 结束

    companion object {
        // Must match the request code checked in onActivityResult.
        private const val REQUEST_CODE_FILE_PICKER = 0x01
    }


    /**
     * The mask is visible only while a panel is added, so taps outside the panel close it.
     */
    override fun onFragmentAdded() {
        flFragmentMask.visibility = View.VISIBLE
    }

    override fun onFragmentRemoved() {
        flFragmentMask.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results are ignored.
        if (requestCode == REQUEST_CODE_FILE_PICKER && resultCode == RESULT_OK) {
            // pickedFile may be null if the extra is missing; it is still passed to loadDocument.
            pickedFile = data?.getParcelableExtra("key_file_info")
            Log.d("TextToAudioActivity", "onActivityResult: $pickedFile")
            docParseViewModel?.loadDocument(this, entryData, pickedFile)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open panel instead of leaving the screen.
        if (currentFragment != null) {
            removeCurrentFragment()
            return
        }
        textToAudioViewModel?.let { vm ->
            val text = etText.textOrEmpty().trim()
            // With non-blank text, back does not leave the screen here; confirmExit decides, and
            // its callback generates audio from the trimmed text.
            if (text.isNotEmpty()) {
                vm.confirmExit(this) {
                    vm.generateAudio(this, text)
                }
                return
            }
        }
        // Reached only when the text is blank or there is no view model.
        super.onBackPressed()
    }
}
