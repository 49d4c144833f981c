/*
 * Starts the app under Robolectric the way a home screen would and reports its first screen.
 * main() runs the single test through JUnitCore and maps the result to an exit code. The test
 * builds the launcher from the package's launch intent, then builds the activity the launcher
 * started. It then finds the list inside the current tab and loops the main thread until the rows
 * show thumbnails. Only then does it print the screen and render the window to a PNG.
 */
package com.solrezo.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import app.model.WallpaperDetail;

/**
 * The start command (README): runs the app in Robolectric as Android would, from the manifest's
 * launcher, with the API server stand-in answering; prints what the screen shows (the tab titles
 * and the items the visible tab holds) and writes target/screenshot.png. It does the host's part
 * and no more. Not a surefire test: main() runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    public static void main(String[] args) {
        // JUnitCore.run without listeners only collects failures, so each trace is printed here by
        // hand.
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when every test passed; System.exit also ends the JVM even if
        // non-daemon threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getClassName throws NullPointerException.
        // Loading the class by name lets the same helper build the launcher and whatever it
        // starts.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // before the caller looks at them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first, pre-order search that returns the first AbsListView in the subtree, or null
     * when there is none.
     */
    private static AbsListView firstList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf that is neither a list nor a
        // group skips the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** True once the list has rows and every row on screen shows its thumbnail. */
    private static boolean shown(AbsListView list) {
        // A missing adapter, an empty adapter or no laid-out rows all count as not shown yet, so
        // the wait keeps looping instead of passing on an empty screen.
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0 || list.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.rowImage);
            // A row without a rowImage ImageView does not block; only an ImageView that still has
            // no drawable does.
            if (image instanceof ImageView && ((ImageView) image).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** The wallpapers the tab's adapter shows: the tab's list of as many items as the adapter has. */
    private static List<?> items(Fragment tab, int count) throws IllegalAccessException {
        // Matches the list by shape, not by name: it takes the first field declared on the
        // fragment's own class that holds a List of exactly count elements starting with a
        // WallpaperDetail. Superclass fields are not searched.
        for (Field field : tab.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(tab);
            // The count > 0 test keeps get(0) off an empty list, so a count of 0 always returns
            // null.
            if (value instanceof List && ((List<?>) value).size() == count && count > 0
                    && ((List<?>) value).get(0) instanceof WallpaperDetail) {
                return (List<?>) value;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so requests made while the screens are created
        // reach it.
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = start(launch);
        // getNextStartedActivity consumes the intent the launcher started; if the launcher started
        // nothing, it is null and start() fails.
        Activity main = start(shadowOf(launcher).getNextStartedActivity());

        ViewPager pager = main.findViewById(R.id.viewpager);
        SmartTabLayout strip = main.findViewById(R.id.viewpagertab);
        Fragment tab = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        // The list is captured by the lambda below, so the variable stays effectively final.
        AbsListView list = firstList(tab.getView());
        // Loops the main thread with pauses so background loads and image decoding can finish; it
        // fails after its retry limit if the rows never fill.
        TestServer.idleUntil(() -> shown(list));

        System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The current tab is bracketed and the others are padded by two spaces. For example,
            // with titles A, B, C and current item 1, the line reads "Tabs:  A [B]  C". The cast
            // assumes that each tab view of the strip is a TextView.
            titles.append(i == pager.getCurrentItem() ? " [" : "  ")
                    .append(((TextView) strip.getTabAt(i)).getText())
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println("Tabs:" + titles);
        // This is null when no field matches; the loop below then prints no items.
        List<?> items = items(tab, list.getAdapter().getCount());
        System.out.println("Visible tab holds " + list.getAdapter().getCount() + " items, rows "
                + list.getFirstVisiblePosition() + "-" + list.getLastVisiblePosition() + " on screen:");
        for (int i = 0; items != null && i < items.size(); i++) {
            WallpaperDetail item = (WallpaperDetail) items.get(i);
            // The list parser keeps a wallpaper's name in the colorHex field.
            System.out.println("  " + i + ": id " + item.getWallpaperId() + "  " + item.getCategoryName());
        }

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the whole window produces real pixels only because the class runs in NATIVE
        // graphics mode.
        decor.draw(new Canvas(screen));
        // A relative path, resolved against the JVM's working directory; mkdirs creates target
        // when it is absent.
        File png = new File("target/screenshot.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect; try-with-resources closes the
            // stream even if compress throws.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
