/*
 * Shows one wallpaper inside a pager of detail pages and carries out its save, share, set-as,
 * contacts and favorite actions. onResume calls onPageResume, which runs loadDetail while the
 * detail is missing: that rebuilds view references, then ImageLoadTask fetches, decodes and parses
 * the record, binds text and tags, and shows the cover from a cached file or a Volley request
 * before setSelectModeImage builds the square select-mode previews. Four flags record progress:
 * isDataLoaded (record parsed), isDataLoaded25Image (cover shown), dataLoaded (preview built) and
 * isDataLoaded2, which is false only while a preview build runs. Menu taps pass through
 * onBottomMenuClicked, requestStoragePermission and handleSelectMode, then open a filter or photo
 * activity or run loadWallpaperImage, whose worker thread posts the file path to one of three
 * handlers. bBreak, set by pause, reset and teardown, makes callbacks still in flight drop their
 * results.
 */
package com.solrezo.wallpapers.detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;

import crypto.util.ResponseDecoder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.ads.AdManager;
import com.solrezo.wallpapers.ads.CroppedImageCache;
import com.solrezo.wallpapers.ads.WallpaperShare;

import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.ImageCacheUtils;
import com.utils.ResponseParser;

import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.OnSlowScrollListener;
import etc.tool.SlowScrollView;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.a.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * Detail page for a single wallpaper. Results of saving, sharing and setting the wallpaper come
 * back through the three handlers built in the constructor. Those handlers cast the host activity
 * to WallpaperDetailNormalPagerActivity, so this fragment can only live in that activity.
 *
 * One page of the wallpaper detail pager: preview image and its layout, select-mode buttons,
 * favorite and status icons, and the fragment lifecycle callbacks.
 *
 * Detail page fragment; besides the info views, it builds a square select-mode preview and, except
 * when filterType is 1, a GPU-filtered copy of it.
 *
 * Detail page for one wallpaper inside the pager activity. It holds the cover, the filter previews
 * and the recommendations, and it gates the bottom menu on four load flags.
 */
public class WallpaperDetailFragment extends Fragment {
    private static final int REQUEST_CODE = 2099;
    /**
     * Static, so one value serves every page. When AppConfig.nativeAdAfterSaved is off, a true
     * value makes imageHandler confirm a save with a non-cancelable dialog whose OK button may
     * show the interstitial; false gives a centered toast instead.
     */
    private static boolean showSaveDialog;
    private static final int PAGE_UNIT = 16;
    /**
     * Static application object stored by onActivityCreated and shared by all pages; both
     * background tasks read the decode key from it, and countView passes it to DbHelper.
     */
    private static WallpaperApplication application;
    private static final String ID_SEPARATOR = "#";
    private ImageView thumbnailImage;
    /**
     * Holds the raw server reply inside ImageLoadTask.doInBackground and is then overwritten with
     * its decoded text before parsing.
     */
    private String pendingPath;
    private Button backButton;
    private Button favoriteButton;
    private boolean buttonsEnabled;
    private RelativeLayout infoLayout;
    private TextView titleText;
    private LinearLayout licenseLayout;
    private ImageView ccByIcon;
    TextView authorLinkText;
    private RelativeLayout bottomLayout;
    private LinearLayout tagLayout;
    /**
     * Eight slots of recommendation tiles filled by createRecommendLayout up to
     * getRecommendCount(). That count is at most the span (4 at most) doubled offline, so eight
     * slots always suffice.
     */
    private ImageView[] recommendImages;
    /**
     * Heart badges kept in step with recommendImages by index; updateStatusIcons shows a badge
     * when that recommendation is a stored favorite.
     */
    private ImageView[] heartIcons;
    private LinearLayout relatedLayout;
    private ImageView blurBitmapHolder;
    private SlowScrollView scrollView;
    /**
     * Detail request of the page. An AsyncTask can be executed only once, so initViews cancels the
     * previous instance and creates a fresh one before every loadDetail run.
     */
    private ImageLoadTask loadTask;
    /**
     * Parser reused across loads; onPostExecute takes a clone() of its item list, so wallpaperList
     * is a separate list object from the parser's own.
     */
    private ResponseParser detailParser;
    private String responseJson;
    /**
     * Created on demand by loadInterstitialAd, so a page holds at most one ad; onDestroy drops the
     * reference.
     */
    private InterstitialAd interstitialAd;
    /**
     * Null until onActivityCreated runs; mProgressHandler returns early while it is still null.
     */
    Activity hostActivity;
    Fragment selfFragment;
    private WallpaperDetailNormalPagerActivity mPagerActivity;
    /**
     * Container of the determinate download progress; loadWallpaperImage shows it when a file must
     * be downloaded and each result handler hides it again.
     */
    private LinearLayout downloadingLayout;
    private Bitmap cachedBitmap;
    /**
     * Determinate circle showing the download percent. Besides display, its visibility acts as a
     * "download running" signal for loadWallpaperImage, isProgressVisible, the backdrop tap and
     * the select-mode image taps.
     */
    public DeterminateCircleProgress loadingProgress;
    /**
     * Indeterminate spinner for detail, cover and cached-file work; hidden whenever
     * pull-to-refresh already shows its own indicator.
     */
    ProgressBar progressBar;
    /**
     * Loading dialog built by showLoadingDialog. Every dismissal below checks that it is showing
     * and that the activity is not finishing, since dismissing on a dead window fails.
     */
    Dialog dialog;
    /**
     * Id of the shown wallpaper, read from the tag_detail_id argument. An id containing "#" marks
     * a local solid-color page, and showSolidColorMode passes the whole id to Color.parseColor, so
     * such ids must be color strings.
     */
    private String wallpaperId;
    /**
     * Set after the interstitial has been shown so showInterstitialAd shows it only once; the
     * save-complete dialog clears it before asking again.
     */
    private boolean adShown = false;
    /**
     * First load flag: true once onPostExecute has parsed a detail record or showSolidColorMode
     * ran; doInBackground clears it at the start of every request.
     */
    private boolean isDataLoaded = false;
    /**
     * While true, taps on the cover image are ignored.
     */
    boolean isBusy = false;
    /**
     * Cached favorite state, refreshed from DbHelper by updateFavoriteButton and flipped by the
     * favorite button before updateFavorite writes it.
     */
    private boolean isFavorite = false;
    private final String mSetTypeKey;
    private final int mModeNone;
    private final int mModeHome;
    private final int mModeBoth;
    /**
     * True for "#" ids. Local pages skip the network detail, view counting, interstitial counting
     * and cached-file lookups, and loadWallpaperImage renders the color into a file instead of
     * downloading.
     */
    private boolean isLocalImage;
    /**
     * Screen-height classes set by layoutCoverImage from the real screen height. For a 1080x2340
     * screen isLargeScreen (>= 1080) and isFullHd (>= 1720) are true, while isFullHd2 (>= 2360)
     * and is4k (>= 3640) are false. loadWallpaperImage chooses download sizes and cache file names
     * from them.
     */
    private boolean isFullHd;
    private boolean isLargeScreen;
    private boolean is4k;
    /**
     * Makes refreshCachedPreview put the cached file into the cover at most once; onActivityResult
     * and resetDetailViews clear it so the next call loads again.
     */
    private boolean hasPendingRequest;
    private boolean centerShown;
    private int prevCacheId;
    /**
     * Filtered copy of the select-mode preview produced by GPUImage; recycled as soon as it has
     * been copied to its view or the build is abandoned.
     */
    Bitmap blurBitmap;
    /**
     * Mirrors whether loadDetail turned pull-to-refresh off for this page.
     */
    boolean refreshDisabled;
    /**
     * When true, a page opened with the "more" argument goes straight to its detail load instead
     * of calling loadMore.
     */
    boolean moreHandled;
    /**
     * Footer with a spinner, visible while LoadMoreTask runs.
     */
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    /**
     * List offset of the next LoadMoreTask request, copied from the "index" argument.
     */
    private int startIndex;
    /**
     * Number of items asked for per load-more request; a reply shorter than this ends paging.
     */
    private int pageCount;
    /**
     * Set once a load-more reply comes back shorter than pageCount; loadMore then returns at once.
     */
    private boolean isNoMore;
    /**
     * Once one detail request has started, later loadDetail calls on this page run the request
     * even when the page is not the current one.
     */
    boolean loadStarted;
    /**
     * While true, only the page the pager reports as selected builds its select-mode preview when
     * the cover appears; other pages wait for onPageResume or onPageShow.
     */
    boolean autoSetWallpaper;
    /**
     * Set by onPageResume.
     */
    boolean isResumed;
    int current;
    /**
     * Receives download progress from ImageCacheUtils.downloadImage with the percent in msg.what.
     * During a save download that hit the network, the first value of 30 or more also preloads ads
     * once when nativeAdAfterSaved is on. Example: values 12, 28, 31, 55 trigger the preload at 31
     * only, because isLoadingFromNetwork is cleared then.
     */
    private Handler mProgressHandler;
    /**
     * URL of the last save download; imageHandler sends speed logs only while it is non-empty.
     */
    String mWallpaperName;
    /**
     * Start time in milliseconds of the last save download, used to compute the save speed.
     */
    long mStartTime;
    /**
     * Result of a save (mode 1). msg.obj holds the saved path, the text "already saved" when the
     * target file already existed, or null on failure.
     */
    private Handler imageHandler;
    /**
     * Result of a share (mode 0): a path is scanned into the media store and then shared; null
     * shows a load error.
     */
    private Handler mScanHandler;
    /**
     * Result of a set-as action (modes 2 and 3): the path and the mode carried under SET_TYPE go
     * to setWallpaper.
     */
    private Handler downloadHandler;
    boolean isEffectApplied;
    /**
     * The GPUImageView the filter runs through: gpuPreview when errorCount is 1, otherwise the
     * layout's gpuimage view. It is fed blankBitmap after each use to drop its image.
     */
    GPUImageView gpuImageView;
    /**
     * 1x1 GPUImageView that onActivityCreated adds to topLayout2; it exists to run the filter
     * rather than to be seen.
     */
    GPUImageView gpuPreview;
    boolean isEffectLoading;
    /**
     * Together with isDataLoaded25Image, lets a cover tap open the photo view.
     */
    boolean canSwitchMode;
    boolean isModeSwitched;
    Bitmap cropBitmap;
    String cropPath;
    boolean isCropped;
    boolean isSaved;
    boolean isShared;
    boolean isWallpaperSet;
    boolean isEditing;
    private final String imageMimeType;

    /**
     * Besides field defaults, builds the progress handler and the three result handlers. Handler()
     * without arguments takes the looper of the constructing thread and throws on a thread without
     * one; the handlers update views, so the fragment is expected to be created on the UI thread.
     */
    public WallpaperDetailFragment() {
        mSetTypeKey = "SET_TYPE";
        mModeNone = 0;
        mModeHome = 1;
        mModeBoth = 3;
        isLocalImage = false;
        isFullHd = false;
        isLargeScreen = false;
        is4k = false;
        hasPendingRequest = false;
        centerShown = false;
        prevCacheId = 0;
        blurBitmap = null;
        mRefreshLayout = null;
        refreshDisabled = false;
        moreHandled = false;
        loadMoreLayout = null;
        loadMoreProgress = null;
        imageTask = null;
        listCache = null;
        startIndex = 0;
        // Same page size that loadMore sets again before every request.
        pageCount = 18;
        isNoMore = false;
        hasMoreTags = false;
        isDataLoaded25Image = false;
        allowCenterCrop = true;
        loadStarted = false;
        autoSetWallpaper = true;
        isResumed = false;
        current = 0;
        isLoadingFromNetwork = false;
        mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Progress that arrives before onActivityCreated has set hostActivity is dropped.
                if (hostActivity == null) {
                    return;
                }
                if (isLoadingFromNetwork && msg.what >= 30) {
                    isLoadingFromNetwork = false;
                    if (AppConfig.nativeAdAfterSaved) {
                        AdManager.loadAds(hostActivity.getBaseContext(), hostActivity, true);
                    }
                }
                int progress = msg.what;
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // the circle update works whichever looper delivered the message.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setPercent(progress);
                    }
                });
            }
        };
        mWallpaperName = "";
        mStartTime = 0L;
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ignored once the activity is finishing, since the dialog, toasts and activity
                // starts below need a live window.
                if (!hostActivity.isFinishing()) {
                    String savedPath = (String) msg.obj;
                    // Equivalent to "non-null and not the already-saved marker": only a freshly
                    // written file rebuilds the crop cache and reloads the preview.
                    if ((savedPath == null || !savedPath.equals("already saved")) && savedPath != null) {
                        // For a landscape image with a crop source, a big center-cropped copy of
                        // the saved file is generated as well.
                        if (canCenterCrop() && !isLocalImage) {
                            CroppedImageCache.genCropBigCacheSafely(hostActivity, savedPath);
                        }
                        // Shows the newly cached file in the cover unless hasPendingRequest says
                        // one was already loaded.
                        refreshCachedPreview();
                    }
                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                    // Hides every progress indicator and lets the pager show its own controls
                    // again; loadWallpaperImage turned them off for server images.
                    progressBar.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) hostActivity).onVisibilityChanged(true);
                    // Closes the mode selector and its dark backdrop.
                    hideFilterPanel();
                    if (savedPath != null && savedPath.equals("already saved")) {
                        WallpaperUtils.showCenteredToast(hostActivity.getApplicationContext(),
                                getString(R.string.already_saved));
                    } else if (savedPath != null) {
                        // Asks the media scanner to index the new file so galleries list it.
                        hostActivity.getApplicationContext()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + savedPath)));
                        // Logging runs only for server images, after a save on this page that
                        // downloaded at least once (only the download branch sets mWallpaperName),
                        // and only when one of the two log switches is on. The request runs on its
                        // own thread.
                        if (!isLocalImage && mWallpaperName.length() != 0 && wallpaperList.size() != 0
                                && (AppConfig.serverLogEnabled4 || AppConfig.serverLogEnabled6)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bytes per second: file size divided by elapsed seconds.
                                    // Example: a 3,000,000 byte file saved in 1,500 ms logs
                                    // 3000000 / 1.5 = 2,000,000.
                                    long elapsed = System.currentTimeMillis() - mStartTime;
                                    long fileSize = FileUtils.getFileSize(savedPath);
                                    String wifi = "WIFI";
                                    // A size of -1 or 0 is treated as a failed write and reported
                                    // as a save error with errno 2 instead of a speed.
                                    if (fileSize != -1L && fileSize != 0L) {
                                        String image = wallpaperList.get(0).getWallpaperId();
                                        WallpaperUtils.logDebug("wallpapers",
                                                "speed(save) : " + image + ", time : " + elapsed + ", speed : "
                                                + (int) (fileSize / (elapsed / 1000.0)));
                                        if (AppConfig.serverLogEnabled4) {
                                            String prefix = AppConfig.serverPrefix;
                                            // The network type is reported as WIFI or MOBILE.
                                            String network = !WallpaperUtils.isWifiConnected(hostActivity.getApplicationContext())
                                                    ? "MOBILE" : wifi;
                                            HttpClientUtils.requestPostWithFallback(
                                                    "http://dev.example/api/wallpapers/logspeedsave.php?url=" + prefix
                                                    + "&image=" + image + "&time=" + String.valueOf((int) elapsed) + "&size="
                                                    + String.valueOf((int) fileSize) + "&wifi=" + network + "&ver=1");
                                        }
                                    } else {
                                        String image = wallpaperList.get(0).getWallpaperId();
                                        if (AppConfig.serverLogEnabled6) {
                                            HttpClientUtils.requestPostWithFallback(
                                                    "http://dev.example/api/wallpapers/logerrdata.php?url=" + AppConfig.serverPrefix
                                                    + "&image=" + image + "&errtype=save&errno=2&wifi="
                                                    + (!WallpaperUtils.isWifiConnected(hostActivity.getApplicationContext()) ? "MOBILE"
                                                    : wifi) + "&ver=1");
                                        }
                                    }
                                }
                            }).start();
                        }
                        // With nativeAdAfterSaved on, the saved-result activity takes the place of
                        // the dialog or toast, receiving the id, size, path and action type.
                        if (AppConfig.nativeAdAfterSaved) {
                            Intent intent = new Intent(hostActivity, WallpaperDetailSavedActivity.class);
                            intent.putExtra("tag_detail_id", getTagDetailId());
                            // Local solid-color ids carry no server dimensions, so a fixed 960x960
                            // size is passed.
                            if (wallpaperId.contains("#")) {
                                intent.putExtra("tag_width", "960");
                                intent.putExtra("tag_height", "960");
                            } else {
                                intent.putExtra("tag_width", wallpaperList.get(0).getImageWidth());
                                intent.putExtra("tag_height", wallpaperList.get(0).getImageHeight());
                            }
                            intent.putExtra("tag_savedfilepath", savedPath);
                            intent.putExtra("tag_imageworktype", "save");
                            intent.putExtra("tag_backviewcount", "1");
                            getActivity().startActivity(intent);
                        } else if (showSaveDialog) {
                            // The dialog cannot be cancelled, so only OK closes it; OK then tries
                            // to show the interstitial.
                            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                            builder.setMessage(hostActivity.getString(R.string.save_complete));
                            builder.setPositiveButton(hostActivity.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The interstitial is shown on the UI thread, and only while
                                    // the fragment is still attached to an activity.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // showSaveDialog is read again when the runnable runs,
                                            // not when the button was built.
                                            if (showSaveDialog) {
                                                adShown = false;
                                                showInterstitialAd();
                                            }
                                        }
                                    };
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(runnable);
                                    }
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            WallpaperUtils.showCenteredToast(hostActivity.getApplicationContext(),
                                    getString(R.string.save_complete));
                        }
                    } else {
                        // Failure path (null path): server images report a save error with errno 1
                        // on a background thread, then a failure toast is shown.
                        if (!isLocalImage && wallpaperList.size() != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String image = wallpaperList.get(0).getWallpaperId();
                                    if (AppConfig.serverLogEnabled6) {
                                        HttpClientUtils.requestPostWithFallback(
                                                "http://dev.example/api/wallpapers/logerrdata.php?url=" + AppConfig.serverPrefix
                                                + "&image=" + image + "&errtype=save&errno=1&wifi="
                                                + (WallpaperUtils.isWifiConnected(getActivity().getApplicationContext()) ? "WIFI"
                                                : "MOBILE") + "&ver=1");
                                    }
                                }
                            }).start();
                        }
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                                getString(R.string.save_fail));
                    }
                }
            }
        };
        mScanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Same finishing guard and cleanup as imageHandler, except that the cached-preview
                // refresh happens whatever the result.
                if (!hostActivity.isFinishing()) {
                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) hostActivity).onVisibilityChanged(true);
                    hideFilterPanel();
                    refreshCachedPreview();
                    String path = (String) msg.obj;
                    // The file is broadcast to the scanner and also scanned directly; the scan
                    // callback does nothing, and sharing starts without waiting for the scan.
                    if (path != null) {
                        getActivity()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + path)));
                        MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                                new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String scannedPath, Uri uri) {}
                        });
                        shareImage(path);
                    } else {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                                getString(R.string.error_dataloading));
                    }
                }
            }
        };
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!hostActivity.isFinishing()) {
                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) hostActivity).onVisibilityChanged(true);
                    hideFilterPanel();
                    refreshCachedPreview();
                    String path = (String) msg.obj;
                    // Only the mode stored under SET_TYPE is read from the bundle; it becomes
                    // setWallpaper's int argument, with "1" as the preview flag.
                    Bundle data = msg.getData();
                    if (path != null) {
                        if (data != null) {
                            setWallpaper(path, data.getInt("SET_TYPE"), "1");
                        }
                    } else {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                                getString(R.string.error_dataloading));
                    }
                }
            }
        };
        // filterType 2 with errorCount 1 selects the GPU path of setSelectModeImage that filters
        // through gpuPreview on the UI thread; onActivityCreated creates gpuPreview only for this
        // pair.
        isEffectApplied = false;
        filterType = 2;
        errorCount = 1;
        gpuImageView = null;
        gpuPreview = null;
        blurBitmap = null;
        isEffectLoading = false;
        loadThread = null;
        canSwitchMode = true;
        isModeSwitched = false;
        cropBitmap = null;
        cropPath = null;
        isCropped = false;
        isSaved = false;
        isShared = false;
        isWallpaperSet = false;
        isEditing = false;
        imageMimeType = "image/*";
    }

    /**
     * Starts or restarts the page: rebuilds view references and listeners, resets the load flags,
     * then waits for load-more, finishes on a missing id, shows a local color, or runs the detail
     * request. Called from onPageResume, reloadDetail and onLoadMoreSucceeded.
     */
    private void loadDetail() {
        // No view means the page was destroyed or never inflated; only the refresh spinner is
        // stopped.
        if (getView() == null) {
            stopRefreshing();
            return;
        }
        // hideViews runs on the references of the previous build before initViews replaces them;
        // the first call uses those that onActivityCreated found.
        hideViews();
        // Besides finding views, initViews creates a new ImageLoadTask and an empty wallpaperList,
        // which the request below relies on.
        initViews();
        setupListeners();
        View view = getView();
        if (view != null) {
            // Clears the page background and the cover so nothing from the previous load stays
            // visible.
            view.setBackgroundColor(0);
            coverImage.setImageResource(android.R.color.transparent);
        }
        // A "more" page is a placeholder without an id; LoadMoreTask fetches the next list page,
        // fills in the arguments and comes back here through onLoadMoreSucceeded.
        if (getArguments().getInt("more", 0) == 1 && !moreHandled) {
            loadMore();
            return;
        }
        // Resets the stage flags so the chain runs from the start.
        isDataLoaded = false;
        isDataLoaded25Image = false;
        canSwitchMode = true;
        isModeSwitched = false;
        isEditing = false;
        centerShown = false;
        isCropped = false;
        isSaved = false;
        // Assigns wallpaperId from the arguments; without an id the whole activity is finished.
        if ((wallpaperId = getTagDetailId()) == null) {
            WallpaperUtils.logDebug("wallpapers", "detailWallpaperID is null");
            stopRefreshing();
            finishFragment();
            return;
        }
        // an id containing "#" is a local image without server data
        if (wallpaperId.contains("#")) {
            // Local pages have nothing to refresh from the server.
            getSwipeRefreshLayout().setEnabled(false);
            refreshDisabled = true;
            isLocalImage = true;
            showSolidColorMode();
            stopRefreshing();
        } else {
            getSwipeRefreshLayout().setEnabled(true);
            refreshDisabled = false;
            // Refresh stays off when the config value is 0 or when the device is too weak for it
            // (WallpaperUtils.supportsHighMemoryEffects).
            if (AppConfig.enableDetailPager == 0 || !WallpaperUtils.supportsHighMemoryEffects(hostActivity)) {
                getSwipeRefreshLayout().setEnabled(false);
                refreshDisabled = true;
            }
            isLocalImage = false;
            // Sizes the cover before any image exists, from the tag_width and tag_height
            // arguments.
            layoutCoverImage(true);
            WallpaperUtils.logDebug("wallpapers", "Fragment - detailWallpaperID : " + wallpaperId);
            // Only the current page starts its request at first; a neighbour starts once
            // loadStarted is set or a later resume finds it current.
            if (isCurrentPage() || loadStarted) {
                loadTask.execute(new String[0]);
                loadStarted = true;
            }
        }
    }

    /**
     * Pull-to-refresh entry point. refreshInBackground calls it from a worker thread, so the reset
     * and reload are moved to the UI thread.
     */
    private void reloadDetail() {
        if (getView() == null) {
            stopRefreshing();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetDetailViews();
                // resetDetailViews sets bBreak, which would make the new load drop its result.
                bFailedLoad = false;
                bBreak = false;
                loadDetail();
            }
        });
    }

    /**
     * Wires clicks and touches for the freshly found views. It runs after every initViews because
     * listeners are bound to those view references.
     */
    private void setupListeners() {
        // swallow clicks so they do not reach the views behind
        ((ViewGroup) getView().findViewById(R.id.backLayout))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // One click handler serves back, favorite and every menu button.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and favorite are handled here. Every other id goes to onBottomMenuClicked.
                if (view.getId() == R.id.back) {
                    finishFragment();
                    return;
                }
                if (view.getId() == R.id.detailFavorite) {
                    if (isFavorite) {
                        isFavorite = false;
                    } else {
                        isFavorite = true;
                    }
                    updateFavorite(isFavorite);
                    return;
                }
                onBottomMenuClicked(view.getId());
            }
        };
        // The four menu buttons and the three menu images below all end in onBottomMenuClicked.
        backButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);
        mSetButton4.setOnClickListener(clickListener);
        mSetButton2.setOnClickListener(clickListener);
        mSetButton5.setOnClickListener(clickListener);
        View wallpaperImage1 = getView().findViewById(R.id.setwallpaperImage1);
        wallpaperImage1.setOnClickListener(clickListener);
        // While pressed, a fixed color is drawn over the image and cleared on release or cancel;
        // returning false lets the click listener still fire.
        wallpaperImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WallpaperUtils.logDebug("wallpapers", "asdafasdfsdfdsf");
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == null) {
                    return false;
                }
                WallpaperUtils.logDebug("wallpapers", "asdafasdfsdfdsf2");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView.getDrawable().setColorFilter(-8978432, PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();
                }
                return false;
            }
        });
        View wallpaperImage2 = getView().findViewById(R.id.setwallpaperImage2);
        wallpaperImage2.setOnClickListener(clickListener);
        // Same pressed overlay as the first menu image, with a different fixed color; the third
        // image repeats it.
        wallpaperImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();
                }
                return false;
            }
        });
        View wallpaperImage3 = getView().findViewById(R.id.setwallpaperImage3);
        wallpaperImage3.setOnClickListener(clickListener);
        wallpaperImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageView.getDrawable().clearColorFilter();
                    imageView.invalidate();
                }
                return false;
            }
        });
        // Scroll positions drive the top bar; negative y values from over-scroll are ignored.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setScrollViewListener(new OnSlowScrollListener() {
            @Override
            public void onScrollChanged(SlowScrollView view, int x, int y, int oldX, int oldY) {
                if (y < 0) {
                    return;
                }
                updateTopBar(false, y);
            }
        });
        // The page starts with the transparent top bar.
        updateTopBar(true, 0);
        // When mShowControls is false, the info panel, the filter panel and both image views
        // get no click handling here.
        if (mShowControls) {
            ((ViewGroup) getView().findViewById(R.id.detailInfoLayout))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
            ((ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
            // The solid-color image opens the photo view (mode 4), for local pages only.
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isLocalImage) {
                        return;
                    }
                    handleSelectMode(4, 0);
                }
            });
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Local images are handled by mRefreshButton, so taps here are ignored for
                    // them.
                    if (isLocalImage) {
                        return;
                    }
                    // A cover tap is ignored while a refresh, the spinner or isBusy shows that
                    // work is running.
                    if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                        return;
                    }
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (isBusy) {
                        return;
                    }
                    // Once the detail and the cover are loaded and switching is allowed, the tap
                    // opens the photo view; otherwise a toast says whether loading is still going
                    // on or the network is down.
                    if (isDataLoaded) {
                        if (isDataLoaded25Image && canSwitchMode) {
                            handleSelectMode(4, 0);
                            return;
                        }
                    }
                    if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                                getString(R.string.wait_dataloading));
                    } else {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                                getString(R.string.network_error_msg));
                    }
                }
            });
        }
    }

    /**
     * Makes a tag open a search list; searchType, searchId and name travel as the tag_search_type,
     * tag_search_id and tag_name extras.
     */
    private void setTagClickListener(TextView view, String searchId, String name, String searchType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The page's views are reset and every page in the pager stopped before the list
                // activity starts, freeing memory for it.
                System.gc();
                resetDetailViews();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperViewActivity.class);
                intent.putExtra("tag_search_type", searchType);
                intent.putExtra("tag_search_id", searchId);
                intent.putExtra("tag_name", name);
                getActivity().startActivity(intent);
                getActivity()
                        .overridePendingTransition(R.anim.start_enter,
                        R.anim.start_exit);
            }
        });
    }

    /**
     * True when DbHelper holds a favorite row for the id.
     */
    private boolean isStored(String path) {
        return DbHelper.isFavorite(getActivity().getApplicationContext(), path);
    }

    private boolean isNetworkUnavailable() {
        return !WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext());
    }

    /**
     * Pull-to-refresh layout found by setupRefresh; loadDetail enables or disables it per page.
     */
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Parser for load-more list replies, created by loadMore on first use.
     */
    private ResponseParser listCache;
    /**
     * Tags, colors and categories shown as tag buttons; hideViews clears it and bindWallpaperInfo
     * refills it.
     */
    private ArrayList<WallpaperDetail.FilterParam> itemList;
    /**
     * Recommendation entries of the detail record; initViews recreates it empty for each load.
     */
    private ArrayList<WallpaperDetail.ThumbnailEntry> mTagItems;
    /**
     * The three tag rows that createTagLayout fills.
     */
    private LinearLayout[] mEffectLayouts;
    /**
     * Selects the filter branch of setSelectModeImage; 1 keeps the plain crop on both images.
     */
    int filterType;
    /**
     * The two rows of recommendation tiles; the second row is used only when offline.
     */
    private LinearLayout[] mTagLayouts;
    private boolean isFullHd2;
    /**
     * Device tier from WallpaperUtils.getDeviceTier. "sd_device", "hd_device" and "fullhd_device"
     * are compared by name; any other value takes the largest sizes.
     */
    private String deviceType;
    /**
     * Keeps loadMore from starting a second request while one runs.
     */
    private boolean isLoadingMore;
    /**
     * When set, createRecommendLayout builds nothing and loadPageChecked runs without a network
     * check.
     */
    private boolean isOfflineMode;
    /**
     * Set after showRecommendImages has started its Glide loads, so they start once per layout
     * build.
     */
    boolean recommendImagesLoaded;
    /**
     * When true, createRecommendLayout starts the thumbnail loads itself.
     */
    boolean hasMoreTags;
    /**
     * Load-more task; single-use like loadTask and recreated for each request.
     */
    private LoadMoreTask imageTask;
    /**
     * Main preview image of the page.
     */
    ImageView coverImage;
    private LinearLayout buttonLayout;
    private Button applyButton;
    /**
     * When true, recommendation tiles are four times as tall as they are wide.
     */
    boolean isFullWidth;
    /**
     * Makes loadMore return early while set.
     */
    boolean isEndReached;

    /**
     * Sets the cover height before any image arrives and records the screen-height classes.
     * Landscape images get a box 1.3 times the screen width when lowRes is true; otherwise the
     * height keeps the image's aspect ratio at full screen width.
     */
    private void layoutCoverImage(boolean lowRes) {
        Point point = WallpaperUtils.getRealScreenSize(getActivity().getApplicationContext());
        float width = point.x;
        float height = point.y;

        isLargeScreen = height >= 1080.0F;
        isFullHd = height >= 1720.0F;
        isFullHd2 = height >= 2360.0F;
        is4k = height >= 3640.0F;
        // canCenterCropFor(true) holds for a landscape image whenever loadEnabled is on. Example:
        // a screen width of 1080 gives a cover 1080 * 1.3 = 1404 px tall.
        if (lowRes && canCenterCropFor(true)) {
            float w = (float) ((double) width * 1.3);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) w);
            mLayoutParams.topMargin = (int) getResources().
                    getDimension(R.dimen.magin_0);
            mLayoutParams.leftMargin = (int) getResources().
                    getDimension(R.dimen.magin_0);
            mLayoutParams.rightMargin = (int) getResources().
                    getDimension(R.dimen.magin_0);
            coverImage.setLayoutParams(mLayoutParams);
        }
        else if (getArguments().getString("tag_width") == null
                || getArguments().getString("tag_height") == null) {
        } else {
            // Without both size arguments the layout is left as it is. Otherwise height =
            // tagHeight * screenWidth / tagWidth; for a 1080 px screen and a 2160x3840 image that
            // is 3840 * 0.5 = 1920 px. The arguments must be numeric strings, or parseFloat
            // throws.
            float tagWidth = Float.parseFloat(getArguments().getString("tag_width"));
            float tagHeight = Float.parseFloat(getArguments().getString("tag_height"));
            if (width <= tagWidth) {
                LinearLayout.LayoutParams mLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                , (int) (tagHeight * (width / tagWidth)));
                mLayoutParams.topMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                mLayoutParams.leftMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                mLayoutParams.rightMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                coverImage.setLayoutParams(mLayoutParams);
            } else {
                // An image narrower than the screen is shown with FIT_CENTER at the same computed
                // height.
                coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams mLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                , (int) (tagHeight * (width / tagWidth)));
                mLayoutParams.topMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                mLayoutParams.leftMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                mLayoutParams.rightMargin = (int) getResources().
                        getDimension(R.dimen.magin_0);
                coverImage.setLayoutParams(mLayoutParams);
            }
        }
    }

    /**
     * Fetches the next list page for a placeholder page opened with "more". It stops early when
     * paging has ended or a request is running, and without a network it reports failure to the
     * pager.
     */
    private void loadMore() {
        WallpaperUtils.logDebug("wallpapers", "runLoadMore");
        if (isEndReached) {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p1");
            stopRefreshing();
            return;
        }
        if (isNoMore)
        {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p2");
            stopRefreshing();
            return;
        }
        if (isLoadingMore)
        {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p3");
            return;
        }
        WallpaperUtils.logDebug("wallpapers", "runLoadMore-p11");
        isLoadingMore = true;
        if (listCache == null)
            listCache = new ResponseParser();
        // The page's "index" argument serves as the list offset: index 36 requests 18 items
        // starting at 36.
        startIndex = getArguments().getInt("index", 0);
        pageCount = 18;
        WallpaperUtils.logDebug("wallpapers", "runLoadMore-startCount:" + startIndex);
        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p12");
            // A previous task is cancelled before a new one is made, since an AsyncTask runs only
            // once.
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
                imageTask = new LoadMoreTask();
            }
            else {
                imageTask = new LoadMoreTask();
            }
            imageTask.execute();
        }
        else {
            WallpaperUtils.logError("wallpapers", "runLoadMore-p13");
            // Offline, the guard is released at once so a later call can retry.
            isLoadingMore = false;
            stopRefreshing();
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext()
                , getString(R.string.network_error_msg));
            onLoadMoreFailed();
        }
    }

    /**
     * Builds the loading dialog once without showing it. Back cancels it but outside touches do
     * not, and cancelling it finishes the whole activity through finishFragment.
     */
    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = new Dialog(hostActivity);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loadingdialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishFragment();
                }
            });
        }
    }

    /**
     * recommend list를 만듬
     */
    final void createRecommendLayout() {
        // Opens the tapped recommendation as a new one-item pager activity. The application's
        // wallpaper list is replaced by a single entry for it, and on devices that are neither
        // low-res nor large-layout the tile's bitmap goes along as JPEG bytes so the new page can
        // show it at once.
        class RecommendClickListener implements View.OnClickListener {
            private int position;
            RecommendClickListener(int mPosition) {
                position = mPosition;
            }
            @Override
            public void onClick(View view) {
                System.gc();
                onPagePause();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                if (AppConfig.enableDetailPager != 0 && WallpaperUtils.
                        supportsHighMemoryEffects(hostActivity)) {
                    Intent intent =
                            new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("more", 0);
                    intent.putExtra("tag_detail_id", mTagItems.get(position).getEntryCategory());
                    intent.putExtra("tag_width", mTagItems.get(position).getImageWidth());
                    intent.putExtra("tag_height", mTagItems.get(position).getImageHeight());
                    WallpaperApplication app =
                            (WallpaperApplication) getActivity().getApplication();
                    int IMAGECOUNT = mTagItems.size();
                    ArrayList<WallpaperDetail> list0 = new ArrayList<>(IMAGECOUNT);
                    WallpaperDetail data = new WallpaperDetail();
                    WallpaperDetail.ThumbnailEntry entry = mTagItems.get(position);
                    data.setWallpaperId(entry.getEntryCategory());
                    data.setImageWidth(entry.getImageWidth());
                    data.setImageHeight(entry.getImageHeight());
                    list0.add(data);
                    app.setWallpapers(list0);
                    if (!WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext())) {
                        if (!WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext())) {
                            try {
                                Bitmap temp = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
                                if (temp != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // JPEG at quality 85; the bytes are attached only below 200 KB
                                    // (204,800 bytes), because intent extras pass through a
                                    // size-limited binder transaction.
                                    temp.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    if (byteArray != null) if (byteArray.length < 200 * 1024) {
                                        intent.putExtra("bitmapbytes", byteArray);
                                    }
                                }
                            } catch (Exception ignored) { }
                        }
                    }
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }
                else {
                    Intent intent =
                            new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("more", 0);
                    intent.putExtra("tag_detail_id", mTagItems.get(position).getEntryCategory());
                    intent.putExtra("tag_width", mTagItems.get(position).getImageWidth());
                    intent.putExtra("tag_height", mTagItems.get(position).getImageHeight());
                    WallpaperApplication app =
                            (WallpaperApplication) getActivity().getApplication();
                    ArrayList<WallpaperDetail> list0 = new ArrayList<>();
                    WallpaperDetail data = new WallpaperDetail();
                    WallpaperDetail.ThumbnailEntry entry = mTagItems.get(position);
                    data.setWallpaperId(entry.getEntryCategory());
                    data.setImageWidth(entry.getImageWidth());
                    data.setImageHeight(entry.getImageHeight());
                    list0.add(data);
                    app.setWallpapers(list0);
                    if (!WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext())) {
                        if (!WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext())) {
                            try {
                                Bitmap temp = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
                                if (temp != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    temp.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    if (byteArray != null) if (byteArray.length < 200 * 1024) {
                                        intent.putExtra("bitmapbytes", byteArray);
                                    }
                                }
                            } catch (Exception ignored) { }
                        }
                    }
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }
            }
        }
        // Darkens a recommendation tile while pressed; returning false keeps the click listener
        // working.
        class RecommendTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                //overlay is black with transparency of 0x77 (119)
                if (view.getDrawable() == null) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                }
                return false;
            }
        }
        // Rebuilds the recommendation tiles from mTagItems: old tiles are released, the rows
        // emptied, and new tiles sized from the screen width added. Thumbnails load here only when
        // hasMoreTags is set; otherwise showRecommendImages starts them later.
        if (getView()==null) {
            return;
        }
        WallpaperUtils.logDebug("wallpapers", "createRecommendlistLayout");
        if (isOfflineMode) return;
        // The whole recommendation section is hidden when there are no entries.
        if (mTagItems.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        int IMAGECOUNT;
        // References to old tiles are dropped after their images are cleared, so the bitmaps can
        // be freed.
        if (recommendImages != null) {
            for (int i = 0; i < 8; i++)
                if (recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                    recommendImages[i] = null;
                }
        }

        // Lets the next showRecommendImages call load thumbnails into the new tiles.
        recommendImagesLoaded = false;

        if (heartIcons != null) {
            for (int i = 0; i < 8; i++)
                if (heartIcons[i] != null) {
                    heartIcons[i].setImageBitmap(null);
                    heartIcons[i].setImageResource(android.R.color.transparent);
                    heartIcons[i].setImageDrawable(null);
                    heartIcons[i].destroyDrawingCache();
                    heartIcons[i] = null;
                }
        }

        ViewRecycler.recycleViewTree(mTagLayouts[0]);
        ViewRecycler.recycleViewTree(mTagLayouts[1]);
        mTagLayouts[0].removeAllViews();
        mTagLayouts[1].removeAllViews();
        // Tiles per row and tiles in total; see getRecommendCount.
        int SPAN_COUNT = getSpanCount();
        IMAGECOUNT = getRecommendCount();

        // Offline layouts use two rows, matching getRecommendCount, which doubles the count
        // without a network.
        if (isNetworkUnavailable())
            mTagLayouts[1].setVisibility(View.VISIBLE);
        else
            mTagLayouts[1].setVisibility(View.GONE);

        Resources r = getResources();
        // The outer and inner paddings add up to 15 + 5 + 5 + 15 = 40 dp.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        float px3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        int horizontal_spacing0 = (int) (px + px1 + px2 + px3);


        // Tile width = (screen width - spacing) / span. Example: 1080 px at density 3 gives 120 px
        // spacing and (1080 - 120) / 3 = 320 px tiles, 320 * 1.77 = 566 px tall.
        int FIVE_WIDTH = (WallpaperUtils.getRealScreenSize(getActivity().getApplicationContext()).x - horizontal_spacing0) / SPAN_COUNT;
        double radio_num = 1.77;
        // Low-res devices use square tiles; isFullWidth overrides both with a 1:4 shape.
        if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) radio_num = 1.0;

        if (isFullWidth) radio_num = 4.0;

        for (int i = 0; i < IMAGECOUNT; i++) {
            final int POSITION = i;
            Activity activity = getActivity();
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(FIVE_WIDTH, (int) (FIVE_WIDTH * radio_num)));
            if (deviceType.equals("qhd_device"))
                imageView.setLayoutParams(new LinearLayout.LayoutParams(FIVE_WIDTH, (int) (FIVE_WIDTH * radio_num)));
            imageView.setLayoutParams((LinearLayout.LayoutParams) imageView.getLayoutParams());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Gray shows until the thumbnail arrives.
            imageView.setBackgroundColor(0xff666666); // gray placeholder background

            imageView.setOnClickListener(new RecommendClickListener(POSITION));
            imageView.setOnTouchListener(new RecommendTouchListener());

            activity = getActivity();
            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams mLayoutParams =
                    new LinearLayout.LayoutParams(FIVE_WIDTH, (int) (FIVE_WIDTH * radio_num));
            if (deviceType.equals("qhd_device"))
                mLayoutParams = new LinearLayout.LayoutParams(FIVE_WIDTH, (int) (FIVE_WIDTH * radio_num));

            mLayoutParams.rightMargin = (int) getResources().
                    getDimension(R.dimen.recommendbox_margin);
            linearLayout.setLayoutParams(mLayoutParams);

            activity = getActivity();
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams relativeLayoutParam =
                    new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Slot i ties the tile to mTagItems.get(i) for clicks, badges and Glide loads.
            recommendImages[i] = imageView;
            relativeLayout.addView(imageView);

            activity = getActivity();
            ImageView mImageView2 = new ImageView(activity);
            // Heart badge of 20x20 dp, 5 dp from the tile's top right corner, hidden until
            // updateStatusIcons finds the entry among favorites.
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            mImageView2.setLayoutParams(new RelativeLayout.LayoutParams((int) px, (int) px1));
            RelativeLayout.LayoutParams heartMargin = (RelativeLayout.LayoutParams) mImageView2.getLayoutParams();
            heartMargin.topMargin = heartMargin.rightMargin = (int) px2; // margin in pixels, not dips
            heartMargin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mImageView2.setLayoutParams(heartMargin);

            mImageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView2.setBackgroundResource(R.drawable.heart);
            mImageView2.setVisibility(View.GONE);
            heartIcons[i] = mImageView2;
            relativeLayout.addView(mImageView2);


            linearLayout.addView(relativeLayout, relativeLayoutParam);
            // Offline, the first SPAN_COUNT tiles go into row one and the rest into row two: span
            // 3 and 6 tiles put 0-2 above and 3-5 below.
            if (isNetworkUnavailable()) {
                if (i < SPAN_COUNT) {
                    mTagLayouts[0].addView(linearLayout);
                }
                else {
                    mTagLayouts[1].addView(linearLayout);
                 }
            }
            else {
                mTagLayouts[0].addView(linearLayout);
            }
        }

        // Badges depend only on the database, so they are set before any thumbnail arrives.
        updateStatusIcons();

        if (hasMoreTags) {
            showRecommendImages();
        }
    }

    /**
     * Finds the pull-to-refresh layout and routes a pull to refreshInBackground, which ends in
     * reloadDetail.
     */
    private void setupRefresh() {
        mRefreshLayout =
                (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInBackground();
            }
        });
    }

    /**
     * Creates one tag button per itemList entry and spreads the buttons over three rows.
     */
    private void createTagLayout() {
        if (getView()==null) {
            return;
        }
        // Without tags the tag title and the tag section are hidden.
        if (itemList.size() == 0) {
            getView().findViewById(R.id.tagPre).setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            return;
        }
        ViewRecycler.recycleViewTree(mEffectLayouts[0]);
        ViewRecycler.recycleViewTree(mEffectLayouts[1]);
        ViewRecycler.recycleViewTree(mEffectLayouts[2]);

        for (int i = 0; i < itemList.size(); i++) {
            TextView tag;
            tag = new TextView(hostActivity);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.tagbox_height));
            layoutParams.topMargin = (int) getResources().
                    getDimension(R.dimen.tagbox_top_margin);
            layoutParams.rightMargin = (int) getResources().
                    getDimension(R.dimen.tagbox_margin);
            layoutParams.bottomMargin = (int) getResources().
                    getDimension(R.dimen.tagbox_bottom_margin);
            tag.setLayoutParams(layoutParams);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tag.setGravity(Gravity.CENTER);
            tag.setTextColor(0xff666666);
            tag.setBackgroundResource(R.drawable.btn_tag_selector);
            tag.setText(itemList.get(i).getParamValue());
            // Row size: 3 tags, 4 for Korean, plus 2 on large layouts. Example: 10 tags with size
            // 3 go 0-2, 3-5 and 6-9, so the last row takes everything left.
            int mthres = 3;
            if (getActivity().getApplicationContext().getResources().
                    getConfiguration().locale.getLanguage().equals("ko"))
                mthres = 4;

            if (WallpaperUtils.isLargeScreenLayout(hostActivity))
                mthres = mthres + 2;

            if (i < mthres)
                mEffectLayouts[0].addView(tag);
            else if (i >= mthres && i < 2 * mthres)
                mEffectLayouts[1].addView(tag);
            else
                mEffectLayouts[2].addView(tag);

            // The entry's key, value and suffix become the search id, name and search type.
            setTagClickListener(tag, itemList.get(i).getParamKey(), itemList.get(i).
                    getParamValue(), itemList.get(i).getParamSuffix());
        }
    }

    /**
     * Stops all pages, stores the file path and the preview flag on the pager activity, then hands
     * the file to WallpaperShare.openImageWith with the given int.
     */
    private void setWallpaper(String filePath, int width, String imagePreview) {
        WallpaperUtils.logError("wallpapers", "setWallpaper filePath : " + filePath);
        WallpaperDetailNormalPagerActivity activity =
                ((WallpaperDetailNormalPagerActivity) getActivity());
        activity.stopAllFragments();
        activity.activityRequestTag = filePath;
        activity.activityRequestExtra = imagePreview;
        WallpaperShare.openImageWith(filePath, width, imagePreview, getActivity());
    }

    /**
     * True for a non-null string holding a non-blank character.
     */
    private boolean hasText(String value) {
        if (value == null) {
            return false;
        }
        return value.trim().length() != 0;
    }

    /**
     * Runs loadWallpaperImage only when online or in offline mode; otherwise shows the network
     * error.
     */
    private void loadPageChecked(int position) {
        if (isOfflineMode ||
                WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            loadWallpaperImage(position);
        }
        else {
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                    getString(R.string.network_error_msg));
        }
    }

    /**
     * Fills license, author and tag views from a parsed record and appends its recommendations and
     * filters to mTagItems and itemList.
     */
    private void bindWallpaperInfo(WallpaperDetail detail) {
        // hideViews hides every info view and clears itemList, so only fields present in this
        // record become visible.
        hideViews();
        detailInfoLayout.setVisibility(View.VISIBLE);

        // An unknown license type leaves the license text empty but still shows it.
        if (hasText(detail.getLicenseType())) {
            String licenses = "";
            // cc and cc-sa show their icons, and public shows the public-domain icon.
            if (detail.getLicenseType().equals("cc")) {
                licenses = getString(R.string.license_cc);
                ccIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getLicenseType().equals("cc-sa")) {
                licenses = getString(R.string.license_cc_sa);
                ccIcon.setVisibility(View.VISIBLE);
                ccSaIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getLicenseType().equals("public")) {
                licenses = getString(R.string.license_public_domain);
                mDeleteIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getLicenseType().equals("cc0")) {
                licenses = getString(R.string.license_cc0);
            }
            else if (detail.getLicenseType().equals("pexels")) {
                licenses = getString(R.string.license_pexels);
            }
            else if (detail.getLicenseType().equals("copyright")) {
                licenses = getString(R.string.license_copyright);
            }

            buttonLayout.setVisibility(View.VISIBLE);
            licenseText.setVisibility(View.VISIBLE);
            licenseText.setText(licenses);

            // The license link is opened with ACTION_VIEW when the license text is tapped.
            if (hasText(detail.getLicenseLink())) {
                final String link = detail.getLicenseLink();
                licenseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        }

        if (hasText(detail.getAuthorName())) {
            authorNameText.setVisibility(View.VISIBLE);
            authorNameText.setText(detail.getAuthorName());
            // The author name is only clickable when getAuthorWebpageUrl() has text. It then opens an
            // author search keyed by getWallpaperId().
            if (hasText(detail.getAuthorWebpageUrl())) {
                authorNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.gc();
                        Intent intent = new Intent(hostActivity, WallpaperViewActivity.class);
                        intent.putExtra("tag_search_type", "&byauthor=");
                        intent.putExtra("tag_search_id", detail.getWallpaperId());
                        intent.putExtra("tag_name", detail.getAuthorName());
                        startActivity(intent);
                        hostActivity.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                });
            }
        }

        // The author's web address is shown as text but disabled; onPostExecute and
        // BitmapLoadListener enable it once the cover is shown.
        if (hasText(detail.getAuthorWebpageUrl())) {
            authorLinkText.setVisibility(View.VISIBLE);
            authorLinkText.setText(detail.getAuthorWebpageUrl());
            authorLinkText.setEnabled(false);
        }

        // cc0 and pexels hide the license text and the link again after the blocks above set them.
        if (detail.getLicenseType().equals("cc0")) {
            licenseText.setVisibility(View.GONE);
            authorLinkText.setVisibility(View.GONE);
        }
        else if (detail.getLicenseType().equals("pexels")) {
            licenseText.setVisibility(View.GONE);
            authorLinkText.setVisibility(View.GONE);
        }

        if (detail.getImageEntries() != null) {
            mTagItems.addAll(detail.getImageEntries());
        }
        // Recommendations stay hidden until createRecommendLayout decides.
        bottomLayout.setVisibility(View.GONE);
        // Tags come first and colors second; categories are added after both.
        if (detail.getTagFilters() != null) {
            itemList.addAll(detail.getTagFilters());
        }
        if (detail.getColorFilters() != null) {
            itemList.addAll(detail.getColorFilters());
        }
        if (detail.getCategoryFilters() != null) {
            // A category whose display value is already listed is skipped. Example: tags "Sky" and
            // "Sea" plus category "Sky" give two buttons.
            for (WallpaperDetail.FilterParam category: detail.getCategoryFilters()) {
                boolean isExist = false;
                for (WallpaperDetail.FilterParam param: itemList) {
                    if (param.getParamValue().equals(category.getParamValue()))
                        isExist = true;
                }
                if (!isExist) {
                    itemList.add(category);
                }
            }
        }

        createTagLayout();
    }

    /**
     * Static: when onActivityCreated copied AppConfig.adAfterSaved as true, saves of server images
     * count toward the interstitial.
     */
    private static boolean restoredFlag = false;
    /**
     * From loadLayoutMode; false (modeCropBig 1) turns off every crop path through
     * canCenterCropFor.
     */
    boolean loadEnabled = true;
    /**
     * Cleared while setSelectModeImage builds the preview; true when no build runs, as the page starts.
     */
    boolean isDataLoaded2 = true;
    /**
     * True means the plain image is used. Only modeCropBig 3 sets it false, and then
     * canCenterCrop() selects the "_CENTER" files and crop URLs.
     */
    boolean allowCenterCrop = true;
    /**
     * Set when the record has a 480 crop URL, or early when a cached file was found;
     * canCenterCropFor(false) requires it.
     */
    boolean canShowCenter;
    /**
     * True only during a save download that hit the network; mProgressHandler clears it after
     * preloading ads.
     */
    private boolean isLoadingFromNetwork;
    /**
     * Second load flag: the cover image is shown, from cache or from the network.
     */
    boolean isDataLoaded25Image;

    /**
     * Starts Glide loads into the recommendation tiles, once per layout build. The URL size
     * follows deviceType, and low-res devices use the small or medium sizes.
     */
    private void showRecommendImages() {
        if (getView() == null) {
            return;
        }

        WallpaperUtils.logDebug("solrezo", "downloadRecommendImage");

        if (isLocalImage) {
            return;
        }

        if (recommendImagesLoaded) {
            return;
        }

        if (mTagItems.size() == 0) {
            return;
        }

        // Old images are cleared before the new loads start.
        if (recommendImages != null) {
            for (int i = 0; i < 8; i++) {
                if (recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                }
            }
        }

        int recommendCount = getRecommendCount();
        for (int i = 0; i < recommendCount; i++) {
            // A null slot means fewer tiles exist than the count; it is logged and skipped.
            if (recommendImages[i] == null) {
                WallpaperUtils.logError("catpl", "recommendBtnBB[i] == null");
            } else {
                String recommendI;
                if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
                    if (deviceType.equals("sd_device")) {
                        recommendI = mTagItems.get(i).getSmallUrl();
                    } else {
                        recommendI = mTagItems.get(i).getMediumUrl();
                    }
                } else {
                    if (deviceType.equals("sd_device")) {
                        recommendI = mTagItems.get(i).getCrop180Url();
                    } else if (deviceType.equals("hd_device")) {
                        recommendI = mTagItems.get(i).getCrop240Url();
                    } else if (deviceType.equals("fullhd_device")) {
                        recommendI = mTagItems.get(i).getCrop360Url();
                    } else {
                        recommendI = mTagItems.get(i).getCrop480Url();
                    }
                }

                ImageView recommendBtn = recommendImages[i];

                // Glide's memory cache is skipped to keep heap use low; disk caching is left to
                // Glide.
                com.bumptech.glide.Glide.with(hostActivity)
                        .load(recommendI)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .priority(com.bumptech.glide.Priority.NORMAL)
                        .dontAnimate()
                        .centerCrop()
                        .into(recommendBtn);
            }
        }

        recommendImagesLoaded = true;
    }

    /**
     * Shows the mode selector and its backdrop, fading both in over 300 ms on API 22 and up.
     */
    private void showSelectModeFilter() {
        ViewGroup blackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch.setAlpha(0.0f);
            blackTouch.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch.setVisibility(View.VISIBLE);

        ViewGroup blackTouch2 = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch2.setAlpha(0.0f);
            blackTouch2.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch2.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the image file for an action on a worker thread: mode 0 share, 1 save, 2 and 3 set-as.
     * Local pages render the color, set-as and share go through the cache directory, and save
     * copies or downloads into the save directory. The path, or null, goes to imageHandler,
     * mScanHandler or downloadHandler.
     */
    private void loadWallpaperImage(final int mode) {
        hideFilter();

        // A visible determinate progress, or for a local image the spinner, means a load is
        // already running, so a second load is refused. hideFilter() has still run at this point.
        if (loadingProgress.getVisibility() == View.VISIBLE
                || (isLocalImage && progressBar.getVisibility() == View.VISIBLE)) return;

        System.gc();

        // Each save of a server image counts toward the interstitial when restoredFlag is on.
        // Example with adInterval 1 and adFrequency 3: saves 1, 3, 6 and 9 load an ad; saves 2, 4
        // and 5 do not.
        if (mode == 1) {
            if (!isLocalImage) {
                if (restoredFlag) {
                    AppConfig.saveCount++;
                    if (AppConfig.saveCount == adInterval || AppConfig.saveCount % adFrequency == 0) {
                        if (AdPolicy.canShowInterstitial(getActivity().getApplicationContext())) {
                            loadInterstitialAd();
                        }
                    }
                }
            }
        }

        // Only the network branch of a save sets it again.
        isLoadingFromNetwork = false;

        progressBar.setVisibility(View.VISIBLE);

        // The pager hides its own controls while the file is fetched; each handler shows them
        // again.
        if (!isLocalImage) {
            ((WallpaperDetailNormalPagerActivity) getActivity()).onVisibilityChanged(false);
        }

        // Resolves the wallpaper file from the cache or the network off the UI thread,
        // then hands the result to the handler that belongs to the mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultURL = null;
                // saveSecondaryColorWallpaper serves saving and saveColorWallpaper the other
                // modes. "FILE_SAVE_ERROR" leaves the result null, which the handlers report as
                // failure.
                if (isLocalImage) {
                    String result;
                    if (mode == 1) {
                        result = WallpaperShare.saveSecondaryColorWallpaper(getContext(), wallpaperId);
                    } else {
                        result = WallpaperShare.saveColorWallpaper(getContext(), wallpaperId);
                    }
                    if (result.equals("FILE_SAVE_ERROR")) {
                        WallpaperUtils.logError("solrezo", "파일 저장 에러");
                    } else {
                        resultURL = result;
                    }
                } else if (mode == 2 || mode == 3) {
                    String url;
                    String fileName;
                    if (AppConfig.enableUpLargeBigDevice
                            && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                        if (is4k) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage3840Url();
                        } else if (isLargeScreen) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage3840Url();
                        } else if (isFullHd2) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage2560Url();
                        } else if (isFullHd) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage1920Url();
                        } else {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage1280Url();
                        }
                        // Center URLs are used only when allowCenterCrop is false and
                        // canCenterCrop() holds. The "_CENTER" suffix keeps both crops apart in
                        // the cache, so id 42 at FHD becomes
                        // SOLREZO_CACHED_WALLPAPERS_FHD_42_CENTER.
                        if (!allowCenterCrop && canCenterCrop()) {
                            if (is4k) {
                                url = wallpaperList.get(0).getImage3840CropUrl();
                            } else if (isLargeScreen) {
                                url = wallpaperList.get(0).getImage3840CropUrl();
                            } else if (isFullHd2) {
                                url = wallpaperList.get(0).getImage2560CropUrl();
                            } else if (isFullHd) {
                                url = wallpaperList.get(0).getImage1920CropUrl();
                            } else {
                                url = wallpaperList.get(0).getImage1280CropUrl();
                            }
                            fileName = fileName + "_CENTER";
                        }
                    } else {
                        if (is4k) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage3840Url();
                        } else if (isLargeScreen) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage2560Url();
                        } else if (isFullHd2) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage1920Url();
                        } else if (isFullHd) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage1280Url();
                        } else {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_SD_" + wallpaperList.get(0).getWallpaperId();
                            url = wallpaperList.get(0).getImage960Url();
                        }
                        if (!allowCenterCrop && canCenterCrop()) {
                            if (is4k) {
                                url = wallpaperList.get(0).getImage3840CropUrl();
                            } else if (isLargeScreen) {
                                url = wallpaperList.get(0).getImage2560CropUrl();
                            } else if (isFullHd2) {
                                url = wallpaperList.get(0).getImage1920CropUrl();
                            } else if (isFullHd) {
                                url = wallpaperList.get(0).getImage1280CropUrl();
                            } else {
                                url = wallpaperList.get(0).getImage960CropUrl();
                            }
                            fileName = fileName + "_CENTER";
                        }
                    }

                    // resolutionString names the same class for findCachedWallpaper; for the phone
                    // above it is "QHD" because isLargeScreen matches after is4k.
                    String resolutionString = "HD";
                    if (AppConfig.enableUpLargeBigDevice
                            && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                        if (is4k || isLargeScreen) {
                            resolutionString = "4K";
                        } else if (isFullHd2) {
                            resolutionString = "QHD";
                        } else if (isFullHd) {
                            resolutionString = "FULLHD";
                        }
                    } else {
                        if (is4k) {
                            resolutionString = "4K";
                        } else if (isLargeScreen) {
                            resolutionString = "QHD";
                        } else if (isFullHd2) {
                            resolutionString = "FULLHD";
                        } else if (!isFullHd) {
                            resolutionString = "SD";
                        }
                    }

                    // The cache is searched only with storage permission; without it the file is
                    // downloaded.
                    if (FileUtils.hasStoragePermission(hostActivity)) {
                        resultURL = WallpaperUtils.findCachedWallpaper(getActivity().getApplicationContext(),
                                !allowCenterCrop && canCenterCrop(),
                                wallpaperList.get(0).getWallpaperId(), resolutionString);
                    }
                    if (resultURL != null) {
                        WallpaperUtils.logDebug("solrezo", "캐시된 파일 발견 : " + resultURL);
                    } else {
                        // 캐시된거 없으니까 다운로드를 해야지.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                loadingProgress.setPercent(0);
                                loadingProgress.setVisibility(View.VISIBLE);
                                downloadingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // With no cached file, the UI switches from the spinner to the determinate
                        // circle before the blocking download. Type 1 stores into the cache
                        // directory and reports to mProgressHandler; the returned path, possibly
                        // null, is sent on unchanged.
                        resultURL = ImageCacheUtils.downloadImage(getActivity().getApplicationContext(), url, 1,
                                fileName, mProgressHandler, loadingProgress);
                    }
                } else {
                    String url;
                    String fileName;
                    // Save: the file name has no size class, and the largest URL used is 2560.
                    if (mode == 1) {
                        if (AppConfig.enableUpLargeBigDevice
                                && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                            if (is4k) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage2560Url();
                            } else if (isLargeScreen) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage2560Url();
                            } else if (isFullHd2) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage2560Url();
                            } else if (isFullHd) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage1920Url();
                            } else {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage1920Url();
                            }

                            if (!allowCenterCrop && canCenterCrop()) {
                                if (is4k) {
                                    url = wallpaperList.get(0).getImage2560CropUrl();
                                } else if (isLargeScreen) {
                                    url = wallpaperList.get(0).getImage2560CropUrl();
                                } else if (isFullHd2) {
                                    url = wallpaperList.get(0).getImage2560CropUrl();
                                } else if (isFullHd) {
                                    url = wallpaperList.get(0).getImage1920CropUrl();
                                } else {
                                    url = wallpaperList.get(0).getImage1920CropUrl();
                                }
                                fileName = fileName + "_CENTER";
                            }
                        } else {
                            if (is4k) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage2560Url();
                            } else if (isLargeScreen) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage2560Url();
                            } else if (isFullHd2) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage1920Url();
                            } else if (isFullHd) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage1920Url();
                            } else {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                                url = wallpaperList.get(0).getImage1280Url();
                            }

                            if (!allowCenterCrop && canCenterCrop()) {
                                if (is4k) {
                                    url = wallpaperList.get(0).getImage2560CropUrl();
                                } else if (isLargeScreen) {
                                    url = wallpaperList.get(0).getImage2560CropUrl();
                                } else if (isFullHd2) {
                                    url = wallpaperList.get(0).getImage1920CropUrl();
                                } else if (isFullHd) {
                                    url = wallpaperList.get(0).getImage1920CropUrl();
                                } else {
                                    url = wallpaperList.get(0).getImage1280CropUrl();
                                }
                                fileName = fileName + "_CENTER";
                            }
                        }

                        // 이미 저장됐으면 패스
                        String fileDir = ImageCacheUtils.prepareCacheDir(getActivity().getApplicationContext(), 2, fileName)
                                + fileName + ".jpg";
                        // The target path in the save directory (type 2) is checked first; an
                        // existing file yields "already saved" instead of a second copy.
                        if (new File(fileDir).exists()) {
                            resultURL = "already saved";
                        } else {
                            // Size class for the cache lookup: tablets use FULLHD or QHD; phones
                            // use QHD when is4k or isLargeScreen holds, otherwise FULLHD or HD.
                            String resolutionString = "HD";
                            if (AppConfig.enableUpLargeBigDevice
                                    && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                                if (!is4k && !isLargeScreen && !isFullHd2) {
                                    resolutionString = "FULLHD";
                                } else {
                                    resolutionString = "QHD";
                                }
                            } else if (!is4k && !isLargeScreen) {
                                if (isFullHd2 || isFullHd) {
                                    resolutionString = "FULLHD";
                                }
                            } else {
                                resolutionString = "QHD";
                            }

                            String cachedFile;
                            if (FileUtils.hasStoragePermission(hostActivity)) {
                                cachedFile = WallpaperUtils.findCachedWallpaper(getActivity().getApplicationContext(),
                                        !allowCenterCrop && canCenterCrop(),
                                        wallpaperList.get(0).getWallpaperId(), resolutionString);
                            } else {
                                cachedFile = null;
                            }
                            // A file cached earlier by set-as or share is copied into the save
                            // directory instead of being downloaded again; a failed copy leaves
                            // the result null.
                            if (cachedFile != null) {
                                if (AppConfig.nativeAdAfterSaved) {
                                    AdManager.loadAds(getActivity().getApplicationContext(), hostActivity, true);
                                }
                                WallpaperUtils.logDebug("solrezo", "캐시된 파일 발견 : " + cachedFile);
                                try {
                                    WallpaperUtils.logDebug("solrezo",
                                            "복사 - 캐시된 파일 -> 저장 파일 : " + cachedFile + " to " + fileDir);
                                    FileUtils.copyFile(new File(cachedFile), new File(fileDir));
                                    resultURL = fileDir;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    WallpaperUtils.logDebug("solrezo", "fail save file");
                                }
                            } else {
                                // 캐시된거 없으니까 다운로드를 해야지.
                                isLoadingFromNetwork = true;
                                // Marks a network save so mProgressHandler preloads ads and
                                // imageHandler can log the speed from mWallpaperName and
                                // mStartTime.
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        loadingProgress.setPercent(0);
                                        loadingProgress.setVisibility(View.VISIBLE);
                                        downloadingLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                mWallpaperName = url;
                                mStartTime = System.currentTimeMillis();
                                resultURL = ImageCacheUtils.downloadImage(getActivity().getApplicationContext(), url, 2,
                                        fileName, mProgressHandler, loadingProgress);
                            }
                        }
                    } else {
                        url = wallpaperList.get(0).getImage2560Url();

                        fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getWallpaperId();
                        if (!allowCenterCrop && canCenterCrop()) {
                            url = wallpaperList.get(0).getImage2560CropUrl();
                            fileName = fileName + "_CENTER";
                        }

                        if (FileUtils.hasStoragePermission(hostActivity)) {
                            resultURL = WallpaperUtils.findCachedWallpaper(getActivity().getApplicationContext(),
                                    !allowCenterCrop && canCenterCrop(),
                                    wallpaperList.get(0).getWallpaperId(), "QHD");
                        }
                        if (resultURL != null) {
                            WallpaperUtils.logDebug("solrezo", "캐시된 파일 발견 : " + resultURL);
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    loadingProgress.setPercent(0);
                                    loadingProgress.setVisibility(View.VISIBLE);
                                    downloadingLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            resultURL = ImageCacheUtils.downloadImage(getActivity().getApplicationContext(), url,
                                    3, fileName, mProgressHandler, loadingProgress);
                        }
                    }
                }

                // Each mode posts its result to its own handler; the set-as modes add the mode
                // under SET_TYPE.
                if (mode == 1) {
                    Message m3 = imageHandler.obtainMessage();
                    m3.obj = resultURL;
                    imageHandler.sendMessage(m3);
                } else if (mode == 0) {
                    Message m3 = mScanHandler.obtainMessage();
                    m3.obj = resultURL;
                    mScanHandler.sendMessage(m3);
                } else {
                    Message m4 = downloadHandler.obtainMessage();
                    m4.obj = resultURL;
                    Bundle b2 = new Bundle();
                    b2.putInt("SET_TYPE", mode);
                    m4.setData(b2);
                    downloadHandler.sendMessage(m4);
                }
            }
        }).start();
    }

    /**
     * Fades in and shows the selector backdrop detailSelectModeNormalFilterBlackTouch, with the
     * fade on API 22 and up.
     */
    private void hideFilterBlackTouch() {
        ViewGroup blackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch.setAlpha(0.0f);
            blackTouch.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner and ends a running pull-to-refresh; does nothing once the view is gone.
     */
    final void stopRefreshing() {
        if (getView() == null) {
            return;
        }

        // refresh end
        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reports to the pager through onPauseHook that the placeholder could not be filled.
     */
    private void onLoadMoreFailed() {
        WallpaperUtils.logDebug("solrezo", "failedLoadMore");
        ((WallpaperDetailNormalPagerActivity) getActivity()).onPauseHook();
    }

    /**
     * Local color page: hides the scroll content, paints the color and marks all four load flags
     * done so the menu works at once.
     */
    private void showSolidColorMode() {
        scrollView.setVisibility(View.GONE);
        updateFavoriteButton();
        favoriteButton.setVisibility(View.VISIBLE);
        mRefreshButton.setBackgroundColor(Color.parseColor(wallpaperId));
        WallpaperUtils.logError("solrezo", "단색모드 - " + wallpaperId);
        isDataLoaded = true;
        WallpaperUtils.logError("solrezo", "set true - isDataLoaded");
        isDataLoaded25Image = true;
        WallpaperUtils.logError("solrezo", "set true - isDataLoaded25Image");
        isDataLoaded2 = true;
        dataLoaded = true;
        WallpaperUtils.logError("solrezo", "set true - isDataLoaded3");
        recommendImagesLoaded = true;
    }

    /**
     * Crop test that also requires canShowCenter.
     */
    private boolean canCenterCrop() {
        return canCenterCropFor(false);
    }

    /**
     * True when the center-cropped URLs and "_CENTER" files are to be used.
     */
    boolean useCenterCrop() {
        return !allowCenterCrop && canCenterCrop();
    }

    /**
     * Runs loadDetail again now that LoadMoreTask has turned the placeholder into a normal page.
     */
    private void onLoadMoreSucceeded() {
        WallpaperUtils.logDebug("solrezo", "successLoadMore");
        loadDetail();
    }

    /**
     * Landscape test for the crop paths. Returns false when loadEnabled is off, a size argument is
     * missing or width <= height; with allowPopup false it also needs canShowCenter. Example:
     * 3840x2160 passes, while 2000x2000 and 2160x3840 do not.
     */
    private boolean canCenterCropFor(boolean allowPopup) {
        if (!loadEnabled) {
            return false;
        }

        if (getArguments().getString("tag_width") == null || getArguments().getString("tag_height") == null) {
            return false;
        } else if (Float.parseFloat(getArguments().getString("tag_width")) <= Float.parseFloat(getArguments().getString("tag_height"))) {
            return false;
        } else if (!allowPopup) {
            if (!canShowCenter) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private static final int LOAD_TIMEOUT_MS = 2099;

    /**
     * Parsed detail records; only the first entry is read. initViews replaces it with an empty
     * list on every load.
     */
    ArrayList<WallpaperDetail> wallpaperList;

    /**
     * Adds or removes the favorite row, then refreshes this page's button and the pager's.
     */
    private void updateFavorite(boolean favorite) {
        if (getView() == null) return;
        if (favorite) {
            boolean success = true;
            // In isLocalImage mode only wallpaperId is stored, under CONTENTTYPE_solid, with every other
            // column empty.
            if (isLocalImage) {
                success = com.utils.DbHelper.addFavorite(getActivity().getApplicationContext(),
                        "CONTENTTYPE_solid",
                        wallpaperId,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                );
            } else {
                // A server image can be stored only after its record arrived, since the row holds
                // its URLs and size.
                if (wallpaperList == null || wallpaperList.size() == 0) {
                    etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
                    return;
                }
                // The row stores the id, preview URLs in several sizes, the image size and three
                // crop URLs.
                success = com.utils.DbHelper.addFavorite(getActivity().getApplicationContext(),
                        "CONTENTTYPE_wallpaper",
                        wallpaperList.get(0).getWallpaperId(),
                        wallpaperList.get(0).getDetail480CropUrl(),
                        wallpaperList.get(0).getLargeUrl(),
                        wallpaperList.get(0).getLargeUrl(),
                        wallpaperList.get(0).getLarge480Url(),
                        wallpaperList.get(0).getLarge1080Url(),
                        wallpaperList.get(0).getImageWidth(),
                        wallpaperList.get(0).getImageHeight(),
                        wallpaperList.get(0).getCrop240Url(),
                        wallpaperList.get(0).getCrop360Url(),
                        wallpaperList.get(0).getCrop480Url()
                );
            }
            if (!success) {
                etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();

        } else {
            boolean success = true;
            if (isLocalImage) {
                success = com.utils.DbHelper.deleteFavorite(getActivity().getApplicationContext(), wallpaperId);
            } else {
                success = com.utils.DbHelper.deleteFavorite(getActivity().getApplicationContext(), wallpaperId);
            }
            if (!success) {
                etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }
        ((WallpaperDetailNormalPagerActivity)getActivity()).updateFavoriteButton();
    }

    /**
     * Calls reloadDetail from a new thread; reloadDetail moves its work back to the UI thread.
     */
    private
    void refreshInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadDetail();
            }
        }).start();
    }

    /**
     * True when every entry is zero, the PERMISSION_GRANTED value. An empty array, as delivered
     * for an interrupted permission request, counts as not granted.
     */
    public static boolean isAllZero(int[] a){
        if(a.length < 1){
            return false;
        }
        for(int i : a){
            if(i != 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Shares one local file through ACTION_SEND with an empty subject and text. From N on the Uri
     * comes from the FileProvider, as in WallpaperShare.openImageWith, since a file Uri would throw
     * FileUriExposedException. The intent is started directly, without a chooser.
     */
    private void shareImage(String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        Uri screenshotUri = Uri.fromFile(new File(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            screenshotUri = FileProvider.getUriForFile(getActivity().getBaseContext(),
                    "com.solrezo.wallpapers.fileprovider", new File(path));
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.setType("image/*");
        startActivity(sharingIntent);
    }

    /**
     * Tiles per row: 3, 4 on large layouts, and 2 on low-res devices even when the layout is
     * large.
     */
    private int getSpanCount() {

        int spanCount = 3;
        boolean largeScreenLayout = etc.tool.WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext());
        if (largeScreenLayout) {
            spanCount = 4;
        }
        boolean loMemDevice = etc.tool.WallpaperUtils.isLowResDevice(getActivity().getApplicationContext());
        if (loMemDevice) {
            spanCount = 2;
        }
        return spanCount;
    }

    /**
     * Tiles to build: the entry count capped by the span, and by 2 on low-res devices, then
     * doubled offline. Example: 5 entries with span 3 give 3 tiles online and 6 offline.
     */
    private int getRecommendCount() {
        int spanCount = getSpanCount();
        int size = mTagItems.size();
        boolean loMemDevice = etc.tool.WallpaperUtils.isLowResDevice(getActivity().getApplicationContext());
        if (loMemDevice) {
            if (size >= 2) {
                size = 2;
            }
        }
        if (size > spanCount) {
            size = spanCount;
        }
        if (isNetworkUnavailable()) {
            return size * 2;
        }
        return size;
    }

    /**
     * Reports one view of this wallpaper to the server at most once per id, as tracked in the
     * local count table. Skipped when the view is gone or in isLocalImage mode.
     */
    private void countView(final String type) {
        if (getView() == null) return;
        if (isLocalImage) return;
        // A stored count record for the id means the view was already reported.
        boolean hasCountRecord = com.utils.DbHelper.hasCountRecord(getActivity().getApplicationContext(), wallpaperId);
        if (hasCountRecord) {
            etc.tool.WallpaperUtils.logError("wpapp", "이미 증가시킨 기록있음.");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "?type=" + type;
                String url = "http://dev.wallpapers.example/api/wallpapers/count.php" + key + "&id=" + wallpaperId;
                String result = HttpClientUtils.sendCount(url);
                etc.tool.WallpaperUtils.logDebug("wpapp", "countApiResult :" + result);
            }
        }).start();
        // The record is written as soon as the request thread starts, without waiting for the
        // reply.
        com.utils.DbHelper.saveCountRecord(application, wallpaperId);
    }

    private RelativeLayout mBottomLayout, detailInfoLayout;

    private TextView mNameText, licenseText, descriptionText, authorNameText;
    private ImageView ccIcon, ccSaIcon, mDeleteIcon;

    /**
     * Finds every view of the page and resets per-load state: empty recommendation and tag lists,
     * eight empty tile slots, a new detail task and a new empty wallpaperList.
     */
    private
    void initViews() {

        loadMoreLayout = (LinearLayout) getView().findViewById(R.id.loadMoreBackground);
        loadMoreProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress2);
        downloadingLayout = (LinearLayout) getView().findViewById(R.id.downloadingProgressLayout);
        loadingProgress = (DeterminateCircleProgress) getView().findViewById(R.id.downloadingProgress);

        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);

        backButton = (Button) getView().findViewById(R.id.back);

        mSetButton2 = (Button) getView().findViewById(R.id.detailShare);

        favoriteButton = (Button) getView().findViewById(R.id.detailFavorite);
        coverImage = (ImageView) getView().findViewById(R.id.detailImage);
        detailInfoLayout = (RelativeLayout) getView().findViewById(R.id.detailInfoLayout);
        mNameText = (TextView) getView().findViewById(R.id.wallpaperName);
        licenseText = (TextView) getView().findViewById(R.id.wallpaperLicense);
        descriptionText = (TextView) getView().findViewById(R.id.wallpaperSize);

        buttonLayout = (LinearLayout) getView().findViewById(R.id.licenseLayout);

        ccIcon = (ImageView) getView().findViewById(R.id.cc);
        ccSaIcon = (ImageView) getView().findViewById(R.id.cc_sa);
        mDeleteIcon = (ImageView) getView().findViewById(R.id.publicdomain);

        authorNameText = (TextView) getView().findViewById(R.id.wallpaperAuthorName);
        authorLinkText = (TextView) getView().findViewById(R.id.wallpaperAuthorLink);

        bottomLayout = (RelativeLayout) getView().findViewById(R.id.recommendTotalLayout);
        footerLayout = (LinearLayout) getView().findViewById(R.id.recommendListLayout);
        mTagLayouts = new LinearLayout[2];
        for (int i = 0; i < 2; ++i) {
            // Recommendation rows are found by name: recommendLayout1 and recommendLayout2.
            mTagLayouts[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("recommendLayout" + (i + 1), "id", getActivity().getPackageName()));
        }
        mTagItems = new ArrayList<WallpaperDetail.ThumbnailEntry>();
        recommendImages = new ImageView[8];
        for (int i = 0; i < 8; ++i) {
            recommendImages[i] = null;
        }
        heartIcons = new ImageView[8];
        for (int i = 0; i < 8; ++i) {
            heartIcons[i] = null;
        }

        mBottomLayout = (RelativeLayout) getView().findViewById(R.id.tagTitleLayout);
        mEffectLayout = (LinearLayout) getView().findViewById(R.id.tagListLayout);
        mEffectLayouts = new LinearLayout[3];
        for (int i = 0; i < 3; ++i) {
            // Tag rows are found by name: tagLayout1 to tagLayout3.
            mEffectLayouts[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("tagLayout" + (i + 1), "id", getActivity().getPackageName()));
        }
        itemList = new ArrayList<WallpaperDetail.FilterParam>();

        mSetButton4 = (Button) getView().findViewById(R.id.detailSetWallpaper);
        mSetButton5 = (Button) getView().findViewById(R.id.detailSetContacts);
        applyButton = (Button) getView().findViewById(R.id.detailSaveWallpaper);

        favoriteIcon = ((ImageView)getView().findViewById(R.id.setwallpaperIcon1));
        backgroundImage = ((ImageView) getView().findViewById(R.id.setwallpaperIcon2));
        mCropIcon = ((ImageView)getView().findViewById(R.id.setwallpaperIcon3));

        scrollView = (etc.tool.SlowScrollView)getView().findViewById(R.id.detailScrollView);
        mRefreshButton = (ImageView) getView().findViewById(R.id.detailSolidImage);

        // The favorite button stays hidden on "more" placeholders, which have no id yet.
        favoriteButton.setVisibility(View.GONE);
        if (getArguments() != null && getArguments().getInt("more", 0) != 1) {
            wallpaperId = getTagDetailId();
            updateFavoriteButton();
            favoriteButton.setVisibility(View.VISIBLE);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ImageLoadTask();
        if (wallpaperList != null) {
            wallpaperList.clear();
            wallpaperList = null;
        }
        wallpaperList = new ArrayList<WallpaperDetail>();
        if (detailParser == null) {
            detailParser = new ResponseParser();
        }
    }

    private ImageView backgroundImage, favoriteIcon, mRefreshButton, mCropIcon;

    private Button mSetButton2;

    private Button mSetButton4, mSetButton5;

    /**
     * Removes the favorite row of the current id; onPostExecute calls it when the server returns
     * no record.
     */
    private void deleteFavorite() {
        com.utils.DbHelper.deleteFavorite(getActivity().getApplicationContext(), wallpaperId);
    }

    /**
     * Writes every parsed field of the first record to the debug log.
     */
    private void logWallpaperInfo() {
        etc.tool.WallpaperUtils.logDebug("wpapp", "id : " + wallpaperList.get(0).getWallpaperId());
        etc.tool.WallpaperUtils.logDebug("wpapp", "thumbnail : " + wallpaperList.get(0).getLargeUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "title : " + wallpaperList.get(0).getWallpaperName());
        etc.tool.WallpaperUtils.logDebug("wpapp", "license : " + wallpaperList.get(0).getLicenseType() + " / " + wallpaperList.get(0).getLicenseLink());
        etc.tool.WallpaperUtils.logDebug("wpapp", "author : " + wallpaperList.get(0).getAuthorName() + " / " + wallpaperList.get(0).getAuthorWebpageUrl() + " / " + wallpaperList.get(0).getAuthorLocation() + " / " + wallpaperList.get(0).getAuthorJob() + " / " + wallpaperList.get(0).getAuthorSourceLinkUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "count - used " + wallpaperList.get(0).getUsedCount() + " saved " + wallpaperList.get(0).getSavedCount() + " shared " + wallpaperList.get(0).getSharedCount());
        etc.tool.WallpaperUtils.logDebug("wpapp", "createdate : " + wallpaperList.get(0).getCreateDate());
        etc.tool.WallpaperUtils.logDebug("wpapp", "modifytime : " + wallpaperList.get(0).getModifyTimestamp());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image size : " + wallpaperList.get(0).getImageWidth() + " / " + wallpaperList.get(0).getImageHeight());
        etc.tool.WallpaperUtils.logDebug("wpapp", "filesize : " + wallpaperList.get(0).getImageFileSize());
        etc.tool.WallpaperUtils.logDebug("wpapp", "imageurl : " + wallpaperList.get(0).getImageUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image1280 : " + wallpaperList.get(0).getImage1280UrlAlt());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image1920 : " + wallpaperList.get(0).getImage1920Url());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image2560 : " + wallpaperList.get(0).getImage2560Url());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image3840 : " + wallpaperList.get(0).getImage3840Url());
        ArrayList<WallpaperDetail.FilterParam> categoryIdList = wallpaperList.get(0).getCategoryFilters();
        ArrayList<WallpaperDetail.FilterParam> tagList = wallpaperList.get(0).getTagFilters();
        ArrayList<WallpaperDetail.FilterParam> colorList = wallpaperList.get(0).getColorFilters();
        for (int i = 0; i < categoryIdList.size(); ++i) {
            etc.tool.WallpaperUtils.logDebug("wpapp", "categoryIdData : " + categoryIdList.get(i).getParamKey() + " / " + categoryIdList.get(i).getParamValue());
        }
        for (int i = 0; i < tagList.size(); ++i) {
            etc.tool.WallpaperUtils.logDebug("wpapp", "tagIdData : " + tagList.get(i).getParamKey() + " / " + tagList.get(i).getParamValue());
        }
        for (int i = 0; i < colorList.size(); ++i) {
            etc.tool.WallpaperUtils.logDebug("wpapp", "colorIdData : " + colorList.get(i).getParamKey() + " / " + colorList.get(i).getParamValue());
        }
    }

    /**
     * Logs the tags of every stored favorite, or shows a toast when the list cannot be read.
     */
    private void logFavorites() {
        ArrayList<WallpaperInfo> list = com.utils.DbHelper.loadFavorites(getActivity().getApplicationContext());
        if (list == null) {
            etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), "Favorite 목록 조회 실패");
        } else {
            for (int i = 0; i < list.size(); ++i) {
                etc.tool.WallpaperUtils.logError("wpapp", "id : " + list.get(i).getTags());
            }
        }
    }

    /**
     * Chooses how setSelectModeImage filters: 1 uses gpuPreview and filters on the UI thread, 2
     * uses the layout's gpuimage view and filters on loadThread.
     */
    int errorCount;

    /**
     * Builds the preview bitmap from the loaded cover image. Most guards return without marking
     * completion, so a later call can try again. Only the disabled/unsupported path and the isLocalImage
     * path set dataLoaded here.
     */
    final void processGpuPreview() {
        etc.tool.WallpaperUtils.logDebug("wpapp", "processGPUImagePreview");

        // isDataLoaded2 false means a build is running; dataLoaded true means one already
        // finished.
        if (!isDataLoaded2) return;
        if (dataLoaded) return;
        boolean supportedDevice = etc.tool.WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        // Without the filter feature the preview is skipped and marked done; recommendations are
        // shown instead unless flagS2 is set.
        if (!(AppConfig.enablePreviewFilterView && supportedDevice)) {
            if (!flagS2) {
                showRecommendImages();
            }
            isDataLoaded2 = true;
            dataLoaded = true;
            return;
        }
        if (getView() == null) return;
        if (bBreak) return;
        if (wallpaperList == null || wallpaperList.size() == 0) return;
        if (!isDataLoaded) return;

        // A running filter thread is stopped before a new build.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (isLocalImage) {
            dataLoaded = true;
            etc.tool.WallpaperUtils.logError("wpapp", "set true - isDataLoaded3");
            return;
        }

        if (!isDataLoaded25Image) return;

        // Both branches build from the bitmap already in coverImage; cachePath only changes the
        // log text.
        if (cachePath != null) {
            if (getArguments() != null) {
                etc.tool.WallpaperUtils.logDebug("wpapp", "GPU 프리뷰 생성 - 캐시지만 wallpaperImage 사용 : " + getArguments().getInt("index", 0));
            } else {
                etc.tool.WallpaperUtils.logDebug("wpapp", "GPU 프리뷰 생성 - 캐시지만 wallpaperImage 사용");
            }

            try {
                BitmapDrawable drawable = (BitmapDrawable) coverImage.getDrawable();
                if (drawable == null) {
                    etc.tool.WallpaperUtils.logError("wpapp", "err xxp1-12");
                    return;
                }
                Bitmap bmp = drawable.getBitmap();
                if (bmp == null) {
                    etc.tool.WallpaperUtils.logError("wpapp", "err xxp1-2");
                    return;
                }
                setSelectModeImage(bmp, null);
            } catch (final OutOfMemoryError ouetPm) {
                ((WallpaperDetailNormalPagerActivity)getActivity()).onOutOfMemory();
                etc.tool.WallpaperUtils.logError("wpapp", "err xxp1-3");
                ouetPm.printStackTrace();
                return;
            } catch (Exception e) {
                etc.tool.WallpaperUtils.logError("wpapp", "err xxp1-4");
                e.printStackTrace();
            }

            return;
        }

        etc.tool.WallpaperUtils.logDebug("wpapp", "GPU 프리뷰 생성 - wallpaperImage 사용");
        try {
            BitmapDrawable drawable = (BitmapDrawable) coverImage.getDrawable();
            if (drawable == null) {
                etc.tool.WallpaperUtils.logError("wpapp", "err xxp2-12");
                return;
            }
            Bitmap bmp = drawable.getBitmap();
            if (bmp == null) {
                etc.tool.WallpaperUtils.logError("wpapp", "err xxp2-2");
                return;
            }
            setSelectModeImage(bmp, null);
        } catch (final OutOfMemoryError ouetPm) {
            ((WallpaperDetailNormalPagerActivity)getActivity()).onOutOfMemory();
            etc.tool.WallpaperUtils.logError("wpapp", "err xxp1-3");
            ouetPm.printStackTrace();
        } catch (Exception e) {
            etc.tool.WallpaperUtils.logError("wpapp", "err xxp2-4");
            e.printStackTrace();
        }
    }

    /**
     * When set, the shortcut path of processGpuPreview does not show recommendations.
     */
    boolean flagS2;

    /**
     * Fourth load flag: the select-mode preview is built.
     */
    boolean dataLoaded;
    /**
     * Cached file path found by findLocalFilePath for the current load, or null.
     */
    String cachePath;
    /**
     * Stops everything the page runs: load-more and detail tasks, the Volley request and queue,
     * and the filter thread, then dismisses the dialog. bBreak is set first so callbacks still in
     * flight drop their results.
     */
    public void release() {
        if (getArguments() != null) {
            etc.tool.WallpaperUtils.logError("wpapp", "qq-XXDestroy : " + getArguments().getInt("index", 0));
        } else {
            etc.tool.WallpaperUtils.logDebug("wpapp", "qq-XXDestroy");
        }
        bBreak = true;
        stopRefreshing();
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
            flagN1 = false;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader = null;
        }
        if (adapter != null) {
            adapter.stop();
            adapter = null;
        }
        if (loadThread != null) {
            etc.tool.WallpaperUtils.logDebug("wpapp", "qq-interrupt");
            loadThread.interrupt();
            loadThread = null;
        }

        // No preview build is running any more.
        isDataLoaded2 = true;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    private LinearLayout footerLayout;

    private LinearLayout mEffectLayout;

    private boolean flagN1;

    /**
     * These are static, so all pages share them. onActivityCreated overwrites both whenever
     * AppConfig.pendingFlag2 is set.
     */
    private static int adInterval = 1;
    private static int adFrequency = 3;
    /**
     * Mode chosen when the selector opened: 1 set wallpaper, 2 save, 0 share or contacts. The two
     * select-mode images read it to decide what to run.
     */
    private int mLoadCount;
    /**
     * When true, updateTopBar resizes the cover while scrolling and turns the bar opaque at half
     * the scroll distance.
     */
    boolean mIsVisible;
    /**
     * Enables the click handling setupListeners adds for the info panel, the selector, the solid
     * image and the cover.
     */
    boolean mShowControls = true;
    /**
     * When true, a cached file is not put into the cover and no network preview is requested.
     */
    private boolean imageLocked;
    /**
     * Set to this fragment in onActivityCreated and passed to pager calls that identify the page.
     */
    Fragment parentFragment;

    /**
     * Handles a select-mode action: opens the filter view where it is supported,
     * otherwise falls back to the plain action of that mode.
     */
    void handleSelectMode(int mode, int option) {
        // option overrides the device check: 1 runs the plain action, 2 opens the filter activity,
        // 0 follows isSupportedDevice. The select-mode images pass 1 and 2 through
        // requestStoragePermission.
        boolean supported = WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        if (option != 0) {
            if (option == 1) {
                supported = false;
            } else if (option == 2) {
                supported = true;
            }
        }
        if ((mode == 1 || mode == 2 || mode == 3) && !isLocalImage) {
            boolean previewEnabled = AppConfig.enablePreviewFilterView;
        }
        // Mode 1 sets the wallpaper: filter activity type 2, or count usedcount and fetch the file
        // as loadWallpaperImage mode 2.
        if (mode == 1) {
            if (!isLocalImage && AppConfig.enablePreviewFilterView && supported) {
                // Glide's memory cache is cleared and all pages stopped to free memory before the
                // filter activity starts.
                com.bumptech.glide.Glide.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailFilterviewActivity.class);
                // cropbigmode is "true" only when allowCenterCrop is off and the image qualifies
                // for the crop.
                if (this.allowCenterCrop) {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                } else if (canCenterCrop()) {
                    intent.putExtra("tag_detail_cropbigmode", "true");
                } else {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                }
                intent.putExtra("tag_detail_type", 2);
                intent.putExtra("tag_detail_id", getTagDetailId());
                intent.putExtra("tag_width", wallpaperList.get(0).getImageWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getImageHeight());
                // Request code 12 is matched in onActivityResult, which reloads the cached preview when the
                // result is not "fail".
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                countView("usedcount");
                loadPageChecked(2);
            }
        } else if (mode == 2) {
            // Mode 2 is the contacts action: filter activity type 3, or loadWallpaperImage mode 3.
            if (!isLocalImage && AppConfig.enablePreviewFilterView && supported) {
                com.bumptech.glide.Glide.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailFilterviewActivity.class);
                if (this.allowCenterCrop) {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                } else if (canCenterCrop()) {
                    intent.putExtra("tag_detail_cropbigmode", "true");
                } else {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                }
                intent.putExtra("tag_detail_type", 3);
                intent.putExtra("tag_detail_id", getTagDetailId());
                intent.putExtra("tag_width", wallpaperList.get(0).getImageWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getImageHeight());
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                loadPageChecked(3);
            }
        } else if (mode == 3) {
            // Mode 3 saves: filter activity type 1, or count savedcount and run loadWallpaperImage
            // mode 1; local pages save without a network check.
            if (!isLocalImage && AppConfig.enablePreviewFilterView && supported) {
                com.bumptech.glide.Glide.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailFilterviewActivity.class);
                if (this.allowCenterCrop) {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                } else if (canCenterCrop()) {
                    intent.putExtra("tag_detail_cropbigmode", "true");
                } else {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                }
                intent.putExtra("tag_detail_type", 1);
                intent.putExtra("tag_detail_id", getTagDetailId());
                intent.putExtra("tag_width", wallpaperList.get(0).getImageWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getImageHeight());
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else if (!isLocalImage) {
                if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    countView("savedcount");
                    loadWallpaperImage(1);
                } else {
                    WallpaperUtils.showToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
            } else {
                loadWallpaperImage(1);
            }
        } else if (mode == 4) {
            // Mode 4 opens the photo viewer, which requires a network connection.
            if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                onPagePause();
                ((WallpaperDetailNormalPagerActivity) getActivity()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailPhotoviewActivity.class);
                intent.putExtra("tag_detail_id", getTagDetailId());
                // Request code 11 comes back to onActivityResult, which refreshes the preview in the same way as
                // code 12.
                startActivityForResult(intent, 11);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                WallpaperUtils.showToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            }
        }
    }

    /**
     * One-time setup once the view exists: ad settings, layout mode, device tier, host references,
     * the blank bitmap, the dialog, views, listeners, the select-mode images and pull-to-refresh.
     * Loading itself starts later from onResume.
     */
    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);

        if (getArguments() != null) {
            WallpaperUtils.logError("solrezo", "onViewCreated : " + getArguments().getInt("index", 0));
        } else {
            WallpaperUtils.logDebug("solrezo", "onViewCreated");
        }

        imageLocked = false;

        // The shared ad settings are copied only while AppConfig.pendingFlag2 is set.
        if (AppConfig.pendingFlag2) {
            restoredFlag = AppConfig.adAfterSaved;
            adInterval = AppConfig.adAfterSavedCount;
            adFrequency = AppConfig.adAfterSavedCount2;
        }

        // Sets loadEnabled, allowCenterCrop and mShowControls before setupListeners reads
        // mShowControls.
        loadLayoutMode();

        deviceType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());

        application = (WallpaperApplication) getActivity().getApplication();
        hostActivity = getActivity();
        parentFragment = this;
        mPagerActivity = ((WallpaperDetailNormalPagerActivity) getActivity());

        // A previous blank bitmap is recycled before a new one replaces it. onDestroy pushes this bitmap
        // into gpuImageView before recycling it.
        if (blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8); // gpu image 지우기위한 빈 객체

        showLoadingDialog();
        initViews();
        setupListeners();

        // onClick listeners

        getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop closes the selector unless a download is running.
                if (loadingProgress.getVisibility() == View.VISIBLE) return;
                hideFilterPanel();
            }
        });

        boolean enableADPreview = WallpaperUtils.isSupportedDevice(getActivity()
                .getApplicationContext());
        // Select-mode image taps are wired only where the filter feature is on.
        if (AppConfig.enablePreviewFilterView && enableADPreview) {
            View micView = getView().findViewById(R.id.detail_selectmode_image1);
            micView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingProgress.getVisibility() == View.VISIBLE) return;

                    // From the set-wallpaper selector (mLoadCount 1) this runs mode 1, from the
                    // save selector (2) mode 3, with option 1 forcing the plain action; other
                    // values do nothing.
                    if (mLoadCount == 1) requestStoragePermission(1, 1);
                    else if (mLoadCount == 2) requestStoragePermission(3, 1);
                }
            });
            micView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    if (view.getDrawable() == null) return false;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A translucent white overlay shows while the image is pressed.
                        view.getDrawable().setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    return false;
                }
            });

            View sosView = getView().findViewById(R.id.detail_selectmode_image2);
            sosView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingProgress.getVisibility() == View.VISIBLE) return;

                    // The second image passes option 2, which forces the filter activity.
                    if (mLoadCount == 1) requestStoragePermission(1, 2);
                    else if (mLoadCount == 2) requestStoragePermission(3, 2);
                }
            });
            sosView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    if (view.getDrawable() == null) return false;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getDrawable().setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    return false;
                }
            });

            if (filterType == 2 && errorCount == 1 && gpuPreview == null) {
                // 1x1 placeholder GPUImageView
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
                gpuPreview = new GPUImageView(getActivity());
                gpuPreview.setLayoutParams(layoutParams);
                gpuPreview.setClickable(false);
                ((RelativeLayout) getView().findViewById(R.id.topLayout2)).addView(gpuPreview);
            }
        }

        setupRefresh();

        if (getArguments().getInt("dummy", 0) == 1) {
            return;
        }
        Integer param = getArguments().getInt("firstload", 0);
    }

    /**
     * Re-reads favorite states and, on the current page, tries the second-pass cover load.
     */
    public void refreshDetail() {
        if (getView() == null) return;

        updateFavoriteButton();
        updateStatusIcons();
        if (isCurrentPage()) {
            requestImageLoad();
        }
    }

    /**
     * Reloads isFavorite from the database and picks the icon: white variants while the title bar
     * background is hidden, dark ones while it is visible. The id "-1" is ignored.
     */
    void updateFavoriteButton() {
        if (getView() == null) return;
        if (wallpaperId == null) return;
        if (wallpaperId.equals("-1")) return;

        isFavorite = isStored(wallpaperId);

        ImageView view = (ImageView) getView().findViewById(R.id.detailTitleBg);
        if (view == null) return;
        if(view.getVisibility() == View.GONE){
            // title bar hidden: white icons
            if (isFavorite)
                favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
            else
                favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
        }
        else {
            if (isFavorite)
                favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
            else
                favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
        }
    }

    /**
     * Shows the heart on each recommendation that is a favorite, returning at the first slot that
     * has no badge.
     */
    void updateStatusIcons() {
        if (getView() == null) return;
        if (mTagItems == null) return;

        int tagCount = mTagItems.size();
        for (int i = 0; i < tagCount; i++) {
            if (heartIcons[i] == null) return;

            boolean isSaved = DbHelper.isFavorite(getActivity()
                    .getApplicationContext(), mTagItems.get(i).getEntryCategory());

            if (isSaved) {
                heartIcons[i].setVisibility(View.VISIBLE);
            }
            else {
                heartIcons[i].setVisibility(View.GONE);
            }
        }
    }

    public void refreshCachedPreview() {
        WallpaperUtils.logDebug("solrezo", "##refreshCachedPreviewImage");
        // hasPendingRequest makes the cached file load at most once. It stays set until onActivityResult clears
        // it after an activity result that is not "fail".
        if (isLocalImage) return; // 단색(로컬) 이미지의 경우 무시한다

        if (hasPendingRequest) return;

        // findLocalFilePath may generate a crop from a plain cached file on the way.
        cachePath = findLocalFilePath();

        if (cachePath != null) {
            WallpaperUtils.logDebug("solrezo", "detail preview - 캐시된 파일 발견 : " + cachePath);

            File testFile = new File(cachePath);
            if (!testFile.exists()) return;
            Uri deviceFullUri = Uri.fromFile(testFile);

            // Sizes the cover from the file's bounds before the image is set.
            resizePreview(null, cachePath);

            // 사용자가 잠그지 않았을때만 보여주기
            if (!imageLocked) coverImage.setImageURI(deviceFullUri);

            hasPendingRequest = true;
        }
    }

    /**
     * The filter activity (12) and photo activity (11) report "result"; anything but "fail" lets
     * refreshCachedPreview load the cache again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WallpaperUtils.logDebug("solrezo", "####onActivityResult : " + requestCode + "/" + resultCode);
        if (requestCode == 11) {
            if (data != null && !data.getStringExtra("result").equals("fail")) {
                hasPendingRequest = false;
                refreshCachedPreview();
            }
            return;
        }
        if (requestCode == 12 && data != null && !data.getStringExtra("result").equals("fail")) {
            hasPendingRequest = false;
            refreshCachedPreview();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Switches the top bar between its opaque and transparent look depending on how far
     * the page has been scrolled past the preview image.
     */
    void updateTopBar(boolean keepTransparent, int scrollY) {
        if (getView() == null) return;

        Resources resources = getResources();
        // The bar is 48 dp tall when opaque and 66 dp when transparent.
        float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, resources.getDisplayMetrics());
        float imageHeight = coverImage.getHeight();
        WallpaperUtils.logDebug("solrezo", "scroll Y : " + scrollY + " / headerHeight : " + headerHeight + " + px1 : " + imageHeight);

        if (mIsVisible) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) imageHeight);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
            // The cover's bottom margin shrinks by the scroll amount.
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.magin_0) - scrollY;
            coverImage.setLayoutParams(layoutParams);
        }

        RelativeLayout topLayout = (RelativeLayout) getView().findViewById(R.id.topLayout);
        ImageView titleBg = (ImageView) getView().findViewById(R.id.detailTitleBg);
        TextView titleText = (TextView) getView().findViewById(R.id.detailTitleText);
        Button backButton = (Button) getView().findViewById(R.id.back);

        // Opaque once the cover has scrolled under the bar. Example: a 1404 px cover and a 144 px
        // bar (48 dp at density 3) switch at scroll 1260; with mIsVisible the scroll counts twice,
        // so at 630.
        boolean scrolledPast;
        if (mIsVisible) {
            float scroll = scrollY;
            scrolledPast = imageHeight <= scroll + headerHeight + scroll;
        } else {
            scrolledPast = imageHeight <= scrollY + headerHeight;
        }

        // keepTransparent forces the transparent look, as loads and setup request.
        if (!keepTransparent && scrolledPast) {
            WallpaperUtils.logDebug("solrezo", "show \ubd88\ud22c\uba85 TopBar");
            topLayout.getLayoutParams().height = (int) headerHeight;
            topLayout.requestLayout();
            topLayout.setBackgroundColor(0xFF000000);
            backButton.setBackgroundResource(R.drawable.btn_back48_selector);
            titleBg.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            WallpaperUtils.logDebug("solrezo", "hide \ud22c\uba85 TopBar");
            float barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0F, resources.getDisplayMetrics());
            topLayout.getLayoutParams().height = (int) barHeight;
            topLayout.requestLayout();
            topLayout.setBackgroundResource(0);
            backButton.setBackgroundResource(R.drawable.btn_back48_white_selector);
            titleBg.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
        // The favorite icon follows the title bar's visibility.
        updateFavoriteButton();
    }

    /**
     * Sets the cover height to match the image at full screen width, for crop images only.
     * Non-crop landscape images fall back to layoutCoverImage(false); others keep their size.
     */
    void resizePreview(Bitmap bm, String cachepath) {

        if (getView() == null) return;

        Point outSize = WallpaperUtils.getRealScreenSize(getActivity().getApplicationContext());
        int withScreen = outSize.x;
        int heightScreen = outSize.y;

        if (!canCenterCrop()) {
            if (canCenterCropFor(true)) layoutCoverImage(false);
            return;
        }

        float withImage;
        int heightImage;
        if(bm != null) {
            withImage = bm.getWidth();
            heightImage = bm.getHeight();
        }
        else {
            // Only the file's bounds are decoded; no pixels are allocated.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // bitmap 못만들게 하기
            BitmapFactory.decodeFile(cachepath, options);
            withImage = options.outWidth;
            heightImage = options.outHeight;
        }

        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: screen width 1080 and a 1920x1080 image give factor 0.5625 and a height of 607
        // px.
        float factor = (float) withScreen / withImage;
        float calcHeight = (factor * heightImage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) calcHeight
        );
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * A one-item pager only needs the page visible; otherwise the pager's current item must equal
     * the page's "index" argument.
     */
    boolean isCurrentPage() {
        WallpaperDetailNormalPagerActivity mPagerActivity = ((WallpaperDetailNormalPagerActivity) getActivity());
        if (mPagerActivity.getWallpaperDataList().size() == 1 && parentFragment.isVisible()) {
            return true;
        } else {
            int detailCurrentPageNumber = mPagerActivity.viewPager.getCurrentItem();
            int detailFragmentPageNumber = parentFragment.getArguments().getInt("index", 0);
            return parentFragment.isVisible() && detailCurrentPageNumber == detailFragmentPageNumber;
        }
    }

    /**
     * Returns null when inflation fails, so the getView() checks elsewhere end the page's work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        try {
            view = inflater.inflate(R.layout.activity_detail_normal_pagerfragment, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            WallpaperUtils.logDebug("solrezo", "onCreateView - failed");
        }

        return view;
    }

    /**
     * Decodes the image behind the Uri and re-encodes it as JPEG at quality 95; returns null on an
     * I/O error.
     */
    public byte[] readJpegBytes(Uri uri) {
        byte[] bytes;
        try {
            InputStream in = getActivity().getBaseContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            bytes = stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    /**
     * Placeholder layout after an empty or failed cover load: a 170 dp FIT_CENTER cover.
     */
    void layoutDefaultPreview() {
        if (getView() == null) return;

        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = getResources();
        if (resources == null) return;

        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, resources.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * Tears the page down: release cancels work first so nothing refills the views, then images
     * are cleared, the GPU view receives the blank bitmap before that bitmap is recycled, and the
     * view tree is recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getArguments() != null) {
            WallpaperUtils.logError("solrezo", "qq-onDestroy : " + getArguments().getInt("index", 0));
        } else {
            WallpaperUtils.logError("solrezo", "qq-onDestroy");
        }

        // Set before release so callbacks racing with teardown drop their results.
        bBreak = true;

        try {

            release();
            resetDetailViews();

            if (getView() != null) {
                if (gpuImageView != null) {
                    gpuImageView.setImage(blankBitmap); // 빈 객체로 쓰기처리
                }
            }
            if (gpuImageView != null) gpuImageView = null;

            if (gpuPreview != null) gpuPreview = null;

            if (blankBitmap != null) {
                blankBitmap.recycle();
                blankBitmap = null;
            }

            if (interstitialAd != null)
            {
                interstitialAd = null;
            }
        }
        catch (Exception e) {
            WallpaperUtils.logError("solrezo", "##crash-fragment-des1");
            e.printStackTrace();
        }

        if (getView() != null) {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            refresh.setRefreshing(false);
        }

        try {
            coverImage.setImageBitmap(null);
            coverImage.setImageResource(android.R.color.transparent);
            coverImage.setImageDrawable(null);
            coverImage.destroyDrawingCache();
        }catch (Exception e){
            WallpaperUtils.logError("solrezo", "##crash-fragment-des2");
            e.printStackTrace();
        }

        ViewRecycler.recycleViewTree(getView());

        System.gc();
    }

    /**
     * Placeholder after a failed detail request: white page and a 170 dp cover pushed down by 100
     * dp.
     */
    void layoutEmptyPreview() {
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(0xFFFFFFFF);
        }
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = getResources();
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, resources.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, resources.getDisplayMetrics());
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * Maps AppConfig.modeCropBig: 1 turns the crop paths off (loadEnabled false), 2 keeps the
     * plain image with the landscape layout, 3 uses center-cropped files. Other values keep the
     * current fields.
     */
    void loadLayoutMode() {
        int layoutMode = AppConfig.modeCropBig;
        if (layoutMode == 1) {
            loadEnabled = false;
            allowCenterCrop = true;
            mShowControls = true;
        } else if (layoutMode == 2) {
            loadEnabled = true;
            allowCenterCrop = true;
            mShowControls = true;
        } else if (layoutMode == 3) {
            loadEnabled = true;
            allowCenterCrop = false;
            mShowControls = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean skipSelectMode;
    Bitmap fullBitmap;

    Bitmap blankBitmap;
    boolean bBreak;

    boolean recommendImagesShown;

    /**
     * Builds the square select-mode previews from a bitmap or, when that is null, from a file.
     * Both images get a plain center crop first; unless filterType is 1 a GPUImage filter then
     * makes the copy for the second image. isDataLoaded2 is false while it runs, and dataLoaded
     * becomes true only when the filtered copy is shown.
     */
    void setSelectModeImage(final Bitmap sampleBitmap, final String imageFilePath) {
        etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage");
        if (skipSelectMode) {
            dataLoaded = true;
            return;
        }

        // Only one build at a time.
        if (!isDataLoaded2) return;

        if (getView() == null) return;

        // Recommendations start before the costly preview work.
        if (!recommendImagesShown) showRecommendImages();
        if (dataLoaded) return;

        isDataLoaded2 = false;

        boolean isSupportedDevice = etc.tool.WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        // Without the filter feature there is nothing to build, so the stage counts as done.
        if (!AppConfig.enablePreviewFilterView || !isSupportedDevice) {
            isDataLoaded2 = true;
            dataLoaded = true;
            return;
        }

        if (sampleBitmap == null && imageFilePath == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-8");
            return;
        }

        // Preview side of 320 px, 360 px on large layouts.
        int loadImageSize = 320;
        if (etc.tool.WallpaperUtils.isLargeScreenLayout(hostActivity)) {
            loadImageSize = 360;
        }

        if (errorCount == 1) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2-1");
            gpuImageView = gpuPreview;

        } else {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2-2");
            gpuImageView = getView().findViewById(R.id.gpuimage);
        }

        // Old bitmaps are detached from both images and the GPU view before fullBitmap is
        // recycled, so no view keeps drawing a recycled bitmap.
        ImageView zcv1 = (ImageView) getView().findViewById(R.id.detail_selectmode_image1);
        if (zcv1 != null) {
            zcv1.setImageBitmap(blankBitmap);
            zcv1.setImageBitmap(null);
            zcv1.setImageResource(android.R.color.transparent);
            zcv1.setImageDrawable(null);
            zcv1.destroyDrawingCache();
        }
        ImageView zcv2 = (ImageView) getView().findViewById(R.id.detail_selectmode_image2);
        if (zcv2 != null) {
            zcv2.setImageBitmap(blankBitmap);
            zcv2.setImageBitmap(null);
            zcv2.setImageResource(android.R.color.transparent);
            zcv2.setImageDrawable(null);
            zcv2.destroyDrawingCache();
        }
        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
        if (fullBitmap != null) {
            fullBitmap.recycle();
            fullBitmap = null;
        }

        dataLoaded = false;


        if (sampleBitmap != null) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - use bitmap");
            try {
                fullBitmap = etc.tool.WallpaperUtils.centerCropBitmap(sampleBitmap, loadImageSize, loadImageSize);

            } catch (OutOfMemoryError e) {
                etc.tool.WallpaperUtils.logError("solrezo", "err xx1");
                e.printStackTrace();
                ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();
                isDataLoaded2 = true;
                return;
            } catch (Exception e) {
                etc.tool.WallpaperUtils.logError("solrezo", "err xx2");
                e.printStackTrace();
                isDataLoaded2 = true;
                return;
            }

            if (fullBitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-6");
                return;
            }

        } else {
            if (imageFilePath == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-3");
                return;
            }
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - use file : " + imageFilePath);

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();

            try {
                // Decoded at half size and retried with sample size 3 on OutOfMemoryError.
                // Example: a 3840x2160 file decodes to 1920x1080, then is cropped to 320x320.
                options.inSampleSize = 2;

                bitmap = BitmapFactory.decodeFile(imageFilePath, options);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;

                try {
                    options.inSampleSize = 3;

                    bitmap = BitmapFactory.decodeFile(imageFilePath, options);

                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    bitmap = null;
                }
            }

            if (bitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-1");
                return;
            }

            fullBitmap = etc.tool.WallpaperUtils.centerCropBitmap(bitmap, loadImageSize, loadImageSize);
            // The intermediate decode is recycled after cropping.
            if (bitmap != null) bitmap.recycle();

            if (fullBitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-2");
                return;
            }
        }

        // bBreak is checked again between steps so a paused page stops early.
        if (bBreak) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-break1");
            return;
        }
        if (getView() == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-err-view is null");
            return;
        }
        ImageView zoomCv = (ImageView) getView().findViewById(R.id.detail_selectmode_image1);
        if (zoomCv == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-4");
            return;
        }
        zoomCv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both images show the plain crop; the second is replaced by the filtered copy later.
        zoomCv.setImageBitmap(fullBitmap);

        zoomCv = (ImageView) getView().findViewById(R.id.detail_selectmode_image2);
        if (zoomCv == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-5");
            return;
        }
        zoomCv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomCv.setImageBitmap(fullBitmap);

        if (bBreak) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-break2");
            return;
        }

        if (filterType != 1) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2");

            if (gpuImageView == null) {
                if (getView() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit1");
                isDataLoaded2 = true;
                return;
            }

            if (bBreak) {
                if (getView() != null) if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break3");
                return;
            }

            // A fixed filter type from GPUImageFilterTools is applied.
            gpuImageView.getGPUImage().setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_CROP);
            GPUImageFilterTools.FilterType ag = GPUImageFilterTools.FilterType.I_BRANNAN;
            GPUImageFilter f = null;
            if (ag != GPUImageFilterTools.FilterType.ORIGINAL) {
                f = GPUImageFilterTools.createFilterForType(getActivity().getApplicationContext(), ag);
            } else {
                f = new GPUImageFilter();
            }
            gpuImageView.setFilter(f);

            if (bBreak) {
                if (getView() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break4");
                return;
            }
            if (gpuImageView == null) {
                if (getView() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit4");
                isDataLoaded2 = true;
                return;
            }
            if (sampleBitmap != null) {
                gpuImageView.setImage(fullBitmap);

            } else {
                if (imageFilePath == null) {
                    isDataLoaded2 = true;
                    if (getView() != null)
                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                    etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - x is null");
                    return;
                }
                gpuImageView.setImage(fullBitmap);
            }

            if (blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
            if (gpuImageView == null) {
                if (getView() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit4");
                isDataLoaded2 = true;
                return;
            }

            if (bBreak) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break5");
                return;
            }

            // A previous filter thread is interrupted before the next one starts.
            if (loadThread != null) {
                loadThread.interrupt();
                loadThread = null;
            }
            // Reads the filtered image, then copies it into the second preview on the UI thread.
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - a1");

                        if (fullBitmap == null || getView() == null || bBreak || Thread.currentThread().isInterrupted() || gpuImageView == null) {
                            if (getView() != null)
                                if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                            etc.tool.WallpaperUtils.logError("solrezo", "xx-exit5");
                            isDataLoaded2 = true;
                            loadThread = null;
                            return;
                        }

                        // With errorCount 2 the filter runs on this worker thread.
                        if (errorCount == 2) {
                            if (fullBitmap == null) {
                                etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - 2 - getCurrentImage is null");
                            } else {
                                blurBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied(fullBitmap);

                            }

                        }
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b1");

                                    Bitmap blurImage = null;

                                    if (blurBitmap != null) blurImage = blurBitmap;

                                    if (fullBitmap == null || getView() == null || bBreak || Thread.currentThread().isInterrupted() || gpuImageView == null) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logError("solrezo", "xx-exit7");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (getView() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }

                                    // A page that is not on screen abandons the build but leaves
                                    // isDataLoaded2 true, so onPageResume or onPageShow can retry.
                                    if (!getView().isShown()) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "xxqqqq-3");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (getView() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }
                                    if (!gpuImageView.isShown()) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "xxqqqq-2");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (getView() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }


                                    // With errorCount 1 the filter runs here on the UI thread.
                                    if (errorCount == 1) {

                                        if (fullBitmap == null) {
                                            etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - 1 - getCurrentImage is null");
                                        } else {
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b2");
                                            try {
                                                blurImage = gpuImageView.getGPUImage().getBitmapWithFilterApplied(fullBitmap);

                                            } catch (OutOfMemoryError e) {
                                                isDataLoaded2 = true;
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit111-OutOfMemory");
                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (getView() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);

                                                ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();

                                                return;
                                            } catch (Exception e) {
                                                isDataLoaded2 = true;
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit112");
                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (getView() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);

                                                return;
                                            }
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "tested2 - width : " + blurImage.getWidth() + ", height : " + blurImage.getHeight());
                                        }

                                    }

                                    if (getView() != null && !bBreak && !Thread.currentThread().isInterrupted() && gpuImageView != null) {

                                        if (blurImage == null) {
                                            etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - is null");

                                        } else {
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - copy to view");
                                            ImageView zoomCv = (ImageView) getView().findViewById(R.id.detail_selectmode_image2);
                                            if (zoomCv == null) {
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit9");

                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (getView() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);
                                                isDataLoaded2 = true;
                                                return;
                                            }
                                            zoomCv.setImageBitmap(blurImage);
                                            // The GPU view is emptied once its result has been
                                            // copied.
                                            if (getView() != null)
                                                if (gpuImageView != null)
                                                    gpuImageView.setImage(blankBitmap);

                                            // Marks the last stage done, which lets the bottom
                                            // menu act.
                                            dataLoaded = true;
                                            if (getArguments() != null) {
                                                etc.tool.WallpaperUtils.logError("solrezo", "set true - isDataLoaded3 : " + getArguments().getInt("index", 0));
                                            } else {
                                                etc.tool.WallpaperUtils.logError("solrezo", "set true - isDataLoaded3");
                                            }

                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b3 - success");
                                        }

                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (getView() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b4");

                                        loadThread = null;
                                    } else {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logError("solrezo", "xx-exit8");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (getView() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);
                                    }


                                } catch (NoSuchElementException e) {
                                    // Any failure clears dataLoaded and releases the build guard
                                    // so the build can run again.
                                    e.printStackTrace();
                                    etc.tool.WallpaperUtils.logDebug("solrezo", "error - xxx fail23.");
                                    if (blurBitmap != null) {
                                        blurBitmap.recycle();
                                        blurBitmap = null;
                                    }
                                    if (getView() != null)
                                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                                    isDataLoaded2 = true;
                                    loadThread = null;
                                    dataLoaded = false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    etc.tool.WallpaperUtils.logDebug("solrezo", "error - xxx fail.");
                                    if (blurBitmap != null) {
                                        blurBitmap.recycle();
                                        blurBitmap = null;
                                    }
                                    if (getView() != null)
                                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                                    isDataLoaded2 = true;
                                    loadThread = null;
                                    dataLoaded = false;
                                }
                            }

                        });

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail. - OutOfMemory");
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (getView() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        isDataLoaded2 = true;
                        dataLoaded = false;
                        ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (getView() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail. - NoSuchElementException");
                        isDataLoaded2 = true;
                        dataLoaded = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (getView() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail.");
                        isDataLoaded2 = true;
                        dataLoaded = false;
                    }
                }
            });

            // Failing to start the thread is handled like a filter failure.
            try {
                loadThread.start();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                etc.tool.WallpaperUtils.logDebug("solrezo", "error - thread fail - OutOfMemory");
                isDataLoaded2 = true;
                dataLoaded = false;
                ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();

            } catch (Exception e) {
                e.printStackTrace();
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                etc.tool.WallpaperUtils.logDebug("solrezo", "error - thread fail");
                isDataLoaded2 = true;
                dataLoaded = false;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Hides all info views and clears itemList so bindWallpaperInfo fills only what the new record
     * has.
     */
    public void hideViews() {
        detailInfoLayout.setVisibility(View.GONE);

        mNameText.setVisibility(View.GONE);

        licenseText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);

        buttonLayout.setVisibility(View.GONE);
        ccIcon.setVisibility(View.GONE);
        ccSaIcon.setVisibility(View.GONE);
        mDeleteIcon.setVisibility(View.GONE);

        authorNameText.setVisibility(View.GONE);
        authorLinkText.setVisibility(View.GONE);

        itemList.clear();
    }

    /**
     * Shows the interstitial once, if it has loaded, and records the showing with AdPolicy.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) return;
        if (adShown) return;

        if (interstitialAd.isLoaded()) {
            AdPolicy.onInterstitialShown(getActivity().getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }

    boolean isFirstLoad = true;
    boolean isFirstShow = true;
    boolean mIsDownloadDisabled = false;
    /**
     * Set when the detail or its cover failed; onPageResume then reloads the page.
     */
    boolean bFailedLoad = false;
    /**
     * Set when the cover needs no further image; requestImageLoad returns at once.
     */
    boolean isImageShown = false;
    /**
     * Synchronized list of cover URLs already loaded; resetDetailViews clears it.
     */
    List<String> loadedThumbUrls = Collections.synchronizedList(new LinkedList<String>());
    /**
     * True while requestImageLoad's request is in flight.
     */
    boolean isImageLoading = false;
    private boolean imageTaskRunning = false;
    boolean recommendationsShown = false;

    /**
     * Second-pass cover load: requests the sharper URL from getImageUrl. Returns true when the
     * image is shown, loading or requested, and false when the page is not ready, has failed, or
     * has nothing better to load.
     */
    boolean requestImageLoad() {

        // A solid-colour page has no image to load (its wallpaperList stays empty).
        if (isLocalImage) {
            isImageShown = true;
            return true;
        }

        if (isImageShown) {
            return true;
        }

        if (isImageLoading) {
            return true;
        }

        if (bFailedLoad) {
            return false;
        }

        if (!isDataLoaded25Image) {
            return false;
        }

        cachePath = findLocalFilePath();

        // A cached file is already the best image.
        if (cachePath != null) {
            isImageShown = true;
            return false;
        }

        // When both passes name the same URL, as they always do with two-pass loading off, nothing
        // is loaded.
        if (getOriginalImageUrl().equals(getImageUrl())) {
            isImageShown = true;
            return false;
        }

        isImageLoading = true;

        String url = getImageUrl();

        if (!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        try {

            // Cancels pending requests
            if (imageLoader != null) {
                imageLoader.cancel();
                imageLoader = null;
            }
            if (adapter != null) {
                adapter.stop();
                adapter = null;
            }

            // A new request queue per load; the old one was stopped just above.
            if (adapter == null) {
                adapter = Volley.newRequestQueue(getActivity());
            }
            // maxWidth and maxHeight of 0 ask Volley for the unscaled bitmap.
            imageLoader = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if (getView() == null) return;
                    if (hostActivity == null) return;

                    imageLoader = null;

                    if (getView() == null) {
                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    if (wallpaperList == null || wallpaperList.size() == 0) {
                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    if (bBreak) {
                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    try {
                        coverImage.setImageBitmap(response);
                        isImageShown = true;

                        if (getArguments() != null) {
                            int index = getArguments().getInt("index", 0);
                            WallpaperUtils.logError("solrezo", "set true - isDataLoaded25Image : " + index);
                        } else {
                            WallpaperUtils.logError("solrezo", "set true - isDataLoaded25Image");
                        }

                    } catch (OutOfMemoryError e) {
                        ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();

                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);

                        WallpaperUtils.logError("solrezo", "err xxp2-1");

                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);

                        WallpaperUtils.logError("solrezo", "err xxp2-2");
                        e.printStackTrace();
                        return;
                    }

                    if(bBreak) {
                        isImageLoading = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }

                    progressBar.setVisibility(View.GONE);

                    isImageLoading = false;

                    if(bBreak) return;

                    if (response != null) {
                        if (!loadedThumbUrls.contains(url)) {
                            loadedThumbUrls.add(url);
                        }
                    }
                }
            }, 0, 0, coverImage.getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    imageLoader = null;
                    isImageLoading = false;

                    if (getView() == null) return;

                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            });
            // Volley's response cache is not used for the cover.
            imageLoader.setShouldCache(false);
            adapter.add(imageLoader);
        } catch (OutOfMemoryError e) {
            isImageLoading = false;
            progressBar.setVisibility(View.GONE);
            ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();

            WallpaperUtils.logError("solrezo", "err xxp1-1");

            e.printStackTrace();
            return false;
        } catch (Exception e) {
            isImageLoading = false;
            progressBar.setVisibility(View.GONE);

            WallpaperUtils.logError("solrezo", "err xxp1-2");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Offers to open the app's settings page after a storage denial; both arguments are ignored.
     * If the details screen cannot be opened, the app list opens instead, with results going to
     * the activity under code 2099.
     */
    public void showStorageSettingDialog(final Context mContext, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.requestPermissionStorageSystemSetting)).setCancelable(false)
                .setNegativeButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // On pressing Settings button
        alertDialog.setPositiveButton(getString(R.string.dialog_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                    getActivity().startActivityForResult(intent, 2099);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    getActivity().startActivityForResult(intent, 2099);
                }
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Leaving the screen pauses the page the same way onPagePause does.
     */
    @Override
    public void onPause() {
        onPagePause();
        super.onPause();
    }

    /**
     * Finishes the whole pager activity, setting bBreak first so pending callbacks drop their
     * results.
     */
    public void finishFragment() {
        WallpaperUtils.logDebug("solrezo", "qq-fragment finish");

        bBreak = true;
        ((WallpaperDetailNormalPagerActivity) getActivity()).finish();
    }

    /**
     * Shows the top bar, the bottom menu and its shadow.
     */
    public void showControls() {
        if (getView() == null) return;

        (getView().findViewById(R.id.topLayout)).setVisibility(View.VISIBLE);
        (getView().findViewById(R.id.detailBottomLayout)).setVisibility(View.VISIBLE);
        (getView().findViewById(R.id.detailBottomShadow)).setVisibility(View.VISIBLE);
    }

    /**
     * Looks for a cached full-size file of this wallpaper. The size class follows deviceType, one
     * step higher on tablets: a fullhd_device phone looks for FULLHD, a tablet for QHD. For a crop
     * page, a missing crop is generated from the plain cached file and looked up again.
     */
    String findLocalFilePath() {

        String config = "FULLHD";

        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(hostActivity.getApplicationContext())) {

            if(deviceType.equals("sd_device")) {
                config = "HD";
            } else
            if(deviceType.equals("hd_device")) {
                config = "FULLHD";
            } else
            if(deviceType.equals("fullhd_device")) {
                config = "QHD";
            } else {
                config = "4K";
            }
        } else {
            if(deviceType.equals("sd_device")) {
                config = "SD";
            } else
            if(deviceType.equals("hd_device")) {
                config = "HD";
            } else
            if(deviceType.equals("fullhd_device")) {
                config = "FULLHD";
            } else {
                config = "QHD";
            }
        }

        // Before the record arrives, the id from the arguments is used.
        String itemId = wallpaperId;
        if (wallpaperList.size() != 0) {
            itemId = wallpaperList.get(0).getWallpaperId();
        }

        String uri = null;

        if (FileUtils.hasStoragePermission(hostActivity)) {
            uri = WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), useCenterCrop(), itemId, config);
            if (useCenterCrop() && uri == null) {
                String uriTmp = (WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), false, itemId, config));
                if (uriTmp != null) {
                    if (CroppedImageCache.genCropBigCachedImage(hostActivity.getBaseContext(), uriTmp)) {
                        uri = (WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), useCenterCrop(), itemId, config));
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Decodes requestStoragePermission's codes: low 4 bits give the method, 0x10 marks a storage
     * request, 0xf000 a request made without a rationale. Example: 0xf013 is method 3 without
     * rationale, so a denial shows a toast, while a denial of 0x13 opens the settings dialog. A
     * grant reruns handleSelectMode with mRetryCount as option.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int requestCodeX = requestCode & 0xf0;
        int methodType = requestCode & 0xf;

        WallpaperUtils.logDebug("solrezo", "권한 result - requestCodeX : " + requestCodeX + " , methodType : " + methodType);

        if (requestCodeX == 0x10) {
            if (isAllZero(grantResults)) {
                handleSelectMode(methodType, mRetryCount);
            } else {
                if ((requestCode & 0xf000) == 0xf000) { // show toast
                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));
                } else { // show setting
                    showStorageSettingDialog(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorageSystemSetting));
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Inserts the bitmap into MediaStore titled "Title" and returns the Uri parsed from the string
     * it gives back.
     */
    public Uri saveBitmapToMediaStore(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        String path = android.provider.MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Dummy pages skip resume work; others close the selector, refresh favorite states and
     * continue loading through onPageResume.
     */
    @Override
    public void onResume() {
        if (getArguments().getInt("dummy", 0) == 1) return;

        hideFilterPanel();

        updateFavoriteButton();
        updateStatusIcons();

        ((WallpaperDetailNormalPagerActivity) getActivity()).refreshFavoriteButton();

        onPageResume();

        super.onResume();
    }

    /**
     * Second-pass cover URL by device tier, crop variant when useCenterCrop() holds; with two-pass
     * loading off it returns the first-pass URL. Example: an hd_device phone gets the 1280 pass-2
     * URL, an hd_device tablet the 1920 one.
     */
    String getImageUrl() {
        if (!AppConfig.optDetailPreview2PassLoading) return getOriginalImageUrl();

        String url = "";
        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass2Detail960Url() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass2Detail1920Url() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass2Detail1920Url()) :  wallpaperList.get(0).getPass2Detail2560Url();

            if (useCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass2Detail960CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass2Detail1920CropUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass2Detail1920CropUrl()) : wallpaperList.get(0).getPass2Detail2560CropUrl();
            }

        } else {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass2Detail960Url() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass2Detail1280Url() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass2Detail1920Url()) : wallpaperList.get(0).getPass2Detail2560Url();

            if (useCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass2Detail960CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass2Detail1280CropUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass2Detail1920CropUrl()) : wallpaperList.get(0).getPass2Detail2560CropUrl();
            }

        }
        return url;
    }

    /**
     * First cover URL. With two-pass loading off a preview size is picked by tier, one step larger
     * on tablets; otherwise the tier's pass-1 URL. Crop variants apply when useCenterCrop() holds.
     * Example: a fullhd_device phone without two-pass loading gets getLarge1080Url.
     */
    String getOriginalImageUrl() {
        String url = "";
        if (!AppConfig.optDetailPreview2PassLoading) {
            if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getLargeUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getLarge1080Url() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getImage1280Url() : wallpaperList.get(0).getImage1280Url();
                if (useCenterCrop()) {
                    url = deviceType.equals("sd_device") ? wallpaperList.get(0).getDetail720CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getDetail1080CropUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getDetail1280CropUrl() : wallpaperList.get(0).getDetail1280CropUrl();
                }
            } else {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getLarge480Url() : deviceType.equals("hd_device") ? wallpaperList.get(0).getLargeUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getLarge1080Url() : wallpaperList.get(0).getLarge1080Url();
                if (useCenterCrop()) {
                    url = deviceType.equals("sd_device") ? wallpaperList.get(0).getDetail480CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getDetail720CropUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getDetail1080CropUrl() : wallpaperList.get(0).getDetail1080CropUrl();
                }
            }
            return url;
        }

        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass1Detail960Url() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass1Detail1920Url() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass1Detail1920Url()) : wallpaperList.get(0).getPass1Detail2560Url();
            if (useCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass1Detail960CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass1Detail1920CropUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass1Detail1920CropUrl()) : wallpaperList.get(0).getPass1Detail2560CropUrl();
            }
        } else {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass1Detail960Url() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass1Detail1280Url() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass1Detail1920Url()) : wallpaperList.get(0).getPass1Detail2560Url();
            if (useCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getPass1Detail960CropUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getPass1Detail1280CropUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getPass1Detail1920CropUrl()) : wallpaperList.get(0).getPass1Detail2560CropUrl();
            }
        }
        return url;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Id argument of the page; null for a placeholder until load-more fills it.
     */
    public String getTagDetailId() {
        return getArguments().getString("tag_detail_id");
    }

    /**
     * Hides the selector and its backdrop.
     */
    public void hideFilterPanel() {
        if (getView() == null) return;

        ViewGroup layout = (ViewGroup) (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        layout = (ViewGroup) (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the selector, leaving its backdrop.
     */
    public void hideFilter() {
        if(getView() == null) return;

        ViewGroup layout = (ViewGroup) (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mRefreshLayout;
    }

    /**
     * Hides the top bar, the bottom menu and its shadow, and closes the selector.
     */
    public void hideControls() {
        if (getView() == null) return;
        (getView().findViewById(R.id.topLayout)).setVisibility(View.GONE);
        (getView().findViewById(R.id.detailBottomLayout)).setVisibility(View.GONE);
        (getView().findViewById(R.id.detailBottomShadow)).setVisibility(View.GONE);

        hideFilterPanel();
    }

    /**
     * Creates and requests the interstitial once per page, only when AppConfig.serverLogEnabled3
     * is on; showInterstitialAd shows it later.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) return;

        if (!AppConfig.serverLogEnabled3) return;

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * False only while mIsDownloadDisabled is set.
     */
    public boolean isFragmentActive() {
        if (mIsDownloadDisabled) return false;
        return true;
    }

    public boolean isProgressVisible() {
        if (getView() == null) return false;
        return (loadingProgress.getVisibility() == View.VISIBLE);
    }

    /**
     * Called on pause, before other screens open and before onPageResume reloads: ends the
     * refresh, then cancels work in onPagePauseCore.
     */
    public void onPagePause() {
        if (getArguments() != null) {
            WallpaperUtils.logError("solrezo", "qq-fragment onPagePause : " + getArguments().getInt("index", 0));
        } else {
            WallpaperUtils.logDebug("solrezo", "qq-fragment onPagePause");
        }

        stopRefreshing();

        onPagePauseCore();
    }

    /**
     * Cancels every request of the page. bBreak is set only when a preview build or filter thread
     * runs, so a page that has loaded keeps its state and onPageShow or onPageResume can continue.
     */
    public void onPagePauseCore() {
        if (getArguments() != null) {
            WallpaperUtils.logError("solrezo", "qq-fragment onPagePauseCore : " + getArguments().getInt("index", 0));
        } else {
            WallpaperUtils.logDebug("solrezo", "qq-fragment onPagePauseCore");
        }

        if(imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;

            imageTaskRunning = false;
        }

        if (!isDataLoaded2) {
            bBreak = true;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader = null;
        }

        if (adapter != null) {
            adapter.stop();
            adapter = null;
        }

        // A cover not yet shown may be requested again later.
        if (!isImageShown) {
            isImageLoading = false;
        }

        if (loadThread != null) {
            bBreak = true;
            loadThread.interrupt();
            loadThread = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (getView() == null) { // 이 코드는 호출되도 안되도 상관없음.

        }
    }

    /**
     * Continues the load chain from the first unfinished stage: all four flags set means nothing
     * to do; a failed, unloaded or image-less page reloads through loadDetail; a loaded page
     * without a preview builds one when no build runs.
     */
    public void onPageResume() {
        isResumed = true;

        if (getArguments() != null && getArguments().getInt("dummy", 0) == 1) return;

        if (getArguments() != null) {
            WallpaperUtils.logError("solrezo", "qq-fragment onPageResume : " + getArguments().getInt("index", 0));
        } else {
            WallpaperUtils.logError("solrezo", "qq-fragment onPageResume");
        }

        WallpaperUtils.logError("solrezo","   bBreak : "+bBreak+" / bFailedLoad : "+bFailedLoad+" / isDataLoaded : "+isDataLoaded+ " / isDataLoaded25Image : "+isDataLoaded25Image+" / isDataLoaded2 : "+isDataLoaded2+" / isDataLoaded3 : "+dataLoaded);

        if (getView() == null) return;

        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity)getActivity();

        if(!isLocalImage) {
            // The selected page also starts its recommendation thumbnails.
            if (isDataLoaded && isDataLoaded25Image && activity.isSelectedFragment(parentFragment)) {

                if(!recommendationsShown) {
                    showRecommendImages();
                }
            }
        }

        if (isDataLoaded && isDataLoaded25Image && isDataLoaded2 && dataLoaded) {
            return;
        }

        // onPagePause cancels leftovers before loadDetail starts afresh.
        if (bFailedLoad) {
            bFailedLoad = false;
            bBreak = false;

            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            stopRefreshing();
            onPagePause();

            loadDetail();

            return;
        }

        if (!isDataLoaded) {
            bFailedLoad = false;
            bBreak = false;

            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            stopRefreshing();
            onPagePause();

            loadDetail(); // try again!!

            return;
        }

        if(isDataLoaded && !isDataLoaded25Image) {
            bFailedLoad = false;
            bBreak = false;

            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            stopRefreshing();
            onPagePause();

            loadDetail(); // try again!!

            return;
        }

        if(!isLocalImage) {
            if (isDataLoaded && isDataLoaded25Image && !dataLoaded) {

                if (isDataLoaded2) {
                    bFailedLoad = false;
                    bBreak = false;

                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    stopRefreshing();

                    // With autoSetWallpaper on, only the selected page builds its preview.
                    if (!autoSetWallpaper || activity.isSelectedFragment(parentFragment)) {
                        processGpuPreview();
                    }
                }

                return;
            }
        }

        if (isDataLoaded && !isDataLoaded2) {
        }
    }

    /**
     * Clears bBreak and, when the cover is ready and no build runs, forces the preview to be built
     * again.
     */
    public void onPageShow() {
        WallpaperUtils.logDebug("solrezo", "qq-fragment onPageShow");

        if (getView() == null) return;

        bBreak = false;

        if (isDataLoaded && isDataLoaded25Image && isDataLoaded2) {
            dataLoaded = false;

            processGpuPreview();

        }
    }

    int mRetryCount = 0;

    /**
     * Runs handleSelectMode once storage read and write are granted; below Android M they are
     * granted at install. Otherwise it asks, coding the method and the rationale case into the
     * request code. Example: method 3 asked without rationale uses 0xf000 + 0x10 + 3.
     */
    void requestStoragePermission(final int methodType, final int retryCount) {
        if (getView() == null) return;

        mRetryCount = retryCount;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleSelectMode(methodType, retryCount);
        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) { // 허용이 이미 되어 있음.
            handleSelectMode(methodType, retryCount);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, (methodType + 0x10));
            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, (methodType + 0xf000 + 0x10));
            }
        }
    }

    /**
     * Volley queue of the current cover request; stopped and recreated per request.
     */
    RequestQueue adapter = null;
    /**
     * Cover request in flight; cancelled on pause, release and each new load.
     */
    ImageRequest imageLoader = null;

    /**
     * When true, onBottomMenuClicked skips both the load gate and the selector.
     */
    private boolean mIsFavoriteChanged;

    /**
     * The bitmapbytes argument is shown only on the first onPreExecute.
     */
    boolean bitmapPreviewShown;

    boolean recommendLoaded;


    /**
     * 바텀 시트 하단 메뉴 버튼 클릭 처리
     * 메뉴 뷰 ID에 따라 이미지 저장/바로 설정/설정 모드 등 분기
     *
     * @param viewId 클릭된 메뉴 버튼의 뷰 ID
     */
    public void onBottomMenuClicked(int viewId) {
        WallpaperUtils.logDebug("wallapp", "processBottomMenuEvent");


        // A "more" placeholder has nothing to act on yet.
        if (getArguments().getInt("more", 0) == 1) {
            if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            } else {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            }
            return;
        }

        // All four load flags must be set before any action runs.
        if (mIsFavoriteChanged || (isDataLoaded && isDataLoaded25Image && isDataLoaded2 && dataLoaded)) {
        } else {
            if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            } else {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            }
            return;
        }

        boolean bFlag = WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        // With the filter preview enabled, the first tap only opens the mode selector and records
        // mLoadCount (1 set wallpaper, 2 save, 0 contacts or share). The action below runs only on
        // a tap made while the selector is already visible.
        if (mIsFavoriteChanged == false && AppConfig.enablePreviewFilterView && bFlag) {
            ViewGroup set_mine_ll1 = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
            if (set_mine_ll1.getVisibility() == View.GONE) {
                TextView detailSelectModeTitleText = (TextView) getView().findViewById(R.id.detailSelectModeTitleText);
                if (viewId == R.id.detailSetWallpaper || viewId == R.id.setwallpaperImage1) {
                    mLoadCount = 1;
                    detailSelectModeTitleText.setText(getString(R.string.detail_selectmode_title_1));
                } else if (viewId == R.id.detailSetContacts || viewId == R.id.setwallpaperImage2) {
                    mLoadCount = 0;
                    detailSelectModeTitleText.setText("");
                } else if (viewId == R.id.detailSaveWallpaper || viewId == R.id.setwallpaperImage3) {
                    mLoadCount = 2;
                    detailSelectModeTitleText.setText(getString(R.string.detail_selectmode_title_2));
                } else if (viewId == R.id.detailShare) {
                    mLoadCount = 0;
                    detailSelectModeTitleText.setText("");
                }

                showSelectModeFilter();
                return;
            }
        }
        // The backdrop is shown before the action runs.
        hideFilterBlackTouch();
        // Menu ids map to handleSelectMode modes: set wallpaper 1, contacts 2, save 3, each after
        // the storage check with option 0. Share skips the permission step and fetches the file
        // directly.
        switch (viewId) {
            case R.id.setwallpaperImage1:
                requestStoragePermission(1, 0);
                break;
            case R.id.setwallpaperImage2:
            case R.id.detailSetContacts:
                requestStoragePermission(2, 0);
                break;
            case R.id.setwallpaperImage3:
            case R.id.detailSaveWallpaper:
                requestStoragePermission(3, 0);
                break;
            case R.id.detailSetWallpaper:
                requestStoragePermission(1, 0);
                break;
            case R.id.detailShare:

                if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    countView("sharedcount");
                    loadWallpaperImage(0);
                } else {

                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
                break;
        }

    }

    public void onFilterChanged(String action, String extra) {

    }

    /**
     * Clears images, bitmaps and cached state and resets all load flags. It leaves bBreak true, so
     * a caller that loads again must clear it first, as reloadDetail does.
     */
    public void resetDetailViews() {
        if (loadThread != null) {
            WallpaperUtils.logDebug("wallapp", "qq-interrupt");
            loadThread.interrupt();
            loadThread = null;
        }
        isDataLoaded2 = true;

        try{
            if (getView() != null) {
                ImageView target = (ImageView) getView().findViewById(R.id.detail_selectmode_image1);
                target.setImageBitmap(null);
                target.setImageResource(android.R.color.transparent);
                target.setImageDrawable(null);
                target.destroyDrawingCache();
                target = (ImageView) getView().findViewById(R.id.detail_selectmode_image2);
                target.setImageBitmap(null);
                target.setImageResource(android.R.color.transparent);
                target.setImageDrawable(null);
                target.destroyDrawingCache();
                if (gpuImageView != null) {
                    gpuImageView.setImage(blankBitmap);
                }
                WallpaperUtils.logDebug("wallapp", "ttt1");
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                WallpaperUtils.logDebug("wallapp", "ttt2");
                if (fullBitmap != null) {
                    fullBitmap.recycle();
                    fullBitmap = null;
                }
                WallpaperUtils.logDebug("wallapp", "ttt3");
                dataLoaded = false;
            }

            if (getView() != null) {
                coverImage.setImageBitmap(null);
                coverImage.setImageResource(android.R.color.transparent);
                coverImage.setImageDrawable(null);
                coverImage.destroyDrawingCache();
                isDataLoaded = false;
                isDataLoaded25Image = false;
            }

            if (getView() != null) {
                if (recommendImages != null) {
                    for (int i = 0; i < 8; i++) {
                        if (recommendImages[i] != null) {
                            recommendImages[i].setImageBitmap(null);
                            recommendImages[i].setImageResource(android.R.color.transparent);
                            recommendImages[i].setImageDrawable(null);
                            recommendImages[i].destroyDrawingCache();
                        }
                    }
                }
                recommendLoaded = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loadedThumbUrls != null) {
            loadedThumbUrls.clear();
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        // The empty-thumbnail placeholder replaces the cleared cover.
        coverImage.setImageResource(R.drawable.thumb_empty);

        bBreak = true;
        isDataLoaded = false;
        isDataLoaded25Image = false;
        isDataLoaded2 = true;
        dataLoaded = false;
        recommendLoaded = false;
        hasPendingRequest = false;

    }

    private Thread loadThread;

    /**
     * Detail request of the page: doInBackground returns a status string, and onPostExecute binds
     * the record and shows the cover from the cache or through Volley.
     */
    class ImageLoadTask extends AsyncTask<String, Void, String> {
        private ImageLoadTask() {

        }


        /**
         * Builds the detail URL, for example getdetail.php?lang=eng&id=123&maxcntrecommend=6 after
         * the server address (4 recommendations on large layouts), then fetches, decodes and
         * parses. Status: "error", "network_error", "decode_error", "JSON_PARSER_ERROR" or
         * "result_ok".
         */
        @Override
        protected String doInBackground(String... strings) {


            // Cleared on the worker thread; onPostExecute sets it again on success.
            isDataLoaded = false;

            StringBuilder sb = new StringBuilder();

            sb.append(AppConfig.serverUrl).append("getdetail.php");

            if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                sb.append("?lang=kor");
            } else {
                sb.append("?lang=eng");
            }

            sb.append("&id="+wallpaperId);

            if (WallpaperUtils.isLargeScreenLayout(hostActivity)) {
                sb.append("&maxcntrecommend=4");
            } else {
                sb.append("&maxcntrecommend=6");
            }

            pendingPath = HttpClientUtils.requestPostWithFallback(sb.toString());
            // The exact reply "error" and any reply containing "network_error" are reported before
            // decoding.
            if (pendingPath.equals("error")) {
                return "error";
            }
            if (pendingPath.contains("network_error")) {
                return "network_error";
            }

            try {
                pendingPath = ResponseDecoder.decode(pendingPath, application.getSecretKey());
            } catch (Exception e) {
                e.printStackTrace();
                return "decode_error";
            }
            // parseFullItems fills detailParser, whose items onPostExecute clones.
            if (detailParser.parseFullItems(pendingPath)) {
                return "result_ok";
            } else {
                return "JSON_PARSER_ERROR";
            }
        }

        /**
         * Handles the status on the UI thread. A page reset or destroyed meanwhile only stops the
         * refresh spinner.
         */
        @Override
        protected void onPostExecute(String s) {
            if (bBreak) {
                stopRefreshing();
                return;
            }
            if (getView() == null) {
                stopRefreshing();
                return;
            }

            if (s.equals("result_ok")) {
                wallpaperList = (ArrayList<WallpaperDetail>) detailParser.getItems().clone();

                // An empty result marks the load failed, shows the placeholder and drops the id
                // from favorites.
                if (wallpaperList.size() == 0) {
                    bFailedLoad = true;


                    layoutDefaultPreview();

                    deleteFavorite();


                    if (dialog != null) {
                        if (dialog.isShowing() && !hostActivity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    stopRefreshing();
                    return;
                }

                updateTopBar(true, 0);
                favoriteButton.setVisibility(View.VISIBLE);
                bindWallpaperInfo(wallpaperList.get(0));

                // A 480 crop URL means the server offers crop versions.
                String sourceValue = wallpaperList.get(0).getDetail480CropUrl();
                if (sourceValue == null || sourceValue.length() == 0) {
                    canShowCenter = false;
                } else {
                    canShowCenter = true;
                }


                // 로컬 캐시 확인
                String loadPath = getOriginalImageUrl();
                // Cached branch: the file is shown, recommendations built, the cover marked shown
                // and the preview started from the file. loadPath is recorded as loaded in both
                // branches.
                cachePath = findLocalFilePath();
                if (cachePath != null) {
                    refreshCachedPreview();
                    // bBreak and the view are checked again after each step, since the pager calls
                    // in between can pause this page.
                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }

                    authorLinkText.setEnabled(true);
                    createRecommendLayout();
                    bFailedLoad = false;
                    isDataLoaded25Image = true;
                    if (getArguments() != null) {
                        WallpaperUtils.logError("wallapp", "set true - isDataLoaded25Image : " + getArguments().getInt("index",0));
                    } else {
                        WallpaperUtils.logError("wallapp", "set true - isDataLoaded25Image");
                    }



                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }

                    WallpaperDetailNormalPagerActivity ts = (WallpaperDetailNormalPagerActivity)getActivity();
                    ts.onPauseHook();


                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }


                    if (  autoSetWallpaper == false || ts.isSelectedFragment(parentFragment)) {
                        setSelectModeImage(null, WallpaperDetailFragment.this.cachePath);
                    }

                    if (!loadedThumbUrls.contains(loadPath)) {
                        loadedThumbUrls.add(loadPath);
                    }
                    if (dialog != null) {
                        if (dialog.isShowing() && !hostActivity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                    progressBar.setVisibility(View.GONE);

                    stopRefreshing();
                    // pauseOtherFragmentsOnce receives this page once it has loaded.
                    ts.pauseOtherFragmentsOnce(parentFragment);
                } else {

                    // Network branch: a Volley request for loadPath whose success handler,
                    // BitmapLoadListener, finishes the page the way the cached branch does.
                    WallpaperUtils.logDebug("wallapp", "detail preview - thumbUrl : " + loadPath);

                    //로딩인디게이터 설정
                    if (imageLocked == false) {
                        long requestTime = System.currentTimeMillis();

                        // 로딩 인디게이터 표시
                        if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing() == false) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        try {
                            // 기존 이미지 로더 정리
                            if (imageLoader != null) {
                                imageLoader.cancel();
                                imageLoader = null;
                            }
                            if (adapter != null) {
                                adapter.stop();
                                adapter = null;
                            }

                            // RequestQueue 초기화
                            if (adapter == null) {
                                adapter = Volley.newRequestQueue(getActivity());
                            }

                            imageLoader = new ImageRequest(loadPath,
                                    new BitmapLoadListener(this,loadPath,requestTime,loadPath),
                                    0, 0, coverImage.getScaleType(), Bitmap.Config.ARGB_8888,
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On failure the placeholder and default layout are
                                            // shown, the page marked failed, recommendations still
                                            // built, an error logged when online, and a toast
                                            // shown on the current page.
                                            imageLoader = null;
                                            stopRefreshing();
                                            if (getView() == null)
                                                return;

                                            // 이미지 로딩 실패 시 로컬 fallback 이미지 표시
                                            coverImage.setImageResource(R.drawable.thumb_empty);

                                            bFailedLoad = true;

                                            layoutDefaultPreview();



                                            if (dialog != null) {
                                                if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                            progressBar.setVisibility(View.GONE);
                                            createRecommendLayout();

                                            // 로딩 실패 시 서버 로그 전송 (네트워크가 정상일 때만)
                                            if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                                                new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        if (getView() == null)
                                                            return;
                                                        if (wallpaperList == null || wallpaperList.size() == 0) {
                                                            return;
                                                        }
                                                        WallpaperDetail detail = wallpaperList.get(0);
                                                        String thumbUrl = detail.getWallpaperId();
                                                        if (AppConfig.serverLogEnabled5) {
                                                            // 상세 화면 이미지 로딩 실패 로그 전송
                                                            StringBuilder logBuilder = new StringBuilder();
                                                            logBuilder.append("http://dev.wallpaperapp.example/api/wallpapers/logerrdata.php?")
                                                                    .append("url=").append(AppConfig.serverPrefix)
                                                                    .append("&image=").append(thumbUrl)
                                                                    .append("&errtype=detail")
                                                                    .append("&errno=2")
                                                                    .append("&wifi=")
                                                                    .append(WallpaperUtils.isWifiConnected(getActivity().getApplicationContext()) ? "WIFI" : "MOBILE")
                                                                    .append("&ver=1");
                                                            HttpClientUtils.requestPostWithFallback(logBuilder.toString());
                                                        }
                                                }
                                                }).start();
                                            }

                                            if (isCurrentPage()) {
                                                if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                                                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.error_dataloading));
                                                } else {
                                                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                                                }
                                            }
                                        }
                                    });
                            imageLoader.setShouldCache(false);
                            adapter.add(imageLoader);
                        } catch (OutOfMemoryError e) {
                            stopRefreshing();
                            ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();
                            WallpaperUtils.logError("wallapp", "err xxp1-1");
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            stopRefreshing();
                            WallpaperUtils.logError("wallapp", "err xxp1-2");
                            e.printStackTrace();
                            return;
                        }
                    }
                }


                updateTopBar(true, 0);

                // Set while the cover request may still be running; isDataLoaded25Image follows
                // when the image arrives.
                isDataLoaded = true;
                if (getArguments() != null) {
                    WallpaperUtils.logError("wallapp", "set true - isDataLoaded : " + getArguments().getInt("index",0));
                } else {
                    WallpaperUtils.logError("wallapp", "set true - isDataLoaded");
                }

            } else {
                // Failure statuses: placeholder, failed flag and a toast on the current page;
                // network_error gets a network message, every other status the JSON error message.
                if (getView() == null) {
                    // 프래그먼트 뷰가 이미 해제됨
                    return;
                }
                if (dialog != null) {
                    if (dialog.isShowing() && !hostActivity.isFinishing())
                        dialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                stopRefreshing();
                coverImage.setImageResource(R.drawable.thumb_empty);

                bFailedLoad = true;

                layoutEmptyPreview();

                if (s.equals("network_error")) {
                    if (isCurrentPage()) {
                        if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        } else {
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                        }
                    }
                } else {
                    if (isCurrentPage()) {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.json_error_msg));
                    }
                }

                WallpaperUtils.logDebug("wallapp", "에러 발생 - " + s);
                isDataLoaded = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Runs before the request: shows the spinner, the passed thumbnail once, and any cached
         * file, so the page shows an image before the record arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing() == false) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // 전달받은 미리보기 비트맵은 한 번만 표시
            if (bitmapPreviewShown == false) {
                Bitmap bitmap = null;
                try {
                    byte[] filteredBytes = getArguments().getByteArray("bitmapbytes");
                    if (filteredBytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length);
                    }
                    if (bitmap != null) {
                        WallpaperUtils.logDebug("wallapp", "###pp-p28-bitmap");
                        coverImage.setImageBitmap(bitmap);
                        WallpaperUtils.fadeIn(coverImage, 500);
                    }
                    bitmapPreviewShown = true;
                } catch (Exception ignored) {

                }
            }

            // 프리뷰 먼저 표시 (로컬 캐시 우선)
            cachePath = findLocalFilePath();
            // A cached file already exists, so canShowCenter is set before the record confirms it.
            if (cachePath != null) {
                canShowCenter = true;
                refreshCachedPreview();
            }
        }
    }

    /**
     * Receives the preview bitmap that ImageLoadTask requests when no cached file exists, and
     * finishes the page the way the cached-file branch of onPostExecute does.
     */
    class BitmapLoadListener implements Response.Listener<Bitmap> {
        final String imageKey;
        final long startTime;
        final String imagePath;

        /**
         * The task argument is not kept.
         */
        BitmapLoadListener(ImageLoadTask task, String imageKey, long startTime, String imagePath) {
            this.imageKey = imageKey;
            this.startTime = startTime;
            this.imagePath = imagePath;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            imageLoader = null;
            // A page that was reset, paused or torn down while the request ran drops the bitmap.
            if (bBreak || getView() == null) {
                stopRefreshing();
                return;
            }
            WallpaperDetailNormalPagerActivity ts = (WallpaperDetailNormalPagerActivity) getActivity();
            try {
                // The bitmap is shown and the cover resized to its proportions.
                coverImage.setImageBitmap(bitmap);
                resizePreview(bitmap, null);
            } catch (OutOfMemoryError e) {
                stopRefreshing();
                ts.onOutOfMemory();
                e.printStackTrace();
                return;
            }
            WallpaperUtils.logDebug("wallapp", "speed(detail) : " + imageKey + ", time : "
                    + (System.currentTimeMillis() - startTime));

            authorLinkText.setEnabled(true);
            createRecommendLayout();
            bFailedLoad = false;
            isDataLoaded25Image = true;

            // As in the cached branch, auto-set limits the select-mode image to the selected page.
            if (autoSetWallpaper == false || ts.isSelectedFragment(parentFragment)) {
                setSelectModeImage(bitmap, null);
            }
            if (!loadedThumbUrls.contains(imagePath)) {
                loadedThumbUrls.add(imagePath);
            }
            if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                dialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            stopRefreshing();
            ts.pauseOtherFragmentsOnce(parentFragment);
        }
    }

    private ImageView imageView;
    List<String> queuedStrings = Collections.synchronizedList(new LinkedList<>());
    boolean isDataUpdated;

    boolean auxiliaryFlag;

    /**
     * Fetches the next list page for a placeholder, turns the placeholder into the first new item
     * and hands all items to the pager.
     */
    private class LoadMoreTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            WallpaperUtils.logDebug("wallhub", "more-onPreExecute");

            super.onPreExecute();

            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... param) {

            WallpaperUtils.logDebug("wallhub", "more-doInBackground");

            // Request shape: server address + "getlist.php" + searchPreURL + "&start=36&count=18"
            // for index 36.
            StringBuilder morePostParams = new StringBuilder();
            morePostParams.append(AppConfig.serverUrl);
            morePostParams.append("getlist.php");
            morePostParams.append(getArguments().getString("searchPreURL"));
            morePostParams.append("&start=" + startIndex);
            morePostParams.append("&count=" + pageCount);
            WallpaperUtils.logInfo("wallhub", "more url : " + morePostParams.toString());

            String response = HttpClientUtils.requestPostWithFallback(morePostParams.toString());

            // Any reply containing "error" counts as a network error.
            if (response.contains("error")) {

                return "network_error";
            } else if (response.contains("network_error")) {

                return "network_error";

            } else {
                String decodedResponse = "";
                try {
                    decodedResponse = ResponseDecoder.decode(response, application.getSecretKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                // parseSimpleItems fills listCache.
                boolean isSuccess = listCache.parseSimpleItems(decodedResponse);

                if (isSuccess)
                    return "result_ok";
                else            // 파싱 오류
                    return "JSON_PARSER_ERROR";
            }
        }


        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            WallpaperUtils.logDebug("wallhub", "more-onPostExecute");
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);

            // Reset or destroyed pages stop here, after the footer is hidden.
            if (bBreak == true) {
                stopRefreshing();
                isEndReached = false;
                return;
            }

            if (getView() == null) {
                stopRefreshing();
                isEndReached = false;
                return;
            }

            if (result.equals("result_ok")) {
                WallpaperUtils.logDebug("wallhub", "more-ok");

                // An empty page means nothing more to show; the pager is told through
                // onLoadMoreFailed.
                if (listCache.getItems().size() == 0) {
                    isEndReached = false;

                    if (result.equals("network_error")) {
                        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()))
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        else
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                    WallpaperUtils.logError("wallhub", "에러 발생. " + result);
                    onLoadMoreFailed();
                    stopRefreshing();
                } else {
                    // The placeholder's arguments are rewritten from the first item, so loadDetail
                    // treats it as a normal page.
                    getArguments().putInt("more", 0);
                    getArguments().putString("searchPreURL", "");
                    getArguments().putString("tag_detail_id", listCache.getItems().get(0).getWallpaperId());
                    getArguments().putString("tag_width", listCache.getItems().get(0).getImageWidth());
                    getArguments().putString("tag_height", listCache.getItems().get(0).getImageHeight());
                    wallpaperList.clear();
                    wallpaperList.add(listCache.getItems().get(0));

                    WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) getActivity();
                    // All fetched items, the first included, go to the pager's data list.
                    activity.addWallpaperDataList(listCache.getItems());

                    // Example: 10 items for a count of 18 ends paging, and the pager's hasMore
                    // becomes false.
                    if (listCache.getItems().size() < pageCount) {
                        isNoMore = true;
                    } else {
                        isEndReached = false;
                    }
                    activity.hasMore = !isNoMore;
                    activity.onDataChanged(false);
                    // The parser's item list is emptied before the next request.
                    listCache.getItems().clear();
                    isDataUpdated = true;

                    // loadDetail runs again with the new id.
                    onLoadMoreSucceeded();

                    stopRefreshing();
                }
            } else {
                isEndReached = false;

                if (result.equals("network_error")) {
                    if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()))
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    else
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
                WallpaperUtils.logError("wallhub", "에러 발생. " + result);
                onLoadMoreFailed();

                stopRefreshing();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
