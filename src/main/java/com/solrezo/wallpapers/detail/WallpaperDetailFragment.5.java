package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import c.a.a.o;
import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.solrezo.wallpapers.WallpaperApplication;
import com.google.android.gms.ads.InterstitialAd;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;
import com.utils.DbHelper;
import com.solrezo.wallpapers.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * One page of the wallpaper detail pager: preview image and its layout, select-mode buttons,
 * favorite and status icons, and the fragment lifecycle callbacks.
 */
public class WallpaperDetailFragment extends Fragment {

    private static WallpaperApplication application;
    private static final String ID_SEPARATOR = "#";
    Activity hostActivity;
    /**
     * These are static, so all pages share them. D0 overwrites both whenever
     * AppConfig.pendingFlag2 is set.
     */
    private static int adInterval = 1;
    private static int adFrequency = 3;
    private int mLoadCount;
    private boolean flagU1;
    private static final int LOAD_TIMEOUT_MS = 2099;
    private String wallpaperId;
    Bitmap blankBitmap;
    private static boolean restoredFlag;
    private String deviceType;
    int filterType;
    boolean mIsVisible;
    o adapter = null;
    boolean loadEnabled = true;
    boolean allowCenterCrop = true;
    public DeterminateCircleProgress loadingProgress;
    boolean mShowControls = true;
    private WallpaperDetailNormalPagerActivity mPagerActivity;
    String cachePath;
    private boolean imageLocked;
    private boolean hasPendingRequest;
    private boolean isFavorite = false;
    private ImageLoadTask loadTask;
    Fragment parentFragment;
    private ImageView[] heartIcons;
    private ImageView mDeleteIcon;

    private TextView authorNameText;

    private RelativeLayout bottomLayout;

    int errorCount;
    boolean bBreak;

    private ArrayList<WallpaperDetail.ThumbnailEntry> mTagItems;
    private Button favoriteButton;
    ArrayList<WallpaperDetail> wallpaperList;
    private RelativeLayout detailInfoLayout;
    private TextView descriptionText;
    private InterstitialAd interstitialAd;
    GPUImageView gpuPreview;
    GPUImageView gpuImageView;
    ImageView coverImage;
    private ImageView backgroundImage;

    /**
     * Handles a select-mode action: opens the filter view where it is supported,
     * otherwise falls back to the plain action of that mode.
     */
    void handleSelectMode(int mode, int option) {
        // option overrides the device check: 1 forces the fallback path, 2 forces the filter view,
        // and 0 or any other value keeps the device result.
        boolean supported = WallpaperUtils.isSupportedDevice(y().getApplicationContext());
        if (option != 0) {
            if (option == 1) {
                supported = false;
            } else if (option == 2) {
                supported = true;
            }
        }
        if ((mode == 1 || mode == 2 || mode == 3) && !flagU1) {
            boolean previewEnabled = AppConfig.enablePreviewFilterView;
        }
        if (mode == 1) {
            if (!flagU1 && AppConfig.enablePreviewFilterView && supported) {
                // Memory is released and every pager page is stopped before the filter screen
                // opens. The same steps repeat in modes 2 and 3.
                com.bumptech.glide.c_2.d(y().getApplicationContext()).c();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) y()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailFilterviewActivity.class);
                // The flag is sent as the string "true" or "false", not a boolean. It is "true"
                // only when allowCenterCrop is false and canCenterCrop() holds.
                if (this.allowCenterCrop) {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                } else if (canCenterCrop()) {
                    intent.putExtra("tag_detail_cropbigmode", "true");
                } else {
                    intent.putExtra("tag_detail_cropbigmode", "false");
                }
                // The type sent differs from the mode: mode 1 sends 2, mode 2 sends 3, and mode 3
                // sends 1.
                intent.putExtra("tag_detail_type", 2);
                intent.putExtra("tag_detail_id", getTagDetailId());
                // Size is taken from the first entry, so wallpaperList must be non-empty before
                // any filter launch.
                intent.putExtra("tag_width", wallpaperList.get(0).getWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getHeight());
                // Request code 12 is matched in E0, which reloads the cached preview when the
                // result is not "fail".
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                countView("usedcount");
                loadPageChecked(2);
            }
        } else if (mode == 2) {
            if (!flagU1 && AppConfig.enablePreviewFilterView && supported) {
                com.bumptech.glide.c_2.d(y().getApplicationContext()).c();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) y()).stopAllFragments();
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
                intent.putExtra("tag_width", wallpaperList.get(0).getWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getHeight());
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                loadPageChecked(3);
            }
        } else if (mode == 3) {
            if (!flagU1 && AppConfig.enablePreviewFilterView && supported) {
                com.bumptech.glide.c_2.d(y().getApplicationContext()).c();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) y()).stopAllFragments();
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
                intent.putExtra("tag_width", wallpaperList.get(0).getWidth());
                intent.putExtra("tag_height", wallpaperList.get(0).getHeight());
                startActivityForResult(intent, 12);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else if (!flagU1) {
                if (WallpaperUtils.isNetworkAvailable(y().getApplicationContext())) {
                    countView("savedcount");
                    loadWallpaperImage(1);
                } else {
                    WallpaperUtils.showToast(y().getApplicationContext(), b0(R.string.network_error_msg));
                }
            } else {
                loadWallpaperImage(1);
            }
        } else if (mode == 4) {
            if (WallpaperUtils.isNetworkAvailable(y().getApplicationContext())) {
                // The current page is paused and all pages are stopped before the photo view
                // opens. Without a network only a toast is shown.
                onPagePause();
                ((WallpaperDetailNormalPagerActivity) y()).stopAllFragments();
                Intent intent = new Intent(hostActivity, WallpaperDetailPhotoviewActivity.class);
                intent.putExtra("tag_detail_id", getTagDetailId());
                // Request code 11 comes back to E0, which refreshes the preview in the same way as
                // code 12.
                startActivityForResult(intent, 11);
                WallpaperUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            } else {
                WallpaperUtils.showToast(y().getApplicationContext(), b0(R.string.network_error_msg));
            }
        }
    }

    @Override
    public void D0(Bundle args) {
        super.D0(args);

        if (D() != null) {
            WallpaperUtils.logError("solrezo", "onViewCreated : " + D().getInt("index", 0));
        } else {
            WallpaperUtils.logDebug("solrezo", "onViewCreated");
        }

        imageLocked = false;

        // These fields are static, so the values written here are shared by every page of the
        // pager, not just this one.
        if (AppConfig.pendingFlag2) {
            restoredFlag = AppConfig.adAfterSaved;
            adInterval = AppConfig.adAfterSavedCount;
            adFrequency = AppConfig.adAfterSavedCount2;
        }

        loadLayoutMode();

        deviceType = WallpaperUtils.getDeviceTier(y().getApplicationContext());

        application = (WallpaperApplication) y().getApplication();
        hostActivity = y();
        parentFragment = this;
        mPagerActivity = ((WallpaperDetailNormalPagerActivity) y());

        // A previous blank bitmap is recycled before a new one replaces it. O0 pushes this bitmap
        // into gpuImageView before recycling it.
        if (blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8); // gpu image 지우기위한 빈 객체

        showLoadingDialog();
        initViews();
        setupClickListeners();

        // onClick listeners

        i0().findViewById(R.id.detailSelectModeNormalFilterBlackTouch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the loading circle is visible, so no second action can
                // start during a load.
                if (loadingProgress.getVisibility() == View.VISIBLE) return;
                hideFilterPanel();
            }
        });

        boolean enableADPreview = WallpaperUtils.isSupportedDevice(y()
                .getApplicationContext());
        if (AppConfig.enablePreviewFilterView && enableADPreview) {
            View micView = i0().findViewById(R.id.detail_selectmode_image1);
            micView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingProgress.getVisibility() == View.VISIBLE) return;

                    // mLoadCount 1 runs mode 1 and mLoadCount 2 runs mode 3. Any other value does
                    // nothing. The second argument tells which of the two buttons was tapped.
                    if (mLoadCount == 1) requestStoragePermission(1, 1);
                    else if (mLoadCount == 2) requestStoragePermission(3, 1);
                }
            });
            // The press tint is applied on down and removed on up or cancel. Returning false lets
            // the click listener still fire.
            micView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    if (view.getDrawable() == null) return false;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // This is white at alpha 0x44 (about 27 %), drawn over the image while it
                        // is pressed.
                        view.getDrawable().setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    return false;
                }
            });

            View sosView = i0().findViewById(R.id.detail_selectmode_image2);
            sosView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingProgress.getVisibility() == View.VISIBLE) return;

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

            // The 1x1 placeholder is added only once, while gpuPreview is still null.
            if (filterType == 2 && errorCount == 1 && gpuPreview == null) {
                // 1x1 placeholder GPUImageView
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
                gpuPreview = new GPUImageView(y());
                gpuPreview.setLayoutParams(layoutParams);
                gpuPreview.setClickable(false);
                ((RelativeLayout) i0().findViewById(R.id.topLayout2)).addView(gpuPreview);
            }
        }

        setupRefresh();

        if (D().getInt("dummy", 0) == 1) {
            return;
        }
        Integer param = D().getInt("firstload", 0);
    }

    public void refreshDetail() {
        if (i0() == null) return;

        updateFavoriteButton();
        updateStatusIcons();
        if (isCurrentPage()) {
            requestImageLoad();
        }
    }

    void updateFavoriteButton() {
        if (i0() == null) return;
        if (wallpaperId == null) return;
        // An id of "-1" marks a page with no wallpaper, so the favorite state is not looked up.
        if (wallpaperId.equals("-1")) return;

        isFavorite = hasWallpaperFile(wallpaperId);

        ImageView view = (ImageView) i0().findViewById(R.id.detailTitleBg);
        if (view == null) return;
        // The icon set follows the title background, which updateTopBar shows or hides. That is
        // why updateTopBar calls this method last.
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

    void updateStatusIcons() {
        if (i0() == null) return;
        if (mTagItems == null) return;

        int tagCount = mTagItems.size();
        for (int i = 0; i < tagCount; i++) {
            // heartIcons must have at least as many slots as mTagItems. The loop stops at the
            // first empty slot and leaves the remaining icons as they were.
            if (heartIcons[i] == null) return;

            boolean isSaved = DbHelper.isSaved(y()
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
        // hasPendingRequest makes the cached file load at most once. It stays set until E0 clears
        // it after an activity result that is not "fail".
        if (flagU1) return; // U1의 경우 로컬 사진을 무시한다

        if (hasPendingRequest) return;

        cachePath = findLocalFilePath();

        if (cachePath != null) {
            WallpaperUtils.logDebug("solrezo", "detail preview - 캐시된 파일 발견 : " + cachePath);

            File testFile = new File(cachePath);
            // When the file is missing, this returns before the flag is set, so a later call tries
            // again.
            if (!testFile.exists()) return;
            Uri deviceFullUri = Uri.fromFile(testFile);

            // A null bitmap makes resizePreview read the image size from cachePath.
            resizePreview(null, cachePath);

            // 사용자가 잠그지 않았을때만 보여주기
            if (!imageLocked) coverImage.setImageURI(deviceFullUri);

            hasPendingRequest = true;
        }
    }

    @Override
    public void E0(int requestCode, int resultCode, Intent data) {
        super.E0(requestCode, resultCode, data);
        WallpaperUtils.logDebug("solrezo", "####onActivityResult : " + requestCode + "/" + resultCode);
        if (requestCode == 11) {
            // A null result intent leaves the pending flag set and the preview unchanged.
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
    public void F0(Activity activity) {
        super.F0(activity);
    }

    @Override
    public void G0(Context context) {
        super.G0(context);
    }

    @Override
    public void J0(Bundle bundle) {
        super.J0(bundle);
    }

    /**
     * Switches the top bar between its opaque and transparent look depending on how far
     * the page has been scrolled past the preview image.
     */
    void updateTopBar(boolean keepTransparent, int scrollY) {
        if (i0() == null) return;

        Resources resources = V();
        // The opaque header height is 48 dp converted to pixels, e.g. 144 px at a density of 3.0.
        float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, resources.getDisplayMetrics());
        float imageHeight = coverImage.getHeight();
        WallpaperUtils.logDebug("solrezo", "scroll Y : " + scrollY + " / headerHeight : " + headerHeight + " + px1 : " + imageHeight);

        if (mIsVisible) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) imageHeight);
            layoutParams.topMargin = (int) V().getDimension(R.dimen.magin_0);
            layoutParams.leftMargin = (int) V().getDimension(R.dimen.magin_0);
            layoutParams.rightMargin = (int) V().getDimension(R.dimen.magin_0);
            // The bottom margin drops by scrollY, so a scroll of 100 gives the dimension value
            // minus 100 px and pulls the following content up over the image.
            layoutParams.bottomMargin = (int) V().getDimension(R.dimen.magin_0) - scrollY;
            coverImage.setLayoutParams(layoutParams);
        }

        RelativeLayout topLayout = (RelativeLayout) i0().findViewById(R.id.topLayout);
        ImageView titleBg = (ImageView) i0().findViewById(R.id.detailTitleBg);
        TextView titleText = (TextView) i0().findViewById(R.id.detailTitleText);
        Button backButton = (Button) i0().findViewById(R.id.back);

        boolean scrolledPast;
        if (mIsVisible) {
            float scroll = scrollY;
            // With mIsVisible the scroll is counted twice, because the bottom margin set above
            // also moves the content up by scrollY. For example, with an image 600 px high and a
            // header of 144 px, the bar turns opaque at scroll 228 here (228 + 144 + 228 = 600),
            // but only at scroll 456 in the other branch.
            scrolledPast = imageHeight <= scroll + headerHeight + scroll;
        } else {
            scrolledPast = imageHeight <= scrollY + headerHeight;
        }

        // keepTransparent forces the transparent bar whatever the scroll position.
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
            // The transparent bar is 66 dp, taller than the 48 dp opaque header. At a density of
            // 3.0 that is 198 px against 144 px.
            float barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0F, resources.getDisplayMetrics());
            topLayout.getLayoutParams().height = (int) barHeight;
            topLayout.requestLayout();
            topLayout.setBackgroundResource(0);
            backButton.setBackgroundResource(R.drawable.btn_back48_white_selector);
            titleBg.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
        updateFavoriteButton();
    }

    void resizePreview(Bitmap bm, String cachepath) {

        if (i0() == null) return;

        Point outSize = WallpaperUtils.getRealScreenSize(y().getApplicationContext());
        int withScreen = outSize.x;
        int heightScreen = outSize.y;

        // Without center crop the size is not computed here. The cover is laid out through
        // layoutCoverImage(false) only when canCenterCropFor(true) holds.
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
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are read from the file, so no pixel memory is allocated just to
            // measure the image.
            options.inJustDecodeBounds = true; // bitmap 못만들게 하기
            BitmapFactory.decodeFile(cachepath, options);
            withImage = options.outWidth;
            heightImage = options.outHeight;
        }

        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The height is scaled so the image fills the real screen width. For example, a 1080 px
        // screen and a 1600x2400 image give a factor of 0.675 and a height of 1620 px.
        float factor = (float) withScreen / withImage;
        float calcHeight = (factor * heightImage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) calcHeight
        );
        layoutParams.topMargin = (int) V().getDimension(R.dimen.magin_0);
        layoutParams.leftMargin = (int) V().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) V().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    boolean isCurrentPage() {
        WallpaperDetailNormalPagerActivity mPagerActivity = ((WallpaperDetailNormalPagerActivity) y());
        // With a single wallpaper in the list, the pager position is not compared.
        if (mPagerActivity.getWallpaperDataList().size() == 1 && parentFragment.B0()) {
            return true;
        } else {
            int detailCurrentPageNumber = mPagerActivity.viewPager.getCurrentItem();
            // A page without an "index" argument counts as page 0.
            int detailFragmentPageNumber = parentFragment.D().getInt("index", 0);
            return parentFragment.B0() && detailCurrentPageNumber == detailFragmentPageNumber;
        }
    }

    @Override
    public View N0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation errors are logged and return a null view instead of throwing.
        View view = null;
        try {
            view = inflater.inflate(R.layout.activity_detail_normal_pagerfragment, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            WallpaperUtils.logDebug("solrezo", "onCreateView - failed");
        }

        return view;
    }

    public byte[] readJpegBytes(Uri uri) {
        byte[] bytes;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(y().getBaseContext().getContentResolver().openInputStream(uri));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is always re-encoded as JPEG at quality 95, whatever its source format. A
            // stream that cannot be opened yields null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            bytes = stream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    void layoutDefaultPreview() {
        if (i0() == null) return;

        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = V();
        if (resources == null) return;

        // The default preview is a fixed 170 dp high, e.g. 510 px at a density of 3.0.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, resources.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        layoutParams.topMargin = (int) V().getDimension(R.dimen.magin_0);
        layoutParams.leftMargin = (int) V().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) V().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    @Override
    public void O0() {
        super.O0();

        if (D() != null) {
            WallpaperUtils.logError("solrezo", "qq-onDestroy : " + D().getInt("index", 0));
        } else {
            WallpaperUtils.logError("solrezo", "qq-onDestroy");
        }

        bBreak = true;

        try {

            release();
            resetDetailViews();

            if (i0() != null) {
                if (gpuImageView != null) {
                    // The GPU view must get the blank bitmap before blankBitmap is recycled below.
                    // Reversing the order would hand it a recycled bitmap.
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

        if (i0() != null) {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) i0().findViewById(R.id.swiperefresh);
            refresh.setRefreshing(false);
        }

        // The cover is cleared in its own try, so an exception in the block above does not skip
        // this step.
        try {
            coverImage.setImageBitmap(null);
            coverImage.setImageResource(android.R.color.transparent);
            coverImage.setImageDrawable(null);
            coverImage.destroyDrawingCache();
        }catch (Exception e){
            WallpaperUtils.logError("solrezo", "##crash-fragment-des2");
            e.printStackTrace();
        }

        // The view tree is recycled only after the cover drawable has been dropped.
        ViewRecycler.recycleViewTree(i0());

        System.gc();
    }

    void layoutEmptyPreview() {
        View view = i0();
        if (view != null) {
            // An empty page gets a white background and a 170 dp preview placed 100 dp below the
            // top.
            view.setBackgroundColor(0xFFFFFFFF);
        }
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = V();
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, resources.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, resources.getDisplayMetrics());
        layoutParams.leftMargin = (int) V().getDimension(R.dimen.magin_0);
        layoutParams.rightMargin = (int) V().getDimension(R.dimen.magin_0);
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * Only modes 1 to 3 change the flags; any other value keeps the current ones. Mode 1 turns off
     * loading, mode 3 turns off allowCenterCrop, and mShowControls is true in every mode.
     */
    void loadLayoutMode() {
        int layoutMode = AppConfig.layoutMode;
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
    public void Q0() {
        super.Q0();
    }
}
