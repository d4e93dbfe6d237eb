/*
 * Wraps Umeng's UMConfigure and MobclickAgent. preInit turns SDK logging on only in debug builds
 * and does the pre-initialisation. init does the full start with the phone device type and the
 * push secret. The remaining methods forward lifecycle calls and events for the given context.
 */
package com.ixtafen.lib.event.analytics;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengTracker {

    /**
     * 初始化友盟统计
     * @param appKey 项目appkey
     * @param channel 渠道
     * @param message 推送的密钥
     */
    public static void init(Context context, String appKey, String channel, String message) {
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
        // UMConfigure.DEVICE_TYPE_PHONE is always passed; callers cannot pick another device type.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, message);
    }

    /**
     * Without parameters the event goes out as a plain count.
     */
    public static void onEvent(Context context, String eventName, Map<String, Object> params) {
        if (params == null) {
            MobclickAgent.onEvent(context, eventName);
        } else {
            MobclickAgent.onEventObject(context, eventName, params);
        }
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void preInit(Context context, String appKey, String channel) {
        IxtafenLog.logSdkInfo("【友盟】预初始化成功");
        // Logging is set before preInit, and only debug builds enable it.
        UMConfigure.setLogEnabled(IxtafenSdk2.isDebug());
        UMConfigure.preInit(context, appKey, channel);
    }
}
