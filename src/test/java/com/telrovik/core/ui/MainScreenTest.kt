package com.telrovik.core.ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import com.telrovik.R
import com.telrovik.core.ui.dialog.RenameDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen: its tabs, feature cards and the records tab's rename. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun renameRefusesAnEmptyNameAndHandsOnAGivenOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var renamed: String? = null
        RenameDialog.show(activity, "", object : RenameDialog.OnClickListener {
            override fun onClicked(value: String) {
                renamed = value
            }
        })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(renamed)
        assertTrue(dialog.isShowing)
        assertEquals("名称不能为空~", ShadowToast.getTextOfLatestToast())

        Thread.sleep(600) // past ClickUtils' 500 ms debounce
        dialog.findViewById<EditText>(R.id.et_input).setText("minutes")
        dialog.findViewById<android.view.View>(R.id.tv_sure).performClick()
        assertEquals("minutes", renamed)
        assertTrue(!dialog.isShowing)
    }
}
