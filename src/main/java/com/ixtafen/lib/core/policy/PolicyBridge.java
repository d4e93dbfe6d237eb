package com.ixtafen.lib.core.policy;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

/**
 * 对接EWPolicySDK的接口
 * */
public class PolicyBridge {

    /**
     * IxtafenSdk2 calls this only after SdkAvailability reports the policy SDK as present.
     */
    public static boolean isPolicyAccepted(Context context) {
        return EwPolicySDK.isPolicyAgreed(context);
    }

}
