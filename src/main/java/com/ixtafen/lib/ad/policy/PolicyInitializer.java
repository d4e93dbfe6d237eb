/*
 * Shows the policy SDK's disagree dialog for the given context right away.
 */
package com.ixtafen.lib.ad.policy;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyInitializer {
    public static void initPolicy(Context context) {
        EwPolicySDK.newDisagreeDialog(context).show();
    }
}
