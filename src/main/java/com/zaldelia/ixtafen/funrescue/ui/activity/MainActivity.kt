/*
 * Hosts the game's main screen on top of BasePlayerActivity and wires the app's SDKs into its
 * lifecycle. onCreate binds the activity to UnityBridge and configures Crashlytics, IxtafenSdk and
 * Billing before calling super. After super it records the first-install version code and shows
 * the privacy dialog if it is still needed. Pause, resume and destroy are forwarded to IxtafenSdk,
 * and onDestroy unbinds UnityBridge. onAppReady fades out the overlay and queries purchases: a
 * "noads" item in the history turns off banner ads and tells Unity, while each owned purchase
 * sends reset messages and is consumed.
 */
package com.zaldelia.ixtafen.funrescue.ui.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.brain.cat.R
import com.ixtafen.lib.billing.Billing
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo
import com.ixtafen.lib.config.IxtafenABTest
import com.ixtafen.lib.core.IxtafenSdk2
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.callback.AcceptCallback
import com.zaldelia.ixtafen.funrescue.config.AppConfig
import com.zaldelia.ixtafen.funrescue.config.SPConfig
import com.zaldelia.ixtafen.funrescue.ui.base.BasePlayerActivity
import com.zaldelia.ixtafen.funrescue.util.UnityBridge
import com.zaldelia.ixtafen.funrescue.util.WindowUiHelper
import com.zaldelia.lib.ad.config.AdConfig
import com.zaldelia.lib.ad.control.PolicyHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainActivity : BasePlayerActivity() {
    private var defaultFlag = true

    companion object {
        /**
         * True only when the stored code is non-null and equals 0 or 1, because && binds tighter
         * than ||. Null or any other value gives false. For example, a stored 0 before
         * saveVersionCode runs gives true, and a stored 37 gives false.
         */
        private fun shouldUpdateVersionCode(): Boolean {
            val curCode = SPConfig.GET_INIT_USER_VERSION_CODE.value as Int?
            return curCode != null && curCode == 0 || curCode != null && curCode == 1
        }

        /**
         * Does nothing unless the query succeeded. For each purchase it sends one reset message
         * per product code, and only then consumes that purchase by its token. An empty list sends
         * nothing.
         */
        private fun resetPurchaseErrors(
            result: BillingEasyResult,
            purchases: List<PurchaseInfo>
        ) {
            if (result.isSuccess) {
                for (purchase in purchases) {
                    val productItems = purchase.productList
                    for (iap in productItems) {
                        UnityBridge.sendMsgToUnity("key_buy_inapp_err_reset", "key_inapp_code", iap.code)
                    }
                    Billing.consumeProduct(purchase.purchaseToken)
                }
            }
        }

        /**
         * On success, every history entry is scanned, and each product coded "noads" sets the
         * banner-removal flag and sends remove_ad. If "noads" appears twice, both steps run twice.
         */
        private fun handleRemoveAdPurchases(
            result: BillingEasyResult,
            historyPurchases: List<PurchaseHistoryInfo>
        ) {
            if (result.isSuccess) {
                for (historyInfo in historyPurchases) {
                    for (configInfo in historyInfo.productList) {
                        if (configInfo.code == "noads") {
                            AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value(true)
                            UnityBridge.sendMsgToUnity("remove_ad")
                        }
                    }
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The superclass receives whatever context IxtafenSdk wraps around newBase, so resources
        // and services resolve through that wrapper.
        val contextWrapper = IxtafenSdk.attachBaseContext(newBase, this)
        super.attachBaseContext(contextWrapper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 全局持有 activity
        UnityBridge.bindMainActivity(this)

        // 先初始化 SDK
        initSdk()
        IxtafenSdk.onCreate(this)
        // SDK setup and IxtafenSdk.onCreate have to run before super.onCreate. Saving the version
        // code and the policy check run after it.
        super.onCreate(savedInstanceState)
        saveVersionCode()
        checkPolicy()
    }

    /**
     * The dialog appears only while the IS_SHOW_POLICY preference is still true and privacy has
     * not been agreed. Accepting clears the preference, so later launches skip the check.
     * Declining leaves it true, so the dialog returns on the next launch, and the activity is
     * handed to PolicyHelper.
     */
    private fun checkPolicy() {
        if (SPConfig.IS_SHOW_POLICY.value()) {
            if (!IxtafenSdk.isAgreePrivacy()) {
                EwPolicySDK.newPolicyDialogForActivity(this)
                    .planName(if (IxtafenSdk2.isInChina()) 1 else 2)
                    .disagreeState(EwPolicySDK.DisagreeState.OnBottom)
                    .disagreeAction(EwPolicySDK.DisagreeAction.ShowDialog)
                    .finalCallback(object : AcceptCallback() {
                        override fun onDecline() {
                            PolicyHelper.handleDecline(this@MainActivity)
                        }

                        override fun onAccept() {
                            SPConfig.IS_SHOW_POLICY.value = false
                            IxtafenSdk.agreePrivacy(this@MainActivity)
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * Each setting is written to the shared config object before IxtafenSdk.init is called, and
     * Billing starts only after the SDK init.
     */
    private fun initSdk() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Enable Crashlytics data collection
        crashlytics.setCrashlyticsCollectionEnabled(true)
        val config = IxtafenSdk2.getConfig()
        // adjust app token
        config.setAdjustKey(getString(R.string.adjust_token))
        // 渠道商店标记
        config.setChannel(getString(R.string.store_channel))
        config.setInChina(false) // 是否在中国大陆地区
        config.setDebug(AppConfig.isDebug())

        // 自动打点设置
        config.setAutoEvent(true)

        config.getPluginConfig().experiment(true) // A/B test
            .ads(true)
            .cloud(true)
            .browse(false)
            .billing(true)
            .monitor(true)
        // config mode: firebase
        IxtafenSdk2.setConfigMode("firebase")
        // The lambda reads the stored version code each time the SDK evaluates it, not once at
        // setup, so the answer changes after saveVersionCode writes a real code.
        IxtafenSdk2.setConditionProvider { shouldUpdateVersionCode() }

        // 初始化SDK
        IxtafenSdk.init(application)

        // 初始化 billing
        Billing.startBilling(this)
        // With both auto flags on, Billing handles acknowledgement and consumption itself, in
        // addition to the explicit consumeProduct in resetPurchaseErrors.
        Billing.setAutoAcknowledge(true) // 自动 acknowledge purchase
        Billing.setAutoConsume(true)

        // 支持内购商品
        Billing.addProducts(
            "inapp-consumable",
            "noads",
            "inapp_1",
            "inapp_2"
        )
        // 固定 AB 测试 004 的值为 b
        IxtafenABTest.fixValue("004", mapOf("004" to "b"), true)
    }

    /**
     * Writes only while the stored value is exactly 0; a null value compares false and is left
     * alone. On API 28+ the long code is truncated to Int. For example, 0 with versionCode 37
     * stores 37, and later launches skip the lookup. If the lookup throws, the trace is printed
     * and the value stays 0.
     */
    private fun saveVersionCode() {
        if ((SPConfig.GET_INIT_USER_VERSION_CODE.value as Int?) == 0) {
            try {
                val info = packageManager.getPackageInfo(packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SPConfig.GET_INIT_USER_VERSION_CODE.value  = (info.longVersionCode).toInt()
                } else {
                    SPConfig.GET_INIT_USER_VERSION_CODE.value = info.versionCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun queryPurchases() {
        // The history query is skipped once the banner-removal flag is already true. The
        // current-purchases query below always runs.
        if (!AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()) {
            // 查询历史购买记录
            Billing.queryHistory(
                "inapp-consumable"
            ) { result: BillingEasyResult, historyPurchases: MutableList<PurchaseHistoryInfo> ->
                handleRemoveAdPurchases(result, historyPurchases)
            }
        }

        Billing.queryPurchases("inapp-consumable") { result, purchases ->
            resetPurchaseErrors(result, purchases)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        IxtafenSdk.onDestroy(this)
        // 全局释放 activity
        UnityBridge.bindMainActivity(null)
    }

    override fun onPause() {
        super.onPause()
        IxtafenSdk.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IxtafenSdk.onResume(this)
    }

    /**
     * Public entry point that first fades out the overlay and then starts both purchase queries.
     */
    fun onAppReady() {
        fadeOutOverlay()
        queryPurchases()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain, so immersive flags are reapplied each time the window comes
        // back to the front.
        if (hasFocus) {
            // 获得焦点后进入沉浸模式
            WindowUiHelper.applyWindowUi(
                window = window,
                statusBarColor = Color.TRANSPARENT,
                lightIcons = false,
                immersive = true,
                extraFlags = false
            )
        }
    }
}
