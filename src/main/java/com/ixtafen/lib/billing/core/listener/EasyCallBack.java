package com.ixtafen.lib.billing.core.listener;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;

/**
 * Delivers a billing result with its payload of type T.
 */
public interface EasyCallBack<T> {
    void callback(BillingEasyResult result, T t);
}
