/*
 * Stand-in for Play in-app review (com.google.android.play.core.review.ReviewManager): a review flow is
 * granted, and launching it completes, as the Play API does, without telling whether the player
 * reviewed; a run reads launches() for the flows launched. Nothing leaves the machine.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class ReviewManager {
    private static final AtomicInteger LAUNCHES = new AtomicInteger();

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        LAUNCHES.incrementAndGet();
        return Tasks.forResult(null);
    }

    /** Stand-in only: how many review flows were launched. */
    public static int launches() {
        return LAUNCHES.get();
    }
}
