/*
 * Shows a source and target language pair and lets the user change each one through a chooser
 * dialog. Setting inputLangs rebuilds the source list and a map from source code to its targets,
 * then picks the marked source and its target, shows their names and notifies the listener.
 * Choosing a new source recomputes the target from that source's list. Choosing a target first
 * needs a source with a non-empty code. Each arrow turns to 180 while its dialog is open and back
 * to 0 when the dialog is dismissed.
 */
package com.telrovik.core.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyView
import com.telrovik.R
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.Language
import com.telrovik.core.ui.dialog.LanguageChooseDialog

open class LangToggleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val ivArrowSrcLang by lazyView<ImageView>(R.id.iv_arrow_src_lang)
    private val ivArrowTarLang by lazyView<ImageView>(R.id.iv_arrow_tar_lang)
    private val tvSrcLang by lazyView<TextView>(R.id.tv_src_lang)
    private val tvTarLang by lazyView<TextView>(R.id.tv_tar_lang)
    /**
     * rebuildLanguages never clears this, so an earlier source survives a new list unless some
     * kept entry is marked selected.
     */
    private var srcLang: Language? = null
    private var tarLang: Language? = null
    private val languages = mutableListOf<Language>()
    private val targetsByCode = mutableMapOf<String, List<Language>>()
    var selectedChangedListener: SelectedChangedListener? = null


    /**
     * Rebuilding comes first so the names and the listener see the new pair. The listener fires on
     * every assignment, including null.
     */
    var inputLangs: List<InputLanguage>? = null
        set(value) {
            field = value
            rebuildLanguages(value)
            showSrcName()
            showTarName()
            selectedChangedListener?.onSelectedChanged(srcLang, tarLang)
        }

    /**
     * The init block reads this while the superclass is still being built, so an override must not
     * depend on subclass fields.
     */
    open val layoutId = R.layout.layout_lang_toggle

    init {
        // Inflation must happen before the lazily bound views below are first touched.
        LayoutInflater.from(context).inflate(layoutId, this, true)
        ivArrowSrcLang.setOnClickListener {
            showSrcChooser()
        }
        ivArrowTarLang.setOnClickListener {
            showTarChooser()
        }
        tvSrcLang.setOnClickListener {
            showSrcChooser()
        }
        tvTarLang.setOnClickListener {
            showTarChooser()
        }
    }

    private fun rebuildLanguages(list: List<InputLanguage>?) {
        languages.clear()
        targetsByCode.clear()
        // For a null or empty list, updateTarget is skipped, so tarLang keeps its old value.
        if (list.isNullOrEmpty()) return
        for (inputLanguage in list) {
            val code = inputLanguage.code
            // Entries without a code or targets are dropped before the selected check, so they can
            // never become the source.
            if (code.isNullOrEmpty()) continue
            val targets = inputLanguage.targets
            if (targets.isNullOrEmpty()) continue
            // If several entries are marked selected, the last kept one wins.
            if (inputLanguage.selected) {
                srcLang = inputLanguage
            }
            languages.add(inputLanguage)
            // A duplicate code replaces the earlier targets, but both entries stay in languages.
            targetsByCode[code] = targets

        }
        updateTarget()
    }

    private fun updateTarget() {
        if (srcLang == null) {
            tarLang = null
            return
        }
        val srcLang = srcLang
        // If the source's code is not in the map, for example a source kept from an earlier list,
        // tarLang is left unchanged.
        val list = targetsByCode[srcLang!!.code]
        if (list != null) {
            tarLang = list.firstOrNull()
            for (targetLanguage in list) {
                // The last selected target wins. If none is selected, the first target of this
                // source's list is taken.
                if (targetLanguage.selected) {
                    tarLang = targetLanguage
                }
            }
        }
    }

    private fun showTarName() {
        // A null value leaves the previous text on screen.
        tarLang?.let {
            tvTarLang.text = it.name
        }
    }

    private fun showSrcName() {
        srcLang?.let {
            tvSrcLang.text = it.name
        }
    }

    fun showSrcChooser() {
        if (ClickUtils.isFastClick()) return
        // The cast needs an Activity context and throws for any other context.
        LanguageChooseDialog.show2(context as Activity, languages, srcLang, object : LanguageChooseDialog.OnClickListener {
            override fun onClicked(lang: Language) {
                srcLang = lang
                showSrcName()
                // Changing the source resets the target to the new source's selected or first
                // target.
                updateTarget()
                showTarName()
                selectedChangedListener?.onSelectedChanged(srcLang, tarLang)
            }
        }, {
            ivArrowSrcLang.rotation = 0f
        })
        ivArrowSrcLang.rotation = 180f
    }

    fun showTarChooser() {
        if (ClickUtils.isFastClick()) return
        val code = srcLang?.code
        // A null or empty code shows a toast and opens no dialog.
        if (code.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_selected_src_language)
            return
        }
        LanguageChooseDialog.show2(context as Activity, targetsByCode[code], tarLang, object : LanguageChooseDialog.OnClickListener {
            override fun onClicked(lang: Language) {
                tarLang = lang
                showTarName()
                ivArrowTarLang.rotation = 0f
                selectedChangedListener?.onSelectedChanged(srcLang, tarLang)
            }
        }, {
            ivArrowTarLang.rotation = 0f
        })
        ivArrowTarLang.rotation = 180f

    }


    /**
     * 用于传递源和目标语言被更改后的监听事件给调用模块
     */
    interface SelectedChangedListener {
        /**
         * Either value may be null, for example after an empty inputLangs list.
         */
        fun onSelectedChanged(src: Language?, tar: Language?)
    }
}
