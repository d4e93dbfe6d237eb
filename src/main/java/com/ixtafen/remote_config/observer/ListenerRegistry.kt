/*
 * Generic set of listeners that notifies each one in turn; an equal listener is stored once.
 */
package com.ixtafen.remote_config.observer

open class ListenerRegistry<CALL> {

    private val listeners: HashSet<CALL> = HashSet()

    open fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    open fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }

    fun notifyListeners(call: (CALL) -> Unit) {
        if (listeners.isEmpty()) return
        // Iterates over a snapshot so a callback may add or remove listeners; listeners removed
        // mid-loop are skipped by the contains check.
        val set: MutableSet<CALL> = HashSet()
        set.addAll(listeners)
        set.forEach {
            // 避免在call函数中有移除操作
            if (listeners.contains(it)) {
                call(it)
            }
        }
    }
}
