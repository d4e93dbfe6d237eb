/*
 * Read access to a numeric bit-flag value and to mask tests.
 */
package com.ixtafen.policy.state

interface FlagState<T: Number> {
    fun value(): T
    fun hasState(flag: T, callback: (() -> Unit)? = null): Boolean
}
