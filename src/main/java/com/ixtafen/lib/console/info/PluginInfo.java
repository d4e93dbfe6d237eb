package com.ixtafen.lib.console.info;

/**
 * One plugin tile: title, icon (0 keeps the default icon) and the screen it opens.
 */
public class PluginInfo {
    public String name;
    public int iconId;
    public Class<?> activityClass;
}
