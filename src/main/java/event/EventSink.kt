package event

import app.tracking.pool.EventTracker

/**
 * Receives every tracked event. The untyped params and essentialParams need type checks before
 * use.
 */
interface EventSink {
    /**
     * @param key               事件名
     * @param params            事件参数
     * @param essentialParams   必传参数
     * @param metadata          其他数据
     */
    fun onEvent(key: String, params: Any, essentialParams: Any?, metadata: EventTracker?)

}
