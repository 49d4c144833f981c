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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.o;
import c.a.a.p;
import c.a.a.u;

import app.config.AppConfig;
import app.model.WallpaperDetail;

import com.android.volley.toolbox.l;
import com.android.volley.toolbox.t;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.ads.CroppedImageCache;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.ResponseParser;

import etc.tool.FileUtils;
import etc.tool.SlowScrollView;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import mobi.garlavel.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {

    boolean isDataLoaded25Image = false;
    boolean isDataLoaded2 = false;
    boolean dataLoaded = false;
    boolean isFirstLoad = true;
    boolean isFirstShow = true;
    o adapter = null;
    l imageLoader = null;
    private ResponseParser listCache;
    private SlowScrollView scrollView;
    Activity hostActivity = null;
    ArrayList<WallpaperDetail> wallpaperList;
    private ArrayList<WallpaperDetail.Item> detailItems;
    boolean mIsDownloadDisabled = false;
    private ImageLoadTask loadTask;
    private ImageFetchTask imageTask;
    private Thread loadThread;
    boolean bBreak = false;
    boolean bFailedLoad = false;
    private InterstitialAd interstitialAd;
    boolean autoSetWallpaper = false;
    private boolean isDataLoaded = false;
    Fragment parentFragment = null;
    private ImageView backgroundImage;
    ImageView coverImage;
    ProgressBar progressBar;
    Dialog dialog;
    SwipeRefreshLayout mRefreshLayout;
    private ImageView favoriteIcon;
    private String deviceType;
    private String wallpaperId;
    boolean isImageShown = false;
    String cachePath = null;
    /**
     * Synchronized wrapper. Holds each preview URL whose bitmap arrived.
     */
    List<String> loadedThumbUrls = Collections.synchronizedList(new LinkedList<String>());
    boolean isImageLoading = false;
    private boolean imageTaskRunning = false;
    private boolean skipImageLoad;
    boolean recommendationsShown = false;
    public DeterminateCircleProgress loadingProgress;

    /**
     * Returns true when the image is skipped, already shown, already loading, or a new request was
     * queued. Returns false when loading failed, the preview data is not ready, a local cached
     * file exists, or there is no separate preview URL. In the last two cases isImageShown is set
     * anyway, so later calls return true.
     */
    boolean requestImageLoad() {

        if (skipImageLoad) {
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

        // The cached file path is kept in cachePath for the caller. Only a cache miss goes on to
        // the network.
        cachePath = findLocalFilePath();

        if (cachePath != null) {
            isImageShown = true;
            return false;
        }

        // With two-pass loading off, getImageUrl returns the original URL, so this always ends
        // here and nothing is fetched.
        if (getOriginalImageUrl().equals(getImageUrl())) {
            isImageShown = true;
            return false;
        }

        isImageLoading = true;

        String url = getImageUrl();

        // The spinner is skipped while the swipe-refresh indicator is already showing, so two
        // indicators never appear at once.
        if (!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        try {

            // Cancels pending requests
            if (imageLoader != null) {
                imageLoader.i();
                imageLoader = null;
            }
            if (adapter != null) {
                adapter.j();
                adapter = null;
            }

            if (adapter == null) {
                adapter = t.a(getActivity());
            }
            imageLoader = new l(url, new p.b_2<Bitmap>() {
                @Override
                public void b(Bitmap response) {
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

                    // bBreak is set by pause and finish. A result that arrives after that is
                    // dropped, and only the loading state is cleared.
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

                    // Checked again after setImageBitmap, because the page may have been paused
                    // while the bitmap was being applied.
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

                    // Each loaded URL is recorded once. The list is a synchronized wrapper, but
                    // contains followed by add is two separate calls.
                    if (response != null) {
                        if (!loadedThumbUrls.contains(url)) {
                            loadedThumbUrls.add(url);
                        }
                    }
                }
            }, 0, 0, coverImage.getScaleType(), Bitmap.Config.ARGB_8888, new p.a_2() {
                @Override
                public void c(u error) {
                    imageLoader = null;
                    isImageLoading = false;

                    if (getView() == null) return;

                    if (dialog != null && dialog.isShowing() && !hostActivity.isFinishing()) {
                        dialog.dismiss();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            });
            imageLoader.b0(false);
            adapter.a(imageLoader);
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
            // The result arrives with request code 2099. If the per-app details screen is missing,
            // the general app list is opened instead.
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

    @Override
    public void onPause() {
        onPagePause();
        super.onPause();
    }

    public void finishFragment() {
        WallpaperUtils.logDebug("solrezo", "qq-fragment finish");

        // Set before finishing, so pending image callbacks drop their results.
        bBreak = true;
        ((WallpaperDetailNormalPagerActivity) getActivity()).finish();
    }

    public void showControls() {
        if (getView() == null) return;

        (getView().findViewById(R.id.topLayout)).setVisibility(View.VISIBLE);
        (getView().findViewById(R.id.detailBottomLayout)).setVisibility(View.VISIBLE);
        (getView().findViewById(R.id.detailBottomShadow)).setVisibility(View.VISIBLE);
    }

    /**
     * Maps deviceType to a cache size tier, one step up on tablets when enableUpLargeBigDevice is
     * on. For example, fullhd_device gives QHD on a tablet and FULLHD on a phone. Any unknown type
     * falls to the top tier, 4K or QHD. deviceType must be non-null.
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

        String itemId = wallpaperId;
        // An empty list falls back to the id from the arguments.
        if (wallpaperList.size() != 0) {
            itemId = wallpaperList.get(0).getId();
        }

        String uri = null;

        // Without storage permission the cache is not searched and null is returned.
        if (FileUtils.hasStoragePermission(hostActivity)) {
            uri = WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), allowCenterCrop(), itemId, config);
            // If a cropped copy is wanted but missing, one is built from the uncropped cached file
            // and looked up again. Null is returned if either step finds nothing.
            if (allowCenterCrop() && uri == null) {
                String uriTmp = (WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), false, itemId, config));
                if (uriTmp != null) {
                    if (CroppedImageCache.genCropBigCachedImage(hostActivity.getBaseContext(), uriTmp)) {
                        uri = (WallpaperUtils.findCachedWallpaper(hostActivity.getApplicationContext(), allowCenterCrop(), itemId, config));
                    }
                }
            }
        }
        return uri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes pack three fields: the low nibble is the action type, 0x10 marks a storage
        // request and 0xf000 marks a request made without a rationale. For example, action 3 gives
        // 0x13, or 0xf013 without a rationale; both split back into requestCodeX 0x10 and
        // methodType 3.
        int requestCodeX = requestCode & 0xf0;
        int methodType = requestCode & 0xf;

        WallpaperUtils.logDebug("solrezo", "권한 result - requestCodeX : " + requestCodeX + " , methodType : " + methodType);

        if (requestCodeX == 0x10) {
            // PERMISSION_GRANTED is 0, so an all-zero result means every requested permission was
            // granted. The retry count comes from mRetryCount because the request code has no room
            // for it.
            if (isAllZero(grantResults)) {
                handleActionClick(methodType, mRetryCount);
            } else {
                // 0xf000 is set only on the no-rationale path, where a denial shows a toast. A
                // denial after a rationale opens the app settings dialog instead.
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

    public Uri saveBitmapToMediaStore(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        String path = android.provider.MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onResume() {
        // Dummy pages skip all refresh work.
        if (getArguments().getInt("dummy", 0) == 1) return;

        hideFilterPanel();

        updateFavoriteButton();
        updateStatusIcons();

        ((WallpaperDetailNormalPagerActivity) getActivity()).refreshFavoriteButton();

        onPageResume();

        super.onResume();
    }

    /**
     * Needs a non-empty wallpaperList and a non-null deviceType. On tablets, hd_device is served
     * the FullHD preview, one tier up.
     */
    String getImageUrl() {
        if (!AppConfig.optDetailPreview2PassLoading) return getOriginalImageUrl();

        String url = "";
        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdPreviewUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdPreviewUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdPreviewUrl()) :  wallpaperList.get(0).getQhdPreviewUrl();

            if (allowCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdCropPreviewUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdCropPreviewUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdCropPreviewUrl()) : wallpaperList.get(0).getQhdCropPreviewUrl();
            }

        } else {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdPreviewUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdPreviewUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdPreviewUrl()) : wallpaperList.get(0).getQhdPreviewUrl();

            if (allowCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdCropPreviewUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdCropPreviewUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdCropPreviewUrl()) : wallpaperList.get(0).getQhdCropPreviewUrl();
            }

        }
        return url;
    }

    /**
     * With two-pass loading off, this returns the full image URL, one tier up on tablets. The tier
     * is capped at QHD on tablets and FullHD on phones, so an unknown type gets the cap. With
     * two-pass loading on, the original URL for the device tier is used.
     */
    String getOriginalImageUrl() {
        String url = "";
        if (!AppConfig.optDetailPreview2PassLoading) {
            if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getHdImageUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdImageUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getQhdImageUrl() : wallpaperList.get(0).getQhdImageUrl();
                if (allowCenterCrop()) {
                    url = deviceType.equals("sd_device") ? wallpaperList.get(0).getHdCropImageUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdCropImageUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getQhdCropImageUrl() : wallpaperList.get(0).getQhdCropImageUrl();
                }
            } else {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdImageUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdImageUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getFullHdImageUrl() : wallpaperList.get(0).getFullHdImageUrl();
                if (allowCenterCrop()) {
                    url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdCropImageUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdCropImageUrl() : deviceType.equals("fullhd_device") ? wallpaperList.get(0).getFullHdCropImageUrl() : wallpaperList.get(0).getFullHdCropImageUrl();
                }
            }
            return url;
        }

        if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())) {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdOriginalUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdOriginalUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdOriginalUrl()) : wallpaperList.get(0).getQhdOriginalUrl();
            if (allowCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdCropOriginalUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getFullHdCropOriginalUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdCropOriginalUrl()) : wallpaperList.get(0).getQhdCropOriginalUrl();
            }
        } else {
            url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdOriginalUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdOriginalUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdOriginalUrl()) : wallpaperList.get(0).getQhdOriginalUrl();
            if (allowCenterCrop()) {
                url = deviceType.equals("sd_device") ? wallpaperList.get(0).getSdCropOriginalUrl() : deviceType.equals("hd_device") ? wallpaperList.get(0).getHdCropOriginalUrl() : deviceType.equals("fullhd_device") ? (wallpaperList.get(0).getFullHdCropOriginalUrl()) : wallpaperList.get(0).getQhdCropOriginalUrl();
            }
        }
        return url;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public String getTagDetailId() {
        return getArguments().getString("tag_detail_id");
    }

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
     * Unlike hideFilterPanel, this leaves the touch-blocking layer visible.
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
     * Hiding the controls also closes the filter panel and its touch layer.
     */
    public void hideControls() {
        if (getView() == null) return;
        (getView().findViewById(R.id.topLayout)).setVisibility(View.GONE);
        (getView().findViewById(R.id.detailBottomLayout)).setVisibility(View.GONE);
        (getView().findViewById(R.id.detailBottomShadow)).setVisibility(View.GONE);

        hideFilterPanel();
    }

    public void loadInterstitialAd() {
        // Built and loaded at most once per fragment, and only while serverLogEnabled3 is on.
        if (interstitialAd != null) return;

        if (!AppConfig.serverLogEnabled3) return;

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * False only when downloads are disabled.
     */
    public boolean isFragmentActive() {
        if (mIsDownloadDisabled) return false;
        return true;
    }

    public boolean isProgressVisible() {
        // loadingProgress must be set whenever a view exists.
        if (getView() == null) return false;
        return (loadingProgress.getVisibility() == View.VISIBLE);
    }

    /**
     * The refresh indicator is stopped before the core teardown.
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
     * Cancels all in-flight work so a paused page does not update views. Any further result is
     * dropped because bBreak is set.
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

        // Once the second load stage is done, bBreak is left alone, so a paused page keeps the
        // data it already has.
        if (!isDataLoaded2) {
            bBreak = true;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (imageLoader != null) {
            imageLoader.i();
            imageLoader = null;
        }

        if (adapter != null) {
            adapter.j();
            adapter = null;
        }

        // isImageLoading is cleared only if the image never appeared, so the next resume can
        // request it again. A shown image is not requested again.
        if (!isImageShown) {
            isImageLoading = false;
        }

        if (loadThread != null) {
            bBreak = true;
            loadThread.interrupt();
            loadThread = null;
        }

        // The dialog is dropped after dismissal, so the image callbacks skip it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (getView() == null) { // 이 코드는 호출되도 안되도 상관없음.

        }
    }

    int errorCount;
    boolean isResumed = false;

    /**
     * isResumed is set before the dummy check, so dummy pages also count as resumed.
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

        if(!skipImageLoad) {
            if (isDataLoaded && isDataLoaded25Image && activity.isSelectedFragment(parentFragment)) {

                if(!recommendationsShown) {
                    showRecommendImages();
                }
            }
        }

        // The page is fully loaded only when all four flags are set; then there is nothing to
        // redo.
        if (isDataLoaded && isDataLoaded25Image && isDataLoaded2 && dataLoaded) {
            return;
        }

        // Failed, missing or half-loaded data is handled the same way. The flags are reset,
        // in-flight work is cancelled through onPagePause, and the detail load starts over.
        if (bFailedLoad) {
            bFailedLoad = false;
            bBreak = false;

            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            stopRefreshing();
            onPagePause();

            loadWallpaperDetail();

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

            loadWallpaperDetail(); // try again!!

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

            loadWallpaperDetail(); // try again!!

            return;
        }

        if(!skipImageLoad) {
            if (isDataLoaded && isDataLoaded25Image && !dataLoaded) {

                if (isDataLoaded2) {
                    bFailedLoad = false;
                    bBreak = false;

                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    stopRefreshing();

                    // When auto-set is on, the GPU preview runs only for the selected page.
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

    public void onPageShow() {
        WallpaperUtils.logDebug("solrezo", "qq-fragment onPageShow");

        if (getView() == null) return;

        bBreak = false;

        // Clearing dataLoaded makes processGpuPreview run again each time a loaded page is shown.
        if (isDataLoaded && isDataLoaded25Image && isDataLoaded2) {
            dataLoaded = false;

            processGpuPreview();

        }
    }

    int mRetryCount = 0;

    void requestStoragePermission(final int methodType, final int retryCount) {
        if (getView() == null) return;

        // Kept in a field so that onRequestPermissionsResult can pass the same retry count on
        // after the system dialog closes.
        mRetryCount = retryCount;

        // Runtime permissions start at API 23, so older devices run the action at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleActionClick(methodType, retryCount);
        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) { // 허용이 이미 되어 있음.
            handleActionClick(methodType, retryCount);
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));
                // Action types must stay below 16, or they spill into the 0x10 marker bits and the
                // result is passed to super instead of being handled here. Adding 0xf000 keeps the
                // code within 16 bits.
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, (methodType + 0x10));
            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, (methodType + 0xf000 + 0x10));
            }
        }
    }

}
