package com.ixtafen.easy.info

import androidx.annotation.Keep

/**
 * The remote "SDKEasy" parameter as parsed by CtrlConfig.init: a missing section stays null and
 * keeps the local one.
 */
@Keep
class OLCtrlConfig {
    var ctrl: CtrlConfig.Ctrl? = null
    var insCtrl: CtrlConfig.InsCtrlConfig? = null
    var videoCtrl: CtrlConfig.VideoCtrlConfig? = null
    var bannerCtrl: CtrlConfig.BannerCtrlConfig? = null
    var switch: Boolean = true
}
