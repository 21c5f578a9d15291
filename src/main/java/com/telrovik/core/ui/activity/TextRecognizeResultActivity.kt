/*
 * Shows recognised text, passed in as an intent extra, in an editable box, where it can be copied
 * or saved and shared. Callers use start, which joins recognised lines, or launchWithEditedText.
 * Both put the record id and the text in the intent and launch from the application context.
 * onCreate looks the record up again by its id. doShare writes the current box text to storage,
 * stores the saved path on the record, and then opens the share dialog.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.ClipboardUtils
import com.lib.base.util.ktx.lazyActivityView
import com.smart.scan.lib.data.Line
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.func.SharablePage
import com.telrovik.core.storage.MStorage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.os.AppRuntime

/**
 * 文字识别 / 翻译结果页：识别出的文字可编辑、复制，保存为文本后分享
 */
class TextRecognizeResultActivity : ImmersiveActivity(), SharablePage {

    companion object {
        private const val KEY_TEXT = "key_text"

        /** One line of the recognised text per line of the result. */
        @JvmStatic
        fun start(record: RecordEntity, lines: List<Line>) {
            // Example: the lines "ab" and "cd" give "ab\ncd"; a line whose optName is null adds an
            // empty line.
            launchWithEditedText(record, lines.joinToString("\n") { it.optName() ?: "" })
        }

        @JvmStatic
        fun launchWithEditedText(record: RecordEntity, text: String?) {
            val intent = Intent(AppRuntime.getContext(), TextRecognizeResultActivity::class.java)
            // Only the id is passed; the page loads the record again in onCreate.
            intent.putExtra("resultId", record.id)
            intent.putExtra(KEY_TEXT, text)
            // The application context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppRuntime.getContext().startActivity(intent)
        }
    }

    private val titleBar: TitleBar by lazyActivityView(R.id.title_bar)
    private val etText: EditText by lazyActivityView(R.id.et_text)
    private val tvCopy: TextView by lazyActivityView(R.id.tv_copy)
    private val tvSave: TextView by lazyActivityView(R.id.tv_save)

    private var entity: RecordEntity? = null
    private var tabType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_recognize_result)
        // A missing or unknown id leaves entity null, and the title then falls back to the generic
        // result string.
        entity = queryEntityById(intent.getLongExtra("resultId", -1))
        tabType = intent.getStringExtra("tabType")
        titleBar.setTitle(entity?.title ?: getString(R.string.recognize_result))
        // A missing text extra shows an empty box.
        etText.setText(intent.getStringExtra(KEY_TEXT) ?: "")
        tvCopy.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // Copies the box as edited, not the text that came in the extra.
            ClipboardUtils.copyToClipboard(applicationContext, etText.text.toString())
            ToastCompat.showShortToast(R.string.copy_ok)
        }
        // The save view acts as the share button, so a tap goes through doShare.
        injectShareButton(tvSave)
    }

    /** The text as it stands (edited or not) is saved as the record's result, then shared. */
    override fun doShare() {
        // The text is stored under the record's funcName with a ".txt" suffix; on success, data is
        // the saved path.
        MStorage.saveText(etText.text.toString(), entity?.funcName, ".txt", object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) {
                updateResPath(entity, data)
                ShareDialog.show(this@TextRecognizeResultActivity, entity)
            }

            override fun onFailed() {
                // On failure only a toast is shown, and no dialog opens.
                ToastCompat.showShortToast(R.string.save_failed)
            }
        })
    }

    override fun getStatisticsType(): String? = entity?.statisticsType

    override fun getTabType(): String? = tabType
}
