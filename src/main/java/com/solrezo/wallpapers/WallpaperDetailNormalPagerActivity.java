/*
 * Shows wallpapers one per page in a swipe pager, taking its list from the application object and
 * handing it back when the activity finishes. onCreate reads the intent extras and copies the
 * shared list, then decides from a launch counter whether to load an interstitial ad. It builds an
 * anonymous adapter whose fragments carry their position as "index", and getFragmentAt finds a
 * page's fragment through the activeFragments map that the adapter fills and empties. The page
 * listener keeps currentPosition and previousPosition, pauses the old page, resumes the settled
 * one and, during drags, shifts dummyLayout margins on neighbouring pages. The offscreen page
 * limit starts small, grows by one per page change up to a memory-based target, drops to one on
 * pause and is restored on resume.
 */
package com.solrezo.wallpapers;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.aj;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ah;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.config.AppConfig;
import com.antonyt.infiniteviewpager.CustomViewPager;
import com.data.WallpaperInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AdHelper;
import com.utils.FavoriteStore;
import etc.tool.AppTools;
import etc.tool.FileUtils;
import etc.tool.ViewUtils;

import java.util.ArrayList;

public class WallpaperDetailNormalPagerActivity extends FragmentActivity {


    /**
     * An incoming detail id containing this marker puts the activity in search mode, which skips
     * interstitial loading and stores favorites under a solid content type with empty fields.
     */
    private static final String HASH_MARKER = "#";
    /**
     * These ad settings are static, so values copied from remote config in onCreate carry over to
     * later instances in the same process.
     */
    private static boolean showAds = true;
    /**
     * With the defaults of 5 and 25, the counter check in onCreate loads an interstitial on the
     * 5th, 25th, 50th, 75th and later multiple-of-25 openings.
     */
    private static int adFirstInterval = 5;
    private static int adInterval = 25;

    /**
     * Created lazily by loadInterstitialAd, so it stays null when the counter rule did not fire,
     * and showInterstitialAd then does nothing.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Holds the anonymous adapter built in onCreate; refreshAdapter updates wallpaperCount before
     * calling c() on it.
     */
    private ah pagerAdapter;
    /**
     * Read from the "position" extra; its fragment gets firstload=1, and finish returns an "idx"
     * result only when the user has left this page.
     */
    int startPosition;
    /**
     * Starts as the "tag_detail_id" extra and is replaced by the settled fragment's id on each
     * page change; it drives the favorite button and search-mode favorites.
     */
    String detailWallpaperId;

    /**
     * Starts true; it gates both the drag-time margin shifting and the neighbour reset when a
     * scroll settles.
     */
    boolean animateScroll = true;

    /**
     * Limits this activity instance to at most one interstitial display.
     */
    private boolean adShown = false;

    private CustomViewPager viewPager;

    String userTag;

    private LinearLayout bottomLayout;
    private Button backButton, favoriteButton, setWallpaperButton, setContactsButton, saveWallpaperButton, extraButton;

    /**
     * The activity's own list; setWallpaperDataList fills a new ArrayList, so clearing it leaves
     * the source list's contents alone.
     */
    private ArrayList<WallpaperInfo> wallpaperDataList;

    /**
     * Self reference used by the anonymous listeners to look up views.
     */
    private WallpaperDetailNormalPagerActivity activity;

    private boolean isSearchDetail = false;

    /**
     * Set only when addWallpaperDataList appends items; finish then hands the grown list back to
     * the application, otherwise it sets the application's list to null.
     */
    boolean dataAdded = false;

    /**
     * True when the "more" extra equals 1; it adds one trailing page whose fragment gets "more"=1
     * and id "-1".
     */
    boolean hasMore = true;
    /**
     * A snapshot of the list size used for the page count; it changes only in onCreate and
     * refreshAdapter, so appended items do not add pages until refreshAdapter runs.
     */
    int wallpaperCount = 0;

    /**
     * Always leaves a new, non-null list; null input gives an empty list, so later code can call
     * size() on it without a check.
     */
    public void setWallpaperDataList(ArrayList<WallpaperInfo> list) {
        if (list == null) {
            AppTools.log("solrezo", "setWallPaperDataList - null");
        } else {
            AppTools.log("solrezo", "setWallPaperDataList - " + list.size());
        }
        // Clearing before dropping the old list also empties it for anyone still holding the
        // reference from getWallpaperDataList.
        if (wallpaperDataList != null) {
            wallpaperDataList.clear();
            wallpaperDataList = null;
        }
        wallpaperDataList = new ArrayList<WallpaperInfo>();
        wallpaperDataList.clear();

        if (list != null)
            wallpaperDataList.addAll(list);
    }

    /**
     * Returns the live list, so callers see and affect later appends and the clear in onDestroy.
     */
    public ArrayList<WallpaperInfo> getWallpaperDataList() {
        return this.wallpaperDataList;
    }

    /**
     * Appends without touching wallpaperCount; a null argument is only logged and leaves dataAdded
     * unchanged.
     */
    void addWallpaperDataList(ArrayList<WallpaperInfo> list) {
        if (list == null) {
            AppTools.log("solrezo", "addWallpaperDataList - null");
        } else {
            AppTools.log("solrezo", "addWallpaperDataList - " + list.size());
            wallpaperDataList.addAll(list);
            dataAdded = true;
        }
    }

    /**
     * Syncs the page count with the list; for example 20 items plus 10 appended with hasMore gives
     * wallpaperCount 30 and 31 pages, then c() is called on the adapter.
     */
    public void refreshAdapter(boolean finish) {

        wallpaperCount = wallpaperDataList.size();

        pagerAdapter.c();
    }


    @Override
    public void finish() {
        AppTools.log("solrezo", "pager-finish");

        // When nothing was appended the application's list becomes null rather than the copy taken
        // in onCreate.
        if (dataAdded) {
            ((WallpaperApplication) getApplication())
                    .setWallpaperDataList(getWallpaperDataList());
        } else {
            ((WallpaperApplication) getApplication()).setWallpaperDataList(null);
        }

        // Only indices below the list size are checked, so the trailing "more" page is not
        // released here; the current page keeps its resources for the closing transition.
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(i);

            if (f != null) {
                if (currentPosition != i) {
                    f.releaseResources();
                }
            }
        }

        // When onCreate finishes early, currentPosition is still -1 while startPosition is 0, so
        // the caller receives idx -1 with RESULT_OK.
        if (currentPosition != startPosition) {
            Intent data = this.getIntent();
            data.putExtra("idx", currentPosition);
            setResult(RESULT_OK, data);
        }
        super.finish();
        // The custom transition is applied after super.finish so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Builds and starts loading the interstitial once per instance; it can only be shown if
     * loading has completed by the time the user leaves.
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(WallpaperDetailNormalPagerActivity.this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * All three checks must pass: an ad object exists, none has been shown yet and it has finished
     * loading; AdHelper is told before the ad is displayed.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && !adShown && interstitialAd.isLoaded()) {
            AdHelper.onInterstitialShown(getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppTools.log("solrezo", "NormalPagerActivity - onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_normal_pager);

        ((WallpaperApplication) getApplication()).setPagerActivity(this);

        // On low-end devices a call through the image library's class l and a garbage-collection
        // hint run before any pages are built.
        if (AppTools.isLowEndDevice()) {
            com.bumptech.glide.l.b(getApplicationContext()).k();
            System.gc();
        }

        // A storage preparation failure is only printed, and setup continues.
        try {
            FileUtils.prepareStorage(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote values override the static ad settings only after the remote config has loaded.
        if (AppConfig.remoteConfigLoaded) {
            showAds = AppConfig.remoteShowAds;
            adFirstInterval = AppConfig.remoteFirstInterval;
            adInterval = AppConfig.remoteInterval;
        }

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        activity = this;

        userTag = AppTools.getDeviceId(getApplicationContext());

        // The buttons must be looked up before setupClickListeners, which attaches listeners to
        // each of them.
        backButton = (Button) activity.findViewById(R.id.back_PAGER);
        favoriteButton = (Button) activity.findViewById(R.id.detailFavorite_PAGER);

        setWallpaperButton = (Button) activity.findViewById(R.id.detailSetWallpaper);
        setContactsButton = (Button) activity.findViewById(R.id.detailSetContacts);
        saveWallpaperButton = (Button) activity.findViewById(R.id.detailSaveWallpaper);

        setupClickListeners();

        AppConfig.loadConfig(getApplicationContext());
        AppConfig.saveConfig(getApplicationContext());

        detailWallpaperId = getIntent().getStringExtra("tag_detail_id");

        // Without a detail id the list is emptied and the activity ends before any adapter or
        // listener is set up.
        if (detailWallpaperId == null) {
            setWallpaperDataList(null);
            finish();
            return;
        }

        if (detailWallpaperId.contains(HASH_MARKER)) {
            isSearchDetail = true;
        }

        AppTools.log("solrezo", "detailWallpaperID : " + detailWallpaperId);

        // Missing extras default to 0, so the pager opens on the first page and hasMore becomes
        // false.
        startPosition = getIntent().getIntExtra("position", 0);

        if (getIntent().getIntExtra("more", 0) == 1) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        // The list moves into this activity: its contents are copied here and the application is
        // given an empty list until finish hands one back.
        setWallpaperDataList(((WallpaperApplication) getApplication())
                .getWallpaperDataList());
        ((WallpaperApplication) getApplication())
                .setWallpaperDataList(new ArrayList<WallpaperInfo>());

        wallpaperCount = wallpaperDataList.size();

        // An empty list ends the activity via finish, which hands null back to the application
        // because dataAdded is still false.
        if (wallpaperDataList == null || wallpaperDataList.size() == 0) {
            AppTools.logDebug("solrezo", "ee-wallPaperDataList is null");
            finish();
        }

        // 전면 광고 로드
        if (showAds && !isSearchDetail) {
            // The counter is shared through AppConfig; for example, with the defaults an adCounter
            // of 5 or 50 triggers a load but 30 does not, and AdHelper can still veto it.
            AppConfig.adCounter++;
            if (AppConfig.adCounter == adFirstInterval || (AppConfig.adCounter % adInterval) == 0) {
                if (AdHelper.shouldShowInterstitial(getApplicationContext())) {
                    loadInterstitialAd();
                }
            }
        }

        // Anonymous adapter built on aj; its overrides keep activeFragments in step with pages as
        // they are created and removed, and tag each fragment with its position.
        pagerAdapter = new aj(k()) {

            // Returns wallpaperCount, plus one trailing slot when hasMore, using the same rule as
            // getPagerCount.
            @Override
            public int b() {
                if (hasMore) {
                    return wallpaperCount + 1;
                } else {
                    return wallpaperCount;
                }
            }

            // Records the fragment returned by super.a under its position so getFragmentAt can
            // find it later.
            @Override
            public Object a(ViewGroup container, int position) {
                AppTools.log("solrezo", "pager - instantiateItem : " + position);
                Fragment result = (Fragment) super.a(container,
                        position);
                activeFragments.put(position, result);
                return result;
            }

            // Drops the position from activeFragments before delegating, so getFragmentAt returns
            // null for removed pages.
            @Override
            public void a(ViewGroup container, int position,
                               Object object) {
                AppTools.log("solrezo", "pager - destroyItem : " + position);
                activeFragments.remove(position);
                super.a(container, position, object);
            }

            // For a position inside the list the bundle carries the wallpaper's id and size with
            // more=0; past the end, for example position 20 with 20 items, it carries more=1, the
            // forwarded searchPreURL, id "-1" and sizes "0".
            Fragment createFragment(int pos, int widthMeasureSpec) {
                Fragment fragment = new WallpaperDetailFragment();

                Bundle localBundle = new Bundle();
                localBundle.putInt("dummy", 0);

                // Only the fragment for startPosition is marked as the first load.
                if (pos == startPosition) {
                    localBundle.putInt("firstload", 1);
                } else {
                    localBundle.putInt("firstload", 0);
                }

                localBundle.putInt("index", pos);

                if (pos < wallpaperDataList.size()) {
                    localBundle.putInt("more", 0);
                    localBundle.putString("tag_detail_id", wallpaperDataList.get(pos).getId());
                    localBundle.putString("tag_width", wallpaperDataList.get(pos).getWidth());
                    localBundle.putString("tag_height", wallpaperDataList.get(pos).getHeight());
                } else {
                    localBundle.putInt("more", 1);
                    localBundle.putString("searchPreURL", getIntent().getStringExtra("searchPreURL"));
                    localBundle.putString("tag_detail_id", "-1");
                    localBundle.putString("tag_width", "0");
                    localBundle.putString("tag_height", "0");
                }

                fragment.g(localBundle);

                return fragment;
            }

            // Each call builds a new fragment through createFragment.
            @Override
            public Fragment a(int position) {
                AppTools.log("solrezo", "pager - getItem : " + position);
                Fragment result = createFragment(position, 1);
                return result;
            }

            @Override
            public int a(Object object) {

                // The index is read from the bundle that n() returns, defaulting to 0 when the key
                // is absent.
                int index = ((Fragment) object).n().getInt("index", 0);
                if (index < 0) {
                    return -2;  // 인덱스가 음수이면 POSITION_NONE을 반환한다.
                } else {
                    return index;  // 그렇지 않다면 해당 fragment의 index(원래위치, 방금이동한 위치 아님)를 반환한다.
                }
            }
        };

        viewPager = (CustomViewPager) findViewById(R.id.pager);

        // Sets a small initial limit before the adapter is attached; incrementOffscreenPageLimit
        // raises it later, page by page.
        adjustOffscreenPageLimit();

        viewPager.setAdapter(pagerAdapter);

        // While the current page shows its detail view, its detail button is disabled for the
        // duration of the touch and re-enabled on ACTION_UP; returning false lets the pager still
        // handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int pagerPosition = viewPager.getCurrentItem();
                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(pagerPosition);
                if (f == null) {
                    AppTools.log("solrezo", "f is null");
                } else {
                    if (f.isDetailVisible()) {
                        f.getDetailButton().setEnabled(false);
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                f.getDetailButton()
                                        .setEnabled(true);
                                break;
                        }
                    }
                }
                return false;
            }
        });

        viewPager.a(new ViewPager.e() {

            // Undoes the negative margins set during a drag by giving the page's dummyLayout zero
            // side margins; pages that are not instantiated are skipped.
            void resetMargins(int position) {
                WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(position);
                if (f != null) {
                    LinearLayout dummyLayout = (LinearLayout) f.getRootView().findViewById(R.id.dummyLayout);
                    LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dummyParams.leftMargin = 0;
                    dummyParams.rightMargin = 0;
                    dummyLayout.setLayoutParams(dummyParams);
                }
            }

            // Resets the given page and whichever neighbours exist within 0 to getPagerCount() -
            // 1.
            void resetNeighbors(int position) {
                // 현재 페이지가 변경됨에 따라 이웃 페이지도 정리
                resetMargins(position);
                if (position != 0) {
                    resetMargins(position - 1);
                }
                if ((position + 1) < getPagerCount()) {
                    resetMargins(position + 1);
                }

            }

            @Override
            public void a(int position,
                          float positionOffset, int positionOffsetPixels) {

                // An offset of zero means the scroll has settled on position, so the bars hidden
                // here and uiVisibilityApplied are ready for the next drag.
                if (positionOffset == 0) {
                    uiVisibilityApplied = false;

                    if (animateScroll) {
                        int lastPos = previousPosition;

                        AppTools.log("solrezo", "스크롤 완료.. : " + lastPos);

                        // The reset is centred on previousPosition, the page that was current
                        // before the last selection, which clears margins left on the pages just
                        // scrolled past.
                        resetNeighbors(lastPos);
                    }

                    WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(position);
                    f.onPageActivated();
                    f.loadContent();

                    AppTools.logDebug("solrezo", "# qqqq3-1");

                    // The resume runs only when position differs from currentPosition, so a page
                    // already marked current by the selection callback is not resumed a second
                    // time.
                    if (currentPosition == -1 || (position != currentPosition)) {
                        AppTools.logDebug("solrezo", "# qqqq3-2(resume) : " + position);

                        f.resumeFragment();
                        f.resumeMedia();
                    }

                    detailWallpaperId = f.getWallpaperId();

                    updateFavoriteButton();

                    RelativeLayout topLayout = (RelativeLayout) activity
                            .findViewById(R.id.topLayout_PAGER);
                    topLayout.setVisibility(View.GONE);

                    LinearLayout bottomLayout = (LinearLayout) activity
                            .findViewById(R.id.detailBottomLayout_PAGER);
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout bottomLayoutShadow = (RelativeLayout) activity
                            .findViewById(R.id.detailBottomShadow_PAGER);
                    bottomLayoutShadow.setVisibility(View.GONE);

                } else {
                    // 스크롤 시 애니메이션
                    if (animateScroll && positionOffsetPixels > 0) {
                        // A positive pixel offset means a drag is in progress; position is the
                        // left page of the pair being shown.
                        int currentPos = getCurrentPosition();

                        // 스크롤 될 때 사이즈가 변경되는 녀석 : 일단 그 녀석에다가 마진을 줘서 사이즈 변경을 최소화

                        // case1. currentPosition에 대해서 처리 : currentPosition이 왼쪽으로 scroll되면서 right margin에 offset값 계산해서 줘야하고, width - offset을 해서 넓이를 줄여줄 수 도 있음.
                        if (position == currentPos) {
                            WallpaperDetailFragment f_cur = (WallpaperDetailFragment) getFragmentAt(currentPos);
                            LinearLayout dummyLayout = (LinearLayout) f_cur.getRootView().findViewById(R.id.dummyLayout);

                            Resources r = getResources();

                            LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            int rightMargin = positionOffsetPixels;
                            if (rightMargin < 0) {
                                rightMargin = 0;
                            }
                            float maxMargin = ((ScrollView) f_cur.getRootView().findViewById(R.id.detailScrollView)).getWidth();
                            if (rightMargin > maxMargin) {
                                rightMargin = (int)maxMargin;
                            }
                            dummyParams.rightMargin = -rightMargin;
                            dummyLayout.setLayoutParams(dummyParams);

                            if (currentPos + 1 < getPagerCount()) {
                                WallpaperDetailFragment f_next = (WallpaperDetailFragment) getFragmentAt(currentPos + 1);
                                float imageWidth = ((ScrollView) f_next.getRootView().findViewById(R.id.detailScrollView)).getWidth();

                                LinearLayout dummyLayout_next = (LinearLayout) f_next.getRootView().findViewById(R.id.dummyLayout);

                                LinearLayout.LayoutParams dummyParams_next = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                // rightMargin is an int, so rightMargin / 2 uses integer division;
                                // an offset of 301 subtracts 150.
                                float calLeftMargin = (imageWidth / 2) - ((rightMargin) / 2);

                                if (calLeftMargin < 0) {
                                    calLeftMargin = 0;
                                }

                                dummyParams_next.leftMargin = -((int) calLeftMargin);

                                dummyLayout_next.setLayoutParams(dummyParams_next);
                            }
                        } else {
                            WallpaperDetailFragment f_cur = (WallpaperDetailFragment) getFragmentAt(currentPos);
                            float imageWidth = ((ScrollView) f_cur.getRootView().findViewById(R.id.detailScrollView)).getWidth();

                            LinearLayout dummyLayout = (LinearLayout) f_cur.getRootView().findViewById(R.id.dummyLayout);

                            Resources r = getResources();

                            LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            float leftMargin = (imageWidth) - positionOffsetPixels;
                            if (leftMargin < 0) {
                                leftMargin = 0;
                            }

                            if (leftMargin > imageWidth) {
                                leftMargin = (int)imageWidth;
                            }

                            dummyParams.leftMargin = -((int) leftMargin);
                            dummyLayout.setLayoutParams(dummyParams);


                            if (currentPos != 0) {
                                WallpaperDetailFragment f_prev = (WallpaperDetailFragment) getFragmentAt(currentPos - 1);

                                float imageWidth_prev = ((ScrollView) f_prev.getRootView().findViewById(R.id.detailScrollView)).getWidth();

                                LinearLayout dummyLayout_prev = (LinearLayout) f_prev.getRootView().findViewById(R.id.dummyLayout);

                                LinearLayout.LayoutParams dummyParams_prev = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                float calRightMargin = (imageWidth_prev / 2) - ((imageWidth_prev - positionOffsetPixels) / 2);

                                if (calRightMargin < 0) {
                                    calRightMargin = 0;
                                }

                                dummyParams_prev.rightMargin = -((int) calRightMargin);

                                dummyLayout_prev.setLayoutParams(dummyParams_prev);
                            }
                        }
                    }

                    // 처음 스크롤이 변경되었을 때, 상세 보기 UI를 바로 보이게 한다.
                    if (!uiVisibilityApplied) {
                        uiVisibilityApplied = true;

                        // 스크롤 상세 UI 항상 on
                        int currentPos = getCurrentPosition();

                        RelativeLayout topLayout = (RelativeLayout) activity
                                .findViewById(R.id.topLayout_PAGER);
                        topLayout.setVisibility(View.VISIBLE);

                        LinearLayout bottomLayout = (LinearLayout) activity
                                .findViewById(R.id.detailBottomLayout_PAGER);
                        bottomLayout.setVisibility(View.VISIBLE);
                        RelativeLayout bottomLayoutShadow = (RelativeLayout) activity
                                .findViewById(R.id.detailBottomShadow_PAGER);
                        bottomLayoutShadow.setVisibility(View.VISIBLE);

                        WallpaperDetailFragment f_cur = (WallpaperDetailFragment) getFragmentAt(currentPos);
                        f_cur.showBottomBar();

                        // The neighbours' bottom bars are also shown so they are visible as those
                        // pages slide into view.
                        if (currentPos != 0) {
                            WallpaperDetailFragment f_prev = (WallpaperDetailFragment) getFragmentAt(currentPos - 1);
                            if (f_prev != null) {
                                f_prev.showBottomBar();
                            }
                        }

                        if ((currentPos + 1) < getPagerCount()) {
                            WallpaperDetailFragment f_next = (WallpaperDetailFragment) getFragmentAt(currentPos + 1);
                            if (f_next != null) {
                                f_next.showBottomBar();
                            }
                        }
                    }
                }


            }

            @Override
            public void a(final int position) {
                AppTools.logDebug("solrezo", "# onPageSelected : " + position);
                uiVisibilityApplied = false;

                // The trailing "more" page is outside the list, so selecting it skips everything
                // here and leaves currentPosition unchanged.
                if (wallpaperDataList.size() > position) {

                    // The page being left is paused and its select-mode menu closed before the new
                    // page is activated.
                    if (currentPosition != -1) {
                        WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(currentPosition);
                        if (f != null) {
                            f.pauseFragment();
                            f.showBottomBar();
                            f.hideSelectModeMenu();
                        }
                    }

                    resetNeighbors(position);

                    WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(position);
                    if (f != null) {

                        f.onPageActivated();
                        f.loadContent();

                        AppTools.logDebug("solrezo", "# qqqq2-1");

                        if (currentPosition == -1 || (currentPosition != position)) {
                            f.resumeFragment();
                            f.resumeMedia();
                        }

                        AppTools.logDebug("solrezo", "# qqqq2-2(resume) : " + position);

                        detailWallpaperId = f.getWallpaperId();
                    }

                    updateFavoriteButton();

                    RelativeLayout topLayout = (RelativeLayout) activity
                            .findViewById(R.id.topLayout_PAGER);
                    topLayout.setVisibility(View.GONE);

                    LinearLayout bottomLayout = (LinearLayout) activity
                            .findViewById(R.id.detailBottomLayout_PAGER);
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout bottomLayoutShadow = (RelativeLayout) activity
                            .findViewById(R.id.detailBottomShadow_PAGER);
                    bottomLayoutShadow.setVisibility(View.GONE);

                    // previousPosition keeps the page that was just left, for the neighbour reset
                    // once the scroll settles.
                    previousPosition = currentPosition;
                    currentPosition = position;

                    System.gc();

                    MemoryInfo localMemoryInfo = new MemoryInfo();
                    ActivityManager localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    localActivityManager.getMemoryInfo(localMemoryInfo);
                    // The long divisions drop the remainder before widening; for example 1.5 GiB
                    // available gives 1536.
                    double availableMegs = localMemoryInfo.availMem / 1024L / 1024L;

                    AppTools.logDebug("solrezo",
                            "memory - getUsedMemorySize : "
                                    + (double) (AppTools
                                    .getUsedMemory() / 1024L / 1024L)
                                    + " / availableMegs : " + availableMegs);

                    // Selecting the start page does not grow the limit; every other selection
                    // raises it by at most one step toward the computed target.
                    if (position != startPosition) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                incrementOffscreenPageLimit();
                            }
                        });
                    }
                }

            }

            @Override
            public void b(int state) {
                // On settling, margins are reset on the item the pager reports as current, which
                // is the page being settled on.
                scrollState = state;

                int pagerNextPosition = viewPager.getCurrentItem();
                // 0: idle, 1: dragging, 2: settling
                switch (state) {
                    case 1:
                        break;
                    case 0:
                        break;
                    case 2:
                        AppTools.log("solrezo", "SCROLL_STATE_SETTLING : " + currentPosition + " : " + pagerNextPosition);

                        resetMargins(pagerNextPosition);

                        break;

                }
            }
        });  // pager listener

        // Both positions are set after setCurrentItem so later callbacks treat startPosition as
        // the page that is already current.
        viewPager.setCurrentItem(startPosition);
        previousPosition = startPosition;
        currentPosition = startPosition;

    } // onCreate

    /**
     * Shared between the scroll callbacks: cleared on settle and selection, and set by the first
     * drag frame that shows the bars.
     */
    boolean uiVisibilityApplied = false;

    int scrollState = 0;

    /**
     * Keyed by adapter position; entries are added and removed only by the adapter overrides.
     */
    private final SparseArray<Fragment> activeFragments = new SparseArray<Fragment>();

    /**
     * -1 means no page has been recorded yet; finish, onBackPressed and the page callbacks check
     * for it.
     */
    private int previousPosition = -1;

    private int currentPosition = -1;

    /**
     * Used on pause to keep only the immediate neighbours alive while the activity is in the
     * background.
     */
    void limitOffscreenPagesToOne() {
        viewPager.setOffscreenPageLimit(1);
        AppTools.logDebug("solrezo", "qq-pageLimit change to 0");
    }

    /**
     * Lists of one or fewer items get a limit of 1. Otherwise 256 MB or more of free memory, a
     * low-RAM flag or a low-end flag gives 2, and a small screen forces 1 after those checks.
     */
    void adjustOffscreenPageLimit() {
        if (wallpaperDataList.size() <= 1) {
            viewPager.setOffscreenPageLimit(1);
        } else {
            int defaultLimit = 1;
            MemoryInfo localMemoryInfo = new MemoryInfo();
            ActivityManager localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            localActivityManager.getMemoryInfo(localMemoryInfo);

            double availableMegs = localMemoryInfo.availMem / 1024L / 1024L;

            if (availableMegs >= 1024) {
                defaultLimit = 2;
            } else {
                if (availableMegs >= 512) {
                    defaultLimit = 2;
                } else {
                    if (availableMegs >= 256) {
                        defaultLimit = 2;
                    }
                }
            }

            if (AppTools.isLowRam()) {
                defaultLimit = 2;
            }

            if (AppTools.isLowEndDevice()) {
                defaultLimit = 2;
            }

            if (AppTools.isSmallScreen()) {
                defaultLimit = 1;
            }

            viewPager.setOffscreenPageLimit(defaultLimit);
            AppTools.logDebug("solrezo", "qq-pageLimit change : " + defaultLimit);
        }
    }

    /**
     * Cache for computeOffscreenPageLimit, so free memory is sampled only on the first full
     * computation.
     */
    boolean limitComputed = false;
    int computedPageLimit = 1;

    /**
     * The tiers are 1024 MB or more gives 7, 512 gives 5, 256 gives 4, and below that 3; later
     * checks override earlier ones, and shouldReduceLimit then subtracts one. For example, 2000 MB
     * free on a small screen gives 3, then 2 after the reduction.
     */
    int computeOffscreenPageLimit() {
        if (limitComputed) {
            return computedPageLimit;
        } else {
            // This early return does not set limitComputed, so a list that later grows past one
            // item is computed properly.
            if (wallpaperDataList.size() <= 1) {
                computedPageLimit = 1;
                return computedPageLimit;
            }

            MemoryInfo localMemoryInfo = new MemoryInfo();
            ActivityManager localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            localActivityManager.getMemoryInfo(localMemoryInfo);

            double availableMegs = localMemoryInfo.availMem / 1024L / 1024L;

            AppTools.logDebug("solrezo", "memory - availableMegs : " + availableMegs + " MB");

            int defaultLimit = 3;

            if (availableMegs >= 1024) {
                defaultLimit = 7;
            } else {
                if (availableMegs >= 512) {
                    defaultLimit = 5;
                } else {
                    if (availableMegs >= 256) {
                        defaultLimit = 4;
                    }
                }
            }

            final long maxMem = Runtime.getRuntime().maxMemory() / 1048576L;
            AppTools.logDebug("solrezo", "memory - RunTimeMaxMemory : " + maxMem + " MB");

            // Device flags replace the memory tier instead of capping it; for example, a low-RAM
            // flag turns 3 into 4.
            if (AppTools.isLowRam()) {
                defaultLimit = 4;
            }

            if (AppTools.isLowEndDevice()) {
                defaultLimit = 3;
            }

            if (AppTools.isSmallScreen()) {
                defaultLimit = 3;
            }

            if (AppTools.shouldReduceLimit(getApplicationContext())) {
                defaultLimit -= 1;
            }

            limitComputed = true;
            computedPageLimit = defaultLimit;

            return defaultLimit;
        }
    }

    boolean limitIncreaseDone = false;

    boolean limitSet = false;

    /**
     * Raises the limit by one per call until it reaches the target. With a target of 5 and a
     * current limit of 2, the call sets 3; once it sets 5, the work is marked done. A current
     * limit already at or above the target marks it done without changing anything.
     */
    void incrementOffscreenPageLimit() {
        if (!limitIncreaseDone) {

            if (wallpaperDataList.size() <= 1) {
                viewPager.setOffscreenPageLimit(1);
            } else {
                int limit = computeOffscreenPageLimit();
                int nowlimit = viewPager.getOffscreenPageLimit();
                AppTools.logDebug("solrezo", "qq-pageLimit - now : " + nowlimit + " / target : " + limit);
                nowlimit += 1;

                // limit > nowlimit - 1 means the target is still above the limit the pager had
                // before this call.
                if (limit > nowlimit - 1) {
                    viewPager.setOffscreenPageLimit(nowlimit);
                }
                AppTools.logDebug("solrezo", "qq-pageLimit slow inc : " + nowlimit);

                if (limit <= nowlimit) {
                    limitIncreaseDone = true;
                }
            }
        }
    }

    /**
     * Jumps straight to the target once per guard; onResume clears limitSet so each resume applies
     * it again. With one item or fewer, the guard stays unset.
     */
    void setOffscreenPageLimitOnce() {
        if (!limitSet) {
            if (wallpaperDataList.size() <= 1) {
                viewPager.setOffscreenPageLimit(1);
            } else {
                int limit = computeOffscreenPageLimit();
                viewPager.setOffscreenPageLimit(limit);
                AppTools.logDebug("solrezo", "qq-pageLimit change : " + limit);
                limitSet = true;
            }
        }
    }

    public void onDetailHidden() {
    }

    /**
     * Scans every active fragment and matches on its stored "index" rather than the map key; it
     * returns null when no fragment matches, including positions never instantiated or already
     * removed.
     */
    Fragment getFragmentAt(int position) {
        Fragment fragment = null;
        for (int i = 0; i < activeFragments.size(); i++) {
            int key = activeFragments.keyAt(i);
            fragment = activeFragments.get(key);

            if (fragment != null) {
                WallpaperDetailFragment wallpaperFragment = (WallpaperDetailFragment) fragment;
                if (wallpaperFragment.n().getInt("index") == position) {
                    break;
                } else {
                    fragment = null;
                }
            }
        }
        return fragment;
    }

    int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Compares the fragment's stored index with the pager's current item, not with the
     * currentPosition field.
     */
    boolean isSelectedFragment(Fragment fragment) {
        int currentIndex = getCurrentPosition();
        WallpaperDetailFragment f = (WallpaperDetailFragment) fragment;

        AppTools.log("solrezo", "isSelectedFragment : " + currentIndex + " / " + fragment.n().getInt("index"));

        return fragment.n().getInt("index") == currentIndex;
    }

    public void onDetailShown() {
    }

    /**
     * Covers only list positions; the trailing "more" page is not paused here.
     */
    public void pauseAllFragments() {
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(i);
            if (f != null) {
                f.pauseFragment();
            }
        }
    }

    /**
     * Calls only resumeMedia; resumeFragment is left to the page-change callbacks.
     */
    public void resumeAllFragments() {
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(i);
            if (f != null) {
                f.resumeMedia();
            }
        }
    }

    void onDataLoaded(boolean forward) {
    }

    /**
     * Must stay equal to the adapter's count so neighbour lookups do not go past the last page.
     */
    int getPagerCount() {
        if (hasMore) {
            return wallpaperCount + 1;
        } else {
            return wallpaperCount;
        }
    }

    private boolean isFavorite(String wallpaperId) {
        return FavoriteStore.isFavorite(getApplicationContext(), wallpaperId);
    }

    /**
     * Adding in search mode stores only detailWallpaperId under the solid type; otherwise it
     * stores the full record of the list entry at the pager's current item. A failed add or remove
     * shows a toast, and the button is refreshed either way.
     */
    private void updateFavorite(boolean favorite) {
        if (favorite) {
            // 즐겨찾기에 추가
            boolean insertResult = false;
            if (isSearchDetail) {
                insertResult = FavoriteStore.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", detailWallpaperId, "", "", "", "", "", "", "", "", "", "");
            } else {
                WallpaperInfo current = wallpaperDataList.get(getCurrentPosition());
                insertResult = FavoriteStore.addFavorite(
                        getApplicationContext(),
                        "CONTENTTYPE_wallpaper",
                        current.getId(),
                        current.getTitle(),
                        current.getCategory(),
                        current.getThumbnailUrl(),
                        current.getImageUrl(),
                        current.getSource(),
                        current.getWidth(),
                        current.getHeight(),
                        current.getType(),
                        current.getRegDate(),
                        current.getTag());
            }

            if (!insertResult) {
                AppTools.showToast(getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();
        } else {
            // 즐겨찾기에서 삭제
            if (isSearchDetail) {
                if (!FavoriteStore.removeFavorite(getApplicationContext(), detailWallpaperId)) {
                    AppTools
                            .showToast(getApplicationContext(), getString(R.string.fail_db_delete));
                }
            } else {
                if (!FavoriteStore.removeFavorite(getApplicationContext(), wallpaperDataList.get(getCurrentPosition()).getId())) {
                    AppTools
                            .showToast(getApplicationContext(), getString(R.string.fail_db_delete));
                }
            }
            updateFavoriteButton();
        }
    }

    void refreshFavoriteButton() {
        updateFavoriteButton();
    }

    /**
     * The favorite state comes from detailWallpaperId, and the drawable set depends on whether the
     * title background is hidden; without that view, the button is left as it is.
     */
    void updateFavoriteButton() {
        boolean isFav = isFavorite(detailWallpaperId);
        ImageView imageview = (ImageView) findViewById(R.id.detailTitleBg);

        // 이미지 제목 배경이 없으면 뒷배경이 하얀색
        if (imageview != null) {

            if (imageview.getVisibility() == View.GONE) {
                if (isFav) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
                }
            } else {
                if (isFav) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
                }
            }
        }
    }

    private void setupClickListeners() {

        // An empty listener still makes backLayout clickable, so taps on it are consumed instead
        // of reaching views underneath.
        ViewGroup backLayout = (ViewGroup) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // One listener dispatches by view id: back may show the interstitial and then finishes,
        // favorite toggles based on the current fragment's id, and every other button is only
        // logged.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.back_PAGER) {
                    // 뒤로 가기 버튼
                    AppTools.log("solrezo", "pager-back Click");

                    if (showAds) {
                        showInterstitialAd();
                    }

                    finish();
                } else if (view.getId() == R.id.detailFavorite_PAGER) {
                    // 즐겨찾기 버튼
                    int currentIndex = viewPager
                            .getCurrentItem();
                    // The toggle direction comes from the current fragment's id, while
                    // updateFavorite acts on detailWallpaperId or the current list entry.
                    String destWallpaperId = ((WallpaperDetailFragment) getFragmentAt(currentIndex)).getWallpaperId();
                    updateFavorite(!isFavorite(destWallpaperId));
                } else {
                    AppTools.log("solrezo", "qqqqqq-pager-bottom menu");
                }
            }
        };

        backButton.setOnClickListener(clickListener);

        favoriteButton.setOnClickListener(clickListener);
        setWallpaperButton.setOnClickListener(clickListener);
        setContactsButton.setOnClickListener(clickListener);
        saveWallpaperButton.setOnClickListener(clickListener);

        // Each selection image is tinted on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL;
        // returning false lets the click listener still fire.
        View selectImage1 = findViewById(R.id.setwallpaperImage1);
        selectImage1.setOnClickListener(clickListener);
        selectImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppTools.log("solrezo", "asdafasdfsdfdsf");
                ImageView view1 = (ImageView) view;
                if (view1.getDrawable() != null) {
                    AppTools.log("solrezo", "asdafasdfsdfdsf2");
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view1.getDrawable().setColorFilter(0xff770000, PorterDuff.Mode.SRC_ATOP);
                        view1.invalidate();
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        //setColorFilter 를 사용하면 다시 clearColorFilter() 를 불러야 설정된 색이 풀린다.
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                    }
                }
                return false;
            }
        });

        View selectImage2 = findViewById(R.id.setwallpaperImage2);
        selectImage2.setOnClickListener(clickListener);
        selectImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageView view1 = (ImageView) view;
                if(view1.getDrawable() != null) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view1.invalidate();
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        //setColorFilter 를 사용하면 다시 clearColorFilter() 를 불러야 설정된 색이 풀린다.
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                    }
                }
                return false;
            }
        });

        View selectImage3 = findViewById(R.id.setwallpaperImage3);
        selectImage3.setOnClickListener(clickListener);
        selectImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageView view1 = (ImageView) view;
                if(view1.getDrawable() != null) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view1.invalidate();
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        //setColorFilter 를 사용하면 다시 clearColorFilter() 를 불러야 설정된 색이 풀린다.
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Back is ignored while the current page's loading view is visible, and it first closes select
     * mode if that menu is showing; only then may it show an interstitial and finish.
     */
    @Override
    public void onBackPressed() {
        AppTools.log("solrezo", "pager-onBackPressed");

        WallpaperDetailFragment f = (WallpaperDetailFragment) WallpaperDetailNormalPagerActivity.this
                .getFragmentAt(currentPosition);

        // The checks are skipped when no page is current yet or its fragment is not instantiated.
        if (currentPosition != -1 && f != null) {
            if (f.getRootView() != null) {

                // 로딩 뷰가 있을 때는 back버튼 안눌러짐
                if (f.loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }

                // 선택 모드일 때 : 선택 모드 없애고 시작
                ViewGroup menuFilterView = (ViewGroup) f.getRootView().findViewById(
                        R.id.detailSelectModeNormalFilter);

                if (menuFilterView != null && menuFilterView.getVisibility() == View.VISIBLE) {
                    f.hideSelectModeMenu();
                    return;
                }

            }
        }

        if (showAds) {
            showInterstitialAd();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        AppTools.log("solrezo", "pager-onDestroy");

        if (adView != null) {
            adView.destroy();
        }

        // onDestroy runs on the UI thread, so runOnUiThread executes this at once, before the
        // fragments are released below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setOffscreenPageLimit(0);
                }
            }
        });

        // Every instantiated list page is paused, and all pages except the current one have their
        // resources released before the list and views are torn down.
        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(i);
            if (f != null) {

                f.pauseFragment();

                if (currentPosition != i) {
                    f.releaseResources();
                }
            }
        }

        wallpaperDataList.clear();

        ViewUtils.unbindViews(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    /**
     * The first onResume skips restoring the page limit and preparing storage, because onCreate
     * has just done that work.
     */
    boolean firstResume = true;

    @Override
    protected void onResume() {
        AppTools.log("solrezo", "pager-onResume");

        if (adView != null) {
            adView.resume();
        }

        // 즐겨찾기 버튼 set
        updateFavoriteButton();

        // Undoes onPause, which dropped the limit to one, by re-applying the computed target once.
        if (!firstResume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    limitSet = false;
                    setOffscreenPageLimitOnce();
                }
            });

            try {
                FileUtils.prepareStorage(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        firstResume = false;

        super.onResume();
    }

    boolean pendingFlag = false;

    @Override
    protected void onPause() {
        AppTools.log("solrezo", "pager-onPause");

        if (adView != null) {
            adView.pause();
        }

        // onPause runs on the UI thread, so the limit drops to one immediately, before fragments
        // are paused below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                limitOffscreenPagesToOne();
            }
        });

        for (int i = 0; i < wallpaperDataList.size(); i++) {
            WallpaperDetailFragment f = (WallpaperDetailFragment) getFragmentAt(i);
            if (f != null) {
                f.pauseFragment();

                // Non-current pages release their resources so only the visible page holds memory
                // while the activity is paused.
                if (currentPosition != i) {
                    f.releaseResources();
                }
            }
        }

        System.gc();

        super.onPause();
    }

    /**
     * Shows the out-of-memory toast, relaunches the app's launch activity with
     * FLAG_ACTIVITY_CLEAR_TOP, and always finishes; if the launch intent is null, the resulting
     * exception is only printed.
     */
    public void restartAppOnOutOfMemory() {
        AppTools.log("solrezo", "qq-outOfMemory!!");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppTools.showToast(getApplicationContext(), getString(R.string.outofmemory_msg));
            }
        });

        try {
            Intent restartIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restartIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

}
