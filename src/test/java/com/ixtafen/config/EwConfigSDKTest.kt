/*
 * Tests the EwConfigSDK remote sources. CUSTOM reads from the in-memory map remote. FIREBASE and
 * the Umeng source read from the test providers. IXTAFEN fetches filter rules from a local HTTP
 * server. Reads fall back from a debug override to the provider value and then to the caller's
 * default. The config observers record reset, added and updated events into heard. awaitReady
 * creates a source and pumps the main looper until the source reports ready.
 */
package com.ixtafen.config

import android.os.Looper
import app.tracking.UserPropertyAgent
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.values.ConfigReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.callback.ConfigObserver
import com.ixtafen.remote_config.callback.ValueTransformer
import com.ixtafen.remote_config.runtime.AppInfo2
import com.ixtafen.remote_config.value.Value
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import com.umeng.cconfig.UMRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EwConfigSDKTest {
    private val app = RuntimeEnvironment.getApplication()
    private val remote = HashMap<String, String>()
    private val heard = ArrayList<String>()

    /**
     * Routes CUSTOM reads to the remote map, where a missing key reads as an empty string, and
     * logs every observer callback into heard.
     */
    private fun useCustomSource() {
        EwConfigSDK.remoteConfig = object : ValueTransformer {
            override fun transform(value: String) = remote[value] ?: ""
        }
        EwConfigSDK.analytics = object : ConfigObserver {
            override fun onReset() {
                heard += "reset"
            }

            override fun onUpdated(key: String, oldValue: Value, newValue: Value) {
                heard += "updated $key $oldValue->$newValue"
            }

            override fun onAdded(key: String, value: Value) {
                heard += "added $key $value"
            }
        }
    }

    /**
     * The listener is added before createImpInstance, so a ready signal given during creation
     * still sets the flag.
     */
    private fun awaitReady(source: EwConfigSDK.RemoteSource, afterCreate: () -> Unit = {}) {
        var ready = false
        source.addOnParamsLoadedListener(object : ConfigReadyListener {
            override fun onConfigReady() {
                ready = true
            }
        })
        source.createImpInstance(app)
        // Umeng uses this hook to call activeFetchConfig once the source exists.
        afterCreate()
        // Polls for at most ten seconds. Each turn advances the main looper by 50 ms of virtual
        // time, so posted callbacks run, and sleeps 10 ms of real time for work on other threads.
        val deadline = System.currentTimeMillis() + 10_000
        while (!ready && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(ready)
    }

    @Test
    fun readsTakeTheDebugOverrideThenTheProviderValueUnlessBlankThenTheDefault() {
        useCustomSource()
        remote["c_title"] = "Hello"
        remote["c_blank"] = "  "
        remote["c_count"] = " 12 "
        remote["c_bad"] = "twelve"
        // The global debug property and ConfigReader's private debugEnabled flag are both turned
        // on before the per-key override for c_title is set up.
        ShadowSystemProperties.override("debug.ewanalytics.config", "true")
        ShadowSystemProperties.override("debug.ewanalytics.config.c_title", "Debug")
        ConfigReader::class.java.getDeclaredField("debugEnabled").apply { isAccessible = true }.set(null, true)
        val custom = EwConfigSDK.RemoteSource.CUSTOM

        // This condition hook records the source each read reports; it is cleared again once the
        // reads are done.
        EwAnalyticsSDK.condition = object : ConfigObserver {
            override fun onReset() {}
            override fun onUpdated(key: String, oldValue: Value, newValue: Value) {}
            override fun onAdded(key: String, value: Value) {
                heard += "condition $key ${value.source}"
            }
        }
        // The debug override Debug is taken over the remote value Hello.
        assertEquals("Debug", custom.getStringValue("c_title", "x"))
        // An empty override counts as none, so the next read falls through to the provider value.
        ShadowSystemProperties.override("debug.ewanalytics.config.c_title", "")
        assertEquals("Hello", custom.getStringValue("c_title", "x"))
        // A whitespace-only remote value is treated as absent, so the default x answers.
        assertEquals("x", custom.getStringValue("c_blank", "x"))
        // The remote text " 12 " parses to 12 after trimming, while "twelve" fails to parse and
        // gives the default 3.
        assertEquals(12, custom.getIntValue("c_count", 3))
        assertEquals(3, custom.getIntValue("c_bad", 3))
        assertEquals(2.5, custom.getDoubleValue("c_missing", 2.5), 0.0)
        assertTrue(custom.isSupport())
        EwAnalyticsSDK.condition = null
        // Both hooks hear each read; the reader then reports the value's own source.
        assertTrue(heard.toString(), heard.containsAll(listOf("condition c_blank REMOTE", "added c_blank x")))
        // A key with no remote value and no override reports STATIC as its source.
        assertEquals(EwAnalyticsSDK.ValueSource.STATIC, custom.get("c_none").source)
    }

    @Test
    fun theCachingReaderKeepsOrReplacesALocalValueAsParamsConfigSays() {
        useCustomSource()
        // params_config marks k_coins as changeable and k_skin as fixed. k_hat is not listed in
        // it.
        remote["params_config"] = """{"k_coins":{"change_value":true},"k_skin":{"change_value":false}}"""
        remote["k_coins"] = "5"
        remote["k_skin"] = "red"
        remote["k_hat"] = "cap"
        val custom = EwConfigSDK.RemoteSource.CUSTOM
        awaitReady(custom)
        // Loading the source resets the observer before any values are read.
        assertTrue(heard.contains("reset"))

        assertEquals(5, custom.getIntValue("k_coins", 0))
        assertEquals("red", custom.getStringValue("k_skin", ""))
        assertEquals("cap", custom.getStringValue("k_hat", ""))
        // The first read of a key that is not yet stored fires added.
        assertTrue(heard.contains("added k_hat cap"))

        remote["k_coins"] = "9"
        remote["k_skin"] = "blue"
        remote["k_hat"] = "beret"
        assertEquals(9, custom.getIntValue("k_coins", 0))
        // k_skin has change_value false, so the first stored red stays, although the remote value
        // is now blue.
        assertEquals("red", custom.getStringValue("k_skin", ""))
        // k_hat is missing from params_config, yet its new value replaces the old one the way a
        // changeable key does.
        assertEquals("beret", custom.getStringValue("k_hat", ""))
        assertTrue(heard.toString(), heard.contains("updated k_coins 5->9"))
        assertTrue(heard.toString(), heard.contains("updated k_hat cap->beret"))

        // Without a remote value the stored local one answers, as a local value.
        remote.remove("k_coins")
        assertEquals(9, custom.getIntValue("k_coins", 0))
        // The stored value comes back as the string 9.
        assertEquals("9", custom.getOnlineParam("k_coins"))
    }

    @Test
    fun theFirebaseAndUmengSourcesAnswerOnceTheirProvidersHaveLoaded() {
        // The value is put on the provider before the source is created, so the first load
        // includes it.
        FirebaseRemoteConfig.putServerValue("f_sound", "on")
        awaitReady(EwConfigSDK.RemoteSource.FIREBASE)
        // loadState reads 2 once the ready listener has fired.
        assertEquals(2, EwConfigSDK.RemoteSource.FIREBASE.loadState())
        assertEquals("on", EwConfigSDK.RemoteSource.FIREBASE.getStringValue("f_sound", "off"))
        assertEquals("off", EwConfigSDK.RemoteSource.FIREBASE.getStringValue("f_missing", "off"))

        // These app facts feed the condition in ew_extra_config: version 2.0.0 passes the gt 1.9.0
        // rule, so u_theme reads dark.
        AppInfo2.applicationId = app.packageName
        AppInfo2.versionName = "2.0.0"
        AppInfo2.firstVersionName = "2.0.0"
        AppInfo2.uuid = "u-1"
        UMRemoteConfig.putServerValue("u_music", "jazz")
        UMRemoteConfig.putServerValue("ew_policy_disagree_state", "2")
        // u_theme exists only in this extra config. Its single value carries condition 1, which
        // needs version_name greater than 1.9.0.
        UMRemoteConfig.putServerValue("ew_extra_config", """{"switch":true,
            "conditions":[{"cond_version":1,"version_name":{"rule":"gt","value":"1.9.0"}}],
            "configs":[{"name":"u_theme","values":[{"condition":1,"value":"dark"}]}]}""")
        val umeng = EwConfigSDK.umengSource
        awaitReady(umeng) { UMRemoteConfig.getInstance().activeFetchConfig() }
        assertEquals(2, umeng.loadState())
        assertEquals("jazz", umeng.getStringValue("u_music", ""))
        assertEquals("dark", umeng.getStringValue("u_theme", "light"))
        // The provider holds the string 2, and the int read parses it.
        assertEquals(2, umeng.getIntValue("ew_policy_disagree_state", 0))
    }

    @Test
    fun theIxtafenSourceFetchesFiltersFromTheSetUrlAndReevaluatesThemWhenAKeyChanges() {
        // Port 0 lets the system choose a free port on the loopback address. The URL is built from
        // that port afterwards.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The rich filter needs x_coins of at least 100 and x_bucket equal to 1. x_banner is gold
        // when rich matches and none otherwise.
        val body = """{"type":"filters",
            "variables":{"x_bucket":{"${'$'}random":[1,2]}},
            "filters":{"rich":{"x_coins":{"${'$'}gte":100},"x_bucket":1}},
            "parameters":{"x_banner":{"defaultValue":"none",
                "conditionalValues":[{"filters":["rich"],"value":"gold"}]}}}""".toByteArray()
        // Every request to /config gets status 200 and the same body, with its length declared
        // before the bytes are written.
        server.createContext("/config") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // This property points the IXTAFEN source at the local server. It is cleared in
            // finally, so later tests fall back to their own setting.
            System.setProperty("ixtafen.config.url", "http://127.0.0.1:${server.address.port}/config")
            val ixtafen = EwConfigSDK.RemoteSource.IXTAFEN
            awaitReady(ixtafen)
            assertEquals(2, ixtafen.loadState())
            // x_coins has not been set yet, so the rich filter fails and the default answers.
            assertEquals("none", ixtafen.getStringValue("x_banner", ""))

            // Changing the user property changes the next read: 150 passes gte 100, giving gold,
            // and 20 fails it, giving none again.
            UserPropertyAgent.putInt("x_coins", 150)
            assertEquals("gold", ixtafen.getStringValue("x_banner", ""))
            UserPropertyAgent.putInt("x_coins", 20)
            assertEquals("none", ixtafen.getStringValue("x_banner", ""))
        } finally {
            System.clearProperty("ixtafen.config.url")
            server.stop(0)
        }
    }
}
