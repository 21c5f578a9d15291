/*
 * Shows one stored translation record as two editable text boxes, original and translated, with a
 * radio-group tab deciding which box is visible. onCreate looks up the record from the "resultId"
 * intent extra and closes the page with a toast if none is found. Otherwise it hands the record to
 * TextTransResultViewModel and binds the ViewModel's original and translated text to the boxes.
 * Switching tabs toggles box visibility and fills an empty box from the ViewModel's current value.
 * Copy sends the visible box's text to the ViewModel, and save sends the text of both boxes.
 */
package com.telrovik.core.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.ui.viewmodel.TextTransResultViewModel

/**
 * 文本翻译结果详情页。
 *
 * 页面主要展示原文和译文，支持切换查看、复制当前文本，以及保存修改后的文本。
 */
class TextTransResultActivity : ImmersiveActivity(), View.OnClickListener {

    /** 当前记录实体，为空时页面无法正常加载。 */
    private var recordEntity: RecordEntity? = null
    /** 文本翻译结果详情 ViewModel。 */
    private var viewModel: TextTransResultViewModel? = null

    /** 原文文本框容器。 */
    private val incOriginalTextBox: View by lazyActivityView(R.id.inc_original_text_box)
    /** 译文文本框容器。 */
    private val incTranslTextBox: View by lazyActivityView(R.id.inc_trans_text_box)
    /** 原文/译文切换 Tab。 */
    private val rgTextTabs: RadioGroup by lazyActivityView(R.id.rg_text_tabs)
    /** 复制按钮。 */
    private val btnCopy: Button by lazyActivityView(R.id.btn_copy)
    /** 保存按钮。 */
    private val btnSave: Button by lazyActivityView(R.id.btn_save)
    /** 原文输入框。 */
    private var originalEditText: EditText? = null
    /** 译文输入框。 */
    private var translatedEditText: EditText? = null
    /** 原文字数统计文本。 */
    private var originalCountView: TextView? = null
    /** 译文字数统计文本，当前隐藏展示。 */
    private var translatedCountView: TextView? = null

    /**
     * 页面启动入口。
     *
     * 这里先根据 ID 查询记录，查询不到时提示并关闭页面，否则初始化 ViewModel 和交互控件。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_text_trans_result)
        // A missing extra falls back to -1, and a null lookup result ends the page before any
        // ViewModel or view setup runs.
        recordEntity = queryEntityById(intent.getLongExtra("resultId", -1))
        if (recordEntity == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            finish()
            return
        }
        // initViewModel runs before initViews, so its observers refer to edit-text fields that are
        // assigned only in initViews. The ?. calls skip those fields while they are still null.
        initViewModel()
        initViews()
    }

    /**
     * 初始化输入框、按钮和切换逻辑。
     *
     * 原文框和译文框都处理触摸冲突，避免在多行输入场景下与外层滚动冲突。
     */
    private fun initViews() {
        // Both included boxes use the same child ids, et_text and tv_text_count, so each lookup is
        // scoped to its own container to tell them apart.
        originalEditText = incOriginalTextBox.findViewById(R.id.et_text)
        originalCountView = incOriginalTextBox.findViewById(R.id.tv_text_count)
        translatedEditText = incTranslTextBox.findViewById(R.id.et_text)
        translatedCountView =
            incTranslTextBox.findViewById(R.id.tv_text_count)
        // Only the original text shows a length count; the translated box's counter stays hidden.
        translatedCountView?.visibility = View.GONE
        btnCopy.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        // The listener is set before the check below so that the check can trigger
        // showTranslatedText, making the translation the first text shown.
        rgTextTabs.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_original_text -> showOriginalText()
                R.id.rb_trans_text -> showTranslatedText()
            }
        }
        rgTextTabs.check(R.id.rb_trans_text)
        originalEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Any change, whether typed or set by code, refreshes the count; for example,
                // typing a tenth character makes the label use 10.
                updateTextCount()
            }
        })
        // The 5000-character limit applies only to the original box and matches the maximum passed
        // to the format string in updateTextCount.
        originalEditText?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(5000))
        originalEditText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                // Asking the parent not to intercept on down and move keeps outer scroll
                // containers from taking the gesture, so a long multi-line text scrolls inside the
                // box.
                view.parent?.requestDisallowInterceptTouchEvent(true)
            }
            // Returning false leaves the event to the EditText itself, so cursor placement and
            // selection still work.
            false
        }
        translatedEditText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                view.parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
    }

    /**
     * 将当前记录交给 ViewModel，并绑定原文、译文数据。
     */
    private fun initViewModel() {
        viewModel =
            getViewModel(TextTransResultViewModel::class.java)
        // The !! holds because onCreate returns early whenever the lookup yields null.
        viewModel?.loadRecord(recordEntity!!)
        viewModel?.originalText?.observe(this) { text ->
            originalEditText?.setText(text.orEmpty())
            // A null value is shown as an empty box, and the count is refreshed to match.
            updateTextCount()
        }
        viewModel?.transText?.observe(this) { text ->
            translatedEditText?.setText(text.orEmpty())
        }
    }

    /**
     * 切换到原文视图。
     */
    private fun showOriginalText() {
        incOriginalTextBox.visibility = View.VISIBLE
        // A box the user has cleared completely counts as empty, so the next switch to this tab
        // refills it from the ViewModel value.
        incTranslTextBox.visibility = View.GONE
        // The box is filled from the ViewModel value only while it is empty, so edits made in it
        // survive a switch of tabs and reach save.
        if (originalEditText.textOrEmpty().isEmpty()) originalEditText?.setText(viewModel?.originalTextValue)
    }

    /**
     * 切换到译文视图。
     */
    private fun showTranslatedText() {
        incOriginalTextBox.visibility = View.GONE
        incTranslTextBox.visibility = View.VISIBLE
        // As with the original tab, edits to the translation are kept on a switch to this tab.
        if (translatedEditText.textOrEmpty().isEmpty()) translatedEditText?.setText(viewModel?.transTextValue)
    }

    /**
     * 刷新原文字数统计文案。
     */
    private fun updateTextCount() {
        // With 120 characters in the original box, the format string receives 120 and 5000. The
        // count uses String length, so a character stored as a surrogate pair counts as two.
        originalCountView?.text = getString(
            R.string.format_text_count,
            originalEditText.textOrEmpty().length,
            5000
        )
    }

    /**
     * 处理复制和保存动作。
     *
     * 复制只会复制当前正在查看的文本；保存会把原文和译文一起交给 ViewModel 处理。
     */
    override fun onClick(v: View?) {
        // A tap that ClickUtils.isFastClick rates as too soon after the previous one is dropped,
        // so copy or save does not run twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_copy -> {
                // Any checked state other than the original tab, including the initial translation
                // tab, copies the translated box.
                if (rgTextTabs.checkedRadioButtonId == R.id.rb_original_text) {
                    viewModel?.copyText(originalEditText.textOrEmpty())
                } else {
                    viewModel?.copyText(translatedEditText.textOrEmpty())
                }
            }

            R.id.btn_save -> {
                // Both boxes are read even when one is hidden, so edits made on either tab are
                // saved together, along with this activity.
                viewModel?.saveResult(
                    this,
                    originalEditText.textOrEmpty(),
                    translatedEditText.textOrEmpty()
                )
            }
        }
    }
}
