/*
 * Defines the four ad format strings plus UNKNOWN, with two internal checks that return the input
 * when it is one of the four and otherwise log an error and return UNKNOWN. The annotation has
 * source retention, so it only marks where these strings are expected.
 */
package com.ixtafen.easy.anno

import com.ixtafen.easy.utils.LogUtil

@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class AdType {
    companion object {
        const val INTERSTITIAL = "interstitial"
        const val VIDEO = "video"
        const val BANNER = "banner"
        const val NATIVE = "native"

        const val UNKNOWN = "unknown"

        internal fun toQixunType(type: String): String {
            when (type) {
                INTERSTITIAL -> return INTERSTITIAL
                VIDEO -> return VIDEO
                BANNER -> return BANNER
                NATIVE -> return NATIVE
                else-> {
                    LogUtil.e("未知的广告类型:$type")
                    return UNKNOWN
                }
            }
        }

        /**
         * Behaves exactly like toQixunType; matching is case-sensitive, so "Banner" yields
         * "unknown".
         */
        internal fun formatMaxType(type: String): String {
            when (type) {
                INTERSTITIAL -> return INTERSTITIAL
                VIDEO -> return VIDEO
                BANNER -> return BANNER
                NATIVE -> return NATIVE
                else -> {
                    LogUtil.e("未知的广告类型:$type")
                    return UNKNOWN
                }
            }
        }


    }
}
