package com.ixtafen.policy.callback

/**
 * Separate callbacks for declining and for accepting.
 */
interface AcceptCallback {
    fun onDecline()
    fun onAccept()
}
