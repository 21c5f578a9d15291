package app.feature.data

import com.telrovik.core.bean.FeaturesInfoEntity

/**
 * itemKind is the view type given by the grouping functions: 3, 4, 7 or 5.
 */
data class FeatureGroupData(
    val category: String?,
    val itemKind: Int = 0,
    val useResFlag: Boolean = false,
    val list: MutableList<FeaturesInfoEntity>? = ArrayList()
)
