/*
 * Exception with a message; its companion holds a service-not-registered message.
 */
package com.lib.service.exception

class MServiceException(msg: String) : Exception(msg) {

    companion object {
        const val SERVICE_NOT_REGISTER = "service not register"
    }
}
