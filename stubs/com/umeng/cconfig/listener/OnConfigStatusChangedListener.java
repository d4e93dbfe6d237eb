// Stand-in for Umeng online config's fetch listener (not served here). The project implements it
// with either callback, so both are default methods.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    default void onStatusChanged(int status, long timestamp) {
    }

    default void onConfigStatusChanged(boolean changed) {
    }
}
