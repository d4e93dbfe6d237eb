/*
 * Subscribes to the sys.billing namespace, but its empty onReceive ignores every message.
 */
package com.ixtafen.lib.status;

import com.ixtafen.lib.message.Message;
import com.ixtafen.lib.message.MessageListener;

public class BillingStatusHandler extends MessageListener {
    @Override
    public String onGetNameSpace() {
        return "sys.billing";
    }

    @Override
    public void onReceive(Message message2) {
    }
}
