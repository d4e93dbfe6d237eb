package com.ixtafen.lib.config.abtest.info;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's part in one test: the plan drawn (position, -1 for none), whether it counts as a valid
 * assignment, and the parameter values it gives.
 */
public class ABValueInfo {
    public String name;
    public String desc;
    public int position = -1;
    public boolean isValid;
    public Map<String, String> parameterMap = new HashMap<>();

    public ABValueInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public boolean isValid() {
        return isValid;
    }

    public String toParameterString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append("\t\t").append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        return builder.toString();
    }
}
