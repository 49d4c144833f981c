/*
 * Robolectric tests that drive the wallpaper detail pager against the shared test server. Each
 * test builds a list, opens the pager on it at some index, and waits on the main looper with
 * TestServer.idleUntil until the chosen page has filled its views, then asserts. The page helper
 * finds a page's fragment by its "index" argument, and loaded is the common gate that the other
 * helpers read from. The tests cover swiping, pull-to-refresh, load-more, favourites, outgoing
 * intents, solid-colour pages, the save counter and error replies, and favouriteType reads the
 * favourites table directly.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.solrezo.wallpapers.detail.WallpaperDetailFragment;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.utils.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailPagerTest {

    /**
     * The Robolectric application; tests read the list the pager hands back (getWallpapers) and
     * the favourites database through it.
     */
    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once, before any test of the class, so every test talks to the same server.
        TestServer.start();
    }

    /** A phone that reports OpenGL ES 2, which the page's GPUImageView needs; storage is allowed. */
    @Before
    public void device() {
        TestServer.declareOpenGlEs2();
        TestServer.grantStorage();
    }

    /** What the New tab (WallpaperTabFragment2) has loaded when a cell is tapped. */
    private static ArrayList<WallpaperDetail> newest(int count) throws Exception {
        // Asks for count items from offset 0 in newest order; tests compare each page's id against
        // this list.
        return TestServer.list("getlist.php?sort=newest&start=0&count=" + count);
    }

    private static WallpaperDetailFragment page(WallpaperDetailNormalPagerActivity pager, int index) {
        // Matches fragments by their "index" argument, so the lookup does not depend on where a
        // fragment sits in the manager's list.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == index) {
                return (WallpaperDetailFragment) f;
            }
        }
        // Null when the pager has not created a fragment for that index yet; the loaded condition
        // treats that as not ready.
        return null;
    }

    /** Waits until the page shows its detail (author, licence) and its image; returns its view. */
    private static View loaded(WallpaperDetailNormalPagerActivity pager, int index) throws Exception {
        // The condition is polled until it holds, so the fragment and its view may be null at
        // first. Author text shows the detail reply was applied, a BitmapDrawable shows the image
        // was decoded, and the hidden progress bar shows loading finished.
        TestServer.idleUntil(() -> {
            WallpaperDetailFragment f = page(pager, index);
            return f != null && f.getView() != null
                    && text(f.getView(), R.id.wallpaperAuthorName).length() > 0
                    && image(f.getView()) instanceof BitmapDrawable
                    && f.getView().findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE;
        });
        // Looks the fragment up again, since the one found inside the lambda is local to it.
        return page(pager, index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Drawable image(View page) {
        return ((ImageView) page.findViewById(R.id.detailImage)).getDrawable();
    }

    private static int icon(View button) {
        // The shadow reports the drawable resource the background was created from, so two heart
        // states compare as plain ints.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void d1_swipeLoadsEachPageAndPullRefreshesIt() throws Exception {
        // Eighteen items make one full page of the list.
        ArrayList<WallpaperDetail> items = newest(18);
        // setup() runs the activity through create, start and resume before the first page is
        // awaited.
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(items, 0, "?sort=newest").setup().get();
        View first = loaded(pager, 0);
        assertFalse(text(first, R.id.wallpaperLicense).isEmpty());
        // Tag chips and recommendation cells are added as child views, so a non-zero child count
        // shows the detail reply was laid out.
        assertTrue(((ViewGroup) first.findViewById(R.id.tagLayout1)).getChildCount() > 0);
        assertTrue(((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildCount() > 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.detailFavorite).getVisibility());

        // Moving to page 1 makes the pager load the second item; its tag detail id must equal
        // items[1]'s id.
        pager.viewPager.setCurrentItem(1);
        View second = loaded(pager, 1);
        assertEquals(items.get(1).getWallpaperId(), page(pager, 1).getTagDetailId());
        assertFalse(text(second, R.id.wallpaperLicense).isEmpty());

        // Keeps the current drawable so the wait below can require a different BitmapDrawable
        // object, proving the refresh replaced the image.
        Drawable before = image(second);
        TestServer.pullToRefresh(second.findViewById(R.id.swiperefresh));
        TestServer.idleUntil(() -> image(second) instanceof BitmapDrawable && image(second) != before);
        assertFalse(text(second, R.id.wallpaperAuthorName).isEmpty());
    }

    @Test
    public void d2_loadMoreAtTheEndAppendsPagesUntilAShortOneAndHandsTheListBack() throws Exception {
        // The item at offset 6 is fetched separately, so the test knows which id the first
        // appended page must show.
        String next = TestServer.list("getlist.php?sort=newest&start=6&count=1").get(0).getWallpaperId();
        // Opens six items at the last one, index 5.
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(newest(6), 5, "?sort=newest").setup().get();
        loaded(pager, 5);
        // Index 6 is one past the list; reaching it triggers load-more, which appends the next
        // page.
        pager.viewPager.setCurrentItem(6);
        loaded(pager, 6);
        assertEquals(next, page(pager, 6).getTagDetailId());
        // 6 given plus 18 loaded gives 24 items.
        assertEquals(24, pager.getWallpaperDataList().size());
        // One page more than the items (25): the trailing page stays because the last load was a
        // full 18.
        assertEquals(25, pager.viewPager.getAdapter().getCount());   // a full page of 18: more may follow
        // Index 24 is that trailing page; reaching it loads from offset 24, which returns 12,
        // giving 36.
        pager.viewPager.setCurrentItem(24);
        loaded(pager, 24);
        assertEquals(36, pager.getWallpaperDataList().size());
        assertEquals(36, pager.viewPager.getAdapter().getCount());   // 12 < 18: no trailing page

        // Finishing hands the grown list back to the application, so it holds all 36.
        pager.finish();
        assertEquals(36, app.getWallpapers().size());
    }

    @Test
    public void d7_favouriteFromPageButtonPagerButtonAndRecommendationHearts() throws Exception {
        // Thirty-six items so that the first item's first recommendation is among them; the search
        // loop below relies on finding it.
        ArrayList<WallpaperDetail> items = newest(36);
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(items, 0, null).setup().get();
        View first = loaded(pager, 0);
        String id = items.get(0).getWallpaperId();
        View heart = first.findViewById(R.id.detailFavorite);
        // The icon resource of the not-favourite state, to compare against after each tap.
        int off = icon(heart);

        // Two taps toggle on then off; both the database and the icon must follow each tap.
        heart.performClick();
        assertTrue(DbHelper.isFavorite(app, id));
        assertNotEquals(off, icon(heart));
        heart.performClick();
        assertFalse(DbHelper.isFavorite(app, id));
        assertEquals(off, icon(heart));
        // The pager's own heart, outside the pages, acts on the page shown, here item 0.
        View pagerHeart = pager.findViewById(R.id.detailFavorite_PAGER);
        int pagerOff = icon(pagerHeart);
        pagerHeart.performClick();
        assertTrue(DbHelper.isFavorite(app, id));
        assertNotEquals(pagerOff, icon(pagerHeart));
        // The Favorite tab shows this column on the default (small, low-resolution) screen.
        assertEquals(items.get(0).getCrop480Url(), DbHelper.loadFavorites(app).get(0).getColors());

        // The first recommendation is also a page of this list: make it a favourite there.
        String recommended = TestServer.detail(id).getImageEntries().get(0).getEntryCategory();
        // Finds the list position of the recommended wallpaper so its own page can be opened.
        int at = 0;
        while (!items.get(at).getWallpaperId().equals(recommended)) {
            at++;
        }
        // First recommendation cell; its first child group holds the image at 0 and the heart
        // overlay at 1.
        View hearts = ((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildAt(0);
        View recommendationHeart = ((ViewGroup) ((ViewGroup) hearts).getChildAt(0)).getChildAt(1);
        // Hidden while the recommended wallpaper is not yet a favourite.
        assertEquals(View.GONE, recommendationHeart.getVisibility());
        // Favourites the recommendation on its own page, then returns to page 0, whose
        // recommendation heart must become visible.
        pager.viewPager.setCurrentItem(at);
        loaded(pager, at).findViewById(R.id.detailFavorite).performClick();
        assertTrue(DbHelper.isFavorite(app, recommended));
        pager.viewPager.setCurrentItem(0);
        TestServer.idleUntil(() -> recommendationHeart.getVisibility() == View.VISIBLE);
    }

    @Test
    public void d8_opensTagAuthorLicenceAndRecommendation() throws Exception {
        ArrayList<WallpaperDetail> items = newest(18);
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(items, 0, "?sort=newest").setup().get();
        View first = loaded(pager, 0);
        // The server's detail for item 0 supplies the expected licence link, id, recommendation
        // and tag values.
        WallpaperDetail detail = TestServer.detail(items.get(0).getWallpaperId());

        first.findViewById(R.id.wallpaperLicense).performClick();
        // Each tap records a started activity; getNextStartedActivity takes them off the queue in
        // order.
        Intent licence = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(detail.getLicenseLink(), licence.getDataString());

        // The author name opens the list screen in by-author mode, with this wallpaper's id as the
        // search id.
        first.findViewById(R.id.wallpaperAuthorName).performClick();
        Intent author = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("&byauthor=", author.getStringExtra("tag_search_type"));
        assertEquals(detail.getWallpaperId(), author.getStringExtra("tag_search_id"));

        // The first child of the recommendation cell's first group is the tapped image.
        ViewGroup cell = (ViewGroup) ((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildAt(0);
        ((ViewGroup) cell.getChildAt(0)).getChildAt(0).performClick();
        Intent recommended = shadowOf(app).getNextStartedActivity();
        String recommendedId = detail.getImageEntries().get(0).getEntryCategory();
        assertEquals(recommendedId, recommended.getStringExtra("tag_detail_id"));
        // A recommendation opens a one-item pager: "more" is 0 and the application list holds just
        // that item.
        assertEquals(0, recommended.getIntExtra("more", -1));
        assertEquals(1, app.getWallpapers().size());
        // Builds the pager from that intent to check that it loads the recommended wallpaper.
        WallpaperDetailNormalPagerActivity other =
                Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, recommended).setup().get();
        loaded(other, 0);
        assertEquals(recommendedId, page(other, 0).getTagDetailId());

        // Tag chips are TextViews; the first opens the list screen with the first tag filter's
        // suffix, key and value as type, id and name.
        TextView tag = (TextView) ((ViewGroup) first.findViewById(R.id.tagLayout1)).getChildAt(0);
        tag.performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), list.getComponent().getClassName());
        WallpaperDetail.FilterParam param = detail.getTagFilters().get(0);
        assertEquals(param.getParamSuffix(), list.getStringExtra("tag_search_type"));
        assertEquals(param.getParamKey(), list.getStringExtra("tag_search_id"));
        assertEquals(param.getParamValue(), list.getStringExtra("tag_name"));
    }

    @Test
    public void d12_solidColourPageShowsTheColourOfflineSavesAndIsASolidFavourite() throws Exception {
        // As WallpaperViewActivity.openSolidColorDetail hands over its palette.
        ArrayList<WallpaperDetail> colours = new ArrayList<>();
        // Each colour string from the palette resource becomes an item whose id is the colour and
        // whose size is "0" by "0".
        for (String c : app.getResources().getStringArray(R.array.solidcolor_list)) {
            WallpaperDetail item = new WallpaperDetail();
            item.setWallpaperId(c);
            item.setImageWidth("0");
            item.setImageHeight("0");
            colours.add(item);
        }
        String colour = colours.get(2).getWallpaperId();
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(colours, 2, null).setup().get();
        // A solid page has no detail reply or image to wait for, only its view.
        TestServer.idleUntil(() -> page(pager, 2) != null && page(pager, 2).getView() != null);
        View solid = page(pager, 2).getView();
        // The page's background colour is the parsed id of the item shown.
        assertEquals(Color.parseColor(colour),
                ((ColorDrawable) solid.findViewById(R.id.detailSolidImage).getBackground()).getColor());
        // Solid pages hide the detail scroll view and disable pull-to-refresh.
        assertEquals(View.GONE, solid.findViewById(R.id.detailScrollView).getVisibility());
        assertFalse(((SwipeRefreshLayout) solid.findViewById(R.id.swiperefresh)).isEnabled());

        solid.findViewById(R.id.detailSaveWallpaper).performClick();
        // The saved file name drops the colour string's first character.
        File saved = new File(AppConfig.externalStoragePath
                + "Pictures/WallPick_Solrezo/SOLREZO_WALLPAPERS_" + colour.substring(1) + ".jpg");
        TestServer.idleUntil(saved::exists);
        // Waits for the spinner to hide before the next tap on the same page.
        TestServer.idleUntil(() -> solid.findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE);

        // Setting the wallpaper writes a cached copy first, then shows a chooser dialog.
        solid.findViewById(R.id.detailSetWallpaper).performClick();   // the image apps to pick from
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(new File(AppConfig.externalStoragePath + "WallPick_Solrezo/Cached/SOLREZO_WALLPAPERS_"
                + colour.substring(1) + ".jpg").exists());

        // The pager's heart stores the colour of the page shown, as a solid favourite.
        pager.viewPager.setCurrentItem(3);
        // Page 3 must exist before the pager's heart can act on it.
        TestServer.idleUntil(() -> page(pager, 3) != null && page(pager, 3).getView() != null);
        // The stored type marks a solid favourite; colour 2 was never favourited, so it has no
        // row.
        pager.findViewById(R.id.detailFavorite_PAGER).performClick();
        assertEquals("CONTENTTYPE_solid", favouriteType(colours.get(3).getWallpaperId()));
        assertNull(favouriteType(colour));
    }

    /** The content type of the favourites row for an id, or null. */
    private String favouriteType(String id) {
        // Opens the app's database read-only and selects the type column of the favourites row for
        // this id, which is bound as a parameter. The try-with-resources closes the cursor and the
        // database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AppConfig.wallpapersDbFile).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT " + AppConfig.wallpaperTypeKey + " FROM " + AppConfig.favoriteWallpaperTable
                     + " WHERE " + AppConfig.wallpaperIdKey + "=?", new String[] {id})) {
            // Null when no row matches.
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** count.php raises the wallpaper's saved count, which its detail reports. */
    private static int savedCount(String id) {
        // Checked exceptions are rethrown unchecked, so callers, including idleUntil conditions,
        // need not declare them.
        try {
            return Integer.parseInt(TestServer.detail(id).getSavedCount());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A second save is refused as already saved, and not counted again. */
    @Test
    public void counterIsSentOncePerWallpaper() throws Exception {
        ArrayList<WallpaperDetail> items = newest(36);
        // The last of 36 items, index 35.
        String id = items.get(35).getWallpaperId();
        // The count before saving; the save must raise it by exactly one.
        int saved = savedCount(id);
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(items, 35, null).setup().get();
        View last = loaded(pager, 35);

        last.findViewById(R.id.detailSaveWallpaper).performClick();
        // Waits for the server count to reach saved + 1 and for the download overlay to hide, so
        // the second tap is not taken while saving.
        TestServer.idleUntil(() -> savedCount(id) == saved + 1
                && last.findViewById(R.id.downloadingProgressLayout).getVisibility() != View.VISIBLE);
        // The second save is refused with the already-saved toast.
        last.findViewById(R.id.detailSaveWallpaper).performClick();
        TestServer.idleUntil(() -> app.getString(R.string.already_saved).equals(ShadowToast.getTextOfLatestToast()));
        // A local count record exists, and the server count is still saved + 1.
        assertTrue(DbHelper.hasCountRecord(app, id));
        assertEquals(saved + 1, savedCount(id));
    }

    @Test
    public void errorReplyShowsTheEmptyPageUntilRetriedAndDeletedWallpaperLeavesFavourites() throws Exception {
        // A server that answers "error" (on localhost, so no proxy is used).
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Replies 200 with the 5-byte body "error"; the length passed matches the bytes written.
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("error".getBytes());
            ex.close();
        });
        broken.start();
        // Kept so the finally block can point the app back at the test server.
        String serverUrl = AppConfig.serverUrl;
        ActivityController<WallpaperDetailNormalPagerActivity> controller;
        WallpaperDetailNormalPagerActivity pager;
        try {
            // create() only, so onCreate reads the real address; the address is switched before
            // the later lifecycle steps, whose loads go to the broken server.
            controller = TestServer.pager(newest(1), 0, null).create();   // onCreate takes the server address
            AppConfig.serverUrl = "http://localhost:" + broken.getAddress().getPort() + "/";
            pager = controller.start().postCreate(null).resume().visible().get();
            // Waits for the JSON error toast.
            TestServer.idleUntil(() -> app.getString(R.string.json_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even when the wait fails, so later tests reach the test server.
            AppConfig.serverUrl = serverUrl;
            broken.stop(0);
        }
        View failed = page(pager, 0).getView();
        // A failed load leaves the empty-thumbnail drawable on the page.
        assertEquals(R.drawable.thumb_empty, shadowOf(image(failed)).getCreatedFromResId());
        // Pause then resume retries against the restored server, and loaded confirms that the page
        // filled in.
        controller.pause().resume();   // coming back retries the load
        loaded(pager, 0);

        // A wallpaper the server no longer has (an empty reply): its favourite is dropped.
        WallpaperDetail gone = new WallpaperDetail();
        // A hand-made item whose id the server does not know; it is also added as a favourite.
        gone.setWallpaperId("9999");
        gone.setImageWidth("1440");
        gone.setImageHeight("2560");
        ArrayList<WallpaperDetail> one = new ArrayList<>();
        one.add(gone);
        TestServer.addFavourite("9999");
        TestServer.pager(one, 0, null).setup();
        // Opening its page must drop that favourite.
        TestServer.idleUntil(() -> !DbHelper.isFavorite(app, "9999"));
    }
}
