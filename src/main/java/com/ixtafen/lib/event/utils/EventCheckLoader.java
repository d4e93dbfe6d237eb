/*
 * Reads the EAS_APP_ID meta-data from the manifest. It then loads the asset named after that id
 * and builds one check per listed custom event, each holding the parameter names the event should
 * carry. Each check is then compared with the events EventTracker has collected. A check passes
 * when a collected event of that name carries every expected parameter.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.EventCheckInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCheckLoader {
    /**
     * Returns null when the package info has no meta-data or no EAS_APP_ID key, or when the
     * package cannot be found.
     */
    public static String getEasAppId(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null && metaData.containsKey("EAS_APP_ID")) {
                    return metaData.getString("EAS_APP_ID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same chunked copy as CheckListUtil.readAllBytes: 4 KiB at a time, null on an IOException,
     * and the input stream is not closed here.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] butter = new byte[1024 * 4];
            int length;
            while ((length = inputStream.read(butter)) != -1) {
                byteArrayOutputStream.write(butter, 0, length);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static final List<EventCheckInfo> eventChecks = new ArrayList<>();

    public static void loadEventChecks(Context context) {
        String easAppId = getEasAppId(context);
        // Without an id the method returns before clearing, so checks from an earlier load stay in
        // place.
        if (easAppId == null || easAppId.isEmpty()) {
            return;
        }
        eventChecks.clear();
        try {
            // Stream is closed right after reading. readText handles read errors itself, so close
            // is still reached then.
            InputStream open = context.getAssets().open(easAppId + ".json");
            String str = readText(open);
            open.close();
            if (str == null || str.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(str);
            // required fields; a missing one aborts loading
            String version = jsonObject.getString("version");
            long createTime = jsonObject.getLong("create_time");
            String appId = jsonObject.getString("app_id");
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject user_custom_prop = data.optJSONObject("user_custom_prop");
            JSONArray custom_event = data.optJSONArray("custom_event");
            JSONObject custom_prop = data.optJSONObject("custom_prop");
            // Returning here skips the marking pass, so the cleared list stays empty.
            if (custom_event == null) {
                return;
            }
            if (custom_prop == null) {
                return;
            }
            // Each listed event gets a check even when custom_prop has no entry for it. Such a
            // check has no parameters and passes as soon as an event with that name is collected.
            for (int i = 0; i < custom_event.length(); i++) {
                String s = custom_event.getString(i);
                EventCheckInfo eventCheckInfo = new EventCheckInfo();
                eventCheckInfo.eventName = s;
                if (custom_prop.has(s)) {
                    JSONArray jsonArray = custom_prop.optJSONArray(s);
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject optJSONObject = jsonArray.optJSONObject(j);
                            if (optJSONObject != null) {
                                String f_zh = optJSONObject.optString("f_zh");
                                // Fields whose f_zh text contains 弃用 are skipped, as are fields
                                // with an empty f_en.
                                if (f_zh.contains("弃用")) {
                                    continue;
                                }
                                String f_en = optJSONObject.optString("f_en");
                                if (!f_en.isEmpty()) {
                                    eventCheckInfo.parameters.add(f_en);
                                }
                            }
                        }
                    }
                }
                eventChecks.add(eventCheckInfo);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Each collected event with a matching name resets isPass to true and then clears it at
        // the first missing parameter. With duplicate names, the last matching collected event
        // decides.
        for (EventCheckInfo eventCheck : eventChecks) {
            for (CollectEventInfo.EventInfo eventInfo : EventTracker.getCollectInfo().eventInfoList) {
                if (eventCheck.eventName.equals(eventInfo.name)) {
                    eventCheck.isPass = true;
                    for (String parameter : eventCheck.parameters) {
                        boolean contains = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (parameter.equals(parameterInfo.name)) {
                                contains = true;
                            }
                        }
                        if (!contains) {
                            eventCheck.isPass = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8. Returns null when readAllBytes failed, and loadEventChecks then
     * stops without building checks.
     */
    public static String readText(InputStream inputStream) {
        byte[] bytes = readAllBytes(inputStream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}
