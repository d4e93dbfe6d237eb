package com.ixtafen.lib.ui.console.layout;

/**
 * A console row or tag that carries a tip message, shown when it is tapped.
 */
public interface MessageProvider {
    String getMsg();
}
