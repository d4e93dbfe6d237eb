/*
 * Mutable string-keyed value bag backed by a HashMap, where put overwrites an existing key. has
 * reports true for a key stored with a null value, while get returns null both for that and for an
 * absent key.
 */
package com.ixtafen.lib.message;

import java.util.HashMap;
import java.util.Map;

public class MessageData {

    private final Map<String, Object> values = new HashMap<>();

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public MessageData put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Fills a single instance, and build returns that same instance, so later put calls on the
     * builder still change it.
     */
    public static class Builder {
        private final MessageData data = new MessageData();

        public MessageData build() {
            return data;
        }

        public Builder put(String key, Object value) {
            data.put(key, value);
            return this;
        }
    }

}
