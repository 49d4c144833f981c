/*
 * Drives the main screen end to end under Robolectric against the local TestServer. It covers
 * launch, tab titles and strip heights, tab taps and swipes, the About screen's rows, back
 * handling, the round trip to the detail pager, and the launch-count prompts. Most tests call
 * launch() and then wait with TestServer.idleUntil until a tab's grid holds the server's items
 * before touching it, because pages fill in only as the main looper runs. The helpers find views
 * by id or by text, replay about two seconds of frames after a tap, and read started intents,
 * toasts and dialogs from Robolectric shadows.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.utils.AdPolicy;
import com.utils.ImageCacheUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts the server once for the whole class; every launch below loads its tabs from it.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The screen is worked by touch (Robolectric starts out of touch mode, where a list keeps its selected item in view). */
    @Before
    public void touchDevice() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * The cast works because the application under test is WallpaperApplication, which gives the
     * tests setLoggedIn and getWallpapers.
     */
    private static WallpaperApplication app() {
        return (WallpaperApplication) RuntimeEnvironment.getApplication();
    }

    private static WallpaperMainActivity launch() throws Exception {
        // Returns the main activity that TestServer.launchMain brings up.
        return TestServer.launchMain().get();
    }

    private static Fragment page(WallpaperMainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Pages are taken from the adapter by position, so tab indices move when the xlarge layout
        // adds Color at index 4.
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(tab);
    }

    /** The grid of a tab, once it shows the server's items. */
    private static GridView items(WallpaperMainActivity main, int tab, int gridId, int count) throws InterruptedException {
        // The grid is looked up inside the tab fragment's view, so the page must already be
        // created. The wait ends once the adapter holds count items or more, so callers pass the
        // number of items they expect from the server.
        GridView grid = page(main, tab).getView().findViewById(gridId);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() >= count);
        return grid;
    }

    private static String titles(WallpaperMainActivity main) {
        SmartTabLayout strip = main.findViewById(R.id.viewpagertab);
        StringBuilder titles = new StringBuilder();
        // Adds one title per adapter page, separated by single spaces and trimmed at the end; five
        // pages give "Popular New Random Category Favorite".
        for (int i = 0; i < ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount(); i++) {
            titles.append(((TextView) strip.getTabAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /** Runs animation frames (pager and grid scrolls) for about two seconds. */
    private static void frames() {
        // 120 steps of 16 ms give 1920 ms of main-looper time, which lets smooth scrolls and pager
        // moves finish.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Clicks the tab header in the strip as a user would, then runs frames so the resulting
     * animation ends before the caller asserts.
     */
    private static void tap(WallpaperMainActivity main, int tab) {
        ((SmartTabLayout) main.findViewById(R.id.viewpagertab)).getTabAt(tab).performClick();
        frames();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last reset, so a test can assert
        // that no prompt appeared.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String firstPopularId(WallpaperMainActivity main) throws InterruptedException {
        // Waits for 18 items on Popular, taps the first cell and reads the id handed to the detail
        // activity; that id shows which sort order the tab loaded.
        GridView grid = items(main, 0, R.id.TabGridView, 18);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("tag_detail_id");
    }

    @Test
    public void launcherOpensMainOnInitPage() throws Exception {
        WallpaperMainActivity main = launch();
        assertEquals("Wallpapers", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Popular New Random Category Favorite", titles(main));
        // Under 360dp wide the smaller tab strip is used.
        assertEquals(40, main.findViewById(R.id.viewpagertab).getHeight());
        // The pager opens on index 1, the New tab, not on the first tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The New tab's grid holds exactly the 36 items the server sends.
        assertEquals(36, items(main, 1, R.id.TabGridView, 36).getCount());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenAddsColorTab() throws Exception {
        WallpaperMainActivity main = launch();
        // With the xlarge qualifier, Color comes before Favorite, which moves Favorite to index 5.
        assertEquals("Popular New Random Category Color Favorite", titles(main));
        // 48 here, against 40 on the default screen, confirms that the larger strip is used.
        assertEquals(48, main.findViewById(R.id.viewpagertab).getHeight());
        // Ten colours after the solid-colour row.
        assertEquals(11, items(main, 4, R.id.categoryGridView, 1).getCount());
    }

    @Test
    public void tabTapSwitchesAndRetapScrollsToTop() throws Exception {
        WallpaperMainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        GridView grid = items(main, 1, R.id.TabGridView, 36);
        // Scrolls toward the last of the 36 items, so the first visible position is well past 20
        // before the retap.
        grid.smoothScrollToPosition(35);
        frames();
        assertTrue(grid.getFirstVisiblePosition() > 20);
        // Tapping the tab that is already shown keeps the page and brings its grid back to the
        // top.
        tap(main, 1);
        assertEquals(0, grid.getFirstVisiblePosition());

        tap(main, 3);
        assertEquals(3, pager.getCurrentItem());
        // The Category tab lists 8 entries.
        assertEquals(8, items(main, 3, R.id.categoryGridView, 1).getCount());
    }

    @Test
    public void tabThatFailedToLoadRetriesWhenSelected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network at launch, the Category tab's first load fails and isLoaded stays
        // false.
        shadowOf(cm).setActiveNetworkInfo(null);
        WallpaperMainActivity main = launch();
        assertFalse(((TabFragment) page(main, 3)).isLoaded());

        // Restores the saved NetworkInfo so that the retry triggered by selecting the tab can
        // succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        // A swipe that settles on the tab (Robolectric draws no frames, so the pager is moved as a swipe ends).
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals(8, items(main, 3, R.id.categoryGridView, 1).getCount());
    }

    /** The view showing the text, or with a null text the first WebView. */
    private static View find(View v, String text) {
        // With null text the match is by type; otherwise a TextView's text is compared with
        // contentEquals, which also accepts spanned CharSequence text.
        if (text == null ? v instanceof android.webkit.WebView
                : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth first with children in order, so the first match in layout order wins; a
        // view that is not a ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps an About row by its text and returns the screen it opens. */
    private static Intent tapRow(WallpaperAboutActivity about, String text) {
        View row = find(about.getWindow().getDecorView(), text);
        // The text is usually a child of the row, so the loop climbs the parents until it reaches
        // the clickable row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Read from the application's shadow because the About screen is built separately; it is
        // null when a row starts nothing, as with Clear cache.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void optionsMenuOpensAbout() throws Exception {
        WallpaperMainActivity main = launch();
        frames();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds About from the intent the menu started, so the screen sees the same extras.
        WallpaperAboutActivity about = Robolectric.buildActivity(WallpaperAboutActivity.class, intent).setup().get();

        assertNotNull(find(about.getWindow().getDecorView(), "Version : 2.93"));
        // Clear cache works in place: it starts no activity and only shows a toast.
        assertNull(tapRow(about, "Clear cache"));
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
        Intent privacy = tapRow(about, "Privacy policy");
        // The privacy row opens the in-app web viewer; its title and the URL last loaded by its
        // WebView are checked.
        FinestWebViewActivity viewer = Robolectric.buildActivity(FinestWebViewActivity.class, privacy).setup().get();
        assertEquals("Privacy policy", viewer.getTitle());
        assertEquals("http://www.wallpapers.example/docs/privacy/wallpapersqhd.php",
                shadowOf((android.webkit.WebView) find(viewer.getWindow().getDecorView(), null)).getLastLoadedUrl());
        Intent share = tapRow(about, "Share this app");
        // The share row starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT, whose
        // text ends with the app's share link.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://share.wallpapers.example/app"));
        assertEquals("mailto:", tapRow(about, "Contact us").getDataString());
        assertTrue(tapRow(about, "Rate us on the Play Store").getDataString().endsWith("id=com.solrezo.wallpapers"));

        // The screen's own back button finishes the activity.
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void backOnMainClosesTheApp() throws Exception {
        // Storage is granted so that the cache directory can be created on external storage.
        TestServer.grantStorage();
        WallpaperMainActivity main = launch();
        // A file placed in the cache directory before back must be gone afterwards, which shows
        // that closing the app clears the cache.
        File cached = new File(ImageCacheUtils.prepareCacheDir(main, 9, ""), "1001.jpg");
        assertTrue(cached.createNewFile());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(cached.exists());
        // Robolectric records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void returnFromPagerScrollsTabToLastPageShown() throws Exception {
        // Declared before launch, because the detail pager opened below needs OpenGL ES 2.
        TestServer.declareOpenGlEs2();
        WallpaperMainActivity main = launch();
        GridView grid = items(main, 1, R.id.TabGridView, 36);
        // Tapping the third cell starts the detail pager for a result with request code 2100.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2100, sent.requestCode);

        WallpaperDetailNormalPagerActivity pager =
                Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, sent.intent).setup().get();
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(30, false);
        frames();
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        // Hands the pager's result code and intent back to main, as happens when the pager
        // finishes; this is what makes the grid scroll.
        shadowOf(main).receiveResult(sent.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        frames();
        // Position 30 must be on screen after the return, and the grid keeps its 36 items instead
        // of reloading.
        assertTrue(grid.getFirstVisiblePosition() <= 30 && 30 <= grid.getLastVisiblePosition());
        assertEquals(36, grid.getCount());
        // The application's shared wallpaper list is cleared once the result is handled.
        assertNull(app().getWallpapers());
    }

    /** Each launch below stands for a new start of the app (setLoggedIn(false)): the prompt runs once per start. */
    @Test
    public void launchCountSetsPromptsAndPopularSort() throws Exception {
        WallpaperMainActivity main = launch();
        assertNull(latestDialogMessage());
        // The first run sorts Popular by month, later runs by week.
        assertEquals("1007", firstPopularId(main));

        // Ends the session so that the next launch counts as a new start.
        app().setLoggedIn(false);
        main = launch();
        assertNull(latestDialogMessage());
        assertEquals("1004", firstPopularId(main));

        app().setLoggedIn(false);
        launch();
        assertEquals("Enjoying the wallpapers? Please rate the app.", latestDialogMessage());

        // Three starts plus five increments leave the count at 8, so the next start brings it to
        // 9.
        for (int i = 0; i < 5; i++) {
            AdPolicy.increaseLaunchCount(app());
        }
        // Clears earlier dialogs, so a null below can only mean that no new prompt was shown.
        ShadowAlertDialog.reset();
        app().setLoggedIn(false);
        launch();
        // At 9 the count starts over instead of prompting.
        assertNull(latestDialogMessage());
        assertEquals(0, AdPolicy.getLaunchCount(app()));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanUsersGetTheirPopupOnce() throws Exception {
        // With one launch already counted, the start below is the second one; under the Korean
        // locale it shows the event popup, where the default locale shows nothing.
        AdPolicy.increaseLaunchCount(app());
        launch();
        assertEquals("Leave a review of the app and take part in our event!", latestDialogMessage());

        app().setLoggedIn(false);
        launch();
        // The next start is the third one: the event popup does not appear again, and the usual
        // rating prompt shows instead.
        assertEquals("Enjoying the wallpapers? Please rate the app.", latestDialogMessage());
    }
}
