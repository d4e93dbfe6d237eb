package com.ixtafen.easy.utils

import com.ixtafen.easy.info.CtrlConfig

/** Hands the app the ad control config that SDKEasy runs with. */
class CtrlConfigManager(val config: CtrlConfig)
