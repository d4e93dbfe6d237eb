/*
 * Static entry point that initializes the ad, config, analytics and crash-reporting modules once,
 * then routes activity lifecycle calls to them only after the user agrees to the privacy policy.
 * Before agreement, onCreate, onResume and onPause are queued per activity identity, and onDestroy
 * discards that queue. agreePrivacy records consent, starts analytics and ads, then replays the
 * caller activity's queued calls in order. Agreement comes from the privacy dialogs or from an
 * onInitSuccess message on the sys.ad namespace handled by SdkMessageFactory.
 */
package com.ixtafen.lib.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.dialog.rate.RateDialog;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.manager.ActivityStack;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.stats.StatsTracker;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.analytics.UmengTracker;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.Message;
import com.ixtafen.lib.message.MessageBus;
import com.ixtafen.lib.message.MessageListener;
import com.ixtafen.lib.message.MessageNamespaces;
import com.ixtafen.lib.sdk.callback.CrashReportHandler;
import com.ixtafen.lib.sdk.callback.IntCallback;
import com.ixtafen.lib.sdk.callback.PolicyCallbacks;
import com.ixtafen.lib.sdk.callback.PolicyListener;
import com.ixtafen.lib.sdk.helper.ConsoleHelper;
import com.ixtafen.lib.sdk.helper.DisagreePolicyHelper;
import com.ixtafen.lib.sdk.helper.LifeTimeHelper;
import com.ixtafen.lib.sdk.helper.PrivacyPolicyHelper;
import com.ixtafen.lib.sdk.helper.UserInfoHelper;
import com.ixtafen.lib.status.StatusHandlerRegistry;

import feedback.sdk.ui.FeedbackLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 的统一入口类。
 *
 * <p>这个类负责把广告、配置、埋点、崩溃监控和后台功能连接起来。
 */
public class IxtafenSdk {

    /**
     * Receives install-day counts from recordActiveDays, which runs only during init.
     */
    private static IntCallback listener;

    /**
     * Lifecycle names recorded before consent, keyed by System.identityHashCode of the activity
     * rather than by the activity itself.
     */
    private static final Map<Integer, List<String>> pendingLifecycles = new HashMap<>();
    /**
     * Flipped atomically by init, so any second call returns immediately, even one from another
     * thread.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Makes the work in agreePrivacy run once per process. It is separate from IxtafenSdk2's
     * consent flag, so it starts true on every process start whatever that flag holds.
     */
    private static boolean privacyPending = true;

    /**
     * 记录用户已经同意隐私协议，并补发之前缓存的生命周期事件。
     *
     * @param activity 当前 Activity
     */
    public static void agreePrivacy(Activity activity) {
        // Later calls, such as an SdkMessageFactory message after a dialog already agreed, return
        // here without dispatching anything.
        if (!privacyPending) {
            return;
        }
        // Consent is set first so isAgreePrivacy is true from here on; analytics and ads are
        // started next, before the queued calls are replayed into them. Only the passed activity's
        // queue is replayed, and queues kept for other activities stay in pendingLifecycles.
        IxtafenSdk2.setPrivacyAgreed(true);
        reportPrivacyAgreed(activity);
        replayLifecycle(activity);
        privacyPending = false;
    }

    /**
     * 交给广告模块处理 attachBaseContext。
     *
     * @param newBase 当前上下文
     * @param activity 当前 Activity
     * @return 处理后的上下文
     */
    public static Context attachBaseContext(Context newBase, Activity activity) {
        return IxtafenAd.attachBaseContext(newBase, activity);
    }

    /**
     * 安装天数增加时，把新的天数回传给外部监听器。
     */
    private static void recordActiveDays() {
        // Fires only when a listener is set and the day count has grown since the last report,
        // then stores the new count so each value is delivered at most once. Example: with 2
        // stored and 3 days since first launch, it calls onSelect(3) and stores 3; on the first
        // run the default -1 lets day 0 through.
        if (listener != null) {
            StatsTracker stats = IxtafenSdk2.getStats();
            int days = stats.getDaysSinceFirst();
            int lastDay = PrefsStore.getInt("ixtafen_sdk_last_days", -1);
            if (days > lastDay) {
                listener.onSelect(days);
                PrefsStore.putInt("ixtafen_sdk_last_days", days);
            }
        }
    }

    private static void dispatchCreate(Activity activity) {
        IxtafenAd.onCreate(activity);
        EventTracker.onActivityStarted(activity);
    }

    /**
     * 在调试模式里安装崩溃处理器。
     *
     * <p>原来的默认处理器会交给新的处理器。
     */
    private static void installCrashHandler() {
        // Reads the local config, so IxtafenSdk2.initConfig must have run first.
        if (IxtafenSdk2.getConfig().isDebug()) {
            // The previous default handler is passed to CrashReportHandler so it stays in the
            // chain rather than being replaced; nothing is installed unless the local config is in
            // debug mode.
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(oldHandler));
        }
    }

    private static void clearLifecycle(Activity activity) {
        // Before consent, a destroyed activity's queue is dropped without being replayed. This
        // also stops the map from keeping an entry for an identity hash that another object could
        // later share.
        int hashcode = System.identityHashCode(activity);
        pendingLifecycles.remove(hashcode);
        IxtafenLog.logSdkInfo("清除生命周期:" + activity.getClass().getName());
    }

    private static void dispatchDestroy(Activity activity) {
        IxtafenAd.onDestroy(activity);
        EventTracker.onActivityStopped(activity);
    }

    /**
     * 退出应用时通知统计模块。
     *
     * @param activity 当前 Activity
     */
    public static void exit(Activity activity) {
        // Only the Umeng tracker is notified, so with Umeng analytics disabled this does nothing.
        if (SdkAvailability.isUmengAnalyticsEnabled()) {
            UmengTracker.onKillProcess(activity);
        }
    }

    private static void deferLifecycle(Activity activity, String lifecycle) {
        // Appends to the activity's queue, creating the queue on first use, so calls keep their
        // order; e.g. onCreate, onResume, onPause, onResume is replayed as those four names in
        // that order.
        int hashcode = System.identityHashCode(activity);
        List<String> list = null;
        if (pendingLifecycles.containsKey(hashcode)) {
            list = pendingLifecycles.get(hashcode);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(lifecycle);
        pendingLifecycles.put(hashcode, list);
        IxtafenLog.logSdkInfo("挂起生命周期:" + lifecycle);
    }

    public static SdkLocalConfig getSdkLocalConfig() {
        return IxtafenSdk2.getConfig();
    }

    private static void dispatchPause(Activity activity) {
        IxtafenAd.onPause(activity);
        EventTracker.onActivityPaused(activity);
    }

    /**
     * 把隐私协议确认前缓存的页面生命周期重新发给各个模块。
     *
     * @param activity 当前 Activity
     */
    private static void replayLifecycle(Activity activity) {
        int hashcode = System.identityHashCode(activity);
        if (pendingLifecycles.containsKey(hashcode)) {
            List<String> list = pendingLifecycles.get(hashcode);
            if (list != null) {
                for (String lifecycle : list) {
                    IxtafenLog.logSdkInfo("释放并恢复生命周期:" + activity.getClass().getName() + "." + lifecycle);
                    // Replays in recorded order. deferLifecycle records only onCreate, onResume
                    // and onPause, because onDestroy before consent clears the queue instead of
                    // adding to it; the queue is removed afterwards so nothing is dispatched
                    // twice.
                    switch (lifecycle) {
                        case "onCreate":
                            dispatchCreate(activity);
                            break;
                        case "onResume":
                            dispatchResume(activity);
                            break;
                        case "onPause":
                            dispatchPause(activity);
                            break;
                        case "onDestroy":
                            dispatchDestroy(activity);
                            break;
                    }
                }
            }
            pendingLifecycles.remove(hashcode);
        }
    }

    /**
     * 初始化 SDK。
     *
     * @param application 应用实例
     */
    public static void init(Application application) {
        // getAndSet marks initialization before any work starts, so a repeat call returns even
        // while the first is still running or if it later throws.
        boolean isInitialized = initialized.getAndSet(true);
        if (isInitialized) {
            return;
        }
        // init comes before initConfig, and both come before everything below that reads
        // IxtafenSdk2 state, including the debug check and installCrashHandler.
        IxtafenSdk2.init(application);
        IxtafenSdk2.initConfig(application);
        if (IxtafenSdk2.isDebug()) {
            StatsTracker tracker = IxtafenSdk2.getStats();
            IxtafenLog.logSdkInfo("【App启动信息】\n"
                    + "\t首次启动：" + tracker.getFirstDate() + "\n"
                    + "\t首个版本：" + tracker.getFirstVersionName() + "\n"
                    + "\t当前版本：" + tracker.getCurrentVersionName() + "\n"
                    + "\t首次渠道：" + tracker.getFirstChannel() + "\n"
                    + "\t当前渠道：" + tracker.getCurrentChannel() + "\n"
                    + "\t安装天数：" + tracker.getDaysSinceFirst() + "\n"
                    + "\t活跃天数：" + tracker.getActiveDays());
        }
        installCrashHandler();
        // Subscribes SdkMessageFactory to sys.ad before IxtafenAd.init runs, so the listener is
        // already in place when the ad module starts.
        MessageBus.register(new SdkMessageFactory());
        IxtafenSdk2.getConfig();
        UserInfoHelper.initUserInfo(application);
        StatusHandlerRegistry.registerAll();
        IxtafenConfig.init(application, IxtafenSdk2.isFirstVersion());
        EventTracker.init(application);
        IxtafenAd.init(application);
        // Runs only here, so setSdkListener must be called before init for the day count to be
        // reported.
        recordActiveDays();
        // Registered last, so ActivityStack sees only activities whose lifecycle events occur
        // after this point.
        registerLifecycleCallbacks(application);
        if (SdkAvailability.isConsoleAvailable()) {
            ConsoleHelper.initConsole(application);
        }
    }

    public static boolean isAgreePrivacy() {
        return IxtafenSdk2.isPrivacyAgreed();
    }

    public static boolean isDebug() {
        return IxtafenSdk2.isDebug();
    }

    /**
     * 注册 Activity 生命周期监听，把生命周期转发给广告模块的 Activity 跟踪。
     *
     * @param application 应用实例
     */
    private static void registerLifecycleCallbacks(Application application) {
        // These callbacks feed ActivityStack for every activity whether or not privacy is
        // agreed, unlike the public onCreate and onResume entry points.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityStack.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityStack.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityStack.onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.onDestroy(activity);
            }

        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Host-facing lifecycle entry points: with consent they dispatch at once, and without it they
     * queue the name for agreePrivacy to replay.
     */
    public static void onCreate(Activity activity) {
        boolean isAgreePrivacy = isAgreePrivacy();
        if (isAgreePrivacy) {
            dispatchCreate(activity);
        } else {
            deferLifecycle(activity,"onCreate");
        }
    }

    /**
     * Without consent nothing is dispatched, and the activity's queue is dropped.
     */
    public static void onDestroy(Activity activity) {
        boolean isAgreePrivacy = isAgreePrivacy();
        if (isAgreePrivacy) {
            dispatchDestroy(activity);
        } else {
            clearLifecycle(activity);
        }
    }

    public static void onPause(Activity activity) {
        boolean isAgreePrivacy = isAgreePrivacy();
        if (isAgreePrivacy) {
            dispatchPause(activity);
        } else {
            deferLifecycle(activity,"onPause");
        }
        // Called whether or not consent was given, unlike the module dispatch above.
        LifeTimeHelper.onPause();
    }

    public static void onResume(Activity activity) {
        boolean isAgreePrivacy = isAgreePrivacy();
        if (isAgreePrivacy) {
            dispatchResume(activity);
        } else {
            deferLifecycle(activity,"onResume");
        }
        LifeTimeHelper.onResume();
    }

    public static void setDebug(boolean debug) {
        IxtafenSdk2.setDebug(debug);
    }

    public static void setSdkListener(IntCallback listener) {
        IxtafenSdk.listener = listener;
    }

    /**
     * 直接拉起 SDK 内置后台。
     *
     * @param context 上下文
     */
    public static void showAdminActivity(Context context) {
        // Starts the console activity by class name inside the host package;
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        ComponentName comp=new ComponentName(context.getPackageName(), "com.ixtafen.lib.ui.console.IIxtafenConsoleActivity");
        Intent intent = new Intent();
        intent.setData(Uri.parse("ew://sdk.console.example/main?token=YOUR_CONSOLE_TOKEN"));
        intent.setComponent(comp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开反馈表单。
     *
     * @param activity 当前 Activity
     */
    public static void showFeedbackDialog(FragmentActivity activity) {
        StatsTracker tracker = IxtafenSdk2.getStats();
        String versionName = tracker.getCurrentVersionName();
        FeedbackLauncher.show(activity, versionName, IxtafenSdk2.getAppId());
    }

    /**
     * 展示隐私弹窗。根据配置自动选择不同的展示方式。
     *
     * @param activity 当前 Activity
     * @param listener 用户点击后的回调
     */
    public static void showPrivacyDialog(final Activity activity, final PolicyListener listener) {
        // One dialog is chosen by availability, with the privacy dialog checked first. When
        // neither is available the method returns without showing anything or calling listener.
        if (SdkAvailability.isPrivacyDialogAvailable()) {
            Map<String, Object> map = new HashMap<>();
            map.put("popup_id", "privacy");
            EventTracker.logEventWithCommonParams("popup_window", map);
            // On accept, consent and module start-up happen before the click is logged and before
            // the caller's onAccept runs.
            PrivacyPolicyHelper.showPrivacyPolicy(activity, new PolicyListener() {
                @Override
                public void onAccept() {
                    agreePrivacy(activity);

                    Map<String, Object> map = new HashMap<>();
                    map.put("button_id", "privacy_confirm");
                    EventTracker.logEventWithCommonParams("button_click", map);
                    listener.onAccept();
                }

                @Override
                public void onDisagree() {
                    listener.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    listener.onBackPressed();
                }
            });
        } else if (SdkAvailability.isEwPolicyAvailable()) {
            // Unlike the first branch, this dialog logs no popup or click events.
            DisagreePolicyHelper.showDisagreeDialog(activity, new PolicyListener() {
                @Override
                public void onAccept() {
                    IxtafenLog.i("【showPrivacyDialog】onAccept");
                    agreePrivacy(activity);
                    listener.onAccept();
                }

                @Override
                public void onDisagree() {
                    listener.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    // Back press is not forwarded to the caller; instead this wrapper is stored in
                    // PolicyCallbacks.
                    PolicyCallbacks.setCallback(this);
                }
            });
        }
    }

    /**
     * 打开应用内评分弹窗。
     *
     * @param activity 当前 Activity
     * @param updateToPlay 当前未使用
     */
    public static void showRateDialog(FragmentActivity activity, boolean updateToPlay) {
        Map<String, Object> map = new HashMap<>();
        map.put("popup_id", "rate");
        EventTracker.logEventWithCommonParams("popup_window", map);

        RateDialog.Builder builder = new RateDialog.Builder();
        RateDialog dialog = builder.setThreshold(3).setDismissAfterRate(true).build(activity, IxtafenSdk2.getAppId(), true);
        dialog.setListener(new RateDialog.RateListener() {
            @Override
            public void onRate(int rate) {
                Map<String, Object> map = new HashMap<>();
                map.put("button_id", "rate");
                map.put("flags", String.valueOf(rate));
                EventTracker.logEventWithCommonParams("button_click", map);
            }
        });
        dialog.show();
    }


    private static void dispatchResume(Activity activity) {
        IxtafenAd.onResume(activity);
        EventTracker.onActivityResumed(activity);
    }

    /**
     * 隐私协议确认完成后开启统计和广告。
     *
     * @param activity 当前 Activity
     */
    private static void reportPrivacyAgreed(Activity activity) {
        // After starting analytics on the activity and ads on its application, sets first_channel
        // only on first launch, latest_channel every time, and is_debug only when
        // IxtafenSdk2.isDebug is true.
        IxtafenLog.logSdkInfo("同意隐私协议");
        EventTracker.initAnalyticsOnActivity(activity);
        IxtafenAd.agreePrivacy(activity.getApplication());
        StatsTracker tracker = IxtafenSdk2.getStats();
        if (tracker.isFirstLaunch()) {
            EventTracker.setUserPropertyOnce("first_channel", tracker.getFirstChannel());
        }
        EventTracker.setUserProperty("latest_channel", tracker.getCurrentChannel());
        if (IxtafenSdk2.isDebug()) {
            EventTracker.setUserProperty("is_debug", Boolean.TRUE);
        }
    }

    /**
     * Listens on sys.ad, the namespace MessageBus.postAd posts to. An onInitSuccess message whose
     * sdk entry equals the ad namespace grants agreement through ActivityStack's home activity,
     * and is skipped when there is none; all other messages are ignored.
     */
    private static class SdkMessageFactory extends MessageListener {

        @Override
        public void onReceive(Message message) {
            String name = message.getName();
            if (name.equals("onInitSuccess")) {
                String namespace = message.getString(MessageNamespaces.sdk);
                if (MessageNamespaces.AdNamespace.namespace.equals(namespace)) {
                    Activity activity = ActivityStack.getHomeActivity();
                    if (activity != null) {
                        agreePrivacy(activity);
                    }
                }
            }
        }

        @Override
        public String onGetNameSpace() {
            return "sys.ad";
        }
    }
}
