/*
 * Shows the download progress of an image load in a ProgressBar by overriding the stage callbacks
 * inherited from ProgressTarget, which wraps the given Glide Target. The bar spins while
 * connecting, shows a percentage while bytes arrive, spins again once the download finishes and is
 * hidden on delivery.
 */
package com.smart.coders.SocNetwork.progressListenner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.Target;
import com.smart.coders.SocNetwork.helpers.Utils;

public class MyProgressTarget<Z> extends ProgressTarget<String, Z> {

    private final ProgressBar progress;
    private final ImageView image;
private final Context mContext;
    public MyProgressTarget(Target<Z> target, ProgressBar progress, ImageView image, Context context) {
        super(target);
        this.progress = progress;
        this.image = image;
        mContext = context;
    }

    @Override public float getGranualityPercentage() {
        return 0.1f;
    }

    @Override protected void onConnecting() {
        Utils.L("on connecting");
        progress.setIndeterminate(true);
        progress.setVisibility(View.VISIBLE);
    }
    @Override protected void onDownloading(long bytesRead, long expectedLength) {
        Utils.L("on downloading");;
        progress.setIndeterminate(false);
        // Multiplying before dividing, in long arithmetic, keeps small fractions from rounding to
        // zero: 512 of 2048 bytes gives 51200 / 2048 = 25. expectedLength must be non-zero,
        // because long division by zero throws ArithmeticException.
        progress.setProgress((int)(100*bytesRead / expectedLength));
        Utils.L("donclls" + progress.getProgress());
        Utils.L("not prog" + (int)(  100 * bytesRead / expectedLength));
    }
    @Override protected void onDownloaded() {
        Utils.L("is downloaded");
      progress.setIndeterminate(true);
    }
    @Override protected void onDelivered() {
        Utils.L("is Delivered");
        progress.setVisibility(View.INVISIBLE);
    }
}
