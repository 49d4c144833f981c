package com.solrezo.wallpapers.detail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import c.a.a.o;

import com.android.volley.toolbox.l;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.utils.ResponseParser;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;
import etc.tool.SlowScrollView;
import etc.tool.HttpClientUtils;
import java.io.File;
import java.util.ArrayList;

import mobi.garlavel.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {
    private static final int LOAD_TIMEOUT_MS = 2099;
    private static WallpaperApplication application;

    /**
     * Only index 0 is read. initViews replaces this field with a new empty list.
     */
    ArrayList<WallpaperDetail> wallpaperList;

    Dialog dialog;

    /**
     * Adds (true) or removes (false) this wallpaper in the local favorites table and toasts on a
     * failed write. It then refreshes this page's button and the host activity's button. Nothing
     * happens once the view is gone.
     */
    private void updateFavorite(boolean favorite) {
        if (getView() == null) return;
        if (favorite) {
            boolean success = true;
            // In flagU1 mode only wallpaperId is stored, under CONTENTTYPE_solid, with every other
            // column empty.
            if (flagU1) {
                success = com.utils.DbHelper.addWallpaper(getActivity().getApplicationContext(),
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
                // The normal entry is built from the loaded detail. Before that arrives, nothing
                // is written and neither button is refreshed.
                if (wallpaperList == null || wallpaperList.size() == 0) {
                    etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
                    return;
                }
                success = com.utils.DbHelper.addWallpaper(getActivity().getApplicationContext(),
                        "CONTENTTYPE_wallpaper",
                        wallpaperList.get(0).getThumbnailPath(),
                        wallpaperList.get(0).getSourceUrl(),
                        wallpaperList.get(0).getOriginalTitle(),
                        wallpaperList.get(0).getThumbnail(),
                        wallpaperList.get(0).getAuthorName(),
                        wallpaperList.get(0).getAuthorPageUrl(),
                        wallpaperList.get(0).getCategoryId(),
                        wallpaperList.get(0).getGalleryTitle(),
                        wallpaperList.get(0).getSmallThumbUrl(),
                        wallpaperList.get(0).getMediumThumbUrl(),
                        wallpaperList.get(0).getLargeThumbUrlOrig()
                );
            }
            if (!success) {
                etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();

        } else {
            // Both modes delete by wallpaperId alone.
            boolean success = true;
            if (flagU1) {
                success = com.utils.DbHelper.removeWallpaper(getActivity().getApplicationContext(), wallpaperId);
            } else {
                success = com.utils.DbHelper.removeWallpaper(getActivity().getApplicationContext(), wallpaperId);
            }
            if (!success) {
                etc.tool.WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }
        ((WallpaperDetailNormalPagerActivity)getActivity()).updateFavoriteButton();
    }

    private
    void refreshInBackground() {
        // Starts a new thread on every call. No reference is kept, so release() cannot interrupt
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadDetail();
            }
        }).start();
    }

    /**
     * True only for a non-empty array of zeros: {0, 0} gives true, while {} and {0, 3} give false.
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
     * Shares one local file through ACTION_SEND with an empty subject and text. The Uri uses the
     * file scheme, and the intent is started directly, without a chooser.
     */
    private void shareImage(String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        Uri screenshotUri = Uri.fromFile(new File(path));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.setType("image/*");
        startActivity(sharingIntent);
    }

    private int getSpanCount() {

        int spanCount = 3;
        boolean largeScreenLayout = etc.tool.WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext());
        if (largeScreenLayout) {
            spanCount = 4;
        }
        // This check comes after the large-screen test, so a low-res device gets 2 columns even on
        // a large screen.
        boolean loMemDevice = etc.tool.WallpaperUtils.isLowResDevice(getActivity().getApplicationContext());
        if (loMemDevice) {
            spanCount = 2;
        }
        return spanCount;
    }

    /**
     * Caps the number of recommendation thumbnails. Low-res devices get at most 2, and the result
     * never exceeds the span count. When isNetworkUnavailable() is true the count is doubled.
     * Example: 5 tag items on a large screen give 4, or 8 in that case; on a low-res device they
     * give 2, or 4. The largest result, 4 × 2 = 8, equals the slot count of recommendImages and
     * heartIcons.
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
     * local count table. Skipped when the view is gone or in flagU1 mode.
     */
    private void countView(final String type) {
        if (getView() == null) return;
        if (flagU1) return;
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
        // The record is saved as soon as the thread starts, not after the request answers. A
        // failed request is therefore never retried for this id. This call uses the static
        // application context, which must already be set.
        com.utils.DbHelper.saveCountRecord(application, wallpaperId);
    }

    private LinearLayout[] mEffectLayouts;

    ImageView coverImage;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private LinearLayout downloadingLayout;

    public DeterminateCircleProgress loadingProgress;

    ProgressBar progressBar;

    private RelativeLayout mBottomLayout, detailInfoLayout;

    private TextView mNameText, licenseText, descriptionText, authorNameText;
    TextView authorLinkText;
    private LinearLayout buttonLayout;
    private ImageView ccIcon, ccSaIcon, mDeleteIcon;

    /**
     * Binds every view and resets load state. Must run after the fragment's view exists, since
     * each lookup goes through getView().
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
        // Looked up by the names recommendLayout1..2 and tagLayout1..3. A missing name resolves to
        // id 0, which leaves a null entry.
        mTagLayouts = new LinearLayout[2];
        for (int i = 0; i < 2; ++i) {
            mTagLayouts[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("recommendLayout" + (i + 1), "id", getActivity().getPackageName()));
        }
        mTagItems = new ArrayList<WallpaperDetail.ThumbnailEntry>();
        // Eight slots, the largest value getRecommendCount() can return; they start null and are
        // filled later.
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

        favoriteButton.setVisibility(View.GONE);
        // With null arguments, or with more == 1, the favorite button stays hidden and wallpaperId
        // is not set here.
        if (getArguments() != null && getArguments().getInt("more", 0) != 1) {
            wallpaperId = getTagDetailId();
            updateFavoriteButton();
            favoriteButton.setVisibility(View.VISIBLE);
        }

        // An earlier image task is cancelled before a new one is created.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ImageLoadTask();
        // Any previously loaded detail is discarded; the new list stays empty until a load fills
        // it.
        if (wallpaperList != null) {
            wallpaperList.clear();
            wallpaperList = null;
        }
        wallpaperList = new ArrayList<WallpaperDetail>();
        // The parser is reused across repeated calls.
        if (detailParser == null) {
            detailParser = new ResponseParser();
        }
    }

    private ImageView backgroundImage, favoriteIcon, mRefreshButton, mCropIcon;

    private etc.tool.SlowScrollView scrollView;
    private Button mSetButton2;

    private Button backButton;
    private Button favoriteButton;

    private Button mSetButton4, mSetButton5;
    private Button applyButton;

    /**
     * Removes the favorite without checking the result or refreshing any button.
     */
    private void deleteFavorite() {
        com.utils.DbHelper.removeWallpaper(getActivity().getApplicationContext(), wallpaperId);
    }

    /**
     * Debug dump of the first loaded entry. Requires wallpaperList to be non-empty and its three
     * filter lists to be non-null.
     */
    private void logWallpaperInfo() {
        etc.tool.WallpaperUtils.logDebug("wpapp", "id : " + wallpaperList.get(0).getThumbnailPath());
        etc.tool.WallpaperUtils.logDebug("wpapp", "thumbnail : " + wallpaperList.get(0).getThumbnail());
        etc.tool.WallpaperUtils.logDebug("wpapp", "title : " + wallpaperList.get(0).getWallpaperName());
        etc.tool.WallpaperUtils.logDebug("wpapp", "license : " + wallpaperList.get(0).getAuthor() + " / " + wallpaperList.get(0).getCategory());
        etc.tool.WallpaperUtils.logDebug("wpapp", "author : " + wallpaperList.get(0).getImageUrl() + " / " + wallpaperList.get(0).getListNext() + " / " + wallpaperList.get(0).getSortOrder() + " / " + wallpaperList.get(0).getSmallImageUrl() + " / " + wallpaperList.get(0).getLargeImageUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "count - used " + wallpaperList.get(0).getCategoryName() + " saved " + wallpaperList.get(0).getOwnerName() + " shared " + wallpaperList.get(0).getCategoryImage());
        etc.tool.WallpaperUtils.logDebug("wpapp", "createdate : " + wallpaperList.get(0).getMediumImageUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "modifytime : " + wallpaperList.get(0).getBannerImageUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image size : " + wallpaperList.get(0).getCategoryId() + " / " + wallpaperList.get(0).getGalleryTitle());
        etc.tool.WallpaperUtils.logDebug("wpapp", "filesize : " + wallpaperList.get(0).getShortTitle());
        etc.tool.WallpaperUtils.logDebug("wpapp", "imageurl : " + wallpaperList.get(0).getDownloadLabel());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image1280 : " + wallpaperList.get(0).getTitleTextAlt());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image1920 : " + wallpaperList.get(0).getAuthorUrl());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image2560 : " + wallpaperList.get(0).getLastUpdate());
        etc.tool.WallpaperUtils.logDebug("wpapp", "image3840 : " + wallpaperList.get(0).getFileFormat());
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

    private ImageLoadTask loadTask;


    private ResponseParser detailParser;
    /**
     * A null list means the favorites query failed; an empty list logs nothing.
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

    private boolean isDataLoaded = false;
    boolean isDataLoaded25Image;

    int errorCount;

    boolean bBreak;

    private Thread loadThread;

    /**
     * Builds the preview bitmap from the loaded cover image. Most guards return without marking
     * completion, so a later call can try again. Only the disabled/unsupported path and the flagU1
     * path set dataLoaded here.
     */
    final void processGpuPreview() {
        etc.tool.WallpaperUtils.logDebug("wpapp", "processGPUImagePreview");

        // Nothing happens until isDataLoaded2 is set. Once dataLoaded is true, every later call
        // returns here.
        if (!isDataLoaded2) return;
        if (dataLoaded) return;
        boolean supportedDevice = etc.tool.WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        // When GPU preview is off or the device is unsupported, recommendations are shown directly
        // (unless flagS2) and both flags are set, so this branch runs once. It is reached before
        // the view and release checks below.
        if (!(AppConfig.gpuPreviewEnabled && supportedDevice)) {
            if (!flagS2) {
                showRecommendImages();
            }
            isDataLoaded2 = true;
            dataLoaded = true;
            return;
        }
        if (getView() == null) return;
        // bBreak is set by release(), so work that arrives after teardown stops here.
        if (bBreak) return;
        if (wallpaperList == null || wallpaperList.size() == 0) return;
        if (!isDataLoaded) return;

        // Any earlier loader thread is interrupted before a preview is built from the current
        // image.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (flagU1) {
            dataLoaded = true;
            etc.tool.WallpaperUtils.logError("wpapp", "set true - isDataLoaded3");
            return;
        }

        if (!isDataLoaded25Image) return;

        // Both branches read the bitmap from coverImage; cachePath only changes which log line is
        // written.
        if (cachePath != null) {
            if (getArguments() != null) {
                etc.tool.WallpaperUtils.logDebug("wpapp", "GPU 프리뷰 생성 - 캐시지만 wallpaperImage 사용 : " + getArguments().getInt("index", 0));
            } else {
                etc.tool.WallpaperUtils.logDebug("wpapp", "GPU 프리뷰 생성 - 캐시지만 wallpaperImage 사용");
            }

            // The cast assumes coverImage holds a BitmapDrawable. Any other drawable throws
            // ClassCastException, which the generic catch only logs. An OutOfMemoryError is
            // reported to the host activity and ends the method.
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

    boolean isDataLoaded2;
    boolean flagS2;

    boolean dataLoaded;
    String cachePath;
    /**
     * Tears down this page's loaders, threads and dialog. Each resource is null-checked and then
     * cleared, so a second call only logs and sets the flags again.
     */
    public void release() {
        if (getArguments() != null) {
            etc.tool.WallpaperUtils.logError("wpapp", "qq-XXDestroy : " + getArguments().getInt("index", 0));
        } else {
            etc.tool.WallpaperUtils.logDebug("wpapp", "qq-XXDestroy");
        }
        // Set before anything is cancelled, so work that finishes afterwards returns early in
        // processGpuPreview.
        bBreak = true;
        stopRefreshing();
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
            // flagN1 is reset only when a load-more task was still held.
            flagN1 = false;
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
        if (loadThread != null) {
            etc.tool.WallpaperUtils.logDebug("wpapp", "qq-interrupt");
            loadThread.interrupt();
            loadThread = null;
        }

        isDataLoaded2 = true;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    private LinearLayout footerLayout;

    private ImageView[] recommendImages;
    private ImageView[] heartIcons;

    private LinearLayout[] mTagLayouts;
    private ArrayList<WallpaperDetail.ThumbnailEntry> mTagItems;

    private LinearLayout mEffectLayout;

    private ArrayList<WallpaperDetail.FilterParam> itemList;
    o adapter = null;
    l imageLoader = null;

    private RelativeLayout bottomLayout;

    boolean allowCenterCrop = true;

    private LoadMoreTask imageTask;

    private boolean flagU1, flagN1;

    private String wallpaperId;

    private final int mModeLock;

    private final String fixedText;

}
