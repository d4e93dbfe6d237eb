/*
 * Named message within a namespace that carries an optional MessageData. Its typed getters never
 * throw: a null data object, a missing key or a failed conversion falls back to null, 0 or false.
 */
package com.ixtafen.lib.message;

public class Message {

    private final String namespace;
    private final String name;
    private MessageData data;

    public Message(String nameSpace, String name) {
        this.namespace = nameSpace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean has(String key) {
        if (data == null) {
            return false;
        }
        return data.has(key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value != null) {
            try {
                return String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the string form, so a stored Double 2.5 and the text "2.5" both give 2.5, while "abc"
     * prints a stack trace and gives 0. A missing key also gives 0, so a result of 0 does not tell
     * absent from zero.
     */
    public double getDouble(String key) {
        String value = getString(key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public Message setData(MessageData data) {
        this.data = data;
        return this;
    }

    /**
     * Only the text "true", in any letter case, gives true; values such as "1" or "yes" give
     * false.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value != null) {
            try {
                return Boolean.valueOf(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public Object get(String key) {
        if (data == null) {
            return null;
        }
        if (data.has(key)) {
            return data.get(key);
        }
        return null;
    }
}
