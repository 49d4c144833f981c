/*
 * Static helpers for a wallpaper app: they read device traits (screen tier, diagonal, layout size,
 * heap limit, Play services), pick an image URL for the device, transform bitmaps, show toasts,
 * check connectivity, and find or clear cached files. getDeviceImageSize relies on isTabletScreen,
 * isLowResDevice and isLargeScreenLayout. Those in turn rely on getDeviceTier (built on
 * getRealScreenSize) and on the heap checks. Most of the device checks store their answer in
 * static flags the first time they run, so the first caller's context fixes the result for the
 * life of the process. findCachedWallpaper walks findCachedImage from the largest size key
 * downward, and the toast helpers reuse two shared Toast instances.
 */
package etc.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.Toast;

import app.config.AppConfig;
import app.model.WallpaperDetail;

import com.bumptech.glide.Glide;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.utils.ImageCacheUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member except sharpenBitmap is static, so sharpenBitmap alone needs an instance to be
 * called.
 */
public class WallpaperUtils {

    /**
     * Window in milliseconds within which a second back press counts as the exit confirmation in
     * exitOnDoublePress.
     */
    private static final int EXIT_DELAY_MS = 2000;
    /**
     * Stays 0 until the first press, so the very first call to exitOnDoublePress always shows the
     * toast instead of exiting.
     */
    private static long lastBackPressTime;
    /**
     * Shared by showLongCenteredToast and showCenteredToast, so whichever runs first fixes both
     * the duration and the context this Toast keeps.
     */
    private static Toast centeredToast = null;
    /**
     * Shared by showLongToast and showToast in the same way: the first call fixes LENGTH_LONG or
     * LENGTH_SHORT for all later calls.
     */
    private static Toast shortToast = null;
    /**
     * Cache flag for isTabletScreen, paired with largeScreenResult; once true, the stored answer
     * is returned without measuring again.
     */
    private static boolean largeScreenChecked = false;
    /**
     * Holds the cached answer of the method with the same name and is read only after
     * screenLayoutChecked is set.
     */
    static boolean isLargeScreenLayout = false;
    static boolean screenLayoutChecked = false;
    /**
     * The checked/result pairs below follow one pattern: the flag is set only after the result is
     * stored, and nothing here resets it.
     */
    static boolean deviceChecked = false;
    static boolean deviceCheckResult = false;
    static boolean reducedSizeChecked = false;
    static boolean reducedSizeResult = false;
    static boolean googlePlayChecked = false;
    static boolean googlePlayAvailable = false;
    /**
     * Cache pair for isLowHeapMemory; the heap limit cannot change while the process runs, so one
     * check is enough.
     */
    private static boolean lowHeapChecked = false;
    private static boolean lowHeapResult = false;
    private static boolean largeScreenResult = false;

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    // 모서리 둥근 이미지 만들기. (원본 이미지, 모서리 둥글기)
    public static Bitmap roundCorners(Bitmap bitmapImg, int pixels) {

        if (bitmapImg == null) {
            return null;
        }
        // The output is always ARGB_8888, whatever the source config, so the corners outside the
        // rounded shape can be fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmapImg.getWidth(),
                bitmapImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapImg.getWidth(),
                bitmapImg.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the new canvas to transparent, so everything outside the rounded rectangle stays
        // alpha 0 in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the alpha of this colour matters: it marks where the bitmap may show, and SRC_IN
        // below replaces the RGB with the source pixels.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // bitmap to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapImg, rect, rect, paint);

        return output;
    }

    /**
     * Screen height in dp, rounded to the nearest whole dp; for example 1920 px at density 3.0
     * gives 640.
     */
    public static int screenHeightDp(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float dpHeight = outMetrics.heightPixels / density;
        // Math.round on a float already yields an int, so the long cast and the later int cast do
        // not change the value.
        long screenDpHeight = (long) (Math.round(dpHeight));

        return (int) screenDpHeight;
    }

    // 화면 가로크기
    public static int screenWidthDp(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float dpHeight = outMetrics.widthPixels / density;

        long screenDpHeight = (long) (Math.round(dpHeight));

        return (int) screenDpHeight;
    }

    /**
     * deviceType must not be null because equals is called on it. Below, isLowResDevice mostly
     * picks getLargeUrl and otherwise a crop size follows the tier, one step larger on the tablet
     * branch. A large or xlarge layout then overrides everything with getLargeUrl.
     */
    public static String getDeviceImageSize(final WallpaperDetail wallpaperDetail, final String deviceType, final Context context) {

        String url = "N/A";

        // Tablet branch: sd maps to crop240, hd to crop360, and fullhd or any other tier string to
        // crop480, unless the device is low-res.
        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(context)) {
            if (deviceType.equals("sd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop240Url();
                }
            } else if (deviceType.equals("hd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop360Url();
                }
            } else if (deviceType.equals("fullhd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop480Url();
                }
            } else {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop480Url();
                }
            }

            // Applied after the tier choice, so a large-layout device always ends up with the
            // large URL, whatever tier and memory it has.
            if (WallpaperUtils.isLargeScreenLayout(context)) {
                url = wallpaperDetail.getLargeUrl();
            }

        } else {
            // Phone branch: each tier maps one size smaller than on tablets (sd 180, hd 240,
            // fullhd 360), and other tiers map to 480. A low-res sd device alone gets the small
            // URL.
            if (deviceType.equals("sd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getSmallUrl();
                } else {
                    url = wallpaperDetail.getCrop180Url();
                }
            } else if (deviceType.equals("hd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop240Url();
                }
            } else if (deviceType.equals("fullhd_device")) {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop360Url();
                }
            } else {
                if (WallpaperUtils.isLowResDevice(context)) {
                    url = wallpaperDetail.getLargeUrl();
                } else {
                    url = wallpaperDetail.getCrop480Url();
                }
            }


            if (WallpaperUtils.isLargeScreenLayout(context)) {
                url = wallpaperDetail.getLargeUrl();
            }
        }

        return url;
    }

    /**
     * Returns null only if the charset is rejected. "+" decodes to a space, and malformed percent
     * escapes throw IllegalArgumentException, which is not caught here.
     */
    public static String urlDecode(String str) {
        try {
            String enc = URLDecoder.decode(str, "utf-8");
            return enc;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Form encoding: spaces become "+" and non-ASCII characters become UTF-8 percent escapes; null
     * is returned only if the charset is rejected.
     */
    public static String urlEncode(String str) {
        try {
            String enc = URLEncoder.encode(str, "utf-8");
            return enc;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // used memory
    public static long usedMemory() {

        long before = -1;

        try {

            Runtime lRuntime = Runtime.getRuntime();
            long lFreeMemory = lRuntime.freeMemory();
            before = lRuntime.totalMemory() - lFreeMemory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return before;
    }

    /**
     * Looks only at the currently active network, so a connected Wi-Fi that is not the default
     * network gives false.
     */
    public static boolean isWifiConnected(Context mContext) {

        boolean resultValue = false;

        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        if (mWifi != null) {
            // isConnected is stricter than isNetworkConnected's test: a Wi-Fi network that is
            // still connecting gives false here.
            if (mWifi.isConnected() && mWifi.getTypeName().equalsIgnoreCase("WIFI")) {
                resultValue = true;
            }
        }

        return resultValue;
    }

    /**
     * Does nothing when no view has focus, because hiding needs the focused view's window token.
     */
    public static void hideKeyboard(final Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * A network that is still connecting counts as connected. A missing active network gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * The input must not be null. Script blocks go first, then style blocks, then tags, then
     * entities, and finally whitespace runs collapse. The order matters because removing blocks
     * whole takes their inner text out with them.
     */
    public static String stripHtml(String html) {
        // The lazy .*? stops at the first closing script or noscript tag, and DOTALL lets one
        // block span several lines.
        Pattern scriptPattern = Pattern.compile("<(no)?script[^>]*>.*?</(no)?script>", Pattern.DOTALL);
        Matcher scriptMatcher = scriptPattern.matcher(html);
        html = scriptMatcher.replaceAll("");

        // This .* is greedy, so from the first opening style tag to the last closing one
        // everything is removed, including any text between two style blocks.
        Pattern stylePattern = Pattern.compile("<style[^>]*>.*</style>", Pattern.DOTALL);
        Matcher styleMatcher = stylePattern.matcher(html);
        html = styleMatcher.replaceAll("");

        // Quoted attribute values may contain ">" without ending the match, so a tag such as an
        // anchor whose title holds "a>b" is removed whole.
        Pattern tagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        Matcher tagMatcher = tagPattern.matcher(html);
        html = tagMatcher.replaceAll("");

        Pattern.compile("<\\w+\\s+[^<]*\\s*>");

        // Entities are deleted, not decoded. For example, "a &amp; b" becomes "a  b", which the
        // next step collapses to "a b".
        Pattern specialEntityPattern = Pattern.compile("&[^;]+;");
        Matcher specialEntityMatcher = specialEntityPattern.matcher(html);
        html = specialEntityMatcher.replaceAll("");

        // Only runs of two or more whitespace characters are replaced, so a single newline or tab
        // stays as it is; for example "a \n b" becomes "a b".
        Pattern multiSpacePattern = Pattern.compile("\\s\\s+");
        Matcher multiSpaceMatcher = multiSpacePattern.matcher(html);
        html = multiSpaceMatcher.replaceAll(" ");

        return html;
    }

    /**
     * True sets FLAG_FULLSCREEN on the activity window and false clears it; other window flags are
     * left alone.
     */
    public static void setFullScreen(Activity activity, boolean start) {

        if (start) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void clearImageCache(final Context context) {
        // Glide's memory cache is cleared on the calling thread, while clearing the disk cache
        // does disk I/O and must run off the main thread, hence the AsyncTask.
        Glide.get(context.getApplicationContext()).clearMemory();
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                Glide.get(context.getApplicationContext()).clearDiskCache();
                return null;
            }
        }.execute(1, 2, 3, 4, 5);
    }

    /**
     * Shrinks so that the longer side is at most maxSide and never enlarges. For example,
     * 4000x3000 with maxSide 1000 gives 1000x750. A square image takes the height branch.
     */
    public static Bitmap scaleToMaxSide(Bitmap source, int maxSide) {

        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        int newWidth;
        int newHeight;
        if (originalWidth > originalHeight) {
            if (maxSide < originalWidth) {
                newWidth = maxSide;
                // The float ratio is applied and then truncated; for example 3000 * 0.25 = 750,
                // and a ratio that leaves a fraction rounds down.
                newHeight = (int) (originalHeight * ((float) newWidth / originalWidth));
            } else {
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        } else {
            if (maxSide < originalHeight) {
                newHeight = maxSide;
                newWidth = (int) (originalWidth * ((float) newHeight / originalHeight));
            } else {
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        }

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * Scales by the larger of the two ratios so the image covers w x h, then centres it. For
     * example, 400x200 into 100x100 uses scale 0.5 to get 200x100 at left -50, which trims 50 px
     * from each side.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int w, int h) {

        if (bitmap == null) {
            return null;
        }

        int pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();

        float xScale = (float) w / pictureWidth;
        float yScale = (float) h / pictureHeight;
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * pictureWidth;
        float scaledHeight = scale * pictureHeight;
        // A negative offset places the scaled image partly outside the canvas; drawing clips it,
        // which does the crop.
        float left = (w - scaledWidth) / 2;
        float top = (h - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap bitmapA = null;

        try {
            // The target uses the source bitmap's config. Any exception gives null after logging,
            // so callers must handle null both for a null input and for a failure.
            bitmapA = Bitmap.createBitmap(w, h, bitmap.getConfig());
            Canvas canvas = new Canvas(bitmapA);
            canvas.drawBitmap(bitmap, null, targetRect, null);

        } catch (Exception e) {
            logError("exampleco", "err99-etc1");
            e.printStackTrace();
            return null;
        }
        return bitmapA;
    }

    public static void showKeyboard(final Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passes whatever view has focus, possibly none, and uses SHOW_FORCED.
        imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }

    public static void showLongToast(Context context, String message) {

        // Only the first call creates the Toast with LENGTH_LONG; later calls, including those
        // from showToast, just replace the text and show it again.
        if (shortToast == null) {
            shortToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            shortToast.setText(message);
        }
        shortToast.show();
    }

    public static void showLongCenteredToast(Context context, String text) {

        // Creating the Toast once and reusing it replaces the text on screen instead of queuing a
        // new toast for each message.
        if (centeredToast == null) {
            centeredToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            centeredToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centeredToast.setText(text);
        }
        centeredToast.show();
    }

    public static void showCenteredToast(Context context, String text) {

        // If showLongCenteredToast created the shared Toast first, this call also shows it for
        // LENGTH_LONG, because only the text is changed here.
        if (centeredToast == null) {
            centeredToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            centeredToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centeredToast.setText(text);
        }
        centeredToast.show();
    }

    public static void showToast(Context context, String message) {

        // Shares shortToast with showLongToast, so the duration of whichever call created it first
        // applies to both.
        if (shortToast == null) {
            shortToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            shortToast.setText(message);
        }
        shortToast.show();
    }

    /**
     * Blocks the calling thread. An interrupt is caught and printed, so the caller returns early
     * without seeing any exception.
     */
    public static void sleepSeconds(int seconds) {

        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates alpha from 0 to 1 with deceleration over durationMs; a null view is ignored.
     */
    public static void fadeIn(View view, final int durationMs) {

        if (view != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(durationMs);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * False for null, "", or whitespace only such as "  \t"; true for anything with at least one
     * non-whitespace character.
     */
    public static boolean isNotBlank(String string) {

        if (string == null) {
            return false;
        }
        if (string.trim().length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Cached after the first call. The result is false only for a large or xlarge layout, and even
     * then it turns true again when the tier is sd or hd and the max heap is under 512 MB.
     */
    public static boolean isLowResDevice(final Context context) {

        if (reducedSizeChecked) {
            return reducedSizeResult;
        }

        boolean checkResult = true;

        // screen layout check
        if (isLargeScreenLayout(context)) {
            checkResult = false;
        }

        // heap size check
        String imageSize = getDeviceTier(context);
        // This test can override the layout result above: a large-layout hd device with a 256 MB
        // heap ends as low-res.
        if (imageSize.equals("sd_device") || imageSize.equals("hd_device")) {
            if (isLowHeapMemory()) {
                checkResult = true;
            }
        }

        reducedSizeChecked = true;
        reducedSizeResult = checkResult;
        return checkResult;
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES 2.0
     * or later.
     */
    public static boolean supportsOpenGlEs2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * The checks combine to one rule: true only on API 19 or later with a max heap of at least 128
     * MB. The context is not used.
     */
    public static boolean supportsHighMemoryEffects(Context context) {

        if (Build.VERSION.SDK_INT < 11) {
            return false;
        } else if (isHeapUnder128Mb()) {
            return false;
        } else if (Build.VERSION.SDK_INT < 14) {
            return false;
        } else if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        return true;

    }

    /**
     * Adds the image's bytes, current native heap allocation and a reserve of the larger of 4 MB
     * or 10% of maxMemory, and compares the total with maxMemory. For example, with 256 MB max the
     * reserve is 25.6 MB.
     */
    public static boolean canAllocateImage(long width, long height, int bytesPerPixel) {

        long queueSize = (width * height * bytesPerPixel) + Debug.getNativeHeapAllocatedSize();
        double maxMemory = (double) Runtime.getRuntime().maxMemory();

        long imageQueueSize = queueSize + (long) Math.max(4 * (1024 * 1024), 0.10 * maxMemory);
        logDebug("exampleco", "Image Q Size : " + (imageQueueSize / (1024 * 1024)) + " MB, RunTimeMaxMemory : " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB");

        return (imageQueueSize < Runtime.getRuntime().maxMemory());

    }

    /**
     * Cached after the first call. All of these must pass: GL ES 2.0, API 23 or later, an allowed
     * maker, brand or model, and a max heap above 500 MB. The heap check runs only when the others
     * passed.
     */
    public static boolean isSupportedDevice(Context context) {

        if (deviceChecked) {
            return deviceCheckResult;
        }

        boolean checkResult = true;

        // platform check
        if (!supportsOpenGlEs2(context)) {
            checkResult = false;
        }

        if (Build.VERSION.SDK_INT < 16) {
            checkResult = false;
        }

        if (Build.VERSION.SDK_INT < 19) {
            checkResult = false;
        }

        // This test alone decides the version outcome, because any SDK below 16 or 19 is also
        // below 23.
        if (Build.VERSION.SDK_INT < 23) {
            checkResult = false;
        }

        // device check
        String deviceMaker = Build.MANUFACTURER;
        String deviceName = Build.MODEL;
        String deviceBrand = Build.BRAND;
        // Maker and model are upper-cased and then form-encoded before the comparison below, so a
        // model containing a space, such as "A B", becomes "A+B".
        deviceMaker = deviceMaker.toUpperCase();
        deviceName = deviceName.toUpperCase();

        String e_deviceMaker = urlEncode(deviceMaker);
        if (e_deviceMaker != null) {
            deviceMaker = e_deviceMaker;
        }
        String e_deviceName = urlEncode(deviceName);
        if (e_deviceName != null) {
            deviceName = e_deviceName;
        }

        logDebug("exampleco", "- device check");
        logDebug("exampleco", "device maker : " + deviceMaker);
        logDebug("exampleco", "device brand : " + deviceBrand);
        logDebug("exampleco", "device name : " + deviceName);

        // Unless the maker equals the literal compared here, the brand must be GENERIC_X86 or
        // ANDROID and the model must start with ANDROID; a null brand fails.
        if (!deviceMaker.equals("SAMSUNG")) {
            if (deviceBrand != null) {
                if (!deviceBrand.toUpperCase().equals("GENERIC_X86") && !deviceBrand.toUpperCase().equals("ANDROID")) {
                    checkResult = false;
                } else {
                    if (!deviceName.startsWith("ANDROID")) {
                        checkResult = false;
                    }
                }
            } else {
                checkResult = false;
            }
        }

        logDebug("exampleco", "RunTimeMaxMemory : " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB");
        if (checkResult) {
            if (((long) (500 * (1024 * 1024))) >= Runtime.getRuntime().maxMemory()) {
                checkResult = false;
            }
        }

        deviceChecked = true;
        deviceCheckResult = checkResult;
        return checkResult;
    }

    /**
     * 134217728 is 128 x 1024 x 1024, so this is true when the VM's max heap is below 128 MB.
     */
    public static boolean isHeapUnder128Mb() {
        return 134217728 > Runtime.getRuntime().maxMemory();
    }

    /**
     * 268435456 is 256 x 1024 x 1024; same comparison as isHeapUnder128Mb at 256 MB.
     */
    public static boolean isHeapUnder256Mb() {
        return 268435456 > Runtime.getRuntime().maxMemory();
    }

    // large screen by layout or by diagonal size
    public static boolean isTabletScreen(final Context ctx) {

        if (largeScreenChecked) {
            return largeScreenResult;
        }

        boolean checkResult = false;

        if (isLargeScreenLayout(ctx)) {
            checkResult = true;
        }

        // Tier and diagonal are both computed even when the layout test already made the result
        // true, because the checks only ever set the result to true.
        double screenDiagonal = getScreenDiagonalInches(ctx);
        String deviceTier = getDeviceTier(ctx);

        if (screenDiagonal >= 5.8f) {
            checkResult = true;
        }

        // A smaller threshold applies to low tiers. For example, a 5.6 inch screen at 720 px width
        // (hd) counts as a tablet, while the same size at 1080 px (fullhd) does not unless its
        // layout is large.
        if (screenDiagonal >= 5.5f) {
            if (deviceTier.equals("sd_device") || deviceTier.equals("hd_device")) {
                checkResult = true;
            }
        }

        largeScreenChecked = true;
        largeScreenResult = checkResult;
        return checkResult;
    }

    // Large or not
    public static boolean isLargeScreenLayout(Context context) {

        if (screenLayoutChecked) {
            return isLargeScreenLayout;
        }

        isLargeScreenLayout = false;

        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isLargeScreenLayout = true;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isLargeScreenLayout = true;
        }

        screenLayoutChecked = true;
        return isLargeScreenLayout;
    }

    /**
     * Unlike isLargeScreenLayout, this is not cached and matches only the xlarge size class.
     */
    public static boolean isXLargeScreenLayout(Context context) {

        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLowHeapMemory() {

        // limit : 512
        if (lowHeapChecked) {
            return lowHeapResult;
        }

        // The limit is 512 x 1024 x 1024 bytes; any max heap below it counts as low, and the
        // answer is cached.
        if (((long) (512 * (1024 * 1024))) > Runtime.getRuntime().maxMemory()) {
            lowHeapChecked = true;
            lowHeapResult = true;
            return true;
        }

        lowHeapChecked = true;
        lowHeapResult = false;
        return false;
    }

    public static String findCachedImage(final Context context, final String key) {

        // The cache directory comes from ImageCacheUtils for this key, and the file name is the
        // key plus ".jpg". The path is returned only if that file already exists.
        String path = ImageCacheUtils.prepareCacheDir(context, 9, key) + key + ".jpg";
        File file = new File(path);
        // check if file exists
        if (file.exists()) {
            logDebug("exampleco", "디스크 캐시 발견 : " + path);
            return path;
        } else {
            return null;
        }
    }

    /**
     * Cached after the first call; any status other than SUCCESS, including states the user could
     * resolve, counts as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {

        if (googlePlayChecked) {
            return googlePlayAvailable;
        }

        boolean checkResult = false;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability == null) {
            checkResult = false;
        } else {
            int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
            if (status != ConnectionResult.SUCCESS) {
                checkResult = false;
            } else {
                checkResult = true;
            }
        }

        googlePlayChecked = true;
        googlePlayAvailable = checkResult;

        return checkResult;
    }

    // 휴대폰의 해상도 구하기
    @SuppressLint("NewApi")
    public static String getDeviceTier(Context ctx) {
        // Buckets by the width from getRealScreenSize. For example, 719 px gives sd_device, 720 to
        // 1079 gives hd_device, 1080 to 1439 gives fullhd_device, and 1440 or more gives
        // qhd_device.
        Point screenSize = getRealScreenSize(ctx);
        if (screenSize.x < 720) {
            return "sd_device";
        } else if (screenSize.x >= 720 && screenSize.x < 1080) {
            return "hd_device";
        } else if (screenSize.x >= 1080 && screenSize.x < 1440) {
            return "fullhd_device";
        } else {
            return "qhd_device";
        }
    }

    // 스크린의 해상도 정보 구하기
    @SuppressLint("NewApi")
    public static Point getRealScreenSize(Context ctx) {
        // The returned Point is the getSize result; the real metrics collected below replace it
        // only when getSize left a zero width or height.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        int realWidth = 0, realHeight = 0;

        try {
            // Falls back to the older getWidth and getHeight if getSize is not present at runtime.
            display.getSize(size);
        } catch (NoSuchMethodError error) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        // On API 17 and later getRealMetrics gives the full panel size including system bars;
        // between API 14 and 16 the raw size is read by reflection.
        if (Build.VERSION.SDK_INT >= 17) {
            // new pleasant way to get real metrics
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= 14) {
            // reflection for this weird in-between time
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            }

        } else {
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }

        // fall back when the real size is still unknown
        if (realWidth == 0 || realHeight == 0) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);

            } catch (Exception e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            }
            // 모든 거 실패하면?
            if (realWidth == 0 || realHeight == 0) {
                try {
                    realWidth = ctx.getResources().getDisplayMetrics().widthPixels;
                    realHeight = ctx.getResources().getDisplayMetrics().heightPixels;
                } catch (Exception ex) {

                }
            }

        }

        // Real sizes are used only when getSize gave zero and both real values are non-zero;
        // otherwise the getSize values are returned unchanged.
        if (size.x == 0 || size.y == 0) {
            if (realWidth != 0 && realHeight != 0) {
                size.x = realWidth;
                size.y = realHeight;
            }
        }

        return size;
    }

    /**
     * Like isWifiConnected but matches the type name "MOBILE" on the active network, so a
     * connection that is still connecting gives false.
     */
    public static boolean isMobileDataConnected(Context mContext) {
        boolean resultValue = false;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getActiveNetworkInfo();

        if (mMobile != null) {

            if (mMobile.isConnected() && mMobile.getTypeName().equalsIgnoreCase("MOBILE")) {
                resultValue = true;
            }
        }
        return resultValue;
    }

    /**
     * Divides each pixel dimension by its own axis dpi and applies Pythagoras. For example,
     * 1080/400 = 2.7 in and 1920/400 = 4.8 in give about 5.51 in, which passes isTabletScreen's
     * 5.5 threshold.
     */
    public static double getScreenDiagonalInches(final Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        Display rawDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        rawDisplay.getMetrics(displayMetrics);

        float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;

        float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;

        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        return diagonalInches;

    }

    /**
     * Divides the screen height in dp by gridHeight converted to dp. For example, 1920 px at
     * density 3 is 640 dp, and 480 px at 480 dpi is 160 dp, giving 4.
     */
    public static int getGridColumnCount(Activity activity, Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float dpHeight = (int) (metrics.heightPixels / metrics.density);
        float dpWidth = (int) (metrics.widthPixels);

        // getDimension returns pixels, which is why the division below turns it back into dp using
        // densityDpi / 160.
        int gridHeight = (int) context.getResources().getDimension(R.dimen.gridHeight);

        return (int) (dpHeight / (gridHeight / (context.getResources().getDisplayMetrics().densityDpi / 160f)));
    }


    /**
     * Compares only the language code of the configuration locale, so both ko_KR and a bare ko
     * count.
     */
    public static boolean isKoreanLanguage(final Context context) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();

        if (lang.equals("ko")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLocale(final Context context) {
        // For example "ko_KR" or "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Compares only the country code, so any language with region KR counts.
     */
    public static boolean isKoreaLocale(final Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();

        if (country.equals("KR")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The kernel's entries add up to factor minus 8, and the divisor is set to that same sum. For
     * example, factor 12 gives divisor 4. A factor of exactly 8 makes the divisor zero.
     */
    public Bitmap sharpenBitmap(Bitmap bitmap, double factorValue) {

        Bitmap sourceBitmap = bitmap;
        double factor = factorValue;

        KernelFilter filter = new KernelFilter(3);
        double[][] kernel = {{0, -2, 0}, {-2, factor, -2}, {0, -2, 0}};
        filter.setKernel(kernel);
        filter.divisor = factor - 8.0;
        sourceBitmap = KernelFilter.applyFilter(sourceBitmap, filter);
        return sourceBitmap;
    }


    /**
     * Returns without action below API 11, for a null grid, or for an out-of-range index. An index
     * near the top of the visible range is selected directly, one near the bottom moves the
     * selection further down, and anything in between changes nothing.
     */
    public static void ensureGridItemVisible(GridView gridView, int index) {

        if (Build.VERSION.SDK_INT < 11) {
            return;
        }

        if (gridView == null) {
            return;
        }

        if (index < 0 || index >= gridView.getCount()) {
            return;
        }

        int firstVisibleItemIndex = gridView.getFirstVisiblePosition();
        int lastVisibleItemIndex = gridView.getLastVisiblePosition();

        if (index < (firstVisibleItemIndex + gridView.getNumColumns())) {

            gridView.setSelection(index);

        } else if (index >= (lastVisibleItemIndex - gridView.getNumColumns())) {

            // For example, with first 10, last 29, 4 columns and index 27: (27 - (19 - 4)) + 4 - 1
            // = 15. The result is then clamped to the range 0 to count - 1.
            int marginItemCount = (int) ((index - ((lastVisibleItemIndex - firstVisibleItemIndex) - gridView.getNumColumns())) + gridView.getNumColumns() - 1);

            if (marginItemCount < 0) {
                marginItemCount = 0;
            }

            if (marginItemCount >= gridView.getCount()) {
                marginItemCount = gridView.getCount() - 1;
            }

            gridView.setSelection(marginItemCount);
        }
    }

    /**
     * A second call within EXIT_DELAY_MS of the first finishes the activity and kills the process.
     * Otherwise the time is recorded and a centered toast is shown through the shared Toast.
     */
    public static void exitOnDoublePress(final Activity activity) {

        if (lastBackPressTime + EXIT_DELAY_MS > System.currentTimeMillis()) {
            activity.finish();
            // Killing the process also ends the other activities and any state held in static
            // fields.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showLongCenteredToast(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다");
        }
    }

    /**
     * The application object must be a WallpaperApplication, or the cast throws a
     * ClassCastException.
     */
    public static void notifyWallpaperChanged(final Activity activity, final boolean visibile) {

        if (visibile) {
            ((WallpaperApplication) activity.getApplication()).exitApp(activity);
        } else {
            ((WallpaperApplication) activity.getApplication()).exitApp(activity);
        }

    }

    /**
     * Saved files are always cleared. Each FileUtils step is in its own try, so a failing step is
     * printed and the later steps still run. The image flag chooses between the full clear (Glide
     * and cache) and the trim and clear of the image cache.
     */
    public static void clearAllCaches(final Context context, boolean image) {

        try {
            FileUtils.clearSavedFiles(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (image) {

            // Starts the asynchronous Glide disk clear, so that clear can still be running while
            // the steps below execute.
            clearImageCache(context);

            try {
                FileUtils.listImageCache(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileUtils.clearCache(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                FileUtils.trimImageCache(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileUtils.clearImageCache(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A null directory means the app cache dir. Files are deleted recursively, but directories,
     * including the emptied ones, stay in place. Any exception, such as a null from listFiles, is
     * caught and logged.
     */
    public static void clearDirectory(Context mContext, File mDirectory) {
        try {
            if (mDirectory == null)
                mDirectory = mContext.getCacheDir();
            if (mDirectory == null)
                return;
            if (!mDirectory.exists())
                return;

            File[] mfiles = mDirectory.listFiles();
            for (int i = 0; i < mfiles.length; i++) {

                if (mfiles[i].isDirectory()) {
                    clearDirectory(mContext, mfiles[i]);
                } else {
                    mfiles[i].delete();
                }

            }


        } catch (Exception e) {
            logError("", "clearApplicationCache" + " - exception");
        }
    }

    /**
     * Returns the largest cached size that is at least minWallpaperDisplaySize, checking 4K, QHD,
     * FHD, HD and SD in that order. For example, "FULLHD" checks only 4K, QHD and FHD. An
     * unmatched value checks all five.
     */
    public static String findCachedWallpaper(final Context mContext, boolean centerCrop, final String wallpaperId, final String minWallpaperDisplaySize) {

        String filePath = "";
        // Note the key formats differ: this one puts the id before "_CENTER", while the size keys
        // put the size before the id and "_CENTER" after it.
        String CENTER_KEY = "SOLREZO_CACHED_WALLPAPERS_" + wallpaperId + "_CENTER";
        String MAX_4K_KEY = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperId;
        String MAX_HD_KEY = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperId;
        String MAX_FHD_KEY = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperId;
        String MAX_QHD_KEY = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperId;
        String MAX_SD_KEY = "SOLREZO_CACHED_WALLPAPERS_SD_" + wallpaperId;

        // center crop
        if (centerCrop) {

            // With centerCrop the plain center key is tried first and wins over every
            // size-specific key.
            filePath = findCachedImage(mContext, CENTER_KEY);

            if (filePath != null) {
                return filePath;
            }

        }

        // 1. 4K
        filePath = findCachedImage(mContext, centerCrop ? MAX_4K_KEY + "_CENTER" : MAX_4K_KEY);

        if (filePath != null) {
            return filePath;
        }
        // minWallpaperDisplaySize must not be null once a lookup misses, because equals is called
        // on it here.
        if (minWallpaperDisplaySize.equals("4K")) {
            return null;
        }

        // 2. QHD
        filePath = findCachedImage(mContext, centerCrop ? MAX_QHD_KEY + "_CENTER" : MAX_QHD_KEY);

        if (filePath != null) {
            return filePath;
        }
        if (minWallpaperDisplaySize.equals("QHD")) {
            return null;
        }

        // 3. FHD
        filePath = findCachedImage(mContext, centerCrop ? MAX_FHD_KEY + "_CENTER" : MAX_FHD_KEY);

        if (filePath != null) {
            return filePath;
        }
        if (minWallpaperDisplaySize.equals("FULLHD")) {
            return null;
        }

        // 4. HD
        filePath = findCachedImage(mContext, centerCrop ? MAX_HD_KEY + "_CENTER" : MAX_HD_KEY);

        if (filePath != null) {
            return filePath;
        }
        if (minWallpaperDisplaySize.equals("HD")) {
            return null;
        }

        // 5. SD
        filePath = findCachedImage(mContext, centerCrop ? MAX_SD_KEY + "_CENTER" : MAX_SD_KEY);

        if (filePath != null) {
            return filePath;
        }
        if (minWallpaperDisplaySize.equals("SD")) {
            return null;
        }

        return null;
    }

}
