// Stands in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK, which no registry
// serves: a banner's height.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    public AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeight() {
        return heightDp;
    }
}
