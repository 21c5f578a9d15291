/*
 * Integer VIP state codes: 0 not VIP, 1 active VIP, 2 VIP expired.
 */
package com.lib.service.constant

/**
 * DSC: VIP 状态枚举
 */

interface VipStatus {
    companion object {
        /**
         * 非VIP.
         */
        const val NO_VIP: Int = 0

        /**
         * VIP.
         */
        const val VIP: Int = 1

        /**
         * VIP过期.
         */
        const val VIP_EXPIRE: Int = 2
    }
}
