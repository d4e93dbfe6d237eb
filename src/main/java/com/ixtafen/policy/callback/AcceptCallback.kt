/*
 * Abstract callback that reports whether the user declined or accepted.
 */
package com.ixtafen.policy.callback

abstract class AcceptCallback {
    abstract fun onDecline()
    abstract fun onAccept()
}
