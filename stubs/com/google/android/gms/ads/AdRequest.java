// Stands in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK, which no
// registry serves: a request that carries nothing, since no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
