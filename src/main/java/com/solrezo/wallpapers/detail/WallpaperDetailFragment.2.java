package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.config.AppConfig;
import app.model.WallpaperDetail;
import c.a.a.o;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.ads.WallpaperShare;
import com.utils.ResponseParser;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class WallpaperDetailFragment extends Fragment {
    o adapter = null;
    Bitmap blurBitmap;
    SwipeRefreshLayout mRefreshLayout;
    private ResponseParser listCache;
    private ArrayList<WallpaperDetail.FilterParam> itemList;
    private ArrayList<WallpaperDetail.ThumbnailEntry> mTagItems;
    private LinearLayout[] mEffectLayouts;
    private int startIndex;
    private int pageCount;
    int filterType;
    private ImageView[] recommendImages;
    private ImageView[] heartIcons;
    private LinearLayout[] mTagLayouts;
    private final int mModeLock;
    private boolean isLargeScreen;
    private boolean is4k;
    private boolean isFullHd;
    private boolean isFullHd2;
    private RelativeLayout mBottomLayout;
    private boolean isNoMore;
    private String deviceType;
    private boolean isLoadingMore;
    private boolean isOfflineMode;
    boolean recommendImagesLoaded;
    boolean hasMoreTags;
    private final String defaultTag;
    private TextView authorNameText;
    TextView authorLinkText;
    private TextView licenseText;
    private ImageView ccIcon;
    private ImageView ccSaIcon;
    private ImageView mDeleteIcon;
    private ImageView favoriteIcon;
    private RelativeLayout detailInfoLayout;
    Dialog dialog;
    private ImageLoadTask loadTask;
    private LoadMoreTask imageTask;
    ImageView coverImage;
    private LinearLayout buttonLayout;
    private Button mSetButton4;
    private Button applyButton;
    Activity hostActivity;
    boolean isFullWidth;
    private RelativeLayout bottomLayout;
    boolean isEndReached;
    boolean bBreak;

    private void layoutCoverImage(boolean lowRes) {
        Point point = WallpaperUtils.getRealScreenSize(getActivity().getApplicationContext());
        float width = point.x;
        float height = point.y;

        // Tier flags come from the physical screen height in pixels. For example, a 1920 px tall
        // screen sets isLargeScreen and isFullHd but not isFullHd2 or is4k.
        isLargeScreen = height >= 1080.0F;
        isFullHd = height >= 1720.0F;
        isFullHd2 = height >= 2360.0F;
        is4k = height >= 3640.0F;
        if (lowRes && canCenterCropFor(true)) {
            // On low-res devices the cover is 1.3 times the screen width tall. For example, a 720
            // px width gives 936 px.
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
            // Both tag extras must parse as numbers. Float.parseFloat throws NumberFormatException
            // otherwise.
            float tagWidth = Float.parseFloat(getArguments().getString("tag_width"));
            float tagHeight = Float.parseFloat(getArguments().getString("tag_height"));
            // The height keeps the image's aspect ratio at screen width. For example, a 2000 x
            // 3000 image on a 1080 px screen gives 3000 * (1080 / 2000) = 1620 px.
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
                // When the screen is wider than the image, the image is scaled up, and FIT_CENTER
                // keeps it whole inside the box.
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

    private void loadMore() {
        WallpaperUtils.logDebug("wallpapers", "runLoadMore");
        // End-of-list and no-more cases stop the refresh spinner, since no task will run to stop
        // it.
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
        // A load already in flight is left alone without touching the spinner. The running task
        // owns that state.
        if (isLoadingMore)
        {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p3");
            return;
        }
        WallpaperUtils.logDebug("wallpapers", "runLoadMore-p11");
        // The flag is raised before the network check, so the offline branch must lower it again
        // or later calls would be ignored forever.
        isLoadingMore = true;
        if (listCache == null)
            listCache = new ResponseParser();
        // The start index is re-read from the arguments on every call, and each request asks for
        // 18 items.
        startIndex = getArguments().getInt("index", 0);
        pageCount = 18;
        WallpaperUtils.logDebug("wallpapers", "runLoadMore-startCount:" + startIndex);
        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            WallpaperUtils.logDebug("wallpapers", "runLoadMore-p12");
            // Any previous task is cancelled and a fresh instance created each time. A task object
            // is executed only once.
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
            isLoadingMore = false;
            stopRefreshing();
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext()
                , getString(R.string.network_error_msg));
            onLoadMoreFailed();
        }
    }

    /**
     * The dialog is built once and reused. This method only builds it and never shows it.
     */
    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = new Dialog(hostActivity);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog and closes the fragment, but a touch outside does not.
            dialog.setCancelable(true);
            // requestWindowFeature must come before setContentView, or the window throws.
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
        // Each listener keeps its own cell index into mTagItems, so mTagItems must not shrink
        // while these cells are on screen.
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
                // Both branches start the same activity with the same extras. This branch only
                // differs by presizing the list to mTagItems.size().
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
                    // The next pager reads this one-entry list from the application. The thumbnail
                    // fields are carried into these setters exactly as the pager expects them, so
                    // the mapping must stay in step with the extras above.
                    data.setThumbnailPath(entry.getEntryCategory());
                    data.setCategoryId(entry.getImageWidth());
                    data.setGalleryTitle(entry.getImageHeight());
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
                                    // The preview is only attached when the JPEG is under 200 *
                                    // 1024 = 204800 bytes, because Intent extras travel through a
                                    // Binder transaction with a size limit of about 1 MB. Larger
                                    // previews are dropped and the next screen starts without one.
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
                    data.setThumbnailPath(entry.getEntryCategory());
                    data.setCategoryId(entry.getImageWidth());
                    data.setGalleryTitle(entry.getImageHeight());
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
        class RecommendTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                //overlay is black with transparency of 0x77 (119)
                if (view.getDrawable() == null) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // While pressed, the drawable gets a black overlay with alpha 0x77, applied
                    // with SRC_ATOP so only its opaque pixels darken. UP or CANCEL clears it.
                    view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the press overlay is drawn.
                return false;
            }
        }
        if (getView()==null) {
            return;
        }
        WallpaperUtils.logDebug("wallpapers", "createRecommendlistLayout");
        // This exits before the old cells are cleared, so offline mode keeps whatever layout was
        // built earlier.
        if (isOfflineMode) return;
        if (mTagItems.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        int IMAGECOUNT;
        if (recommendImages != null) {
            // The clear loops always walk 8 slots, so recommendImages and heartIcons must hold at
            // least 8 entries. getRecommendCount() must also never exceed their length, because
            // the build loop writes index i directly.
            for (int i = 0; i < 8; i++)
                if (recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                    recommendImages[i] = null;
                }
        }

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
        int SPAN_COUNT = getSpanCount();
        IMAGECOUNT = getRecommendCount();

        if (isNetworkUnavailable())
            mTagLayouts[1].setVisibility(View.VISIBLE);
        else
            mTagLayouts[1].setVisibility(View.GONE);

        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        float px3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        // The side spacing totals 15 + 5 + 5 + 15 = 40 dp. At density 3.0 that is 120 px.
        int horizontal_spacing0 = (int) (px + px1 + px2 + px3);


        // Cell width example: on a 1080 px wide screen with 120 px spacing and 4 columns, (1080 -
        // 120) / 4 = 240 px.
        int FIVE_WIDTH = (WallpaperUtils.getRealScreenSize(getActivity().getApplicationContext()).x - horizontal_spacing0) / SPAN_COUNT;
        // Cell height is width times this ratio. A 240 px cell is 424 px tall at 1.77, 240 at 1.0
        // on low-res devices, and 960 at 4.0 in full-width mode. The full-width check runs last,
        // so it wins.
        double radio_num = 1.77;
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
            recommendImages[i] = imageView;
            relativeLayout.addView(imageView);

            activity = getActivity();
            ImageView mImageView2 = new ImageView(activity);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
            mImageView2.setLayoutParams(new RelativeLayout.LayoutParams((int) px, (int) px1));
            RelativeLayout.LayoutParams heartMargin = (RelativeLayout.LayoutParams) mImageView2.getLayoutParams();
            // The 5 dp top and right margins were converted to pixels above, because layout params
            // take pixels.
            heartMargin.topMargin = heartMargin.rightMargin = (int) px2; // margin in pixels, not dips
            heartMargin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mImageView2.setLayoutParams(heartMargin);

            mImageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView2.setBackgroundResource(R.drawable.heart);
            // Hearts start hidden. updateStatusIcons() decides which ones to show after all cells
            // exist.
            mImageView2.setVisibility(View.GONE);
            heartIcons[i] = mImageView2;
            relativeLayout.addView(mImageView2);


            linearLayout.addView(relativeLayout, relativeLayoutParam);
            // Offline, the first SPAN_COUNT cells fill row 0 and the rest overflow into row 1.
            // Online, every cell goes into row 0 and row 1 stays hidden.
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

        updateStatusIcons();

        if (hasMoreTags) {
            showRecommendImages();
        }
    }

    /**
     * Needs the fragment's view to exist. getView() is dereferenced without a null check.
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

    private void createTagLayout() {
        if (getView()==null) {
            return;
        }
        // With no tags, the tag header and bottom area are hidden and the old tag rows are not
        // touched.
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
            // Tags per row: 3 by default, 4 for Korean locales, plus 2 on large-screen layouts.
            // For Korean on a large screen that is 6, so tags 0-5 go to row 0, 6-11 to row 1, and
            // the rest to row 2. Row 2 has no limit.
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

            bindSearchLink(tag, itemList.get(i).getParamKey(), itemList.get(i).
                    getParamValue(), itemList.get(i).getParamSuffix());
        }
    }

    /**
     * The path and preview are stored on the host activity before handing off, so the activity
     * still holds them after the external open.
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
     * Null, empty and whitespace-only strings all count as no text.
     */
    private boolean hasText(String value) {
        if (value == null) {
            return false;
        }
        return value.trim().length() != 0;
    }

    private void loadPageChecked(int position) {
        // Offline mode skips the connectivity check and loads directly. Otherwise a missing
        // network only shows a toast.
        if (isOfflineMode ||
                WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            loadWallpaperImage(position);
        }
        else {
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(),
                    getString(R.string.network_error_msg));
        }
    }

    private void bindWallpaperInfo(WallpaperDetail detail) {
        hideViews();
        detailInfoLayout.setVisibility(View.VISIBLE);

        // getAuthor() holds the license key here. An unknown key leaves the license text empty but
        // still shows it.
        if (hasText(detail.getAuthor())) {
            String licenses = "";
            if (detail.getAuthor().equals("cc")) {
                licenses = getString(R.string.license_cc);
                ccIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getAuthor().equals("cc-sa")) {
                licenses = getString(R.string.license_cc_sa);
                ccIcon.setVisibility(View.VISIBLE);
                ccSaIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getAuthor().equals("public")) {
                licenses = getString(R.string.license_public_domain);
                mDeleteIcon.setVisibility(View.VISIBLE);
            }
            else if (detail.getAuthor().equals("cc0")) {
                licenses = getString(R.string.license_cc0);
            }
            else if (detail.getAuthor().equals("pexels")) {
                licenses = getString(R.string.license_pexels);
            }
            else if (detail.getAuthor().equals("copyright")) {
                licenses = getString(R.string.license_copyright);
            }

            buttonLayout.setVisibility(View.VISIBLE);
            licenseText.setVisibility(View.VISIBLE);
            licenseText.setText(licenses);

            // getCategory() is treated as a link and opened with ACTION_VIEW when the license text
            // is tapped.
            if (hasText(detail.getCategory())) {
                final String link = detail.getCategory();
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

        if (hasText(detail.getImageUrl())) {
            authorNameText.setVisibility(View.VISIBLE);
            authorNameText.setText(detail.getImageUrl());
            // The author name is only clickable when getListNext() has text. It then opens an
            // author search keyed by getThumbnailPath().
            if (hasText(detail.getListNext())) {
                authorNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.gc();
                        Intent intent = new Intent(hostActivity, WallpaperViewActivity.class);
                        intent.putExtra("tag_search_type", "&byauthor=");
                        intent.putExtra("tag_search_id", detail.getThumbnailPath());
                        intent.putExtra("tag_name", detail.getImageUrl());
                        startActivity(intent);
                        hostActivity.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                });
            }
        }

        if (hasText(detail.getListNext())) {
            authorLinkText.setVisibility(View.VISIBLE);
            authorLinkText.setText(detail.getListNext());
            // The link text is shown but disabled, so it never reacts to taps.
            authorLinkText.setEnabled(false);
        }

        // cc0 and pexels entries hide the license and link text that were shown above.
        if (detail.getAuthor().equals("cc0")) {
            licenseText.setVisibility(View.GONE);
            authorLinkText.setVisibility(View.GONE);
        }
        else if (detail.getAuthor().equals("pexels")) {
            licenseText.setVisibility(View.GONE);
            authorLinkText.setVisibility(View.GONE);
        }

        // Entries are appended to mTagItems and itemList rather than replacing them.
        if (detail.getImageEntries() != null) {
            mTagItems.addAll(detail.getImageEntries());
        }
        bottomLayout.setVisibility(View.GONE);
        if (detail.getTagFilters() != null) {
            itemList.addAll(detail.getTagFilters());
        }
        if (detail.getColorFilters() != null) {
            itemList.addAll(detail.getColorFilters());
        }
        if (detail.getCategoryFilters() != null) {
            // Category filters are added only when no existing tag or color has the same value.
            // Tags and colors themselves are not de-duplicated.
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
}
