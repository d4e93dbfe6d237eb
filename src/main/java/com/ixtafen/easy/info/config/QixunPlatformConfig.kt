package com.ixtafen.easy.info.config

import com.ixtafen.easy.info.SdkPlatformConfig

/** Platform config for the qixun SDK (sdkPlatform "qiXun"). */
class QixunPlatformConfig : SdkPlatformConfig()
