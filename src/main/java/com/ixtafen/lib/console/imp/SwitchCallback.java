package com.ixtafen.lib.console.imp;

/**
 * A console switch: onGet gives the state to show, onChange receives a toggle.
 */
public interface SwitchCallback {
    void onChange(boolean z);

    boolean onGet();
}
