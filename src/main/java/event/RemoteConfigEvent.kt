package event

/**
 * 首页远程配置已更新
 */
class RemoteConfigEvent
