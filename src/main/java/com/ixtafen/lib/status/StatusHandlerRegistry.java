/*
 * Registers the ad and billing status handlers on the message bus, each only when a marker class
 * from that module can be loaded at runtime.
 */
package com.ixtafen.lib.status;

import com.ixtafen.lib.core.util.ToastHelper;
import com.ixtafen.lib.message.MessageBus;

public class StatusHandlerRegistry {
    private static boolean isClassPresent(String path) {
        return ToastHelper.loadClass(path) != null;
    }

    public static void registerAll() {
        if (isClassPresent("com.ixtafen.lib.ad.IxtafenAd")) {
            MessageBus.register(new AdStatusHandler());
        }
        if (isClassPresent("com.ixtafen.lib.billing.core.info.BillingConfig")) {
            MessageBus.register(new BillingStatusHandler());
        }
    }
}
