package com.solrezo.wallpapers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.utils.DbHelper;
import com.utils.ResponseParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;
import stubs.server.WallpaperApiServer;

/** The API server stand-in, a new app process for each test, and the steps the test classes share. */
public final class TestServer {

    private TestServer() {
    }

    /** Starts the server stand-in once per test JVM and points the app's host names at it. */
    public static void start() {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        WallpaperApiServer server = WallpaperApiServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    private static WallpaperApplication app() {
        return (WallpaperApplication) RuntimeEnvironment.getApplication();
    }

    private static Application processOf;

    /**
     * Each test stands for a new app process; called before the test's first screen is built. The app
     * keeps some state in statics for its process's life, which in this JVM outlive a test: the device
     * checks of WallpaperUtils, AppConfig's storage folder, FileProvider's roots and Glide. Glide is torn
     * down, which stops image loads of earlier tests, and the device checks are taken at once from this
     * test's device (its qualifiers and Build), so late work of an earlier test, such as its screens laid
     * out again, finds them taken and cannot take them from its own device.
     */
    public static void newProcess() throws Exception {
        if (processOf == RuntimeEnvironment.getApplication()) {
            return;
        }
        processOf = RuntimeEnvironment.getApplication();
        Glide.tearDown();
        for (Field f : WallpaperUtils.class.getDeclaredFields()) {
            if (f.getName().endsWith("Checked")) {
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
        }
        WallpaperUtils.isLargeScreenLayout(app());
        WallpaperUtils.isTabletScreen(app());
        WallpaperUtils.isLowResDevice(app());
        WallpaperUtils.isSupportedDevice(app());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.initStorage(app());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Starts the app as the home screen does: the launcher, then main with the intent the launcher sent. */
    public static ActivityController<WallpaperMainActivity> launchMain() throws Exception {
        newProcess();
        WallpaperLaunchActivity launcher = Robolectric.buildActivity(WallpaperLaunchActivity.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(WallpaperMainActivity.class, main).setup();
    }

    /** The pager as the tabs start it: the list on the application, the tapped item's extras, "more" with the list's query. */
    public static ActivityController<WallpaperDetailNormalPagerActivity> pager(ArrayList<WallpaperDetail> items,
                                                                               int position, String more) throws Exception {
        newProcess();
        app().setWallpapers(items);
        Intent intent = new Intent(app(), WallpaperDetailNormalPagerActivity.class).putExtra("position", position)
                .putExtra("tag_detail_id", items.get(position).getWallpaperId())
                .putExtra("tag_width", items.get(position).getImageWidth())
                .putExtra("tag_height", items.get(position).getImageHeight());
        if (more != null) {
            intent.putExtra("more", 1).putExtra("searchPreURL", more);
        }
        return Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, intent);
    }

    /** The server's decoded answer to a query, as the app's tasks fetch and decode it. */
    public static String fetch(String query) throws Exception {
        String body = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + query);
        assertFalse(body, body.contains("error"));
        return ResponseDecoder.decode(body, app().getSecretKey());
    }

    /** A list (getlist.php) as the tabs parse it. */
    public static ArrayList<WallpaperDetail> list(String query) throws Exception {
        ResponseParser parser = new ResponseParser();
        assertTrue(parser.parseSimpleItems(fetch(query)));
        return parser.getItems();
    }

    /** A wallpaper's detail with six recommendations, as its page parses it. */
    public static WallpaperDetail detail(String id) throws Exception {
        ResponseParser parser = new ResponseParser();
        assertTrue(parser.parseFullItems(fetch(AppConfig.getDetailPath + "?lang=eng&id=" + id + "&maxcntrecommend=6")));
        return parser.getItems().get(0);
    }

    /** A favourite as the page's heart stores it, without the image columns. */
    public static void addFavourite(String id) {
        DbHelper.addFavorite(app(), "CONTENTTYPE_wallpaper", id, "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Pull to refresh: the gesture shows the spinner and ends in an animation that calls the listener
     * the screen gave its SwipeRefreshLayout (Robolectric does not draw it); waits until the spinner goes.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws InterruptedException {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
    }

    /** Whether the app asked the media scanner to index the file, as it does after a save. */
    public static boolean scanned(File file) {
        for (Intent b : shadowOf(app()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && ("file://" + file.getPath()).equals(b.getDataString())) {
                return true;
            }
        }
        return false;
    }

    /** Declares OpenGL ES 2 on the device, as phones do: GPUImage and the detail page ask for it. */
    public static void declareOpenGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** The user has allowed the app to read and write storage. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Registers an app on the device that takes ACTION_ATTACH_DATA of an image. */
    public static void installImageApp(ComponentName component) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs the main looper while the app's background work (AsyncTasks, Volley, downloads) goes on,
     * until the condition holds; fails after about thirty seconds (a slow machine).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }
}
