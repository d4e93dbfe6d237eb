/*
 * Runs the common ad flow on top of the per-network AdTypeHandler hooks. Show calls check
 * readiness, register the scene and listener in AdHolder, call the hook, and unregister when
 * nothing was shown. loadAd marks a type as loading, keeps one result listener per type and posts
 * a main-looper timeout that reports failure and asks preloadAd to retry. ShowingTracker records
 * which types are on screen, so availability checks treat those types as taken while loadAd treats
 * them as satisfied.
 */
package com.ixtafen.lib.ad.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import com.ixtafen.lib.ad.AdLoadListener
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.adapter.AdAdapter
import com.ixtafen.lib.ad.anno.AdType
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.ad.manager.ActivityStack
import com.ixtafen.lib.ad.manager.AdHolder
import com.ixtafen.lib.ad.manager.AdLoadQueue
import com.ixtafen.lib.log.IxtafenLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses provide the AdTypeHandler hooks and must set initialized and started, since this
 * class never sets them and preloadAd does nothing until both are true.
 */
internal abstract class BaseAdController : AdAdapter<AdInfo>, AdTypeHandler {

    private val showingTracker = ShowingTracker()
    private val activityTracker = ActivityTracker()
    protected val listeners: CopyOnWriteArrayList<com.ixtafen.lib.ad.AdListener<AdInfo>> = CopyOnWriteArrayList()
    /**
     * Holds the types whose load loadAd started; while a type is listed here, another loadAd for
     * it reports false at once, and the timeout callback removes the entry.
     */
    private val loadingAdTypes: MutableList<String> = mutableListOf()
    /**
     * Keeps one listener per ad type: loadAd stores or clears it before startLoad runs, and the
     * timeout callback reports false to it and then removes it.
     */
    private val pendingCallbacks: MutableMap<String, AdLoadListener> = mutableMapOf()
    protected var initialized: AtomicBoolean = AtomicBoolean(false)
    protected var started: AtomicBoolean = AtomicBoolean(false)
    /**
     * Init blocks and property initialisers run in declaration order, so listeners and
     * showingTracker already exist here, and the tracker becomes the first entry in listeners.
     */
    init {
        listeners.add(showingTracker)
    }

    /** 超时处理器：负责广告加载超时的回调与重新加载 */
    private val timeoutHandler = Handler(Looper.getMainLooper(), LoadTimeoutCallback())

    /**
     * 返回对应的字符串常量，保证 removeMessages 按引用比较时能匹配到同一实例。
     */
    private fun normalizeAdType(adType: String): String {
        // For example, a "video" built at runtime maps to the literal "video", so a posted
        // timeout's obj and a later removeMessages use the same instance; unknown types come back
        // unchanged.
        return when (adType) {
            "banner" -> "banner"
            "native" -> "native"
            "splash" -> "splash"
            "video" -> "video"
            "interstitial_video" -> "interstitial_video"
            "interstitial" -> "interstitial"
            else -> adType
        }
    }

    private fun buildKey(adType: String, activityId: String): String {
        // For the type "banner" and an activity id "A1", the key is "banner_A1", which gives one
        // holder per activity.
        return "${adType}_${activityId}"
    }

    /**
     * 在当前 Activity 中显示开屏广告。
     */
    override fun showSplash(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo, listener: com.ixtafen.lib.ad.AdListener<AdInfo>): Boolean {
        val activity = ActivityStack.getNowActivity() ?: return false
        if(!hasSplash(context)) return false
        val key = buildKey("banner", ActivityStack.activityId(activity))
        // The holder is registered before showSplashAd runs, so the listener and container are in
        // AdHolder during the hook; a refused show unregisters it again.
        AdHolder.register(key, sceneInfo, listener).setContainer(viewGroup)
        val isShown = showSplashAd(context, viewGroup, sceneInfo)
        if (!isShown) {
            AdHolder.unregister(key)
        }
        return isShown
    }

    /**
     * 显示视频广告。
     */
    override fun showVideo(context: Context, sceneInfo: SceneInfo, listener: com.ixtafen.lib.ad.AdListener<AdInfo>): Boolean {
        if (!hasVideo(context)) return false
        AdHolder.register("video", sceneInfo, listener)
        // This two-argument call goes to the AdTypeHandler hook, not back into this method.
        val isShown = showVideo(context, sceneInfo)
        if (!isShown) {
            AdHolder.unregister("video")
        }
        return isShown
    }

    /**
     * Native ads go straight to the hook, with no readiness check and no AdHolder entry.
     */
    override fun showNative(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean {
        return showNativeAd(context, viewGroup, sceneInfo)
    }

    override fun showBanner(context: Context, viewGroup: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        val activity = ActivityStack.getNowActivity() ?: return false
        if(!hasBanner(context)) return false
        val key = buildKey("banner", ActivityStack.activityId(activity))
        // The holder has no listener and keeps the container for hideBanner; it stays registered
        // whatever showBannerAd returns.
        AdHolder.register(key, sceneInfo, null).setContainer(viewGroup)
        return showBannerAd(context, viewGroup, sceneInfo)
    }

    /**
     * 隐藏当前 Activity 的横幅广告并移除记录。
     */
    override fun hideBanner(context: Context, sceneInfo: SceneInfo) {
        val activity = ActivityStack.getNowActivity() ?: return
        val key = buildKey("banner", ActivityStack.activityId(activity))
        // Uses the container that showBanner saved for this activity; the key is unregistered even
        // when no holder exists.
        val holder = AdHolder.get(key)
        if (holder != null) {
            hideBanner(context, holder.getContainer())
        }
        AdHolder.unregister(key)
    }

    override fun addAdListener(listener: com.ixtafen.lib.ad.AdListener<AdInfo>) {
        // CopyOnWriteArrayList keeps duplicates, so adding a listener twice stores it twice, and
        // one remove drops a single occurrence.
        listeners.add(listener)
    }

    override fun removeAdListener(listener: com.ixtafen.lib.ad.AdListener<AdInfo>) {
        listeners.remove(listener)
    }

    /**
     * 插屏视频是否可用，不可用时尝试重新加载。
     */
    override fun hasInterstitialVideo(context: Context): Boolean {
        // A ready ad that is already showing counts as unavailable, and either case queues a
        // reload through preloadAd.
        val available = isInterstitialVideoReady(context) && !showingTracker.isShowing("interstitial_video")
        if (!available) {
            preloadAd("interstitial_video")
        }
        return available
    }

    override fun hasSplash(context: Context): Boolean {
        return isSplashReady(context)
    }

    override fun hasBanner(context: Context): Boolean {
        return isBannerReady(context)
    }

    /**
     * 视频是否可用，不可用时尝试重新加载。
     */
    override fun hasVideo(context: Context): Boolean {
        val available = isVideoReady(context) && !showingTracker.isShowing("video")
        if (!available) {
            preloadAd("video")
        }
        return available
    }

    override fun isInit(): Boolean {
        return initialized.get()
    }

    /**
     * 插屏是否可用，不可用时尝试重新加载。
     */
    override fun hasInterstitial(context: Context): Boolean {
        val available = isInterstitialReady(context) && !showingTracker.isShowing("interstitial")
        if (!available) {
            preloadAd("interstitial")
        }
        return available
    }

    override fun hideNative(context: Context, sceneInfo: SceneInfo) {
        hideNativeAd(context, sceneInfo)
    }

    /**
     * 显示插屏广告。
     */
    override fun showInterstitial(context: Context, sceneInfo: SceneInfo, listener: com.ixtafen.lib.ad.AdListener<AdInfo>): Boolean {
        // Registration happens after the availability check, so a refused call leaves no holder
        // behind and keeps the holder of one on screen.
        if (!hasInterstitial(context)) return false
        AdHolder.register("interstitial", sceneInfo, listener)
        val isShown = showInterstitial(context, sceneInfo)
        if (!isShown) {
            AdHolder.unregister("interstitial")
        }
        return isShown
    }

    /**
     * 加载传入类型的广告，超时后回调失败。
     *
     * @param context Context 参数。
     * @param adType 广告类型。
     * @param listener 加载结果监听器。
     */
    override fun loadAd(context: Context, adType: String, listener: AdLoadListener?) {
        // A ready or showing type counts as loaded: the listener gets true, and no load or timeout
        // starts.
        if (isReadyForType(context, adType) || showingTracker.isShowing(adType)) {
            listener?.onResult(true)
            return
        }
        // While a load is in flight, a new caller gets false, and the stored listener is left as
        // it was.
        if (loadingAdTypes.contains(adType)) {
            listener?.onResult(false)
            return
        }
        // The listener is stored before startLoad so the timeout can find it; a null listener
        // clears the old one so that a later timeout does not call a previous caller.
        if (listener != null) {
            pendingCallbacks[adType] = listener
        } else {
            pendingCallbacks.remove(adType)
        }
        val started = startLoad(context, adType)
        if (started) {
            loadingAdTypes.add(adType)
            // Any pending timeout for this type is cancelled before a new one is posted, so timers
            // never stack.
            timeoutHandler.removeMessages(1001, normalizeAdType(adType))
            val message = Message().apply {
                what = 1001
                target = timeoutHandler
                obj = normalizeAdType(adType)
            }
            // The delay is in milliseconds as a Long; for example, a timeoutSeconds of 10 gives
            // 10000 ms.
            timeoutHandler.sendMessageDelayed(message, IxtafenAd.getConfig().timeoutSeconds * 1000L)
        } else {
            listener?.onResult(false)
        }
    }

    private inner class LoadTimeoutCallback : Handler.Callback {
        /**
         * 处理加载超时消息。
         */
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1001) {
                val adType = msg.obj as String
                IxtafenLog.logAdInfo("加载广告超时:${IxtafenAd.getConfig().timeoutSeconds}s")
                // The loading mark is cleared first so the reload from preloadAd passes loadAd's
                // in-flight check; the listener is told false once and then dropped.
                loadingAdTypes.remove(adType)
                pendingCallbacks[adType]?.onResult(false)
                pendingCallbacks.remove(adType)
                preloadAd(adType)
            }
            return true
        }
    }

    /**
     * 判断就绪状态。
     *
     * @param context Context 参数。
     * @param adType 广告类型。
     * @return 是否就绪。
     */
    open fun isReadyForType(context: Context, adType: String): Boolean {
        // Native and any unknown type are never ready here, so loadAd starts a load for them
        // unless they are showing or in flight.
        return when (adType) {
            "banner" -> isBannerReady(context)
            "splash" -> isSplashReady(context)
            "video" -> isVideoReady(context)
            "interstitial_video" -> isInterstitialVideoReady(context)
            "interstitial" -> isInterstitialReady(context)
            else -> false
        }
    }

    private fun preloadAd(adType: String) {
        val adConfigs = getAdCache()
        // Nothing is loaded for a type that has no config in getAdCache, or before both
        // initialized and started are true.
        if (adConfigs.getTypeConfig(adType) == null || !initialized.get() || !started.get()) {
            return
        }
        // Only the video, interstitial video and interstitial types are reloaded; other types
        // return here.
        when (adType) {
            "video", "interstitial_video", "interstitial" -> {
                AdLoadQueue.load(adType) {
                    // The queued reload uses the home activity as context and passes no listener,
                    // so it is skipped when there is no home activity and can clear the type's
                    // pending listener.
                    ActivityStack.getHomeActivity()?.let { activity ->
                        loadAd(activity, adType, null)
                    }
                }
            }
            else -> return
        }
    }

    protected inner class ActivityTracker

    /**
     * An impression marks a type as showing; finished, error and closed reset it, and onFailed
     * clears every type.
     */
    protected inner class ShowingTracker : com.ixtafen.lib.ad.AdListener<AdInfo> {
        private var showingByType = mutableMapOf<String, Boolean>()

        override fun onImpression(adInfo: AdInfo) {
            showingByType[adInfo.type] = true
        }

        override fun onFinished(adInfo: AdInfo) {
            showingByType[adInfo.type] = false
        }

        override fun onClick(adInfo: AdInfo) {
        }

        override fun onError(adInfo: AdInfo, error: Int, desc: String?) {
            showingByType[adInfo.type] = false
        }

        override fun onSkipped(adInfo: AdInfo) {
        }

        override fun onReward(adInfo: AdInfo) {
        }

        override fun onFailed() {
            showingByType.clear()
        }

        override fun onClosed(adInfo: AdInfo?) {
            adInfo?.type?.let { showingByType[it] = false }
        }

        override fun onLoaded(adInfo: AdInfo) {
        }

        fun isShowing(@AdType adType: String): Boolean {
            // A type that was never recorded, or that has been reset, reports false.
            return showingByType.containsKey(adType) && (showingByType[adType] ?: false)
        }
    }

    companion object
}
