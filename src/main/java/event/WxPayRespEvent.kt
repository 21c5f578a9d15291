package event

/**
 * 微信支付结果
 */

data class WxPayRespEvent(var respCode: Int)
