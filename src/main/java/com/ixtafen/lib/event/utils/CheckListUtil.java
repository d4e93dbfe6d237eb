/*
 * On first use, loads the rules from the asset and the results already saved in preferences. Saved
 * results win over fresh entries that share a title. check() finds the first rule for an event
 * whose fixed-value parameters all match the event. It then records that the rule was seen,
 * whether it passed, and the values of its list-type parameters. After every call it saves the
 * whole result map again. getCheckStatuses turns the rules and results into console states.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;

import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.event.info.CheckListConfig;
import com.ixtafen.lib.event.info.CheckListInfo;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks tracked events against rules in the asset ixtafen_event_check_list.json. Per-rule results
 * are persisted under "console_check_list".
 */
public class CheckListUtil {
    /**
     * Rules in asset order. check() walks them in this order, so the first matching rule decides
     * the result.
     */
    private static final List<CheckListConfig> checkListConfigs = new ArrayList<>();
    /**
     * Keyed by rule title, so rules that share a title share one result entry.
     */
    private static final Map<String, CheckListInfo> checkInfos = new HashMap<>();
    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Assigned inside loadConfig. Every public entry point calls loadConfig before writing to it.
     */
    private static PrefsStore configStore;

    public static boolean check(String event, Map<String, Object> parameter) {
        loadConfig(IxtafenSdk2.getAppContext());
        for (CheckListConfig checkListConfig : checkListConfigs) {
            // A rule applies only when the event name matches and no fixed-value parameter
            // differs. A differing value sends the loop on to the next rule.
            if (checkListConfig.eventName.equals(event)) {
                CheckListInfo checkListInfo = checkInfos.get(checkListConfig.title);
                if (checkListInfo != null) {
                    Map<String, Object> checkParameters = new HashMap<>();
                    boolean equals = true;
                    // a differing fixed value means this config does not apply
                    boolean matched = true;
                    for (String key : checkListConfig.parameter.keySet()) {
                        Object o = checkListConfig.parameter.get(key);
                        Object o1 = parameter.get(key);
                        // List-valued rule parameters only need to be present. Their value is kept
                        // and later passed to refresh on the result entry.
                        if (o instanceof ArrayList) {
                            if (o1 != null) {
                                checkParameters.put(key, o1);
                            } else {
                                equals = false;
                            }
                        } else if (o instanceof String) {
                            // #nonull# needs the key present with a non-null value.
                            if (o.equals("#nonull#")) {
                                if (o1 == null) {
                                    equals = false;
                                }
                            } else if (o.equals("#null#")) {
                                // clears the failures found so far
                                equals = true;
                            } else if (o.equals("#double#")) {
                                // #double# needs a Double above 0. For ad_impression, ad_revenue
                                // and Total_Ads_Revenue* events it must also be below 1. Example:
                                // 0.002 passes, and 1.5 fails for ad_impression but passes for
                                // other events. An Integer value fails because it is not a Double.
                                if (o1 instanceof Double) {
                                    double v = (Double) o1;
                                     if (
                                             v <= 0 || (
                                                     (event.equalsIgnoreCase("ad_impression")
                                                             || event.startsWith("Total_Ads_Revenue")
                                                             || event.equalsIgnoreCase("ad_revenue"))
                                                     && v >= 1))
                                    {
                                        equals = false;
                                    }
                                } else {
                                    equals = false;
                                }
                            } else if (o.equals("#int#")) {
                                // #int# needs an Integer above 0. Long or Double values fail the
                                // type test.
                                if (o1 instanceof Integer) {
                                    if ((Integer) o1 <= 0) {
                                        equals = false;
                                    }
                                } else {
                                    equals = false;
                                }
                            } else if (!o.equals(o1)) {
                                matched = false;
                                break;
                            }
                        }
                    }
                    // Rule values that are neither lists nor strings are not checked at all,
                    // because they match neither branch above.
                    if (matched) {
                        checkListInfo.isContains = true;
                        // A failure is sticky. isPass is set back to true only while no earlier
                        // failure is recorded, and the flag is saved, so a rule that failed once
                        // stays failed across later events and restarts.
                        if (!equals) {
                            checkListInfo.isError = true;
                            checkListInfo.isPass = false;
                        } else if (!checkListInfo.isError) {
                            checkListInfo.isPass = true;
                        }

                        Set<String> strings = checkParameters.keySet();
                        for (String name : strings) {
                            Object value = checkParameters.get(name);
                            if (name != null) {
                                checkListInfo.refresh(name, value);
                            }
                        }
                        // Saved after every matched check, then the result of this rule is
                        // returned.
                        configStore.writeString("console_check_list",
                                GsonHolder.getGson().toJson(checkInfos));
                        return equals;
                    }
                }
            }
        }
        // No applicable rule means the event is not judged, so it counts as valid.
        configStore.writeString("console_check_list",
                GsonHolder.getGson().toJson(checkInfos));
        return true;
    }

    private static synchronized void loadConfig(Context context) {
        // Only the first call loads. The flag is set even when loading fails, so a missing asset
        // is never read again.
        if (loaded.getAndSet(true)) {
            return;
        }
        try {
            configStore = PrefsStore.getDefault(context);
            // Saved results are restored first so that the check at containsKey below keeps them
            // instead of fresh, empty entries.
            String json = configStore.readString("console_check_list", null);
            if (json != null) {
                Map<String, CheckListInfo> infoMap =
                        GsonHolder.getGson().fromJson(json, new TypeToken<Map<String, CheckListInfo>>() {
                        }.getType());
                checkInfos.putAll(infoMap);
            }

            String str;
            try (InputStream open = context.getAssets().open("ixtafen_event_check_list.json")) {
                str = readText(open);
            }
            if (str != null && !str.isEmpty()) {
                List<CheckListConfig> checkListConfigList =
                        GsonHolder.getGson().fromJson(str, new TypeToken<List<CheckListConfig>>() {
                        }.getType());
                if (checkListConfigList != null && !checkListConfigList.isEmpty()) {
                    checkListConfigs.addAll(checkListConfigList);
                }
            }

            // Builds a fresh entry per rule, seeded with every element of each list-valued
            // parameter. It is stored only when no saved entry has that title.
            for (CheckListConfig checkListConfig : checkListConfigs) {
                CheckListInfo checkListInfo = new CheckListInfo();
                checkListInfo.title = checkListConfig.title;
                for (String key : checkListConfig.parameter.keySet()) {
                    Object o = checkListConfig.parameter.get(key);
                    if (o instanceof ArrayList) {
                        ArrayList<?> objects = (ArrayList<?>) o;
                        int size = objects.size();
                        for (int i = 0; i < size; i++) {
                            Object o2 = objects.get(i);
                            checkListInfo.add(key, o2);
                        }
                    }
                }
                if (!checkInfos.containsKey(checkListInfo.title)) {
                    checkInfos.put(checkListInfo.title, checkListInfo);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * State 0 means no matching event has been seen yet. 1 means seen, and the entry's own check()
     * succeeds. 2 means seen, but that check fails. Order follows the asset.
     */
    public static List<CheckStatus> getCheckStatuses() {
        loadConfig(IxtafenSdk2.getAppContext());
        List<CheckStatus> checkStatuses = new ArrayList<>();
        for (CheckListConfig checkListConfig : checkListConfigs) {
            CheckStatus checkStatus = new CheckStatus();
            checkStatus.setName(checkListConfig.title);
            checkStatus.setTag(checkListConfig.eventName);
            if (checkInfos.containsKey(checkListConfig.title)) {
                CheckListInfo checkListInfo = checkInfos.get(checkListConfig.title);
                if (checkListInfo != null) {
                    if (checkListInfo.isContains) {
                        if (checkListInfo.check()) {
                            checkStatus.setState(1);
                        } else {
                            checkStatus.setState(2);
                        }
                    } else {
                        checkStatus.setState(0);
                    }
                }
            } else {
                checkStatus.setState(0);
            }

            checkStatuses.add(checkStatus);
        }
        return checkStatuses;
    }

    /**
     * Copies the stream in 4 KiB chunks until read returns -1. Returns null on an IOException. The
     * input stream is left open for the caller to close.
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

    /**
     * Decodes the bytes as UTF-8. Returns null if reading failed.
     */
    private static String readText(InputStream inputStream) {
        byte[] bytes = readAllBytes(inputStream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}
