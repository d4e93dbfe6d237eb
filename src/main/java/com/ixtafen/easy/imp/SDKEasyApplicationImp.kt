package com.ixtafen.easy.imp

import com.ixtafen.easy.info.SdkPlatformConfig

/** What the application supplies to SDKEasy.init: its ad platform and units (null: defaults). */
interface SDKEasyApplicationImp {
    fun onSdkPlatformConfig(): SdkPlatformConfig?
}
