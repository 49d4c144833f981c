package com.solrezo.wallpapers.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

import com.utils.ImageCacheUtils;

import etc.tool.WallpaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the centre-cropped copy of a cached or saved wallpaper in the hidden Cached/ folder, under
 * the "_CENTER" name WallpaperUtils.findCachedWallpaper looks up in centre-crop mode.
 */
public class CroppedImageCache {
    private static final String CACHED_HEAD = "SOLREZO_CACHED_WALLPAPERS_";
    private static final String SAVED_HEAD = "SOLREZO_WALLPAPERS_";
    private static final String CENTER_TAIL = "_CENTER";

    /**
     * From SOLREZO_CACHED_WALLPAPERS_<TIER>_<id>.jpg this writes SOLREZO_CACHED_WALLPAPERS_<TIER>_<id>_CENTER.jpg,
     * and from a saved SOLREZO_WALLPAPERS_<id>.jpg it writes SOLREZO_CACHED_WALLPAPERS_<id>_CENTER.jpg:
     * the largest centred part of the image with the screen's aspect ratio. True when that copy
     * exists afterwards (an existing copy is kept).
     */
    public static boolean genCropBigCachedImage(Context context, String srcPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        String name = src.getName();
        if (name.endsWith(".jpg")) {
            name = name.substring(0, name.length() - 4);
        }
        if (name.startsWith(SAVED_HEAD)) {
            name = CACHED_HEAD + name.substring(SAVED_HEAD.length());
        }
        if (!name.endsWith(CENTER_TAIL)) {
            name = name + CENTER_TAIL;
        }
        File dst = new File(ImageCacheUtils.prepareCacheDir(context, 9, name) + name + ".jpg");
        if (dst.exists()) {
            return true;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        Point screen = WallpaperUtils.getRealScreenSize(context);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || screen.x <= 0 || screen.y <= 0) {
            return false;
        }
        // For example, 2560x1440 on a 1080x1920 screen keeps 810x1440 from x = 875.
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if ((long) width * screen.y > (long) height * screen.x) {
            width = (int) ((long) height * screen.x / screen.y);
        } else {
            height = (int) ((long) width * screen.y / screen.x);
        }
        int left = (bounds.outWidth - width) / 2;
        int top = (bounds.outHeight - height) / 2;

        Bitmap crop = null;
        FileOutputStream out = null;
        boolean written = false;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(srcPath, false);
            crop = decoder.decodeRegion(new Rect(left, top, left + width, top + height), null);
            decoder.recycle();
            if (crop != null) {
                out = new FileOutputStream(dst);
                written = crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (IOException e) {
            WallpaperUtils.logError("solrezo", "crop cache failed : " + srcPath);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                }
            }
            if (crop != null) {
                crop.recycle();
            }
            // A partly written copy would be found as a valid cache entry, so it is removed.
            if (!written) {
                dst.delete();
            }
        }
        return written;
    }

    /**
     * The same, for callers that go on whatever happens: any failure, out of memory included,
     * only leaves the copy missing.
     */
    public static void genCropBigCacheSafely(Activity activity, String srcPath) {
        try {
            genCropBigCachedImage(activity.getApplicationContext(), srcPath);
        } catch (Exception | OutOfMemoryError e) {
            WallpaperUtils.logError("solrezo", "crop cache failed : " + srcPath);
        }
    }

    private CroppedImageCache() {
    }
}
