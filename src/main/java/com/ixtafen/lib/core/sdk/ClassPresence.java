package com.ixtafen.lib.core.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Small cached class-loading helper.
 */
class ClassPresence {
    private static final Map<String, Boolean> cache = new HashMap<>();

    /**
     * Tests whether a class is available on the current classpath.
     *
     * Results are cached to avoid repeatedly hitting the class loader.
     */
    static boolean isClassPresent(String name) {
        // Both found and missing results are cached, so each name reaches the class loader once.
        if (cache.containsKey(name)) {
            Boolean bool = cache.get(name);
            if (bool != null) {
                return bool;
            }
        }

        try {
            // This also initializes the class, so its static initializers run on the first probe.
            Class.forName(name);
            cache.put(name, true);
            return true;
        } catch (ClassNotFoundException e) {
            cache.put(name, false);
            return false;
        }
    }
}
