package app.feature.data

import com.telrovik.core.bean.FeaturesInfoEntity

/**
 * itemType is the view type given by the grouping functions: 3, 4, 7 or 5.
 */
data class FeatureGroupData(
    val category: String?,
    val itemType: Int = 0,
    val useRes: Boolean = false,
    val list: MutableList<FeaturesInfoEntity>? = ArrayList()
)
