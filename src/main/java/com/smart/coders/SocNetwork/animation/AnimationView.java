/*
 * Slides a RecyclerView row vertically into place: it starts 100 pixels below or above its resting
 * spot and returns to zero over half a second.
 */
package com.smart.coders.SocNetwork.animation;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

public class AnimationView {
    public static void animateY(RecyclerView.ViewHolder holder, boolean goesDown) {
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView,
                "translationY", goesDown ? 100 : -100, 0);
        animatorTranslateY.setDuration(500);
        animatorTranslateY.start();
    }
}
