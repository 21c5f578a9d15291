/*
 * Holds six nullable strings that describe a feature entry and passes them between Android
 * components as a Parcelable. It can also turn them into a RecordEntity, a Gson JsonObject or a
 * flat string map. The parcel constructor reads the strings in the same order that writeToParcel
 * writes them, so the two must change together. The getters further down only return these same
 * fields under other names.
 */
package com.telrovik.core.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.telrovik.core.dao.RecordEntity

data class FeatureEntryData(
    var groupType: String? = "",
    var groupName: String? = "",
    var featureName: String? = "",
    var type: String? = "",
    var statisticsType: String? = "",
    var tabType: String? = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FeatureEntryData> {
        override fun createFromParcel(parcel: Parcel): FeatureEntryData {
            return FeatureEntryData(parcel)
        }

        override fun newArray(size: Int): Array<FeatureEntryData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings back in field order, so any change of order in writeToParcel shifts every
     * value. A null read is accepted because every field is nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupType)
        parcel.writeString(groupName)
        parcel.writeString(featureName)
        parcel.writeString(type)
        parcel.writeString(statisticsType)
        parcel.writeString(tabType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * tabType is not carried into the entity, so it is lost on this conversion.
     */
    // the names the feature screens read these by
    val typeAlt get() = type
    val featureNameAlt get() = featureName
    val statisticsTypeAlt get() = statisticsType
    val groupTypeAlt get() = groupType
    val groupNameAlt get() = groupName
    val tabTypeAlt get() = tabType
    /**
     * detailTypeAlt and detailNameAlt return the same fields as typeAlt and featureNameAlt, and
     * entrySourceAlt and resultType both return tabType.
     */
    val detailTypeAlt get() = type
    val detailNameAlt get() = featureName
    val entrySourceAlt get() = tabType
    val resultType get() = tabType

    fun toRecordEntity(): RecordEntity {
        // featureName is passed to the entity's funcName parameter.
        return RecordEntity(type = type, funcName = featureName, groupType = groupType, groupName = groupName, statisticsType = statisticsType)
    }

    /**
     * A null field becomes JSON null here, while toMap turns it into an empty string.
     */
    fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("groupType", groupType)
            addProperty("groupName", groupName)
            addProperty("featureName", featureName)
            addProperty("type", type)
            addProperty("statisticsType", statisticsType)
            addProperty("tabType", tabType)
        }
    }

    /**
     * Every key is always present, with null stored as "". Most keys differ from the JSON names,
     * for example groupType goes under "key_group", but tabType keeps its own name.
     */
    fun toMap(): Map<String, String> {
        return HashMap<String, String>().apply {
            set("key_group", groupType ?: "")
            set("key_group_name", groupName ?: "")
            set("key_feature_name", featureName ?: "")
            set("key_type", type ?: "")
            set("key_statistics_type", statisticsType ?: "")
            set("tabType", tabType ?: "")
        }
    }
}
