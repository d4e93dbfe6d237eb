/*
 * Listener for the positive or negative choice in a confirmation.
 */
package com.ixtafen.policy.callback

interface ConfirmCallback {
    fun onPositive()
    fun onNegative()
}
