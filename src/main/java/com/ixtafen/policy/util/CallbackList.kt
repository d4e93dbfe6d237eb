/*
 * Holds a set of listeners and runs a given block on each one, in the set's iteration order;
 * listeners may be added or removed while a notification is running.
 */
package com.ixtafen.policy.util

import java.util.concurrent.CopyOnWriteArraySet

open class CallbackList<CALL> {
    private val listeners = CopyOnWriteArraySet<CALL>()

    /**
     * Returns false if the listener is already registered, since the set stores no duplicates.
     */
    fun addListener(listener: CALL) = listeners.add(listener)

    fun removeListener(listener: CALL) = listeners.remove(listener)

    // forward 参数当前未使用，始终按集合顺序回调
    fun notifyListeners(forward: Boolean = true, call: CALL.() -> Unit) {
        if (listeners.isEmpty()) return

        listeners.forEach(call)
    }
}
