/*
 * Carries the outcome of a billing call as public flags plus a response code, message and payload
 * object. Both build methods set only success, code, message and payload, so isCancel and isError
 * stay false and isErrorOwned stays true.
 */
package com.ixtafen.lib.billing.core.info;

import androidx.annotation.Nullable;

public class BillingEasyResult {

    public boolean isSuccess = false;
    public boolean isCancel = false;
    public boolean isError = false;
    public boolean isErrorOwned = true;

    @Nullable
    public String responseCode;
    @Nullable
    public String responseMsg;
    @Nullable
    public Object baseObj;


    public static BillingEasyResult build(boolean  isSuccess, int responseCode, String responseMsg, Object baseObj) {
        BillingEasyResult billingEasyCode = new BillingEasyResult();
        billingEasyCode.isSuccess = isSuccess;
        billingEasyCode.responseMsg = responseMsg;
        // The int code is kept as its decimal text, so a code of 7 is stored as "7" and matches
        // what the String builder would hold.
        billingEasyCode.responseCode = (responseCode + "");
        billingEasyCode.baseObj = baseObj;
        return billingEasyCode;
    }

    public static BillingEasyResult build(boolean  isSuccess, String responseCode, String responseMsg, Object baseObj) {
        BillingEasyResult billingEasyCode = new BillingEasyResult();
        billingEasyCode.isSuccess = isSuccess;
        billingEasyCode.responseMsg = responseMsg;
        billingEasyCode.responseCode = responseCode;
        billingEasyCode.baseObj = baseObj;
        return billingEasyCode;
    }
}
