/*
 * Holds ad network identifiers as string constants, plus two mappers that normalise a network name
 * to one of them; the annotation has source retention, so it only marks where such strings are
 * expected. toQixunPlatform accepts a name already equal to a known constant, while
 * formatMaxPlatform maps display names such as "Google AdMob" onto the constants. Both match
 * exactly and case-sensitively, and for anything else they log an error and return UNKNOWN.
 */
package com.ixtafen.easy.anno

import com.ixtafen.easy.utils.LogUtil

@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class AdPlatform {
    companion object {
        const val BYTEDANCE = "toutiao"
        const val ADNATIVE = "adnative"
        const val ADMOB = "admob"
        /**
         * This value can come out of formatMaxPlatform, but toQixunPlatform has no branch for it,
         * so passing "AdColony" there yields "unknown".
         */
        const val AdColony = "AdColony"
        const val FACEBOOK = "facebook"
        const val FBIDDING = "fbidding"
        const val HELIUM = "helium"
        const val CHARTBOOST = "chartboost"
        const val INMOBI = "inmobi"
        const val INMOBI_BIDDING = "inmobibidding"
        const val IRONSOURCE = "ironsrc"
        const val MOBVISTA = "mobvista"
        const val MOBVISTA_BIDDING = "mobvistabidding"
        const val SMAATO = "smaato"
        const val VUNGLE = "vungle"
        const val APPLOVIN = "applovin"

        const val UNKNOWN = "unknown"
        const val TAPJOY_BIDDING = "tapjoybidding"
        const val UNITY = "unityads"
        const val A4G = "a4g"
        const val FINEADBOOST = "fineadboost"
        const val APPLOVIN_BIDDING = "applovinbidding"

        /**
         * Every branch returns the same text as its input, so this works as a whitelist: "ironsrc"
         * gives "ironsrc", while "Ironsource" or "IronSrc" gives "unknown" and an error log.
         */
        fun toQixunPlatform(name: String): String {
            return when (name) {
                BYTEDANCE -> "toutiao"
                ADMOB -> "admob"
                ADNATIVE -> "adnative"
                FACEBOOK -> "facebook"
                MOBVISTA -> "mobvista"
                FBIDDING -> "fbidding"
                MOBVISTA_BIDDING -> "mobvistabidding"
                IRONSOURCE -> "ironsrc"
                APPLOVIN -> "applovin"
                INMOBI -> "inmobi"
                HELIUM -> "helium"
                SMAATO -> "smaato"
                CHARTBOOST -> "chartboost"
                VUNGLE -> "vungle"
                INMOBI_BIDDING -> "inmobibidding"
                TAPJOY_BIDDING -> "tapjoybidding"
                A4G -> "a4g"
                FINEADBOOST -> "fineadboost"
                APPLOVIN_BIDDING -> "applovinbidding"
                UNITY -> "unityads"
                else -> {
                    LogUtil.e("未知的平台:$name")
                    UNKNOWN
                }
            }
        }

        /**
         * Example: "Mintegral" becomes "mobvista" and "Unity Ads" becomes "unityads".
         * "APPLOVIN_EXCHANGE" is returned unchanged, although it is none of the constants, and
         * bidding names such as "inmobibidding" have no branch here, so they become "unknown".
         */
        fun formatMaxPlatform(name: String): String {
            return when (name) {
                "ByteDance" -> BYTEDANCE
                "Google AdMob" -> ADMOB
                "Inmobi" -> INMOBI
                "Vungle" -> VUNGLE
                "AppLovin" -> APPLOVIN
                "Facebook" -> FACEBOOK
                "Mintegral" -> MOBVISTA
                "Ironsource" -> IRONSOURCE
                "Adnative" -> ADNATIVE
                "Chartboost" -> CHARTBOOST
                "Helium" -> HELIUM
                "AdColony" -> AdColony
                "Smaato" -> SMAATO
                "APPLOVIN_EXCHANGE" -> "APPLOVIN_EXCHANGE"
                "Fineadboost" -> FINEADBOOST
                "Unity Ads" -> UNITY
                "Fbidding" -> FBIDDING
                else-> {
                    LogUtil.e("未知的平台:$name")
                    UNKNOWN
                }
            }
        }
    }
}
