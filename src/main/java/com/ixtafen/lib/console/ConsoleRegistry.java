/*
 * Static registry for console plugins, services, checks, launcher callbacks and switches. The two
 * maps keep one value per key, so a second put with the same key replaces the first. The four
 * lists keep every added item in order, duplicates included.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store behind IxtafenConsole. The collections are unsynchronized, and the getters
 * hand out the live collections, so changes made through them are seen by every caller.
 */
class ConsoleRegistry {
    /**
     * Plugins keyed by the caller's key; IxtafenConsole passes the activity class's simple name.
     */
    private static final Map<String, PluginInfo> plugins = new HashMap<>();
    /**
     * System services keyed by module name, one per module.
     */
    private static final Map<String, ServiceImp> services = new HashMap<>();
    /**
     * Custom services in registration order, with no key and no duplicate check.
     */
    private static final List<ServiceImp> customServices = new ArrayList<>();
    private static final List<SwitchInfo> switches = new ArrayList<>();
    private static final List<CheckImp> checks = new ArrayList<>();
    private static final List<LauncherCallback> launcherCallbacks = new ArrayList<>();

    public static Map<String, PluginInfo> getPlugins() {
        return plugins;
    }

    public static void putPlugin(String key, PluginInfo value) {
        plugins.put(key, value);
    }

    public static Map<String, ServiceImp> getSystemServices() {
        return services;
    }

    public static void putSystemService(String key, ServiceImp value) {
        services.put(key, value);
    }

    public static List<ServiceImp> getCustomServices() {
        return customServices;
    }

    public static void addCustomService(ServiceImp value) {
        customServices.add(value);
    }

    public static List<CheckImp> getChecks() {
        return checks;
    }

    public static void addCheck(CheckImp value) {
        checks.add(value);
    }

    public static List<LauncherCallback> getLauncherCallbacks() {
        return launcherCallbacks;
    }

    public static void addLauncherCallback(LauncherCallback value) {
        launcherCallbacks.add(value);
    }

    public static List<SwitchInfo> getSwitches() {
        return switches;
    }

    /**
     * Appended even when a switch with the same name is already present.
     */
    public static void addSwitch(SwitchInfo value) {
        ConsoleRegistry.switches.add(value);
    }
}
