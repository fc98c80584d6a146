// Stands in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK, which no
// registry serves: the ad events, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
