package com.smart.coders.SocNetwork.progressListenner;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide target that wraps another one: every Target call is handed on to the wrapped target
 * (so a view target keeps its size, request tag and picture), and the load's stages are reported
 * to the hooks: onConnecting when the load starts, onDelivered once the picture is shown or the
 * load has failed. onDownloading and onDownloaded report bytes on the wire, which Glide 3's own
 * network stack does not tell, so they are not called here.
 *
 * @param <T> the model loaded, here the picture's URL
 * @param <Z> the resource shown, here a Bitmap
 */
public abstract class ProgressTarget<T, Z> implements Target<Z> {

    private final Target<Z> target;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    /**
     * The model (URL) this target is about to load, named before each load. It is not kept: no
     * bytes on the wire are reported here (see above), so nothing needs it.
     */
    public void setModel(T model) {
    }

    /**
     * The smallest step, in percent, worth a call of onDownloading.
     */
    public float getGranualityPercentage() {
        return 1.0f;
    }

    protected abstract void onConnecting();

    protected abstract void onDownloading(long bytesRead, long expectedLength);

    protected abstract void onDownloaded();

    protected abstract void onDelivered();

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
        onConnecting();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        target.onLoadFailed(e, errorDrawable);
        onDelivered();
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        target.onResourceReady(resource, glideAnimation);
        onDelivered();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
