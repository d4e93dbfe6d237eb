/*
 * Keeps key-value pairs in insertion order under one lock. put finds an existing key by a linear
 * scan and replaces its value in place, else appends a new entry. getAll returns a copy of the
 * list that still shares the Entry objects.
 */
package com.ixtafen.lib.config.store;

import java.util.ArrayList;
import java.util.List;

public class KeyValueList {
    private final List<Entry> entries = new ArrayList<>();

    public synchronized void put(String key, String value) {
        for (Entry entry : entries) {
            if (entry.key.equals(key)) {
                entry.value = value;
                return;
            }
        }
        Entry entry = new Entry();
        entry.key = key;
        entry.value = value;
        entries.add(entry);
    }

    public synchronized List<Entry> getAll() {
        return new ArrayList<>(entries);
    }

    public static class Entry {
        public String key;
        public String value;
    }
}
