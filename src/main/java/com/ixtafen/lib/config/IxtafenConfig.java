/*
 * Public facade that returns online configuration values and wires the remote sources at startup.
 * init runs once: it initialises IxtafenSdk2 and starts fetches from each available source, all
 * sharing one forwarding listener that relays change events to changeListener. It then initialises
 * A/B testing and, in debug mode, registers console entries. getConfig reads through the A/B test
 * module once that module is initialised, otherwise through ConfigResolver. It logs each result
 * and, in debug mode, records it in the dispatcher list the console shows.
 */
package com.ixtafen.lib.config;

import android.content.Context;

import com.ixtafen.lib.config.remote.HuaweiConfig;
import com.ixtafen.lib.config.remote.FirebaseConfig;
import com.ixtafen.lib.config.remote.UmengConfig;
import com.ixtafen.lib.config.store.KeyValueList;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.util.ToastHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central configuration module for Ixtafen SDK.
 * Provides unified access to online configuration from Firebase, AGConnect, Umeng or the Ralvodex SDK.
 * 
 * <p>Configuration updates are forwarded to {@link ConfigChangeListener}.</p>
 */
public class IxtafenConfig {
    /**
     * Listener interface for configuration change notifications.
     */
    public interface ConfigChangeListener {
        /**
         * Called when remote configuration is updated.
         */
        void onChange2(boolean firstTime);
    }

    /**
     * Holds the last value read for each key, filled by reportConfig only in debug mode.
     */
    private final static KeyValueList dispatcher = new KeyValueList();

    private static final Map<String, String> configCache = new HashMap<>();

    /**
     * getAndSet lets only the first init call run setup, even when two threads call at once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static final ConfigChangeListener forwardingListener = new ForwardingConfigListener();
    /**
     * Receiver of relayed change events; while null, events are dropped.
     */
    private static ConfigChangeListener changeListener;

    /**
     * Resolves, logs and reports one key. When A/B testing is initialised, its config is loaded
     * first, so A/B values take over from the plain resolver.
     */
    private static String readConfig(String key, String def) {
        String value;
        if (IxtafenABTest.isInit()) {
            ensureABTestInit();
            value = IxtafenABTest.getString(key, def);
        } else {
            value = ConfigResolver.resolve(key, def);
        }

        // The console password is masked in both the log and the dispatcher, but a null value
        // stays null so a missing password is still visible; a null key throws here.
        if(key.equals("IxtafenConsolePassword")){
            IxtafenLog.logConfig(getChannelName(),key + "=====>" + (value == null ? null : "***********"));
            reportConfig(key, def, (value == null ? null : "***********"));
        } else {
            IxtafenLog.logConfig(getChannelName(), key + "=====>" + value);
            reportConfig(key, def, value);
        }
        return value;
    }
    /**
     * Initializes the available online configuration sources and the A/B test module;
     * in debug mode also registers the console service, plugins and log switch.
     * Runs only once.
     * @param activity The context
     */
    public static void init(Context activity, boolean debug) {
        // IxtafenSdk2 is initialised before anything else, and later calls with a different
        // context or debug flag are ignored.
        if (!initialized.getAndSet(true)) {
            // Runs first because the checks below read IxtafenSdk2's config and debug state.
            IxtafenSdk2.init(activity);
            // Umeng needs both the local config's permission and availability, while Firebase and
            // AGConnect need only availability.
            if (IxtafenSdk2.getConfig().canInitConfig() && SdkAvailability.isUmengConfigEnabled()) {
                UmengConfig.initUmeng(forwardingListener);
            }
            if (SdkAvailability.isFirebaseRemoteConfigEnabled()) {
                FirebaseConfig.fetchConfig(IxtafenSdk2.isDebug(), forwardingListener);
            }
            if (SdkAvailability.isAgConnectAvailable()) {
                HuaweiConfig.fetchConfig(IxtafenSdk2.isDebug(), forwardingListener);
            }

            // Gets the caller's debug flag, while the console setup below depends on
            // IxtafenSdk2.isDebug() instead.
            IxtafenABTest.init(activity, debug);

            if(IxtafenSdk2.isDebug()){
                IxtafenConsole.registerService("config", new ConfigServiceProvider());

                // The UI classes are looked up by name, so each plugin is registered only when its
                // class loads.
                Class<?> config = ToastHelper.loadClass("com.ixtafen.lib.ui.config.IIxtafenConfigActivity");
                if(config != null){
                    IxtafenConsole.registerPlugin("在线配置", R.drawable.ixtafen_config_plugin_icon, config);
                }
                Class<?> abTest = ToastHelper.loadClass("com.ixtafen.lib.ui.config.IABTestActivity");
                if(abTest != null){
                    IxtafenConsole.registerPlugin("ABTest",0, abTest);
                }
                // Toggling updates config logging immediately and persists the flag through
                // saveToAdmin; onGet reads the persisted flag back.
                IxtafenConsole.registerSwitch("在线配置日志",new SwitchCallback() {
                    @Override
                    public void onChange(boolean z) {
                        IxtafenLog.setConfigLog(z);
                        SdkLocalConfig config = IxtafenSdk2.getConfig();
                        config.getLogCatConfig().setConfigLog(z);
                        config.saveToAdmin();
                    }

                    @Override
                    public boolean onGet() {
                        return IxtafenSdk2.getConfig().getLogCatConfig().getConfigLog();
                    }
                });
            }


        }
    }

    /**
     * Returns the shared map itself, so changes made by callers are visible to every other holder.
     */
    public static Map<String, String> getConfigCache() {
        return configCache;
    }

    /**
     * Feeds the "ABTest" key from ConfigResolver, with no default, into IxtafenABTest while it
     * reports no success, so a failed load is retried on each later read.
     */
    private static void ensureABTestInit() {
        if (!IxtafenABTest.isInitConfigSuccess()) {
            String data = ConfigResolver.resolve("ABTest", null);
            IxtafenABTest.initConfig(data);
            reportConfig("ABTest", null, data);
        }
    }

    public static KeyValueList getDispatcher() {
        return dispatcher;
    }

    /**
     * Maps the config mode to the label shown in logs, falling back to an "unknown" label.
     */
    private static String getChannelName() {
        String configMode = IxtafenSdk2.getConfigMode();
        if (Objects.equals(configMode, "foreach")) {
            return "自动遍历";
        } else if (Objects.equals(configMode, "firebase")) {
            return "Firebase";
        } else if (Objects.equals(configMode, "umeng")) {
            return "友盟";
        } else if (configMode.equals("huawei")) {
            return "华为";
        } else if (configMode.equals("qixun")) {
            return "奇讯";
        }
        return "未知";
    }

    /**
     * Overwrites the key's console entry with the latest value read, but only in debug mode.
     */
    private static void reportConfig(String key, String def, String value) {
        if(IxtafenSdk2.isDebug()){
            dispatcher.put(key, value);
        }
    }

    /**
     * A single instance is handed to every source, and changeListener is read at event time, so a
     * listener set after init still gets later events.
     */
    public static class ForwardingConfigListener implements ConfigChangeListener {
        private final long createdAt = System.currentTimeMillis();

        @Override
        public void onChange2(boolean firstTime) {
            if (changeListener != null) {
                changeListener.onChange2(firstTime);
            }
        }
    }

    /**
     * Each call resolves, logs and reports again; nothing here caches the value.
     */
    public static String getConfig(String key, String def){
        return readConfig(key, def);
    }

    /**
     * Console status for the chosen mode: state 1 when its source is available, state 2 with a tip
     * when it is not. In foreach mode the state is 1 if any source is available and 0 if none is.
     * An unrecognised mode leaves content and state unset.
     */
    private static class ConfigServiceProvider implements ServiceImp {

        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            String configMode = IxtafenSdk2.getConfigMode();
            status.setName("在线配置");
            if (Objects.equals(configMode, "foreach")) {
                status.setContent("自动(奇讯|友盟|Firebase|Huawei)");
                if (SdkAvailability.isRalvodexAvailable() || SdkAvailability.isUmengConfigEnabled() ||
                        SdkAvailability.isFirebaseRemoteConfigEnabled() || SdkAvailability.isAgConnectAvailable()) {
                    status.setState(1);
                } else {
                    status.setState(0);
                }
            } else if (Objects.equals(configMode, "qixun")) {
                status.setContent("奇讯");

                if (SdkAvailability.isRalvodexAvailable()) {
                    status.setState(1);
                } else {
                    status.setState(2);
                    status.setTip("未接入奇讯，请检查");
                }
            } else if (Objects.equals(configMode, "umeng")) {
                status.setContent("友盟");

                if (SdkAvailability.isUmengConfigEnabled()) {
                    status.setState(1);
                } else {
                    status.setState(2);
                    status.setTip("未接入友盟在线参数，请检查");
                }
            } else if (Objects.equals(configMode, "firebase")) {
                status.setContent("Firebase");

                if (SdkAvailability.isFirebaseRemoteConfigEnabled()) {
                    status.setState(1);
                } else {
                    status.setState(2);
                    status.setTip("未接入Firebase在线参数，请检查");
                }
            } else if (Objects.equals(configMode, "huawei")) {
                status.setContent("Huawei");

                if (SdkAvailability.isAgConnectAvailable()) {
                    status.setState(1);
                } else {
                    status.setState(2);
                    status.setTip("未接入Huawei在线参数，请检查");
                }
            }
            return status;
        }
    }
}
