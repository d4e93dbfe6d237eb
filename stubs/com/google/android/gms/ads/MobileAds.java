// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served by a
// registry). A plain stand-in: the ad inspector is a dialog that names itself; closing it calls
// the listener with no error.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class MobileAds {
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new AlertDialog.Builder(context).setTitle("Ad Inspector")
                .setOnDismissListener(d -> listener.onAdInspectorClosed(null))
                .show();
    }
}
