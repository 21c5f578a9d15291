package com.telrovik.core.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lib.base.util.ClickUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The guard's clock starts again with each test; its last tap is put back to none. */
internal fun openTapGuard() =
    ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)

/** A tap past the app's double-tap guard (ClickUtils: 500 ms since the last tap anywhere). */
internal fun press(view: View) {
    // Reset first: the guard's last tap is shared by every view, so a tap within 500 ms of any
    // earlier one, even in an earlier test, would be dropped.
    openTapGuard()
    view.performClick()
}

/** Runs the main looper until done() holds, at most tries times 10 ms. */
internal fun idleUntil(tries: Int, done: () -> Boolean) {
    // Returns quietly when the tries run out, so the caller's own assert reports the failure.
    for (i in 0 until tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}

/** The card (the parent of the text) with this title under root, or null. */
internal fun findCard(root: View, title: String): View? {
    if (root is TextView && root.text == title) return root.parent as View
    // Searches depth-first, and the first matching text wins.
    if (root is ViewGroup) for (i in 0 until root.childCount) findCard(root.getChildAt(i), title)?.let { return it }
    return null
}

/** ARouter keeps the first Application it was given (one a process on a device); each test has a new one. */
internal fun giveARouterThisApp() =
    Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
