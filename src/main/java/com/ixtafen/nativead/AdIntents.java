package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtafen.videoad.IntentUtils;

/**
 * Where a click on a native ad goes.
 */
class AdIntents {
    /**
     * The app's store page; the image's file name is its utm_content.
     */
    static Intent forApp(Context context, String packageName, String imageUrl) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return IntentUtils.buildPlayStoreIntent(context, packageName, imageUrl);
    }

    static Intent forDeepLink(Context context, String deepLink) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
    }
}
