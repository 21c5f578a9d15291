package event

/**
 * 账号注销事件
 */
class AccountCancelEvent
