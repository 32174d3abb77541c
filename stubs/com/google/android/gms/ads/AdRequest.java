package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' com.google.android.gms.ads.AdRequest (AdMob), which no
 * registry here serves. Ads are not rebuilt: a request carries nothing, and the app only builds
 * one with new AdRequest.Builder().build() to hand it to AdView.loadAd.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
