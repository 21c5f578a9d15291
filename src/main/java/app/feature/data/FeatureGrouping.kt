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
    // Groups follow the order in which each category first appears in the input.
    return ArrayList<FeatureGroupData>().apply {
        categorys.forEach { category ->
            add(FeatureGroupData(category, list = map[category], useResFlag = useRes))
        }
    }
}

fun List<FeaturesInfoEntity>.groupByStyle(useRes: Boolean): MutableList<FeatureGroupData> {
    val l1 = mutableListOf<FeaturesInfoEntity>()
    val l2 = mutableListOf<FeaturesInfoEntity>()
    val l3 = mutableListOf<FeaturesInfoEntity>()
    val l4 = mutableListOf<FeaturesInfoEntity>()
    // Features whose style is not 1 to 4 are dropped.
    this.forEach { feature ->
        when (feature.style) {
            1 -> l1.add(feature)
            2 -> l2.add(feature)
            3 -> l3.add(feature)
            4 -> l4.add(feature)
        }
    }
    return ArrayList<FeatureGroupData>().apply {
        // Styles 1, 2 and 4 each form one group named after the category of its first feature, in
        // the order 1, 2, 4.
        if (l1.isNotEmpty()) {
            add(FeatureGroupData(l1[0].category, 3, useRes, l1))
        }
        if (l2.isNotEmpty()) {
            add(FeatureGroupData(l2[0].category, 4, useRes, l2))
        }
        if (l4.isNotEmpty()) {
            add(FeatureGroupData(l4[0].category, 7, useRes, l4))
        }
        var category = ""
        var data: FeatureGroupData? = null
        // Style 3 starts a new group whenever a non-empty category differs from the previous one.
        // Features before the first named category are dropped, and a later feature with an empty
        // category joins the current group.
        l3.forEachIndexed { index, featuresInfoEntity ->
            if (!featuresInfoEntity.category.isNullOrEmpty() && featuresInfoEntity.category != category) {
                if (null != data) {
                    add(data!!)
                }
                category = featuresInfoEntity.category!!
                data = FeatureGroupData(category, 5, useRes)
            }
            data?.list?.add(featuresInfoEntity)
            // Adds the last open group after the final element, since a group is otherwise added
            // only when the next one starts.
            if (data != null && index == l3.size - 1 && !contains(data)) {
                add(data!!)
            }
        }
    }
}
