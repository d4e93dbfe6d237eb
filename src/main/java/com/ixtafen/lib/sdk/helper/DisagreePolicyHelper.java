/*
 * Opens a dialog from the policy SDK and forwards its final result to a PolicyListener. A decline
 * becomes onDisagree and an accept becomes onAccept. This helper never calls onBackPressed.
 */
package com.ixtafen.lib.sdk.helper;

import android.app.Activity;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.sdk.callback.PolicyListener;
import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.policy.callback.AcceptCallback;

public class DisagreePolicyHelper {
    public static void showDisagreeDialog(Activity activity, PolicyListener listener) {
        // The plan is 1 when IxtafenSdk2.isInChina() is true and 2 otherwise. The disagree option
        // is placed at the bottom and is set to the ShowDialog action.
        EwPolicySDK.newPolicyDialog(activity)
                .planName(IxtafenSdk2.isInChina() ? 1 : 2)
                .disagreeState(EwPolicySDK.DisagreeState.OnBottom)
                .disagreeAction(EwPolicySDK.DisagreeAction.ShowDialog)
                .finalCallback(new AcceptCallback() {
                    @Override
                    public void onDecline() {
                        listener.onDisagree();
                    }

                    @Override
                    public void onAccept() {
                        listener.onAccept();
                    }
                })
                .show();
    }
}
