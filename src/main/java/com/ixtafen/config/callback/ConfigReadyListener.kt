package com.ixtafen.config.callback

/**
 * config provider ready listener
 *
 * config 准备完成监听器
 */
interface ConfigReadyListener {
    /**
     * Providers in this package call it from MainHandler, after their params are loaded.
     */
    fun onConfigReady()
}
