package com.ralvodex.sdk;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenSdk2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Online params of the qixun SDK: the key/value JSON object the app ships as the asset
 * "ralvodex_online_params.json", read once on first use. A key it lacks reads as null.
 */
public class SDKAgent {
    private static Map<String, String> params;

    public static synchronized String getOnlineParam(String key) {
        if (params == null) {
            params = new HashMap<>();
            Context context = IxtafenSdk2.getAppContext();
            if (context != null) {
                try (InputStream in = context.getAssets().open("ralvodex_online_params.json")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String name = it.next();
                        params.put(name, json.optString(name));
                    }
                } catch (Exception e) {
                    // no online params shipped
                }
            }
        }
        return params.get(key);
    }
}
