package app.feature.data

import android.text.TextUtils
import com.telrovik.core.bean.Anchormen

/**
 * Distinct categories from a list of [Anchormen], keeping first-appearance order.
 */
fun List<Anchormen>.toDistinctCategoryList(): MutableList<String> {
    val categories = mutableListOf<String>()
    this.forEach {
        // Null or empty categories are skipped; contains keeps each category once.
        if (!TextUtils.isEmpty(it.cate) && !categories.contains(it.cate)) {
            categories.add(it.cate!!)
        }
    }
    return categories
}
