package com.zaldelia.lib.ad.control

import com.ixtafen.lib.core.IxtafenSdk2

/**
 * @title 广告渠道
 */
object AdChannelHelper {

    // 把商店渠道交给 SDK 本地配置（广告、统计按它上报）
    fun init(channel: String) {
        IxtafenSdk2.getConfig().setChannel(channel)
    }

}
