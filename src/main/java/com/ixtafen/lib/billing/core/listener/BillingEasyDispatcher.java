/*
 * Static entry points, one per billing event (connection, disconnection, purchase, consumption,
 * purchase updates and product or purchase queries), each taking the listener plus the event's
 * result and data. Every body shown is empty, so a call returns without touching the listener or
 * any argument.
 */
package com.ixtafen.lib.billing.core.listener;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;

import java.util.List;

public final class BillingEasyDispatcher {

    public static void notifyConsumed(BillingEasyListener listener, BillingEasyResult purchasesResult, String orderId) {


    }

    public static void notifyConnected(BillingEasyListener listener, BillingEasyResult result) {


    }

    public static void notifyDisconnected(BillingEasyListener listener) {

    }

    public static void notifyPurchasesUpdated(BillingEasyListener listener, BillingEasyResult billingResult, List purchases) {


    }

    public static void notifyPurchased(BillingEasyListener listener, BillingEasyResult billingResult, String orderId) {

    }

    public static void notifyProductsQueried(BillingEasyListener listener, BillingEasyResult billingResult, String productId, List skuDetailsList) {

    }

    public static void notifyPurchasesQueried(BillingEasyListener listener, BillingEasyResult billingResult, String productId, List purchases) {
    }

    public static void notifyDetailsQueried(BillingEasyListener listener, BillingEasyResult billingResult, List skuDetailsList) {

    }
}
