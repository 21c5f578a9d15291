/*
 * Groups ten user and membership fields, including an optional nested UpgradeVip. Equality and
 * hashing are written out by hand over all ten fields, and the nested offer is compared through
 * its own content-aware equals.
 */
package com.lib.account.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class UserInfoData(
    var uid: String? = "",
    var userNo: String = "",
    var passid: Int = 0,
    var nickname: String? = "",
    var avatar: String? = "",
    var vipPlan: String? = "",
    var vipStatus: Int = 0,
    var vipStartDate: String? = "",
    var vipEndDate: String? = "",
    var upgradeVip: UpgradeVip? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfoData) return false

        if (uid != other.uid) return false
        if (userNo != other.userNo) return false
        if (passid != other.passid) return false
        if (nickname != other.nickname) return false
        if (avatar != other.avatar) return false
        if (vipPlan != other.vipPlan) return false
        if (vipStatus != other.vipStatus) return false
        if (vipStartDate != other.vipStartDate) return false
        if (vipEndDate != other.vipEndDate) return false
        // Delegates to UpgradeVip.equals, so two users whose offers hold separate but identical
        // payment-type arrays still compare equal.
        if (upgradeVip != other.upgradeVip) return false

        return true
    }

    override fun hashCode(): Int {
        // uid is nullable, and Kotlin's hashCode on a nullable receiver yields 0 for null. This
        // matches the explicit ?: 0 used for the other nullable fields.
        var result = uid.hashCode()
        result = 31 * result + userNo.hashCode()
        // For an Int, hashCode is the value itself, so passid 42 adds exactly 42 at this step.
        result = 31 * result + passid.hashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (vipPlan?.hashCode() ?: 0)
        result = 31 * result + vipStatus.hashCode()
        result = 31 * result + (vipStartDate?.hashCode() ?: 0)
        result = 31 * result + (vipEndDate?.hashCode() ?: 0)
        result = 31 * result + (upgradeVip?.hashCode() ?: 0)
        return result
    }


}
