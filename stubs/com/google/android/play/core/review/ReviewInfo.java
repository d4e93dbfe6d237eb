// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review): the token a
// review flow request hands back for launchReviewFlow.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
