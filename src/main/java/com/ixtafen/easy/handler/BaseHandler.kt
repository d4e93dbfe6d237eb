/*
 * Base for ad handlers. Its companion picks the concrete handler from a platform string and runs
 * that platform's init only when the platform's SDK class is on the classpath. Instances keep the
 * banner container given to onCreateBanner and clear its views on destroy.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.ixtafen.easy.imp.AdHandlerImp
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.utils.Tools

abstract class BaseHandler : AdHandlerImp {

    /**
     * Work posted here runs on the UI thread, whatever thread the handler is called from.
     */
    protected val mainHandler = Handler(Looper.getMainLooper()) // 主线程 handler


    companion object {
        /**
         * 创建具体执行广告的对象
         */
        fun createHandler(sdkPlatform: String): BaseHandler =
            when (sdkPlatform) {
                "max" -> MaxHandler()
                "qiXun" -> QixunHandler()
                else -> EmptyHandler()
            }

        /**
         *
         * @param app
         * @param sdkPlatform
         * @return 当前使用的广告平台
         */
        fun initHandler(
            app: Application,
            sdkPlatform: String,
            listener: HandlerAdListener
        ): String {
            // Returns the input string on success, or "unknown" when the platform is unrecognised
            // or its SDK class is missing. For example, "max" without the AppLovinSdk class gives
            // "unknown" and MaxHandler.init is not called. createHandler does not consult this
            // result, so it still returns a MaxHandler for "max".
            when (sdkPlatform) {
                "qiXun" -> {
                    if (!Tools.containsClass("com.ralvodex.sdk.SDKAgent")) {
                        return "unknown"
                    }
                    QixunHandler.init(app, listener)
                }
                "max" -> {
                    if (!Tools.containsClass("com.applovin.sdk.AppLovinSdk")) {
                        return "unknown"
                    }
                    MaxHandler.init(app, listener)
                }
                else -> return "unknown"
            }
            return sdkPlatform
        }
    }

    /** BannerLayout */
    protected var bannerLayout: ViewGroup? = null

    /**
     * 创建Bannerlayout参数
     */
    protected fun createParams(): ViewGroup.LayoutParams {
        // Wraps content in both dimensions, leaving banner sizing to the ad view.
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Only stores the container reference; subclasses that override this should call super so that
     * onDestroy can clear it.
     */
    open fun onCreateBanner(bannerLayout: ViewGroup?, activity: Activity) {
        this.bannerLayout = bannerLayout
    }

    /**
     * Subclasses must call super, or the banner views are never removed from the container.
     */
    @CallSuper
    override fun onDestroy(activity: Activity) {
        // Does nothing if no container was ever set. The reference itself is kept, only its child
        // views are removed.
        this.bannerLayout?.removeAllViews()
    }
}
