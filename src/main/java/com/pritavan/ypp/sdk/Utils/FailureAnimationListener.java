/*
 * A Lottie failure listener that replaces an animation that failed to load with the bundled clock
 * animation; SDKCustomLoader attaches it before setting the requested animation.
 */
package com.pritavan.ypp.sdk.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.pritavan.ypp.sdk.R;

public final class FailureAnimationListener implements LottieListener<Throwable> {
    public final LottieAnimationView animationView;

    public FailureAnimationListener(LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    @Override
    public final void onResult(Throwable throwable) {
        // The error is not logged or rethrown; the view is simply pointed at the fallback
        // animation.
        animationView.setAnimation(R.raw.clockwithborders_db_sdk);
    }
}
