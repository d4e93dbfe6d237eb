/*
 * onGetNameSpace is read once, at registration, and decides which dispatched messages reach
 * onReceive.
 */
package com.ixtafen.lib.message;

public abstract class MessageListener {

    public abstract String onGetNameSpace();

    public abstract void onReceive(Message data);
}
