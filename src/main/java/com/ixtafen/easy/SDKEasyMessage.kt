/*
 * A process-wide message bus: callers register MessageCallback instances under string keys, and
 * send wraps a value in AnyValue and delivers it to every callback under that key. All three
 * operations lock the same map, so registration, removal and delivery never interleave, and
 * callbacks run on the sending thread while that lock is held.
 */
package com.ixtafen.easy

import com.ixtafen.easy.info.AnyValue

object SDKEasyMessage {


    const val KEY_SDKEASY_CONFIG_INIT_SUCCESS = "sdkEasy_config_init_success"

    /** 外部是否已去广告 */
    const val MSG_SDKEASY_CTRL_IS_REMOVE_AD = "sdkEasy_ctrl_is_remove_ad"
    /** 外部关卡总数 **/
    const val MSG_SDKEASY_CTRL_STAGE_COUNT = "sdkEasy_ctrl_stage_count"

    /** BaseAPI 显示日志，日志内容*/
    const val MSG_SDKEASY_BASE_API_PRINT_LOG = "sdkEasy_base_api_print_log"
    /** BaseAPI 返回远端参数*/
    const val MSG_SDKEASY_BASE_API_GET_PARAMETER = "sdkEasy_base_api_print_get_parameter"




    private val messageCallbackMap = LinkedHashMap<String, MutableList<MessageCallback>>()

    fun registerCallback(key: String, callback: MessageCallback) {
        synchronized(messageCallbackMap) {
            messageCallbackMap.let {
                // Duplicates are not filtered, so registering the same callback twice under a key
                // makes each send to that key call it twice.
                val list = it[key] ?: mutableListOf()
                list.add(callback)
                it[key] = list
            }
        }
    }

    fun removeCallback(callback: MessageCallback) {
        synchronized(messageCallbackMap) {
            // Only the first occurrence in each key's list is removed, and lists left empty stay
            // in the map.
            messageCallbackMap.values.forEach {
                it.remove(callback)
            }
        }
    }

    fun send(key: String, value: Any) {
        synchronized(messageCallbackMap) {
            // The copy lets a callback register or remove callbacks during delivery, since the
            // lock is re-entrant on the same thread, without breaking this iteration.
            messageCallbackMap[key]?.toList()?.forEach {
                it.callback(key, AnyValue(value))
            }
        }
    }


    interface MessageCallback {
        /**
         * @param key 消息key
         */
        fun callback(key: String, value: AnyValue);
    }
}
