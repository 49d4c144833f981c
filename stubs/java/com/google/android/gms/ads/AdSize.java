// Stand-in for Google Mobile Ads (not served by any registry): an ad size the stand-in views ignore,
// as they show nothing.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
