/*
 * Decides whether ads may show: only while the internal switch is on and both stored ad-removal
 * flags are false.
 */
package com.zaldelia.lib.ad.control

import com.zaldelia.lib.ad.config.AdConfig

/**
 * @title 订阅状态下广告开关
 */
object AdSubscriptionGate {

    private var adsEnabled = true

    // 广告是否开启
    fun isAdEnabled(): Boolean {
        return adsEnabled && !AdConfig.IS_SUBSCRIBE.getValue<Boolean>() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()
    }

}
