package event

/**
 * 登录事件，携带请求的 reqId
 */

data class LoginEvent(var reqId: String? = null)
