package com.lib.service.constant

/**
 * DSC: 统一页面路由
 */

interface ActivityRoute {
    /**
     * Paths here share the "activity" group, separate from service paths.
     */
    companion object {

        /**
         * Private prefix; each path below is built as "/activity/<name>".
         */
        private const val GROUP = "activity"

        /**
         *  RN 页面
         */
        const val PATH_RN = "/$GROUP/rn"

        /**
         *  H5 页面
         */
        const val PATH_H5 = "/$GROUP/h5"
    }
}
