/*
 * Loads the bundled JSON asset once into static state that the getters then expose. The whole file
 * is read as UTF-8 and parsed, and its units are copied into a new AdPlatformInfo that replaces
 * the current one only after every unit has parsed. Any failure, including a missing asset, is
 * logged and leaves configLoaded false.
 */
package com.ixtafen.lib.ad.manager;

import android.app.Application;

import com.ixtafen.lib.ad.info.AdPlatformInfo;
import com.ixtafen.lib.log.IxtafenLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The app's ad setup, from the asset "ixtafen_ad_config.json": the adapter class ("adClazz"), the
 * platform ("platform") and its ad units ("units": [{"type", "code"}]). Without the asset nothing
 * is loaded and IxtafenAd keeps its empty adapter.
 */
public class AdConfigReader {
    private static boolean configLoaded;
    private static String adClazz;
    /**
     * Starts as an empty AdPlatformInfo, so getPlatformInfo returns an object even when no config
     * was ever loaded.
     */
    private static AdPlatformInfo platformInfo = new AdPlatformInfo();

    public static void loadConfig(Application app) {
        try (InputStream in = app.getAssets().open("ixtafen_ad_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // This is set before the units are parsed, so a bad unit later on still leaves the new
            // adClazz in place while configLoaded stays false.
            adClazz = json.optString("adClazz", null);
            AdPlatformInfo info = new AdPlatformInfo();
            info.platform = json.optString("platform", info.platform);
            JSONArray units = json.optJSONArray("units");
            // When the "units" key is absent, the units array is null and no units are added.
            for (int i = 0; units != null && i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                // A unit without "type" throws here and aborts the whole load. A missing "code"
                // becomes an empty string.
                info.addAdUnit(unit.getString("type"), unit.optString("code"));
            }
            platformInfo = info;
            configLoaded = true;
        } catch (Exception e) {
            IxtafenLog.logAdError("【广告】没有广告配置:" + e.getMessage());
        }
    }

    public static boolean isConfigLoaded() {
        return configLoaded;
    }

    public static String getAdClazz() {
        return adClazz;
    }

    public static AdPlatformInfo getPlatformInfo() {
        return platformInfo;
    }
}
