package com.ixtafen.lib.billing.core.info;

/**
 * Whether a completed purchase is consumed (consumables) or acknowledged (other types) at once.
 */
public class BillingConfig {
    public boolean isAutoAcknowledge = false;
    public boolean isAutoConsume = false;
}
