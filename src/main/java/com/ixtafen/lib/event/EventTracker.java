/*
 * Routes app analytics calls to several tracking backends, each behind an SdkAvailability switch,
 * through static methods and shared static state. Pay, ad, item and common events are flattened to
 * maps and merged with the global properties from setGlobalProperty, caller keys winning. They are
 * then sent to YfTracker on the caller's thread. Firebase and Adjust events are queued on
 * SdkExecutor instead, and Umeng events and user properties bypass the merge. init runs
 * IxtafenSdk2.init before reading any config, and initAnalyticsOnActivity finishes the Yf, Umeng
 * push and Adjust setup from the first Activity. In debug builds each Yf and Firebase event is
 * also recorded in collectInfo, saved to preferences and checked against CheckListUtil, and
 * console services, plugins and a log switch are registered.
 */
package com.ixtafen.lib.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.core.util.ToastHelper;
import com.ixtafen.lib.event.analytics.AdjustTracker;
import com.ixtafen.lib.event.analytics.FirebaseTracker;
import com.ixtafen.lib.event.analytics.UmengTracker;
import com.ixtafen.lib.event.analytics.YfTracker;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.ixtafen.lib.event.utils.EventCheckLoader;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventTracker {


    /**
     * Global key/value pairs copied into every event that passes through mergeAndLog.
     * setGlobalProperty and mergeAndLog both lock on this map itself, on top of the class lock.
     */
    private static final Map<String, Object> userProperties = new HashMap<>();
    /**
     * Debug-only record of the events sent, stored as JSON under "ixtafen_event_collect".
     * loadCollectInfo may swap in the stored instance, so a reference obtained earlier can point
     * at a discarded object.
     */
    private static CollectEventInfo collectInfo = new CollectEventInfo();

    /**
     * getAndSet(true) lets only the first call of init, from any thread, run its body. Nothing
     * resets these flags, so later calls do nothing.
     */
    private static final AtomicBoolean analyticsInitialized = new AtomicBoolean(false);
    private static final AtomicBoolean activityInitialized = new AtomicBoolean(false);


    /**
     * Copies only non-null entries; a null Bundle yields an empty map. For example, {a=null, b=1}
     * becomes {b=1}.
     */
    private static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 支付
     *
     * @param payEvent 支付信息
     */
    public synchronized static void logPayEvent(PayEventInfo payEvent) {
        // The event name comes from the info object's eventName field. The Bundle goes through
        // logBundleEvent, so global properties are merged in before sending.
        Bundle params = payEvent.toBundle();
        logBundleEvent(payEvent.eventName, params, true);
    }

    private synchronized static void dispatchEvent(String eventName, Map<String, Object> params) {
        sendEvent(eventName, params);
    }

    /**
     * 通用
     *
     * @param eventName 事件名称
     * @param itemId    物品ID
     * @param orderId   订单ID
     */
    public synchronized static void logItemEvent(String eventName, String itemId, String orderId) {
        // Null or empty ids are left out instead of being sent as empty strings. The result is
        // still merged and sent even when both are missing.
        Bundle params = new Bundle();
        if (orderId != null && !orderId.isEmpty()) {
            params.putString("order_id", orderId);
        }
        if (itemId != null && !itemId.isEmpty()) {
            params.putString("item_id", itemId);
        }
        logBundleEvent(eventName, params, true);
    }

    /**
     * 空实现
     *
     * @param customMsg 自定义信息
     */
    public synchronized static void reportEvent(Context context, String eventName, Map<String, Object> customMsg) {
    }

    /**
     * When the Yf agent is disabled, every merged event is dropped here. Debug collection and list
     * checking are skipped too, since collectEvent is only called inside this branch.
     */
    private synchronized static void sendEvent(String eventName, Map<String, Object> params) {
        if (SdkAvailability.isYfDataAgentEnabled()) {
            IxtafenLog.logEvent("YF", eventName, params);
            YfTracker.trackEvent(eventName, params);
            collectEvent(eventName, params);
        }
    }

    /**
     * Only the pre-init step, called from init with the Application. The full init with the push
     * secret happens later in initUmengPush. A null or empty key logs an SDK error and skips
     * Umeng.
     */
    private static void initUmeng(Context context) {
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            String umengKey = IxtafenSdk2.getConfig().getUmengKey();
            if (umengKey != null && !umengKey.isEmpty()) {
                UmengTracker.preInit(context, IxtafenSdk2.getConfig().getUmengKey(), IxtafenSdk2.getConfig().getChannel());
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    public static void initAnalyticsOnActivity(Activity activity) {
        // The flag is set before canInitEvent is checked. If the config refuses events for the
        // first Activity, later Activities do not try again.
        if (!activityInitialized.getAndSet(true)) {
            if (IxtafenSdk2.getConfig().canInitEvent()) {
                if (SdkAvailability.isYfDataAgentEnabled()) {
                    YfTracker.init(activity, IxtafenSdk2.isDebug());
                }
                initUmengPush(activity);
                initAdjust(activity);
            }
        }
    }

    /**
     * Firebase事件
     *
     * @param eventName 事件名称
     * @param params    参数
     */
    public synchronized static void logFirebaseEvent(Context context, String eventName, Bundle params) {
        // The class lock covers only the queuing. The availability check and the Firebase call run
        // later on an SdkExecutor thread and read the Bundle at that time, so later changes by the
        // caller can show up in the event.
        runAsync(() -> {
            if (SdkAvailability.isFirebaseAnalyticsEnabled()) {
                // 该对应太极打点
                if ("Total_Ads_Revenue_01".equals(eventName)||"purchase".equals(eventName)
                        || "Total_Ads_Revenue_02".equals(eventName)) {
                    IxtafenLog.logEvent("太极", eventName, params);
                } else if("ad_impression".equals(eventName)) {
                    IxtafenLog.logEvent("ARO",eventName,params);
                }  else {
                    IxtafenLog.logEvent("Firebase", eventName, params);
                }
                // The three branches above only change the log label; every event reaches
                // FirebaseTracker. These events are not merged with global properties. In debug
                // the Bundle is flattened and collected, which takes the class lock from the
                // executor thread.
                FirebaseTracker.logEvent(context, eventName, params);
                if (IxtafenSdk2.isDebug()) {
                    collectEvent(eventName, bundleToMap(params));
                }
            }
        });
    }


    private static void runAsync(Runnable runnable) {
        SdkExecutor.execute(runnable);
    }

    /**
     * Returns the shared instance itself, which collectEvent keeps changing.
     */
    public static CollectEventInfo getCollectInfo() {
        return collectInfo;
    }

    /**
     * 设置通用参数，value为null时移除
     *
     * @param key   参数名
     * @param value 参数值
     */
    public synchronized static void setGlobalProperty(String key, Object value) {
        // A null value deletes the key, so userProperties never holds null values.
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(key);
            } else {
                userProperties.put(key, value);
            }
        }
    }

    /**
     * * 通用事件
     *
     * @param eventName 事件名称
     * @param params    参数
     */

    public synchronized static void logEventWithCommonParams(String eventName, Map<String, Object> params) {
        // A null map becomes an empty one because mergeAndLog copies it with the HashMap
        // constructor. A non-null caller map is copied there, not modified.
        if (params == null) {
            params = new HashMap<>();
            mergeAndLog(eventName, params, true);
        } else {
            mergeAndLog(eventName, params, true);
        }
    }

    /**
     * 一帆事件，合并通用参数
     */
    public static void logYifanEvent(String eventName, Map<String, Object> params) {
        // Same behaviour as logEventWithCommonParams, including the merge and the Yf-only sending.
        logEventWithCommonParams(eventName, params);
    }

    /**
     * 友盟事件
     *
     * @param eventName 事件名称
     * @param params    参数，可为null
     */
    public static void logUmengEvent(Context context, String eventName, Map<String, Object> params) {
        // Runs on the caller's thread without the class lock and without global properties. A null
        // params value is passed through to UmengTracker.onEvent unchanged.
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            if (params == null) {
                IxtafenLog.logEvent("友盟", eventName);
            } else {
                IxtafenLog.logEvent("友盟", eventName, params);
            }
            UmengTracker.onEvent(context, eventName, params);
        }
    }

    /**
     * Flattens the Bundle with bundleToMap, dropping null values, then hands it to the common
     * merge path.
     */
    private synchronized static void logBundleEvent(String eventName, Bundle params, boolean mergeParams) {
        mergeAndLog(eventName, bundleToMap(params), mergeParams);
    }

    /**
     * Each collected event rewrites the whole collectInfo as JSON, so the write grows with the
     * number of events recorded. A failed check only logs an error; the event has already been
     * sent.
     */
    private synchronized static void collectEvent(String eventName, Map<String, Object> params) {
        if (IxtafenSdk2.isDebug()) {
            collectInfo.addEvent(eventName, params);
            PrefsStore.putString("ixtafen_event_collect", GsonHolder.getGson().toJson(collectInfo));
            if (!CheckListUtil.check(eventName, params)) {
                IxtafenLog.e("【埋点】该埋点存在错误，请检查【" + eventName + "】");
            }
        }
    }


    /**
     * The second Umeng step, run from the first Activity. It adds the push secret to the key and
     * channel used in initUmeng's pre-init.
     */
    private static void initUmengPush(Context context) {
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            String umengKey = IxtafenSdk2.getConfig().getUmengKey();
            if (umengKey != null && !umengKey.isEmpty()) {
                UmengTracker.init(context, umengKey, IxtafenSdk2.getConfig().getChannel(), IxtafenSdk2.getConfig().getUmengPushSecret());
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    /**
     * 广告
     *
     * @param adEvent 广告信息
     */
    public synchronized static void logAdEvent(AdEventInfo adEvent) {
        // Handled exactly like logPayEvent: the info object's name and Bundle go through the merge
        // path.
        Bundle params = adEvent.toBundle();
        logBundleEvent(adEvent.eventName, params, true);
    }


    /**
     * 用户属性
     *
     * @param key   value key
     * @param value value(数值)
     */
    public static void setUserProperty(String key, Object value) {
        // Null values are ignored. The pair goes to Yf as a one-entry user property and is not
        // stored in userProperties, so it is not added to later events.
        if (value != null) {
            if (SdkAvailability.isYfDataAgentEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put(key, value);
                YfTracker.trackUserSet(properties);
                IxtafenLog.i("【设置用户属性】key=" + key + ",value=" + value);
            }
        }
    }

    /**
     * 用户属性(once)
     *
     * @param key   key
     * @param value value
     */
    public static void setUserPropertyOnce(String key, Object value) {
        // Same as setUserProperty, but sent with trackUserSetOnce.
        if (value == null) {
            return;
        }
        if (SdkAvailability.isYfDataAgentEnabled()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put(key, value);
            YfTracker.trackUserSetOnce(properties);
            IxtafenLog.i("【设置用户属性-once】key=" + key + ",value=" + value);
        }
    }

    public static void init(Application application) {
        // IxtafenSdk2.init comes first because loadCollectInfo and the config reads below depend
        // on its debug flag, stats and config.
        if (!analyticsInitialized.getAndSet(true)) {
            IxtafenSdk2.init(application);
            loadCollectInfo();
            if (IxtafenSdk2.getConfig().canInitEvent()) {
                // Umeng pre-init depends on canInitEvent, while the Firebase uuid property below
                // is set whenever Firebase is available.
                EventTracker.initUmeng(application);
            }
            if (SdkAvailability.isFirebaseAnalyticsEnabled()) {
                FirebaseTracker.setUserProperty(application, "ixtafen_sdk_uuid", IxtafenSdk2.getStats().getUuid());
            }
            // Console services, plugins, the log switch, the launcher hook and the check list are
            // all registered only in debug.
            if (IxtafenSdk2.isDebug()) {
                IxtafenConsole.registerService("event", new EventStatusService());
                IxtafenConsole.registerService("analysis", new AnalysisStatusService());

                // A plugin entry is registered only when the lookup returns a class.
                Class<?> eventClass = ToastHelper.loadClass("com.ixtafen.lib.ui.event.IIxtafenEventActivity");
                if (eventClass != null) {
                    IxtafenConsole.registerPlugin("埋点统计", R.drawable.ixtafen_event_plugin_icon, eventClass);
                }
                Class<?> eventCheckClass = ToastHelper.loadClass("com.ixtafen.lib.ui.event.IIxtafenEventCheckedActivity");
                if (eventCheckClass != null) {
                    IxtafenConsole.registerPlugin("埋点检查", R.drawable.ixtafen_event_plugin_icon, eventCheckClass);
                }

                // onGet reads the stored event-log flag. onChange applies it to IxtafenLog at
                // once, then stores it in the config and saves that config.
                IxtafenConsole.registerSwitch("埋点日志", new SwitchCallback() {
                    @Override
                    public boolean onGet() {
                        SdkLocalConfig config = IxtafenSdk2.getConfig();
                        return config.getLogCatConfig().getEventLog();
                    }

                    @Override
                    public void onChange(boolean on) {
                        IxtafenLog.setEventLog(on);
                        SdkLocalConfig config = IxtafenSdk2.getConfig();
                        config.getLogCatConfig().setEventLog(on);
                        config.saveToAdmin();
                    }
                });

                IxtafenConsole.registerLauncherCallback(new LauncherEventCallback());
                IxtafenConsole.registerCheckList(new EventCheckImp());
            }
        }
    }

    /**
     * Does nothing when the config refuses events. It mirrors onActivityResumed for Adjust and
     * Umeng.
     */
    public static void onActivityPaused(Activity activity) {
        if (!IxtafenSdk2.getConfig().canInitEvent()) {
            return;
        }
        if (SdkAvailability.isAdjustEnabled()) {
            AdjustTracker.onPause();
        }
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            UmengTracker.onPause(activity);
        }
    }

    public static void onActivityStarted(Activity activity) {

    }

    public static void onActivityStopped(Activity activity) {

    }


    /**
     * 通用处理，合并通用参数
     *
     * @param eventName  事件名称
     * @param sourceArgs 参数
     */
    private synchronized static void mergeAndLog(String eventName, Map<String, Object> sourceArgs, boolean mergeParams) {
        // The copy leaves the caller's map untouched, and global values fill only missing keys.
        // For example, args {level=3} with globals {level=1, uid=u7} give {level=3, uid=u7}.
        Map<String, Object> args = new HashMap<>(sourceArgs);
        synchronized (userProperties) {
            for (String key : userProperties.keySet()) {
                Object value = userProperties.get(key);
                if (value != null && !args.containsKey(key)) {
                    args.put(key, value);
                }
            }
        }
        dispatchEvent(eventName, args);
    }


    /**
     * The IMEI and OAID steps run before AdjustTracker.init. The debug flag passed to Adjust comes
     * from the config's isDebug.
     */
    private static void initAdjust(Context context) {
        if (SdkAvailability.isAdjustEnabled()) {
            if (SdkAvailability.isAdjustImeiEnabled()) {
                AdjustTracker.initImei();
            }
            if (SdkAvailability.isAdjustOaidEnabled()) {
                AdjustTracker.initOaid();
            }
            String adjustKey = IxtafenSdk2.getConfig().getAdjustKey();
            if (adjustKey != null && !adjustKey.isEmpty()) {
                AdjustTracker.init(context, adjustKey, IxtafenSdk2.getConfig().isDebug());
            } else {
                IxtafenLog.logSdkError("Adjust初始化失败:adjustKey不能为空");
            }
        }
    }

    /**
     * activity页面恢复
     *
     */
    public static void onActivityResumed(Activity activity) {
        // Does nothing when the config refuses events; otherwise it forwards the resume to Umeng
        // and Adjust.
        if (!IxtafenSdk2.getConfig().canInitEvent()) {
            return;
        }
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            UmengTracker.onResume(activity);
        }
        if (SdkAvailability.isAdjustEnabled()) {
            AdjustTracker.onResume();
        }
    }


    /**
     * Adjust事件
     *
     * @param event 事件名称
     */
    public synchronized static void logAdjustEvent(String event) {
        // Queued on SdkExecutor, so the Adjust availability check happens when the task runs. Only
        // the event string is sent, with no parameters.
        runAsync(() -> {
            if (SdkAvailability.isAdjustEnabled()) {
                IxtafenLog.logEvent("Adjust", event);
                AdjustTracker.trackEvent(event);
            }
        });

    }

    /**
     * Runs after IxtafenSdk2.init, because it reads the SDK debug flag and the stats version.
     */
    private synchronized static void loadCollectInfo() {
        // The stored record is kept only if its version equals the current version name. For
        // example, stored "1.2" with current "1.3" leaves the fresh empty CollectEventInfo in
        // place. The version is then stamped and saved, so the next launch of the same version
        // reloads it.
        if (IxtafenSdk2.isDebug()) {
            String collectStr = PrefsStore.getString("ixtafen_event_collect", null);
            if (collectStr != null && !collectStr.isEmpty()) {
                CollectEventInfo info = GsonHolder.getGson().fromJson(collectStr, CollectEventInfo.class);
                if (info != null && IxtafenSdk2.getStats().getCurrentVersionName().equals(info.version)) {
                    collectInfo = info;
                }
            }
            collectInfo.version = IxtafenSdk2.getStats().getCurrentVersionName();
            PrefsStore.putString("ixtafen_event_collect", GsonHolder.getGson().toJson(collectInfo));
        }
    }


    /**
     * State 1 means auto events with Yf available. State 2 means auto events without Yf and adds a
     * tip. State 0 means auto events are off. Content reads like "一帆埋点(自动)".
     */
    private static class EventStatusService implements ServiceImp {
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("深度埋点");
            SdkLocalConfig config = IxtafenSdk2.getConfig();
            String auto = config.isAutoEvent() ? "(自动)" : "(非自动)";
            String tools = SdkAvailability.isYfDataAgentEnabled() ? "一帆埋点" : "无";
            status.setContent(tools + auto);
            if (config.isAutoEvent()) {
                if (SdkAvailability.isYfDataAgentEnabled()) {
                    status.setState(1);
                } else {
                    status.setTip("没有导入一帆埋点库");
                    status.setState(2);
                }
            } else {
                status.setState(0);
            }
            return status;
        }
    }

    /**
     * Counts available backends among Umeng, Firebase and Adjust, joining their names with " | ".
     */
    private static class AnalysisStatusService implements ServiceImp {

        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("分析服务");
            StringBuilder content = new StringBuilder();
            int count = 0;
            if (SdkAvailability.isUmengAnalyticsEnabled()) {
                content.append("友盟").append(" | ");
                count++;
            }
            if (SdkAvailability.isFirebaseAnalyticsEnabled()) {
                content.append("Firebase").append(" | ");
                count++;
            }
            if (SdkAvailability.isAdjustEnabled()) {
                content.append("Adjust").append(" | ");
                count++;
            }
            // Any appended entry is longer than two characters, so this branch fails only when no
            // backend is available. Cutting two characters removes the last separator's bar.
            if (content.length() > 2) {
                status.setContent(content.substring(0, content.length() - 2));
            } else {
                status.setContent("未接入分析组件");
            }
            // 0 backends gives state 2 with a tip, and all 3 give state 1. In China exactly 2 also
            // gives state 1; any other count gives state 4 with a tip.
            if (count == 0) {
                status.setState(2);
                status.setTip("不能不接入分析组件");
            } else if (count == 3) {
                status.setState(1);
            } else {
                if (IxtafenSdk2.getConfig().isInChina()) {
                    if (count == 2) {
                        status.setState(1);
                    } else {
                        status.setState(4);
                        status.setTip("分析组件不全，请根据实际情况判断");
                    }
                } else {
                    status.setState(4);
                    status.setTip("分析组件不全，请根据实际情况判断");
                }
            }
            return status;
        }
    }


    /**
     * Loads the event check definitions when the console's launcher Activity is created.
     */
    private static class LauncherEventCallback implements LauncherCallback {

        @Override
        public void onCreate(Activity activity) {
            EventCheckLoader.loadEventChecks(activity);
        }
    }

    /**
     * Hands CheckListUtil's current check results to the console check list.
     */
    private static class EventCheckImp implements CheckImp {
        @Override
        public List<CheckStatus> onGetStatus() {
            return CheckListUtil.getCheckStatuses();
        }
    }
}
