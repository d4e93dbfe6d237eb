package com.zaldelia.ixtafen.funrescue.config

import com.zaldelia.ixtafen.funrescue.AppFlags

object AppConfig {

    private val debugEnabled: Boolean = AppFlags.DEBUG


    // Content Provider authority
    private val providerAuthority: String = "com.brain.cat.provider"

    /**
     * Returns AppFlags.DEBUG as read when this object was first initialised.
     */
    fun isDebug(): Boolean = debugEnabled

}
