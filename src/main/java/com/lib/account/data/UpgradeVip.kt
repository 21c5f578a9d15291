/*
 * Carries one offer record of eleven fields: a plan string, an integer type, several text fields,
 * two Double prices and an optional array of payment-type strings. Instances cross Android
 * component boundaries through Parcel, where the secondary constructor reads the fields in exactly
 * the order writeToParcel writes them. They can also be turned into a Gson JsonObject. Equality
 * and hashing are written out by hand so that the payment-type array is compared by content rather
 * than by reference.
 */
package com.lib.account.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard

@NotProguard
data class UpgradeVip(
    var vipPlan: String? = "",
    var vipType: Int = 0,
    var title: String? = "",
    var subTitle: String? = "",
    var price: Double = 0.0,
    var originalPrice: Double = 0.0,
    var priceDesc: String? = "",
    var desc: String? = "",
    var corner: String? = "",
    var payBtn:String? = "",
    var payTypeList:Array<String>? = null,
) : Parcelable {
    /**
     * Rebuilds an instance from a Parcel. Each read must keep the same position and type as the
     * matching write in writeToParcel, or every later field is read from the wrong bytes.
     * createStringArray returns null when a null array was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArray(),
    )

    /**
     * Replaces the generated equality, because a data class compares array properties by
     * reference. Here, two offers holding separately built but identical payTypeList arrays are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpgradeVip

        if (vipPlan != other.vipPlan) return false
        if (vipType != other.vipType) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (price != other.price) return false
        if (originalPrice != other.originalPrice) return false
        if (priceDesc != other.priceDesc) return false
        if (desc != other.desc) return false
        if (corner != other.corner) return false
        if (payBtn != other.payBtn) return false

        // Two null arrays are equal, and exactly one null is not. Otherwise the arrays are
        // compared element by element, so ["a","b"] equals a fresh ["a","b"] but not ["b","a"].
        if (payTypeList != null) {
            if (other.payTypeList == null) return false
            if (!payTypeList.contentEquals(other.payTypeList)) return false
        } else if (other.payTypeList != null) return false

        return true
    }

    /**
     * Folds every field with the 31-multiplier pattern, using 0 for null values, to stay in step
     * with the field-by-field checks in equals.
     */
    override fun hashCode(): Int {
        var result = vipPlan?.hashCode() ?: 0
        result = 31 * result + vipType
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + price.hashCode()
        result = 31 * result + originalPrice.hashCode()
        result = 31 * result + (priceDesc?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (corner?.hashCode() ?: 0)
        result = 31 * result + (payBtn?.hashCode() ?: 0)
        // contentHashCode combines the element hashes, so arrays with equal content contribute the
        // same number; a null array contributes 0.
        result = 31 * result + (payTypeList?.contentHashCode() ?: 0)
        return result
    }

    /**
     * Builds a Gson object with one property per field, keyed by the field's name. Gson's
     * addProperty stores a null String as JSON null.
     */
    fun toJsonObject(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("vipPlan", vipPlan)
        jsonObject.addProperty("vipType", vipType)
        jsonObject.addProperty("title", title)
        jsonObject.addProperty("subTitle", subTitle)
        jsonObject.addProperty("price", price)
        jsonObject.addProperty("originalPrice", originalPrice)
        jsonObject.addProperty("priceDesc", priceDesc)
        jsonObject.addProperty("desc", desc)
        jsonObject.addProperty("corner", corner)
        jsonObject.addProperty("payBtn", payBtn)
        // payTypeList is always emitted as an array. A null list produces an empty [], so the
        // resulting JSON cannot tell null apart from empty.
        val jsonArray = JsonArray()
        payTypeList?.forEach {
            jsonArray.add(it)
        }
        jsonObject.add("payTypeList", jsonArray)
        return jsonObject

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order. Adding or reordering a field needs the same change
     * in the Parcel constructor. flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vipPlan)
        parcel.writeInt(vipType)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeDouble(price)
        parcel.writeDouble(originalPrice)
        parcel.writeString(priceDesc)
        parcel.writeString(desc)
        parcel.writeString(corner)
        parcel.writeString(payBtn)
        parcel.writeStringArray(payTypeList)
    }

    /**
     * The companion is named CREATOR so that it surfaces as the static CREATOR field Android looks
     * up for Parcelable types. newArray returns an all-null array for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<UpgradeVip> {
        override fun createFromParcel(parcel: Parcel): UpgradeVip {
            return UpgradeVip(parcel)
        }

        override fun newArray(size: Int): Array<UpgradeVip?> {
            return arrayOfNulls(size)
        }
    }
}
