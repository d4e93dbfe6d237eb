/*
 * Asks Google Play for an in-app review when its task class is on the classpath. If requesting or
 * launching the review flow fails, it opens the store page instead; if the class is absent, it
 * only logs an error.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;

import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zaldelia.utils.RateUtils;

class InAppReview {

    public static void requestReview(final Activity act) {
        if (RateUtils.isClassAvailable("com.google.android.gms.tasks.Task")) {
            final ReviewManager manager = ReviewManagerFactory.create(act);
            // Both callbacks fall back to the store page, so a failure at either step still leads
            // somewhere to rate.
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    manager.launchReviewFlow(act, request.getResult()).addOnCompleteListener(complete -> {
                        if (!complete.isSuccessful()) {
                            RateUtils.openStorePage(act);
                        }
                    });
                } else {
                    RateUtils.openStorePage(act);
                }
            });
        } else {
            IxtafenLog.e("评分发起失败:class not find com.google.android.gms.tasks.Task");
        }

    }

}
