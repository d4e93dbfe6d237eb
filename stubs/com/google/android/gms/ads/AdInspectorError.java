// Stand-in for com.google.android.gms.ads.AdInspectorError (Google Mobile Ads SDK): why the ad
// inspector closed with an error.
package com.google.android.gms.ads;

public class AdInspectorError {
}
