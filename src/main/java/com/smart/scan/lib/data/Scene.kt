/*
 * Holds one scene recognition result: a tag, a score, a category and optional baike data. The four
 * fields are parcelled in a fixed order. optName returns the tag with null mapped to an empty
 * string, and optBaikeInfo hands back the attached data. cate is parcelled but no accessor returns
 * it, and position is always null.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

/**
 * 场景识别(旧)数据结构
 */
@NotProguard
data class Scene(
    private var tag: String? = "",
    private var score: Float = 0F,
    private var cate: String? = "",
    private var baikeInfo: BaikeData? = null
) : OutputItemData {

    companion object {
        @JvmField
        val CREATOR = SceneCreator()
    }

    /**
     * Reads back in writeToParcel order. The baike data is read with its own class loader so that
     * the nested Parcelable can be recreated, and a null written there reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readParcelable(BaikeData::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeFloat(score)
        parcel.writeString(cate)
        parcel.writeParcelable(baikeInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun optName(): String {
        return tag ?: ""
    }

    override fun optType(): String {
        return super.optType()
    }

    override fun optCalorie(): String {
        return super.optCalorie()
    }

    override fun optBaikeInfo(): BaikeData? {
        return baikeInfo
    }

    override fun optOtherInfo(): String? {
        return super.optOtherInfo()
    }

    override fun optPosition(): RectF? {
        return null
    }

    override fun optScore(): Float {
        return score
    }


    class SceneCreator() : Parcelable.Creator<Scene> {
        override fun createFromParcel(parcel: Parcel): Scene {
            return Scene(parcel)
        }

        override fun newArray(size: Int): Array<Scene?> {
            return arrayOfNulls(size)
        }
    }
}
