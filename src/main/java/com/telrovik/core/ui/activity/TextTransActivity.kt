/*
 * Provides a text-translation screen where the user types text or imports it from a document, then
 * translates it. TextTransViewModel handles the languages, translation and saving, while
 * DocParseViewModel parses an imported file. Both view models feed the same loading indicator and
 * write their result text into the same EditText, so whichever emits last replaces the field.
 * Import opens FileListActivity with request code 1, and the picked file comes back through
 * onActivityResult to DocParseViewModel. Pressing back with non-blank text routes through a
 * confirm-and-save step instead of closing.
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
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R
import com.telrovik.core.bean.Language
import com.telrovik.core.func.FileFormatData
import com.telrovik.core.func.FilePickData
import com.telrovik.core.ui.viewmodel.DocParseViewModel
import com.telrovik.core.ui.viewmodel.TextTransViewModel
import com.telrovik.core.ui.widget.LangToggleView
import com.telrovik.core.ui.widget.LangToggleView2
import kotlin.jvm.JvmField

@Route(path = "/ar/activity/texttrans")
class TextTransActivity : FeatureEntryActivity(), View.OnClickListener {

    private val tvImport by lazyActivityView<TextView>(R.id.tv_import)
    private val etText by lazyActivityView<EditText>(R.id.et_text)
    private val tvTextCount by lazyActivityView<TextView>(R.id.tv_text_count)
    private val vLangToggle2 by lazyActivityView<LangToggleView2>(R.id.v_lang_toggle_2)
    private val tvTrans by lazyActivityView<TextView>(R.id.tv_trans)

    private var viewModel: TextTransViewModel? = null
    private var docParseViewModel: DocParseViewModel? = null

    /**
     * Passed to TextTransViewModel.initialize together with entryData.
     */
    @Autowired(name = "resultId")
    @JvmField
    var resultId: String? = null

    private var filePickData: FilePickData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_text_trans)
        // initViewModel must run before initViews, because initViews reads viewModel for the
        // initial input languages and the toggle listener.
        initViewModel()
        initViews()
    }

    private fun initViewModel() {
        // When getViewModel returns null, no observers are attached and every later viewModel?.
        // call does nothing.
        viewModel = getViewModel(this, TextTransViewModel::class.java)?.apply {
            getLoading()?.observe(this@TextTransActivity) { value ->
                this@TextTransActivity.toggleLoading(value)
            }
            getResultText()?.observe(this@TextTransActivity) { text ->
                etText.setText(text.orEmpty())
            }
            getInputLanguages()?.observe(this@TextTransActivity) { languages ->
                vLangToggle2.inputLangs = languages
            }
            // Called after the observers are registered.
            initialize(resultId, entryData)
        }

        docParseViewModel = getViewModel(this, DocParseViewModel::class.java)?.apply {
            getLoading()?.observe(this@TextTransActivity) { value ->
                this@TextTransActivity.toggleLoading(value)
            }
            getResultText()?.observe(this@TextTransActivity) { text ->
                etText.setText(text.orEmpty())
            }
        }
    }

    private fun initViews() {
        etText.setHint(R.string.tip_click_to_input_text)
        // Each toggle change copies both the source and the target language into the view model,
        // and either may be null.
        vLangToggle2.selectedChangedListener = (object : LangToggleView.SelectedChangedListener {
            override fun onSelectedChanged(sourceLang: Language?, targetLang: Language?) {
                viewModel?.sourceLanguage = sourceLang
                viewModel?.targetLanguage = targetLang
            }
        })
        // Seeds the toggle from the current LiveData value; the observer above covers later
        // updates.
        vLangToggle2.inputLangs = viewModel?.getInputLanguages()?.value
        tvImport.setOnClickListener(this)
        tvTrans.setOnClickListener(this)

        etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateTextCount()
            }
        })
        // Caps the field at 5000 characters, the same limit shown by updateTextCount.
        etText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5000))
    }

    private fun updateTextCount() {
        // For 120 characters this formats format_text_count with 120 and 5000; it only runs after
        // a text change, not at startup.
        val length = etText.textOrEmpty().length
        tvTextCount.text = getString(R.string.format_text_count, length, 5000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used in onClick, and cancelled picks are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filePickData = data?.getParcelableExtra("key_file_info")
            Log.d(TAG, "onActivityResult: $filePickData")
            // filePickData is passed on as is, even when the extra was missing and it is null.
            docParseViewModel?.loadDocument(this, entryData, filePickData)
        }
    }

    override fun onBackPressed() {
        val vm = viewModel
        if (vm != null) {
            // Trimmed, so text made only of whitespace exits immediately.
            val text = etText.textOrEmpty().trim()
            if (text.isNotEmpty()) {
                // The return skips super, leaving the activity open; confirmExit receives a
                // callback that saves the text.
                vm.confirmExit(this) { vm.saveTextResult(this, text) }
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) return
        when (view?.id) {
            // FileFormatData limits the picker to the extensions DocParseViewModel can parse.
            R.id.tv_import -> FileListActivity.start(
                this,
                FileFormatData(DocParseViewModel.supportedExtensions),
                1
            )

            // Sends the untrimmed text.
            R.id.tv_trans -> viewModel?.translateText(this, etText.textOrEmpty())
        }
    }

    companion object {
        private const val TAG = "TextTransActivity"
    }
}
