package com.ixtafen.lib.core.policy;

import android.content.Context;

import com.ixtafen.lib.core.util.ToastHelper;

/**
 * 对接EWPolicySDK的接口
 * */
public class PolicyBridge {

    /**
     * IxtafenSdk2 calls this only after SdkAvailability reports the policy SDK as present.
     */
    public static boolean isPolicyAccepted(Context context) {
        // Reached by name until the policy module is in the same build.
        try {
            return (Boolean) ToastHelper.loadClass("com.ixtafen.policy.EwPolicySDK")
                    .getMethod("isPolicyAgreed", Context.class).invoke(null, context);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

}
