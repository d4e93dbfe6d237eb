package com.ixtafen.lib.billing.core.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An owned purchase: its token and the products it holds, with their store details where known.
 */
public class PurchaseInfo {
    private final String purchaseToken;
    private final List<ProductConfig> productList = new ArrayList<>();
    private final Map<String, ProductInfo> productInfoMap = new HashMap<>();

    public PurchaseInfo(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }

    /**
     * Null when the store details of the product were not fetched with this purchase.
     */
    public ProductInfo getProductInfo(String code) {
        return productInfoMap.get(code);
    }

    public void addProduct(ProductConfig config, ProductInfo info) {
        productList.add(config);
        if (info != null) {
            productInfoMap.put(config.getCode(), info);
        }
    }
}
