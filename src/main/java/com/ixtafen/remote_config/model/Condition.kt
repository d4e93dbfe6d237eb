/*
 * Rule model whose isMatched passes when its time limit allows and every listed property equals
 * the remote value of its key.
 */
package com.ixtafen.remote_config.model

import com.ixtafen.remote_config.EwAnalyticsSDK

data class Condition(
    val version: Int,
    val limitEndTime: Boolean? = null,
    val time: Long = 0L,
    val properties: Map<String, String>? = null
) {
    fun isMatched(): Boolean {
        // When limitEndTime is true the rule fails after time, when false it fails up to time, and
        // when null it never fails.
        val endOfTime = when (limitEndTime) {
            true -> System.currentTimeMillis() > time
            false -> System.currentTimeMillis() <= time
            else -> false
        }

        if (endOfTime) return false
        if (properties?.all { (k, v) -> v == EwAnalyticsSDK.getRemoteValue(k) } == false) return false
        return true
    }
}
