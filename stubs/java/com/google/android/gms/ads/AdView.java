// Stand-in for Google Mobile Ads (not served by any registry): the banner view inflated from layouts;
// it loads nothing and shows nothing as an ad (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
