// Stand-in for the Adjust SDK's attribution callback (com.adjust.sdk, not served here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
