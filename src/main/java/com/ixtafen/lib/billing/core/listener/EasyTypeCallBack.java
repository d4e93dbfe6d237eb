/*
 * Generic callback that hands back a billing result, a product type string constrained by
 * @ProductType, and one payload of type T.
 */
package com.ixtafen.lib.billing.core.listener;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;

public interface EasyTypeCallBack<T> {
    void callback(BillingEasyResult result, @ProductType String type, T t);
}
