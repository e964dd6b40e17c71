/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service: hears an ad's events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
