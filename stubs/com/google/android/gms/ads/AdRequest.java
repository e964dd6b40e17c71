/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service: a request for an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addKeyword(String keyword) {
            return this;
        }

        /**
         * Ignored here; the real builder records the device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
