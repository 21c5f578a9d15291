/*
 * Route paths and display names for the services components expose to each other, kept in pairs
 * such as PATH_MAIN and NAME_MAIN. Every path sits under the "/service/" prefix.
 */
package com.lib.service.constant

/**
 * DSC: 组件间服务常量
 */

interface ServicesRoute {
    companion object {


        const val PATH_STATISTICS = "/service/statistics"
        const val NAME_STATISTICS = "统计服务"


        /**
         * GROUP is interpolated only into PATH_RN, giving "/service/rn". The other paths spell the
         * prefix out literally, so changing GROUP moves only the RN route.
         */
        private const val GROUP = "service"


        /**
         * 主服务.
         */
        const val PATH_MAIN = "/service/main"
        const val NAME_MAIN = "主服务"


        /**
         * 配置服务.
         */
        const val PATH_CONFIG = "/service/config"
        const val NAME_CONFIG = "配置服务"


        /**
         * RN 服务.
         */
        const val PATH_RN = "/$GROUP/rn"
        const val NAME_RN = "RN服务"


        /**
         * Web 服务.
         */
        const val PATH_WEB = "/service/web"
        const val NAME_WEB = "Web服务"

        /**
         * Download 服务 提供下载服务
         */
        const val PATH_DOWNLOAD = "/service/download"
        const val NAME_DOWNLOAD = "下载服务"

        /**
         * 账号 服务 提供账号服务.
         */
        const val PATH_ACCOUNT = "/service/account"
        const val NAME_ACCOUNT = "账号服务"
    }
}
