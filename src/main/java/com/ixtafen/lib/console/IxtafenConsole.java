/*
 * Public entry point of the debug console. init starts version collection at most once per
 * process. The register methods wrap their arguments in PluginInfo or SwitchInfo where needed and
 * file them in ConsoleRegistry. The getAll methods return the registry's own collections, so they
 * reflect every registration made so far, whether it came before or after init.
 */
package com.ixtafen.lib.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenConsole {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @SuppressWarnings("unused")
    public static void init(Context context) {
        // getAndSet flips the flag atomically, so only the first caller, even across threads,
        // reaches delayedInit.
        if (!initialized.getAndSet(true)) {
            SdkVersions.delayedInit(context);
        }
    }

    @SuppressWarnings("unused")
    public static void startConsoleActivity(Context context, String token) {
        try {
            Intent intent = new Intent();
            // The intent names no component, so the system picks the activity from the URI alone;
            // the token is concatenated without encoding.
            intent.setData(Uri.parse("ew://sdk.console.example/main?token=" + token));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static void registerService(String module, ServiceImp service) {
        // The five listed modules are stored by name, with a later registration replacing an
        // earlier one. Custom services accumulate, other names are dropped, and a null module
        // throws NullPointerException.
        switch (module) {
            case "ad":
            case "analysis":
            case "config":
            case "event":
            case "billing":
                ConsoleRegistry.putSystemService(module, service);
                break;
            case "custom":
                ConsoleRegistry.addCustomService(service);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings({"rawtypes", "unused"})
    public static void registerPlugin(String title, int iconRes, Class<?> activityClazz) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.name = title;
        pluginInfo.iconId = iconRes;
        pluginInfo.activityClass = activityClazz;
        // Keyed by simple name, so two activity classes with the same simple name in different
        // packages leave only the later one.
        ConsoleRegistry.putPlugin(activityClazz.getSimpleName(), pluginInfo);
    }

    @SuppressWarnings("unused")
    public static void registerCheckList(CheckImp imp) {
        ConsoleRegistry.addCheck(imp);
    }

    @SuppressWarnings("unused")
    public static void registerLauncherCallback(LauncherCallback callback) {
        ConsoleRegistry.addLauncherCallback(callback);
    }

    @SuppressWarnings("unused")
    public static List<CheckImp> getAllCheckList() {
        return ConsoleRegistry.getChecks();
    }

    @SuppressWarnings("unused")
    public static List<ServiceImp> getAllCustomService() {
        return ConsoleRegistry.getCustomServices();
    }

    @SuppressWarnings("unused")
    public static List<LauncherCallback> getAllLauncherCallback() {
        return ConsoleRegistry.getLauncherCallbacks();
    }

    @SuppressWarnings("unused")
    public static Map<String, PluginInfo> getAllPlugin() {
        return ConsoleRegistry.getPlugins();
    }

    @SuppressWarnings("unused")
    public static Map<String, ServiceImp> getAllSystemService() {
        return ConsoleRegistry.getSystemServices();
    }

    @SuppressWarnings("unused")
    public static void registerSwitch(String name, SwitchCallback callback) {
        SwitchInfo info = new SwitchInfo();
        info.name = name;
        info.callback = callback;
        ConsoleRegistry.addSwitch(info);
    }

    @SuppressWarnings("unused")
    public static List<SwitchInfo> getAllSwitch() {
        return ConsoleRegistry.getSwitches();
    }
}
