/*
 * Writes solid-color wallpaper images to files, applies bitmaps as the system wallpaper, and hands
 * a saved image file to other apps. openImageWith wraps the file in an attach-data intent. For the
 * chooser type it shows a dialog built by showAppChooser, whose ResolveInfoAdapter and
 * ShareClickListener share one list of activities, and a tap starts the picked activity for result
 * with REQUEST_CODE_SET. For the contact type, startContactsIntent starts the first contacts
 * activity with REQUEST_CODE_CONTACT. handleSetResult then acts on the set result, using the
 * savedFilePath and backViewCount of the instance it is called on.
 */
package com.solrezo.wallpapers.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.config.AppConfig;

import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.detail.WallpaperDetailSavedActivity;

import etc.tool.FileUtils;
import etc.tool.WallpaperUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallpaperShare {

    /**
     * Request code given to the activity picked in the chooser dialog, and the only code
     * handleSetResult acts on.
     */
    private final static int REQUEST_CODE_SET = 1001;
    /**
     * Request code for the contacts launch; handleSetResult ignores results that carry it.
     */
    private final static int REQUEST_CODE_CONTACT = 1005;
    /**
     * Stripped from color codes to build file names, and its presence in a detail id marks a color
     * wallpaper in handleSetResult.
     */
    private final static String HASH_SEPARATOR = "#";

    /**
     * Work types passed to FileUtils.saveBitmap and openImageWith; openImageWith only dispatches
     * for TYPE_SHARE_CHOOSER and TYPE_CONTACT, so TYPE_NONE and TYPE_SET build the intent and do
     * nothing with it.
     */
    private final static int TYPE_NONE = 0;
    private final static int TYPE_SET = 1;
    private final static int TYPE_SHARE_CHOOSER = 2;
    private final static int TYPE_CONTACT = 3;

    /**
     * Fixed size of generated color wallpapers, independent of the device's real screen.
     */
    private final static int SCREEN_WIDTH = 1080;
    private final static int SCREEN_HEIGHT = 1920;

    /**
     * Carried into handleSetResult as extras; openImageWith fills both on the instance it creates.
     */
    public String savedFilePath = null;
    public String backViewCount = null;

    public WallpaperShare() {

    }

    public static String saveColorWallpaper(Context context, String colorcode) {
        // 1080, 1920
        Bitmap mBitmapTemp = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.RGB_565);
        // Color.parseColor throws IllegalArgumentException for a code it cannot parse, before any
        // bitmap is saved; RGB_565 has no alpha channel, so the stored image is opaque.
        int color = Color.parseColor(colorcode);
        mBitmapTemp.eraseColor(color);

        // A code of "#FF0000" gives "SOLREZO_WALLPAPERS_FF0000". Both save methods build the same
        // name and differ only in the type passed to saveBitmap.
        String fileName = "SOLREZO_WALLPAPERS_" + colorcode.replace(HASH_SEPARATOR, "");
        String savedfilepath = FileUtils.saveBitmap(context, fileName, mBitmapTemp, TYPE_SET);


        // The bitmap is recycled only after saveBitmap has returned, so saveBitmap must be done
        // with its pixels by then.
        if (mBitmapTemp != null) {
            mBitmapTemp.recycle();
            mBitmapTemp = null;
            System.gc();
        }

        return savedfilepath;
    }

    public static String saveSecondaryColorWallpaper(Context context, String colorcode) {
        // 1080, 1920
        Bitmap mBitmapTemp = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.RGB_565);
        int color = Color.parseColor(colorcode);
        mBitmapTemp.eraseColor(color);

        String fileName = "SOLREZO_WALLPAPERS_" + colorcode.replace(HASH_SEPARATOR, "");
        // Same as saveColorWallpaper, except TYPE_SHARE_CHOOSER is passed to saveBitmap, so two
        // colors with the same code build the same file name.
        String savedfilepath = FileUtils.saveBitmap(context, fileName, mBitmapTemp, TYPE_SHARE_CHOOSER);


        if (mBitmapTemp != null) {
            mBitmapTemp.recycle();
            mBitmapTemp = null;
            System.gc();
        }

        return savedfilepath;
    }

    /**
     * Fits the source to the height the wallpaper manager asks for, centers it horizontally on a
     * black canvas of the desired size, and sets that as the system wallpaper; a failed set is
     * logged and shows no toast.
     */
    private void applyWallpaperBitmap(Context context, Bitmap source) {

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int wallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
        int wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();

        // Example: a 1080x1920 source and a desired 2160x1920 wallpaper give scale 1.0,
        // scaledWidth 1080 and a left offset of round((2160 - 1080) / 2) = 540; a wider source
        // gets a negative offset and its sides are cut off.
        float scale = (float) wallpaperHeight / (float) sourceHeight;
        int scaledWidth = (int) Math.ceil((float) sourceWidth * scale);

        Bitmap dest = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);

        // Fills the canvas with black, which stays visible in the margins when the scaled source
        // is narrower than the wallpaper.
        canvas.drawRGB(0, 0, 0);

        // scale to the wallpaper height and center horizontally
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(Math.round(((float) wallpaperWidth - scaledWidth) / 2.0F), 0);

        canvas.drawBitmap(source, matrix, null);

        try {
            wallpaperManager.setBitmap(dest);
            WallpaperUtils.showLongCenteredToast(context,
                    context.getString(R.string.setting_complete));
        } catch (IOException e) {
            WallpaperUtils.logError("solrezo", "WallpaperManager rejected bitmap");

        }
    }

    /**
     * Decodes the drawable resource at full size before scaling it in applyWallpaperBitmap.
     */
    private void applyResourceWallpaper(Context context, int resWallpaperId) {

        Resources thisResources = context.getResources();
        Bitmap source = BitmapFactory.decodeResource(thisResources, resWallpaperId);

        applyWallpaperBitmap(context, source);
        source = null;
    }


    public static void openImageWith(
            String savedfilepath,
            int workType,
            String backViewCount,
            Activity callerActivity) {

        // ACTION_ATTACH_DATA with an image type lets the receiving app use the file, for example
        // as a wallpaper or a contact photo.
        Intent screenshot = new Intent(Intent.ACTION_ATTACH_DATA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            screenshot.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            screenshot.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(
                    callerActivity.getBaseContext(), "com.solrezo.wallpapers.fileprovider",
                    new File(savedfilepath));
            screenshot.setDataAndType(photoURI, "image/*");
        } else {
            screenshot.setDataAndType(Uri.fromFile(new File(savedfilepath)), "image/*");
        }

        // A fresh instance carries the path and back-view count; results still arrive at the
        // caller's activity, which must route them to an instance holding these values.
        if (workType == TYPE_SHARE_CHOOSER) {
            WallpaperShare wallpaperShare = new WallpaperShare();
            wallpaperShare.savedFilePath = savedfilepath;
            wallpaperShare.backViewCount = backViewCount;
            wallpaperShare.showAppChooser(screenshot, callerActivity,
                    callerActivity.getBaseContext());
        } else if (workType == TYPE_CONTACT) {
            screenshot.putExtra("mimeType", "image/*");
            WallpaperShare wallpaperShare = new WallpaperShare();
            wallpaperShare.savedFilePath = savedfilepath;
            wallpaperShare.backViewCount = backViewCount;
            wallpaperShare.startContactsIntent(screenshot, callerActivity);
        }

        screenshot = null;
    }

    /**
     * Handles only REQUEST_CODE_SET. On success it may load ads, then may open the saved-detail
     * screen; on cancel it closes the caller when backViewCount is "2".
     */
    public void handleSetResult(int type,
                                int resultcode,
                                Intent data,
                                Activity callerActivity,
                                String resourcedetailid) {

        if (type == REQUEST_CODE_SET) {
            if (resultcode == Activity.RESULT_OK) {
                if (AppConfig.nativeAdAfterSaved) {
                    AdManager.loadAds(callerActivity.getApplicationContext(), callerActivity, true);
                }

                WallpaperUtils.logDebug("solrezo", "설정 성공 - " + resourcedetailid);

                if (AppConfig.nativeAdAfterSet) {
                    Intent wallpaperDetailSavedIntent = new Intent(callerActivity, WallpaperDetailSavedActivity.class);
                    wallpaperDetailSavedIntent.putExtra("tag_detail_id", resourcedetailid);

                    // A detail id containing "#" is a color code such as "#FF0000", which gets a
                    // fixed 960x960 size instead of the detail screen's own size.
                    if (resourcedetailid.contains(HASH_SEPARATOR)) {
                        wallpaperDetailSavedIntent.putExtra("tag_width", "960");
                        wallpaperDetailSavedIntent.putExtra("tag_height", "960");
                    }

                    if (savedFilePath != null) {
                        wallpaperDetailSavedIntent.putExtra("tag_savedfilepath", savedFilePath);
                    }

                    wallpaperDetailSavedIntent.putExtra("tag_imageworktype", "set");
                    // Defaults the back-view count to "1"; a non-null backViewCount overwrites
                    // this same extra on the next lines.
                    wallpaperDetailSavedIntent.putExtra("tag_backviewcount", "1");
                    if (backViewCount != null) {
                        wallpaperDetailSavedIntent.putExtra("tag_backviewcount", backViewCount);
                    }
                    callerActivity.startActivity(wallpaperDetailSavedIntent);
                }
            } else {
                // cancel
                if (backViewCount != null) {
                    if (backViewCount.equals("2")) {
                        callerActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     * applyWallpaperBitmap reads the source's size right away.
     */
    public void applyFileWallpaper(Context context, File f) {
        Bitmap source = BitmapFactory.decodeFile(f.getAbsolutePath());
        applyWallpaperBitmap(context, source);
    }

    /**
     * Keeps only activities whose class name contains "com.android.contacts" and starts the first
     * of them explicitly, so the user sees no chooser; with no match it shows a "Failed." toast
     * and returns.
     */
    public void startContactsIntent(Intent intent, Activity callerActivity) {
        Intent contactsIntent = intent;

        List<ResolveInfo> resolveInfoforSend = callerActivity.getPackageManager().queryIntentActivities(contactsIntent, 0);
        List<ResolveInfo> copyList = new ArrayList<ResolveInfo>();

        ResolveInfo ri = null;
        int l = resolveInfoforSend.size();
        for (int i = 0; i < l; i++) {
            ri = resolveInfoforSend.get(i);

            if (ri.activityInfo.name.contains("com.android.contacts")) {
                copyList.add(ri);
            }
        }

        if (copyList.size() == 0) {
            WallpaperUtils.showLongCenteredToast(callerActivity.getApplicationContext(), "Failed.");
            return;
        }

        // The copy keeps the caller's action, data, type and extras while pinning the component.
        Intent multiIntent = new Intent(contactsIntent);
        ResolveInfo prefered = copyList.get(0);
        ActivityInfo activity = prefered.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        multiIntent.setComponent(name);

        try {
            callerActivity.startActivityForResult(multiIntent, REQUEST_CODE_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resolveInfoforSend.clear();
    }

    /**
     * Lists the activities that can take the intent in a dialog. If at least two of them match the
     * listed package names, only those are shown, sorted by label, followed by any photos or
     * contacts entries in query order; otherwise every activity is shown, sorted by label.
     */
    public void showAppChooser(Intent intent, Activity callerActivity, Context context) {
        PackageManager pm = callerActivity.getPackageManager();
        List<ResolveInfo> resolveInfoforSend = pm.queryIntentActivities(intent, 0);
        List<ResolveInfo> copyList = new ArrayList<>();

        ResolveInfo ri = null;
        int l = resolveInfoforSend.size();

        boolean showMatak = false;
        int countMatak = 0;

        for (int i = 0; i < l; ++i) {
            ri = resolveInfoforSend.get(i);

            if (ri.activityInfo.name.contains("com.sec.android.") ||
                    ri.activityInfo.name.contains("com.sec.android.wallpapercropper") ||
                    ri.activityInfo.name.contains("com.sec.android.gallery3d.app") ||
                    ri.activityInfo.name.contains("com.cooliris.media") ||
                    ri.activityInfo.name.contains("com.android.gallery3d") ||
                    ri.activityInfo.name.contains("com.lge.lockscreensettings")) {
                showMatak = true;
                countMatak++;
            }
        }

        // Example: three matching activities keep the filtered list, while a single match falls
        // back to listing everything.
        if (countMatak < 2) {
            showMatak = false;
        }

        if (showMatak == true) {

            for (int i = 0; i < l; ++i) {
                ri = resolveInfoforSend.get(i);

                if (ri.activityInfo.name.contains("com.sec.android.") ||
                        ri.activityInfo.name.contains("com.sec.android.wallpapercropper") ||
                        ri.activityInfo.name.contains("com.sec.android.gallery3d.app") ||
                        ri.activityInfo.name.contains("com.cooliris.media") ||
                        ri.activityInfo.name.contains("com.android.gallery3d") ||
                        ri.activityInfo.name.contains("com.lge.lockscreensettings")) {
                    copyList.add(ri);
                }
            }

            // Sorting happens before the photos and contacts entries are appended, so those always
            // stay at the end in their query order.
            if (copyList.size() > 1) {
                Collections.sort(copyList, new ResolveInfo.DisplayNameComparator(pm));
            }

            for (int i = 0; i < l; ++i) {
                ri = resolveInfoforSend.get(i);

                if (ri.activityInfo.name.contains("com.google.android.apps.photos") ||
                        ri.activityInfo.name.contains("com.android.contacts")) {
                    copyList.add(ri);
                }
            }
        } else {
            for (int i = 0; i < l; ++i) {
                ri = resolveInfoforSend.get(i);
                copyList.add(ri);
            }

            if (copyList.size() > 1) {
                Collections.sort(copyList, new ResolveInfo.DisplayNameComparator(pm));
            }
        }

        ResolveInfoAdapter adapter = new ResolveInfoAdapter(copyList, callerActivity.getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
        // The listener gets the same copyList the adapter shows, so the index the dialog reports
        // in onClick matches the row the user tapped.
        ShareClickListener shareClickListener = new ShareClickListener(intent, copyList, adapter, callerActivity);

        builder.setAdapter(adapter, shareClickListener);
        AlertDialog shareDialog = builder.create();

        shareDialog.show();

    }

    /**
     * Starts the activity tapped in the chooser dialog and then releases what it holds.
     */
    public class ShareClickListener implements DialogInterface.OnClickListener {

        Activity activity = null;
        Intent shareIntent = null;
        List<ResolveInfo> resolveList = null;
        ResolveInfoAdapter chooserAdapter = null;

        public ShareClickListener(Intent shareIntent, List<ResolveInfo> resolveList,
                                  ResolveInfoAdapter adapter, Activity activity) {
            this.activity = activity;
            this.shareIntent = shareIntent;
            this.resolveList = resolveList;
            this.chooserAdapter = adapter;
        }

        /**
         * resolveList is the adapter's own list, so clearing it here and clearing the adapter both
         * empty the same list.
         */
        public void clearReferences() {
            this.activity = null;
            this.shareIntent = null;
            this.resolveList.clear();
            this.chooserAdapter.clear();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Copying keeps the original data URI and type while targeting the tapped activity;
            // the read and write grants let it open the FileProvider URI.
            Intent multiIntent = new Intent(this.shareIntent);

            ResolveInfo prefered = this.resolveList.get(which);
            ActivityInfo activity = prefered.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            multiIntent.setComponent(name);

            multiIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            multiIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            try {
                this.activity.startActivityForResult(multiIntent, REQUEST_CODE_SET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After this the list is empty and activity is null, so the listener cannot serve a
            // second tap.
            clearReferences();
        }
        // end class ShareClickListener //
    }

    /**
     * Feeds the chooser dialog with one row per ResolveInfo, showing the activity's icon and
     * label.
     */
    private class ResolveInfoAdapter extends BaseAdapter {

        private List<ResolveInfo> items = null;
        private PackageManager packageManager = null;
        private LayoutInflater inflater = null;

        public ResolveInfoAdapter(List<ResolveInfo> itemlist, Context context) {
            items = itemlist;
            this.packageManager = context.getPackageManager();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Empties the shared list and drops the package manager and inflater, after which getView
         * cannot run.
         */
        public void clear() {
            this.items.clear();
            this.packageManager = null;
            this.inflater = null;
        }

        @Override
        public int getCount() {
            return (this.items != null) ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ResolveInfo; callers that need the entry
            // read the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Returns null for a position past the end of the list.
            if (position >= this.items.size()) {
                return null;
            }

            // Reuses a recycled row view when the list supplies one, and inflates a new row only
            // when none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.share_menu_item, parent,
                        false);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.menu_icon);
            imageView.setImageDrawable(this.items.get(position).loadIcon(
                    this.packageManager));

            TextView textView = (TextView) view.findViewById(R.id.menu_title);
            textView.setText(this.items.get(position)
                    .loadLabel(this.packageManager));
            // Forces black text, regardless of the dialog's theme colors.
            textView.setTextColor(Color.BLACK);

            return view;
        }
    }
}
