/*
 * Process-wide registry that maps each namespace string to its listeners. dispatch hands a message
 * to every listener registered for its namespace, in registration order, and drops it when none
 * are registered.
 */
package com.ixtafen.lib.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenter {

    private static final Map<String, List<MessageListener>> listeners = new HashMap<>();

    public synchronized static void register(MessageListener listener) {
        String namespace = listener.onGetNameSpace();
        List<MessageListener> list = null;
        if (listeners.containsKey(namespace)) {
            list = listeners.get(namespace);
            if (list == null) {
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }
        list.add(listener);
        listeners.put(namespace, list);
    }

    public synchronized static void dispatch(Message data) {
        String namespace = data.getNamespace();
        if (listeners.containsKey(namespace)) {
            List<MessageListener> list = listeners.get(namespace);
            if (list != null) {
                // Iterates a copy, so a listener that registers another listener from onReceive
                // does not change the list being looped over; it can do so because the lock is
                // reentrant on the same thread.
                for (MessageListener e : new ArrayList<>(list)) {
                    e.onReceive(data);
                }
            }
        }
    }
}
