package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

/** Platform config for AppLovin MAX (sdkPlatform "max"). */
class MaxPlatformConfig : SdkPlatformConfig()
