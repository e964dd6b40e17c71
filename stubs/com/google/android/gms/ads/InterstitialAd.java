/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service: a full-screen ad that is closed as soon
 * as it is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes at once, unlike a real ad.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
