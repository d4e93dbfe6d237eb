package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

/** Platform config for TopOn (sdkPlatform "topOn"), with its app id and key. */
class TopOnPlatformConfig : SdkPlatformConfig() {
    var appId: String = ""
    var appKey: String = ""
}
