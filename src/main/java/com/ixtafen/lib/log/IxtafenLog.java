/*
 * Static logcat wrapper that writes every message under one shared TAG. Each category method (ad,
 * billing, config, event, lib, sdk) checks its own switch, adds a bracketed prefix and forwards to
 * e, i or w. Those three write only when the global debug flag is on, so a message appears only
 * when both its category switch and debug are enabled. The event overloads can append map or
 * bundle entries, one per line, and these are built only when debug and event logging are both on.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

@SuppressWarnings("unused")
public class IxtafenLog {

    public static String TAG = "IxtafenLog";
    /**
     * Master switch that starts off, so nothing reaches logcat until setDebug(true) is called,
     * even though every category switch below starts on.
     */
    private static boolean debug = false;
    private static boolean configLog = true;
    private static boolean sdkLog = true;
    private static boolean adLog = true;
    private static boolean libLog = true;
    private static boolean eventLog = true;
    private static boolean billingLog = true;

    /**
     * Builds one line per entry as a newline, a prefix, the key, an arrow and the value; e.g. keys
     * a=1 and b=2 give two appended lines. When debug or event logging is off it returns an empty
     * string without reading params, so the caller's message is logged with no suffix.
     */
    private static String bundleToString(Bundle params) {
        if (!debug || !eventLog) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append("\n")
                    .append("【参数】")
                    .append(key)
                    .append("======>")
                    .append(value);
        }
        return sb.toString();
    }

    /**
     * Lowest-level sinks: e, i and w write only when debug is true, and every category method ends
     * up here.
     */
    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Same layout and gating as bundleToString; a HashMap yields its keys in no fixed order, so
     * entry order in the log can vary.
     */
    private static String mapToString(Map<String, Object> params) {
        if (!debug || !eventLog) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append("\n")
                    .append("【参数】")
                    .append(key)
                    .append("======>")
                    .append(value);
        }
        return sb.toString();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void logAdError(String msg) {
        if (!adLog) {
            return;
        }
        IxtafenLog.e("【广告】" + msg);
    }

    public static void logAdInfo(String msg) {
        if (!adLog) {
            return;
        }
        IxtafenLog.i("【广告】" + msg);
    }

    public static void logBilling(String msg) {
        if (!billingLog) {
            return;
        }
        IxtafenLog.i("【内购】" + msg);
    }

    public static void logConfig(String key, String value) {
        if (!configLog) {
            return;
        }
        IxtafenLog.i("【在线配置-" + key + "】" + value);
    }

    /**
     * An empty event name is logged at error level with a fixed error text in place of the name,
     * while the tag stays in the prefix, so a missing event name stands out.
     */
    public static void logEvent(String tag, String event) {
        if (!eventLog) {
            return;
        }
        if (event.isEmpty()) {
            IxtafenLog.e("【埋点-" + tag + "】错误！事件名为空！");
        } else {
            IxtafenLog.i("【埋点-" + tag + "】" + event);
        }
    }

    public static void logLibError(String tag, String msg) {
        if (!libLog) {
            return;
        }
        IxtafenLog.e("【Lib】【" + tag + "】" + msg);
    }

    public static void logLibInfo(String tag, String msg) {
        if (!libLog) {
            return;
        }
        IxtafenLog.i("【Lib】【" + tag + "】" + msg);
    }

    /**
     * Warn level goes through w, which is gated by debug just like e and i.
     */
    public static void logLibWarn(String tag, String msg) {
        if (!libLog) {
            return;
        }
        IxtafenLog.w("【Lib】【" + tag + "】" + msg);
    }

    public static void logSdkError(String msg) {
        if (!sdkLog) {
            return;
        }
        IxtafenLog.e("【sdk】" + msg);
    }

    public static void logSdkInfo(String msg) {
        if (!sdkLog) {
            return;
        }
        IxtafenLog.i("【sdk】" + msg);
    }

    public static void setAdLog(boolean adLog) {
        IxtafenLog.adLog = adLog;
    }

    public static void setBillingLog(boolean log) {
        IxtafenLog.billingLog = log;
    }

    public static void setConfigLog(boolean configLog) {
        IxtafenLog.configLog = configLog;
    }

    /**
     * Controls only e, i, w and the two formatting helpers; no category switch changes.
     */
    public static void setDebug(boolean debug) {
        IxtafenLog.debug = debug;
    }

    public static void setEventLog(boolean eventLog) {
        IxtafenLog.eventLog = eventLog;
    }

    public static void setLibLog(boolean libLog) {
        IxtafenLog.libLog = libLog;
    }

    public static void setSdkLog(boolean sdkLog) {
        IxtafenLog.sdkLog = sdkLog;
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Hands the throwable to logcat so its stack trace prints with the message, and like the other
     * sinks it is dropped when debug is off.
     */
    public static void e(String msg, Throwable tr) {
        if (debug) {
            Log.e(TAG, msg,tr);
        }
    }

    public static void logLibError(String tag, String msg, Throwable tr) {
        if (!libLog) {
            return;
        }
        IxtafenLog.e("【Lib】【" + tag + "】" + msg,tr);
    }

    /**
     * Map entries are appended after the event name, or after the error text when the name is
     * empty; since eventLog was already checked, mapToString adds them only when debug is on.
     */
    public static void logEvent(String tag, String event, Map<String, Object> map) {
        if (!eventLog) {
            return;
        }
        if (event.isEmpty()) {
            IxtafenLog.e("【埋点-" + tag + "】错误！事件名为空！" + mapToString(map));
        } else {
            IxtafenLog.i("【埋点-" + tag + "】" + event + mapToString(map));
        }
    }

    /**
     * Bundle counterpart of the map overload, with the same empty-name handling and suffix rules.
     */
    public static void logEvent(String tag, String event, Bundle bundle) {
        if (!eventLog) {
            return;
        }
        if (event.isEmpty()) {
            IxtafenLog.e("【埋点-" + tag  + "】错误！事件名为空！" + bundleToString(bundle));
        } else {
            IxtafenLog.i("【埋点-" + tag + "】" + event + bundleToString(bundle));
        }
    }
}
