/*
 * Holds the in-memory policy flag state, which only this object can replace, and the current auth
 * mode, which starts as UnAuth.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.state.MemoryFlagState

internal object PolicyHolder {
    var policyConfig = MemoryFlagState()
        private set
    private var authMode = EwPolicySDK.AuthMode.UnAuth

    fun setAuthMode(authMode: EwPolicySDK.AuthMode) {
        this.authMode = authMode
    }
}
