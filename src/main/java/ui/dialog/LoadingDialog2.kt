/*
 * Opens the library's dialog types and gives Java and Kotlin code one static way to show the
 * loading dialog.
 */
package ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

/**
 * Base of the app's dialogs; showLoading shows the library's loading dialog.
 */
open class LoadingDialog2 : Dialog {

    companion object {
        @JvmStatic
        fun showLoading(activity: Activity): LoadingDialog2? = LoadingDialog.show(activity)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context, cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)
}
