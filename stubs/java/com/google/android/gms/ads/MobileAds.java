// Stand-in for Google Mobile Ads (not served by any registry): initialisation has nothing to set up,
// as the stand-in loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
