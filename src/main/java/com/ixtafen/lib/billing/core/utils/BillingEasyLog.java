package com.ixtafen.lib.billing.core.utils;

import com.ixtafen.lib.log.IxtafenLog;

/**
 * Billing log lines, under IxtafenLog's billing category.
 */
public class BillingEasyLog {
    public static void e(String msg) {
        IxtafenLog.logBilling(msg);
    }
}
