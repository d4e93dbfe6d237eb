package com.ixtafen.lib.billing.core.info;

import com.ixtafen.lib.billing.core.anno.ProductType;

/**
 * A product the app sells: its store code and its type.
 */
public class ProductConfig {
    private String code;
    @ProductType
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(@ProductType String type) {
        this.type = type;
    }
}
