package app.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import com.google.android.gms.tasks.Task;

/**
 * Requests review information and launches the review flow.
 */
public interface ReviewManager {
    /**
     * The ReviewInfo from this call is what launchReviewFlow takes as reviewInfo.
     */
    Task<ReviewInfo> requestReviewInfo();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
