/*
 * Holds bit flags in memory only, copied from another FlagState via setState.
 */
package com.ixtafen.policy.state

internal class MemoryFlagState : FlagState<Number> {
    private var flags: Long = 0L

    override fun value() = flags

    override fun hasState(flag: Number, callback: (() -> Unit)?): Boolean {
        return hasFlags(flag.toLong(), callback)
    }

    fun setState(state: FlagState<Number>) {
        flags = state.value().toLong()
    }

    fun hasFlags(mask: Long, callback: (() -> Unit)?): Boolean {
        // Every mask bit must be set: with flags 5, mask 4 gives true and mask 6 gives false, and
        // mask 0 is always true.
        val result = (flags and mask) == mask
        if (result) {
            callback?.invoke()
        }
        return result
    }
}
