/*
 * A mutable holder for one order's Google-side purchase data, with public fields and a getter for
 * each. Boxed types let any field stay null when it is unknown. VerifyHelper fills in only the
 * order id, package, purchase time, token, product, SKU type, currency, micro price and local
 * time, and leaves the other fields null.
 */
package com.ralvodex.sdk.purchase;

/**
 * The Google side of a purchase as the order cache stores it (OrderDatabase turns it into the
 * __googlepurchase JSON). Fields left null are left out of that JSON.
 */
public class GooglePurchase {
    public String orderId;
    public Integer purchaseType;
    public String packageName;
    public Long purchaseTime;
    public String purchaseToken;
    public String productId;
    /**
     * Product type, "inapp" or "subs", when VerifyHelper sets it from its sku argument.
     */
    public String skuType;
    public Integer billingResponse;
    public Integer state;
    public Integer purchaseState;
    public Integer consumptionState;
    public String price;
    public String priceCurrencyCode;
    public Long startTimeMillis;
    public Long expiryTimeMillis;
    public Long serverTimeMillis;
    public Integer subPaymentState;
    public Long resultTime;
    /**
     * Set by VerifyHelper from System.currentTimeMillis() when the order is recorded, so it
     * follows the device clock.
     */
    public Long localTime;
    public String notes;
    /**
     * The price in micro-units of the currency, so 0.99 is stored as 990000.
     */
    public Long priceAmountMicros;
    public Boolean autoRenewing;

    public String getOrderId() {
        return orderId;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuType() {
        return skuType;
    }

    public Integer getBillingResponse() {
        return billingResponse;
    }

    public Integer getState() {
        return state;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public Integer getConsumptionState() {
        return consumptionState;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public Long getStartTimeMillis() {
        return startTimeMillis;
    }

    public Long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public Long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public Integer getSubPaymentState() {
        return subPaymentState;
    }

    public Long getResultTime() {
        return resultTime;
    }

    public Long getLocalTime() {
        return localTime;
    }

    public String getNotes() {
        return notes;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Returns the Boolean wrapper, so a caller must handle null before unboxing it to a boolean.
     */
    public Boolean isAutoRenewing() {
        return autoRenewing;
    }
}
