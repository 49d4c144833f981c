package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.WallpaperDetail;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Starts the list screen with the extras its callers put (category tab, detail page tags/author). */
    private static WallpaperViewActivity open(String type, String id, String name, String keyword, boolean solid)
            throws Exception {
        TestServer.newProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewActivity.class)
                .putExtra("tag_search_type", type).putExtra("tag_search_id", id).putExtra("tag_name", name);
        if (keyword != null) intent.putExtra("tag_search_keyword", keyword);
        if (solid) intent.putExtra("tag_solid_color", true);
        return Robolectric.buildActivity(WallpaperViewActivity.class, intent).setup().get();
    }

    private static WallpaperViewActivity loaded(String type, String id, String keyword, int n) throws Exception {
        WallpaperViewActivity a = open(type, id, "City", keyword, false);
        await(a, n);
        return a;
    }

    /** Runs the looper until the grid holds n items (or the no-data text shows) and nothing loads. */
    private static void await(WallpaperViewActivity a, int n) throws Exception {
        AbsListView grid = a.findViewById(R.id.viewpageGridView);
        TestServer.idleUntil(() -> (grid.getAdapter().getCount() >= n
                || a.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE)
                && a.findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE
                && !((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh)).isRefreshing());
        assertFalse(a.isFinishing());
    }

    /** Taps a cell; returns the detail intent, the list handed to the pager is in the application. */
    private static Intent tap(WallpaperViewActivity a, int viewId, int position) {
        AbsListView list = a.findViewById(viewId);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperDetailNormalPagerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> ids(WallpaperViewActivity a) {
        tap(a, R.id.viewpageGridView, 0);
        List<String> ids = new ArrayList<>();
        for (WallpaperDetail d : ((WallpaperApplication) a.getApplication()).getWallpapers()) ids.add(d.getWallpaperId());
        return ids;
    }

    private static AlertDialog sortDialog(WallpaperViewActivity a) {
        a.findViewById(R.id.viewpageSort).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    // L1: a category opened from the category tab: title, its wallpapers; pull to refresh reloads, not appends.
    @Test
    public void categoryListLoadsAndRefreshes() throws Exception {
        WallpaperViewActivity a = loaded("&category=", "2", null, 7);
        assertEquals("Category: City", ((TextView) a.findViewById(R.id.viewpageTitle)).getText().toString());
        List<String> first = ids(a);
        assertEquals(7, first.size());
        TestServer.pullToRefresh(a.findViewById(R.id.swiperefresh));
        await(a, 7);
        assertEquals(first, ids(a));
    }

    // L2: six sorts, the current one marked; a new one reloads the list in that order.
    @Test
    public void sortDialogReordersList() throws Exception {
        WallpaperViewActivity a = loaded("&category=", "2", null, 7);
        AlertDialog dialog = sortDialog(a);
        ListView rows = dialog.getListView();
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("Popular this month *", rows.getAdapter().getItem(3));
        shadowOf(dialog).clickOnItem(0);
        await(a, 7);
        assertEquals(Arrays.asList("1034", "1026", "1025", "1018", "1010", "1002", "1001"), ids(a));
    }

    // L3: the first colour row opens the palette; a tap opens that colour's detail page.
    @Test
    public void solidPaletteOpensColourDetail() throws Exception {
        WallpaperViewActivity a = open("&color=", "0", "Solid colors", null, true);
        shadowOf(Looper.getMainLooper()).idle();
        String[] colors = a.getResources().getStringArray(R.array.solidcolor_list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.solid3Layout).getVisibility());
        Intent detail = tap(a, R.id.viewpageSolidColorGridView, 1);
        assertEquals(colors[1], detail.getStringExtra("tag_detail_id"));
        assertEquals(0, detail.getIntExtra("more", -1));
        assertEquals(colors.length, ((WallpaperApplication) a.getApplication()).getWallpapers().size());
    }

    // Grid vs list palette: the view dialog switches containers; list rows open the same colour.
    @Test
    public void paletteSwitchesBetweenGridAndList() throws Exception {
        WallpaperViewActivity a = open("&color=", "0", "Solid colors", null, true);
        shadowOf(sortDialog(a)).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.solid3Layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.solidLayout).getVisibility());
        String[] colors = a.getResources().getStringArray(R.array.solidcolor_list);
        assertEquals(colors[2], tap(a, R.id.solidColorListView, 2).getStringExtra("tag_detail_id"));
        shadowOf(sortDialog(a)).clickOnItem(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.solid3Layout).getVisibility());
    }

    // Paging: 18 first, then 24 from 18; the short page ends paging (no "more" for the pager). The tall
    // screen shows the whole first page, so the end and the prefetch trigger fire on one scroll event.
    @Test
    @Config(qualifiers = "w720dp-h2400dp")
    public void keywordListPagesToTheEnd() throws Exception {
        WallpaperViewActivity a = loaded("&keyword=", null, "e", 36);   // every one of the 36 holds an "e"
        assertFalse(tap(a, R.id.viewpageGridView, 0).hasExtra("more"));
        List<String> ids = ids(a);
        assertEquals(36, ids.size());
        assertEquals(36, ids.stream().distinct().count());
    }

    // Each kind of list has its own title (the category's is checked in L1); a search shows its words.
    @Test
    public void eachKindShowsItsTitle() throws Exception {
        String[][] kinds = {{"&tag=", "35", null, "Tag: City"}, {"&color=", "9", null, "Color: City"},
                {"&byauthor=", "1001", null, "By City"}, {"&keyword=", null, "deep galaxy", "Search: deep galaxy"}};
        for (String[] kind : kinds) {
            WallpaperViewActivity a = loaded(kind[0], kind[1], kind[2], 1);
            assertEquals(kind[3], ((TextView) a.findViewById(R.id.viewpageTitle)).getText().toString());
        }
    }

    // No data: id lists and keyword searches say so in their own words.
    @Test
    public void emptyListsShowNoDataMessage() throws Exception {
        WallpaperViewActivity a = loaded("&category=", "99", null, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(a.getString(R.string.nodata_category), ((TextView) a.findViewById(R.id.noDataText)).getText().toString());
        a = loaded("&keyword=", null, "zzz", 1);
        assertEquals(a.getString(R.string.nodata_search), ((TextView) a.findViewById(R.id.noDataText)).getText().toString());
    }
}
