/*
 * Holds the ad display rules read from a stored JSON string and decides, for each ad format,
 * whether an ad may be shown on this device. init reads the string stored under the key "SDKEasy",
 * parses it with Gson and copies the parsed parts into one shared instance, which getConfig
 * returns. The top level and each format config pair an on/off switch with an optional Ctrl. The
 * Ctrl's check compares the device's country, brand, model, user attributes, app version and
 * Android version against white and black lists. Until init succeeds, callers get the defaults,
 * which allow everything.
 */
package com.ixtafen.easy.info

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.ixtafen.easy.SDKEasyMessage
import com.ixtafen.easy.SDKEasyParameter
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.easy.utils.UserAttributeUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

@Keep
class CtrlConfig {
    internal var ctrl: Ctrl? = null
    internal var switch = true
    internal var insCtrl = InsCtrlConfig()
    internal var videoCtrl = VideoCtrlConfig()
    internal var bannerCtrl = BannerCtrlConfig()

    companion object {
        // Set only after a config has been parsed. While no valid JSON is stored, every call to
        // init tries again; once the flag is set, init returns the shared instance unchanged.
        private var isInit: Boolean = false
        // init changes this instance in place, so a reference taken earlier from getConfig also
        // sees the loaded values.
        private var ctrlConfig = CtrlConfig()
        // These are the only keys that the white and black map checks understand; any other key
        // passes.
        private const val CTRL_MAP_USER_ATT = "userAtt"
        private const val CTRL_MAP_BRAND = "brand"
        private const val CTRL_MAP_MODEL = "model"
        private const val CTRL_MAP_COUNTRY = "country"

        internal fun getConfig() = ctrlConfig

        internal fun init(): CtrlConfig {
            if (!isInit){
                try{
                    val json = SDKEasyParameter.getString("SDKEasy", null)
                    // A config that cannot be parsed is ignored
                    val config: OLCtrlConfig? = if (json != null) {
                        try {
                            Gson().fromJson<OLCtrlConfig>(json, object : TypeToken<OLCtrlConfig>() {}.type)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    // Only the sections present in the parsed config replace the defaults, so a
                    // missing format section still allows showing. The switch is copied whenever a
                    // config was parsed.
                    config?.apply {
                        ctrl?.let { ctrlConfig.ctrl = it }
                        insCtrl?.let { ctrlConfig.insCtrl = it }
                        videoCtrl?.let {  ctrlConfig.videoCtrl = it }
                        bannerCtrl?.let {  ctrlConfig.bannerCtrl = it }
                        ctrlConfig.switch = switch
                        isInit = true
                        LogUtil.i("Config Init Success!")
                        SDKEasyMessage.send("sdkEasy_config_init_success", true)
                    }
                }catch (e: Exception){
                    LogUtil.exception(e)
                }
            }
            return ctrlConfig
        }
    }

    /**
     * Top-level gate: returns false when the switch is off, true when there is no Ctrl rule, and
     * otherwise the result of Ctrl.check.
     */
    fun canShow(context: Context) =
        if (!switch) false
        else ctrl?.check(context) ?: true

    fun getInsCtrl() = insCtrl
    fun getVideoCtrl() = videoCtrl
    fun getBannerCtrl() = bannerCtrl

    @Keep
    class Ctrl{
        /**
         * Each key maps to a list of allowed values, and every non-empty list must contain the
         * device's value for that key.
         */
        val whiteMap = mutableMapOf<String, Array<String>>()
        /**
         * Each key maps to a list of banned values, and the device's value must not appear in any
         * non-empty list.
         */
        val blackMap = mutableMapOf<String, Array<String>>()
        // Empty until a rule gives bounds, so a rule without them leaves versions unchecked.
        val appVer = intArrayOf()
        val androidVer = intArrayOf()
        /**
         * Example: country ["US","CA"] with locale country "DE" gives false, so check rejects the
         * device; unknown keys give true.
         */
        private fun ctrlCheckWhileMap(key: String, value: Array<String>) =
            when(key){
                CTRL_MAP_USER_ATT -> if (!UserAttributeUtil.containUserAtt(value)) false else true
                CTRL_MAP_BRAND -> if (!value.contains(Build.MANUFACTURER)) false else true
                CTRL_MAP_MODEL -> if (!value.contains(Build.MODEL)) false else true
                CTRL_MAP_COUNTRY -> if (!value.contains(Locale.getDefault().country)) false else true
                else -> true
            }

        private fun ctrlCheckBlackMap(key: String, value: Array<String>) =
            when(key){
                CTRL_MAP_USER_ATT -> if (UserAttributeUtil.containUserAtt(value)) false else true
                CTRL_MAP_BRAND -> if (value.contains(Build.MANUFACTURER)) false else true
                CTRL_MAP_MODEL -> if (value.contains(Build.MODEL)) false else true
                CTRL_MAP_COUNTRY -> if (value.contains(Locale.getDefault().country)) false else true
                else -> true
            }

        /**
         * Every condition must pass. The checks run in this order: white map, black map, app
         * version, Android version, and the first failure returns false. Null or empty lists and
         * arrays are skipped.
         */
        fun check(context: Context): Boolean {
            LogUtil.i("country:${Locale.getDefault().country}," +
                    "brand:${Build.MANUFACTURER}," +
                    "model:${Build.MODEL}," +
                    "userAtt:${UserAttributeUtil.attStr}")
            if (!whiteMap.isNullOrEmpty()) {
                whiteMap.keys.forEach {
                    val whiteVal = whiteMap[it]
                    if (whiteVal != null && whiteVal.isNotEmpty()) {
                        if (!ctrlCheckWhileMap(it, whiteVal)) {
                            return false
                        }
                    }
                }
            }
            if (!blackMap.isNullOrEmpty()) {
                blackMap.keys.forEach {
                    val blackVal = blackMap[it]
                    if (blackVal != null && blackVal.isNotEmpty()) {
                        if (!ctrlCheckBlackMap(it, blackVal)) {
                            return false
                        }
                    }
                }
            }

            // Non-negative bounds allow only the range, negative bounds exclude it
            if (appVer != null && appVer.isNotEmpty()) {
                val packageInfo = context.packageManager
                    .getPackageInfo(context.packageName, 0)
                val min = appVer[0]
                val max = appVer[1]
                // Example: [100, 200] lets only versionCode 100 through 200 pass, while [-100,
                // -200] rejects 100 through 200 and lets every other version pass.
                if (min >= 0 && max >= 0) {
                    if (packageInfo.versionCode !in min..max)
                        return false
                } else {
                    if (packageInfo.versionCode in -min..-max)
                        return false
                }
            }

            if (androidVer != null && androidVer.isNotEmpty()) {
                val min = androidVer[0]
                val max = androidVer[1]
                val sdkInt = Build.VERSION.SDK_INT
                // The same rule applies to the API level: [21, 28] allows only 21 through 28, and
                // [-21, -28] excludes that range.
                if (min >= 0 && max >= 0) {
                    if (sdkInt !in min..max)
                        return false
                } else {
                    if (sdkInt in -min..-max)
                        return false
                }
            }
            return true
        }
    }

    @Keep
    class InsCtrlConfig{
        var switch = true
        var cdTime = 60
        var resetAfVideoTime = 0
        var offset = 0
        var step = 0
        val ctrl: Ctrl? = null

        /**
         * Uses only this format's own switch and Ctrl, and does not look at the top-level switch.
         */
        fun canShow(context: Context) =
            if (!switch) false
            else ctrl?.check(context) ?: true
    }

    @Keep
    class VideoCtrlConfig{
        var switch = true
        val ctrl: Ctrl? = null

        /**
         * Uses only this format's own switch and Ctrl, and does not look at the top-level switch.
         */
        fun canShow(context: Context) =
            if (!switch) false
            else ctrl?.check(context) ?: true
    }

    @Keep
    class BannerCtrlConfig{
        var switch = true
        val ctrl: Ctrl? = null

        /**
         * Uses only this format's own switch and Ctrl, and does not look at the top-level switch.
         */
        fun canShow(context: Context) =
            if (!switch) false
            else ctrl?.check(context) ?: true
    }
}
