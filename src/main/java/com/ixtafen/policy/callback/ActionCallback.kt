/*
 * Single-method listener that is invoked when some action happens.
 */
package com.ixtafen.policy.callback

interface ActionCallback {
    fun onAction()
}
