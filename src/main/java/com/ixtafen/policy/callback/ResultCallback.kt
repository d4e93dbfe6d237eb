/*
 * Listener that receives one boolean outcome of an operation.
 */
package com.ixtafen.policy.callback

interface ResultCallback {
    fun onResult(result: Boolean)
}
