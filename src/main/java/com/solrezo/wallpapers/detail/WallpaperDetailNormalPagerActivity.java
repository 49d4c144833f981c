/*
 * Shows a swipeable pager of wallpaper detail pages built from a list that the application object
 * hands over, with shared top and bottom bars for back, favorite and set or save actions. onCreate
 * copies that list and gives the application a new empty one. It then builds a
 * FragmentStatePagerAdapter whose detail fragments learn their item from an "index" argument, and
 * adds a page-change listener that tracks currentPosition and previousPosition, shifts each page's
 * dummy layout during a swipe and refreshes the favorite button for the page on screen. Fragments
 * are reached only through fragmentMap, which the adapter fills and empties, so a lookup for a
 * page that is not instantiated returns null. The offscreen page limit starts from free memory,
 * grows one step per page change away from the start page toward computePageLimit's cached target,
 * and drops to 1 on pause. finish hands the list back to the application when items were appended,
 * and returns the shown index when it differs from the start.
 */
package com.solrezo.wallpapers.detail;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.model.WallpaperDetail;

import com.antonyt.infiniteviewpager.CustomViewPager;
import com.bumptech.glide.Glide;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.ads.WallpaperShare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.GlideHelper;

import etc.tool.FileUtils;
import etc.tool.WallpaperUtils;

import java.util.ArrayList;

public class WallpaperDetailNormalPagerActivity extends FragmentActivity {
    /**
     * onCreate marks an id that contains this separator as solid content. That changes what
     * updateFavorite stores and keeps interstitial counting from running.
     */
    private static final String TAG_SEPARATOR = "#";
    /**
     * These three are static, so they keep their values across instances of the activity. onCreate
     * overwrites them from AppConfig when pendingFlag2 is set.
     */
    private static boolean autoShowAd = false;
    /**
     * With the defaults 5 and 25, onCreate loads an interstitial on the 5th opening and on every
     * multiple of 25 (25, 50, 75, and so on), counted in AppConfig.recentLimit.
     */
    private static int adFirstInterval = 5;
    private static int adRepeatInterval = 25;
    public CustomViewPager viewPager;
    /**
     * Page the caller opened. It decides which fragment gets firstload=1 and the thumbnail bytes,
     * whether finish returns an "idx" result, and which page selections grow the page limit.
     */
    int startPosition;
    /**
     * Starts as the intent's tag_detail_id and is replaced with the shown fragment's tag id after
     * each page change. updateFavoriteButton, solid favorites and onActivityResult all read it.
     */
    String detailWallpaperId;
    private LinearLayout dummyBottomLayout;
    /**
     * Page i shows item i. setWallpaperDataList replaces the contents, and addWallpaperDataList
     * appends to them.
     */
    private ArrayList<WallpaperDetail> wallpaperDataList = new ArrayList<WallpaperDetail>();
    private PagerAdapter pagerAdapter;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private Button backButton;
    private Button shareButton;
    private Button favoriteButton;
    private Button setWallpaperButton;
    private Button setContactsButton;
    private Button saveWallpaperButton;
    boolean scrollFlag = true;
    /**
     * Limits showInterstitialAd to a single show per activity instance.
     */
    private boolean adShown = false;
    private boolean solidContent = false;
    /**
     * Set only by addWallpaperDataList. finish uses it to decide whether the list goes back to the
     * application or the application's slot is set to null.
     */
    boolean dataAdded = false;
    /**
     * When true, the adapter adds one trailing placeholder page after the last item.
     */
    boolean hasMore = true;
    /**
     * Page count source for the adapter. Only onCreate and onDataChanged update it, so appended
     * items stay invisible until onDataChanged runs.
     */
    int baseCount = 0;
    private WallpaperDetailNormalPagerActivity self;
    private String locale;
    /**
     * Holds the fragments that currently exist, keyed by pager position. instantiateItem adds
     * entries and destroyItem removes them, and getFragment searches only these.
     */
    private final SparseArray<Fragment> fragmentMap = new SparseArray<Fragment>();
    /**
     * Both positions hold -1 until the end of onCreate sets them to startPosition. After that,
     * onPageSelected moves currentPosition into previousPosition before storing the new page.
     */
    private int previousPosition = -1;
    private int currentPosition = -1;
    /**
     * Makes the show-controls half of onPageScrolled run once per swipe. It is cleared when the
     * offset returns to zero or a page is selected.
     */
    private boolean pageScrolling = false;
    int scrollState = 0;
    /**
     * Cache for computePageLimit. Once limitComputed is true, the memory checks are not repeated.
     */
    boolean limitComputed = false;
    int computedPageLimit = 1;
    /**
     * This class only ever sets it to true, so increasePageLimit stops stepping for good once the
     * target is met.
     */
    boolean pageLimitReached = false;
    /**
     * Guard for updatePageLimit. onResume clears it first so that the limit lowered in onPause is
     * set again.
     */
    boolean pageLimitSet = false;
    boolean adLoading = false;
    /**
     * Makes pauseOtherFragmentsOnce act on its first call only.
     */
    boolean othersResumed = false;
    /**
     * Lets onResume skip the page-limit update and cache trimming on the first resume, because
     * onCreate has just done both.
     */
    boolean firstResume = true;
    /**
     * These two values are copied into the WallpaperShare fields in onActivityResult before the
     * result is handled.
     */
    String activityRequestTag = null;
    String activityRequestExtra = null;

    /**
     * Reads the favorite state from the database on every call, so results follow changes made
     * elsewhere.
     */
    private boolean isFavorite(String id) {
        boolean result = DbHelper.isFavorite(getApplicationContext(), id);
        return result;
    }

    /**
     * Must run after onCreate has assigned the button fields, because it registers listeners on
     * each of them.
     */
    private void setupClickListeners() {
        ViewGroup backLayout = (ViewGroup) findViewById(R.id.backLayout);
        // Setting any click listener makes the layout clickable, so taps on it stop there instead
        // of reaching views beneath, even though the handler does nothing.
        backLayout.setOnClickListener(new ViewGroup.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // One listener serves every button. Back shows an interstitial if allowed and finishes,
        // favorite toggles the page on screen, and every other id only logs.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back_PAGER) {
                    WallpaperUtils.logDebug("solrezo", "pager-back Click");
                    if (autoShowAd) {
                        showInterstitialAd();
                    }
                    finish();
                } else if (v.getId() == R.id.detailFavorite_PAGER) {
                    int pos = viewPager.getCurrentItem();
                    // The trailing placeholder page has no item, so the favorite tap is ignored
                    // there. With 20 items and hasMore, page 20 returns at this point.
                    if (pos >= wallpaperDataList.size()) {
                        return;
                    }
                    WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(pos);
                    // The state is read with the fragment's own id rather than detailWallpaperId,
                    // then inverted before it is written.
                    String detailId = f.getTagDetailId();
                    boolean isFavorite = isFavorite(detailId);
                    updateFavorite(!isFavorite);
                } else {
                    WallpaperUtils.logDebug("solrezo", "qqqqqq-pager-bottom menu");
                }
            }
        };
        backButton.setOnClickListener(listener);
        favoriteButton.setOnClickListener(listener);
        setWallpaperButton.setOnClickListener(listener);
        setContactsButton.setOnClickListener(listener);
        saveWallpaperButton.setOnClickListener(listener);
        View iv = findViewById(R.id.setwallpaperImage1);
        iv.setOnClickListener(listener);
        // Tints the image while it is pressed and clears the tint on release or cancel. This first
        // image uses a different tint colour from the other two.
        iv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                WallpaperUtils.logDebug("solrezo", "asdafasdfsdfdsf");
                ImageView view = (ImageView) v;
                // With no drawable there is nothing to tint. Returning false lets the event carry
                // on to the click listener.
                if (view.getDrawable() == null)
                    return false;
                WallpaperUtils.logDebug("solrezo", "asdafasdfsdfdsf2");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getDrawable().setColorFilter(0xFF770000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                }
                // Leaving the event unconsumed is what lets the shared click listener still
                // receive the tap.
                return false;
            }
        });
        View iv2 = findViewById(R.id.setwallpaperImage2);
        iv2.setOnClickListener(listener);
        iv2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                if (view.getDrawable() == null)
                    return false;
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
        });
        View iv3 = findViewById(R.id.setwallpaperImage3);
        iv3.setOnClickListener(listener);
        iv3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                if (view.getDrawable() == null)
                    return false;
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
        });
    }

    /**
     * This adds or removes a favorite depending on the flag. Solid entries store only their id
     * with empty fields. Other entries store the fields of the page on screen, in the columns
     * the page's own favorite button writes.
     */
    private void updateFavorite(boolean checkFavorite) {
        // True adds a favorite and false deletes one. Either way the button is refreshed
        // afterwards, even when the database call fails.
        if (checkFavorite) {
            boolean result;
            if (solidContent) {
                // Solid entries are stored under the "CONTENTTYPE_solid" type with only the id, so
                // deletion needs nothing but detailWallpaperId.
                result = DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", detailWallpaperId, "",
                        "", "", "", "", "", "", "", "", "");
            } else {
                // Needs currentPosition to be a valid index into wallpaperDataList. The
                // placeholder check in the click listener keeps this from running on the page past
                // the last item.
                result = DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper",
                        wallpaperDataList.get(currentPosition).getWallpaperId(),
                        wallpaperDataList.get(currentPosition).getCrop480Url(), wallpaperDataList.get(currentPosition).getLargeUrl(),
                        wallpaperDataList.get(currentPosition).getLargeUrl(),
                        wallpaperDataList.get(currentPosition).getLarge480Url(), wallpaperDataList.get(currentPosition).getLarge1080Url(),
                        wallpaperDataList.get(currentPosition).getImageWidth(),
                        wallpaperDataList.get(currentPosition).getImageHeight(), wallpaperDataList.get(currentPosition).getCrop240Url(),
                        wallpaperDataList.get(currentPosition).getCrop360Url(), wallpaperDataList.get(currentPosition).getCrop480Url());
            }
            // A failed insert only shows a toast; nothing is retried.
            if (!result) {
                WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_add));
            }
            // The button is redrawn from detailWallpaperId, not from currentPosition.
            updateFavoriteButton();
        } else {
            boolean result;
            if (solidContent) {
                // Solid content is deleted by the id taken from the intent or the last page
                // change; other content is deleted by the current item's id.
                result = DbHelper.deleteFavorite(getApplicationContext(), detailWallpaperId);
            } else {
                result = DbHelper.deleteFavorite(getApplicationContext(),
                        wallpaperDataList.get(currentPosition).getWallpaperId());
            }
            if (!result) {
                WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }
    }

    void onVisibilityChanged(boolean visible) {
    }

    /**
     * Visits data positions 0 to size-1, so the placeholder page is never reached. Positions
     * without an instantiated fragment return null and are skipped. Each fragment found gets
     * onPageResume.
     */
    public void pauseAllFragments() {
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null) {
                f.onPageResume();
            }
        }
    }

    /**
     * Compares "index" arguments to skip the fragment passed in, and also skips the fragment at
     * the pager's current item.
     */
    public void pauseOtherFragments(Fragment except) {
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null && f.getArguments().getInt("index") != except.getArguments().getInt("index")) {
                if (!isSelectedFragment(f)) {
                    f.onPageResume();
                }
            }
        }
    }

    /**
     * Same walk as pauseOtherFragments, but othersResumed is set before the loop, so later calls
     * return at once.
     */
    public void pauseOtherFragmentsOnce(Fragment except) {
        if (othersResumed)
            return;
        othersResumed = true;
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null && f.getArguments().getInt("index") != except.getArguments().getInt("index")) {
                if (!isSelectedFragment(f)) {
                    f.onPageResume();
                }
            }
        }
    }

    /**
     * Calls onPagePause on every instantiated fragment for a real item.
     */
    public void stopAllFragments() {
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null) {
                f.onPagePause();
            }
        }
    }

    /**
     * Appends without touching baseCount, so the pager shows the new items only after
     * onDataChanged. A null argument is ignored and leaves dataAdded unchanged.
     */
    void addWallpaperDataList(ArrayList<WallpaperDetail> moreData) {
        if (moreData == null) {
            WallpaperUtils.logDebug("solrezo", "addWallpaperDataList - null");
            return;
        }
        WallpaperUtils.logDebug("solrezo", "addWallpaperDataList - " + moreData.size());
        wallpaperDataList.addAll(moreData);
        dataAdded = true;
    }

    /**
     * Does nothing if no ad was requested, if one was already shown, or if loading has not
     * finished. AdPolicy records the showing before show is called.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) {
            return;
        }
        if (adShown) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            AdPolicy.onInterstitialShown(getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }

    /**
     * This has the same rule as the adapter's getCount(). With 20 items and hasMore, it gives 21
     * pages, and index 20 is the placeholder.
     */
    int getPagerCount() {
        if (hasMore) {
            return baseCount + 1;
        } else {
            return baseCount;
        }
    }

    @Override
    public void finish() {
        WallpaperUtils.logDebug("solrezo", "pager-finish");
        // The same list object goes back to the application only when items were appended during
        // this visit.
        if (dataAdded) {
            ((WallpaperApplication) getApplication()).setWallpapers(getWallpaperDataList());
        } else {
            ((WallpaperApplication) getApplication()).setWallpapers(null);
        }
        // Releases every instantiated fragment except the one on screen.
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null) {
                if (currentPosition != i) {
                    f.release();
                }
            }
        }
        // The caller learns the new position through "idx" only when the user moved. Opened at 3
        // and swiped to 5, the result carries idx 5 with RESULT_OK on the launching intent.
        if (currentPosition != startPosition) {
            Intent intent = getIntent();
            intent.putExtra("idx", currentPosition);
            setResult(RESULT_OK, intent);
        }
        // Clears image memory and requests a GC when the heap is under 256 MB, as onCreate also
        // does.
        if (WallpaperUtils.isHeapUnder256Mb()) {
            GlideHelper.get(getApplicationContext()).clearMemory();
            System.gc();
        }
        super.finish();
        // Must follow super.finish() so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Scans fragmentMap and matches on each fragment's "index" argument rather than the map key.
     * It returns null for positions outside the offscreen window or already destroyed.
     */
    Fragment getFragment(int position) {
        for (int i = 0; i < fragmentMap.size(); i++) {
            int key = fragmentMap.keyAt(i);
            WallpaperDetailFragment value = (WallpaperDetailFragment) fragmentMap.get(key);
            if (value != null) {
                int fIndex = value.getArguments().getInt("index");
                if (fIndex == position) {
                    return value;
                }
            }
        }
        return null;
    }

    int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * With one item or none, it returns 1 without caching. Otherwise it computes once and caches
     * the result for every later call.
     */
    int computePageLimit() {
        if (limitComputed) {
            return computedPageLimit;
        }
        if (wallpaperDataList.size() <= 1) {
            computedPageLimit = 1;
            return computedPageLimit;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is divided as a long before widening. For example, 1610612736 bytes gives
        // 1536.0 MB, which falls in the tier with limit 3.
        double availMegs = memoryInfo.availMem / 1024L / 1024L;
        WallpaperUtils.logError("solrezo", "memory - availableMegs : " + availMegs + " MB");
        int result;
        // Tiers: 1024 MB or more gives 3, 256 to 1023 MB gives 2, and anything lower gives 1.
        if (availMegs >= 1024) {
            result = 3;
        } else if (availMegs >= 512) {
            result = 2;
        } else if (availMegs < 512 && availMegs >= 256) {
            result = 2;
        } else {
            result = 1;
        }
        WallpaperUtils.logError("solrezo", "memory - RunTimeMaxMemory : " + Runtime.getRuntime().maxMemory() / 1048576L + " MB");
        // Later checks overwrite earlier ones, so a heap under 256 MB forces 1 even after the
        // low-heap rule set 2.
        if (WallpaperUtils.isLowHeapMemory()) {
            result = 2;
        }
        if (WallpaperUtils.isHeapUnder256Mb()) {
            result = 1;
        }
        if (WallpaperUtils.isHeapUnder128Mb()) {
            result = 1;
        }
        // The low-res step can bring the result to 0 (for example heap under 256 MB on a low-res
        // device). ViewPager treats a limit below 1 as 1.
        if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
            result = result - 1;
        }
        limitComputed = true;
        computedPageLimit = result;
        return computedPageLimit;
    }

    /**
     * Returns the live list, so callers see and share later changes, including the clear in
     * onDestroy.
     */
    public ArrayList<WallpaperDetail> getWallpaperDataList() {
        return wallpaperDataList;
    }

    /**
     * Creates and requests the interstitial once per instance, and only when AppConfig.pendingFlag
     * is set. Loading runs in the background, and showInterstitialAd checks isLoaded before
     * showing.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            return;
        }
        if (!AppConfig.pendingFlag)
            return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Compares the fragment's "index" argument with the pager's current item, not with
     * currentPosition.
     */
    boolean isSelectedFragment(Fragment f) {
        int current = getCurrentPosition();
        WallpaperDetailFragment f2 = (WallpaperDetailFragment) f;
        WallpaperUtils.logDebug("solrezo", "isSelectedFragment : " + current + " / " + f.getArguments().getInt("index"));
        return f.getArguments().getInt("index") == current;
    }

    /**
     * Posts a toast, relaunches the app's launch intent with CLEAR_TOP, clears Glide's memory
     * cache and asks the application to finish every activity but the root. Any exception,
     * including a null launch intent, is printed, and finish() still runs.
     */
    public void onOutOfMemory() {
        WallpaperUtils.logDebug("solrezo", "qq-outOfMemory!!");
        runOnUiThread(new Runnable() {
            public void run() {
                WallpaperUtils.showToast(getApplicationContext(),
                        getString(R.string.outofmemory_msg));
            }
        });
        try {
            Intent on = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            on.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(on);
            Glide.get(getApplicationContext()).clearMemory();
            ((WallpaperApplication) getApplication()).finishAllButRoot();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Picks white icons when the title background is GONE and the regular icons otherwise, each in
     * an on or off form from the database state. Nothing changes if the layout has no
     * detailTitleBg.
     */
    void updateFavoriteButton() {
        boolean isFavorite = isFavorite(detailWallpaperId);
        ImageView iv = (ImageView) findViewById(R.id.detailTitleBg);
        if (iv != null) {
            if (iv.getVisibility() == View.GONE) {
                if (isFavorite) {
                    favoriteButton.setBackgroundResource(
                            com.solrezo.wallpapers.R.drawable.btn_favorite_white_selector);
                } else {
                    favoriteButton.setBackgroundResource(
                            com.solrezo.wallpapers.R.drawable.btn_favorite_white_off_selector);
                }
            } else {
                if (isFavorite) {
                    favoriteButton
                            .setBackgroundResource(com.solrezo.wallpapers.R.drawable.btn_favorite_selector);
                } else {
                    favoriteButton.setBackgroundResource(
                            com.solrezo.wallpapers.R.drawable.btn_favorite_off_selector);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result handling is delegated to WallpaperShare, which gets the stored request fields and
        // the current page's wallpaper id.
        WallpaperShare ls = new WallpaperShare();
        ls.savedFilePath = activityRequestTag;
        ls.backViewCount = activityRequestExtra;
        ls.handleSetResult(requestCode, resultCode, data, this, detailWallpaperId);
    }

    @Override
    public void onBackPressed() {
        WallpaperUtils.logDebug("solrezo", "pager-onBackPressed");
        // When currentPosition is -1, getFragment finds nothing and the page checks are skipped.
        WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPosition);
        if (currentPosition != -1 && f != null && f.getView() != null) {
            // Back is ignored while the page's loading indicator is visible.
            if (f.loadingProgress.getVisibility() == View.VISIBLE)
                return;
            ViewGroup selectBox = (ViewGroup) f.getView()
                    .findViewById(com.solrezo.wallpapers.R.id.detailSelectModeNormalFilter);
            // An open filter panel is closed first, so a second back press is needed to leave.
            if (selectBox != null && selectBox.getVisibility() == View.VISIBLE) {
                f.hideFilterPanel();
                return;
            }
        }
        if (autoShowAd) {
            showInterstitialAd();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WallpaperUtils.logDebug("solrezo", "NormalPagerActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_normal_pager);
        ((WallpaperApplication) getApplication()).addActivity(this);
        if (WallpaperUtils.isHeapUnder256Mb()) {
            GlideHelper.get(getApplicationContext()).clearMemory();
            System.gc();
        }
        try {
            // A failure while trimming cached files is printed and does not stop startup.
            FileUtils.trimCachedFiles(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppConfig.pendingFlag2) {
            autoShowAd = AppConfig.showAdOnBack;
            adFirstInterval = AppConfig.adOnBackCount;
            adRepeatInterval = AppConfig.adOnBackCount2;
        }
        // The banner loads only when both flags are set. Otherwise it is hidden and the field is
        // nulled, so onPause, onResume and onDestroy skip it.
        if (AppConfig.pendingFlag
                && AppConfig.showBannerAdDetailView) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            adView = null;
        }
        self = this;
        locale = WallpaperUtils.getLocale(
                getApplicationContext());
        backButton = (Button) findViewById(R.id.back_PAGER);
        favoriteButton = (Button) findViewById(R.id.detailFavorite_PAGER);
        setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
        setContactsButton = (Button) findViewById(R.id.detailSetContacts);
        saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);
        // Runs after every button field is assigned, because it registers listeners on them.
        setupClickListeners();
        AppConfig.loadServerUrl(getApplicationContext());
        AppConfig.loadDataServer(getApplicationContext());
        detailWallpaperId = getIntent().getStringExtra("tag_detail_id");
        // finish() only schedules the close, so the rest of onCreate still runs. That is why the
        // next check tests for null again before calling contains.
        if (detailWallpaperId == null) {
            finish();
        }
        if (detailWallpaperId != null && detailWallpaperId.contains(TAG_SEPARATOR)) {
            solidContent = true;
        }
        WallpaperUtils.logDebug("solrezo", "Pager - detailWallpaperID : " + detailWallpaperId);
        startPosition = getIntent().getIntExtra("position", 0);
        // Only the value 1 turns on the trailing placeholder page.
        hasMore = getIntent().getIntExtra("more", 0) == 1;
        // Copies the application's list into a fresh list, then gives the application a new empty
        // list so that the two no longer share a list object.
        setWallpaperDataList(((WallpaperApplication) getApplication()).getWallpapers());
        ((WallpaperApplication) getApplication()).setWallpapers(new ArrayList<WallpaperDetail>());
        // Must be set before the adapter exists, because getCount reads it as soon as setAdapter
        // runs.
        baseCount = wallpaperDataList.size();
        // After setWallpaperDataList the list is never null. An empty list finishes the activity,
        // but setup below still continues.
        if (wallpaperDataList == null || wallpaperDataList.size() == 0) {
            WallpaperUtils.logError("solrezo", "ee-wallPaperDataList is null");
            finish();
        }
        // The counter lives in AppConfig, so it keeps counting across openings. With defaults, the
        // 5th opening gives recentLimit 5 and loads an ad, as does the 50th (50 % 25 == 0).
        if (autoShowAd && !solidContent) {
            AppConfig.recentLimit = AppConfig.recentLimit + 1;
            if (AppConfig.recentLimit == adFirstInterval
                    || AppConfig.recentLimit % adRepeatInterval == 0) {
                if (AdPolicy.canShowInterstitial(getApplicationContext())) {
                    loadInterstitialAd();
                }
            }
        }
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getItemPosition(Object object) {
                // Returning the stored index keeps existing fragments at their pages after
                // notifyDataSetChanged. A fragment without the argument counts as index 0.
                // POSITION_NONE is returned only for a negative index.
                int p = ((Fragment) object).getArguments().getInt("index", 0);
                if (p >= 0) {
                    return p;
                }
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int pos) {
                WallpaperUtils.logDebug("solrezo", "pager - getItem : " + pos);
                Fragment f = createFragment(pos, 1);
                return f;
            }

            Fragment createFragment(int pos, int tag) {
                Fragment f = new WallpaperDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("dummy", 0);
                // Only the page the user tapped is marked firstload=1.
                if (pos == startPosition) {
                    bundle.putInt("firstload", 1);
                } else {
                    bundle.putInt("firstload", 0);
                }
                bundle.putInt("index", pos);
                if (wallpaperDataList.size() == 1 && pos == 0) {
                    bundle.putInt("more", 0);
                    bundle.putString("tag_detail_id", wallpaperDataList.get(0).getWallpaperId());
                    bundle.putString("tag_width", wallpaperDataList.get(0).getImageWidth());
                    bundle.putString("tag_height", wallpaperDataList.get(0).getImageHeight());
                } else if (pos < wallpaperDataList.size()) {
                    bundle.putInt("more", 0);
                    bundle.putString("tag_detail_id",
                            wallpaperDataList.get(pos).getWallpaperId());
                    bundle.putString("tag_width",
                            wallpaperDataList.get(pos).getImageWidth());
                    bundle.putString("tag_height",
                            wallpaperDataList.get(pos).getImageHeight());
                } else {
                    bundle.putInt("more", 1);
                    bundle.putString("searchPreURL",
                            getIntent().getStringExtra("searchPreURL"));
                    bundle.putString("tag_detail_id", "-1");
                    bundle.putString("tag_width", "0");
                    bundle.putString("tag_height", "0");
                }
                // The thumbnail bytes from the intent go only to the start page, or to the only
                // page of a one-item list, so a preview can appear before the full image loads.
                // Errors while reading the extra are ignored.
                if (pos == startPosition
                        || wallpaperDataList.size() == 1) {
                    WallpaperUtils.logDebug("solrezo", "###pp-p22-thumb preview");
                    try {
                        byte[] bitmapbytes = getIntent().getByteArrayExtra(
                                "bitmapbytes");
                        if (bitmapbytes != null) {
                            bundle.putByteArray("bitmapbytes", bitmapbytes);
                        }
                    } catch (Exception e) {
                    }
                }
                f.setArguments(bundle);
                return f;
            }

            @Override
            public int getCount() {
                if (hasMore) {
                    return baseCount + 1;
                } else {
                    return baseCount;
                }
            }

            @Override
            public void destroyItem(ViewGroup container,
                          int position, Object object) {
                WallpaperUtils.logDebug("solrezo", "pager - destroyItem : " + position);
                // The entry is removed before super.destroyItem, so getFragment stops returning
                // this fragment right away.
                fragmentMap.remove(position);
                super.destroyItem(container, position, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container,
                            int position) {
                WallpaperUtils.logDebug("solrezo", "pager - instantiateItem : " + position);
                Fragment fragment = (Fragment) super.instantiateItem(
                        container, position);
                // Stored under its position. getFragment still matches on the "index" argument,
                // not on this key.
                fragmentMap.put(position, fragment);
                return fragment;
            }
        };
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Set before setAdapter so that the first layout creates that many neighbouring pages.
        initPageLimit();
        viewPager.setAdapter(pagerAdapter);
        // Disables the current page's scroll view while the pager is touched and re-enables it on
        // ACTION_UP. Returning false leaves the event to the pager for swiping.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int current = viewPager.getCurrentItem();
                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(current);
                if (f == null) {
                    WallpaperUtils.logDebug("solrezo", "f is null");
                    return false;
                }
                if (f.isFragmentActive()) {
                    f.getView().findViewById(R.id.detailScrollView).setEnabled(false);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        f.getView().findViewById(R.id.detailScrollView).setEnabled(true);
                    }
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                // A non-zero offset means a swipe is in progress. Zero means the pager has come to
                // rest on position.
                if (positionOffset != 0) {
                    // Shift the dummy layouts of the current and the neighbouring page along with the swipe
                    if (scrollFlag) {
                        if (positionOffsetPixels > 0) {
                            int currentPosition = getCurrentPosition();
                            // ViewPager reports the left page of the visible pair. If that is the
                            // current page, the next page is coming in from the right; otherwise
                            // the previous page is showing on the left.
                            if (position == currentPosition) {
                                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPosition);
                                LinearLayout dl = (LinearLayout) f.getView().findViewById(R.id.dummyLayout);
                                getResources();
                                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                int limitOffset = 0;
                                // The offset is clamped to the range 0 to width. With width 1080
                                // and offset 300, the current page gets rightMargin -300, and the
                                // next page gets leftMargin -(540-150) = -390.
                                if (positionOffsetPixels >= limitOffset) {
                                    limitOffset = positionOffsetPixels;
                                }
                                float width = ((ScrollView) f.getView().findViewById(R.id.detailScrollView)).getWidth();
                                if (limitOffset > width) {
                                    limitOffset = (int) width;
                                }
                                lp.rightMargin = -limitOffset;
                                dl.setLayoutParams(lp);
                                if (currentPosition + 1 < getPagerCount()) {
                                    WallpaperDetailFragment nf = (WallpaperDetailFragment) getFragment(
                                            currentPosition + 1);
                                    float nWidth = ((ScrollView) nf.getView().findViewById(R.id.detailScrollView)).getWidth();
                                    dl = (LinearLayout) nf.getView().findViewById(R.id.dummyLayout);
                                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    // Half of the remaining distance. The next page's shift falls
                                    // from half the width to 0 as the swipe completes.
                                    float x = (nWidth / 2) - (limitOffset / 2);
                                    if (x < 0)
                                        x = 0;
                                    limitOffset = -(int) x;
                                    lp.leftMargin = limitOffset;
                                    dl.setLayoutParams(lp);
                                }
                            } else {
                                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPosition);
                                float width = ((ScrollView) f.getView().findViewById(R.id.detailScrollView)).getWidth();
                                LinearLayout dl = (LinearLayout) f.getView().findViewById(R.id.dummyLayout);
                                getResources();
                                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                // Mirrors the other branch. With width 1080 and offset 780 (300 px
                                // of the previous page showing), the current page gets leftMargin
                                // -300.
                                float x = width - positionOffsetPixels;
                                if (x < 0) {
                                    x = 0;
                                }
                                int limitX = x > width ? (int) width : (int) x;
                                lp.leftMargin = -limitX;
                                dl.setLayoutParams(lp);
                                if (currentPosition != 0) {
                                    WallpaperDetailFragment nf = (WallpaperDetailFragment) getFragment(
                                            currentPosition - 1);
                                    float nWidth = ((ScrollView) nf.getView().findViewById(R.id.detailScrollView)).getWidth();
                                    dl = (LinearLayout) nf.getView().findViewById(R.id.dummyLayout);
                                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    // This simplifies to offset/2, so the previous page gets
                                    // rightMargin -390 in the same example.
                                    x = (nWidth / 2) - ((nWidth - positionOffsetPixels) / 2);
                                    if (x < 0)
                                        x = 0;
                                    limitX = -(int) x;
                                    lp.rightMargin = limitX;
                                    dl.setLayoutParams(lp);
                                }
                            }
                        }
                    }
                    // Everything below runs once per swipe: it shows the pager bars and shadow,
                    // then calls showControls on the current page and on any neighbour that
                    // exists.
                    if (pageScrolling) {
                        return;
                    }
                    pageScrolling = true;
                    int current = getCurrentPosition();
                    RelativeLayout tl = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
                    tl.setVisibility(View.VISIBLE);
                    LinearLayout bl = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
                    bl.setVisibility(View.VISIBLE);
                    RelativeLayout sl = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
                    sl.setVisibility(View.VISIBLE);
                    WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(current);
                    f.showControls();
                    if (current != 0) {
                        WallpaperDetailFragment lf = (WallpaperDetailFragment) getFragment(current - 1);
                        if (lf != null) {
                            lf.showControls();
                        }
                    }
                    if (current + 1 < getPagerCount()) {
                        WallpaperDetailFragment nf = (WallpaperDetailFragment) getFragment(current + 1);
                        if (nf != null) {
                            nf.showControls();
                        }
                    }
                } else {
                    // At rest, margins are reset around previousPosition and the page at position
                    // is treated as shown. Its detail is refreshed, the id and favorite button are
                    // updated, and the pager bars are hidden again.
                    pageScrolling = false;
                    if (scrollFlag) {
                        int settledPosition = previousPosition;
                        WallpaperUtils.logDebug("solrezo", "\uc2a4\ud06c\ub864 \uc644\ub8cc.. : " + settledPosition);
                        resetNearbyDummyLayouts(settledPosition);
                    }
                    WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(position);
                    f.onPageShow();
                    f.refreshDetail();
                    WallpaperUtils.logError("solrezo", "# qqqq3-1");
                    // When onPageSelected has already moved currentPosition to this page,
                    // onPageResume is not called a second time.
                    if (currentPosition == -1 || position != currentPosition) {
                        WallpaperUtils.logError("solrezo", "# qqqq3-2(resume) : " + position);
                        f.onPageResume();
                    }
                    detailWallpaperId = f.getTagDetailId();
                    updateFavoriteButton();
                    RelativeLayout tl = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
                    tl.setVisibility(View.GONE);
                    LinearLayout bl = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
                    bl.setVisibility(View.GONE);
                    RelativeLayout sl = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
                    sl.setVisibility(View.GONE);
                }
            }

            // Clears the margins of the page and of whichever neighbours exist within the pager
            // count.
            void resetNearbyDummyLayouts(int position) {
                resetDummyLayout(position);
                if (position != 0) {
                    resetDummyLayout(position - 1);
                }
                if (position + 1 < getPagerCount()) {
                    resetDummyLayout(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                int selectedItem = viewPager.getCurrentItem();
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        WallpaperUtils.logDebug("solrezo",
                                "SCROLL_STATE_SETTLING : " + currentPosition + " : " + selectedItem);
                        // As soon as the pager starts settling, the target page's dummy margins
                        // are cleared.
                        resetDummyLayout(selectedItem);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                WallpaperUtils.logError("solrezo", "# onPageSelected : " + position);
                pageScrolling = false;
                // Selecting the placeholder page returns early, before the positions are updated,
                // so currentPosition stays on the last real item.
                if (wallpaperDataList.size() <= position) {
                    return;
                }
                // The page being left is paused, has its controls shown and its filter panel
                // closed before the new page is handled.
                if (currentPosition != -1) {
                    WallpaperDetailFragment cf = (WallpaperDetailFragment) getFragment(
                            currentPosition);
                    if (cf != null) {
                        cf.onPagePause();
                        cf.showControls();
                        cf.hideFilterPanel();
                    }
                }
                resetDummyLayout(position);
                if (position != 0) {
                    resetDummyLayout(position - 1);
                }
                if (position + 1 < getPagerCount()) {
                    resetDummyLayout(position + 1);
                }
                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(position);
                // If the new page has no instantiated fragment yet, detailWallpaperId keeps its
                // old value and the favorite button below reflects that id.
                if (f != null) {
                    f.onPageShow();
                    f.refreshDetail();
                    WallpaperUtils.logError("solrezo", "# qqqq2-1");
                    if (currentPosition == -1 || currentPosition != position) {
                        WallpaperUtils.logError("solrezo", "# qqqq2-2(resume) : " + position);
                        f.onPageResume();
                    }
                    detailWallpaperId = f.getTagDetailId();
                }
                updateFavoriteButton();
                RelativeLayout tl = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
                tl.setVisibility(View.GONE);
                LinearLayout bl = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
                bl.setVisibility(View.GONE);
                RelativeLayout sl = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
                sl.setVisibility(View.GONE);
                // previousPosition receives the old page before currentPosition moves, which is
                // what the settled branch of onPageScrolled resets around.
                previousPosition = currentPosition;
                currentPosition = position;
                System.gc();
                // The memory figures are only logged; they do not change the page limit.
                ActivityManager.MemoryInfo mi;
                mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(
                        Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                double availableMegs = mi.availMem / 1024L / 1024L;
                WallpaperUtils.logError("solrezo",
                        "memory - getUsedMemorySize : " + (double) (WallpaperUtils.usedMemory() / 1024L
                                / 1024L) + " / availableMegs : " + availableMegs);
                // Returning to the start page never grows the limit. Any other selection steps it
                // once toward the target.
                if (position != startPosition) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            increasePageLimit();
                        }
                    });
                }
            }

            // Puts both margins back to 0 on the page's dummy layout. A position with no
            // instantiated fragment is skipped.
            void resetDummyLayout(int position) {
                WallpaperDetailFragment cf = (WallpaperDetailFragment) getFragment(position);
                if (cf != null) {
                    LinearLayout dl = (LinearLayout) cf.getView().findViewById(R.id.dummyLayout);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                    dl.setLayoutParams(lp);
                }
            }
        });
        // Both fields are set after setCurrentItem, so any callback fired by that call still sees
        // -1 for them.
        viewPager.setCurrentItem(startPosition);
        previousPosition = startPosition;
        currentPosition = startPosition;
    }

    @Override
    protected void onDestroy() {
        WallpaperUtils.logDebug("solrezo", "pager-onDestroy");
        super.onDestroy();
        // Destroying the banner and nulling the field stops later lifecycle calls from reaching
        // it.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                viewPager.setOffscreenPageLimit(0);
            }
        });
        // Every instantiated fragment is paused, and all but the current one are released, before
        // the list is emptied.
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null) {
                f.onPagePause();
                if (currentPosition != i) {
                    f.release();
                }
            }
        }
        wallpaperDataList.clear();
    }

    @Override
    protected void onPause() {
        WallpaperUtils.logDebug("solrezo", "pager-onPause");
        if (adView != null) {
            adView.pause();
        }
        // The limit drops to 1 while paused so that only direct neighbours stay alive. onResume
        // restores it.
        runOnUiThread(new Runnable() {
            public void run() {
                resetPageLimit();
            }
        });
        // Pauses every instantiated page and releases all but the one on screen, as onDestroy
        // does.
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
            if (f != null) {
                f.onPagePause();
                if (currentPosition != i) {
                    f.release();
                }
            }
        }
        System.gc();
        super.onPause();
    }

    public void onPauseHook() {
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        WallpaperUtils.logDebug("solrezo", "pager-onResume");
        if (adView != null) {
            adView.resume();
        }
        // The favorite state is read from the database again, so changes made while the activity
        // was away show up.
        updateFavoriteButton();
        if (!firstResume) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing the guard forces updatePageLimit to apply the cached target again
                    // after onPause lowered the limit to 1.
                    pageLimitSet = false;
                    updatePageLimit();
                }
            });
            try {
                FileUtils.trimCachedFiles(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        firstResume = false;
        super.onResume();
    }

    public void onResumeHook() {
    }

    void refreshFavoriteButton() {
        updateFavoriteButton();
    }

    /**
     * baseCount must be updated before notifyDataSetChanged(), because the adapter's getCount()
     * reads it. The argument is not used.
     */
    public void onDataChanged(boolean clear) {
        // For example, with 20 items and hasMore, appending 10 items and calling this raises the
        // count from 21 to 31.
        baseCount = wallpaperDataList.size();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies computePageLimit once and then stays a no-op until pageLimitSet is cleared. Lists of
     * one item or none get 1 and leave the guard unset.
     */
    void updatePageLimit() {
        if (pageLimitSet) {
            return;
        }
        if (wallpaperDataList.size() <= 1) {
            viewPager.setOffscreenPageLimit(1);
            return;
        }
        int pl = computePageLimit();
        viewPager.setOffscreenPageLimit(pl);
        WallpaperUtils.logError("solrezo", "qq-pageLimit change : " + pl);
        pageLimitSet = true;
    }

    /**
     * Gives at most 2, does not apply the low-res step, and does not touch computePageLimit's
     * cache. For example, 800 MB free with a normal heap gives 2, and any low-heap check gives 1.
     */
    void initPageLimit() {
        if (wallpaperDataList.size() <= 1) {
            viewPager.setOffscreenPageLimit(1);
            return;
        }
        ActivityManager.MemoryInfo memoryInfo;
        memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        double availableMegs = memoryInfo.availMem / 1024L / 1024L;
        int pl;
        if (availableMegs >= 1024) {
            pl = 2;
        } else if (availableMegs >= 512) {
            pl = 2;
        } else {
            pl = 1;
        }
        if (WallpaperUtils.isLowHeapMemory()) {
            pl = 1;
        }
        if (WallpaperUtils.isHeapUnder256Mb()) {
            pl = 1;
        }
        if (WallpaperUtils.isHeapUnder128Mb()) {
            pl = 1;
        }
        viewPager.setOffscreenPageLimit(pl);
        WallpaperUtils.logError("solrezo", "qq-pageLimit change : " + pl);
    }

    /**
     * Raises the limit by at most one per call. With target 3 and a limit of 1, the first call
     * sets 2 and the next sets 3 and marks the target reached. With target 2 and a limit of 2,
     * nothing changes, but the target is marked reached.
     */
    void increasePageLimit() {
        if (pageLimitReached) {
            return;
        }
        if (wallpaperDataList.size() <= 1) {
            viewPager.setOffscreenPageLimit(1);
            return;
        }
        int targetPageLimit = computePageLimit();
        int now = viewPager.getOffscreenPageLimit();
        WallpaperUtils.logError("solrezo", "qq-pageLimit - now : " + now + " / target : " + targetPageLimit);
        now++;
        if (targetPageLimit > now - 1) {
            viewPager.setOffscreenPageLimit(now);
        }
        WallpaperUtils.logError("solrezo", "qq-pageLimit slow inc : " + now);
        if (targetPageLimit <= now) {
            pageLimitReached = true;
        }
    }

    void resetPageLimit() {
        // Puts the limit back to 1, which ViewPager also uses as its minimum.
        viewPager.setOffscreenPageLimit(1);
        WallpaperUtils.logError("solrezo", "qq-pageLimit change to 0");
    }

    /**
     * Empties the old list object before swapping in a new one, so anyone still holding the old
     * list from getWallpaperDataList sees it cleared. A null argument leaves an empty list.
     */
    public void setWallpaperDataList(ArrayList<WallpaperDetail> wallpaperDataList) {
        if (wallpaperDataList == null) {
            WallpaperUtils.logDebug("solrezo", "setWallPaperDataList - null");
        } else {
            WallpaperUtils.logDebug("solrezo", "setWallPaperDataList - " + wallpaperDataList.size());
        }
        if (this.wallpaperDataList != null) {
            this.wallpaperDataList.clear();
            this.wallpaperDataList = null;
        }
        this.wallpaperDataList = new ArrayList<WallpaperDetail>();
        this.wallpaperDataList.clear();
        if (wallpaperDataList != null) {
            this.wallpaperDataList.addAll(wallpaperDataList);
        }
    }
}
