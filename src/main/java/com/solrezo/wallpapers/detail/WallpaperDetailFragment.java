package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import net.request.queue.RequestQueue;

import com.android.volley.toolbox.l;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.ads.AdManager;
import com.solrezo.wallpapers.ads.CroppedImageCache;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.DbHelper;
import com.utils.ResponseParser;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.OnSlowScrollListener;
import etc.tool.SlowScrollView;
import etc.tool.WallpaperUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * Detail page for a single wallpaper. Results of saving, sharing and setting the wallpaper come
 * back through the three handlers built in the constructor. Those handlers cast the host activity
 * to WallpaperDetailNormalPagerActivity, so this fragment can only live in that activity.
 */
public class WallpaperDetailFragment extends Fragment {
    private static final int REQUEST_CODE = 2099;
    private static boolean showSaveDialog;
    private static int adInterval = 1;
    private static int adFrequency = 3;
    private static final int PAGE_UNIT = 16;
    private static WallpaperApplication application;
    private static final String ID_SEPARATOR = "#";
    private ImageView thumbnailImage;
    private String pendingPath;
    private Button backButton;
    private Button favoriteButton;
    private Button saveButton;
    private boolean buttonsEnabled;
    ImageView mWallpaperImage;
    private RelativeLayout infoLayout;
    private TextView titleText;
    private TextView authorNameText;
    private TextView licenseText;
    private LinearLayout licenseLayout;
    private ImageView ccIcon;
    private ImageView ccByIcon;
    private ImageView ccSaIcon;
    private TextView descriptionText;
    TextView authorLinkText;
    private RelativeLayout bottomLayout;
    private LinearLayout tagLayout;
    private LinearLayout[] tagLayouts;
    private ArrayList<WallpaperDetail.TagItem> tagItems;
    private ImageView[] recommendImages;
    private ImageView[] heartIcons;
    private LinearLayout relatedLayout;
    private LinearLayout[] relatedLayouts;
    private RelativeLayout relatedContainer;
    private ArrayList<WallpaperDetail.RelatedItem> relatedItems;
    private Button setButton;
    private Button shareButton;
    private Button editButton;
    private ImageView backgroundImage;
    private ImageView blurBitmapHolder;
    private ImageView coverImage;
    private SlowScrollView scrollView;
    private ImageView localImageView;
    private ImageLoadTask loadTask;
    private ResponseParser detailParser;
    private String responseJson;
    ArrayList<WallpaperDetail> wallpaperList;
    private InterstitialAd interstitialAd;
    Activity hostActivity;
    Fragment selfFragment;
    private WallpaperDetailNormalPagerActivity mPagerActivity;
    private LinearLayout downloadingLayout;
    private Bitmap cachedBitmap;
    public DeterminateCircleProgress loadingProgress;
    ProgressBar progressBar;
    Dialog dialog;
    private String wallpaperId;
    RequestQueue requestQueue = null;
    l imageLoader = null;
    boolean loadEnabled = true;
    boolean showControls = true;
    boolean bindInfoListeners = true;
    private boolean adShown = false;
    List<String> loadedThumbUrls = Collections.synchronizedList(new LinkedList<>());
    private boolean isDataLoaded = false;
    boolean isBusy = false;
    private boolean isFavorite = false;
    private final String mSetTypeKey;
    private final int mModeNone;
    private final int mModeHome;
    private final int mModeLock;
    private final int mModeBoth;
    private boolean isLocalImage;
    private boolean isFullHd;
    private boolean isLargeScreen;
    private boolean is4k;
    private boolean hasPendingRequest;
    private boolean centerShown;
    private int prevCacheId;
    Bitmap blurBitmap;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refreshDisabled;
    boolean moreHandled;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private LoadMoreTask loadMoreTask;
    private ResponseParser moreParser;
    private int startIndex;
    private int pageCount;
    private boolean isNoMore;
    private boolean hasMoreTags;
    boolean isImageLoaded;
    boolean allowCenterCrop;
    boolean loadStarted;
    boolean autoSetWallpaper;
    boolean isResumed;
    int current;
    private boolean isLoadingFromNetwork;
    private Handler mProgressHandler;
    String mWallpaperName;
    long mStartTime;
    private Handler imageHandler;
    private Handler mScanHandler;
    private Handler downloadHandler;
    boolean isEffectApplied;
    int pagingDirection;
    int effectMode;
    GPUImageView gpuImageView;
    GPUImageView gpuPreview;
    Bitmap effectBitmap;
    boolean isEffectLoading;
    private Thread loadThread;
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
     * All three handlers use the no-argument Handler constructor, so each one binds to the Looper
     * of the thread that creates the fragment. That thread must therefore have a Looper.
     */
    public WallpaperDetailFragment() {
        mSetTypeKey = "SET_TYPE";
        mModeNone = 0;
        mModeHome = 1;
        mModeLock = 2;
        mModeBoth = 3;
        isLocalImage = false;
        isFullHd = false;
        isLargeScreen = false;
        is4k = false;
        hasPendingRequest = false;
        centerShown = false;
        prevCacheId = 0;
        blurBitmap = null;
        swipeRefreshLayout = null;
        refreshDisabled = false;
        moreHandled = false;
        loadMoreLayout = null;
        loadMoreProgress = null;
        loadMoreTask = null;
        moreParser = null;
        startIndex = 0;
        pageCount = 18;
        isNoMore = false;
        hasMoreTags = false;
        isImageLoaded = false;
        allowCenterCrop = true;
        loadStarted = false;
        autoSetWallpaper = true;
        isResumed = false;
        current = 0;
        isLoadingFromNetwork = false;
        // msg.what carries the download percentage, not a message type.
        mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (hostActivity == null) {
                    return;
                }
                // The flag is cleared before ads load, so ads load at most once per network load,
                // on the first update at or above 30.
                if (isLoadingFromNetwork && msg.what >= 30) {
                    isLoadingFromNetwork = false;
                    if (AppConfig.nativeAdAfterSaved) {
                        AdManager.loadAds(hostActivity.getBaseContext(), hostActivity, true);
                    }
                }
                int progress = msg.what;
                // The percent is forwarded to the UI thread because the progress view may only be
                // touched there.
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
        // msg.obj is the saved file path. Null means the save failed, and the literal "already
        // saved" means the file already existed.
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!hostActivity.isFinishing()) {
                    String savedPath = (String) msg.obj;
                    // In effect this is true only for a real path, meaning non-null and not the
                    // "already saved" marker.
                    if ((savedPath == null || !savedPath.equals("already saved")) && savedPath != null) {
                        if (canCenterCrop() && !isLocalImage) {
                            CroppedImageCache.genCropBigCacheSafely(hostActivity, savedPath);
                        }
                        refreshCachedPreview();
                    }
                    // The dialog is dismissed only while it is still showing and the activity is
                    // alive, so a closing window is never touched.
                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) hostActivity).onVisibilityChanged(true);
                    hideFilterPanel();
                    if (savedPath != null && savedPath.equals("already saved")) {
                        WallpaperUtils.showCenteredToast(hostActivity.getApplicationContext(),
                                getString(R.string.already_saved));
                    } else if (savedPath != null) {
                        // The broadcast lets the media store index the new file so it appears in
                        // galleries.
                        hostActivity.getApplicationContext()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + savedPath)));
                        // Speed logging applies only to server wallpapers, and needs a known name
                        // and at least one loaded detail entry, because it reads
                        // wallpaperList.get(0).
                        if (!isLocalImage && mWallpaperName.length() != 0 && wallpaperList.size() != 0
                                && (AppConfig.serverLogEnabled4 || AppConfig.serverLogEnabled6)) {
                            // Logging posts over the network, so it runs off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    long elapsed = System.currentTimeMillis() - mStartTime;
                                    long fileSize = FileUtils.getFileSize(savedPath);
                                    String wifi = "WIFI";
                                    // A size of -1 or 0 counts as a bad file and is logged as an
                                    // error with errno 2 instead of a speed. For example,
                                    // 2,000,000 bytes in 4000 ms gives 2,000,000 / 4.0 = 500,000
                                    // bytes per second.
                                    if (fileSize != -1L && fileSize != 0L) {
                                        String image = wallpaperList.get(0).getThumbnailPath();
                                        WallpaperUtils.logDebug("wallpapers",
                                                "speed(save) : " + image + ", time : " + elapsed + ", speed : "
                                                + (int) (fileSize / (elapsed / 1000.0)));
                                        if (AppConfig.serverLogEnabled4) {
                                            String prefix = AppConfig.serverPrefix;
                                            String network = !WallpaperUtils.isWifiConnected(hostActivity.getApplicationContext())
                                                    ? "MOBILE" : wifi;
                                            HttpClientUtils.requestPostWithFallback(
                                                    "http://dev.example/api/wallpapers/logspeedsave.php?url=" + prefix
                                                    + "&image=" + image + "&time=" + String.valueOf((int) elapsed) + "&size="
                                                    + String.valueOf((int) fileSize) + "&wifi=" + network + "&ver=1");
                                        }
                                    } else {
                                        String image = wallpaperList.get(0).getThumbnailPath();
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
                        if (AppConfig.nativeAdAfterSaved) {
                            Intent intent = new Intent(hostActivity, WallpaperDetailSavedActivity.class);
                            intent.putExtra("tag_detail_id", getTagDetailId());
                            // Ids containing "#" are local images with no server size, so the
                            // saved screen gets a fixed 960x960.
                            if (wallpaperId.contains("#")) {
                                intent.putExtra("tag_width", "960");
                                intent.putExtra("tag_height", "960");
                            } else {
                                intent.putExtra("tag_width", wallpaperList.get(0).getWidth());
                                intent.putExtra("tag_height", wallpaperList.get(0).getHeight());
                            }
                            intent.putExtra("tag_savedfilepath", savedPath);
                            intent.putExtra("tag_imageworktype", "save");
                            intent.putExtra("tag_backviewcount", "1");
                            getActivity().startActivity(intent);
                        } else if (showSaveDialog) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                            builder.setMessage(hostActivity.getString(R.string.save_complete));
                            builder.setPositiveButton(hostActivity.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The flag is checked again when the runnable runs. adShown is
                                    // cleared first so that showInterstitialAd is not skipped as
                                    // already shown.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (showSaveDialog) {
                                                adShown = false;
                                                showInterstitialAd();
                                            }
                                        }
                                    };
                                    // The fragment may be detached by the time the user taps OK,
                                    // and in that case the ad step is skipped.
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
                        // A null path means the save failed. It is logged with errno 1, again only
                        // for server wallpapers with loaded data.
                        if (!isLocalImage && wallpaperList.size() != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String image = wallpaperList.get(0).getThumbnailPath();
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
        // Result of preparing a file for sharing. msg.obj is the file path, or null on failure.
        mScanHandler = new Handler() {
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
                    // The cached preview is refreshed before sharing, whatever the outcome.
                    refreshCachedPreview();
                    String path = (String) msg.obj;
                    if (path != null) {
                        getActivity()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + path)));
                        // The completion callback is empty, so sharing starts without waiting for
                        // the scan to finish.
                        MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                                new String[]{Uri.parse("file://" + path).toString()}, null,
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
        // Result of downloading before setting the wallpaper. msg.obj is the path, and the message
        // data holds the SET_TYPE mode.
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
                    // Message.getData() creates an empty Bundle when none was attached, so a
                    // missing SET_TYPE reads as 0, the same value as mModeNone.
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
        isEffectApplied = false;
        pagingDirection = 2;
        effectMode = 1;
        gpuImageView = null;
        gpuPreview = null;
        effectBitmap = null;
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
     * Rebuilds the page for the id in the arguments. Views are bound before listeners are attached
     * because setupListeners reads the bound fields. A null view means the fragment has no layout
     * yet, so it only stops the refresh spinner.
     */
    private void loadDetail() {
        if (getView() == null) {
            stopRefreshing();
            return;
        }
        resetViews();
        bindViews();
        setupListeners();
        View view = getView();
        if (view != null) {
            // The background and image are cleared so that content from the previous load does not
            // show while the new one arrives.
            view.setBackgroundColor(0);
            mWallpaperImage.setImageResource(android.R.color.transparent);
        }
        // A page opened with "more" = 1 shows the next list page instead of a detail. moreHandled
        // ensures that happens only once.
        if (getArguments().getInt("more", 0) == 1 && !moreHandled) {
            loadMoreList();
            return;
        }
        // The per-image state is reset so flags from the previous wallpaper do not gate taps on
        // the new one.
        isDataLoaded = false;
        isImageLoaded = false;
        canSwitchMode = true;
        isModeSwitched = false;
        isEditing = false;
        centerShown = false;
        isCropped = false;
        isSaved = false;
        // Without an id there is nothing to show, so the detail closes.
        if ((wallpaperId = getTagDetailId()) == null) {
            WallpaperUtils.logDebug("wallpapers", "detailWallpaperID is null");
            stopRefreshing();
            finishDetail();
            return;
        }
        // an id containing "#" is a local image without server data
        if (wallpaperId.contains("#")) {
            // Local images have nothing to refresh from the server, so pull-to-refresh is turned
            // off for them.
            getSwipeRefreshLayout().setEnabled(false);
            refreshDisabled = true;
            isLocalImage = true;
            showLocalImage();
            stopRefreshing();
        } else {
            getSwipeRefreshLayout().setEnabled(true);
            refreshDisabled = false;
            // Refresh stays off when the config value is 0 or when WallpaperUtils.canRefresh says
            // no.
            if (AppConfig.swipeRefreshEnabled == 0 || !WallpaperUtils.canRefresh(hostActivity)) {
                getSwipeRefreshLayout().setEnabled(false);
                refreshDisabled = true;
            }
            isLocalImage = false;
            layoutCoverImage(true);
            WallpaperUtils.logDebug("wallpapers", "Fragment - detailWallpaperID : " + wallpaperId);
            // Only the visible page starts a network load. loadStarted lets later reloads of the
            // same page load even when it is not current.
            if (isCurrentPage() || loadStarted) {
                loadTask.execute(new String[0]);
                loadStarted = true;
            }
        }
    }

    /**
     * Clears the data and rebuilds the page on the UI thread, since loadDetail touches views.
     */
    private void reloadDetail() {
        if (getView() == null) {
            stopRefreshing();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetData();
                loadDetail();
            }
        });
    }

    private void setupListeners() {
        // swallow clicks so they do not reach the views behind
        ((ViewGroup) getView().findViewById(R.id.backLayout))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and favorite are handled here. Every other id goes to onButtonClick.
                if (view.getId() == R.id.back) {
                    finishDetail();
                    return;
                }
                if (view.getId() == R.id.detailFavorite) {
                    // This toggles the favorite state and passes the new value to updateFavorite.
                    if (isFavorite) {
                        isFavorite = false;
                    } else {
                        isFavorite = true;
                    }
                    updateFavorite(isFavorite);
                    return;
                }
                onButtonClick(view.getId());
            }
        };
        backButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        View wallpaperImage1 = getView().findViewById(R.id.setwallpaperImage1);
        wallpaperImage1.setOnClickListener(clickListener);
        // Touch listeners tint the image on press and clear the tint on release or cancel. They
        // return false so that the click listener still fires.
        wallpaperImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WallpaperUtils.logDebug("wallpapers", "asdafasdfsdfdsf");
                ImageView imageView = (ImageView) view;
                // Without a drawable there is nothing to tint. The event is left unconsumed.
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
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Negative offsets are ignored so that layout updates only follow real scrolling.
        scrollView.setScrollViewListener(new OnSlowScrollListener() {
            @Override
            public void onScrollChanged(SlowScrollView view, int x, int y, int oldX, int oldY) {
                if (y < 0) {
                    return;
                }
                updateScrollLayout(false, y);
            }
        });
        // The layout is placed for the unscrolled position before any scroll event arrives.
        updateScrollLayout(true, 0);
        // When bindInfoListeners is false, the info panel, the filter panel and both image views
        // get no click handling here.
        if (bindInfoListeners) {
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
            localImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only local images switch mode from this view. Server images use the main
                    // image view below.
                    if (!isLocalImage) {
                        return;
                    }
                    switchMode(4, 0);
                }
            });
            mWallpaperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Local images are handled by localImageView, so taps here are ignored for
                    // them.
                    if (isLocalImage) {
                        return;
                    }
                    if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).h()) {
                        return;
                    }
                    // Taps are ignored while a load or save is in progress.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (isBusy) {
                        return;
                    }
                    // The mode switch needs both the detail data and the image, and canSwitchMode
                    // must allow it. In every other case a toast explains the wait.
                    if (isDataLoaded) {
                        if (isImageLoaded && canSwitchMode) {
                            switchMode(4, 0);
                            return;
                        }
                    }
                    // With a network the data is just not ready yet. Without one, the network
                    // error is shown instead.
                    if (WallpaperUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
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
     * Attaches a handler that leaves the detail for a search by this tag. Images are released and
     * the pager activity is told before the new activity starts.
     */
    private void setTagClickListener(TextView view, String searchId, String name, String searchType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                System.gc();
                releaseImages();
                ((WallpaperDetailNormalPagerActivity) getActivity()).onLeaveDetail();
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
     * Checks whether DbHelper already has an entry for this path.
     */
    private boolean isStored(String path) {
        return DbHelper.exists(getActivity().getApplicationContext(), path);
    }

    /**
     * True when WallpaperUtils reports no connection.
     */
    private boolean isNetworkUnavailable() {
        return !WallpaperUtils.isConnected(getActivity().getApplicationContext());
    }
}
