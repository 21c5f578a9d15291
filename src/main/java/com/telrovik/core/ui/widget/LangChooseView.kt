/*
 * Shows the chosen language name next to an arrow, and on click opens a popup grid of langs from
 * which one can be picked. Assigning langs selects its first entry at once, and picking a grid
 * item selects that item and dismisses the popup. Each selection updates the label and calls
 * selectedChangedListener. The arrow turns 180 degrees while a popup is open and turns back when
 * it is dismissed. The listener should be set before langs, because the first-entry selection in
 * the langs setter calls it straight away.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.util.ClickUtils
import com.lib.base.util.ScreenUtils
import com.lib.base.util.ktx.lazyView
import com.telrovik.R
import com.telrovik.core.bean.Language

/**
 * 语言选择下拉框
 */
class LangChooseView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, @AttrRes defStyle: Int = 0): ConstraintLayout(context, attributeSet, defStyle) {

    interface SelectedChangedListener {
        fun onSelectedChanged(language: Language)
    }

    private val arrowLazy = lazyView<ImageView>(R.id.iv_arrow)
    private val chooseTextLazy = lazyView<TextView>(R.id.tv_lang_chose)

    private val ivArrow get() = arrowLazy.value
    private val tvLangChose get() = chooseTextLazy.value

    var langs: List<Language>? = null
        set(value) {
            field = value
            // A null or empty list keeps the previous selection and label.
            value?.getOrNull(0)?.let { applySelection(it) }
        }

    private var popupWindow: PopupWindow? = null
    private var selectedLanguage: Language? = null

    var selectedChangedListener: SelectedChangedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lang_choose, this, true)
        setOnClickListener {
            // Clicks that ClickUtils.isFastClick reports as too quick are dropped, so a burst of
            // taps does not stack popups.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            showPopup()
        }
    }

    /**
     * 应用语言选择结果
     */
    private fun applySelection(item: Language) {
        selectedLanguage = item
        tvLangChose.text = item.name

        selectedChangedListener?.onSelectedChanged(selectedLanguage!!)
    }

    /**
     * 显示PopupWindow
     */
    private fun showPopup() {
        // Each click builds a fresh view, adapter and window, and the popupWindow field ends up
        // pointing at the newest one.
        val popup = LayoutInflater.from(context).inflate(R.layout.layout_langs_choose_popup, null, false)
        val rvList = popup.findViewById<RecyclerView>(R.id.rv_lang_list)
        val ivClose = popup.findViewById<ImageView>(R.id.iv_popup_close)
        ivClose?.setOnClickListener {
            popupWindow?.dismiss()
        }
        rvList.layoutManager = GridLayoutManager(context, 4)
        // The adapter is given the langs value present when the popup opens; later assignments do
        // not reach an open grid.
        rvList.adapter = object : BaseQuickAdapter<Language, BaseViewHolder>(R.layout.item_lang_choose_popup, langs) {
            override fun convert(helper: BaseViewHolder, item: Language?) {
                item ?: return
                helper.setText(R.id.tv_name, item?.name ?: "")
                // The handler is set on every bind and captures that row's item, so a recycled row
                // selects the language it currently shows.
                helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                    applySelection(item)
                    popupWindow?.dismiss()
                }
            }
        }

        // 使用软件层绘制
        popup.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // 设置PopupWindow尺寸
        val popupWidth = ScreenUtils.dp2px(244f)
        // The 244dp by 100dp size is fixed, so a grid with more rows than fit must scroll inside
        // this height.
        val popupHeight = ScreenUtils.dp2px(100f)

        // 创建PopupWindow
        val popupWindow = PopupWindow(popup, popupWidth, popupHeight).apply {
            isFocusable = true // 设置为可获取焦点
            // Outside touch is enabled together with a background drawable, so a tap outside the
            // window dismisses it.
            isOutsideTouchable = true // 点击外部消失
            setBackgroundDrawable(BitmapDrawable()) // 设置背景
            // 设置其他属性
            isClippingEnabled = false // 禁用内容裁剪
            // Every dismiss path (close icon, item pick or outside tap) passes through here, which
            // puts the arrow back to 0.
            setOnDismissListener {  ivArrow.rotation = 0f }
        }
        this.popupWindow = popupWindow
        // 让PopupWindow显示在当前View的下方
        popupWindow.showAsDropDown(this, -ScreenUtils.dp2px(145), 0)
        ivArrow.rotation = 180f
    }
}
