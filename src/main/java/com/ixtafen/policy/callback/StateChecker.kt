/*
 * Queries whether the restricted state holds and whether acceptance was given.
 */
package com.ixtafen.policy.callback

interface StateChecker {
    /**
     * 检查是否处于限制状态
     */
    fun isRestricted(): Boolean

    /**
     * 是否已同意
     */
    fun isAccepted(): Boolean
}
