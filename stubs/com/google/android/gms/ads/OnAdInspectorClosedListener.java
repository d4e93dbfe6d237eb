// Stand-in for com.google.android.gms.ads.OnAdInspectorClosedListener (Google Mobile Ads SDK):
// told when the ad inspector closes, with the error or null.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
