package com.solrezo.wallpapers.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Native ads preloaded for the "saved" screen (WallpaperDetailSavedActivity), which takes a ready
 * one instead of loading its own. Stand-in: ads show nothing here, so loading keeps no ad and
 * none is ever ready.
 */
public class AdManager {

    /**
     * Starts preloading native ads for the saved screen. Nothing is loaded.
     */
    public static void loadAds(Context context, Activity activity, boolean preload) {
    }

    public static boolean isAdsAvailable() {
        return false;
    }

    public static boolean hasAdReady() {
        return false;
    }

    /**
     * The next preloaded ad view, or null when none is ready (always, here).
     */
    public static View takeNextAd() {
        return null;
    }

    private AdManager() {
    }
}
