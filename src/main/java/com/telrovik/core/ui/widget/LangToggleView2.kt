/*
 * Reuses the parent's language pair logic with another layout, and also opens the source and
 * target choosers when their container views are tapped.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.lib.base.util.ktx.lazyView
import com.telrovik.R

class LangToggleView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LangToggleView(context, attrs, defStyleAttr) {


    /**
     * A plain getter that returns a constant, so it already works when the parent's init reads it
     * during construction.
     */
    override val layoutId: Int
        get() = R.layout.layout_lang_toggle_2

    private val llSrcLang: View by lazyView(R.id.ll_src_lang)
    private val llTarLang: View by lazyView(R.id.ll_tar_lang)

    /**
     * Runs after the parent's init has inflated the layout, so these views resolve.
     */
    init {

        llSrcLang.setOnClickListener {
            showSrcChooser()
        }

        llTarLang.setOnClickListener {
            showTarChooser()
        }


    }


}
