/*
 * Exercises the detail page's bottom buttons under Robolectric against TestServer: saving into
 * Pictures, setting as wallpaper through a chosen image app, sending to a contacts app, and
 * sharing. It also covers the Saved screen these actions lead to. Each test opens a one-item
 * detail pager with openPage, waits for its data, taps a button, and then waits with
 * TestServer.idleUntil for the toast or the started intent, because the work finishes on
 * background tasks. Files are checked in Robolectric's external storage, under
 * Pictures/WallPick_Solrezo and WallPick_Solrezo/Cached. The @After hook turns both AppConfig
 * native-ad flags off again.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.solrezo.wallpapers.detail.WallpaperDetailFragment;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.solrezo.wallpapers.detail.WallpaperDetailSavedActivity;

/** Save, set as wallpaper, contact photo, share and the Saved screen, from the detail page's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveShareTest.ShadowFileImageDecoder.class)
public class SaveShareTest {

    /**
     * Stands in for the device's image decoder: Robolectric's legacy ImageDecoder lacks the SDK 35
     * file-descriptor entry that ImageView.setImageURI (the page's cached preview) goes through.
     */
    @Implements(value = ImageDecoder.class, minSdk = 28)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the descriptor in a stream and hands it to the stream-based nCreate with an
         * 8192-byte buffer, so decoding from a file descriptor goes through a path the shadow
         * already handles.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saves land here as SOLREZO_WALLPAPERS_<id>.jpg.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/WallPick_Solrezo");
    /**
     * Cached copies live here as SOLREZO_CACHED_WALLPAPERS_<tier>_<id>.jpg; the cache helper
     * writes into this folder to seed it.
     */
    private final File cached = new File(Environment.getExternalStorageDirectory(), "WallPick_Solrezo/Cached");

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** A device as the user has it: GLES 2 (the page layout holds GPUImageViews), storage granted. */
    @Before
    public void device() {
        TestServer.declareOpenGlEs2();
        TestServer.grantStorage();
    }

    @After
    public void serverConfig() {
        // These AppConfig fields are static, so values set by a test would carry into later tests
        // in the same JVM unless they are turned off here.
        AppConfig.nativeAdAfterSaved = false;
        AppConfig.nativeAdAfterSet = false;
    }

    /** Opens the pager on one wallpaper as a tab does and waits until its page has loaded. */
    private WallpaperDetailFragment openPage(String id) throws Exception {
        ArrayList<WallpaperDetail> list = new ArrayList<>();
        WallpaperDetail item = new WallpaperDetail();
        item.setWallpaperId(id);
        // Width and height are set as strings, 1440 by 2560, in the form the model holds them.
        item.setImageWidth("1440");
        item.setImageHeight("2560");
        list.add(item);
        WallpaperDetailNormalPagerActivity pager = TestServer.pager(list, 0, null).setup().get();
        // The page fragment is added after setup, so the test waits until the fragment manager
        // holds one before taking index 0.
        TestServer.idleUntil(() -> !pager.getSupportFragmentManager().getFragments().isEmpty());
        WallpaperDetailFragment page = (WallpaperDetailFragment) pager.getSupportFragmentManager().getFragments().get(0);
        // dataLoaded is private and is read by reflection; the page is ready once it becomes true.
        TestServer.idleUntil(() -> ReflectionHelpers.<Boolean>getField(page, "dataLoaded"));
        return page;
    }

    private static void tap(WallpaperDetailFragment page, int button) {
        page.getView().findViewById(button).performClick();
    }

    private static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A one-slot array carries the value out of the lambda, which cannot assign a local; the
        // wait ends at the first start that is not null.
        TestServer.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list
        return started[0];
    }

    private static String toast() {
        // Returns null when no toast has been shown, so callers compare by calling equals on the
        // expected text.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    // D3
    @Test
    public void saveDownloadsToPicturesScansAndConfirms() throws Exception {
        // Saving downloads the image: the file must be non-empty, sit under Pictures with the
        // SOLREZO_WALLPAPERS_ prefix, and have been passed to the media scanner.
        WallpaperDetailFragment page = openPage("1001");
        tap(page, R.id.detailSaveWallpaper);
        // The completion toast is the signal that the save has finished.
        TestServer.idleUntil(() -> app.getString(R.string.save_complete).equals(toast()));
        File saved = new File(pictures, "SOLREZO_WALLPAPERS_1001.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(TestServer.scanned(saved));
    }

    /** A real JPEG of the given size, as a cached wallpaper file. */
    private void cache(String name, int width, int height) throws IOException {
        // mkdirs creates the folder so the first cached file can be written on fresh storage.
        cached.mkdirs();
        // Writes a real JPEG of the requested size, so the app can decode it like a downloaded
        // file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(cached, name));
    }

    // Save rules: a cached copy of the save's tier (HD on this screen) or above is copied instead of
    // downloaded, a smaller one is not used. (A second save is refused: DetailPagerTest's counter test.)
    @Test
    public void saveCopiesCacheOfItsTierOrAbove() throws Exception {
        // QHD is above the HD tier saved on this screen, so the save of 1006 copies this cached
        // file byte for byte.
        cache("SOLREZO_CACHED_WALLPAPERS_QHD_1006.jpg", 90, 160);
        // SD is below HD, so 1007 is downloaded instead and the saved file's length differs from
        // this small cached one.
        cache("SOLREZO_CACHED_WALLPAPERS_SD_1007.jpg", 45, 80);
        tap(openPage("1006"), R.id.detailSaveWallpaper);
        TestServer.idleUntil(() -> app.getString(R.string.save_complete).equals(toast()));
        assertArrayEquals(Files.readAllBytes(new File(cached, "SOLREZO_CACHED_WALLPAPERS_QHD_1006.jpg").toPath()),
                Files.readAllBytes(new File(pictures, "SOLREZO_WALLPAPERS_1006.jpg").toPath()));

        // Clears the first save's toast so that the wait below sees only the second save's toast.
        ShadowToast.reset();
        tap(openPage("1007"), R.id.detailSaveWallpaper);
        TestServer.idleUntil(() -> app.getString(R.string.save_complete).equals(toast()));
        assertNotEquals(new File(cached, "SOLREZO_CACHED_WALLPAPERS_SD_1007.jpg").length(),
                new File(pictures, "SOLREZO_WALLPAPERS_1007.jpg").length());
    }

    // D4, and the result codes the pager hands to WallpaperShare.handleSetResult
    @Test
    public void setAsWallpaperHandsImageToChosenApp() throws Exception {
        AppConfig.nativeAdAfterSet = true;
        // Installs one image app that can take the image, so the chooser below lists exactly one
        // entry.
        TestServer.installImageApp(new ComponentName("com.example.gallery", "com.example.gallery.CropActivity"));
        WallpaperDetailFragment page = openPage("1002");
        Activity pager = page.getActivity();
        tap(page, R.id.detailSetWallpaper);
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        // Picking the only entry starts that app for a result.
        chooser.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = awaitStartedForResult(pager);
        // Request code 1001 marks the set-wallpaper start; the contacts start uses 1005.
        assertEquals(1001, started.requestCode);
        assertEquals(Intent.ACTION_ATTACH_DATA, started.intent.getAction());
        assertEquals("com.example.gallery.CropActivity", started.intent.getComponent().getClassName());
        assertEquals("image/*", started.intent.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The hidden cached copy (SD tier on this screen), through the provider's "wallpick" root.
        File copy = new File(cached, "SOLREZO_CACHED_WALLPAPERS_SD_1002.jpg");
        assertTrue(copy.length() > 0);
        assertEquals("content://com.solrezo.wallpapers.fileprovider/wallpick/Cached/" + copy.getName(),
                started.intent.getData().toString());

        // Cancelled in the image app: the page stays. Set: the Saved screen follows.
        shadowOf(pager).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancel leaves the page open and starts nothing.
        assertFalse(pager.isFinishing());
        assertNull(shadowOf(pager).getNextStartedActivity());
        // RESULT_OK opens the Saved screen with work type "set", the cached file's path, and a
        // back-view count of "1".
        shadowOf(pager).receiveResult(started.intent, Activity.RESULT_OK, null);
        Intent saved = shadowOf(pager).getNextStartedActivity();
        assertEquals(WallpaperDetailSavedActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("set", saved.getStringExtra("tag_imageworktype"));
        assertEquals(copy.getPath(), saved.getStringExtra("tag_savedfilepath"));
        assertEquals("1", saved.getStringExtra("tag_backviewcount"));
    }

    // D5: without a contacts app a toast says so; with one the image goes there, and its result is not acted on.
    @Test
    public void contactPhotoGoesToContactsApp() throws Exception {
        AppConfig.nativeAdAfterSet = true;
        WallpaperDetailFragment page = openPage("1003");
        Activity pager = page.getActivity();
        // With no contacts app installed yet, the tap ends only in the "Failed." toast.
        tap(page, R.id.detailSetContacts);
        TestServer.idleUntil(() -> "Failed.".equals(toast()));

        // Installing a contacts attach activity makes the second tap start it.
        TestServer.installImageApp(new ComponentName("com.android.contacts", "com.android.contacts.activities.AttachPhotoActivity"));
        tap(page, R.id.detailSetContacts);
        ShadowActivity.IntentForResult started = awaitStartedForResult(pager);
        assertEquals(1005, started.requestCode);
        assertEquals(Intent.ACTION_ATTACH_DATA, started.intent.getAction());
        assertEquals("com.android.contacts.activities.AttachPhotoActivity", started.intent.getComponent().getClassName());
        // Here the MIME type travels as a mimeType extra, not as the intent's type as it does for
        // set.
        assertEquals("image/*", started.intent.getStringExtra("mimeType"));
        assertEquals("content", started.intent.getData().getScheme());
        // An OK result for request 1005 starts nothing further, unlike the set flow.
        shadowOf(pager).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    // D6
    @Test
    public void shareSendsTheImage() throws Exception {
        WallpaperDetailFragment page = openPage("1004");
        tap(page, R.id.detailShare);
        Intent[] sent = new Intent[1];
        // Share is a plain start, not a start for result, so the test waits for it in the plain
        // list.
        TestServer.idleUntil(() -> (sent[0] = shadowOf(page.getActivity()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("image/*", sent[0].getType());
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // A file:// URI would throw FileUriExposedException on Android 7+.
        assertEquals("content://com.solrezo.wallpapers.fileprovider/wallpick/Cached/SOLREZO_WALLPAPERS_1004.jpg",
                stream.toString());
    }

    // D11
    @Test
    public void savedScreenShowsSavedImageEditorsChoiceAndFavourites() throws Exception {
        AppConfig.nativeAdAfterSaved = true;
        WallpaperDetailFragment page = openPage("1001");
        tap(page, R.id.detailSaveWallpaper);
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(page.getActivity()).getNextStartedActivity()) != null);
        assertEquals(WallpaperDetailSavedActivity.class.getName(), next[0].getComponent().getClassName());
        // The Saved screen receives the path of the file under Pictures, not the cached copy.
        assertEquals(new File(pictures, "SOLREZO_WALLPAPERS_1001.jpg").getPath(), next[0].getStringExtra("tag_savedfilepath"));

        // Left and come back to before its details arrive, the screen loads them on its return.
        ArrayList<Runnable> held = new ArrayList<>();
        // Holds back every AsyncTask the screen starts, so setup, pause and resume all run before
        // any of its loads can finish.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<WallpaperDetailSavedActivity> screen =
                Robolectric.buildActivity(WallpaperDetailSavedActivity.class, next[0]).setup().pause().resume();
        // Restores the normal executor, then runs the held tasks on the thread pool, so the loads
        // complete after the screen has returned.
        ShadowPausedAsyncTask.reset();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        WallpaperDetailSavedActivity saved = screen.get();
        assertEquals(app.getString(R.string.save_complete),
                ((TextView) saved.findViewById(R.id.detailTitleText)).getText().toString());
        ImageView image = saved.findViewById(R.id.detailImage);
        ViewGroup picks = saved.findViewById(R.id.recommendLayout1);
        // The screen is ready once two editor's picks are listed and the saved image has been
        // decoded into a bitmap.
        TestServer.idleUntil(() -> picks.getChildCount() == 2 && image.getDrawable() instanceof BitmapDrawable);

        // A pick opens in the pager; once it is a favourite, its heart shows when the screen comes back.
        ViewGroup cell = (ViewGroup) ((ViewGroup) picks.getChildAt(0)).getChildAt(0);
        // In each pick cell the image is child 0 and the favourite heart is child 1.
        cell.getChildAt(0).performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(WallpaperDetailNormalPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(View.GONE, cell.getChildAt(1).getVisibility());
        TestServer.addFavourite(open.getStringExtra("tag_detail_id"));
        // Pausing and resuming makes the screen check the favourites again, so the newly added
        // pick shows its heart.
        screen.pause().resume();
        assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());

        // The bottom buttons act on the saved file as the page's do.
        String uri = "content://com.solrezo.wallpapers.fileprovider/pictures_wallpick/SOLREZO_WALLPAPERS_1001.jpg";
        // Save on this screen refuses with the already-saved toast, because the file already
        // exists.
        saved.findViewById(R.id.detailSaveWallpaper).performClick();
        assertEquals(app.getString(R.string.already_saved), toast());
        saved.findViewById(R.id.detailShare).performClick();
        Intent sent = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Share and contact photo use the pictures_wallpick root for the saved file, where the
        // page used the cache root.
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        TestServer.installImageApp(new ComponentName("com.android.contacts", "com.android.contacts.activities.AttachPhotoActivity"));
        saved.findViewById(R.id.detailSetContacts).performClick();
        ShadowActivity.IntentForResult contact = shadowOf(saved).getNextStartedActivityForResult();
        assertEquals(1005, contact.requestCode);
        assertEquals(uri, contact.intent.getDataString());
        saved.findViewById(R.id.detailSetWallpaper).performClick();
        // Set shows the app chooser again; picking its first entry starts a set with request code
        // 1001.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().performItemClick(null, 0, 0);
        assertEquals(1001, shadowOf(saved).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void savedScreenWithoutItsFileSaysSoOnShare() {
        // A solid colour's Saved screen opened after a set whose file path was not kept.
        Intent intent = new Intent(app, WallpaperDetailSavedActivity.class)
                .putExtra("tag_detail_id", "#3366CC").putExtra("tag_width", "960").putExtra("tag_height", "960")
                .putExtra("tag_imageworktype", "set");
        // No tag_savedfilepath extra is passed, so the screen has no file to share.
        WallpaperDetailSavedActivity saved = Robolectric.buildActivity(WallpaperDetailSavedActivity.class, intent).setup().get();
        saved.findViewById(R.id.detailShare).performClick();
        // Nothing is started, and the data-loading error toast is shown instead.
        assertNull(shadowOf(saved).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_dataloading), toast());
    }
}
