/*
 * Shows the shared private-policy dialog and maps its callbacks onto PolicyListener: accept to
 * onAccept, cancel to onDisagree, and back press to onBackPressed.
 */
package com.ixtafen.lib.sdk.helper;

import android.app.Activity;

import com.ixtafen.common.PrivatePolicyDialog;
import com.ixtafen.lib.sdk.callback.PolicyListener;

public class PrivacyPolicyHelper {
    public static void showPrivacyPolicy(Activity activity, PolicyListener listener) {
        PrivatePolicyDialog.showPolicyDialog(activity, new PrivatePolicyDialog.PolicyListener() {
            @Override
            public void onAccept() {
                listener.onAccept();
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog is reported as a disagreement.
                listener.onDisagree();
            }

            @Override
            public void onBackPressed() {
                listener.onBackPressed();
            }
        }, false);
    }
}
