package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.solrezo.wallpapers.detail.WallpaperDetailFragment;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.utils.DbHelper;
import com.utils.ResponseParser;
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;

@RunWith(RobolectricTestRunner.class)
public class DetailPagerTest {

    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * A device with mounted storage (each test is a fresh process, so the storage path the app keeps
     * in a static is taken anew) that reports OpenGL ES 2, which the page's GPUImageView needs.
     */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.initStorage(app);
        TestServer.declareOpenGlEs2();
    }

    private ResponseParser fetch(String query) throws Exception {
        String body = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + query);
        ResponseParser parser = new ResponseParser();
        assertTrue(parser.parseFullItems(ResponseDecoder.decode(body, app.getSecretKey())));
        return parser;
    }

    /** What the New tab (WallpaperTabFragment2) has loaded when a cell is tapped. */
    private ArrayList<WallpaperDetail> newest(int count) throws Exception {
        return fetch("getlist.php?sort=newest&start=0&count=" + count).getItems();
    }

    /** Starts the pager as the tabs do: the list on the application, the extras on the intent. */
    private ActivityController<WallpaperDetailNormalPagerActivity> open(ArrayList<WallpaperDetail> items,
                                                                       int position, String more) {
        app.setWallpapers(items);
        Intent intent = new Intent(app, WallpaperDetailNormalPagerActivity.class)
                .putExtra("position", position)
                .putExtra("tag_detail_id", items.get(position).getThumbnailPath())
                .putExtra("tag_width", items.get(position).getCategoryId())
                .putExtra("tag_height", items.get(position).getGalleryTitle());
        if (more != null) {
            intent.putExtra("more", 1).putExtra("searchPreURL", more);
        }
        return Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, intent);
    }

    private static WallpaperDetailFragment page(WallpaperDetailNormalPagerActivity pager, int index) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == index) {
                return (WallpaperDetailFragment) f;
            }
        }
        return null;
    }

    /** Waits until the page shows its detail (author, licence) and its image; returns its view. */
    private static View loaded(WallpaperDetailNormalPagerActivity pager, int index) throws Exception {
        TestServer.idleUntil(() -> {
            WallpaperDetailFragment f = page(pager, index);
            return f != null && f.getView() != null
                    && text(f.getView(), R.id.wallpaperAuthorName).length() > 0
                    && image(f.getView()) instanceof BitmapDrawable
                    && f.getView().findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE;
        });
        return page(pager, index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Drawable image(View page) {
        return ((ImageView) page.findViewById(R.id.detailImage)).getDrawable();
    }

    private static int icon(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void d1_swipeLoadsEachPageAndPullRefreshesIt() throws Exception {
        ArrayList<WallpaperDetail> items = newest(18);
        WallpaperDetailNormalPagerActivity pager = open(items, 0, "?sort=newest").setup().get();
        View first = loaded(pager, 0);
        assertFalse(text(first, R.id.wallpaperLicense).isEmpty());
        assertTrue(((ViewGroup) first.findViewById(R.id.tagLayout1)).getChildCount() > 0);
        assertTrue(((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildCount() > 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.detailFavorite).getVisibility());

        pager.viewPager.setCurrentItem(1);
        View second = loaded(pager, 1);
        assertEquals(items.get(1).getThumbnailPath(), page(pager, 1).getTagDetailId());
        assertFalse(text(second, R.id.wallpaperLicense).isEmpty());

        Drawable before = image(second);
        SwipeRefreshLayout refresh = second.findViewById(R.id.swiperefresh);
        // The pull gesture ends in a view animation that calls the listener; Robolectric does not draw
        // it, so the listener the page set is called as that animation's end does.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        TestServer.idleUntil(() -> !refresh.isRefreshing() && image(second) instanceof BitmapDrawable
                && image(second) != before);
        assertFalse(text(second, R.id.wallpaperAuthorName).isEmpty());
    }

    @Test
    public void d2_loadMoreAtTheEndAppendsTheNextPageAndHandsTheListBack() throws Exception {
        ArrayList<WallpaperDetail> items = newest(18);
        String next = fetch("getlist.php?sort=newest&start=18&count=1").getItems().get(0).getThumbnailPath();
        WallpaperDetailNormalPagerActivity pager = open(items, 17, "?sort=newest").setup().get();
        loaded(pager, 17);
        pager.viewPager.setCurrentItem(18);
        loaded(pager, 18);
        assertEquals(next, page(pager, 18).getTagDetailId());
        assertEquals(36, pager.getWallpaperDataList().size());
        assertEquals(37, pager.viewPager.getAdapter().getCount());   // a full page of 18: more may follow

        pager.finish();
        assertEquals(36, app.getWallpapers().size());
    }

    @Test
    public void loadMoreEndsOnAShortPage() throws Exception {
        WallpaperDetailNormalPagerActivity pager = open(newest(24), 23, "?sort=newest").setup().get();
        pager.viewPager.setCurrentItem(24);
        loaded(pager, 24);
        assertEquals(36, pager.getWallpaperDataList().size());
        assertEquals(36, pager.viewPager.getAdapter().getCount());   // 12 < 18: no trailing page
    }

    @Test
    public void d7_favouriteFromPageButtonPagerButtonAndRecommendationHearts() throws Exception {
        ArrayList<WallpaperDetail> items = newest(36);
        WallpaperDetailNormalPagerActivity pager = open(items, 0, null).setup().get();
        View first = loaded(pager, 0);
        String id = items.get(0).getThumbnailPath();
        View heart = first.findViewById(R.id.detailFavorite);
        int off = icon(heart);

        heart.performClick();
        assertTrue(DbHelper.isFavorite(app, id));
        assertNotEquals(off, icon(heart));
        heart.performClick();
        assertFalse(DbHelper.isFavorite(app, id));
        assertEquals(off, icon(heart));
        View pagerHeart = pager.findViewById(R.id.detailFavorite_PAGER);
        int pagerOff = icon(pagerHeart);
        pagerHeart.performClick();
        assertTrue(DbHelper.isFavorite(app, id));
        assertNotEquals(pagerOff, icon(pagerHeart));

        // The first recommendation is also a page of this list: make it a favourite there.
        String recommended = fetch("getdetail.php?lang=eng&id=" + id + "&maxcntrecommend=6")
                .getItems().get(0).getImageEntries().get(0).getEntryCategory();
        int at = 0;
        while (!items.get(at).getThumbnailPath().equals(recommended)) {
            at++;
        }
        View hearts = ((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildAt(0);
        View recommendationHeart = ((ViewGroup) ((ViewGroup) hearts).getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, recommendationHeart.getVisibility());
        pager.viewPager.setCurrentItem(at);
        loaded(pager, at).findViewById(R.id.detailFavorite).performClick();
        assertTrue(DbHelper.isFavorite(app, recommended));
        pager.viewPager.setCurrentItem(0);
        TestServer.idleUntil(() -> recommendationHeart.getVisibility() == View.VISIBLE);
    }

    @Test
    public void d8_opensTagAuthorLicenceAndRecommendation() throws Exception {
        ArrayList<WallpaperDetail> items = newest(18);
        WallpaperDetailNormalPagerActivity pager = open(items, 0, "?sort=newest").setup().get();
        View first = loaded(pager, 0);
        WallpaperDetail detail = fetch("getdetail.php?lang=eng&id=" + items.get(0).getThumbnailPath()
                + "&maxcntrecommend=6").getItems().get(0);

        first.findViewById(R.id.wallpaperLicense).performClick();
        Intent licence = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(detail.getCategory(), licence.getDataString());

        first.findViewById(R.id.wallpaperAuthorName).performClick();
        Intent author = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("&byauthor=", author.getStringExtra("tag_search_type"));
        assertEquals(detail.getThumbnailPath(), author.getStringExtra("tag_search_id"));

        ViewGroup cell = (ViewGroup) ((ViewGroup) first.findViewById(R.id.recommendLayout1)).getChildAt(0);
        ((ViewGroup) cell.getChildAt(0)).getChildAt(0).performClick();
        Intent recommended = shadowOf(app).getNextStartedActivity();
        String recommendedId = detail.getImageEntries().get(0).getEntryCategory();
        assertEquals(recommendedId, recommended.getStringExtra("tag_detail_id"));
        assertEquals(0, recommended.getIntExtra("more", -1));
        assertEquals(1, app.getWallpapers().size());
        WallpaperDetailNormalPagerActivity other =
                Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, recommended).setup().get();
        loaded(other, 0);
        assertEquals(recommendedId, page(other, 0).getTagDetailId());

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
    public void d12_solidColourPageShowsTheColourOfflineAndSaves() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As WallpaperViewActivity.openSolidColorDetail hands over its palette.
        ArrayList<WallpaperDetail> colours = new ArrayList<>();
        for (String c : app.getResources().getStringArray(R.array.solidcolor_list)) {
            WallpaperDetail item = new WallpaperDetail();
            item.setThumbnailPath(c);
            item.setCategoryId("0");
            item.setGalleryTitle("0");
            colours.add(item);
        }
        String colour = colours.get(2).getThumbnailPath();
        WallpaperDetailNormalPagerActivity pager = open(colours, 2, null).setup().get();
        TestServer.idleUntil(() -> page(pager, 2) != null && page(pager, 2).getView() != null);
        View solid = page(pager, 2).getView();
        assertEquals(Color.parseColor(colour),
                ((ColorDrawable) solid.findViewById(R.id.detailSolidImage).getBackground()).getColor());
        assertEquals(View.GONE, solid.findViewById(R.id.detailScrollView).getVisibility());
        assertFalse(((SwipeRefreshLayout) solid.findViewById(R.id.swiperefresh)).isEnabled());

        solid.findViewById(R.id.detailSaveWallpaper).performClick();
        File saved = new File(AppConfig.externalStoragePath
                + "Pictures/WallPick_Solrezo/SOLREZO_WALLPAPERS_" + colour.substring(1) + ".jpg");
        TestServer.idleUntil(saved::exists);
        TestServer.idleUntil(() -> solid.findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE);

        solid.findViewById(R.id.detailSetWallpaper).performClick();   // the image apps to pick from
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(new File(AppConfig.externalStoragePath + "WallPick_Solrezo/Cached/SOLREZO_WALLPAPERS_"
                + colour.substring(1) + ".jpg").exists());
    }

    @Test
    public void solidIdIsStoredAsSolidFavouriteOfThePageShown() throws Exception {
        ArrayList<WallpaperDetail> colours = new ArrayList<>();
        for (String c : new String[] {"#ff6347", "#2196f3"}) {
            WallpaperDetail item = new WallpaperDetail();
            item.setThumbnailPath(c);
            colours.add(item);
        }
        WallpaperDetailNormalPagerActivity pager = open(colours, 0, null).setup().get();
        pager.viewPager.setCurrentItem(1);
        TestServer.idleUntil(() -> page(pager, 1) != null && page(pager, 1).getView() != null);
        pager.findViewById(R.id.detailFavorite_PAGER).performClick();
        assertTrue(DbHelper.isFavorite(app, "#2196f3"));
        assertFalse(DbHelper.isFavorite(app, "#ff6347"));
    }

    /** count.php raises the wallpaper's saved count, which its detail reports. */
    private int savedCount(String id) {
        try {
            return Integer.parseInt(fetch("getdetail.php?lang=eng&id=" + id).getItems().get(0).getOwnerName());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void counterIsSentOncePerWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<WallpaperDetail> items = newest(36);
        String id = items.get(35).getThumbnailPath();
        int saved = savedCount(id);
        WallpaperDetailNormalPagerActivity pager = open(items, 35, null).setup().get();
        View last = loaded(pager, 35);

        last.findViewById(R.id.detailSaveWallpaper).performClick();
        TestServer.idleUntil(() -> savedCount(id) == saved + 1
                && last.findViewById(R.id.downloadingProgressLayout).getVisibility() != View.VISIBLE);
        last.findViewById(R.id.detailSaveWallpaper).performClick();
        TestServer.idleUntil(() -> app.getString(R.string.already_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DbHelper.hasCountRecord(app, id));
        assertEquals(saved + 1, savedCount(id));
    }

    @Test
    public void errorReplyShowsTheEmptyPageUntilRetriedAndDeletedWallpaperLeavesFavourites() throws Exception {
        // A server that answers "error" (on localhost, so no proxy is used).
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("error".getBytes());
            ex.close();
        });
        broken.start();
        ArrayList<WallpaperDetail> items = newest(1);
        ActivityController<WallpaperDetailNormalPagerActivity> controller = open(items, 0, null).create();
        String serverUrl = AppConfig.serverUrl;
        AppConfig.serverUrl = "http://localhost:" + broken.getAddress().getPort() + "/";
        WallpaperDetailNormalPagerActivity pager = controller.start().postCreate(null).resume().visible().get();
        TestServer.idleUntil(() -> app.getString(R.string.json_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        broken.stop(0);
        AppConfig.serverUrl = serverUrl;
        View failed = page(pager, 0).getView();
        assertEquals(R.drawable.thumb_empty, shadowOf(image(failed)).getCreatedFromResId());
        controller.pause().resume();   // coming back retries the load
        loaded(pager, 0);

        // A wallpaper the server no longer has (an empty reply): its favourite is dropped.
        WallpaperDetail gone = new WallpaperDetail();
        gone.setThumbnailPath("9999");
        gone.setCategoryId("1440");
        gone.setGalleryTitle("2560");
        ArrayList<WallpaperDetail> one = new ArrayList<>();
        one.add(gone);
        DbHelper.addFavorite(app, "CONTENTTYPE_wallpaper", "9999", "", "", "", "", "", "", "", "", "", "");
        open(one, 0, null).setup();
        TestServer.idleUntil(() -> !DbHelper.isFavorite(app, "9999"));
    }
}
