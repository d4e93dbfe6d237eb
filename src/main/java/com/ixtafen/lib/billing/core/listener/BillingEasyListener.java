package com.ixtafen.lib.billing.core.listener;

/**
 * Listener type that BillingEasyDispatcher's notify methods take.
 */
public interface BillingEasyListener {
}
