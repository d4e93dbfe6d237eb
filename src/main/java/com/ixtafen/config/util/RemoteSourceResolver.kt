/*
 * Picks which remote config backend to use by probing whether the Umeng and SDKAgent classes can
 * be loaded, and exposes each probe result. The probes run once, when the object is first used,
 * and a load failure of any kind counts as not available.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.ralvodex.sdk.SDKAgent

internal object RemoteSourceResolver {
    private val firebaseAvailable: Boolean = true
    private val umengAvailable: Boolean = try {
        RemoteConfigSettings::class.java
        UMRemoteConfig::class.java
        OnConfigStatusChangedListener::class.java
        true
    } catch (e: Throwable) {
        false
    }
    private val yifanAvailable: Boolean = try {
        SDKAgent::class.java
        true
    } catch (e: Throwable) {
        false
    }
    private val customAvailable: Boolean = true

    /**
     * Because firebaseAvailable is fixed at true, the first branch wins, so as written this
     * returns FIREBASE.
     */
    fun getRemoteSource(): EwConfigSDK.RemoteSource = when {
        firebaseAvailable -> EwConfigSDK.RemoteSource.FIREBASE
        umengAvailable -> EwConfigSDK.RemoteSource.UMENG
        yifanAvailable -> EwConfigSDK.RemoteSource.YIFAN
        else -> EwConfigSDK.RemoteSource.CUSTOM
    }

    val isFirebase: Boolean get() = firebaseAvailable
    val isUmeng: Boolean get() = umengAvailable
    val isYifan: Boolean get() = yifanAvailable
    val isCustom: Boolean get() = customAvailable
}
