package com.ixtafen.lib.billing.core.info;

/**
 * A product as the store lists it: code, formatted price and description.
 */
public class ProductInfo {
    private final String code;
    private final String price;
    private final String desc;

    public ProductInfo(String code, String price, String desc) {
        this.code = code;
        this.price = price;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
