// Stand-in for Google Mobile Ads (not served by any registry): the legacy native express view, made in
// code or inflated from layouts; it loads nothing and shows nothing as an ad (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context, null);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
