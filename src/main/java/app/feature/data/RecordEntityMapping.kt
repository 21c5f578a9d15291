/*
 * Copies a record's five group and function fields into a FeatureEntryData, in constructor order.
 */
package app.feature.data

import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.dao.RecordEntity

fun RecordEntity.toFeatureEntryData(): FeatureEntryData {
    return FeatureEntryData(groupType, groupName, funcName, type, statisticsType)
}
