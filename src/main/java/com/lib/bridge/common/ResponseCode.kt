/*
 * Status codes for bridge responses, kept as constants in a companion object. All of them are
 * positive except the invalid-parameters code, which is negative.
 */
package com.lib.bridge.common

interface ResponseCode{

    companion object {

        /**
         * 业务处理好
         */
        const val CODE_SUCCESS = 200

        /**
         * 业务处理错误
         */
        const val CODE_ERROR = 400

        /**
         * 业务错误
         */
        const val CODE_BIZ_ERROR = 401

        /**
         * 参数无效
         */
        const val CODE_INVALID_PARAMS = -100

        /**
         * 方法未定义
         */
        const val CODE_METHOD_NOT_FOUND = 404

    }
}
