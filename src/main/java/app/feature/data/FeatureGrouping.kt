/*
 * Builds display groups from a feature list. groupByCategory makes one group per distinct category
 * in first-seen order, with empty categories sharing an empty-string key. groupByStyle gives
 * styles 1, 2 and 4 one group each, with view types 3, 4 and 7, then splits style 3 into
 * consecutive category runs of type 5. Both pass useRes to every group.
 */
package app.feature.data

import android.text.TextUtils
import com.telrovik.core.bean.FeaturesInfoEntity

fun List<FeaturesInfoEntity>.groupByCategory(useRes: Boolean): MutableList<FeatureGroupData> {
    val categorys = mutableListOf<String>()
    val map = mutableMapOf<String, MutableList<FeaturesInfoEntity>>()
    this.forEach { feature ->
        val category = if (TextUtils.isEmpty(feature.category)) "" else feature.category
        if (!categorys.contains(category)) {
            categorys.add(category)
        }
        val data = map[category] ?: mutableListOf()
        data.add(feature)
        map[category] = data
    }
    return ArrayList<FeatureGroupData>().apply {
        categorys.forEach { category ->
            add(FeatureGroupData(category, list = map[category], useResFlag = useRes))
        }
    }
}

fun List<FeaturesInfoEntity>.groupByStyle(useRes: Boolean): MutableList<FeatureGroupData> {
    val style1Features = mutableListOf<FeaturesInfoEntity>()
    val style2Features = mutableListOf<FeaturesInfoEntity>()
    val style3Features = mutableListOf<FeaturesInfoEntity>()
    val style4Features = mutableListOf<FeaturesInfoEntity>()
    this.forEach { feature ->
        when (feature.style) {
            1 -> style1Features.add(feature)
            2 -> style2Features.add(feature)
            3 -> style3Features.add(feature)
            4 -> style4Features.add(feature)
        }
    }
    // Groups are added in the order style 1, 2, 4, then the style 3 runs; features with any other
    // style are left out.
    return ArrayList<FeatureGroupData>().apply {
        if (style1Features.isNotEmpty()) {
            add(FeatureGroupData(style1Features[0].category, 3, useRes, style1Features))
        }
        if (style2Features.isNotEmpty()) {
            add(FeatureGroupData(style2Features[0].category, 4, useRes, style2Features))
        }
        if (style4Features.isNotEmpty()) {
            add(FeatureGroupData(style4Features[0].category, 7, useRes, style4Features))
        }
        var category = ""
        var data: FeatureGroupData? = null
        // A new run starts only at a non-empty category that differs from the last one.
        // Empty-category items join the current run, or are dropped before the first one. For
        // example, A, A, B, A gives A(2), B(1), A(1).
        style3Features.forEachIndexed { index, featuresInfoEntity ->
            if (!featuresInfoEntity.category.isNullOrEmpty() && featuresInfoEntity.category != category) {
                if (null != data) {
                    add(data!!)
                }
                category = featuresInfoEntity.category!!
                data = FeatureGroupData(category, 5, useRes)
            }
            data?.list?.add(featuresInfoEntity)
            // The final run is added only at the last index.
            if (data != null && index == style3Features.size - 1 && !contains(data)) {
                add(data!!)
            }
        }
    }
}
