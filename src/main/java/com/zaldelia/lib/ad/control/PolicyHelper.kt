/*
 * Handles a final privacy-policy refusal: the SDK exit call runs first, then the activity
 * finishes.
 */
package com.zaldelia.lib.ad.control

import android.app.Activity
import com.ixtafen.lib.sdk.IxtafenSdk

/**
 * @title 隐私政策被拒绝后的处理
 */
object PolicyHelper {

    // 用户最终拒绝隐私政策：通知统计退出，并关闭页面
    fun handleDecline(activity: Activity) {
        IxtafenSdk.exit(activity)
        activity.finish()
    }

}
