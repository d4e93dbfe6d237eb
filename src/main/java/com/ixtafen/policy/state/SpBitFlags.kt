/*
 * Bit flags stored in shared preferences through SpValue. Tests can run a callback on a match, and
 * additions OR new bits into the stored value.
 */
package com.ixtafen.policy.state

import android.content.Context

internal class SpBitFlags(context: Context, spName: String, value: Long = 0L) : FlagState<Number> {
    private val store = SpValue(context, spName, value)

    override fun value() = store.getValue()

    override fun hasState(flag: Number, callback: (() -> Unit)?): Boolean {
        return hasFlags(flag.toLong(), callback)
    }

    fun hasFlags(flags: Long, callback: (() -> Unit)?): Boolean {
        val result = (store.getValue() and flags) == flags
        if (result) {
            callback?.invoke()
        }
        return result
    }

    fun addFlags(flags: Long) {
        // OR only sets bits; no method here clears them.
        store.setValue(store.getValue() or flags)
    }

    /**
     * 仅当标志均未设置且条件成立时才添加；返回标志是否均未设置
     */
    fun tryAddFlags(flags: Long, condition: (() -> Boolean)?): Boolean {
        val result = (store.getValue() and flags) == 0L
        // A null condition never adds anything, and the return value still says whether all the
        // bits were clear; for example, stored 2 with flags 1 returns true.
        if (result && (condition != null && condition.invoke())) {
            addFlags(flags)
        }
        return result
    }
}
