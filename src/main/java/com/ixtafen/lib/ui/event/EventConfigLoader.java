/*
 * Reads the app id from the manifest meta-data key EAS_APP_ID, opens the asset named after it with
 * a .json suffix, and turns its custom_event list into EventRule objects kept in a static list.
 * loadEvents has to run before getEventMap, which builds a map keyed by event name from that list
 * on each call. readString and readBytes pull the whole asset into one UTF-8 string first. The
 * static list is shared by every caller and is cleared at the start of each load that finds an app
 * id.
 */
package com.ixtafen.lib.ui.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventConfigLoader {
    private static final List<String> eventNames = new ArrayList<>();
    /**
     * Filled in custom_event order, so with a repeated event name the later rule replaces the
     * earlier one in getEventMap.
     */
    private static final List<EventRule> events = new ArrayList<>();

    /**
     * Returns the EAS_APP_ID meta-data string, or null when the package lookup fails, the
     * application has no meta-data, or the key is absent.
     */
    public static String getAppId(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey("EAS_APP_ID")) {
                return metaData.getString("EAS_APP_ID");
            }
        }
        return null;
    }

    public static void loadEvents(Context context) {
        String appId = getAppId(context);
        // Without an id there is no asset name, so the rules from an earlier load are left in
        // place.
        if (appId == null || appId.isEmpty()) {
            return;
        }
        // Cleared before parsing, so an IO or JSON error part way through leaves only the rules
        // added before the error.
        events.clear();

        InputStream is = null;
        try {
            is = context.getAssets().open(appId + ".json");
            String str = readString(is);
            if (str != null && !str.isEmpty()) {
                JSONObject root = new JSONObject(str);
                // required fields; a missing one aborts loading
                root.getString("version");
                root.getLong("create_time");
                root.getString("app_id");
                JSONObject data = root.getJSONObject("data");
                data.optJSONObject("user_custom_prop");
                // Both custom_event and custom_prop must be present for any rule to be made;
                // otherwise the list stays empty.
                JSONArray customEvents = data.optJSONArray("custom_event");
                if (customEvents != null) {
                    JSONObject customProps = data.optJSONObject("custom_prop");
                    if (customProps != null) {
                        for (int i = 0; i < customEvents.length(); i++) {
                            String customEvent = customEvents.getString(i);
                            EventRule eventRule = new EventRule();
                            eventRule.eventName = customEvent;
                            // The rule is added before its params are checked, so an event with no
                            // usable params still appears, with an empty requiredParams.
                            events.add(eventRule);
                            if (!customProps.has(customEvent)) {
                                continue;
                            }
                            JSONArray props = customProps.optJSONArray(customEvent);
                            if (props == null) {
                                continue;
                            }
                            for (int j = 0; j < props.length(); j++) {
                                JSONObject prop = props.optJSONObject(j);
                                if (prop == null) {
                                    continue;
                                }
                                // Entries whose f_zh text contains the marker string are skipped;
                                // optString gives an empty string when f_zh is missing, so such
                                // entries pass this check.
                                if (prop.optString("f_zh").contains("弃用")) {
                                    continue;
                                }
                                // f_en names the required parameter and an entry without it adds
                                // nothing; for example props [{f_en:"a"}, {f_zh:"x"}] gives
                                // requiredParams [a].
                                String f_en = prop.optString("f_en");
                                if (f_en.isEmpty()) {
                                    continue;
                                }
                                eventRule.requiredParams.add(f_en);
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new HashMap on every call; before any load, or after a load that made no rules, the
     * map is empty.
     */
    public static Map<String, EventRule> getEventMap() {
        Map<String, EventRule> map = new HashMap<>();
        for (EventRule event : events) {
            map.put(event.eventName, event);
        }
        return map;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns null on an IO error.
     * The input stream is not closed here; the caller keeps it.
     */
    public static byte[] readBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] cache = new byte[4096];
            for (int len; (len = is.read(cache)) != -1; ) {
                bos.write(cache, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8; returns null when readBytes failed.
     */
    public static String readString(InputStream is) {
        byte[] bytes = readBytes(is);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}
