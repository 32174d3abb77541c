package io.codetail.animation;

import android.view.View;

/**
 * Stand-in for the CircularReveal library's io.codetail.animation.ViewAnimationUtils, which no
 * registry here serves. The reveal is the platform's own (android.view.ViewAnimationUtils),
 * wrapped in a SupportAnimator.
 */
public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(
                view, centerX, centerY, startRadius, endRadius));
    }
}
