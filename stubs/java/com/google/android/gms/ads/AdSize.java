/* Stand-in for Google Mobile Ads' AdSize (not served here): only SMART_BANNER, full width, 50 dp high. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
