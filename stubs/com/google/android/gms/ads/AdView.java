package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Play services' com.google.android.gms.ads.AdView (AdMob banner), which no
 * registry here serves. Ads are not rebuilt: this is a plain blank view that takes a standard
 * banner's room (320 x 50 dp), so the ad header rows inflate, run and can be scrolled past. It
 * declares no XML attributes, so a layout needs no ads:adSize or ads:adUnitId for it.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(320 * density), widthMeasureSpec),
                resolveSize(Math.round(50 * density), heightMeasureSpec));
    }

    /**
     * No ad network is reached; the request is accepted and nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
