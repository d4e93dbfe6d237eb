/*
 * Sets up Firebase Remote Config and keeps fetching until one fetch-and-activate succeeds. init
 * must run first, because fetchConfig dereferences the instance that init assigns. Failed fetches
 * are retried from the main-thread handler every 10 seconds, with no limit.
 */
package com.zaldelia.lib.ad.remoteconfig

import android.os.Handler
import android.os.Looper

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

/**
 * @title 远程控制参数管理类
 */
class RemoteConfigManager {

    private var remoteConfig: FirebaseRemoteConfig? = null
    private var initialized = false
    private val retryHandler = Handler(Looper.getMainLooper())

    fun init() {
        // 初始化 Firebase Remote Config
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Cached values younger than 3600 seconds, one hour, are served without a new network
            // fetch.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig!!.setConfigSettingsAsync(configSettings)
        fetchConfig()
        // Set as soon as the first fetch is started, not when it completes.
        initialized = true
    }

    private fun fetchConfig() {
        remoteConfig!!.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
            } else {
                retryHandler.postDelayed({ fetchConfig() }, 10000)
            }
        }
    }
}
