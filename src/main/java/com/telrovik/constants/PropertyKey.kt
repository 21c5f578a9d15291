/*
 * Collects string keys for passing values between components, in two styles: camelCase values such
 * as statisticsType and key_ values such as key_statistics_type. Similar names are different keys,
 * so writer and reader must use the same constant.
 */
package com.telrovik.constants

/**
 * 属性键统一定义。
 */
interface PropertyKey {

    companion object {

        /**
         * TYPE (type) and KEY_TYPE (key_type) are separate keys and never match each other.
         */
        const val TYPE ="type"
        const val USE_RES = "useRes"

        const val KEY_TYPE = "key_type"

        /** 功能名称 */
        const val KEY_FEATURE_NAME = "key_feature_name"

        /** 单位 */
        const val KEY_UNIT = "key_unit"

        /** 分组类型 */
        const val KEY_GROUP_TYPE = "key_group"

        /** 分组名称 */
        const val KEY_GROUP_NAME = "key_group_name"

        const val STATISTICS_TYPE = "statisticsType"
        const val KEY_STATISTICS_TYPE = "key_statistics_type"
        const val FROM_S_TYPE = "fromSType"
        const val TAB_TYPE = "tabType"
        const val EXTRAS = "extras"
        const val PAGE_FROM = "pageFrom"
        const val PAGE_TAG = "pageTag"
        const val GROUP_NAME = "groupName"
        const val ACTIVE_TIME = "activeTime"
        const val LAUNCH_COUNT = "launchCount"
        const val NOT_USED = "notUsed"
        const val GROUP_TYPE = "groupType"
        const val MEDIA_TYPE = "mediaType"
        const val FEATURE_NAME = "featureName"
        const val SRC_EXT = "srcExt"
        const val AUDIO_PATH = "audioPath"
        const val RESULT_ID = "resultId"
        const val IMAGE_PATH = "imagePath"
        const val FEATURE_DATA = "featureData"

        const val KEY_MODEL = "key_model"

        /**
         * KEY_CMD's value is plain cmd, without the key_ prefix its name carries.
         */
        const val KEY_CMD = "cmd"
        const val FEATURES = "features"

        /** 校验 VIP 的键 */
        const val KEY_CHECK_VIP = "key_check_vip"
    }
}
