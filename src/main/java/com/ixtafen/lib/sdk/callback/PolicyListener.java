/*
 * Callback for the three outcomes of a policy dialog: accept, disagree and back press.
 */
package com.ixtafen.lib.sdk.callback;

public interface PolicyListener {
    void onAccept();
    void onDisagree();
    void onBackPressed();
}
