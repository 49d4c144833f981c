/*
 * Drives the main screen's five tabs under Robolectric against the local API server and checks
 * what each tab shows and hands on. Each test launches a fresh main through TestServer.launchMain
 * and selects a tab through the ViewPager. It then blocks in idleUntil until the tab reports
 * loaded and its progress bar is hidden. Next it clicks, scrolls, pulls to refresh or returns a
 * result, and compares adapter counts, the intents started and the list stored on the application.
 * Expected first ids are asked from the server at check time, because favourites saved in other
 * tests change the popular order.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.utils.DbHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.model.WallpaperDetail;

/** The tabs as main shows them on a phone: Popular, New, Random, Category (with its Color sub-tab), Favorite. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Page indexes in the pager adapter's order; they must match the order in which main adds its
     * tabs.
     */
    private static final int POPULAR = 0, NEW = 1, RANDOM = 2, CATEGORY = 3, FAVORITE = 4;
    /**
     * Read per test instance, so each test sees the application Robolectric created for that test.
     */
    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Repeat calls do nothing once the proxy port property is set, so every class can call
        // this safely.
        TestServer.start();
    }

    /** launcher -> main, then the tab selected through main's ViewPager; waits until the tab has loaded. */
    private static Fragment tab(WallpaperMainActivity main, int index) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Passing false switches pages without smooth scrolling, so there are no animation frames
        // to run before the page is current.
        pager.setCurrentItem(index, false);
        // The fragment the adapter holds for that page; idle() casts it to TabFragment.
        Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index);
        idle(page);
        return page;
    }

    /**
     * Kept so a test can drive main's lifecycle later, as the badge test does with
     * pause().resume().
     */
    private ActivityController<WallpaperMainActivity> mainController;

    private WallpaperMainActivity main() throws Exception {
        // Resets the per-process statics, then builds the launcher and builds main from the intent
        // the launcher started.
        mainController = TestServer.launchMain();
        return mainController.get();
    }

    /** Runs the loop until the tab has loaded and shows no progress bar. */
    private static void idle(Fragment page) throws InterruptedException {
        // Both conditions must hold, so a tab that is reloading with its spinner shown does not
        // pass. idleUntil throws AssertionError when the retry limit runs out.
        TestServer.idleUntil(() -> ((TabFragment) page).isLoaded()
                && page.getView().findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE);
    }

    private static GridView grid(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** Pull to refresh; the refresh thread marks the tab unloaded before the reload ends the spinner. */
    private static void pull(Fragment page) throws Exception {
        TestServer.pullToRefresh(page.getView().findViewById(R.id.swiperefresh));
        // pullToRefresh waits only for the spinner, so idle() then also waits for the reload to
        // mark the tab loaded.
        idle(page);
    }

    /** Scrolls the grid to its last item (the grid's scroll listener pages on it). */
    private static void scrollToEnd(Fragment page, GridView grid) throws InterruptedException {
        // Selecting the last position scrolls the grid there. Idling the looper delivers the
        // scroll callbacks, so the listener can ask for the next page before idle() checks the
        // tab.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        idle(page);
    }

    private static Intent open(Activity main, GridView grid, int position) {
        // The child index is the position minus the first visible position, so the item must be on
        // screen or getChildAt returns null.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        // Tabs start the pager for a result. Reading the intent consumes it, so each open() gets
        // the intent of its own tap.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperDetailNormalPagerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String first(Activity main, GridView grid) {
        // The id extra of the first item's detail intent, compared by the tests with the server's
        // top item.
        return open(main, grid, 0).getStringExtra("tag_detail_id");
    }

    /** The distinct ids in the list the last tap handed to the pager. */
    private Set<String> handedIds() {
        Set<String> ids = new HashSet<>();
        // A set collapses repeated ids, so a size smaller than the handed list's size shows that
        // batches overlapped.
        for (WallpaperDetail w : app.getWallpapers()) ids.add(w.getWallpaperId());
        return ids;
    }

    /** The server's first wallpaper for a sort (saves in other tests raise its counters, so not a fixed id). */
    private static String top(String sort) throws Exception {
        // count=1 fetches only the head of that sort, as the server orders it at the moment of the
        // check.
        return TestServer.list("getlist.php?sort=" + sort + "&category=all&start=0&count=1").get(0).getWallpaperId();
    }

    @Test
    public void popularSortsByDayWeekMonthAllAndRefreshes() throws Exception {
        WallpaperMainActivity main = main();
        Fragment popular = tab(main, POPULAR);
        GridView grid = grid(popular, R.id.TabGridView);
        // One page holds 18 items.
        assertEquals(18, grid.getAdapter().getCount());

        // Switches the popular tab to its day sort, so the head must match the server's popularday
        // order.
        popular.getView().findViewById(R.id.popular1Tab).performClick();
        idle(popular);
        assertEquals(top("popularday"), first(main, grid));

        popular.getView().findViewById(R.id.popularSort).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the sort dialog is all time, which maps to the server's plain popular sort.
        shadowOf(dialog).clickOnItem(3);                     // all time
        idle(popular);
        assertEquals(top("popular"), first(main, grid));
        assertEquals(18, grid.getAdapter().getCount());

        scrollToEnd(popular, grid);
        // Reaching the end appends the next page: 18 + 18 = 36.
        assertEquals(36, grid.getAdapter().getCount());
        pull(popular);
        // A refresh drops the appended page and reloads only the first 18, keeping the all-time
        // sort.
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(top("popular"), first(main, grid));
    }

    @Test
    public void newPagesNewestFirstAndRandomGivesHighRankBatches() throws Exception {
        WallpaperMainActivity main = main();
        Fragment fresh = tab(main, NEW);
        GridView grid = grid(fresh, R.id.TabGridView);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 36);   // 18, then start=18 prefetched near the end
        assertEquals("1032", first(main, grid));
        pull(fresh);
        // The same first id before and after the refresh shows that the reload starts again from
        // the top.
        assertEquals("1032", first(main, grid));

        GridView randomGrid = grid(tab(main, RANDOM), R.id.TabGridView);
        TestServer.idleUntil(() -> randomGrid.getAdapter().getCount() == 36);
        open(main, randomGrid, 0);
        assertEquals(36, app.getWallpapers().size());        // two batches appended ...
        assertEquals(18, handedIds().size());                // ... of the 18 high-rank wallpapers
    }

    @Test
    public void categoryAndColourOpenTheListScreen() throws Exception {
        WallpaperMainActivity main = main();
        Fragment category = tab(main, CATEGORY);
        GridView grid = grid(category, R.id.categoryGridView);
        assertEquals(8, grid.getAdapter().getCount());
        String name = ((TextView) grid.getChildAt(1).findViewById(R.id.rowCategoryTitle)).getText().toString();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), list.getComponent().getClassName());
        // The search type extra is the query fragment the list screen appends, and the name is the
        // title shown in the tapped cell.
        assertEquals("&category=", list.getStringExtra("tag_search_type"));
        assertEquals(name, list.getStringExtra("tag_name"));
        // Categories open the list screen without the solid-colour flag; colours below set it.
        assertFalse(list.getBooleanExtra("tag_solid_color", false));

        category.getView().findViewById(R.id.themeTab).performClick();
        idle(category);
        // The colour sub-tab shows 11 entries. The first entry's count is the length of the app's
        // solidcolor_list array in parentheses, for example "(12)" for 12 colours.
        assertEquals(11, grid.getAdapter().getCount());
        int solid = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.solidcolor_list).length;
        assertEquals("(" + solid + ")", ((TextView) grid.getChildAt(0).findViewById(R.id.rowCategoryCount)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent palette = shadowOf(main).getNextStartedActivity();
        assertEquals("&color=", palette.getStringExtra("tag_search_type"));
        assertTrue(palette.getBooleanExtra("tag_solid_color", false));

        // Offline, the category sub-tab cannot load: the colours stay, and a tap opens the colour shown.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        category.getView().findViewById(R.id.categoryTab).performClick();
        // The grid still holds the colour entries, so the tap at position 0 opens a colour list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("&color=", shadowOf(main).getNextStartedActivity().getStringExtra("tag_search_type"));
    }

    @Test
    public void favouritesNewestFirstOpenAndRemoveOneOrAll() throws Exception {
        // Saved in the order 1002, 1003, 1001. Newest first, the grid lists 1001, 1003, 1002,
        // which puts 1002 at index 2 of the handed list.
        TestServer.addFavourite("1002");
        TestServer.addFavourite("1003");
        TestServer.addFavourite("1001");
        WallpaperMainActivity main = main();
        Fragment favorites = tab(main, FAVORITE);
        GridView grid = grid(favorites, R.id.favoriteTabGrid);
        View empty = favorites.getView().findViewById(R.id.noDataLayout);
        // GONE shows that the no-data layout stays hidden while favourites exist.
        assertEquals(View.GONE, empty.getVisibility());

        // The tap goes to the cell's selectorImage view rather than through performItemClick.
        grid.getChildAt(0).findViewById(R.id.selectorImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("1001", intent.getStringExtra("tag_detail_id"));   // the last saved first
        assertEquals(3, app.getWallpapers().size());
        assertEquals("1002", app.getWallpapers().get(2).getWallpaperId());

        grid.getChildAt(0).findViewById(R.id.selectorImage).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);      // remove this one
        idle(favorites);
        assertFalse(DbHelper.isFavorite(app, "1001"));
        // After 1001 is removed, 1003 becomes the first cell, which the long press below acts on.
        assertTrue(DbHelper.isFavorite(app, "1003"));

        grid.getChildAt(0).findViewById(R.id.selectorImage).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // remove all ...
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();  // ... confirmed
        idle(favorites);
        assertEquals(0, DbHelper.loadFavorites(app).size());
        // With the last favourite removed, the no-data layout shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void tapOpensThePagerOnThatWallpaperWithTheList() throws Exception {
        WallpaperMainActivity main = main();
        Fragment popular = tab(main, POPULAR);
        GridView grid = grid(popular, R.id.TabGridView);
        Intent intent = open(main, grid, 3);
        assertEquals(3, intent.getIntExtra("position", -1));
        // more = 1 tells the pager it may fetch further pages. searchPreURL carries the tab's
        // query without start or count; the pattern accepts any popular sort.
        assertEquals(1, intent.getIntExtra("more", 0));
        assertTrue(intent.getStringExtra("searchPreURL").matches("\\?sort=popular\\w*&category=all"));   // the tab's query
        ArrayList<WallpaperDetail> handed = app.getWallpapers();
        // The whole grid list is handed on, so position 3 in the pager is the tapped wallpaper.
        assertEquals(grid.getAdapter().getCount(), handed.size());
        assertEquals(intent.getStringExtra("tag_detail_id"), handed.get(3).getWallpaperId());

        // Needed before the pager activity is built, since the detail page asks for OpenGL ES 2.
        TestServer.declareOpenGlEs2();
        WallpaperDetailNormalPagerActivity pager = Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, intent).setup().get();
        ViewPager pages = pager.findViewById(R.id.pager);
        // The pager opens on the tapped position.
        assertEquals(3, pages.getCurrentItem());
    }

    /** A tall screen shows the whole first page: the end and the prefetch trigger fire together. */
    @Test
    @Config(qualifiers = "w320dp-h2400dp-normal")
    public void pagingAsksEachPageOnceAndStopsAfterAShortOneAndSavedWallpapersShowBadges() throws Exception {
        WallpaperMainActivity main = main();
        // The tall screen shows the whole first page, so the first load already fetches the second
        // page. That page returns only 18 of 24, which ends paging. The last item's intent then
        // carries more = 0 and no query, and all 36 ids are distinct.
        for (int index : new int[] {POPULAR, NEW}) {
            Fragment page = tab(main, index);
            GridView grid = grid(page, R.id.TabGridView);
            TestServer.idleUntil(() -> grid.getAdapter().getCount() == 36);   // 18, then start=18&count=24 brings 18
            scrollToEnd(page, grid);
            // Scrolling to the end after the short page asks for nothing more.
            assertEquals(36, grid.getAdapter().getCount());
            Intent last = open(main, grid, 35);
            assertEquals(0, last.getIntExtra("more", 0));
            assertNull(last.getStringExtra("searchPreURL"));
            assertEquals(36, handedIds().size());
        }

        Fragment popular = tab(main, POPULAR);
        GridView grid = grid(popular, R.id.TabGridView);
        // Scrolls back to the top, so child 0 is item 0.
        grid.setSelection(0);
        String saved = first(main, grid);
        TestServer.addFavourite(saved);
        mainController.pause().resume();            // back on main: the tabs rebind their cells
        TestServer.idleUntil(() -> grid.getChildAt(0).findViewById(R.id.rowFavoriteChk).getVisibility() == View.VISIBLE);
        // Only the saved wallpaper's cell shows the badge.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.rowFavoriteChk).getVisibility());
    }

    /**
     * The pager hands back its list with the pages it appended; the tab's next page follows them, even
     * when the tab had meanwhile paged to its end.
     */
    @Test
    public void pagingGoesOnAfterTheListThePagerHandsBack() throws Exception {
        WallpaperMainActivity main = main();
        Fragment popular = tab(main, POPULAR);
        GridView grid = grid(popular, R.id.TabGridView);
        // Opens item 17, the last of the first page; its intent carries the tab's query for the
        // request below.
        Intent detail = open(main, grid, 17);
        scrollToEnd(popular, grid);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 36);     // a short page: the tab's end
        // The list the pager returns after appending pages: the tab's own query fetched with
        // start=0 and count=24, put on the application.
        app.setWallpapers(TestServer.list("getlist.php" + detail.getStringExtra("searchPreURL") + "&start=0&count=24"));
        // A RESULT_OK with an idx extra makes the tab take the application's list, so the grid
        // shrinks from 36 to 24.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("idx", 20));
        assertEquals(24, grid.getAdapter().getCount());

        scrollToEnd(popular, grid);
        // Paging then continues from item 24 rather than from the old end: with 36 items on the
        // server, start=24 brings the last 12, giving 36.
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 36);
        open(main, grid, 0);
        // All 36 ids are distinct, so the next page did not repeat items from the list the pager
        // handed back.
        assertEquals(36, handedIds().size());
    }
}
