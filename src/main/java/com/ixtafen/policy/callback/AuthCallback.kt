/*
 * Listener for authentication success, cancellation or a change of EwPolicySDK.AuthMode.
 */
package com.ixtafen.policy.callback

import com.ixtafen.policy.EwPolicySDK

interface AuthCallback {
    fun onSuccess()
    fun onModeChanged(authMode: EwPolicySDK.AuthMode)
    fun onCancel()
}
