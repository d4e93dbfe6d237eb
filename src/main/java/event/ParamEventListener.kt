/*
 * Receives an event name together with its parameters as a map.
 */
package event

interface ParamEventListener {
    fun onEventParams(key: String, paramMap: Map<String, Any>)
}
