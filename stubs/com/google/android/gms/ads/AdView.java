package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Play services' com.google.android.gms.ads.AdView (AdMob banner), which no
 * registry here serves. Ads are not rebuilt: this is a plain view that takes no room and draws
 * nothing, so the ad header rows inflate and run. It declares no XML attributes, so a layout
 * needs no ads:adSize or ads:adUnitId for it.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing is shown, so the view asks for no space.
        setMeasuredDimension(0, 0);
    }

    /**
     * No ad network is reached; the request is accepted and nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
