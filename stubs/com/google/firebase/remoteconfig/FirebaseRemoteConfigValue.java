// Stand-in for a Firebase Remote Config value (not served here): text plus its source, converted
// the way callers read it (a bad number throws IllegalArgumentException).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /**
     * Returns the stored text even when the source is static, whereas the Firebase SDK's value
     * gives an empty string for a static source.
     */
    public String asString() {
        return value;
    }

    public long asLong() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0.0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }

    public boolean asBoolean() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return false;
        String v = value.trim();
        if (v.matches("(?i)1|true|t|yes|y|on")) return true;
        if (v.matches("(?i)0|false|f|no|n|off|")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }
}
