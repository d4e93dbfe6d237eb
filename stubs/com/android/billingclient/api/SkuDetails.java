// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API), not served by a registry here.
package com.android.billingclient.api;

/** One product as the store lists it. */
public final class SkuDetails {
    private final String sku, type, price, priceCurrencyCode, description;
    private final long priceAmountMicros;

    SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDescription() {
        return description;
    }
}
