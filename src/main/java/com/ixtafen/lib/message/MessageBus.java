/*
 * Static facade over MessageCenter: register adds a listener, and the post methods wrap a
 * namespace, name and data into a Message and dispatch it on the caller's thread.
 */
package com.ixtafen.lib.message;

public class MessageBus {

    public static void register(MessageListener listener) {
        MessageCenter.register(listener);
    }

    public static void post(Message data) {
        MessageCenter.dispatch(data);
    }

    public static void postAd(String name, MessageData data) {
        post("sys.ad", name, data);
    }

    public static void post(String namespace, String tag, MessageData data) {
        post(new Message(namespace, tag).setData(data));
    }
}
