package com.ixtafen.lib.event.info;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of one check-list rule (saved as JSON in prefs): whether its event was seen, whether a
 * check failed, and which of the rule's listed values have been seen, per parameter.
 */
public class CheckListInfo {
    public String title;
    public boolean isContains;
    public boolean isError;
    public boolean isPass;
    /** parameter → listed value → seen */
    public Map<String, Map<String, Boolean>> values = new LinkedHashMap<>();

    public void add(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        if (seen == null) {
            seen = new LinkedHashMap<>();
            values.put(key, seen);
        }
        seen.put(String.valueOf(value), false);
    }

    public void refresh(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        if (seen != null && seen.containsKey(String.valueOf(value))) {
            seen.put(String.valueOf(value), true);
        }
    }

    /** Passed, and every listed value has been seen. */
    public boolean check() {
        if (!isPass) {
            return false;
        }
        for (Map<String, Boolean> seen : values.values()) {
            if (seen.containsValue(false)) {
                return false;
            }
        }
        return true;
    }
}
