/*
 * Wraps an optional CompositionContext as OutputData whose item list is always null, while bitmap
 * and result fall back to the interface defaults, and whose toString labels it ENData.
 */
package app.output.composition

import android.graphics.Bitmap
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.homework.en.CompositionContext
import com.smart.scan.lib.data.homework.math.Item

data class CompositionOutputData(var data: CompositionContext?) : OutputData<Item> {
    override fun optBitmap(): Bitmap? {
        return super.optBitmap()
    }

    override fun optItemList(): MutableList<Item>? {
        return null
    }

    override fun optResult(): String? {
        return super.optResult()
    }

    override fun toString(): String {
        return "ENData(data=$data)"
    }
}
