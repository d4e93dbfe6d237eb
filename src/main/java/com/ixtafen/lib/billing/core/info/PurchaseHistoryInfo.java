package com.ixtafen.lib.billing.core.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A past purchase (consumed or not) and the products it held.
 */
public class PurchaseHistoryInfo {
    private final List<ProductConfig> productList = new ArrayList<>();

    public List<ProductConfig> getProductList() {
        return productList;
    }
}
