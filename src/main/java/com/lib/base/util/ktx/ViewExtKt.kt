/*
 * Null-tolerant helpers for Android dialogs, activities and views: show or dismiss a dialog and
 * finish an activity without letting exceptions escape, look views up by id eagerly or lazily, and
 * toggle enabled state together with alpha. The trailing @JvmName functions forward to the
 * extensions, taking the receiver as the first argument.
 */
package com.lib.base.util.ktx

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lib.base.ui.fragment.IRootView

/**
 * Returns false only when dismiss threw; the stack trace is printed and the exception is not
 * rethrown.
 */
fun Dialog.dismissSafely(): Boolean {
    try {
        this.apply {
            dismiss()
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        return false
    }
    return true
}

fun Dialog.showSafely(): Boolean {
    try {
        this.apply { show() }
    } catch (t: Throwable) {
        t.printStackTrace()
        return false
    }
    return true
}

/**
 * 目标Activity如果不为空，且没有finish, 且没有销毁，则finish
 */
fun Activity?.finishSafely() {
    if (this != null && !isFinishing && !isDestroyed) {
        try {
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * True only for a non-null activity that is neither finishing nor destroyed, the same test
 * finishSafely applies before calling finish.
 */
fun Activity?.isAlive(): Boolean = if (this == null) false else if (isFinishing) false else !isDestroyed

/**
 * Activity找到控件
 */
fun <T : View> Activity.findActivityView(id: Int): T {
    return findViewById<View>(id) as T
}

/**
 * View找到控件
 */
fun <T : View> View.findView(id: Int): T = findViewById<View>(id) as T

fun <T : View> IRootView.findRootView(id: Int): T? {
    return rootView()?.findViewById(id)
}

/**
 * Activity找到控件
 */
fun <T : View> Activity.lazyActivityView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

/**
 * Dialog找到控件
 */
fun <T : View> Dialog.findDialogView(id: Int): T = findViewById<View>(id) as T

/**
 * Dialog找到控件
 */
fun <T : View> Dialog.lazyDialogView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

/**
 * The lookup runs on the first read of value, so the view holding id must exist by then; whatever
 * is found, even null, is cached for later reads.
 */
fun <T : View> View.lazyView(id: Int): Lazy<T> {
    return lazy { findViewById(id) }
}

/**
 * rootView() is called on first read only; a null root gives a cached null that later reads keep
 * returning.
 */
fun <T : View> IRootView.lazyRootView(id: Int): Lazy<T?> {
    return lazy { rootView()?.findViewById(id) }
}

fun EditText?.textOrEmpty(): String {
    return this?.text?.toString() ?: ""
}

inline fun <reified T : ViewModel> ComponentActivity.getViewModel(clazz: Class<T>): T? {
    // ViewModelProvider scoped to this activity hands back the same instance for repeated calls
    // with the same class.
    return ViewModelProvider(this).get(clazz)
}

fun View?.setEnabledWithAlpha(enabled: Boolean) = if (enabled) enableView() else disableView()

fun View?.enableView() {
    if (this == null) {
        return
    }
    isEnabled = true
    alpha = 1F
}

fun View?.disableView() {
    if (this == null) {
        return
    }
    isEnabled = false
    // Disabled views are drawn at half opacity, and enableView restores full opacity.
    alpha = 0.5F
}

fun ScrollView?.scrollToEnd(smooth: Boolean = false) {
    if (this == null || childCount <= 0) {
        return
    }
    if (smooth) {
        // Scrolls so the child's bottom meets the viewport's bottom, e.g. a 1500 px child in a 600
        // px view scrolls to 900; content that fits gives off <= 0 and the position is left
        // unchanged.
        val off: Int = getChildAt(0).measuredHeight - height
        if (off > 0) {
            smoothScrollTo(0, off)
        }
    } else {
        fullScroll(ScrollView.FOCUS_DOWN)
    }
}

// plain-call forms of the extensions above, as the feature screens call them
@JvmName("lazyActivityViewOf") fun <T : View> lazyActivityView(activity: Activity, id: Int): Lazy<T> = activity.lazyActivityView(id)
@JvmName("getViewModelOf") inline fun <reified T : ViewModel> getViewModel(activity: ComponentActivity, clazz: Class<T>): T? = activity.getViewModel(clazz)
@JvmName("findViewOf") fun <T : View> findView(view: View, id: Int): T = view.findView(id)
@JvmName("scrollToEndOf") fun scrollToEnd(view: ScrollView?, smooth: Boolean) = view.scrollToEnd(smooth)
@JvmName("finishSafelyOf") fun finishSafely(activity: Activity?) = activity.finishSafely()
