package com.ixtafen.policy.callback

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.RealNameAuthDialog

/**
 * Receives the result of the real-name verification dialog: confirmation, success or failure.
 */
interface RealNameAuthCallback {
    /**
     * 确认认证
     */
    fun onConfirm()

    /**
     * 认证结果
     * @param mode 认证模式
     * @param time 认证时间
     * @param isAdult 是否是成年人
     */
    fun onAuthResult(mode: EwPolicySDK.AuthMode, time: Long, isAdult: Boolean)

    /**
     * 认证失败
     * @param msg 认证失败的错误信息
     */
    fun onAuthFailed(msg: RealNameAuthDialog.AuthFailedMsg)
}
