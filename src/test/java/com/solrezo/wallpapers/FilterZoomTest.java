/*
 * Robolectric tests for the filter screen and the zoom screen, run with GPUImage replaced by
 * ShadowGPUImage. Each render returns a copy of the input bitmap and records the short name of the
 * filter used. openFilters resets process state and clears that record before building the screen,
 * so waiting for 21 renders counts only that screen's thumbnails. The cell, pick and names helpers
 * walk the rows of filterLayout1, and the tests check saved and cached file names, the intents
 * sent and the result codes.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.WallpaperDetail;
import com.solrezo.wallpapers.detail.WallpaperDetailFilterviewActivity;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.solrezo.wallpapers.detail.WallpaperDetailPhotoviewActivity;
import com.utils.ImageCacheUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/** D9 filters (page preview, filter screen, request 12) and D10 zoom (PhotoView screen, request 11). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterZoomTest.ShadowGPUImage.class)
public class FilterZoomTest {

    /**
     * Stands in for the GPU, which Robolectric lacks: the rendered frame is a copy of the image; the filter
     * is noted, for this test's app only (renders of an earlier test's screens may still run).
     */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /**
         * Static, so it outlives each test; device() and openFilters clear it. It is a
         * synchronized list because renders may add to it while the test reads it.
         */
        static final List<String> rendered = Collections.synchronizedList(new ArrayList<>());
        /**
         * The shadowed GPUImage; its private context and filter fields are read by reflection.
         */
        @RealObject GPUImage real;

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            Context context = ReflectionHelpers.getField(real, "context");
            // Records only renders whose context belongs to the current test's application.
            if (context.getApplicationContext() == RuntimeEnvironment.getApplication()) {
                // Strips "GPUImage" from the filter's class name, so GPUImageFilterGroup is
                // recorded as "FilterGroup".
                rendered.add(ReflectionHelpers.getField(real, "filter").getClass().getSimpleName().replace("GPUImage", ""));
            }
            // Returns an immutable ARGB_8888 copy in place of a GPU render; the recycle flag is
            // not used.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void device() {
        TestServer.declareOpenGlEs2();
        TestServer.grantStorage();
        // Empties the render record so a test's counts start at zero.
        ShadowGPUImage.rendered.clear();
    }

    /** Opens the filter screen with the extras WallpaperDetailFragment.handleSelectMode sends. */
    private static WallpaperDetailFilterviewActivity openFilters(int type, String cropBig) throws Exception {
        // Type selects the action (1 = save, 3 = contact photo in these tests), and cropbigmode
        // "true" gives "_CENTER" file names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailFilterviewActivity.class);
        intent.putExtra("tag_detail_cropbigmode", cropBig);
        intent.putExtra("tag_detail_type", type);
        intent.putExtra("tag_detail_id", "1001");
        intent.putExtra("tag_width", "1440");
        intent.putExtra("tag_height", "2560");
        return openFilters(intent);
    }

    /** Builds the filter screen and waits until its 21 thumbnails are rendered. */
    private static WallpaperDetailFilterviewActivity openFilters(Intent intent) throws Exception {
        // Resets state before each screen and clears renders again, because a test may open
        // several screens.
        TestServer.newProcess();
        ShadowGPUImage.rendered.clear();
        WallpaperDetailFilterviewActivity a =
                Robolectric.buildActivity(WallpaperDetailFilterviewActivity.class, intent).setup().get();
        // Waits for one thumbnail render per cell, 21 in all.
        TestServer.idleUntil(() -> ShadowGPUImage.rendered.size() >= 21);
        return a;
    }

    private static ViewGroup cell(Activity a, int index) {
        // Cell index of filterLayout1 has a child group holding an image and a label.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.filterLayout1)).getChildAt(index)).getChildAt(0);
    }

    private static void pick(Activity a, int index) {
        // The cell's first child is the clickable thumbnail.
        cell(a, index).getChildAt(0).performClick();
    }

    private static String[] names(Activity a) {
        // One slot per cell; the last TextView found in a cell wins, and a cell without one leaves
        // null.
        String[] names = new String[21];
        for (int i = 0; i < 21; i++) {
            for (int k = 0; k < cell(a, i).getChildCount(); k++) {
                if (cell(a, i).getChildAt(k) instanceof TextView) {
                    names[i] = ((TextView) cell(a, i).getChildAt(k)).getText().toString();
                }
            }
        }
        return names;
    }

    @Test
    public void pagePreviewThenFilterScreenSavesThePictureWithTheChosenFilter() throws Exception {
        // A device on the app's filter allowlist (WallpaperUtils.isSupportedDevice) gets the before/after preview.
        ShadowBuild.setManufacturer("samsung");
        // Three items are enough to open a pager on the first.
        ArrayList<WallpaperDetail> items = TestServer.list("getlist.php?sort=newest&start=0&count=3");
        WallpaperDetail item = items.get(0);
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(items, 0, null).setup().get();
        // Only the first page has been created yet, so fragment 0 is that page.
        View page = pager.getSupportFragmentManager().getFragments().get(0).getView();
        ImageView before = page.findViewById(R.id.detail_selectmode_image1);
        ImageView after = page.findViewById(R.id.detail_selectmode_image2);
        // The after-image is the page preview rendered through a filter group.
        TestServer.idleUntil(() -> after.getDrawable() != null && ShadowGPUImage.rendered.contains("FilterGroup"));
        assertNotSame(before.getDrawable(), after.getDrawable());    // the plain crop and its BRANNAN render

        // Save opens the before/after panel; tapping the after image starts the filter screen for
        // a result.
        page.findViewById(R.id.detailSaveWallpaper).performClick();    // opens the before/after panel
        after.performClick();
        ShadowActivity.IntentForResult filters = shadowOf(pager).getNextStartedActivityForResult();
        // Masks to the low 16 bits, which carry the request code when a fragment starts the
        // activity through its host.
        assertEquals(12, filters.requestCode & 0xffff);
        assertEquals(1, filters.intent.getIntExtra("tag_detail_type", 0));    // 1 = save
        // Replays the page's intent on a real filter screen.
        WallpaperDetailFilterviewActivity a = openFilters(filters.intent);
        // Cell 1 is BRANNAN, so the saved name ends in _FILTER_BRANNAN.
        pick(a, 1);
        a.findViewById(R.id.next).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The "_CENTER" suffix appears only when the page sent cropbigmode "true".
        String center = "true".equals(filters.intent.getStringExtra("tag_detail_cropbigmode")) ? "_CENTER" : "";
        File saved = new File(ImageCacheUtils.getPicturesWallPickDir(a),
                "SOLREZO_WALLPAPERS_" + item.getWallpaperId() + center + "_FILTER_BRANNAN.jpg");
        assertTrue(saved.length() > 0);
        // The final render was the chosen filter group, and the file was handed to the media
        // scanner.
        assertEquals("FilterGroup", ShadowGPUImage.rendered.get(ShadowGPUImage.rendered.size() - 1));
        assertTrue(TestServer.scanned(saved));
        assertEquals(a.getString(R.string.save_complete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void filterNamesSavedFileNamesAndResult12() throws Exception {
        // The 21 cells, in order, and the GPU filter each one renders with.
        WallpaperDetailFilterviewActivity a = openFilters(1, "true");
        // Cell labels in order; the render list below has the same order and gives each cell's
        // filter class.
        assertArrayEquals(new String[] {"NORMAL", "BRANNAN", "HEFE", "AMATORKA", "LOMO", "XPROLL", "HUDSON", "AMARO",
                "SHARPNESS", "TONECURVE", "VIGNETTE", "SUTRO", "EARLYBIRD", "NASHVILLE", "SIERRA", "WALDEN", "VALENCIA",
                "RISE", "1977", "MONOCHROME", "GRAYSCALE"}, names(a));
        assertEquals(List.of("Filter", "FilterGroup", "FilterGroup", "LookupFilter", "FilterGroup", "FilterGroup",
                "FilterGroup", "FilterGroup", "SharpenFilter", "ToneCurveFilter", "VignetteFilter", "FilterGroup",
                "FilterGroup", "FilterGroup", "FilterGroup", "FilterGroup", "FilterGroup", "FilterGroup", "FilterGroup",
                "MonochromeFilter", "GrayscaleFilter"), ShadowGPUImage.rendered);
        // The strength slider drives the chosen filter.
        pick(a, 19);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(40);
        // Progress 40 of the slider sets the chosen filter's intensity to 0.4.
        assertEquals(0.4f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(a, "currentFilter"), "intensity"), 0.001f);
        // Back to NORMAL for a plain save.
        pick(a, 0);

        // Plain save of the centre crop: a byte copy of the downloaded file, no filter suffix; a second
        // save finds it. The downloaded image was shown, so the page hears "success" and reloads its preview.
        a.findViewById(R.id.next).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // NORMAL adds no filter suffix; cropbigmode "true" adds "_CENTER".
        File saved = new File(ImageCacheUtils.getPicturesWallPickDir(a), "SOLREZO_WALLPAPERS_1001_CENTER.jpg");
        // Exactly one cached jpg, and the saved file must be byte-identical to it.
        File[] cached = new File(ImageCacheUtils.getWallPickDir(a), "Cached").listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, cached.length);
        assertArrayEquals(Files.readAllBytes(cached[0].toPath()), Files.readAllBytes(saved.toPath()));
        // A second save finds the file and shows the already-saved toast.
        a.findViewById(R.id.next).performClick();
        TestServer.idleUntil(() -> a.getString(R.string.already_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Going back returns result 12 with "success".
        a.onBackPressed();
        assertEquals(12, shadowOf(a).getResultCode());
        assertEquals("success", shadowOf(a).getResultIntent().getStringExtra("result"));

        // Contact photo with HEFE: the cached copy goes to the contacts app for request 1005; the
        // file was cached, so the page hears "success".
        ComponentName contacts = new ComponentName("com.android.contacts", "com.android.contacts.AttachPhotoActivity");
        // Installs the contacts photo activity so type 3 has an app to hand off to.
        TestServer.installImageApp(contacts);
        WallpaperDetailFilterviewActivity b = openFilters(3, "true");
        // Cell 2 is HEFE.
        pick(b, 2);
        b.findViewById(R.id.next).performClick();
        // The hand-off happens after saving, so the test waits until it is queued.
        TestServer.idleUntil(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult handoff = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(1005, handoff.requestCode);
        assertEquals(contacts, handoff.intent.getComponent());
        assertTrue(handoff.intent.getDataString(),
                handoff.intent.getData().getPath().endsWith("/Cached/SOLREZO_CACHED_WALLPAPERS_HD_1001_CENTER_FILTER_HEFE.jpg"));
        b.onBackPressed();
        assertEquals(12, shadowOf(b).getResultCode());
        assertEquals("success", shadowOf(b).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void zoomShowsTheDownloadedThenTheCachedFileWithResult11() throws Exception {
        // One reset for both runs, so the second run finds the first run's cached file.
        TestServer.newProcess();
        for (int run = 0; run < 2; run++) {    // downloaded, then found in the cache
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailPhotoviewActivity.class);
            intent.putExtra("tag_detail_id", "1002");
            WallpaperDetailPhotoviewActivity a =
                    Robolectric.buildActivity(WallpaperDetailPhotoviewActivity.class, intent).setup().get();
            ImageView photo = a.findViewById(R.id.iv_photo);
            TestServer.idleUntil(() -> photo.getDrawable() != null);
            // Exactly one cached file for 1002 after each run: the second run reuses it rather
            // than adding another.
            assertEquals(1, new File(ImageCacheUtils.getWallPickDir(a), "Cached").list((d, n) -> n.endsWith("_1002.jpg")).length);
            a.onBackPressed();
            // Going back returns result 11 with "success".
            assertEquals(11, shadowOf(a).getResultCode());
            assertEquals("success", shadowOf(a).getResultIntent().getStringExtra("result"));
        }
    }
}
