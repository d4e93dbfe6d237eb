/*
 * One ad unit: its type, a placement code and a map of string parameters. Values go in as strings
 * through setParameter and come out through getParameter. That method wraps the raw value in a
 * Parameter, which converts it to a number or string and falls back to the caller's default when
 * the key is missing, the value is empty or it fails to parse.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.ad.anno.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdUnit {
    /**
     * Empty string by default, not null.
     */
    public String code = "";

    @AdType
    public String type;

    /**
     * Package-private, so classes in this package can read it directly; setParameter replaces any
     * value already stored under a key.
     */
    final Map<String, String> parameter = new HashMap<>();

    public Map<String, String> allParameter() {
        return parameter;
    }

    /**
     * Never returns null: a missing key yields a Parameter holding null, whose getters all return
     * the default.
     */
    public Parameter getParameter(String key) {
        return new Parameter(parameter.get(key));
    }

    public void setParameter(String key, String value) {
        parameter.put(key, value);
    }

    public static class Parameter {
        private final String parameter;

        public Parameter(String parameter) {
            this.parameter = parameter;
        }

        /**
         * For example "2.5" gives 2.5, while null, "" or "abc" give defaultValue; the float, int
         * and long getters follow the same pattern.
         */
        public double getDouble(double defaultValue) {
            if (parameter == null || parameter.isEmpty())
                return defaultValue;
            try {
                return Double.parseDouble(parameter);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public float getFloat(float defaultValue) {
            if (parameter == null || parameter.isEmpty())
                return defaultValue;
            try {
                return Float.parseFloat(parameter);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public int getInt(int defaultValue) {
            if (parameter == null || parameter.isEmpty())
                return defaultValue;
            try {
                // Integer.parseInt rejects "2.5" and values outside the int range, and both cases
                // return defaultValue here.
                return Integer.parseInt(parameter);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public long getLong(long defaultValue) {
            if (parameter == null || parameter.isEmpty())
                return defaultValue;
            try {
                return Long.parseLong(parameter);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        /**
         * Only null or an empty string falls back; whitespace such as " " is returned as it is.
         */
        public String getString(String defaultValue) {
            if (parameter == null || parameter.isEmpty())
                return defaultValue;
            return parameter;
        }
    }
}
