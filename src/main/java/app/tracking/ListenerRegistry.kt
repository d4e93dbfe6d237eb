/*
 * Fans out value-change notifications from the tracking pools: each change first reaches every
 * status listener with key, new value, old value and source pool, then action listeners receive a
 * "paramChange" action with the same data in a map.
 */
package app.tracking

import event.CallbackSet
import event.EventSink
import event.ParamEventListener
import app.tracking.pool.EventTracker

object ListenerRegistry {
    private val actionListeners = CallbackSet<ParamEventListener>()

    @Suppress("unused")
    private val genericListeners = CallbackSet<Any>()

    private val statusListeners = CallbackSet<EventSink>()


    fun getStatusListeners(): CallbackSet<EventSink> {
        return statusListeners
    }

    /**
     * Status listeners run before action listeners, and both run after the new value is stored.
     */
    fun notifyValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: EventTracker) {

        statusListeners.invokeAll { it.onEvent(key, newValue, oldValue, statusPool) }
        val params = HashMap<String, Any>()
        params["paramKey"] = key
        params["paramValue"] = newValue

        // paramOldValue is left out when there was no earlier value, so action listeners must
        // treat it as optional.
        if (oldValue != null) {
            params["paramOldValue"] = oldValue
        }

        notifyActionListeners("paramChange", params)
    }

    private fun notifyActionListeners(action: String, params: Map<String, Any>) {
        actionListeners.invokeAll { it.onEventParams(action, params) }
    }

}
