package app.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import l6.d_2;

/**
 * Requests review information and launches the review flow.
 */
public interface ReviewManager {
    /**
     * The ReviewInfo from this call is what launchReviewFlow takes as reviewInfo.
     */
    d_2<ReviewInfo> requestReviewInfo();

    d_2<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
