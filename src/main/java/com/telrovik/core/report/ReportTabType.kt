/*
 * Groups the string constants for cold and hot launch tab types.
 */
package com.telrovik.core.report

interface ReportTabType {

    companion object {
        const val COLD_LAUNCH = "coldlaunch"
        const val HOT_LAUNCH = "hotlaunch"
    }
}
