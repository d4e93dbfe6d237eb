// Stand-in for the Adjust SDK's attribution (com.adjust.sdk, not served here): the field the
// project reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
}
