/*
 * Shows one wallpaper full screen: an intent id containing "#" is drawn as a solid color, and any
 * other id is fetched from the server and shown in a zoomable PhotoView. For server ids, onCreate
 * starts DetailLoadTask, which requests, decrypts and parses the detail record into
 * wallpaperItems. On success it calls loadWallpaperImage, whose worker thread picks an image URL
 * and cache key from the screen-height flags, reuses a cached file or downloads one, and posts the
 * path to resultHandler. resultHandler then hands the path to displayImage on the main thread.
 * progressHandler relays download percentages to the circular progress view, and taps on the
 * image, solid view or layout toggle the top bar.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.garlavel.view.DeterminateCircleProgress;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.config.AppConfig;
import com.model.WallpaperInfo;
import com.utils.FavoriteStore;
import com.utils.ImageCache;
import com.utils.WallpaperListParser;
import etc.tool.AppTools;
import etc.tool.FileUtils;
import etc.tool.HttpClient;
import etc.tool.ViewUtils;
import crypto.util.CipherUtil;

/**
 * PhotoView Activity
 *
 */
public class WallpaperDetailPhotoviewActivity extends Activity {

    /**
     * An id that contains this character is treated as a color string for Color.parseColor rather
     * than a server id; onCreate picks the solid-color path on it and makes no request.
     */
    private static final String HASH_SEPARATOR = "#";

    private ProgressBar loadingProgress;
    /**
     * Its visibility doubles as a busy flag: loadWallpaperImage returns early while it is visible,
     * and resultHandler hides it once the worker thread reports back.
     */
    private DeterminateCircleProgress downloadProgress;

    /**
     * Path of the last image file handed to displayImage by setPendingImage.
     */
    private String pendingPath;
    boolean isLoaded = false;
    boolean isReady = false;
    private Button backButton, shareButton, applyButton, saveButton, deleteButton;
    private Dialog loadingDialog;

    /** set type **/
    private final String SET_TYPE_KEY = "SET_TYPE";
    private final int TYPE_NONE = 0;
    private final int TYPE_SOLID = 1;
    private final int TYPE_PHOTO = 2;
    private final int TYPE_LIVE = 3;

    /**
     * Kept so the anonymous listeners and handlers can use the activity as a Context and check
     * isFinishing.
     */
    private Activity activity = this;
    private boolean isLoading  = false;
    private boolean isRequested = false;
    private WallpaperApplication app;
    private WallpaperListParser wallpaperParser;
    /**
     * responseBody first holds the raw server reply and is then overwritten with the decrypted
     * text, both inside DetailLoadTask.doInBackground on its background thread.
     */
    private String storagePath, responseBody;

    /**
     * Created in bindViews and executed once from onCreate; an AsyncTask instance can only be
     * executed once, and cancelLoadTask nulls the field after cancelling it.
     */
    private DetailLoadTask loadTask;

    /** selected image data **/
    private ArrayList<WallpaperInfo> wallpaperItems;
    /**
     * Value of the "tag_detail_id" intent extra: either a color string such as "#FF0000" or an id
     * sent to getdetail.php.
     */
    private String wallpaperId;

    /**
     * solidBitmap is created by showSolidColor, and both bitmaps are recycled in onDestroy so
     * their pixel memory is released with the activity.
     */
    private Bitmap photoBitmap, solidBitmap;
    private PhotoViewAttacher photoAttacher;
    private PhotoView photoView;
    private ImageView solidImageView, overlayImageView;

    private final int REQUEST_PICK = 1001;
    private final int REQUEST_CROP = 1005;

    /** layout flags **/
    private boolean isSolidMode = false;

    /** screen size flags **/
    private boolean isFullHd = false;
    /**
     * Together with isFullHd, these are set by updateScreenFlags from the screen height; the
     * thresholds nest, so a taller screen sets every lower flag too, which is why
     * loadWallpaperImage tests them from the largest down.
     */
    private boolean isQhd = false;
    private boolean isQhdPlus = false;
    private boolean isUltraHd = false;
    /**
     * Starts true; onCreate calls toggleTopLayout once, so the top layout is hidden when the
     * screen first appears.
     */
    boolean isTopLayoutVisible = true;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photoview);
        AppTools.applyWindowSettings(this, true);
        System.gc();
        storagePath = AppTools.getStoragePath(getApplicationContext());
        initLoadingDialog();
        // Must run before the id check below, since it creates loadTask and looks up
        // solidImageView and photoView, which showSolidColor and the load path use.
        bindViews();
        setupButtons();
        AppConfig.init(getApplicationContext());
        AppConfig.loadSettings(getApplicationContext());
        wallpaperId = getWallpaperIdExtra();
        // finish() does not return early, so on a missing extra the rest of onCreate still runs
        // and the listeners below are still attached.
        if (wallpaperId == null) {
            finish();
        } else if (wallpaperId.contains(HASH_SEPARATOR)) {
            isSolidMode = true;
            showSolidColor();
        } else {

            // The screen flags matter only for choosing a download size, so they are computed just
            // on the server-id path, before the task whose result triggers the download.
            updateScreenFlags();
            AppTools.logDebug("wallpaper", "setWallpaperID : " + wallpaperId);
            loadTask.execute();
        }

        toggleTopLayout();

        ((ViewGroup) findViewById(R.id.detailLayoutLL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTopLayout();
            }
        });

        solidImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTopLayout();
            }
        });

        // displayImage calls photoAttacher.update, but it is only reached from resultHandler
        // messages handled after onCreate returns, so the attacher exists by then.
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleTopLayout();
            }
        });

    }

    /**
     * Only the height from AppTools.getScreenSize is compared against the thresholds; for example
     * a height of 1920 sets isFullHd and isQhd true and leaves isQhdPlus and isUltraHd false.
     */
    private void updateScreenFlags() {

        Point size = AppTools.getScreenSize(getApplicationContext());
        float width = size.x;
        float height = size.y;

        if (height >= 1080) {
            isFullHd = true;
        } else {
            isFullHd = false;
        }
        if (height >= 1720) {
            isQhd = true;
        } else {
            isQhd = false;
        }
        if (height >= 2360) {
            isQhdPlus = true;
        } else {
            isQhdPlus = false;
        }
        if (height >= 3640) {
            isUltraHd = true;
        } else {
            isUltraHd = false;
        }
    }

    /**
     * Registers this activity with the application through addActivity, looks up the views, and
     * creates the empty item list, the parser and a fresh DetailLoadTask.
     */
    private void bindViews() {
        app = (WallpaperApplication) getApplication();

        app.addActivity(activity);

        downloadProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        backButton = (Button) findViewById(R.id.back);

        solidImageView = (ImageView) findViewById(R.id.detailSolidImage);
        photoView = (PhotoView) findViewById(R.id.iv_photo);

        wallpaperItems = new ArrayList<WallpaperInfo>();
        wallpaperParser = new WallpaperListParser();

        loadTask = new DetailLoadTask();
    }

    /**
     * toggle top layout
     */
    void toggleTopLayout() {
        // The layout is looked up on every call; the flag flip at the end makes each call reverse
        // the previous one.
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);

        if (isTopLayoutVisible) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        isTopLayoutVisible = !isTopLayoutVisible;
    }

    private void setupButtons() {
        ((ViewGroup) findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 터치이벤트 소비
            }
        });

        // One listener dispatches on the view id; only R.id.back is handled, and it simply
        // finishes the activity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                }
            }
        };

        backButton.setOnClickListener(listener);
    }

    public void setWallpaperFromFile(File wallpaperFile) {
        // The file is decoded at full size and the resulting bitmap is passed straight to
        // setAsWallpaper for scaling.
        Bitmap b = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
        setAsWallpaper(b);
    }

    private void setWallpaperFromResource(int resID) {
        Bitmap b = BitmapFactory.decodeResource(getApplicationContext().getResources(), resID);
        setAsWallpaper(b);
    }

    /**
     * Fits the bitmap to the wallpaper manager's desired height and centres it horizontally on a
     * black canvas of the desired size.
     */
    private void setAsWallpaper(Bitmap bitmap) {
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int screenWidth = wpm.getDesiredMinimumWidth();
        int screenHeight = wpm.getDesiredMinimumHeight();
        // Example: a 1440x2560 bitmap into a 2160x1920 target gives ratio 0.75 and newWidth 1080,
        // so it is drawn at x = (2160-1080)/2 = 540 with black bands either side. A wider image
        // gives a negative offset and is cropped equally on both sides.
        float ratio = (float) screenHeight / bitmapHeight;
        int newWidth = (int) Math.ceil(bitmapWidth * ratio);
        Bitmap newBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // The black fill shows wherever the scaled image is narrower than the target width.
        canvas.drawRGB(0, 0, 0);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(Math.round((screenWidth - newWidth) / 2.0F), 0);
        canvas.drawBitmap(bitmap, matrix, null);
        // setBitmap may throw IOException; that case is only logged, and the success toast is
        // skipped.
        try {
            wpm.setBitmap(newBitmap);
            AppTools.showToast(getApplicationContext(), getString(R.string.setting_complete));
        } catch (IOException e) {
            AppTools.logDebug("wallpaper", "WallpaperManager rejected bitmap");
        }
    }

    /**
     * Hides the photo view and fills solidImageView with a bitmap of the color named by
     * wallpaperId.
     */
    private void showSolidColor() {
        isSolidMode = true;

        photoView.setVisibility(View.GONE);
        solidImageView.setVisibility(View.VISIBLE);
        Resources r = getResources();
        float toolBarDp = 0;
        float adMobDp = 0;
        float extraDp = 0;

        // All three offsets are 0 dp, so px1+px2+px3 is 0 and the bitmap covers the full returned
        // size; raising any offset shortens the bitmap height by the converted pixel count.
        float px1 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, toolBarDp, r.getDisplayMetrics());
        float px2 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adMobDp, r.getDisplayMetrics());
        float px3 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, extraDp, r.getDisplayMetrics());

        Point size = AppTools.getScreenSize(getApplicationContext());
        // RGB_565 stores no alpha, so any alpha in the color is dropped, at half the memory of
        // ARGB_8888.
        solidBitmap = Bitmap.createBitmap(size.x, size.y - (int) (px1 + px2 + px3), Bitmap.Config.RGB_565);
        // Color.parseColor throws IllegalArgumentException when the string is not a color it
        // accepts, such as "#RRGGBB" or "#AARRGGBB".
        solidBitmap.eraseColor(Color.parseColor(wallpaperId));
        solidImageView.setImageBitmap(solidBitmap);

        AppTools.logDebug("wallpaper", "단색모드" + " - " + wallpaperId);
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there; the message's
     * what field is used directly as the percentage shown.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            downloadProgress.setPercent(msg.what);
        }
    };

    private void loadWallpaperImage(final int dir) {
        // Prevents a second download from starting while one is already shown in progress.
        if (downloadProgress.getVisibility() == View.VISIBLE) {
            return;
        }

        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);

        downloadProgress.setPercent(0);
        downloadProgress.setVisibility(View.VISIBLE);

        // The lookup and download block, so they run on a plain thread and report back only
        // through resultHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String wallpaperCacheId = "";
                String localPath = "";
                // High quality mode shifts each height band to a larger image. Example: a
                // 1920-high screen (isQhd) gets the large URL in high quality mode but the medium
                // URL otherwise, with the QHD cache prefix in both cases.
                if (AppConfig.highQualityMode && AppTools.supportsHighQuality(getApplicationContext())) {
                    if (isUltraHd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getLargeImageUrl();
                    } else if (isQhdPlus) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getLargeImageUrl();
                    } else if (isQhd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getLargeImageUrl();
                    } else if (isFullHd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getMediumImageUrl();
                    } else {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_FHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getMediumImageUrl();
                    }
                } else {
                    if (isUltraHd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getLargeImageUrl();
                    } else if (isQhdPlus) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getLargeImageUrl();
                    } else if (isQhd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_QHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getMediumImageUrl();
                    } else if (isFullHd) {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_FHD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getSmallImageUrl();
                    } else {
                        wallpaperCacheId = "SOLREZO_CACHED_WALLPAPERS_HD_" + WallpaperDetailPhotoviewActivity.this.wallpaperItems.get(0).getId();
                        localPath = wallpaperItems.get(0).getSmallImageUrl();
                    }
                }
                // The range tag follows the same branches as the cache key above and is what
                // findCachedFile receives to look up an existing file.
                String range = "";
                if (AppConfig.highQualityMode && AppTools.supportsHighQuality(getApplicationContext())) {
                    if (isUltraHd) {
                        range = "QHD";
                    } else if (isQhdPlus) {
                        range = "QHD";
                    } else if (isQhd) {
                        range = "QHD";
                    } else if (isFullHd) {
                        range = "QHD";
                    } else {
                        range = "FULLHD";
                    }
                } else {
                    if (isUltraHd) {
                        range = "QHD";
                    } else if (isQhdPlus) {
                        range = "QHD";
                    } else if (isQhd) {
                        range = "QHD";
                    } else if (isFullHd) {
                        range = "FULLHD";
                    } else {
                        range = "HD";
                    }

                }

                final String finalWallpaperCacheId = wallpaperCacheId;
                final String finalLocalPath = localPath;
                final String finalRange = range;
                String filePath = null;
                // 이미지 파일이 있을떄
                if (FileUtils.isStorageReady(activity)) {
                    filePath = AppTools.findCachedFile(getApplicationContext(), false, wallpaperItems.get(0).getId(), finalRange);
                }

                if (filePath != null) {
                    AppTools.logInfo("wallpaper", "캐시된 파일 발견 : " + filePath);
                } else {
                    // Receives the chosen URL, the cache key, progressHandler and the progress
                    // view; whatever path it returns, null included, is forwarded to
                    // resultHandler.
                    filePath = ImageCache.downloadImage(
                            getApplicationContext(),
                            finalLocalPath,
                            9,
                            finalWallpaperCacheId,
                            progressHandler,
                            downloadProgress);
                }

                // Views may only be touched on the main thread, so the result is posted to
                // resultHandler rather than applied here.
                Message msg = resultHandler.obtainMessage();
                msg.obj = filePath;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity starts finishing are dropped. Both progress
            // views are hidden whatever the outcome, which lets loadWallpaperImage start again.
            if (!activity.isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                    loadingDialog.dismiss();
                }

                String filePath = (String) msg.obj;
                if (filePath != null) {
                    setPendingImage(filePath);
                } else {
                    AppTools.showToast(getApplicationContext(), getString(R.string.error_dataloading));
                }

                loadingProgress.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    };

    private void setPendingImage(String filePath) {
        // Stores the path before displaying it so pendingPath always names the file currently
        // shown.
        pendingPath = filePath;
        displayImage(pendingPath, false);
    }

    private String getWallpaperIdExtra() {
        // Returns null when the extra is absent, which makes onCreate finish the activity.
        return getIntent().getStringExtra("tag_detail_id");
    }

    /**
     * 불러오기 실패다이얼로그
     */
    private void showNoDataDialog() {
        // The id is removed from the favorites before the dialog appears. The dialog is not
        // cancelable, so only its OK button closes it, and that finishes the activity.
        FavoriteStore.remove(getApplicationContext(), wallpaperId);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.detail_delete_imageinfo));
        alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    private void displayImage(String file, boolean isSolid) {
        // A null path skips loading but still makes the photo view visible. The plain file path is
        // parsed into a Uri for setImageURI, and update() makes the attacher re-read the new
        // drawable.
        if (file != null) {

            if (photoBitmap != null) {
                photoBitmap.recycle();
                photoBitmap = null;
            }
            File f = new File(file);
            photoView.setImageURI(Uri.parse(f.toString()));
            photoAttacher.update();
        }
        photoView.setVisibility(View.VISIBLE);
    }

    // custom loading dialog
    private void initLoadingDialog() {
        // The field check keeps repeated calls from building a second dialog. requestWindowFeature
        // must precede setContentView, or Android rejects the feature request. Cancelling the
        // dialog with Back finishes the activity.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WallpaperDetailPhotoviewActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The task is cancelled first so its onPostExecute does not run after the activity is
        // gone.
        cancelLoadTask();
        finish();
    }

    /**
     * cancel(true) may interrupt the running background thread, and nulling the field makes the
     * second call from onDestroy after onBackPressed do nothing.
     */
    void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels, recycles the bitmaps, dismisses the dialog so its window is not left attached
        // to a destroyed activity, then unbinds drawables; super.onDestroy runs last.
        cancelLoadTask();
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        if (solidBitmap != null) {
            solidBitmap.recycle();
            solidBitmap = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingProgress.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        ViewUtils.unbindDrawables(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 이미지 정보 로딩
     */
    private class DetailLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner is shown before the
            // request starts.
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            AppTools.logDebug("wallpaper", "doInBackground");

            // Example request: serverUrl + "getdetail.php?lang=eng&id=123" for a non-Korean locale
            // and id "123".
            isLoading = false;

            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.serverUrl);
            sb.append("getdetail.php");

            if (AppTools.isKorean(getApplicationContext())) {
                sb.append("?lang=kor");
            } else {
                sb.append("?lang=eng");
            }
            sb.append("&id=" + wallpaperId);

            String apiUrl = sb.toString();
            responseBody = HttpClient.get(apiUrl);
            String decodedStr;
            // Any body containing the text "error" maps to network_error before decryption is
            // tried. Otherwise a decrypt failure returns "decode_error", and a parse failure
            // returns "JSON_PARSER_ERROR".
            if (responseBody.contains("error")) {
                decodedStr = "network_error";
            } else if (responseBody.contains("network_error")) {
                decodedStr = "network_error";
            } else {
                try {
                    responseBody = CipherUtil.decrypt(responseBody, app.getCipherKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                if (wallpaperParser.parse(responseBody)) {
                    decodedStr = "result_ok";
                } else {
                    decodedStr = "JSON_PARSER_ERROR";
                }
            }

            return decodedStr;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the code from doInBackground and hides the spinner
            // first whatever the result.
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
            loadingProgress.setVisibility(View.GONE);

            if (result.equals("result_ok")) {
                // clone() copies the list itself, so later parser changes do not alter
                // wallpaperItems, though the WallpaperInfo objects are shared.
                wallpaperItems = (ArrayList<WallpaperInfo>) wallpaperParser.getItems().clone();

                // A successful response with no items is treated as a deleted image.
                if (wallpaperItems.size() == 0) { // 리스트가 없을때
                    showNoDataDialog();
                } else {
                    // Without a network the image is not downloaded and the activity stays open
                    // with only a toast.
                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                        loadWallpaperImage(2);
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.network_error_msg));
                    }
                    isLoading = true;
                }
            } else {
                // network_error picks its toast by current connectivity; every other code,
                // including decode_error and JSON_PARSER_ERROR, shows the JSON error toast. All
                // error cases finish the activity.
                if (result.equals("network_error")) {
                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                        AppTools.showToast(getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.network_error_msg));
                    }
                    finish();
                } else {
                    AppTools.showToast(getApplicationContext(), getString(R.string.json_error_msg));
                    finish();
                }
                AppTools.logDebug("wallpaper", "에러 발생 - " + result);

                isLoading = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


}
