/*
 * A modal loading indicator built on LoadingDialog2. Each constructor chain ends in a single
 * initView call. initView inflates dialog_loading at wrap-content size and turns off cancelling by
 * back press or outside touch. The static show helper creates and shows the dialog in one step, or
 * returns null when the activity is already destroyed.
 */
package ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lib.base.R

class LoadingDialog : LoadingDialog2 {

    companion object {

        @JvmStatic
        fun show(activity: Activity): LoadingDialog? {
            // Showing a window for a destroyed activity fails in the window manager, so callers
            // must handle the null result.
            if (activity.isDestroyed) {
                return null
            }
            val d = LoadingDialog(activity)
            d.show()
            return d
        }
    }

    constructor(context: Context) : this(context, R.style.Dialog_Loading)
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(
        context: Context,
        cancelable: Boolean
    ) : this(context, cancelable, null)

    /**
     * The cancelable argument has no effect, because initView runs after super and calls
     * setCancelable(false). The listener fires only when cancel() is called from code.
     */
    constructor(
        context: Context, cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        initView()
    }


    private fun initView() {
        // Inflated with a null parent, so the root layout params in the XML are dropped; the
        // explicit WRAP_CONTENT params supply them.
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        // The window fits the inflated layout.
        this.setContentView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

}
