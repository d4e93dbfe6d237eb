package com.ixtafen.lib.console.info;

import com.ixtafen.lib.console.imp.SwitchCallback;

/**
 * One console switch: its label and callback.
 */
public class SwitchInfo {
    public String name;
    public SwitchCallback callback;
}
