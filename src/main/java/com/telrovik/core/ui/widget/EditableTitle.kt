/*
 * Shows a page title with a back button and an edit icon, and switches in place to a text field
 * where the user can rename the title. Editing starts from the icon or from startEditing(). It
 * ends when the root is clicked, when the field loses focus or when finishEditing() is called, but
 * a blank entry keeps the field open. Only a committed edit reaches the OnTitleChangedListener,
 * while setTitle() updates the display without calling it.
 */
package com.telrovik.core.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyView
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R

class EditableTitle : FrameLayout, View.OnClickListener {

    private val ivBack: ImageView by lazyView(R.id.iv_back)
    private val llEditableTitle: LinearLayout by lazyView(R.id.ll_editable_title)
    private val tvEditableTitle: TextView by lazyView(R.id.tv_editable_title)
    private val ivEditTitle: ImageView by lazyView(R.id.iv_edit_title)
    private val etInputTitle: EditText by lazyView(R.id.et_input_title)

    private var onTitleChangedListener: OnTitleChangedListener? = null

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {

        // Property initializers run before this body, so mTitle is already empty here and
        // refreshTitleView() hides the edit icon.
        LayoutInflater.from(context).inflate(R.layout.layout_editable_title, this, true)
        setOnClickListener { onRootClick(it) }
        ivBack.setOnClickListener(this)
        ivEditTitle.setOnClickListener(this)
        refreshTitleView()
        etInputTitle.setOnFocusChangeListener { v, hasFocus -> onEditFocusChanged(v, hasFocus) }
    }

    private fun onRootClick(view: View) = finishEditing()

    private fun onEditFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            finishEditing()
        }
    }

    private fun navigateBack() {
        // Only a context that is itself an Activity is handled, and any other context leaves the
        // back icon with no effect.
        if (context is Activity) {
            (context as Activity).onBackPressed()
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)




    private fun refreshTitleView() {
        tvEditableTitle.text = mTitle
        // With an empty title the edit icon is hidden, so editing can then begin only through
        // startEditing().
        if (mTitle.isEmpty()) {
            ivEditTitle.visibility = View.GONE
        } else {
            ivEditTitle.visibility = View.VISIBLE
        }
    }

    fun startEditing() {
        if (etInputTitle.visibility != View.VISIBLE) {
            etInputTitle.setText(tvEditableTitle.text)
            etInputTitle.visibility = View.VISIBLE
            etInputTitle.setSelectAllOnFocus(true)
            etInputTitle.requestFocus()
            // Selects the whole copied title explicitly as well, so that typing replaces it.
            etInputTitle.setSelection(0, tvEditableTitle.text.length)
            llEditableTitle.visibility = View.GONE
            ivBack.visibility = View.GONE
        }
    }

    fun finishEditing() {
        if (etInputTitle.visibility == View.VISIBLE) {
            val newTitle: String = etInputTitle.textOrEmpty()
            // A blank or whitespace-only title shows a toast and leaves editing mode on. Otherwise
            // the untrimmed text is stored and passed to the listener.
            if (newTitle.trim().isEmpty()) {
                ToastCompat.showShortToast(R.string.tip_empty_title)
                return
            }
            etInputTitle.visibility = View.GONE
            ivBack.visibility = View.VISIBLE
            llEditableTitle.visibility = View.VISIBLE
            mTitle = newTitle
            onTitleChangedListener?.onTitleChanged(newTitle)
        }
    }

    fun getOnTitleChangedListener(): OnTitleChangedListener? {
        return onTitleChangedListener
    }

    fun getTitle(): String {
        return mTitle
    }

    override fun onClick(view: View?) {
        // When ClickUtils.isFastClick() reports true, the click is dropped.
        if (ClickUtils.isFastClick()) {
            return
        }

        when (view?.id) {
            R.id.iv_back -> {
                navigateBack()
            }

            R.id.iv_edit_title -> {
                startEditing()
            }
        }
    }



    fun setOnTitleChangedListener(onTitleChangedListener: OnTitleChangedListener?) {
        this.onTitleChangedListener = onTitleChangedListener
    }

    fun setTitle(value: String) {
        // Goes through the mTitle setter, which refreshes the view but does not call the listener.
        mTitle = value
    }

    private var mTitle: String = ""
        set(value) {
            field = value
            refreshTitleView()
        }

    interface OnTitleChangedListener {
        fun onTitleChanged(newTitle: String)
    }
}
