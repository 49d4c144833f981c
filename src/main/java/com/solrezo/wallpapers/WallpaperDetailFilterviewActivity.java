/*
 * Shows the wallpaper named by the intent's id, previews it through a strip of colour filters, and
 * saves the result or hands it to another app. A "#" id is drawn as a solid colour; any other is
 * fetched and decrypted by WallpaperDetailLoadTask, downloaded or read from cache on a worker
 * thread, and passed by downloadHandler to loadFilterPreviews, which fills gpuImageView and builds
 * the strip. The Next button runs saveWallpaperNow, which posts the written path to saveHandler,
 * setHandler or setTypeHandler by type. Static per-filter arrays, selectedFilter, imagePath and
 * previewLoadMode link these steps, and initViews must run first.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.config.AppConfig;
import com.model.FavoriteItem;
import com.model.WallpaperInfo;
import com.android.volley.o;
import com.android.volley.p;
import com.android.volley.toolbox.l;
import com.android.volley.toolbox.t;
import com.android.volley.u;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AdHelper;
import com.utils.FavoriteStore;
import com.utils.ImageCache;
import com.utils.WallpaperListParser;
import crypto.util.CipherUtil;
import etc.tool.AppTools;
import etc.tool.FileUtils;
import etc.tool.HttpClient;
import etc.tool.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.a.a_2;
import jp.co.cyberagent.android.gpuimage.a.a_2.a_3;
import jp.co.cyberagent.android.gpuimage.a.a_2.c_2;
import jp.co.cyberagent.android.gpuimage.ae;
import jp.co.cyberagent.android.gpuimage.b_2.d;
import jp.co.cyberagent.android.gpuimage.b_2.g;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * Acts as the SeekBar listener that feeds filterAdjuster, and implements interface d, whose a(Uri)
 * callback here only logs the Uri.
 */
public class WallpaperDetailFilterviewActivity extends Activity
        implements SeekBar.OnSeekBarChangeListener, d {
    /**
     * Thumbnail ImageViews, one per filterTable index; after the filter passes each shows a bitmap
     * captured from the matching GPUImageView. They are static, so they outlive any single
     * instance, and onDestroy has to release what the arrays still hold.
     */
    private static ImageView[] filterThumbs;
    /**
     * Off-screen renderers, one per filter index, each given that filter and the small
     * previewBitmap. A slot is set to null once its view has been captured and detached in preview
     * mode 3, and onDestroy skips null slots.
     */
    private static GPUImageView[] filterGpuViews;
    /**
     * One RelativeLayout per filter cell, stacking the thumbnail, GPU view, spinner, name label
     * and checkmark; the capture passes call removeView on it to drop the GPU view.
     */
    private static RelativeLayout[] filterLayouts;
    /**
     * Per-cell spinners, hidden once that cell's thumbnail has been captured.
     */
    private static ProgressBar[] filterProgressBars;
    /**
     * Hand-off slots between reading a GPU view's rendered image and setting it on the thumbnail;
     * each slot is cleared right after use so the static array keeps no bitmap.
     */
    private static Bitmap[] filterBitmaps;
    /**
     * Strip-wide spinner, shown while thumbnails are rendered and hidden when the last pass
     * finishes.
     */
    private static ProgressBar filterLoadingBar;
    /**
     * Size of the first batch of thumbnails in preview mode 3 and the start index for
     * filterHandler; with the 21 filters built in initViews the second batch covers indices 5 to
     * 20.
     */
    private static final int PREVIEW_FILTER_COUNT = 5;
    /**
     * Small source image for every thumbnail, limited by showCropPreview so neither side exceeds
     * maxSize; static so FilterPreviewTask can read it.
     */
    private static Bitmap previewBitmap;
    /**
     * Only calls the superclass; closeActivity does the same, so either ends the screen.
     */
    @Override
    public void finish() {
        super.finish();
    }

    public void closeActivity() {
        super.finish();
    }

    /**
     * Tag for all AppTools log calls in this activity.
     */
    private static final String TAG = "wallpaper";
    /**
     * Value of the "tag_detail_type" extra for saving to the device; it equals typeSaveLocal, so
     * the result goes to saveHandler.
     */
    public static final int TYPE_SAVE = 1;
    /**
     * Marks a colour id such as "#FF8800", which onCreate routes to solid mode and
     * Color.parseColor turns into a fill colour.
     */
    private static final String HASH_SIGN = "#";
    /**
     * Pixel size of the files written for solid colours, used by both save variants whatever the
     * screen size.
     */
    private static final int WALLPAPER_WIDTH = 1080;
    private static final int WALLPAPER_HEIGHT = 1920;
    /**
     * Value of the "tag_detail_type" extra for setting a wallpaper; it equals typeSetHome, which
     * leads through setTypeHandler to the app chooser.
     */
    public static final int TYPE_SET = 2;
    /**
     * Filter names and types in strip order; an index into it is also the index into every
     * per-filter array and the value kept in selectedFilter. Rebuilt by each initViews.
     */
    private static FilterTable filterTable;

    /**
     * Ad settings; onCreate overwrites these defaults from AppConfig when its settings are loaded.
     * saveWallpaperNow requests an interstitial when the save count equals adFirstInterval or is a
     * multiple of adInterval, so with 1 and 6 that happens on counts 1, 6, 12 and 18.
     */
    private static boolean showAds = true;
    private static int adFirstInterval = 1;
    private static int adInterval = 6;
    /**
     * Placeholder image area that applyScreenSize sizes to the wallpaper's aspect ratio;
     * loadPreviewBitmap hides it when it shows gpuImageView or fails.
     */
    private ImageView detailImage;
    private LinearLayout filterListLayout;
    /**
     * Holds a single container, looked up by the resource name "filterLayout1"; createFilterList
     * appends every filter cell to it.
     */
    private LinearLayout[] filterLayout;
    /**
     * Checkmark overlays, one per filter index; updateFilterSelection shows only the one at
     * selectedFilter.
     */
    private ImageView[] filterCheckmarks;
    /**
     * Tasks for preview mode 4: previewTask renders the first thumbnails and then starts
     * refreshTask for the rest; cancelTasks cancels both.
     */
    private FilterPreviewTask previewTask;
    private FilterRefreshTask refreshTask;
    private Button setWallpaperButton;
    private Button setContactsButton;
    private Button saveWallpaperButton;
    private ImageView wallpaperIcon1;
    private ImageView wallpaperIcon2;
    private ImageView wallpaperIcon3;
    private ScrollView detailScrollView;
    private ImageView solidImage;

    /**
     * Created once in initViews and executed only from onCreate, since an AsyncTask instance can
     * run only once.
     */
    private WallpaperDetailLoadTask detailTask;
    private WallpaperListParser wallpaperParser;
    /**
     * Raw server response, replaced by its decrypted text before parsing.
     */
    private String detailJson;
    /**
     * Parsed detail items, replaced by a clone of the parser's list; the download, save and
     * preview code read only index 0.
     */
    private ArrayList<WallpaperInfo> wallpaperInfos;
    /**
     * Screen-sized colour fill shown in solid mode; recycled in onDestroy.
     */
    private Bitmap solidBitmap;
    /**
     * Device class string compared against "sd_device", "hd_device", "fullhd_device" and
     * "qhd_device" to choose preview URLs.
     */
    private String deviceType;
    /**
     * Full-size colour bitmap written by the save thread; recycled and cleared right after the
     * file is written.
     */
    private Bitmap solidWallpaperBitmap;
    /**
     * Created and loaded at most once per instance by loadInterstitialAd.
     */
    private InterstitialAd interstitialAd;
    /**
     * Application object; this activity registers with it in initViews, and it supplies the
     * decryption key for the detail response.
     */
    private WallpaperApplication app;
    /**
     * Circular percentage indicator; while it is visible, downloadAndSetWallpaper and
     * saveWallpaperNow ignore further calls.
     */
    private DeterminateCircleProgress downloadProgress;
    /**
     * Indeterminate spinner shown during the detail request and while saving.
     */
    private ProgressBar loadingProgress;
    /**
     * Dialog with the loading layout; cancelling it finishes the activity, and the result handlers
     * dismiss it if it is showing.
     */
    private Dialog loadingDialog;
    /**
     * Filter currently set on gpuImageView; setGpuFilter replaces it only with a filter of a
     * different class.
     */
    private ae currentGpuFilter;
    /**
     * Wraps currentGpuFilter so the SeekBar value can be passed on; rebuilt whenever the filter
     * changes.
     */
    private a_3 filterAdjuster;
    /**
     * Large filtered preview; its rendered image is what a filtered save writes to disk.
     */
    private GPUImageView gpuImageView;
    /**
     * Full preview decoded from imagePath and shown in gpuImageView; recycled before every new
     * decode and in onDestroy.
     */
    private Bitmap previewBitmapCopy;
    /**
     * ImageView that receives the small preview but is kept hidden.
     */
    private ImageView cropImage;
    /**
     * Path of the downloaded wallpaper file; ORIGINAL saves copy it byte for byte and low-memory
     * retries decode it again.
     */
    private String imagePath;
    /**
     * Id from the "tag_detail_id" extra: a colour string in solid mode, otherwise sent to the
     * server and used in file names.
     */
    private String wallpaperId;
    private Button backButton;
    private Button nextButton;
    /**
     * Set when the large preview cannot be decoded or filtered; thumbnail taps are then ignored.
     */
    private boolean previewFailed = false;
    private boolean previewReady = false;
    /**
     * Makes showInterstitialAd show at most one interstitial per instance.
     */
    private boolean interstitialShown = false;
    /**
     * Paths already handed to loadFilterPreviews; a path seen again is ignored so the strip is not
     * built twice. Cleared in onDestroy.
     */
    private List<String> savedPaths = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Same object as this, for use inside anonymous classes where this means the inner object.
     */
    private Activity activity = this;
    /**
     * Index into filterTable of the chosen filter; 0 is NORMAL, whose ORIGINAL type makes saves
     * copy the file instead of rendering it.
     */
    private int selectedFilter = 0;
    /**
     * Upper bound in pixels for each side of previewBitmap: 360 when the screen height is at least
     * 1720, otherwise applyScreenSize lowers it to defaultSize.
     */
    private int maxSize = 360;
    private final int defaultSize = 180;
    /**
     * True once the detail has loaded or a colour is shown; until then the Next button only shows
     * a wait or network toast.
     */
    private boolean detailLoaded;
    private boolean adPending;
    /**
     * Bundle key that carries the save type to setTypeHandler.
     */
    private final String setTypeKey = "SET_TYPE";
    /**
     * Save types: 0 ends in shareImage via setHandler, 1 saves to the device via saveHandler, 2
     * opens the app chooser and 3 the contacts app, both via setTypeHandler.
     */
    private final int typeNone = 0;
    private final int typeSaveLocal = 1;
    private final int typeSetHome = 2;
    private final int typeSetContact = 3;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only
     * requestContact closes the activity when the other app returns.
     */
    private final int requestSetWallpaper = 1001;
    private final int requestContact = 1005;
    /**
     * True for colour ids; saves then write a generated colour file and no download is made.
     */
    private boolean solidMode;
    /**
     * Screen tiers set by applyScreenSize from height alone: at least 1080, 1720, 2360 and 3640
     * pixels. A taller screen sets every lower flag too, so height 2560 gives isFullHd, isQhd and
     * is4K but not isUltra; the URL chains test the highest tier first.
     */
    private boolean isFullHd;
    private boolean isQhd;
    private boolean is4K;
    private boolean isUltra;
    /**
     * Receives download percentages in msg.what and shows them on downloadProgress.
     */
    private Handler progressHandler;
    private Handler downloadHandler;
    private Handler saveHandler;
    private Handler setHandler;
    private Handler setTypeHandler;

    /**
     * Selects one of five thumbnail strategies in showCropPreview and applyFilterPreviews; the
     * constructor sets 3, and a value outside 1 to 5 leaves the strip unrendered.
     */
    private int previewMode;

    /**
     * Finishes preview mode 4 for indices from PREVIEW_FILTER_COUNT up; reached through a message
     * sent by FilterRefreshTask.
     */
    private Handler filterHandler;

    /**
     * Records which decode in loadPreviewBitmap last succeeded: 1 full ARGB_8888, 2 RGB_565 at
     * full size, 3 RGB_565 at half size, 4 RGB_565 at sample 3. A low-memory reload starts one
     * step below the recorded mode.
     */
    private int previewLoadMode;
    /**
     * MIME type put on the ATTACH_DATA and share intents.
     */
    private final String imageMimeType;

    /**
     * Sets the initial state and builds the handlers. new Handler() binds to the Looper of the
     * calling thread, and activities are constructed on the main thread, so every handler built
     * here runs its messages there even when a worker thread sends them.
     */
    public WallpaperDetailFilterviewActivity() {
        detailLoaded = false;
        adPending = false;
        solidMode = false;
        isFullHd = false;
        isQhd = false;
        is4K = false;
        isUltra = false;
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is taken directly as the percentage to draw.
                downloadProgress.setPercent(msg.what);
            }
        };
        // Result of downloadAndSetWallpaper: a path starts the preview, null shows a loading
        // error.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages can arrive after finish; the views are left alone then.
                if (!activity.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    // Path of the cached or downloaded file, or null when neither worked.
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        // Builds the preview and filter strip once per path.
                        loadFilterPreviews(filePath);
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.error_dataloading));
                    }
                    loadingProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        };
        // Result of a local save: a path shows a confirmation dialog, "already saved" a toast, and
        // null a failure toast.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!activity.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    loadingProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    String filePath = (String) msg.obj;
                    // saveWallpaperNow posts the literal "already saved" when the target file
                    // exists, so a repeat save only shows a toast.
                    if (filePath != null && filePath.equals("already saved")) {
                        AppTools.showToast(getApplicationContext(), getString(R.string.already_saved));
                    } else if (filePath != null) {
                        // Asks the media scanner to index the new file so gallery apps list it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + filePath)));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.save_complete));
                        builder.setPositiveButton(activity.getString(R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK shows the interstitial if one is loaded and
                                        // closes the activity; setCancelable(false) leaves OK as
                                        // the only way out.
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                if (showAds) {
                                                    showInterstitialAd();
                                                }
                                                closeActivity();
                                            }
                                        };
                                        runOnUiThread(r);
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.save_fail));
                    }
                }
            }
        };
        // Result for type 0: a written file is scanned and shared, null shows a loading error.
        setHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!activity.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    loadingProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + filePath)));
                        // Sends the file with ACTION_SEND and finishes.
                        shareImage(filePath);
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.error_dataloading));
                    }
                }
            }
        };
        // Result for types 2 and 3: the written file goes to setWallpaperFromPath with its type.
        setTypeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!activity.isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    loadingProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    String filePath = (String) msg.obj;
                    // The save type travels in the Bundle under setTypeKey; setWallpaperFromPath
                    // acts only on 2 and 3.
                    Bundle data = msg.getData();
                    if (filePath != null) {
                        if (data != null) {
                            setWallpaperFromPath(filePath, data.getInt(setTypeKey));
                        }
                    } else {
                        AppTools.showToast(getApplicationContext(), getString(R.string.error_dataloading));
                    }
                }
            }
        };
        previewMode = 3;
        // Captures each GPU view from index PREVIEW_FILTER_COUNT up into its thumbnail, then
        // detaches the view. Each such slot must still hold its view, which is the case after
        // FilterPreviewTask, since that task detaches the first five views without clearing their
        // slots.
        filterHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                for (int i = PREVIEW_FILTER_COUNT; i < filterTable.filterNames.size(); i++) {
                    GPUImageView v1 = filterGpuViews[i];
                    ImageView v2 = filterThumbs[i];

                    // getImage returns the view's current filter output as a bitmap.
                    Bitmap bitmap = v1.getImage();

                    AppTools.logInfo(TAG, "tested : " + i + " - width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());
                    // The bitmap only passes through filterBitmaps and the slot is cleared at
                    // once, so the static array keeps no reference.
                    filterBitmaps[i] = bitmap;

                    v2.setVisibility(View.GONE);
                    v2.setImageBitmap(filterBitmaps[i]);
                    filterBitmaps[i] = null;
                    v2.setVisibility(View.VISIBLE);
                    filterGpuViews[i].setVisibility(View.GONE);
                    // Detaching the GPU view leaves the captured thumbnail as the cell's image.
                    filterLayouts[i].removeView(filterGpuViews[i]);

                    filterProgressBars[i].setVisibility(View.GONE);
                }

                filterLoadingBar.setVisibility(View.GONE);
                AppTools.logInfo(TAG, "q pass-6");
            }
        };
        previewLoadMode = 0;
        imageMimeType = "image/*";
    }

    /**
     * Creates the interstitial and requests an ad only the first time; later calls keep the
     * existing one. saveWallpaperNow calls it before a local save, so an ad may have loaded by the
     * time the save dialog is confirmed.
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // admob
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows nothing until the ad has loaded; AdHelper.onInterstitialShown is told before showing,
     * and interstitialShown blocks a second showing.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && !interstitialShown && interstitialAd.isLoaded()) {
            AdHelper.onInterstitialShown(getApplicationContext());
            interstitialAd.show();
            interstitialShown = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_filterview);

        // Requests a garbage collection before this screen's large bitmaps are created.
        System.gc();

        if (AppConfig.adSettingsLoaded) {
            showAds = AppConfig.showAds;
            adFirstInterval = AppConfig.adFirstInterval;
            adInterval = AppConfig.adInterval;
        }
        deviceType = AppTools.getDeviceType(this.getApplicationContext());
        prepareLoadingDialog();
        initViews();
        setClickListeners();
        AppConfig.load(getApplicationContext());
        AppConfig.loadSettings(getApplicationContext());
        wallpaperId = getDetailId();
        if (wallpaperId == null) {
            finish();
        } else if (wallpaperId.contains(HASH_SIGN)) {
            // a "#RRGGBB" id means a solid color wallpaper
            solidMode = true;
            // Solid mode needs no network; showSolidColorPreview sets detailLoaded so Next works
            // at once.
            showSolidColorPreview();
        } else {
            applyScreenSize();

            AppTools.logDebug(TAG, "setWallpaperID : " + wallpaperId);

            detailTask.execute();
        }
    }

    /**
     * Sets the tier flags from screen height, lowers maxSize on shorter screens, and sizes
     * detailImage from the optional "tag_width" and "tag_height" extras. Both branches give the
     * view a height of tagHeight times screenWidth over tagWidth: 1440 by 2560 on a 1080-wide
     * screen gives 0.75 and 1920 pixels, 720 by 1280 gives 1.5 and also 1920 pixels. Only a tag no
     * wider than the screen also switches to FIT_CENTER.
     */
    private void applyScreenSize() {
        Point point = AppTools.getScreenSize(getApplicationContext());
        float screenWidth = point.x;
        float screenHeight = point.y;

        if (screenHeight >= 1080) {
            isFullHd = true;
        } else {
            isFullHd = false;
        }
        if (screenHeight >= 1720) {
            isQhd = true;
        } else {
            isQhd = false;
        }
        if (screenHeight >= 2360) {
            is4K = true;
        } else {
            is4K = false;
        }
        if (screenHeight >= 3640) {
            isUltra = true;
        } else {
            isUltra = false;
        }

        // Only screens below the QHD tier use the smaller 180-pixel thumbnail source.
        if (!isUltra && !is4K && !isQhd) {
            maxSize = defaultSize;
        }

        // Both extras must be numeric, since Float.parseFloat throws on other text; without them
        // detailImage keeps its layout size.
        if (getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null) {
            float tagWidth = Float.parseFloat(getIntent().getStringExtra("tag_width"));
            float tagHeight = Float.parseFloat(getIntent().getStringExtra("tag_height"));

            AppTools.logDebug(TAG, "before w : " + tagWidth + "__ h : " + tagHeight);

            if (screenWidth < tagWidth) {
                float imageSizeScale = screenWidth / tagWidth;
                tagHeight *= imageSizeScale;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) tagHeight);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);

                detailImage.setLayoutParams(layoutParams);

                AppTools.logDebug(TAG, "resize!!!!");
            } else {
                detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                float imageSizeScale = screenWidth / tagWidth;

                tagHeight *= imageSizeScale;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) tagHeight);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
                detailImage.setLayoutParams(layoutParams);
            }

            AppTools.logDebug(TAG, "after     w : " + tagWidth + "__ h : " + tagHeight);
        }
    }

    /**
     * Builds filterTable with 21 entries in strip order, finds the views and allocates the static
     * per-filter arrays with room for 77 filters. The display names also end up in saved file
     * names, so renaming one changes which existing files a save finds. Creates detailTask but
     * does not run it.
     */
    private void initViews() {
        app = (WallpaperApplication) getApplication();
        app.registerActivity(activity);

        filterTable = new FilterTable();
        filterTable.add("NORMAL", c_2.ORIGINAL);
        filterTable.add("BRANNAN", c_2.I_BRANNAN);
        filterTable.add("HEFE", c_2.I_HEFE);
        filterTable.add("AMATORKA", c_2.LOOKUP_AMATORKA);
        filterTable.add("LOMO", c_2.I_LOMO);
        filterTable.add("XPROLL", c_2.I_XPROII);
        filterTable.add("HUDSON", c_2.I_HUDSON);
        filterTable.add("AMARO", c_2.I_AMARO);
        filterTable.add("SHARPNESS", c_2.SHARPEN);
        filterTable.add("TONECURVE", c_2.TONE_CURVE);
        filterTable.add("VIGNETTE", c_2.VIGNETTE);
        filterTable.add("SUTRO", c_2.I_SUTRO);
        filterTable.add("EARLYBIRD", c_2.I_EARLYBIRD);
        filterTable.add("NASHVILLE", c_2.I_NASHVILLE);
        filterTable.add("SIERRA", c_2.I_SIERRA);
        filterTable.add("WALDEN", c_2.I_WALDEN);
        filterTable.add("VALENCIA", c_2.I_VALENCIA);
        filterTable.add("RISE", c_2.I_RISE);
        filterTable.add("1977", c_2.I_1977);
        filterTable.add("MONOCHROME", c_2.MONOCHROME);
        filterTable.add("GRAYSCALE", c_2.GRAYSCALE);

        downloadProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

        backButton = (Button) findViewById(R.id.back);
        nextButton = (Button) findViewById(R.id.next);
        cropImage = (ImageView) findViewById(R.id.crop360Image);
        detailImage = (ImageView) findViewById(R.id.detailImage);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImageView.setVisibility(View.GONE);
        gpuImageView.getGPUImage().a(g.CENTER_CROP_NEW);
        filterListLayout = (LinearLayout) findViewById(R.id.filterListLayout);

        // Resolves "filterLayout1" by name; the loop runs once and fills the single slot.
        int i = 0;
        filterLayout = new LinearLayout[1];
        for (;i<1;i++) {
            String resId = "filterLayout" + String.valueOf(i+1);
            filterLayout[i] = ((LinearLayout) this.findViewById(
                    this.getResources().getIdentifier(resId, "id",
                            this.getPackageName()))) ;
        }

        // Each array must be at least as long as filterTable, since every pass indexes them up to
        // its size.
        filterCheckmarks = new ImageView[77];
        filterThumbs = new ImageView[77];
        filterGpuViews = new GPUImageView[77];
        filterLayouts = new RelativeLayout[77];
        filterProgressBars = new ProgressBar[77];
        filterBitmaps = new Bitmap[77];
        filterLoadingBar = (ProgressBar) findViewById(R.id.loadingProgress3);

        setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
        setContactsButton = (Button) findViewById(R.id.detailSetContacts);
        saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);
        wallpaperIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
        wallpaperIcon2 = (ImageView) findViewById(R.id.setwallpaperIcon2);
        wallpaperIcon3 = (ImageView) findViewById(R.id.setwallpaperIcon3);
        // Chooses Korean or English icon artwork by AppTools.isKorean.
        if (AppTools.isKorean(getApplicationContext())) {
            wallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon);
            wallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon);
            wallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon);
        } else {
            wallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon_eng);
            wallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon_eng);
            wallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon_eng);
        }
        detailScrollView = (ScrollView) findViewById(R.id.detailScrollView);
        solidImage = (ImageView) findViewById(R.id.detailSolidImage);
        wallpaperInfos = new ArrayList<>();
        wallpaperParser = new WallpaperListParser();
        detailTask = new WallpaperDetailLoadTask();
    }

    public void onStatusChanged(String filterName, String filePath) {

    }

    /**
     * Callback from interface d; only logs the Uri it receives.
     */
    @Override
    public void a(Uri uri) {
        AppTools.logInfo(TAG, "Saved : " + uri.toString());
    }

    /**
     * Swaps gpuImageView's filter and rebuilds filterAdjuster when there is no current filter, or
     * when the new one is non-null and of another class. A null argument, or one of the same class
     * as the current filter, leaves both untouched.
     */
    private void setGpuFilter(ae filter) {
        if (currentGpuFilter == null || (filter != null && !currentGpuFilter.getClass().equals(filter.getClass()))) {
            currentGpuFilter = filter;
            gpuImageView.setFilter(currentGpuFilter);
            filterAdjuster = new a_3(currentGpuFilter);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i2, boolean b) {
        if (filterAdjuster != null) {
            filterAdjuster.a(i2);
        }

        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    private void showImage(Uri uri) {
        gpuImageView.setImage(uri);
    }

    /**
     * One listener serves all five buttons. Back always finishes; the rest act only after
     * detailLoaded, and then only the next id starts a save, chosen by the "tag_detail_type" extra
     * with TYPE_SAVE as default.
     */
    private void setClickListeners() {

        View.OnClickListener l1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back) {
                    finish();
                } else if (detailLoaded) {
                    switch (v.getId()) {
                        case R.id.next:
                            switch (getIntent().getIntExtra("tag_detail_type", TYPE_SAVE)) {
                                case TYPE_SAVE: {
                                    // Local save needs the network; the server's save count is
                                    // reported before the save starts.
                                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                                        WallpaperDetailFilterviewActivity.this.shareSavedImage("savedcount");
                                        saveWallpaperNow(typeSaveLocal);
                                    } else {
                                        AppTools.showToast(getApplicationContext(),
                                                getString(R.string.network_error_msg));
                                    }
                                    break;
                                }
                                // Setting a wallpaper reports the use count; saveWallpaper makes
                                // the network check itself.
                                case TYPE_SET: {
                                    WallpaperDetailFilterviewActivity.this.shareSavedImage("usedcount");
                                    saveWallpaper(TYPE_SET);
                                    break;
                                }
                                // Type 3, the contact photo, saves without reporting a count.
                                case 3: {
                                    saveWallpaper(3);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // While the detail is still loading, an online user is told to wait; offline,
                    // the screen closes.
                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.wait_dataloading));
                    } else {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.network_error_msg));
                        finish();
                    }
                }
            }
        };
        backButton.setOnClickListener(l1);
        nextButton.setOnClickListener(l1);
        setWallpaperButton.setOnClickListener(l1);
        setContactsButton.setOnClickListener(l1);
        saveWallpaperButton.setOnClickListener(l1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == requestSetWallpaper) {
                AppTools.logDebug(TAG, "배경화면 설정 성공");
            } else if (requestCode == requestContact) {
                AppTools.logDebug(TAG, "연락처 사진 설정 성공");
            }
            AppTools.showToast(getApplicationContext(), getString(R.string.setting_complete));
        } else {
            AppTools.logDebug(TAG, "cancel");
        }
        // The activity closes once the contacts screen returns, or at once if it failed to start.
        if (requestCode == requestContact) {
            closeActivity();
        }
    }

    /**
     * Reports a save or use to the server once per wallpaper id. FavoriteStore.isCounted guards
     * it, and the id is marked as counted right after the background request starts rather than
     * after it answers, so a request that fails is not sent again. Colour ids are never reported.
     */
    private void shareSavedImage(String mode) {
        if (!solidMode) {
            if (FavoriteStore.isCounted(getApplicationContext(), wallpaperId)) {
                AppTools.logDebug(TAG, "이미 증가시킨 기록있음.");
            } else {
                final String type = mode;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a query such as "?type=savedcount&id=42"; the response is only
                        // logged.
                        String typeString = "?type=" + type;
                        String idString = "&id=" + wallpaperId;

                        AppTools.logDebug(TAG, "countApiResult :"
                                + HttpClient.fetchText("http://dev.example/api/wallpapers/count.php" + typeString + idString));
                    }
                });
                thread.start();
                FavoriteStore.markCounted(app, wallpaperId);
            }
        }
    }

    /**
     * Network guard for types 2 and 3 before saveWallpaperNow.
     */
    private void saveWallpaper(int type) {
        if (!AppTools.isNetworkAvailable(getApplicationContext())) {
            AppTools.showToast(getApplicationContext(), getString(R.string.network_error_msg));
        } else {
            saveWallpaperNow(type);
        }
    }

    /**
     * Decodes the file and sets it as the system wallpaper through setWallpaperBitmap.
     */
    public void setWallpaperFromFile(File wallpaperFile) {
        setWallpaperBitmap(BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath()));
    }

    /**
     * Same as setWallpaperFromFile but decodes a drawable resource id.
     */
    private void setWallpaperFromResource(int flag) {
        setWallpaperBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), flag));
    }

    /**
     * Scales the bitmap so its height matches the wallpaper manager's desired height, centres it
     * horizontally on a black canvas of the desired size, and sets that canvas. A 1440 by 2560
     * image for a desired 1080 by 1920 gives scale 0.75, width 1080 and offset 0; a 1080 by 1920
     * image for 2160 by 1920 gives scale 1 and offset 540, leaving black bars. Wider images are
     * cut at both sides.
     */
    private void setWallpaperBitmap(Bitmap bitmap) {
        WallpaperManager instance = WallpaperManager.getInstance(this);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int desiredMinimumWidth = instance.getDesiredMinimumWidth();
        int desiredMinimumHeight = instance.getDesiredMinimumHeight();

        float scale = (float) desiredMinimumHeight / height;

        int scaleWidth = (int) (Math.ceil((double) (width * scale)));
        Bitmap createBitmap = Bitmap.createBitmap(desiredMinimumWidth,
                desiredMinimumHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);

        canvas.drawRGB(0, 0, 0);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(Math.round(((float) desiredMinimumWidth - scaleWidth) / 2.0f), 0);

        canvas.drawBitmap(bitmap, matrix, null);
        try {
            // An IOException from setBitmap is only logged, so the success toast appears only when
            // the call returns normally.
            instance.setBitmap(createBitmap);
            AppTools.showToast(getApplicationContext(),
                    getString(R.string.setting_complete));
        } catch (IOException iOException) {
            AppTools.logDebug(TAG, "WallpaperManager rejected bitmap");
        }
    }

    private void setWallpaperFromPath(String filePath, int type) {
        AppTools.logDebug(TAG, "setWallpaper filePath : " + filePath);
        System.gc();
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(),
                    "com.solrezo.wallpapers.fileprovider",
                    new File(filePath)), imageMimeType);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), imageMimeType);
        }
        if (type == TYPE_SET) {
            launchShareTargets(intent);
        } else if (type == 3) {
            intent.putExtra("mimeType", imageMimeType);
            launchContactsTarget(intent);
        }
    }

    /**
     * Fills a bitmap as wide as the screen and as high as the screen minus 25, 48, 55 and 54 dp
     * with the id's colour. At density 3 on a 1080 by 1920 screen the 182 dp are 546 pixels,
     * giving 1080 by 1374. Color.parseColor throws on text it cannot read, so the id must be a
     * valid colour string.
     */
    private void showSolidColorPreview() {
        detailLoaded = true;
        detailScrollView.setVisibility(View.GONE);
        Resources resources = getResources();
        float scalePixel1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics());
        float scalePixel2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
        float scalePixel3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, resources.getDisplayMetrics());
        float scalePixel4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, resources.getDisplayMetrics());
        Point point = AppTools.getScreenSize(getApplicationContext());
        int p1 = point.x;
        int p2 = point.y - (int) (scalePixel4 + (scalePixel1 + scalePixel2 + scalePixel3));
        solidBitmap = Bitmap.createBitmap(p1, p2, Bitmap.Config.RGB_565);
        solidBitmap.eraseColor(Color.parseColor(wallpaperId));
        solidImage.setImageBitmap(solidBitmap);

        AppTools.logDebug(TAG, "단색모드 - " + wallpaperId);
    }

    /**
     * Writes a WALLPAPER_WIDTH × WALLPAPER_HEIGHT file of the colour; "#FF8800" becomes
     * SOLREZO_WALLPAPERS_FF8800. The bitmap stays in solidWallpaperBitmap so the caller can recycle
     * it. saveWallpaperNow uses this variant for every type except local save.
     */
    private String saveSolidWallpaper() {
        solidWallpaperBitmap = Bitmap.createBitmap(WALLPAPER_WIDTH,
                WALLPAPER_HEIGHT,
                Bitmap.Config.RGB_565);
        solidWallpaperBitmap.eraseColor(Color.parseColor(wallpaperId));
        String fileName = "SOLREZO_WALLPAPERS_" + wallpaperId.replace(HASH_SIGN, "");
        return FileUtils.saveBitmap(getApplicationContext(), fileName, solidWallpaperBitmap, 1);
    }

    /**
     * Same colour, size and file name as saveSolidWallpaper; only the last argument to
     * FileUtils.saveBitmap differs, 2 here against 1. saveWallpaperNow uses this variant for local
     * saves.
     */
    private String saveSolidWallpaperForSet() {
        solidWallpaperBitmap = Bitmap.createBitmap(WALLPAPER_WIDTH,
                WALLPAPER_HEIGHT,
                Bitmap.Config.RGB_565);
        solidWallpaperBitmap.eraseColor(Color.parseColor(wallpaperId));
        String fileName = "SOLREZO_WALLPAPERS_" + wallpaperId.replace(HASH_SIGN, "");
        return FileUtils.saveBitmap(getApplicationContext(), fileName, solidWallpaperBitmap, 2);
    }

    /**
     * Fetches the wallpaper file on a worker thread and posts its path, or null, to
     * downloadHandler. URL and cache file prefix depend on the save type, on high quality with
     * Wi-Fi, and on the screen tier, checked from isUltra down; crop-big mode swaps in a centre
     * URL and appends "_CENTER". A matching cached file is reused before anything is downloaded. A
     * visible downloadProgress means a fetch or save is running, and the call then does nothing.
     */
    private void downloadAndSetWallpaper(final int type) {
        if (downloadProgress.getVisibility() != View.VISIBLE) {
            // The indeterminate spinner is shown and hidden at once, leaving the circular
            // percentage view as the only indicator.
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            downloadProgress.setPercent(0);
            downloadProgress.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path;

                    // Three groups: types 2 and 3 take the last branch, type 1 the tiered
                    // local-save branch, and any other type the fixed large QHD file.
                    if (type != typeSetHome && type != typeSetContact) {
                        if (type == typeSaveLocal) {
                            String fileNamePartName;
                            String downUrl;
                            // For height 1280, where only isFullHd is set, high quality on Wi-Fi
                            // picks the medium URL under a QHD_ name, while otherwise it picks the
                            // small URL under an FHD_ name. For height 1920, where isQhd is set,
                            // the choice is the large or the medium URL, both under QHD_.
                            if (AppConfig.useHighQuality && AppTools.isWifiConnected(getApplicationContext())) {
                                if (isUltra) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getLargeUrl();
                                } else if (is4K) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getLargeUrl();
                                } else if (isQhd) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getLargeUrl();
                                } else if (isFullHd) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getMediumUrl();
                                } else {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getMediumUrl();
                                }
                                if (isCropBigMode()) {
                                    if (isUltra) {
                                        downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                    } else if (is4K) {
                                        downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                    } else if (isQhd) {
                                        downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                    } else if (isFullHd) {
                                        downUrl = wallpaperInfos.get(0).getCenterMediumUrl();
                                    } else {
                                        downUrl = wallpaperInfos.get(0).getCenterMediumUrl();
                                    }
                                    fileNamePartName += "_CENTER";
                                }
                            } else {
                                if (isUltra) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getLargeUrl();
                                } else if (is4K) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getLargeUrl();
                                } else if (isQhd) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getMediumUrl();
                                } else if (isFullHd) {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getSmallUrl();
                                } else {
                                    fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                    downUrl = wallpaperInfos.get(0).getSmallUrl();
                                }
                                if (isCropBigMode()) {
                                    if (isUltra) {
                                        downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                    } else if (is4K) {
                                        downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                    } else if (isQhd) {
                                        downUrl = wallpaperInfos.get(0).getCenterMediumUrl();
                                    } else if (isFullHd) {
                                        downUrl = wallpaperInfos.get(0).getCenterSmallUrl();
                                    } else {
                                        downUrl = wallpaperInfos.get(0).getCenterSmallUrl();
                                    }
                                    fileNamePartName += "_CENTER";
                                }
                            }

                            // Size label for the cache lookup; in every tier it pairs with the
                            // prefix chosen above, QHD_ with "QHD" and FHD_ with "FULLHD", so a
                            // file downloaded earlier is found again.
                            String optimizedSize;
                            if (AppConfig.useHighQuality && AppTools.isWifiConnected(getApplicationContext())) {
                                if (isUltra) {
                                    optimizedSize = "QHD";
                                } else if (is4K) {
                                    optimizedSize = "QHD";
                                } else if (isQhd) {
                                    optimizedSize = "QHD";
                                } else if (isFullHd) {
                                    optimizedSize = "QHD";
                                } else {
                                    optimizedSize = "FULLHD";
                                }
                            } else {
                                if (isUltra) {
                                    optimizedSize = "QHD";
                                } else if (is4K) {
                                    optimizedSize = "QHD";
                                } else if (isQhd) {
                                    optimizedSize = "QHD";
                                } else if (isFullHd) {
                                    optimizedSize = "FULLHD";
                                } else {
                                    optimizedSize = "FULLHD";
                                }
                            }

                            // Looks for an existing file by id, crop mode and size label; only a
                            // miss starts the download.
                            path = AppTools.findCachedWallpaper(getApplicationContext(),
                                    isCropBigMode(),
                                    wallpaperInfos.get(0).getId(),
                                    optimizedSize);
                            if (path != null) {
                                AppTools.logInfo(TAG, "캐시된 파일 발견 : " + path);
                            } else {
                                // Downloads into a file named from fileNamePartName while
                                // reporting progress through progressHandler; the result goes to
                                // downloadHandler, which treats null as failure.
                                path = ImageCache.download(getApplicationContext(),
                                        downUrl,
                                        9,
                                        fileNamePartName,
                                        progressHandler,
                                        downloadProgress);
                            }
                        } else {
                            // Other types always fetch the large image under the QHD_ prefix and
                            // look it up with the "QHD" label.
                            String fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                            String downUrl = wallpaperInfos.get(0).getLargeUrl();
                            if (isCropBigMode()) {
                                downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                fileNamePartName += "_CENTER";
                            }
                            path = AppTools.findCachedWallpaper(getApplicationContext(),
                                    isCropBigMode(),
                                    wallpaperInfos.get(0).getId(),
                                    "QHD");
                            if (path != null) {
                                AppTools.logInfo(TAG, "캐시된 파일 발견 : " + path);
                            } else {
                                path = ImageCache.download(getApplicationContext(),
                                        downUrl,
                                        9,
                                        fileNamePartName,
                                        progressHandler,
                                        downloadProgress);
                            }
                        }
                    } else {
                        // Setting types use one more tier than local save: ultra and 4K screens on
                        // high quality with Wi-Fi get 4K_ files, and the lowest tier without it
                        // gets HD_ files.
                        String fileNamePartName;
                        String downUrl;
                        if (AppConfig.useHighQuality && AppTools.isWifiConnected(getApplicationContext())) {
                            if (isUltra) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getLargeUrl();
                            } else if (is4K) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getLargeUrl();
                            } else if (isQhd) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getMediumUrl();
                            } else if (isFullHd) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getMediumUrl();
                            } else {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getSmallUrl();
                            }
                            // Only the ultra tier uses the extra-large centre URL.
                            if (isCropBigMode()) {
                                if (isUltra) {
                                    downUrl = wallpaperInfos.get(0).getCenterXLargeUrl();
                                } else if (is4K) {
                                    downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                } else if (isQhd) {
                                    downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                } else if (isFullHd) {
                                    downUrl = wallpaperInfos.get(0).getCenterMediumUrl();
                                } else {
                                    downUrl = wallpaperInfos.get(0).getCenterSmallUrl();
                                }
                                fileNamePartName += "_CENTER";
                            }
                        } else {
                            if (isUltra) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getLargeUrl();
                            } else if (is4K) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getLargeUrl();
                            } else if (isQhd) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getMediumUrl();
                            } else if (isFullHd) {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getSmallUrl();
                            } else {
                                fileNamePartName = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperInfos.get(0).getId();
                                downUrl = wallpaperInfos.get(0).getSmallUrl();
                            }
                            if (isCropBigMode()) {
                                if (isUltra) {
                                    downUrl = wallpaperInfos.get(0).getCenterXLargeUrl();
                                } else if (is4K) {
                                    downUrl = wallpaperInfos.get(0).getCenterLargeUrl();
                                } else if (isQhd) {
                                    downUrl = wallpaperInfos.get(0).getCenterMediumUrl();
                                } else if (isFullHd) {
                                    downUrl = wallpaperInfos.get(0).getCenterSmallUrl();
                                } else {
                                    downUrl = wallpaperInfos.get(0).getCenterSmallUrl();
                                }
                                fileNamePartName += "_CENTER";
                            }
                        }

                        // Labels pair with the prefixes above: 4K_ with "4K", QHD_ with "QHD",
                        // FHD_ with "FULLHD", HD_ with "HD".
                        String optimizedSize;
                        if (AppConfig.useHighQuality && AppTools.isWifiConnected(getApplicationContext())) {
                            if (isUltra) {
                                optimizedSize = "4K";
                            } else if (is4K) {
                                optimizedSize = "4K";
                            } else if (isQhd) {
                                optimizedSize = "QHD";
                            } else if (isFullHd) {
                                optimizedSize = "FULLHD";
                            } else {
                                optimizedSize = "FULLHD";
                            }
                        } else {
                            if (isUltra) {
                                optimizedSize = "4K";
                            } else if (is4K) {
                                optimizedSize = "QHD";
                            } else if (isQhd) {
                                optimizedSize = "FULLHD";
                            } else if (isFullHd) {
                                optimizedSize = "FULLHD";
                            } else {
                                optimizedSize = "HD";
                            }
                        }

                        path = AppTools.findCachedWallpaper(getApplicationContext(),
                                isCropBigMode(),
                                wallpaperInfos.get(0).getId(),
                                optimizedSize);
                        if (path != null) {
                            AppTools.logInfo(TAG, "캐시된 파일 발견 : " + path);
                        } else {
                            path = ImageCache.download(getApplicationContext(),
                                    downUrl,
                                    9,
                                    fileNamePartName,
                                    progressHandler,
                                    downloadProgress);
                        }
                    }
                    // Posted in every case, cache hit or download, so downloadHandler always hides
                    // the progress views.
                    Message msg = downloadHandler.obtainMessage();
                    msg.obj = path;
                    downloadHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * isSaved is true when the path has not been handled before. A new path is remembered, becomes
     * imagePath, is decoded into gpuImageView by loadPreviewBitmap and then drives the thumbnail
     * strip through createFilterList.
     */
    private void loadFilterPreviews(String filePath) {
        boolean isSaved = !savedPaths.contains(filePath);
        if(isSaved) {
            savedPaths.add(filePath);
            this.imagePath = filePath;
            loadPreviewBitmap(filePath, false);
            createFilterList((Bitmap) null, filePath);
        }
    }

    /**
     * Writes the wallpaper to be saved or shared on a worker thread and posts the path to a
     * handler chosen by type. Local saves of downloaded wallpapers also count towards ads: with
     * adFirstInterval 1 and adInterval 6 an interstitial is requested on counts 1, 6, 12 and so
     * on, if AdHelper allows it. Like downloadAndSetWallpaper, it does nothing while
     * downloadProgress is visible.
     */
    private void saveWallpaperNow(final int type) {
        if (downloadProgress.getVisibility() != View.VISIBLE) {
            if (type == typeSaveLocal) {
                if (!solidMode) {
                    if (showAds) {
                        AppConfig.saveCount += 1;
                        if (AppConfig.saveCount == WallpaperDetailFilterviewActivity.adFirstInterval || AppConfig.saveCount % WallpaperDetailFilterviewActivity.adInterval == 0) {
                            if (AdHelper.canShowInterstitial(getApplicationContext())) {
                                loadInterstitialAd();
                            }
                        }
                    }
                }
            }
            loadingProgress.setVisibility(View.VISIBLE);
            System.gc();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filePath = null;

                    // Solid mode writes a generated colour file; the bitmap is recycled right
                    // after so it is not kept between saves.
                    if (solidMode) {
                        if (type == typeSaveLocal) {
                            filePath = saveSolidWallpaperForSet();
                        } else {
                            filePath = saveSolidWallpaper();
                        }
                        // FileUtils.saveBitmap reports failure with the string "FILE_SAVE_ERROR",
                        // turned into null so the handlers show their failure toast.
                        if (filePath.equals("FILE_SAVE_ERROR")) {
                            AppTools.logDebug(TAG, "파일 저장 에러");
                            filePath = null;
                        }
                        if (solidWallpaperBitmap != null) {
                            solidWallpaperBitmap.recycle();
                            solidWallpaperBitmap = null;
                            System.gc();
                        }
                    } else if (type != TYPE_SET && type != 3) {
                        if (type == typeSaveLocal) {
                            // The name grows with mode and filter. For example, id 42 in crop-big
                            // mode with HEFE gives SOLREZO_WALLPAPERS_42_CENTER_FILTER_HEFE.jpg.
                            String fileNamePart = "SOLREZO_WALLPAPERS_" + wallpaperInfos.get(0).getId();
                            if (isCropBigMode()) {
                                fileNamePart += "_CENTER";
                            }
                            if (filterTable.filterTypes.get(selectedFilter) != c_2.ORIGINAL) {
                                fileNamePart += "_FILTER_" + filterTable.filterNames.get(selectedFilter).toUpperCase();
                            }

                            // Folder from ImageCache.getDirectory with 2, followed by the built
                            // name and ".jpg".
                            String picturePath = ImageCache.getDirectory(getApplicationContext(),
                                    2,
                                    fileNamePart) + fileNamePart + ".jpg";

                            AppTools.logDebug(TAG, "PATH : " + picturePath);
                            File wallpaperFile = new File(picturePath);
                            // An existing file means the same wallpaper, crop mode and filter were
                            // saved before; nothing is rewritten and saveHandler shows a toast.
                            if (wallpaperFile.exists()) {
                                filePath = "already saved";
                            } else {
                                // Creates missing parent folders before writing.
                                wallpaperFile.getParentFile().mkdirs();
                                // ORIGINAL copies the downloaded file byte for byte; other filters
                                // render gpuImageView with its current filter and compress the
                                // result as JPEG quality 85. A null imagePath leaves filePath
                                // null, which saveHandler reports as failure.
                                if (filterTable.filterTypes.get(selectedFilter) == c_2.ORIGINAL) {
                                    if (imagePath != null) {
                                        try {
                                            FileUtils.copyFile(new File(imagePath), new File(wallpaperFile.getPath()));
                                            filePath = wallpaperFile.getPath();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            AppTools.logInfo(TAG, "fail save file");
                                        }
                                    }
                                } else {
                                    try {
                                        writeJpeg(gpuImageView.getImage(), 85, wallpaperFile);
                                        filePath = wallpaperFile.getPath();
                                        AppTools.logInfo(TAG, "image saved (filterd) - width : "
                                                + gpuImageView.getImage().getWidth()
                                                + ", height : "
                                                + gpuImageView.getImage().getHeight());
                                    } catch (OutOfMemoryError oom) {
                                        oom.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file - OutOfMemory");
                                        AppTools.logInfo(TAG, "pass2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                        // free the GL image and reload the preview with less memory
                                        gpuImageView.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
                                        // Reloads imagePath one decode step smaller and reapplies
                                        // the selected filter before a single retry.
                                        loadPreviewBitmap(imagePath, true);

                                        try {
                                            writeJpeg(gpuImageView.getImage(), 85, wallpaperFile);
                                            filePath = wallpaperFile.getPath();
                                            AppTools.logInfo(TAG, "pass2 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                        } catch (OutOfMemoryError oom2) {
                                            oom2.printStackTrace();
                                            AppTools.logInfo(TAG, "fail save file - OutOfMemory2");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            AppTools.logInfo(TAG, "fail save file");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file");
                                    }
                                }
                                AppTools.logInfo(TAG, "saved : " + filePath);
                            }
                        } else {
                            String fileNamePart = "SOLREZO_WALLPAPERS_" + wallpaperInfos.get(0).getId();
                            if (isCropBigMode()) {
                                fileNamePart += "_CENTER";
                            }
                            if (filterTable.filterTypes.get(selectedFilter) != c_2.ORIGINAL) {
                                String filteredName = fileNamePart + "_FILTER_" + filterTable.filterNames.get(selectedFilter).toUpperCase();
                            }
                        }
                    } else {
                        // Setting and contact types write into the folder from getDirectory with
                        // 1, named by tier like the downloads without high quality. Id 42 on a
                        // 2560-high screen in crop-big mode with HEFE gives
                        // SOLREZO_CACHED_WALLPAPERS_QHD_42_CENTER_FILTER_HEFE.jpg.
                        String cachedPartName = "SOLREZO_CACHED_WALLPAPERS_";
                        if (isUltra) {
                            cachedPartName += "4K_";
                        } else if (is4K) {
                            cachedPartName += "QHD_";
                        } else if (isQhd) {
                            cachedPartName += "FHD_";
                        } else if (isFullHd) {
                            cachedPartName += "FHD_";
                        } else {
                            cachedPartName += "HD_";
                        }
                        cachedPartName += wallpaperInfos.get(0).getId();
                        if (isCropBigMode()) {
                            cachedPartName += "_CENTER";
                        }
                        if (filterTable.filterTypes.get(selectedFilter) != c_2.ORIGINAL) {
                            cachedPartName += "_FILTER_" + filterTable.filterNames.get(selectedFilter).toUpperCase();
                        }

                        String picturePath = ImageCache.getDirectory(getApplicationContext(),
                                1,
                                cachedPartName) + cachedPartName + ".jpg";
                        AppTools.logDebug(TAG, "PATH : " + picturePath);
                        File wallpaperFile = new File(picturePath);
                        // An existing file is reused as it is and its path returned, unlike local
                        // save, which reports "already saved".
                        if (wallpaperFile.exists()) {
                            filePath = wallpaperFile.getPath();
                        } else {
                            wallpaperFile.getParentFile().mkdirs();
                            if (filterTable.filterTypes.get(selectedFilter) == c_2.ORIGINAL) {
                                if (imagePath != null) {
                                    try {
                                        FileUtils.copyFile(new File(imagePath), new File(wallpaperFile.getPath()));
                                        filePath = wallpaperFile.getPath();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file");
                                    }
                                }
                            } else {
                                try {
                                    // Filtered output gets up to three attempts on
                                    // OutOfMemoryError: quality 90, then 90 after one smaller
                                    // reload, then 85 after another. Each reload goes through
                                    // loadPreviewBitmap, which steps previewLoadMode down.
                                    writeJpeg(gpuImageView.getImage(), 90, wallpaperFile);
                                    filePath = wallpaperFile.getPath();
                                } catch (OutOfMemoryError oom) {
                                    oom.printStackTrace();
                                    AppTools.logInfo(TAG, "fail save file - OutOfMemory");
                                    AppTools.logInfo(TAG, "pass2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                    gpuImageView.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

                                    loadPreviewBitmap(imagePath, true);

                                    try {
                                        writeJpeg(gpuImageView.getImage(), 90, wallpaperFile);
                                        filePath = wallpaperFile.getPath();
                                        AppTools.logInfo(TAG, "pass2 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    } catch (OutOfMemoryError oom2) {
                                        oom2.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file - OutOfMemory2");
                                        AppTools.logInfo(TAG, "pass3 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                                        gpuImageView.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

                                        loadPreviewBitmap(imagePath, true);

                                        try {
                                            writeJpeg(gpuImageView.getImage(), 85, wallpaperFile);
                                            filePath = wallpaperFile.getPath();
                                            AppTools.logInfo(TAG, "pass3 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                        } catch (OutOfMemoryError oom3) {
                                            oom3.printStackTrace();
                                            AppTools.logInfo(TAG, "fail save file - OutOfMemory2");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            AppTools.logInfo(TAG, "fail save file");
                                        }
                                    } catch (IOException e) {
                                        // An IOException on the second attempt clears filePath so
                                        // the handler reports failure.
                                        filePath = null;
                                        e.printStackTrace();
                                        AppTools.logInfo(TAG, "fail save file");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    AppTools.logInfo(TAG, "fail save file");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppTools.logInfo(TAG, "fail save file");
                                }
                            }
                        }
                    }

                    // Type 1 goes to saveHandler, 0 to setHandler, any other type to
                    // setTypeHandler with the type in a Bundle.
                    if (type == typeSaveLocal) {
                        Message msg = saveHandler.obtainMessage();
                        msg.obj = filePath;
                        saveHandler.sendMessage(msg);
                    }
                    else if (type == typeNone) {
                        Message msg = setHandler.obtainMessage();
                        msg.obj = filePath;
                        setHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = setTypeHandler.obtainMessage();
                        msg.obj = filePath;
                        Bundle bundle = new Bundle();
                        bundle.putInt(setTypeKey, type);
                        msg.setData(bundle);
                        setTypeHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * True when FavoriteStore holds the id.
     */
    private boolean isAlreadySaved(String id) {
        return FavoriteStore.contains(getApplicationContext(), id);
    }

    /**
     * A null result ends the activity in onCreate.
     */
    private String getDetailId() {
        return getIntent().getStringExtra("tag_detail_id");
    }

    /**
     * Compares the "tag_detail_cropbigmode" extra with "true"; the extra must be present whenever
     * a downloaded wallpaper is handled, because calling equals on a missing extra throws
     * NullPointerException.
     */
    private boolean isCropBigMode() {
        return getIntent().getStringExtra("tag_detail_cropbigmode").equals("true");
    }

    /**
     * Used when the server returns no item for the id: drops the id from the favourites, then
     * shows a notice that cannot be cancelled and finishes the activity on OK.
     */
    private void showDeleteDialog() {
        FavoriteStore.remove(getApplicationContext(), wallpaperId);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.detail_delete_imageinfo));
        dialog.setPositiveButton(getString(R.string.dialog_ok),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        finish();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onWallpaperInfoLoaded(WallpaperInfo wallpaperInfo) {
        onDetailReady();
    }

    public void onDetailReady() {

    }

    /**
     * Builds one cell per filterTable entry and appends it to filterLayout[0]: a RelativeLayout
     * stacking the thumbnail ImageView, a GPUImageView, a spinner, the filter name and a hidden
     * checkmark, each stored in the static arrays at the filter's index. Then marks the selected
     * cell and starts thumbnail rendering from the file at path.
     */
    private void createFilterList(Bitmap bitmap, String path) {
        AppTools.logDebug(TAG, "createFilterlistLayout");

        for (int i = 0; i < filterTable.filterNames.size(); i++) {
            Resources r = getResources();
            float leftMarginPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            float widthPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            float rightMarginPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            float normalPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            Point point = AppTools.getScreenSize(getApplicationContext());

            // Cell width is the screen width minus 30 dp of margins, divided by 4.4, so about four
            // and a half cells fit; height is 1.77 times the width. At density 3 on a 1080-wide
            // screen: (1080 − 90) / 4.4 = 225 pixels wide and 398 high.
            int imageWidth = (int) ((point.x - (int) (leftMarginPixels + widthPixels + rightMarginPixels + normalPad)) / 4.4f);

            ImageView imageView = new ImageView(this);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    imageWidth, (int) (imageWidth * 1.77));
            if (deviceType.equals("qhd_device")) {
                imageParams = new LinearLayout.LayoutParams(
                        imageWidth, (int) (imageWidth * 1.77));
            }
            imageParams.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);

            imageView.setLayoutParams(imageParams);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xff666666);

            final int index = i;
            // A tap on another filter records it, moves the checkmark and reapplies the filter to
            // the existing large preview; the null path makes loadPreviewBitmap skip decoding.
            // Taps are ignored after a preview failure or on the selected filter.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewFailed || selectedFilter == index) {
                        return;
                    }
                    AppTools.logDebug(TAG, "filter change : " + index);
                    System.gc();
                    selectedFilter = index;
                    updateFilterSelection();

                    loadPreviewBitmap(null, false);
                }
            });
            // Tints the thumbnail white at low alpha while pressed and clears it on release or
            // cancel; returning false lets the click listener still fire.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView iv = (ImageView) v;
                    if (iv.getDrawable() != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            iv.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
                            iv.invalidate();
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            iv.getDrawable().clearColorFilter();
                            iv.invalidate();
                        }
                    }
                    return false;
                }
            });

            LinearLayout layout = new LinearLayout(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    imageWidth, (int) (imageWidth * 1.77));
            if (deviceType.equals("qhd_device")) {
                params = new LinearLayout.LayoutParams(
                        imageWidth, (int) (imageWidth * 1.77));
            }
            params.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
            layout.setLayoutParams(params);

            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            relativeLayout.addView(imageView);
            // Stored at the filter's index so the capture passes and onDestroy can reach each
            // cell.
            filterThumbs[i] = imageView;


            GPUImageView glView = new GPUImageView(this);

            LinearLayout.LayoutParams glParams = new LinearLayout.LayoutParams(
                    imageWidth, (int) (imageWidth * 1.77));
            if (deviceType.equals("qhd_device")) {
                glParams = new LinearLayout.LayoutParams(
                        imageWidth, (int) (imageWidth * 1.77));
            }
            glParams.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
            glView.setLayoutParams(glParams);

            glView.setBackgroundColor(0xff666666);
            glView.setClickable(false);
            glView.getGPUImage().a(g.CENTER_CROP_NEW);
            relativeLayout.addView(glView);
            filterGpuViews[i] = glView;


            // One 10 by 10 grey bitmap fills both views until a real thumbnail arrives.
            Bitmap emptyImage = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            emptyImage.eraseColor(0xff666666);
            imageView.setImageBitmap(emptyImage);
            glView.setImage(emptyImage);

            ProgressBar progressBar = new ProgressBar(this);
            float imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
            float progressSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
            float progressRightMarginSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            float progressTopMarginSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
            progressBar.setLayoutParams(new RelativeLayout.LayoutParams((int) imageSize, (int) progressSizePx));


            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            paramsProgress.topMargin = (int) progressTopMarginSize;
            paramsProgress.rightMargin = (int) progressRightMarginSize;
            paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(paramsProgress);


            progressBar.setClickable(false);
            relativeLayout.addView(progressBar);
            filterProgressBars[i] = progressBar;


            TextView textView = new TextView(this);

            float filterNameBoxWidth = imageParams.width;
            float filterNameBoxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            float filterNameBoxMargen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            float filterNameBoxMargenTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());

            textView.setLayoutParams(new RelativeLayout.LayoutParams((int) filterNameBoxWidth, (int) filterNameBoxHeight));
            RelativeLayout.LayoutParams paramsFilterName = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            paramsFilterName.topMargin = (int) filterNameBoxMargenTop;
            paramsFilterName.leftMargin = (int) filterNameBoxMargen;
            paramsFilterName.rightMargin = (int) filterNameBoxMargen;
            paramsFilterName.bottomMargin = (int) filterNameBoxMargen;
            textView.setLayoutParams(paramsFilterName);

            // Larger label text on large screens.
            if( AppTools.isLargeScreen(getApplicationContext()) ){
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFFcccccc);
            textView.setBackgroundColor(0xFF555555);
            textView.setText(filterTable.filterNames.get(i));
            relativeLayout.addView(textView);

            ImageView checkImage = new ImageView(this);

            float checkImageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
            float checkImageSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
            float checkImageRightMarginSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            float checkImageTopMarginSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
            checkImage.setLayoutParams(new RelativeLayout.LayoutParams((int) checkImageSize, (int) checkImageSizePx));


            RelativeLayout.LayoutParams paramsCheckMark = (RelativeLayout.LayoutParams) checkImage.getLayoutParams();
            paramsCheckMark.topMargin = (int) checkImageTopMarginSize;
            paramsCheckMark.rightMargin = (int) checkImageRightMarginSize;
            paramsCheckMark.addRule(RelativeLayout.CENTER_IN_PARENT);
            checkImage.setLayoutParams(paramsCheckMark);

            checkImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkImage.setBackgroundResource(R.drawable.checkmark_alt);
            checkImage.setVisibility(View.GONE);
            filterCheckmarks[i] = checkImage;

            relativeLayout.addView(checkImage);

            filterLayouts[i] = relativeLayout;

            layout.addView(relativeLayout, relativeParams);

            // Cells are added in filterTable order, so position in the strip equals the filter
            // index.
            filterLayout[0].addView(layout);
        }
        // Must follow the loop, since it reads a checkmark for every index.
        updateFilterSelection();

        // bottom preview
        showFilterPreview(path);
    }

    // bottom preview
    private void showFilterPreview(String path) {
        System.gc();

        Bitmap bitmap = null;

        if (path != null) {
            Bitmap sizedBitmap = null;

            AppTools.logInfo(TAG, "하단 썸네일용 이미지 - use file : " + path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                try {
                    options.inSampleSize = 3;
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError oom2) {
                    oom2.printStackTrace();
                    bitmap = null;
                }
            }

            if (bitmap == null) {
                AppTools.logDebug(TAG, "err99-1");
                loadCropPreview();
            } else {
                sizedBitmap = AppTools.resizeBitmap(bitmap, maxSize);
                bitmap.recycle();

                if (sizedBitmap != null) {
                    showCropPreview(sizedBitmap);
                } else {
                    AppTools.logDebug(TAG, "err99-2");
                    loadCropPreview();
                }
            }
        } else {
            loadCropPreview();
        }
    }

    /**
     * Stores the thumbnail source, shrinking it again if either side exceeds maxSize, and starts
     * applyFilterPreviews. All five previewMode values make the same call, so the mode only
     * matters inside applyFilterPreviews; any other value renders nothing.
     */
    private void showCropPreview(Bitmap bitmap) {
        cropImage.setImageBitmap(bitmap);
        // cropImage gets the bitmap but stays hidden.
        cropImage.setVisibility(View.GONE);

        previewBitmap = bitmap;

        if (previewBitmap.getWidth() > maxSize || previewBitmap.getHeight() > maxSize) {
            previewBitmap = AppTools.resizeBitmap(previewBitmap, maxSize);
        }

        if (previewMode == 1) {
            applyFilterPreviews(previewBitmap, null);
        } else if (previewMode == 2) {
            applyFilterPreviews(previewBitmap, null);
        } else if (previewMode == 3) {
            applyFilterPreviews(previewBitmap, null);
        } else if (previewMode == 4) {
            applyFilterPreviews(previewBitmap, null);
        } else if (previewMode == 5) {
            applyFilterPreviews(previewBitmap, null);
        }
    }

    /**
     * Downloads a preview image when no usable local decode exists: sd_device and hd_device get
     * the plain preview URL, every other device class the HD one. Success passes the bitmap to
     * showCropPreview; failure clears cropImage and shows a loading or network toast depending on
     * connectivity.
     */
    private void loadCropPreview() {
        String optimizedCropUrl;

        if (deviceType.equals("sd_device")) {
            optimizedCropUrl = wallpaperInfos.get(0).getPreviewUrl();
        } else if (deviceType.equals("hd_device")) {
            optimizedCropUrl = wallpaperInfos.get(0).getPreviewUrl();
        } else if (deviceType.equals("fullhd_device")) {
            optimizedCropUrl = wallpaperInfos.get(0).getPreviewHdUrl();
        } else { // qhd_device
            optimizedCropUrl = wallpaperInfos.get(0).getPreviewHdUrl();
        }

        AppTools.logDebug(TAG, "썸네일 프리뷰용 이미지 추가 다운로드 필요 : " + optimizedCropUrl);

        final o queue = t.a(this);
        final String urlCopy = optimizedCropUrl;
        l request = new l(
                optimizedCropUrl,
                new p.b_2<Bitmap>() {
                    @Override
                    public void a(Bitmap bitmap) {
                        AppTools.logDebug(TAG, "crop360 loaded : " + urlCopy);
                        showCropPreview(bitmap);
                        queue.d().b();
                    }
                },
                0,
                0,
                cropImage.getScaleType(),
                Bitmap.Config.ARGB_8888,
                new p.a_2() {
                    @Override
                    public void a(u volleyError) {
                        cropImage.setImageBitmap(null);
                        if (AppTools.isNetworkAvailable(getApplicationContext())) {
                            AppTools.showToast(getApplicationContext(),
                                    getString(R.string.error_dataloading));
                        } else {
                            AppTools.showToast(getApplicationContext(),
                                    getString(R.string.network_error_msg));
                        }
                    }
                }
        );

        queue.a(request);
    }

    // bottom preview
    private void applyFilterPreviews(final Bitmap bitmap, String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (previewMode == 1) {
                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                        GPUImageView v1 = filterGpuViews[i];
                        ImageView v2 = filterThumbs[i];

                        v1.setImage(bitmap);
                        applyFilterToView(i, v1, bitmap, null, v2);
                        filterProgressBars[i].setVisibility(View.GONE);
                    }
                } else if (previewMode == 2) {
                    // Mode 2: one message to this handler, sent from a new thread, sets every
                    // filter and image and then captures all thumbnails in one go.
                    filterLoadingBar.setVisibility(View.VISIBLE);

                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AppTools.logInfo(TAG, "q pass-0");
                            for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                GPUImageView v1 = filterGpuViews[i];
                                ImageView v2 = filterThumbs[i];

                                v2.setVisibility(View.GONE);

                                // The first five GPU views are hidden while their filter and image
                                // change and shown again after the loop; the others keep their
                                // visibility.
                                if (i < 5) {
                                    v1.setVisibility(View.GONE);
                                }

                                applyFilterToView(i, v1, bitmap, null, v2);
                                v1.setImage(bitmap);
                            }

                            for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                GPUImageView v1 = filterGpuViews[i];
                                if (i < 5) {
                                    v1.setVisibility(View.VISIBLE);
                                }
                            }

                            AppTools.logInfo(TAG, "q pass-2");

                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.logInfo(TAG, "q pass-3");

                                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                        GPUImageView v1 = filterGpuViews[i];
                                        Bitmap image = v1.getImage();
                                        AppTools.logInfo(TAG, "tested : " + i + " - width : " + image.getWidth() + ", height : " + image.getHeight());
                                        filterBitmaps[i] = image;
                                    }

                                    AppTools.logInfo(TAG, "q pass-4");

                                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                        ImageView v2 = filterThumbs[i];
                                        v2.setVisibility(View.GONE);
                                        v2.setImageBitmap(filterBitmaps[i]);
                                        filterBitmaps[i] = null;
                                    }

                                    AppTools.logInfo(TAG, "q pass-5");

                                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                        filterThumbs[i].setVisibility(View.VISIBLE);
                                        filterGpuViews[i].setVisibility(View.GONE);
                                        filterLayouts[i].removeView(filterGpuViews[i]);
                                        filterProgressBars[i].setVisibility(View.GONE);
                                    }

                                    filterLoadingBar.setVisibility(View.GONE);
                                    AppTools.logInfo(TAG, "q pass-6");
                                }
                            };

                            // Called from the main thread, runOnUiThread runs r at once, inside
                            // this message.
                            runOnUiThread(r);

                            AppTools.logInfo(TAG, "q pass-9");
                        }
                    };


                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    };

                    thread.start();
                    AppTools.logInfo(TAG, "q pass-99");
                } else if (previewMode == 3) {
                    // Mode 3 runs in two messages. The first sets every filter and image, captures
                    // the first five cells at once, then sends a second message from another
                    // thread; the main thread handles it only after the current message returns,
                    // so the first five thumbnails can be drawn before the rest are captured.
                    filterLoadingBar.setVisibility(View.VISIBLE);

                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Start time for the total filtering time logged after the second
                            // batch.
                            final long start = System.currentTimeMillis();
                            AppTools.logInfo(TAG, "q pass-0");
                            for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                GPUImageView v1 = filterGpuViews[i];
                                ImageView v2 = filterThumbs[i];

                                v2.setVisibility(View.GONE);

                                if (i < PREVIEW_FILTER_COUNT) {
                                    v1.setVisibility(View.GONE);
                                }
                                applyFilterToView(i, v1, bitmap, null, v2);
                                v1.setImage(bitmap);
                            }

                            for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                GPUImageView v1 = filterGpuViews[i];
                                if (i < PREVIEW_FILTER_COUNT) {
                                    v1.setVisibility(View.VISIBLE);
                                }
                            }

                            AppTools.logInfo(TAG, "q pass-2");

                            // first the visible thumbnails
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.logInfo(TAG, "q pass-3");

                                    // Indices 0 to 4: read each rendered image, place it in the
                                    // thumbnail, give the GPU view a 10 by 10 image, detach it and
                                    // null its slot so onDestroy skips it.
                                    for (int i = 0; i < PREVIEW_FILTER_COUNT; i++) {
                                        AppTools.logInfo(TAG, "test-1 : " + i);
                                        GPUImageView v1 = filterGpuViews[i];
                                        AppTools.logInfo(TAG, "test-2 : " + i);
                                        Bitmap image = v1.getImage();
                                        AppTools.logInfo(TAG, "tested : " + i + " - width : " + image.getWidth() + ", height : " + image.getHeight());
                                        filterBitmaps[i] = image;
                                        AppTools.logInfo(TAG, "test-3 : " + i);
                                    }
                                    AppTools.logInfo(TAG, "q pass-4");

                                    for (int i = 0; i < PREVIEW_FILTER_COUNT; i++) {
                                        ImageView v2 = filterThumbs[i];
                                        v2.setVisibility(View.GONE);
                                        v2.setImageBitmap(filterBitmaps[i]);
                                        filterBitmaps[i] = null;
                                        v2.setVisibility(View.VISIBLE);

                                        filterGpuViews[i].setVisibility(View.GONE);
                                        filterGpuViews[i].setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
                                        filterLayouts[i].removeView(filterGpuViews[i]);
                                        filterProgressBars[i].setVisibility(View.GONE);
                                        filterGpuViews[i] = null;
                                    }

                                    AppTools.logInfo(TAG, "q pass-6");
                                }
                            };

                            runOnUiThread(r);

                            AppTools.logInfo(TAG, "q pass-11");

                            // then the remaining thumbnails
                            final Handler nextHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Runnable r2 = new Runnable() {
                                        @Override
                                        public void run() {
                                            AppTools.logInfo(TAG, "q pass-3");
                                            for (int i = PREVIEW_FILTER_COUNT; i < filterTable.filterNames.size(); i++) {
                                                GPUImageView v1 = filterGpuViews[i];
                                                ImageView v2 = filterThumbs[i];
                                                Bitmap image = v1.getImage();
                                                AppTools.logInfo(TAG, "tested : " + i + " - width : " + image.getWidth() + ", height : " + image.getHeight());
                                                filterBitmaps[i] = image;

                                                v2.setVisibility(View.GONE);
                                                v2.setImageBitmap(filterBitmaps[i]);
                                                filterBitmaps[i] = null;
                                                v2.setVisibility(View.VISIBLE);
                                                filterGpuViews[i].setVisibility(View.GONE);
                                                v1.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
                                                filterLayouts[i].removeView(filterGpuViews[i]);
                                                filterProgressBars[i].setVisibility(View.GONE);
                                                // The strip spinner stays on through the loop and is
                                                // hidden after it.
                                                filterLoadingBar.setVisibility(View.VISIBLE);
                                                filterGpuViews[i] = null;
                                            }

                                            filterLoadingBar.setVisibility(View.GONE);
                                            AppTools.logInfo(TAG, "q pass-6");
                                            AppTools.logInfo(TAG, "preview filttering time : " + (System.currentTimeMillis() - start));
                                        }
                                    };

                                    runOnUiThread(r2);

                                    AppTools.logInfo(TAG, "q pass-29");
                                }
                            };

                            AppTools.logInfo(TAG, "q pass-93");
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    AppTools.logInfo(TAG, "q pass-90");
                                    Message msg = nextHandler.obtainMessage();
                                    nextHandler.sendMessage(msg);
                                    AppTools.logInfo(TAG, "q pass-91");
                                }
                            };

                            thread.start();

                            AppTools.logInfo(TAG, "q pass-9");
                        }
                    };

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    };

                    thread.start();
                    AppTools.logInfo(TAG, "q pass-99");
                } else if (previewMode == 4) {
                    // Mode 4 restarts FilterPreviewTask on the UI thread, cancelling any earlier
                    // one; that task captures the first five cells and chains FilterRefreshTask,
                    // whose message to filterHandler captures the rest.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            AppTools.logInfo(TAG, "q pass-B1");
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.logInfo(TAG, "q pass-C1");

                                    if (previewTask != null) {
                                        previewTask.cancel(true);
                                        previewTask = null;
                                    }
                                    previewTask = new FilterPreviewTask();
                                    previewTask.execute();

                                    AppTools.logInfo(TAG, "q pass-C9");
                                }
                            };
                            runOnUiThread(r);

                            AppTools.logInfo(TAG, "q pass-B9");
                        }
                    };
                    thread.start();
                } else if (previewMode == 5) {
                    // Mode 5 sets every filter and image now and captures all thumbnails in a
                    // runnable posted from a new thread, so the capture runs in a later turn of
                    // the main thread.
                    filterLoadingBar.setVisibility(View.VISIBLE);

                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                        GPUImageView v1 = filterGpuViews[i];
                        ImageView v2 = filterThumbs[i];

                        v1.setImage(bitmap);
                        applyFilterToView(i, v1, bitmap, null, v2);
                    }

                    AppTools.logInfo(TAG, "q pass-R1");
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            AppTools.logInfo(TAG, "q pass-R2");
                            AppTools.logInfo(TAG, "q pass-B1");
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.logInfo(TAG, "q pass-C1");
                                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                        GPUImageView v1 = filterGpuViews[i];
                                        Bitmap image = v1.getImage();
                                        filterBitmaps[i] = image;
                                    }
                                    AppTools.logInfo(TAG, "q pass-4");
                                    for (int i = 0; i < filterTable.filterNames.size(); i++) {
                                        ImageView v2 = filterThumbs[i];
                                        v2.setVisibility(View.GONE);
                                        v2.setImageBitmap(filterBitmaps[i]);
                                        filterBitmaps[i] = null;
                                        v2.setVisibility(View.VISIBLE);
                                        filterGpuViews[i].setVisibility(View.GONE);
                                        filterLayouts[i].removeView(filterGpuViews[i]);
                                        filterProgressBars[i].setVisibility(View.GONE);
                                    }
                                    filterLoadingBar.setVisibility(View.GONE);
                                    AppTools.logInfo(TAG, "q pass-C9");
                                }
                            };

                            runOnUiThread(r);
                            AppTools.logInfo(TAG, "q pass-B9");
                        }
                    };

                    thread.start();
                }
            }
        });
    }

    /**
     * Sets the filter for the cell at index on the given GPU view: new ae() for ORIGINAL,
     * a_2.a(context, type) for all other types. The image is set by the caller. OutOfMemoryError
     * and other exceptions are only logged, so the view keeps whatever filter it had.
     */
    private void applyFilterToView(int index, final GPUImageView gpuImageView, final Bitmap bitmap, final String tag, final ImageView v) {
        try {
            final c_2 type = filterTable.filterTypes.get(index);
            gpuImageView.setFilter((type != c_2.ORIGINAL) ? a_2.a(getApplicationContext(), type) : new ae());
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            AppTools.logInfo(TAG, "error - GPUImage fail. - OutOfMemory");
        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logInfo(TAG, "error - GPUImage fail.");
        }
    }

    /**
     * Renders one filter through the large gpuImageView and puts the result into imageView; the
     * large preview's image and filter are replaced on the way.
     */
    private void applyFilterToPreview(int index, final ImageView imageView, final Bitmap bitmap, final String tag) {
        gpuImageView.setImage(bitmap);

        final c_2 type = filterTable.filterTypes.get(index);
        gpuImageView.setFilter((type != c_2.ORIGINAL) ? a_2.a(getApplicationContext(), type) : new ae());

        AppTools.logInfo(TAG, "test : " + index);
        Bitmap imageViewBitmap = gpuImageView.getImage();
        AppTools.logInfo(TAG, "tested : " + index + " - width : " + imageViewBitmap.getWidth() + ", height : " + imageViewBitmap.getHeight());

        imageView.setImageBitmap(imageViewBitmap);
    }

    /**
     * Reads the "_data" column of the first row the content resolver returns for the Uri.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();

        return path;
    }

    /**
     * Builds a timestamped name in the public Pictures folder under "WallpapersQHD_Temp": IMG_
     * plus a yyyyMMdd_HHmmss stamp and .jpg for 1, VID_ and .mp4 for 2. Returns null for other
     * types or when the folder cannot be created; the file itself is not created.
     */
    private static File createTempFile(int mediaType) {
        File mediaFile = null;

        File dFile = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), "WallpapersQHD_Temp");
        if (!dFile.exists() && !dFile.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            if (mediaType == 1) {
                mediaFile = new File(dFile.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
            } else if (mediaType == 2) {
                mediaFile = new File(dFile.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    /**
     * Two parallel lists kept in step by add, so the same index gives a filter's display name and
     * its type.
     */
    private static class FilterTable {
        public List<String> filterNames;
        public List<c_2> filterTypes;

        public FilterTable() {
            filterNames = new LinkedList<>();
            filterTypes = new LinkedList<>();
        }

        public void add(String name, c_2 type) {
            filterNames.add(name);
            filterTypes.add(type);
        }
    }

    /**
     * Shows the checkmark at selectedFilter and hides every other; filterCheckmarks must be filled
     * for all indices first.
     */
    private void updateFilterSelection() {
        for (int i = 0; i < filterTable.filterNames.size(); i++) {
            ImageView imageView = filterCheckmarks[i];
            if (i == selectedFilter) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a path, decodes the file into previewBitmapCopy and shows it in gpuImageView; with null
     * it only reapplies the selected filter to the image already there. Normal loads try
     * ARGB_8888, then RGB_565 at full size, then at half size; low-memory reloads start below
     * previewLoadMode and add sample 3. RGB_565 takes 2 bytes per pixel instead of 4, so 1440 by
     * 2560 needs about 7.4 MB instead of 14.7 MB, and half size about 1.8 MB. It also runs on the
     * save thread, so toasts go through runOnUiThread.
     */
    private void loadPreviewBitmap(String path, boolean needLowMemory) {
        if (path != null) {
            if (previewBitmapCopy != null) {
                previewBitmapCopy.recycle();
                previewBitmapCopy = null;
            }
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions and type, for logging, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int realWidth = options.outWidth;
            int realHeight = options.outHeight;
            String mimeType = options.outMimeType;

            AppTools.logInfo(TAG, "real image - width : " + realWidth
                    + ", height : " + realHeight);


            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            AppTools.logInfo(TAG, "avali Memory : " + mi.availMem / 1048576L + " MB");

            // The result is only logged; loading goes ahead either way.
            boolean status = AppTools.canLoadBitmap(realWidth, realHeight, 3);
            if (!status) {
                AppTools.logInfo(TAG, "Aborting bitmap load for avoiding memory crash");
            }

            // each fallback decodes with RGB_565 and a larger sample size
            if (!needLowMemory) {
                try {
                    AppTools.logInfo(TAG, "loading - bitmapPreview");
                    BitmapFactory.Options opti = new BitmapFactory.Options();
                    opti.inSampleSize = 1;
                    previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                    previewLoadMode = 1;
                    AppTools.logInfo(TAG, "loaded - bitmapPreview");
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    AppTools.logInfo(TAG, "OutOfMemory - bitmapPreview");

                    try {
                        AppTools.logInfo(TAG, "modeLowMemory loading 1 - bitmapPreview");
                        BitmapFactory.Options opti = new BitmapFactory.Options();
                        opti.inJustDecodeBounds = false;
                        opti.inPreferredConfig = Bitmap.Config.RGB_565;
                        opti.inDither = true;
                        opti.inSampleSize = 1;
                        previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                        previewLoadMode = 2;
                        AppTools.logInfo(TAG, "modeLowMemory loaded 1 - bitmapPreview");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppTools.showToast(getApplicationContext(),
                                        getString(R.string.preview_loaded_bitmap_for_lowmemory));
                            }
                        });
                    } catch (OutOfMemoryError oom2) {
                        oom2.printStackTrace();
                        AppTools.logInfo(TAG, "OutOfMemory2 - bitmapPreview");
                        try {
                            AppTools.logInfo(TAG, "modeLowMemory loading 2 - bitmapPreview");
                            BitmapFactory.Options opti = new BitmapFactory.Options();
                            opti.inJustDecodeBounds = false;
                            opti.inPreferredConfig = Bitmap.Config.RGB_565;
                            opti.inDither = true;
                            opti.inSampleSize = 2;
                            previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                            previewLoadMode = 3;
                            AppTools.logInfo(TAG, "modeLowMemory loaded 2 - bitmapPreview");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.showToast(getApplicationContext(),
                                            getString(R.string.preview_loaded_bitmap_for_lowmemory));
                                }
                            });
                        } catch (OutOfMemoryError oom3) {
                            oom3.printStackTrace();
                            AppTools.logInfo(TAG, "OutOfMemory3 - bitmapPreview");
                        }
                    }
                }
            } else {
                // previewLoadMode 1 or below tries RGB_565 at full size, then half, then sample 3;
                // mode 2 starts at half; mode 3 retries half before sample 3.
                if (previewLoadMode <= 1) {
                    try {
                        AppTools.logInfo(TAG, "modeLowMemory loading 1 - bitmapPreview");
                        BitmapFactory.Options opti = new BitmapFactory.Options();
                        opti.inJustDecodeBounds = false;
                        opti.inPreferredConfig = Bitmap.Config.RGB_565;
                        opti.inDither = true;
                        opti.inSampleSize = 1;
                        previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                        previewLoadMode = 2;
                        AppTools.logInfo(TAG, "modeLowMemory loaded 1 - bitmapPreview");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppTools.showToast(getApplicationContext(),
                                        getString(R.string.preview_loaded_bitmap_for_lowmemory));
                            }
                        });
                    } catch (OutOfMemoryError oom2) {
                        oom2.printStackTrace();
                        AppTools.logInfo(TAG, "OutOfMemory2 - bitmapPreview");
                        try {
                            AppTools.logInfo(TAG, "modeLowMemory loading 2 - bitmapPreview");
                            BitmapFactory.Options opti = new BitmapFactory.Options();
                            opti.inJustDecodeBounds = false;
                            opti.inPreferredConfig = Bitmap.Config.RGB_565;
                            opti.inDither = true;
                            opti.inSampleSize = 2;
                            previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                            previewLoadMode = 3;
                            AppTools.logInfo(TAG, "modeLowMemory loaded 2 - bitmapPreview");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.showToast(getApplicationContext(),
                                            getString(R.string.preview_loaded_bitmap_for_lowmemory));
                                }
                            });
                        } catch (OutOfMemoryError oom3) {
                            oom3.printStackTrace();
                            AppTools.logInfo(TAG, "OutOfMemory3 - bitmapPreview");
                            try {
                                AppTools.logInfo(TAG, "modeLowMemory loading 3 - bitmapPreview");
                                BitmapFactory.Options opti = new BitmapFactory.Options();
                                opti.inJustDecodeBounds = false;
                                opti.inPreferredConfig = Bitmap.Config.RGB_565;
                                opti.inDither = true;
                                opti.inSampleSize = 3;
                                previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                                previewLoadMode = 4;
                                AppTools.logInfo(TAG, "modeLowMemory loaded 3 - bitmapPreview");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppTools.showToast(getApplicationContext(),
                                                getString(R.string.preview_loaded_bitmap_for_lowmemory));
                                    }
                                });
                            } catch (OutOfMemoryError oom4) {
                                oom4.printStackTrace();
                                AppTools.logInfo(TAG, "OutOfMemory4 - bitmapPreview");
                            }
                        }
                    }
                } else if (previewLoadMode == 2) {
                    try {
                        AppTools.logInfo(TAG, "modeLowMemory loading 2 - bitmapPreview");
                        BitmapFactory.Options opti = new BitmapFactory.Options();
                        opti.inJustDecodeBounds = false;
                        opti.inPreferredConfig = Bitmap.Config.RGB_565;
                        opti.inDither = true;
                        opti.inSampleSize = 2;
                        previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                        previewLoadMode = 3;
                        AppTools.logInfo(TAG, "modeLowMemory loaded 2 - bitmapPreview");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppTools.showToast(getApplicationContext(),
                                        getString(R.string.preview_loaded_bitmap_for_lowmemory));
                            }
                        });
                    } catch (OutOfMemoryError oom3) {
                        oom3.printStackTrace();
                        AppTools.logInfo(TAG, "OutOfMemory3 - bitmapPreview");
                        try {
                            AppTools.logInfo(TAG, "modeLowMemory loading 3 - bitmapPreview");
                            BitmapFactory.Options opti = new BitmapFactory.Options();
                            opti.inJustDecodeBounds = false;
                            opti.inPreferredConfig = Bitmap.Config.RGB_565;
                            opti.inDither = true;
                            opti.inSampleSize = 3;
                            previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                            previewLoadMode = 4;
                            AppTools.logInfo(TAG, "modeLowMemory loaded 3 - bitmapPreview");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.showToast(getApplicationContext(),
                                            getString(R.string.preview_loaded_bitmap_for_lowmemory));
                                }
                            });
                        } catch (OutOfMemoryError oom4) {
                            oom4.printStackTrace();
                            AppTools.logInfo(TAG, "OutOfMemory4 - bitmapPreview");
                        }
                    }
                } else if (previewLoadMode == 3) {
                    try {
                        AppTools.logInfo(TAG, "modeLowMemory loading 2 - bitmapPreview");
                        BitmapFactory.Options opti = new BitmapFactory.Options();
                        opti.inJustDecodeBounds = false;
                        opti.inPreferredConfig = Bitmap.Config.RGB_565;
                        opti.inDither = true;
                        opti.inSampleSize = 2;
                        previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                        previewLoadMode = 3;
                        AppTools.logInfo(TAG, "modeLowMemory loaded 2 - bitmapPreview");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppTools.showToast(getApplicationContext(),
                                        getString(R.string.preview_loaded_bitmap_for_lowmemory));
                            }
                        });
                    } catch (OutOfMemoryError oom3) {
                        oom3.printStackTrace();
                        AppTools.logInfo(TAG, "OutOfMemory3 - bitmapPreview");
                        try {
                            AppTools.logInfo(TAG, "modeLowMemory loading 3 - bitmapPreview");
                            BitmapFactory.Options opti = new BitmapFactory.Options();
                            opti.inJustDecodeBounds = false;
                            opti.inPreferredConfig = Bitmap.Config.RGB_565;
                            opti.inDither = true;
                            opti.inSampleSize = 3;
                            previewBitmapCopy = BitmapFactory.decodeFile(path, opti);
                            previewLoadMode = 4;
                            AppTools.logInfo(TAG, "modeLowMemory loaded 3 - bitmapPreview");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppTools.showToast(getApplicationContext(),
                                            getString(R.string.preview_loaded_bitmap_for_lowmemory));
                                }
                            });
                        } catch (OutOfMemoryError oom4) {
                            oom3.printStackTrace();
                            AppTools.logInfo(TAG, "OutOfMemory4 - bitmapPreview");
                        }
                    }
                }
            }

            // No decode succeeded: both preview views are hidden, an error toast shows, and
            // previewFailed blocks further filter taps; the filter setup below is skipped.
            if (previewBitmapCopy == null) {
                detailImage.setVisibility(View.GONE);
                gpuImageView.setVisibility(View.GONE);

                AppTools.logInfo(TAG, "bitmapPreview is null");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.preview_error_bitmap_null));
                    }
                });
                previewFailed = true;
                return;
            }

            gpuImageView.setImage(previewBitmapCopy);
        }

        // Reapplies the selected filter; an exception also sets previewFailed.
        try {
            final Context context = getApplicationContext();
            final c_2 type = filterTable.filterTypes.get(selectedFilter);

            setGpuFilter((type != c_2.ORIGINAL) ? a_2.a(context, type) : new ae());

            gpuImageView.requestRender();
        } catch (Exception e) {
            AppTools.logInfo(TAG, "Exception 9823948");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppTools.showToast(getApplicationContext(),
                            getString(R.string.preview_error_bitmap_null));
                }
            });
            previewFailed = true;
        }

        // The large GPU preview replaces the placeholder image area.
        detailImage.setVisibility(View.GONE);
        gpuImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Text of only whitespace counts as blank.
     */
    private boolean isNotBlank(String str){
        return str != null && str.trim().length() != 0;
    }

    private void shareImage(String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.setType(imageMimeType);
        startActivity(shareIntent);
        finish();
    }


    /**
     * Compresses the bitmap as JPEG at the given quality; the stream is closed in finally even
     * when compress throws.
     */
    private void writeJpeg(Bitmap bitmap, int quality, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * Inserts the bitmap into MediaStore with the title "Title" and parses the returned string as
     * a Uri.
     */
    public Uri bitmapToUri(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Decodes the image behind the Uri and re-encodes it as JPEG quality 75; returns null when the
     * Uri cannot be opened.
     */
    public byte[] uriToJpegBytes(Uri uri) {
        try {
            InputStream in = getBaseContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            return stream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs the id of each favourite; a null list shows a toast instead.
     */
    private void showFavorites() {
        ArrayList<FavoriteItem> items = FavoriteStore.getFavorites(getApplicationContext());

        if (items == null) {
            AppTools.showToast(getApplicationContext(), "Favorite 목록 조회 실패");
        } else {
            for(int i=0; i < items.size(); i++) {
                AppTools.logDebug(TAG, "id : " + items.get(i).getId());
            }
        }
    }


    /**
     * Creates the dialog once; a tap outside does not close it, while back cancels it and the
     * cancel listener finishes the activity.
     */
    private void prepareLoadingDialog() {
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
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        cancelTasks();
        finish();
    }

    /**
     * Cancels each running task with interruption and clears its field, so a later check finds
     * nothing pending.
     */
    void cancelTasks() {
        if (detailTask != null) {
            detailTask.cancel(true);
            detailTask = null;
        }
        if (previewTask != null) {
            previewTask.cancel(true);
            previewTask = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelTasks();

        Bitmap emptyImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        try {
            if (filterGpuViews != null) {
                for (int i = 0; i < filterTable.filterNames.size(); i++) {
                    if (filterGpuViews[i] != null) {
                        filterGpuViews[i].setImage(emptyImage);
                        filterGpuViews[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewUtils.unbindViews(filterLayout[0]);

        if (previewBitmap != null) {
            previewBitmap = null;
        }
        if (previewBitmapCopy != null) {
            previewBitmapCopy.recycle();
            previewBitmapCopy = null;
        }
        if (savedPaths != null) {
            savedPaths.clear();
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
        ViewUtils.unbindViews(getWindow().getDecorView());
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
     * Lists the activities that accept the ATTACH_DATA intent, minus any whose class name contains
     * "com.android.contacts", sorted by label in a dialog. Choosing one starts it with
     * requestSetWallpaper and closes this activity at once.
     */
    private void launchShareTargets(Intent targetIntent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> targetList = packageManager.queryIntentActivities(targetIntent, 0);
        List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
        int targetLength = targetList.size();
        for (int i = 0; i < targetLength; i++) {
            ResolveInfo resolveTarget = targetList.get(i);
            if (!resolveTarget.activityInfo.name.contains("com.android.contacts")) {
                resultList.add(resolveTarget);
            }
        }

        ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(resultList, getApplicationContext());

        AlertDialog.Builder shareOptionDialog = new AlertDialog.Builder(this);
        shareOptionDialog.setTitle(getString(R.string.app_name));

        ShareTargetClickListener shareClickListener = new ShareTargetClickListener(targetIntent, resultList, shareTargetAdapter);
        shareOptionDialog.setAdapter(shareTargetAdapter, shareClickListener).create().show();
    }

    /**
     * Keeps only handlers whose class name contains "com.android.contacts" and starts the first
     * with requestContact; onActivityResult closes this activity when it returns. If starting
     * throws, the activity closes at once; an empty list only shows a toast.
     */
    private void launchContactsTarget(Intent targetIntent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> targetList = packageManager.queryIntentActivities(targetIntent, 0);
        List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
        int targetLength = targetList.size();
        for (int i = 0; i < targetLength; i++) {
            ResolveInfo resolveTarget = targetList.get(i);
            if (resolveTarget.activityInfo.name.contains("com.android.contacts")) {
                resultList.add(resolveTarget);
            }
        }

        if( resultList.size() == 0 ){
            AppTools.showToast(getApplicationContext(), "Failed.");
        } else {
            Intent contactIntent = new Intent(targetIntent);
            ActivityInfo activity = resultList.get(0).activityInfo;
            contactIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
            try {
                startActivityForResult(contactIntent, requestContact);
            } catch (Exception e) {
                e.printStackTrace();
                closeActivity();
            }
            targetList.clear();
        }
    }

    /**
     * Launches the chosen target with a copy of the intent and then releases its references.
     * targets and the adapter's list are the same list object, so clearState empties both.
     */
    public class ShareTargetClickListener implements DialogInterface.OnClickListener {

        Intent intent = null;
        List<ResolveInfo> targets = null;
        ShareTargetAdapter adapter = null;

        public ShareTargetClickListener(Intent sendIntent, List<ResolveInfo> resultInfo, ShareTargetAdapter targetAdapter) {
            intent = sendIntent;
            targets = resultInfo;
            adapter = targetAdapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent newIntent = new Intent(intent);
            ActivityInfo activity = targets.get(which).activityInfo;
            newIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
            try {
                startActivityForResult(newIntent, requestSetWallpaper);
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearState();
            closeActivity();
        }

        public void clearState() {
            intent = null;
            targets.clear();
            adapter.release();
        }
    }


    /**
     * Adapter for the chooser dialog; sorts the list it is given in place by display label when it
     * has more than one entry and builds rows from share_menu_item.
     */
    public class ShareTargetAdapter extends BaseAdapter {

        private List<ResolveInfo> resolveInfos = null;
        private PackageManager packageManager = null;
        private LayoutInflater inflater = null;

        public ShareTargetAdapter(List<ResolveInfo> resolveList, Context context) {
            resolveInfos = resolveList;
            packageManager = context.getPackageManager();
            sortByName();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (resolveInfos != null) ? resolveInfos.size() : 0;
        }

        /**
         * Returns the position rather than the ResolveInfo; the click listener looks targets up by
         * index.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions past the end return null; otherwise a recycled row is reused and filled with
         * the target's icon and label in black.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= resolveInfos.size()) {
                convertView = null;
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.share_menu_item, parent, false);
                }

                ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_icon);
                imageView.setImageDrawable(resolveInfos.get(position).loadIcon(packageManager));
                TextView appName = (TextView)convertView.findViewById(R.id.menu_title);
                appName.setText(resolveInfos.get(position).loadLabel(packageManager));
                appName.setTextColor(0xFF000000);
            }
            return convertView;
        }

        /**
         * Clears the shared list and drops the package manager and inflater; the adapter must not
         * draw rows afterwards.
         */
        public void release() {
            resolveInfos.clear();
            packageManager = null;
            inflater = null;
        }

        public void sortByName() {
            if (getCount() > 1) {
                ResolveInfo.DisplayNameComparator listComparator = new ResolveInfo.DisplayNameComparator(packageManager);
                Collections.sort(resolveInfos, listComparator);
            }
        }
    }

    /**
     * Fetches the detail JSON for wallpaperId, decrypts it with the application's key and parses
     * it off the main thread; onPostExecute then starts the download or closes the screen.
     */
    private class WallpaperDetailLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            AppTools.logDebug(TAG, "doInBackground");

            String resultStatus;

            detailLoaded = false;

            StringBuilder jsonUrl = new StringBuilder();
            jsonUrl.append(AppConfig.apiUrl);
            // URL shape: AppConfig.apiUrl followed by "getdetail.php?lang=kor&id=42", with
            // lang=eng outside Korean locales.
            jsonUrl.append("getdetail.php");
            if (AppTools.isKorean(getApplicationContext())) {
                jsonUrl.append("?lang=kor");
            } else {
                jsonUrl.append("?lang=eng");
            }
            jsonUrl.append("&id=" + wallpaperId);

            AppTools.logDebug("url", jsonUrl.toString());
            detailJson = HttpClient.fetchJson(jsonUrl.toString());
            // A response containing "error" anywhere is treated as a failed request and is not
            // decrypted.
            if (detailJson.contains("error")) {
                resultStatus = "network_error";
            } else if (detailJson.contains("network_error")) {
                resultStatus = "network_error";
            } else {
                try {
                    // A decryption exception returns "decode_error", which onPostExecute handles
                    // like a parse failure.
                    detailJson = CipherUtil.decrypt(detailJson, app.getCipherKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }
                boolean parserResult = wallpaperParser.parse(detailJson);
                if (parserResult) {
                    resultStatus = "result_ok";
                } else {
                    resultStatus = "JSON_PARSER_ERROR";
                }
            }
            return resultStatus;
        }

        protected void onProgress(Void... values) {
        }

        /**
         * On success the items are cloned from the parser; an empty list leads to
         * showDeleteDialog. Otherwise the download starts for the intent's type when online, and
         * detailLoaded becomes true even offline. Any failure status shows a toast chosen by
         * status and connectivity and finishes.
         */
        @Override
        protected void onPostExecute(String resultStatus) {
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
            loadingProgress.setVisibility(View.GONE);

            if (resultStatus.equals("result_ok")) {
                wallpaperInfos = (ArrayList<WallpaperInfo>) wallpaperParser.getItems().clone();
                if (wallpaperInfos.size() == 0) {
                    showDeleteDialog();
                } else {
                    onWallpaperInfoLoaded(wallpaperInfos.get(0));
                    int type = getIntent().getIntExtra("tag_detail_type", TYPE_SAVE);
                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                        downloadAndSetWallpaper(type);
                    } else {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.network_error_msg));
                    }
                    detailLoaded = true;
                }
            } else {
                if (resultStatus.equals("network_error")) {
                    if (AppTools.isNetworkAvailable(getApplicationContext())) {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.fail_load_msg));
                    } else {
                        AppTools.showToast(getApplicationContext(),
                                getString(R.string.network_error_msg));
                    }
                    finish();
                } else {
                    AppTools.showToast(getApplicationContext(),
                            getString(R.string.json_error_msg));
                    finish();
                }
                AppTools.logDebug(TAG, "에러 발생 - " + resultStatus);
                detailLoaded = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * doInBackground does no work; rendering happens in onPostExecute on the main thread from the
     * static previewBitmap. It sets every filter and image, captures the first five cells into
     * their thumbnails and detaches those GPU views while keeping their slots, then starts
     * FilterRefreshTask for the rest.
     */
    private class FilterPreviewTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            filterLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            AppTools.logDebug(TAG, "doInBackground");

            return "OK";
        }

        protected void onProgress(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OK")) {
                filterLoadingBar.setVisibility(View.VISIBLE);

                AppTools.logInfo(TAG, "q pass-0");
                for (int i = 0; i < filterTable.filterNames.size(); i++) {
                    GPUImageView v1 = filterGpuViews[i];
                    ImageView v2 = filterThumbs[i];

                    v2.setVisibility(View.GONE);

                    if (i < 5) {
                        v1.setVisibility(View.GONE);
                    }

                    applyFilterToView(i, v1, previewBitmap, null, v2);
                    v1.setImage(previewBitmap);
                    filterBitmaps[i] = null;
                }

                for (int i = 0; i < filterTable.filterNames.size(); i++) {
                    GPUImageView v1 = filterGpuViews[i];
                    if (i < 5) {
                        v1.setVisibility(View.VISIBLE);
                    }
                }

                AppTools.logInfo(TAG, "q pass-2");


                for (int i = 0; i < 5; i++) {
                    GPUImageView v1 = filterGpuViews[i];

                    Bitmap bitmap = v1.getImage();

                    AppTools.logInfo(TAG, "tested : " + i + " - width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());
                    filterBitmaps[i] = bitmap;
                }

                AppTools.logInfo(TAG, "q pass-4");
                for (int i = 0; i < 5; i++) {
                    ImageView v2 = filterThumbs[i];
                    v2.setVisibility(View.GONE);
                    v2.setImageBitmap(filterBitmaps[i]);
                    filterBitmaps[i] = null;
                    v2.setVisibility(View.VISIBLE);

                    filterGpuViews[i].setVisibility(View.GONE);
                    filterLayouts[i].removeView(filterGpuViews[i]);
                    filterProgressBars[i].setVisibility(View.GONE);
                }

                AppTools.logInfo(TAG, "q pass-11");


                // Cancels an earlier refresh before starting the next, so one chain runs at a
                // time.
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                    refreshTask = null;
                }
                refreshTask = new FilterRefreshTask(99);
                refreshTask.execute();
                AppTools.logInfo(TAG, "q pass-99");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Also does no background work; onPostExecute starts a thread that sends filterHandler a
     * message whose what is the constructor value, and filterHandler then captures indices from
     * PREVIEW_FILTER_COUNT up on the main thread.
     */
    private class FilterRefreshTask extends AsyncTask<String, Void, String> {

        private final int what;
        private final Handler handler;

        public FilterRefreshTask(int sentWhat) {
            what = sentWhat;
            handler = new Handler();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            AppTools.logDebug(TAG, "doInBackground");

            return "OK";
        }

        protected void onProgress(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OK")) {
                final int messageWhat = what;
                AppTools.logInfo(TAG, "q pass-3");

                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        Message msg = filterHandler.obtainMessage();
                        msg.what = messageWhat;
                        filterHandler.sendMessage(msg);
                    }
                });

                thread.start();

                AppTools.logInfo(TAG, "q pass-99");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
