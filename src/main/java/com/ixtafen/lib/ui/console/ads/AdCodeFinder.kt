/*
 * Looks up ad unit codes of one type in the SDK platform config and hands them to a caller's
 * callback. Each finder calls the callback once for every unit that allUnit passes with a matching
 * type string. If none matched, it calls the callback once with null, so a caller gets either one
 * or more codes or a single null.
 */
package com.ixtafen.lib.ui.console.ads

import com.ixtafen.easy.SDKEasy

internal object AdCodeFinder {
    @JvmStatic
    fun findBannerCode(function: (String?) -> Unit) {
        // The callback runs inside allUnit's lambda, so this flag is what shows afterwards that
        // nothing matched.
        var isHas = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "banner") {
                function(it.code)
                isHas = true
            }
        }
        if (!isHas) {
            function(null)
        }
    }

    /**
     * Passes each configured video ad code to [function], or null if there is none.
     */
    @JvmStatic
    fun findVideoCode(function: (String?) -> Unit) {
        var isHas = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "video") {
                function(it.code)
                isHas = true
            }
        }
        if (!isHas) {
            function(null)
        }
    }

    @JvmStatic
    fun findInterstitialCode(function: (String?) -> Unit) {
        var isHas = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "interstitial") {
                function(it.code)
                isHas = true
            }
        }
        if (!isHas) {
            function(null)
        }
    }


}
