package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.l;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.ads.CacheHitReporter;
import com.solrezo.wallpapers.ads.WallpaperShare;
import com.utils.AdPolicy;
import com.utils.ImageCacheUtils;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import etc.tool.FileUtils;
import etc.tool.SlowScrollView;
import etc.tool.WallpaperUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.garlavel.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {
    private static boolean restoredFlag = false;
    private static int adInterval = 1;
    private static int adFrequency = 3;
    ArrayList<WallpaperDetail> wallpaperList;
    Activity hostActivity;
    ProgressBar progressBar;
    l imageLoader = null;
    /**
     * When this is false, canCenterCropFor always returns false, so only full-size files are used.
     */
    boolean loadEnabled = true;
    boolean isDataLoaded2;
    /**
     * When this is false and canCenterCrop() holds, center-cropped URLs and "_CENTER" file names
     * are used.
     */
    boolean allowCenterCrop = true;
    boolean canShowCenter;
    private String wallpaperId;
    private ImageView backgroundImage;
    private String deviceType;
    private LinearLayout downloadingLayout;
    private ImageView mRefreshButton;
    private Button favoriteButton;
    private SlowScrollView scrollView;
    /**
     * This is true only while mode 1 is fetching the image from the network instead of from a
     * cached or saved file.
     */
    private boolean isLoadingFromNetwork;
    private Handler imageHandler;
    private Handler mProgressHandler;
    private Handler mScanHandler;
    private Handler downloadHandler;
    private boolean dataLoaded;
    private boolean recommendImagesLoaded;
    private boolean isDataLoaded;
    public DeterminateCircleProgress loadingProgress;
    String mWallpaperName;
    boolean bBreak;
    boolean isDataLoaded25Image;
    private final int mModeLock;
    private ImageLoadTask loadTask;
    private boolean isFullHd2;
    private boolean isLargeScreen;
    private boolean is4k;
    private boolean isColorMode;
    private boolean isFullHd;
    private ArrayList<WallpaperDetail.ThumbnailEntry> mTagItems;
    private ImageView[] recommendImages;
    long mStartTime;

    private void showRecommendImages() {
        if (i0() == null) {
            return;
        }

        WallpaperUtils.logDebug("solrezo", "downloadRecommendImage");

        if (isColorMode) {
            return;
        }

        if (recommendImagesLoaded) {
            return;
        }

        // With no tag items the method returns before setting recommendImagesLoaded, so a later
        // call tries again.
        if (mTagItems.size() == 0) {
            return;
        }

        // The array must hold at least eight slots. Each one is cleared so no old thumbnail stays
        // visible while the new ones load.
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

        // recommendCount must not exceed either the length of recommendImages or the size of
        // mTagItems. A null slot is logged and skipped, and the rest still load.
        int recommendCount = getRecommendCount();
        for (int i = 0; i < recommendCount; i++) {
            if (recommendImages[i] == null) {
                WallpaperUtils.logError("catpl", "recommendBtnBB[i] == null");
            } else {
                String recommendI;
                // Small-thumbnail mode only tells SD devices from all others. Otherwise any device
                // type other than sd, hd or fullhd gets the large thumbnail.
                if (WallpaperUtils.isSmallThumbnailMode(y().getApplicationContext())) {
                    if (deviceType.equals("sd_device")) {
                        recommendI = mTagItems.get(i).getSmallSdThumbnailUrl();
                    } else {
                        recommendI = mTagItems.get(i).getSmallThumbnailUrl();
                    }
                } else {
                    if (deviceType.equals("sd_device")) {
                        recommendI = mTagItems.get(i).getSdThumbnailUrl();
                    } else if (deviceType.equals("hd_device")) {
                        recommendI = mTagItems.get(i).getHdThumbnailUrl();
                    } else if (deviceType.equals("fullhd_device")) {
                        recommendI = mTagItems.get(i).getFhdThumbnailUrl();
                    } else {
                        recommendI = mTagItems.get(i).getLargeThumbnailUrl();
                    }
                }

                ImageView recommendBtn = recommendImages[i];

                ((com.bumptech.glide.l) ((com.bumptech.glide.l) ((com.bumptech.glide.l) ((com.bumptech.glide.l) ((com.bumptech.glide.l) com.bumptech.glide.c_2.B(hostActivity)
                        .r(recommendI)
                        .W0(true))
                        .x(com.bumptech.glide.load.o.j.e))
                        .N0(com.bumptech.glide.i.NORMAL))
                        .y())
                        .z())
                        .z1(recommendBtn);
            }
        }

        // The flag is set even when some slots were skipped as null, so those slots are not filled
        // on a later call.
        recommendImagesLoaded = true;
    }

    private void showSelectModeFilter() {
        ViewGroup blackTouch = (ViewGroup) i0().findViewById(R.id.detailSelectModeNormalFilter);
        // The fade-in only runs on API 22 and up. Below that the view just appears at whatever
        // alpha it already has.
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch.setAlpha(0.0f);
            blackTouch.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch.setVisibility(View.VISIBLE);

        ViewGroup blackTouch2 = (ViewGroup) i0().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch2.setAlpha(0.0f);
            blackTouch2.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch2.setVisibility(View.VISIBLE);
    }

    private void loadWallpaperImage(final int mode) {
        hideFilter();

        // A visible determinate progress means a download is already running, so a second load is
        // refused. hideFilter() has still run at this point.
        if (loadingProgress.getVisibility() == View.VISIBLE) return;

        // System.gc() only asks the runtime to collect before a large image is loaded. It does not
        // force a collection.
        System.gc();

        if (mode == 1) {
            if (!isColorMode) {
                if (restoredFlag) {
                    // The counter only advances for mode 1 loads outside color mode, and only
                    // while restoredFlag is set.
                    AppConfig.recentLimit2++;
                    // With adInterval 1 and adFrequency 3, the counter values 1, 3, 6, 9 and so on
                    // request an interstitial. The count is kept in AppConfig, so it carries
                    // across every detail page, and it is raised before the test, so the first
                    // counted load already matches.
                    if (AppConfig.recentLimit2 == adInterval || AppConfig.recentLimit2 % adFrequency == 0) {
                        if (AdPolicy.isAdAllowed(y().getApplicationContext())) {
                            loadInterstitialAd();
                        }
                    }
                }
            }
        }

        // This is reset on every load, and only the mode 1 network path sets it back to true.
        isLoadingFromNetwork = false;

        progressBar.setVisibility(View.VISIBLE);

        // Outside color mode the host must be a WallpaperDetailNormalPagerActivity, or this cast
        // throws.
        if (!isColorMode) {
            ((WallpaperDetailNormalPagerActivity) y()).setControlsEnabled(false);
        }

        // Resolves the wallpaper file from the cache or the network off the UI thread,
        // then hands the result to the handler that belongs to the mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultURL = null;
                if (isColorMode) {
                    String result;
                    if (mode == 1) {
                        result = WallpaperShare.saveSecondaryColorWallpaper(F(), wallpaperId);
                    } else {
                        result = WallpaperShare.saveColorWallpaper(F(), wallpaperId);
                    }
                    // On the error marker resultURL stays null, and that null is what the handler
                    // receives.
                    if (result.equals("FILE_SAVE_ERROR")) {
                        WallpaperUtils.logError("solrezo", "파일 저장 에러");
                    } else {
                        resultURL = result;
                    }
                } else if (mode == 2 || mode == 3) {
                    String url;
                    String fileName;
                    // On big devices each flag maps one tier higher than on other devices. For
                    // example, isFullHd gets the FHD file here but the HD file in the else branch,
                    // and isLargeScreen gets 4K instead of QHD. The flags are tested in the order
                    // is4k, isLargeScreen, isFullHd2, isFullHd, so the first true one wins.
                    if (AppConfig.enableUpLargeBigDevice
                            && WallpaperUtils.isBigDevice(y().getApplicationContext())) {
                        if (is4k) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).get4kUrl();
                        } else if (isLargeScreen) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).get4kUrl();
                        } else if (isFullHd2) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getQhdUrl();
                        } else if (isFullHd) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getFhdUrl();
                        } else {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getHdUrl();
                        }
                        // Center URLs are used only when allowCenterCrop is false and
                        // canCenterCrop() holds. The "_CENTER" suffix keeps both crops apart in
                        // the cache, so id 42 at FHD becomes
                        // SOLREZO_CACHED_WALLPAPERS_FHD_42_CENTER.
                        if (!allowCenterCrop && canCenterCrop()) {
                            if (is4k) {
                                url = wallpaperList.get(0).get4kCenterUrl();
                            } else if (isLargeScreen) {
                                url = wallpaperList.get(0).get4kCenterUrl();
                            } else if (isFullHd2) {
                                url = wallpaperList.get(0).getQhdCenterUrl();
                            } else if (isFullHd) {
                                url = wallpaperList.get(0).getFhdCenterUrl();
                            } else {
                                url = wallpaperList.get(0).getHdCenterUrl();
                            }
                            fileName = fileName + "_CENTER";
                        }
                    } else {
                        if (is4k) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).get4kUrl();
                        } else if (isLargeScreen) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getQhdUrl();
                        } else if (isFullHd2) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getFhdUrl();
                        } else if (isFullHd) {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getHdUrl();
                        } else {
                            fileName = "SOLREZO_CACHED_WALLPAPERS_SD_" + wallpaperList.get(0).getId();
                            url = wallpaperList.get(0).getSdUrl();
                        }
                        if (!allowCenterCrop && canCenterCrop()) {
                            if (is4k) {
                                url = wallpaperList.get(0).get4kCenterUrl();
                            } else if (isLargeScreen) {
                                url = wallpaperList.get(0).getQhdCenterUrl();
                            } else if (isFullHd2) {
                                url = wallpaperList.get(0).getFhdCenterUrl();
                            } else if (isFullHd) {
                                url = wallpaperList.get(0).getHdCenterUrl();
                            } else {
                                url = wallpaperList.get(0).getSdCenterUrl();
                            }
                            fileName = fileName + "_CENTER";
                        }
                    }

                    // This label has to name the same tier the URL above was taken from, or the
                    // cache lookup misses and the file is downloaded again. When no flag matches
                    // it stays "HD" on big devices, and it becomes "SD" on the others.
                    String resolutionString = "HD";
                    if (AppConfig.enableUpLargeBigDevice
                            && WallpaperUtils.isBigDevice(y().getApplicationContext())) {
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

                    // Without storage access the cache lookup is skipped, so resultURL stays null
                    // and the file is always downloaded.
                    if (FileUtils.hasStorageAccess(hostActivity)) {
                        resultURL = WallpaperUtils.findCachedWallpaper(y().getApplicationContext(),
                                !allowCenterCrop && canCenterCrop(),
                                wallpaperList.get(0).getId(), resolutionString);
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
                        resultURL = ImageCacheUtils.downloadImage(y().getApplicationContext(), url, 1,
                                fileName, mProgressHandler, loadingProgress);
                    }
                } else {
                    String url;
                    String fileName;
                    // Mode 1 never goes above QHD: 4K and large screens get the QHD file. Big
                    // devices also never drop below FHD.
                    if (mode == 1) {
                        if (AppConfig.enableUpLargeBigDevice
                                && WallpaperUtils.isBigDevice(y().getApplicationContext())) {
                            if (is4k) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getQhdUrl();
                            } else if (isLargeScreen) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getQhdUrl();
                            } else if (isFullHd2) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getQhdUrl();
                            } else if (isFullHd) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getFhdUrl();
                            } else {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getFhdUrl();
                            }

                            if (!allowCenterCrop && canCenterCrop()) {
                                if (is4k) {
                                    url = wallpaperList.get(0).getQhdCenterUrl();
                                } else if (isLargeScreen) {
                                    url = wallpaperList.get(0).getQhdCenterUrl();
                                } else if (isFullHd2) {
                                    url = wallpaperList.get(0).getQhdCenterUrl();
                                } else if (isFullHd) {
                                    url = wallpaperList.get(0).getFhdCenterUrl();
                                } else {
                                    url = wallpaperList.get(0).getFhdCenterUrl();
                                }
                                fileName = fileName + "_CENTER";
                            }
                        } else {
                            if (is4k) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getQhdUrl();
                            } else if (isLargeScreen) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getQhdUrl();
                            } else if (isFullHd2) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getFhdUrl();
                            } else if (isFullHd) {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getFhdUrl();
                            } else {
                                fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                                url = wallpaperList.get(0).getHdUrl();
                            }

                            if (!allowCenterCrop && canCenterCrop()) {
                                if (is4k) {
                                    url = wallpaperList.get(0).getQhdCenterUrl();
                                } else if (isLargeScreen) {
                                    url = wallpaperList.get(0).getQhdCenterUrl();
                                } else if (isFullHd2) {
                                    url = wallpaperList.get(0).getFhdCenterUrl();
                                } else if (isFullHd) {
                                    url = wallpaperList.get(0).getFhdCenterUrl();
                                } else {
                                    url = wallpaperList.get(0).getHdCenterUrl();
                                }
                                fileName = fileName + "_CENTER";
                            }
                        }

                        // 이미 저장됐으면 패스
                        String fileDir = ImageCacheUtils.prepareCacheDir(y().getApplicationContext(), 2, fileName)
                                + fileName + ".jpg";
                        if (new File(fileDir).exists()) {
                            // This value is a marker and not a file path, so whatever receives it
                            // from imageHandler has to tell it apart from a real path.
                            resultURL = "already saved";
                        } else {
                            // This follows the tiers chosen above. On big devices it is QHD if any
                            // of is4k, isLargeScreen or isFullHd2 is set, and FULLHD otherwise. On
                            // other devices it is QHD for is4k or isLargeScreen, FULLHD for
                            // isFullHd2 or isFullHd, and otherwise HD.
                            String resolutionString = "HD";
                            if (AppConfig.enableUpLargeBigDevice
                                    && WallpaperUtils.isBigDevice(y().getApplicationContext())) {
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
                            if (FileUtils.hasStorageAccess(hostActivity)) {
                                cachedFile = WallpaperUtils.findCachedWallpaper(y().getApplicationContext(),
                                        !allowCenterCrop && canCenterCrop(),
                                        wallpaperList.get(0).getId(), resolutionString);
                            } else {
                                cachedFile = null;
                            }
                            // A cached copy is copied into the save location instead of being
                            // downloaded again. If the copy throws, resultURL stays null and the
                            // handler receives null.
                            if (cachedFile != null) {
                                if (AppConfig.reportCacheHits) {
                                    CacheHitReporter.report(y().getApplicationContext(), hostActivity, true);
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
                                resultURL = ImageCacheUtils.downloadImage(y().getApplicationContext(), url, 2,
                                        fileName, mProgressHandler, loadingProgress);
                            }
                        }
                    } else {
                        // Every mode other than 1, 2 and 3 uses the QHD file whatever the device
                        // flags are, and looks it up with the matching "QHD" label.
                        url = wallpaperList.get(0).getQhdUrl();

                        fileName = "SOLREZO_WALLPAPERS_" + wallpaperList.get(0).getId();
                        if (!allowCenterCrop && canCenterCrop()) {
                            url = wallpaperList.get(0).getQhdCenterUrl();
                            fileName = fileName + "_CENTER";
                        }

                        if (FileUtils.hasStorageAccess(hostActivity)) {
                            resultURL = WallpaperUtils.findCachedWallpaper(y().getApplicationContext(),
                                    !allowCenterCrop && canCenterCrop(),
                                    wallpaperList.get(0).getId(), "QHD");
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
                            resultURL = ImageCacheUtils.downloadImage(y().getApplicationContext(), url,
                                    3, fileName, mProgressHandler, loadingProgress);
                        }
                    }
                }

                // Mode 1 goes to imageHandler, mode 0 goes to mScanHandler, and every other mode
                // goes to downloadHandler. Only downloadHandler gets the mode, under SET_TYPE, so
                // modes 2 and 3 differ there. In every branch a null obj means no file was found,
                // copied or saved.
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

    private void hideFilterBlackTouch() {
        ViewGroup blackTouch = (ViewGroup) i0().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if (Build.VERSION.SDK_INT >= 22) {
            blackTouch.setAlpha(0.0f);
            blackTouch.animate().alpha(1.0f).setDuration(300);
        }
        blackTouch.setVisibility(View.VISIBLE);
    }

    final void stopRefreshing() {
        if (i0() == null) {
            return;
        }

        // refresh end
        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) i0().findViewById(R.id.swiperefresh);
        if (mSwipeRefreshLayout.h()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onLoadMoreFailed() {
        WallpaperUtils.logDebug("solrezo", "failedLoadMore");
        ((WallpaperDetailNormalPagerActivity) y()).handleLoadMoreFailure();
    }

    /**
     * wallpaperId is used here as a color string. Color.parseColor throws IllegalArgumentException
     * if it cannot parse it.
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
        // Every loaded flag is set so the image and recommendation loaders treat this page as
        // done. recommendImagesLoaded in particular makes showRecommendImages return at once.
        isDataLoaded2 = true;
        dataLoaded = true;
        WallpaperUtils.logError("solrezo", "set true - isDataLoaded3");
        recommendImagesLoaded = true;
    }

    /**
     * This is the non-popup check, so canShowCenter must also be set for it to return true.
     */
    private boolean canCenterCrop() {
        return canCenterCropFor(false);
    }

    /**
     * A successful load-more reloads the detail data for this page.
     */
    private void onLoadMoreSucceeded() {
        WallpaperUtils.logDebug("solrezo", "successLoadMore");
        loadWallpaperDetail();
    }

    /**
     * The answer is false when loading is disabled, when either tag size is missing, or when the
     * width is not greater than the height. For example, 1920x1080 passes the size test and
     * 1080x1920 or 1000x1000 do not. A wide image is accepted outright when allowPopup is set, and
     * otherwise only if canShowCenter is set. A non-numeric size makes parseFloat throw
     * NumberFormatException.
     */
    private boolean canCenterCropFor(boolean allowPopup) {
        if (!loadEnabled) {
            return false;
        }

        if (D().getString("tag_width") == null || D().getString("tag_height") == null) {
            return false;
        } else if (Float.parseFloat(D().getString("tag_width")) <= Float.parseFloat(D().getString("tag_height"))) {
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
}
