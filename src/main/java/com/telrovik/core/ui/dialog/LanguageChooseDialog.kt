/*
 * Lets the user pick one Language from a bottom list, marks the current one, and reports the
 * tapped one before closing. show2 is the entry point: it stores the list, the current choice and
 * both listeners, and then calls the overridden show. That show hands the stored list to the
 * adapter, because the adapter was built during construction, before any list was set. Rows are
 * matched to the current choice by code, and a tap notifies the listener and then dismisses the
 * dialog.
 */
package com.telrovik.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.util.ScreenUtils
import com.telrovik.R
import com.telrovik.core.bean.Language
import ui.dialog.LoadingDialog2

class LanguageChooseDialog : LoadingDialog2 {
    private var languages: List<Language>? = null
    /**
     * The selection is compared only by code, so a different instance that carries the same code
     * still gets the tick.
     */
    private var selectedLanguage: Language? = null
    private var listener: OnClickListener? = null
    private var adapter: BaseQuickAdapter<Language, BaseViewHolder>? = null

    constructor(context: Context) : this(context, R.style.Dialog_Common)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setupWindow()
    }

    constructor(context: Context, cancelable: Boolean) : this(context, cancelable, null)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setupWindow()
    }

    companion object {
        /**
         * show2 returns nothing, so callers learn that the dialog has closed only through
         * dismissListener.
         */
        fun show2(
            context: Activity,
            languages: List<Language>?,
            selectedItem: Language?,
            listener: OnClickListener?,
            dismissListener: DialogInterface.OnDismissListener?
        ) {
            val dialog = LanguageChooseDialog(context)
            dialog.setLanguages(languages)
            dialog.setSelectedLanguage(selectedItem)
            dialog.setOnClickListener(listener)
            dialog.setOnDismissListener(dismissListener)
            dialog.show()
        }
    }

    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_anim_bottom)
        }
        // The sheet takes the full screen width and a fixed height of 388 dp.
        val layoutParams = ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(388))
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_language_choose, null, false)
        setContentView(dialogView, layoutParams)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<RecyclerView>(R.id.rv_langs).apply {
            layoutManager = LinearLayoutManager(this@LanguageChooseDialog.context)
            // The adapter is built with languages, which is still null here, because setupWindow
            // runs from the constructor before setLanguages; the real list is passed in show.
            adapter = object : BaseQuickAdapter<Language, BaseViewHolder>(
                R.layout.item_language_choose,
                languages,
            ) {
                override fun convert(holder: BaseViewHolder, item: Language?) {
                    val language = item ?: return
                    holder.setText(R.id.tv_name, language.name)
                    holder.getView<ImageView>(R.id.iv_selected)?.apply {
                        // GONE rather than INVISIBLE removes the tick's space on rows that are not
                        // selected.
                        visibility = if (language.code == selectedLanguage?.code) {
                            View.VISIBLE
                        } else View.GONE
                    }
                    holder.getView<View>(R.id.vg_item_root)?.apply {
                        setOnClickListener {
                            // The click listener runs before dismiss, so a dismiss listener set
                            // through show2 is reached after the choice has been reported.
                            listener?.onClicked(language)
                            this@LanguageChooseDialog.dismiss()
                        }
                    }
                }
            }.also { this@LanguageChooseDialog.adapter = it }
        }
    }

    fun interface OnClickListener {
        fun onClicked(language: Language)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    override fun show() {
        // This must run before super.show so that the rows are filled from the list given to
        // show2.
        adapter?.setNewData(languages)
        super.show()
    }

    private fun setLanguages(languages: List<Language>?) {
        this.languages = languages
    }

    private fun setSelectedLanguage(selectedLanguage: Language?) {
        this.selectedLanguage = selectedLanguage
    }
}
