/*
 * Wraps a platform Animator and passes the interpolator, duration, start and listener calls on to
 * it, turning each Animator.AnimatorListener event into the matching no-argument callback.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * Stand-in for the CircularReveal library's io.codetail.animation.SupportAnimator, which no
 * registry here serves. It wraps the platform Animator made by android.view.ViewAnimationUtils
 * and hands the calls and the listener events on to it.
 */
public class SupportAnimator {

    private final Animator mAnimator;

    SupportAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        mAnimator.start();
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
