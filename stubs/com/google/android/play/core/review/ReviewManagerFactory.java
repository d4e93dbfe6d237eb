// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play In-App Review). A plain
// stand-in: a review flow can be requested only where the Play Store app ("com.android.vending") is
// installed, otherwise the request task fails; a launched flow completes with nothing shown, as
// the real flow does outside a Play-installed build.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final Context appContext = context.getApplicationContext();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return new Task<>(null, new IllegalStateException("Play Store app not found"));
                }
                return new Task<ReviewInfo>(new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(null);
            }
        };
    }
}
