package com.ixtafen.event.log

/**
 * 事件日志输出接口
 * Log Output Interface
 */
interface EventLogger {
    /**
     * 输出事件无参数日志
     *
     * @param event 事件名称
     * @param key 附带的信息
     */
    fun logEvent(event:String, key: String)

    /**
     * 输出事件参数日志
     *
     * @param key 事件名称
     * @param params 参数集合
     */
    fun logEventWithParams(key:String, params: Map<String, Any?>?)
}
