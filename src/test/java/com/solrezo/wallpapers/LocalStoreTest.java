/*
 * Checks on-device storage through Robolectric's application context. It covers favourites rows
 * written and read by DbHelper, the per-id count records, and the launch counter and flags kept by
 * AdPolicy. Each test writes through the static helpers and reads the result back through them, so
 * a test passes only if the writes persist between separate calls with the same context.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.WallpaperInfo;
import com.utils.AdPolicy;
import com.utils.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Robolectric's application context, handed to every DbHelper and AdPolicy call below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean add(String type, String id) {
        // Passes the content type and id, then ten fixed strings in the order addFavorite takes
        // them; the distinct values let the test below see which stored column each WallpaperInfo
        // getter reads back.
        return DbHelper.addFavorite(context, type, id, "small", "large", "medium", "l480", "l1080",
                "1440", "2560", "c240", "c360", "c480");
    }

    @Test
    public void favouritesAreAddedListedInOrderAndDeleted() {
        assertTrue(add("CONTENTTYPE_wallpaper", "1001"));
        assertTrue(add("CONTENTTYPE_solid", "#ff0000"));
        assertTrue(DbHelper.isFavorite(context, "1001"));

        // Rows come back in insertion order, so the wallpaper row added first is at index 0.
        ArrayList<WallpaperInfo> rows = DbHelper.loadFavorites(context);
        assertEquals(2, rows.size());
        // The getter names don't match the stored fields: the id reads back through getTags, and
        // the sixth, seventh and eighth fixed strings come back through getDescription, getLicense
        // and getFullUrl.
        assertEquals("1001", rows.get(0).getTags());
        assertEquals("1440", rows.get(0).getDescription());
        assertEquals("2560", rows.get(0).getLicense());
        assertEquals("c240", rows.get(0).getFullUrl());

        assertTrue(DbHelper.deleteFavorite(context, "1001"));
        assertFalse(DbHelper.isFavorite(context, "1001"));
        // Only the wallpaper row is removed; the solid-colour row, added with a different id,
        // stays.
        assertEquals(1, DbHelper.loadFavorites(context).size());
    }

    @Test
    public void countIsRecordedOncePerId() {
        assertFalse(DbHelper.hasCountRecord(context, "1002"));
        // Saving the same id twice is accepted, and the check only reports whether the id has a
        // record; an id never saved still reports none.
        DbHelper.saveCountRecord(context, "1002");
        DbHelper.saveCountRecord(context, "1002");
        assertTrue(DbHelper.hasCountRecord(context, "1002"));
        assertFalse(DbHelper.hasCountRecord(context, "1003"));
    }

    @Test
    public void launchCountAndFlagsPersist() {
        // Two increments give 2, so the counter starts at 0 in a fresh Robolectric application.
        AdPolicy.increaseLaunchCount(context);
        AdPolicy.increaseLaunchCount(context);
        assertEquals(2, AdPolicy.getLaunchCount(context));
        AdPolicy.resetLaunchCount(context);
        assertEquals(0, AdPolicy.getLaunchCount(context));

        assertFalse(AdPolicy.isRated(context));
        AdPolicy.markRated(context);
        assertTrue(AdPolicy.isRated(context));

        // An interstitial is allowed before any has been shown and is refused right after
        // onInterstitialShown.
        assertTrue(AdPolicy.canShowInterstitial(context));
        AdPolicy.onInterstitialShown(context);
        assertFalse(AdPolicy.canShowInterstitial(context));
    }
}
