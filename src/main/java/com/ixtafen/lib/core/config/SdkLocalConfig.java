/*
 * Collects the SDK's startup settings (service keys, app id, config mode, channel, feature flags,
 * plugin switches and per-category log switches) and resolves them from three sources. The app
 * fills values through chainable setters, then calls init and, if enableJsonConfig was called
 * first, initConfig. init takes the debug flag and log switches from a Gson snapshot that
 * saveToAdmin wrote to PrefsStore, falling back to system properties for debug only. initConfig
 * then overlays any keys found in a bundled asset JSON file. Debug and log values are pushed into
 * IxtafenLog as they are set, so that logger's static state tracks this object.
 */
package com.ixtafen.lib.core.config;

import android.content.Context;

import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters return this, so calls can be chained; nothing here synchronizes, so concurrent setters
 * and init calls are not coordinated.
 */
public class SdkLocalConfig {

    public static final String SHARED_KEY_ADMIN = "sdk_local_config_admin";

    /**
     * Both nested configs are final and mutated in place, so references handed out by the getters
     * see later init and initConfig changes.
     */
    private final PluginConfig pluginConfig = new PluginConfig();
    private final LogCatConfig logCatConfig = new LogCatConfig();
    /**
     * Free-form key/value pairs; a repeated key overwrites the earlier value, and an absent key
     * reads back as null. Neither init nor initConfig fills this map.
     */
    private final Map<String, String> customConfig = new HashMap<>();

    private String umengKey;
    private String umengPushSecret;
    private String adjustKey;
    private String ixtafenAppId = "";
    private String ltvAdjustToken;
    /**
     * init replaces this only when it is null or empty, choosing "umeng" when inChina is true and
     * "firebase" otherwise.
     */
    private String configMode = "firebase";
    private String channel;

    private boolean inChina = false;
    private boolean isDebug = false;
    private boolean isAutoEvent = true;
    /**
     * These two flags are only stored and reported here; their effect lies with whoever reads
     * canInitEvent() and canInitConfig().
     */
    private boolean canInitEvent = true;
    private boolean canInitConfig = true;
    private boolean isAutoCheckNetwork = false;
    /**
     * Gates initConfig: while false, the asset file is never opened and initConfig changes
     * nothing. Once enableJsonConfig sets it, nothing here sets it back.
     */
    private boolean isEnableJsonConfig = false;

    // android.os.SystemProperties is hidden, so it is reached by reflection
    private static String getSystemProperty(String propName){
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // get is static, so the target is null. On Android an unset property comes back as an
            // empty string rather than null.
            Object value = get.invoke(null, propName);
            if(value != null){
                return value.toString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Reached after any reflection failure, so callers must treat null and "" alike as "no
        // value".
        return null;
    }

    /**
     * Returns null when no snapshot is stored, when it is empty, or when Gson fails to parse it;
     * callers then fall back to system properties.
     */
    private SdkLocalConfig initFromAdmin(){
        String str = PrefsStore.getString(SHARED_KEY_ADMIN, null);
        if (str == null || str.isEmpty()) {
            return null;
        }
        try{
            // Gson builds a fresh instance, so fields absent from the stored JSON keep their
            // declared defaults.
            return GsonHolder.getGson().fromJson(str, SdkLocalConfig.class);
        }catch (Exception e){
            return null;
        }
    }

    private JSONObject initFromAssets(final Context context){
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        String content;
        try {
            // A missing asset throws FileNotFoundException, an IOException, which is swallowed
            // below so the method returns null without logging.
            inputStream = context.getAssets().open("ixtafen_sdk_init_config.json");
            if(inputStream != null){
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                // Copies the stream in 8 KB chunks until read reports -1, so the file size is not
                // needed up front.
                while ((len = inputStream.read(buffer)) != -1){
                    baos.write(buffer, 0, len);
                }
                // Decodes with the platform default charset; a zero-byte file yields "" and
                // returns null instead of a parse error.
                content = baos.toString();
                if(content.isEmpty()){
                    return null;
                }
                return new JSONObject(content);
            }
        } catch (IOException e) {
            // missing or unreadable asset: no json config
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is logged and the method returns null, so initConfig then leaves
            // every field unchanged.
            IxtafenLog.e("解析Json配置出错", e);
        }finally {
            // Both streams are closed on every path, including the early returns inside the try.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns def when the key is absent or its value is not a boolean; getBoolean also accepts
     * the strings "true" and "false". Example: {"isDebug":"yes"} throws, prints a trace and yields
     * def.
     */
    private boolean optBoolean(JSONObject json, String key, boolean def){
        if(json.has(key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * Returns def only when the key is absent or getString throws; getString turns non-string
     * values into text, so {"channel":5} gives "5".
     */
    private String optString(JSONObject json, String key, String def){
        if(json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public boolean canInitConfig() {
        return canInitConfig;
    }

    public boolean canInitEvent() {
        return canInitEvent;
    }

    /**
     * Must be called before initConfig to have any effect.
     */
    public void enableJsonConfig() {
        this.isEnableJsonConfig = true;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getConfigMode() {
        return configMode;
    }

    /**
     * Returns null both for an unknown key and for a key stored with a null value.
     */
    public String getCustomConfig(String key) {
        return customConfig.get(key);
    }

    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    public String getLtvAdjustToken() {
        return ltvAdjustToken;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    /**
     * Debug precedence: stored snapshot, then "debug.ixtafen.sdk.debug", then "debug.ixtafen.log".
     * Should be called before initConfig so initConfig can see whether a snapshot key exists.
     */
    public void init(Context context){
        SdkLocalConfig config = initFromAdmin();
        // Only isDebug and the log switches are restored from the snapshot; keys, flags and plugin
        // switches in it are ignored. Going through the setters pushes each value into IxtafenLog.
        if(config != null){
            setDebug(config.isDebug);
            logCatConfig.setAdLog(config.logCatConfig.getAdLog());
            logCatConfig.setBillingLog(config.logCatConfig.getBillingLog());
            logCatConfig.setSdkLog(config.logCatConfig.getSdkLog());
            logCatConfig.setEventLog(config.logCatConfig.getEventLog());
            logCatConfig.setConfigLog(config.logCatConfig.getConfigLog());
            logCatConfig.setLibLog(config.logCatConfig.getLibLog());
        }else{
            try {
                String str = getSystemProperty("debug.ixtafen.sdk.debug");
                if(str != null && !str.isEmpty()){
                    // Any non-empty value decides alone: parseBoolean yields true only for "true"
                    // in any case, so "1" here sets debug off and the second property is never
                    // read.
                    setDebug(Boolean.parseBoolean(str));
                }else{
                    str = getSystemProperty("debug.ixtafen.log");
                    // Reached when the first property is empty or unset, or reflection failed.
                    // Only "true" or "1" enable debug; otherwise the flag the app set is kept.
                    if ("true".equals(str) || "1".equals(str)) setDebug(true);
                }
            }catch (Exception e){
                IxtafenLog.e("解析SystemProperty失败", e);
            }
        }
        // This fallback only sees the value at the time init runs; a configMode written later by
        // initConfig is not checked again.
        if(configMode == null || configMode.isEmpty()){
            if(isInChina()){
                configMode = "umeng";
            }else{
                configMode = "firebase";
            }
        }
    }

    /**
     * Each key present in the asset overrides the current value, including one set earlier through
     * a setter. Example: setChannel("a") followed by {"channel":"b"} leaves channel as "b", while
     * a missing key keeps "a".
     */
    public void initConfig(Context context){
        JSONObject json = null;
        if(isEnableJsonConfig){
            json = initFromAssets(context);
        }
        if(json != null){
            umengKey = optString(json, "umengKey", umengKey);
            umengPushSecret = optString(json, "umengPushSecret", umengPushSecret);
            adjustKey = optString(json, "adjustKey", adjustKey);
            ixtafenAppId = optString(json, "ixtafenAppId", ixtafenAppId);
            ltvAdjustToken = optString(json, "ltvAdjustToken", ltvAdjustToken);
            configMode = optString(json, "configMode", configMode);
            channel = optString(json, "channel", channel);

            // These are assigned directly, so setAdjustKey and setUmengKey side effects on
            // pluginConfig do not run for keys taken from JSON.
            inChina = optBoolean(json, "inChina", inChina);
            // Assigned directly instead of through setDebug, so IxtafenLog keeps whatever debug
            // state init gave it.
            isDebug = optBoolean(json, "isDebug", isDebug);
            isAutoEvent = optBoolean(json, "isAutoEvent", isAutoEvent);
            canInitEvent = optBoolean(json, "canInitEvent", canInitEvent);
            canInitConfig = optBoolean(json, "canInitConfig", canInitConfig);
            isAutoCheckNetwork = optBoolean(json, "isAutoCheckNetwork", isAutoCheckNetwork);

            // optJSONObject returns null when the key is missing or not an object, leaving every
            // plugin switch as it was.
            JSONObject plugin = json.optJSONObject("pluginConfig");
            if(plugin != null) {
                pluginConfig.umeng = optBoolean(plugin, "umeng", pluginConfig.umeng);
                pluginConfig.adjust = optBoolean(plugin, "adjust", pluginConfig.adjust);
                pluginConfig.ars = optBoolean(plugin, "ars", pluginConfig.ars);
                pluginConfig.billing = optBoolean(plugin, "billing", pluginConfig.billing);
                pluginConfig.firebase = optBoolean(plugin, "firebase", pluginConfig.firebase);
                pluginConfig.yfEvent = optBoolean(plugin, "yfEvent", pluginConfig.yfEvent);
                pluginConfig.taichi = optBoolean(plugin, "taichi", pluginConfig.taichi);
                pluginConfig.aro = optBoolean(plugin, "aro", pluginConfig.aro);
                pluginConfig.ltvAd = optBoolean(plugin, "ltvAd", pluginConfig.ltvAd);
            }
            // Only the key's presence is checked, so even an empty or unparseable snapshot blocks
            // the asset's log switches and leaves the values init set.
            if(!PrefsStore.contains(SHARED_KEY_ADMIN)) {
                JSONObject logCatConfig = json.optJSONObject("logCatConfig");
                if (logCatConfig != null) {
                    this.logCatConfig.setAdLog(optBoolean(logCatConfig, "adLog", this.logCatConfig.adLog));
                    this.logCatConfig.setConfigLog(optBoolean(logCatConfig, "configLog", this.logCatConfig.configLog));
                    this.logCatConfig.setBillingLog(optBoolean(logCatConfig, "billingLog", this.logCatConfig.billingLog));
                    this.logCatConfig.setEventLog(optBoolean(logCatConfig, "eventLog", this.logCatConfig.eventLog));
                    this.logCatConfig.setLibLog(optBoolean(logCatConfig, "libLog", this.logCatConfig.libLog));
                    this.logCatConfig.setSdkLog(optBoolean(logCatConfig, "sdkLog", this.logCatConfig.sdkLog));
                }
            }
        }
    }

    public boolean isAutoCheckNetwork() {
        return isAutoCheckNetwork;
    }

    public boolean isAutoEvent() {
        return isAutoEvent;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isInChina() {
        return inChina;
    }

    /**
     * Chainable; the map is serialized by saveToAdmin but not restored by init.
     */
    public SdkLocalConfig putCustomConfig(String key, String value) {
        customConfig.put(key, value);
        return this;
    }

    /**
     * Serializes the whole object, including nested configs and the custom map, but the next init
     * reads back only isDebug and the log switches.
     */
    public void saveToAdmin(){
        IxtafenLog.i("【debug】saveToAdmin");
        PrefsStore.putString(SHARED_KEY_ADMIN, GsonHolder.getGson().toJson(this));
    }

    public SdkLocalConfig setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        // A non-empty key switches the adjust plugin on; null or empty stores the key but never
        // switches the plugin off.
        if(adjustKey != null && !adjustKey.isEmpty()) {
            pluginConfig.setAdjust(true);
        }
        return this;
    }

    public SdkLocalConfig setAutoEvent(boolean autoEvent) {
        isAutoEvent = autoEvent;
        return this;
    }

    public SdkLocalConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public SdkLocalConfig setConfigMode(String configMode) {
        this.configMode = configMode;
        return this;
    }

    /**
     * The only setter with a side outside this object: it updates IxtafenLog's global debug state
     * immediately.
     */
    public SdkLocalConfig setDebug(boolean debug) {
        isDebug = debug;
        IxtafenLog.setDebug(isDebug);
        return this;
    }

    public SdkLocalConfig setIxtafenAppId(String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public SdkLocalConfig setInChina(boolean inChina) {
        this.inChina = inChina;
        return this;
    }

    public SdkLocalConfig setIsAutoCheckNetwork(boolean isAutoCheckNetwork) {
        this.isAutoCheckNetwork = isAutoCheckNetwork;
        return this;
    }

    public SdkLocalConfig setLtvAdjustToken(String ltvAdjustToken) {
        this.ltvAdjustToken = ltvAdjustToken;
        return this;
    }

    public SdkLocalConfig setUmengKey(String umengKey) {
        this.umengKey = umengKey;

        // Same rule as setAdjustKey: a non-empty key switches the umeng plugin on, and clearing
        // the key leaves it on.
        if(umengKey != null && !umengKey.isEmpty()) {
            pluginConfig.setUmeng(true);
        }
        return this;
    }

    public SdkLocalConfig setUmengPushSecret(String umengPushSecret) {
        this.umengPushSecret = umengPushSecret;
        return this;
    }

    public SdkLocalConfig canInitConfig(boolean canInitConfig) {
        this.canInitConfig = canInitConfig;
        return this;
    }

    public SdkLocalConfig canInitEvent(boolean canInitEvent) {
        this.canInitEvent = canInitEvent;
        return this;
    }

    /**
     * Defaults: taichi, aro and ltvAd start on, the rest off. initConfig's "pluginConfig" object
     * and the setters below change them.
     */
    public static class PluginConfig{

        private boolean umeng = false;
        private boolean adjust = false;
        private boolean firebase = false;
        private boolean yfEvent = false;
        private boolean ars = false;
        private boolean billing = false;
        private boolean taichi = true;
        private boolean aro = true;
        private boolean ltvAd = true;

        public PluginConfig setUmeng(boolean umeng) {
            this.umeng = umeng;
            return this;
        }

        public PluginConfig setYfEvent(boolean yfEvent) {
            this.yfEvent = yfEvent;
            return this;
        }

        public boolean isYfDataEnabled() {
            return yfEvent;
        }

        public PluginConfig setAdjust(boolean adjust) {
            this.adjust = adjust;
            return this;
        }

        public PluginConfig setArs(boolean ars) {
            this.ars = ars;
            return this;
        }

        public boolean isAdjustEnabled() {
            return adjust;
        }

        public PluginConfig setBilling(boolean billing) {
            this.billing = billing;
            return this;
        }

        public PluginConfig setFirebase(boolean firebase) {
            this.firebase = firebase;
            return this;
        }

        /**
         * Reports the ars switch.
         */
        public boolean isVerifyEnabled() {
            return ars;
        }

        public boolean isBillingEnabled() {
            return billing;
        }

        public boolean isFirebaseEnabled() {
            return firebase;
        }

        /**
         * MainActivity's plugin switches: cloud = Firebase, monitor = YF events, ads = ltvAd,
         * experiment = taichi, browse = aro.
         */
        public PluginConfig cloud(boolean on) { return setFirebase(on); }

        public PluginConfig billing(boolean on) { return setBilling(on); }

        public PluginConfig monitor(boolean on) { return setYfEvent(on); }

        public PluginConfig ads(boolean on) { ltvAd = on; return this; }

        public PluginConfig experiment(boolean on) { taichi = on; return this; }

        public PluginConfig browse(boolean on) { aro = on; return this; }

        public boolean getTaichi() {
            return taichi;
        }

        public boolean isUmengEnabled() {
            return umeng;
        }
    }

    /**
     * Per-category log switches. Every setter also pushes the value to IxtafenLog, so the field
     * defaults reach IxtafenLog only after a setter runs.
     */
    public static class LogCatConfig{

        /**
         * Defaults have adLog and sdkLog on and the other four off.
         */
        private boolean adLog = true;
        private boolean configLog = false;
        private boolean billingLog = false;
        private boolean sdkLog = true;
        private boolean eventLog = false;
        private boolean libLog = false;

        public boolean getEventLog() {
            return eventLog;
        }

        public boolean getLibLog() {
            return libLog;
        }

        public boolean getSdkLog() {
            return sdkLog;
        }

        public LogCatConfig setAdLog(boolean adLog) {
            this.adLog = adLog;
            IxtafenLog.setAdLog(this.adLog);
            return this;
        }

        public boolean getAdLog() {
            return adLog;
        }

        public LogCatConfig setBillingLog(boolean billingLog) {
            this.billingLog = billingLog;
            IxtafenLog.setBillingLog(this.billingLog);
            return this;
        }

        public boolean getBillingLog() {
            return billingLog;
        }

        public LogCatConfig setSdkLog(boolean sdkLog) {
            this.sdkLog = sdkLog;
            IxtafenLog.setSdkLog(this.sdkLog);
            return this;
        }

        public LogCatConfig setConfigLog(boolean configLog) {
            this.configLog = configLog;
            IxtafenLog.setConfigLog(this.configLog);
            return this;
        }

        public boolean getConfigLog() {
            return configLog;
        }

        public LogCatConfig setEventLog(boolean eventLog) {
            this.eventLog = eventLog;
            IxtafenLog.setEventLog(this.eventLog);
            return this;
        }

        public LogCatConfig setLibLog(boolean libLog) {
            this.libLog = libLog;
            IxtafenLog.setLibLog(this.libLog);
            return this;
        }
    }

}
