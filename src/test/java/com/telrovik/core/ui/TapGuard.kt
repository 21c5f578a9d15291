package com.telrovik.core.ui

import android.os.Looper
import android.view.View
import com.lib.base.util.ClickUtils
import org.robolectric.Shadows.shadowOf

/** The guard's clock starts again with each test; its last tap is put back to none. */
internal fun openTapGuard() =
    ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)

/** A tap past the app's double-tap guard (ClickUtils: 500 ms since the last tap anywhere). */
internal fun press(view: View) {
    openTapGuard()
    view.performClick()
}

/** Runs the main looper until done() holds, at most tries times 10 ms. */
internal fun idleUntil(tries: Int, done: () -> Boolean) {
    for (i in 0 until tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}
