/*
 * Converts density-independent pixels to screen pixels using the display metrics from the given
 * context's resources.
 */
package app.media

import android.content.Context
import android.util.TypedValue

object DpConverter {
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context!!.resources.displayMetrics
        )
    }
}
