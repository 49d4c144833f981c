/*
 * Shows a paged grid of wallpapers fetched from the server for one search filter and sort order,
 * or, when the intent asks for solid colors, a fixed grid or list of colors read from a resource
 * array. onCreate reads the intent extras and then either builds the solid color views or runs the
 * first WallpaperListTask. Scrolling moves loadOffset forward and starts a new task; each finished
 * task appends its page and sets allLoaded when a page comes back short. The fields isLoading,
 * isLoadingMore, allLoaded, loadOffset and pageSize are shared between the scroll listener,
 * reloadList and the task. Tapping an item hands a copy of the list to the detail pager through
 * WallpaperApplication, and onActivityResult takes the list back and scrolls to the index the
 * detail screen returns.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.model.SmallRowViewHolder;
import app.model.WallpaperDetail;
import crypto.util.ResponseDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import com.utils.ResponseParser;
import etc.tool.HttpClientUtils;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class WallpaperViewActivity extends Activity {

    /**
     * Application object used to register this activity, to supply the secret key for decoding
     * responses, and to pass lists to and from the detail screen.
     */
    private WallpaperApplication app;
    private Activity activity;
    /**
     * Device tier string from WallpaperUtils.getDeviceTier. It is compared with "sd_device",
     * "hd_device" and "qhd_device" to choose page sizes, row heights and image URLs.
     */
    private String deviceType;

    // ── AdMob ────────────────────────────────────────
    private AdView adView;

    // ── View 모드 ─────────────────────────────────
    private final int viewNormal      = 0;
    /**
     * viewNormal and viewSolidColor are stored in sortOrder in solid color mode: 0 shows the color
     * grid and 1 shows the color list. Because sortNewest is also 0, setupSolidColorViews leaves
     * the grid marked as the current view.
     */
    private final int viewSolidColor  = 1;
    /**
     * Set by readIntentExtras for "&category=" searches. showSortDialog branches on it when it
     * builds and maps the sort labels.
     */
    private boolean isCategory = false;
    private boolean isSearchType = false;

    // ── 레이아웃 ─────────────────────────────────
    /** 일반 리스트 컨테이너 */
    private RelativeLayout viewLayout;

    /** 단색 그리드 컨테이너 — RelativeLayout */
    private RelativeLayout solid3Layout;

    /** 단색 리스트 컨테이너 — RelativeLayout */
    private RelativeLayout solidLayout;

    /** 데이터 없음 안내 컨테이너 */
    private RelativeLayout noDataLayout;

    // ── Top Bar ───────────────────────────────────
    private Button backButton;
    private TextView titleText;
    private Button sortButton;

    // ── Grid ──────────────────────────────────────
    private LinearLayout adLayout;
    private GridView wallpaperGrid;
    private WallpaperGridAdapter wallpaperAdapter;

    private ListView solidList;
    private SolidColorListAdapter solidListAdapter;

    private GridView solidGrid;
    private SolidColorGridAdapter solidGridAdapter;

    // ── 데이터 ────────────────────────────────────
    private ArrayList<String> colors;
    private ArrayList<WallpaperDetail> wallpapers;
    /**
     * Request code for the detail pager. onActivityResult acts only on this code.
     */
    private final static int REQ_CODE_REQUEST_DETAILVIEW_EXIT = 2100;
    /**
     * Written on the background thread in doInBackground. It first holds the raw response and then
     * the decoded text that is passed to listParser.
     */
    private String responseText;
    /**
     * tagSearchId is appended after searchType for the id-based types (category, color, tag,
     * byauthor). For any other type, searchKeyword is URL-encoded and appended instead.
     */
    private String tagSearchId;
    private String searchType;
    private String searchKeyword;
    /** Intent extra "tag_name" — 카테고리·태그명 표시용 */
    private String tagName;

    /** Intent extra "tag_contents_type" */
    private String contentsType;

    /** Intent extra "tag_solid_color" — 단색 리스트 모드 */
    private boolean solidColorMode;
    /**
     * One parser is reused for every page. After each successful parse, onPostExecute appends
     * getItems() to wallpapers.
     */
    private ResponseParser listParser; // 응답 데이터 파서
    private WallpaperListTask listTask; // 이미지 리스트 레코드 읽기
    private ProgressBar loadingProgress;
    private Dialog loadingDialog;
    /**
     * The first request uses 18 items. Each scroll load then sets pageSize to 18 or 24 by device
     * tier, and reloadList puts it back to this default.
     */
    private final int defaultPageSize = 18;
    private int pageSize = defaultPageSize;
    /**
     * Value sent as the start parameter. Each scroll load adds the previous pageSize to it before
     * sending.
     */
    private int loadOffset = 0;
    /**
     * isLoading guards the end-of-list trigger and isLoadingMore guards the earlier prefetch
     * trigger, which also waits while an end-of-list load runs. allLoaded stops both once a short
     * page arrives.
     */
    private boolean isLoading = false;
    private boolean allLoaded = false;
    private boolean isLoadingMore = false;
    /**
     * Sort codes that doInBackground turns into ?sort= values. The numbers follow no order: the
     * day sort is 99, while week, month, popular and random are 1 to 4.
     */
    private final int sortNewest        = 0;
    private final int sortPopular       = 3;
    private final int sortPopularDay    = 99;
    private final int sortPopularWeek   = 1;
    private final int sortPopularMonth = 2;
    private final int sortRandom = 4;
    /**
     * Starts at 1, which is sortPopularWeek. readIntentExtras may replace it with the configured
     * default.
     */
    private int sortOrder = 1;
    private List<String> syncIds = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Number of columns last set on a grid: 2 on low resolution devices and 3 on large screen
     * layouts. The large screen check runs last, so it wins when both apply.
     */
    private int columnCount = 3;

    // ─────────────────────────────────────────────
    // onCreate
    // ─────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The banner loads only when both AppConfig flags are set. Otherwise the view is hidden
        // and the field is nulled, so onResume, onPause and onDestroy skip the ad calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        if (AppConfig.pendingFlag && AppConfig.showBannerAdListView) {
            adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView = (AdView) this.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            adView = null;
        }

        // deviceType must be set before any adapter binds a row, because getView and the scroll
        // listener compare it without a null check.
        deviceType = WallpaperUtils.getDeviceTier(getApplicationContext());
        activity = this;
        app = (WallpaperApplication) getApplication();
        app.addActivity(activity);

        // The loading dialog is built with the activity field, so this call must come after
        // activity is assigned above.
        createLoadingDialog();
        // The order of these calls matters. initViews creates the views and the first listTask,
        // setupListeners attaches to those views, and readIntentExtras writes titleText and may
        // call finish when searchType is missing.
        initViews();
        setupListeners();
        readIntentExtras();
        if (isFinishing()) return;
        // Server settings are loaded before the first task runs, so doInBackground can read
        // AppConfig.serverUrl.
        AppConfig.loadAdConfig(getApplicationContext());
        AppConfig.loadServerUrl(getApplicationContext());
        AppConfig.loadDataServer(getApplicationContext());

        // Swipe refresh is turned off for solid colors because the color list is local and never
        // reloads.
        if (solidColorMode) {
            // Solid colors mode
            getRefreshLayout().setEnabled(false);
            isSolidColorView = true;
            setupSolidColorViews();
        } else {
            getRefreshLayout().setEnabled(true);
            isSolidColorView = false;
            if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
                // Runs the task created in initViews with offset 0 and the default 18 items. An
                // AsyncTask instance can execute only once, so later loads go through
                // startListTask, which creates a new one.
                listTask.execute();
            } else {
                WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
            }
        }
        // Writes a fixed marker to the log once setup completes.
        WallpaperUtils.logError("acmewall", "init-6");
    }


    /**
     * Assigned in setupRefreshLayout during initViews and returned by getRefreshLayout, which
     * onCreate uses only after initViews.
     */
    SwipeRefreshLayout refreshLayout = null;
    boolean isSolidColorView = false;
    /**
     * Keyed by grid position. It records positions already queued for preloading, so getView's
     * periodic preload does not queue the same index twice.
     */
    private final SparseArray<PreloadMarker> preloadedPositions = new SparseArray<>();
    /**
     * Empty class whose instances serve only as non-null values in preloadedPositions.
     */
    private class PreloadMarker { }

    private void initViews() {
        // ── AdMob ──
        adLayout = (LinearLayout) findViewById(R.id.adLayout);

        // ── TopBar ──
        backButton = (Button) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.viewpageTitle);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

        // ── Parsers / AsyncTasks ──
        listParser = new ResponseParser();
        // The first task is created here so onCreate can execute it directly. Every later load
        // replaces it through startListTask.
        listTask = new WallpaperListTask();

        // ── 데이터 ──
        wallpapers = new ArrayList<WallpaperDetail>();

        // ── 일반 GridView ──
        wallpaperGrid = (GridView) findViewById(R.id.viewpageGridView);
        // The adapter reads the wallpapers field on every call, so replacing the list in
        // setWallpapers needs no new adapter.
        wallpaperAdapter = new WallpaperGridAdapter(R.layout.row_grid);
        wallpaperGrid.setAdapter(wallpaperAdapter);

        // ── Sort 버튼 ──
        sortButton = (Button) findViewById(R.id.viewpageSort);

        // ── 레이아웃 컨테이너 ──
        viewLayout = (RelativeLayout) findViewById(R.id.viewLayout);
        solid3Layout = (RelativeLayout) findViewById(R.id.solid3Layout);
        solidLayout = (RelativeLayout) findViewById(R.id.solidLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
        noDataText = (TextView) findViewById(R.id.noDataText);

        // setupRefreshLayout resolves colors with the activity field, which onCreate sets before
        // calling initViews.
        setupRefreshLayout();
    }

    private TextView noDataText;

    // ─────────────────────────────────────────────
    // 리스너
    // ─────────────────────────────────────────────

    private void reloadIfIdle() {
        // A visible progress bar means a foreground load is running, because onPreExecute shows it
        // only for loads that are neither prefetches nor swipe refreshes. In that case the refresh
        // is skipped, and the running task's onPostExecute stops the swipe spinner. This runs on
        // the thread from startRefreshThread, so the reload itself is posted to the UI thread.
        if (loadingProgress.getVisibility() == View.VISIBLE) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        });
    }

    private void showSortDialog() {
        // In solid color mode the dialog switches between the color grid and the color list
        // instead of sorting. The choice is stored in sortOrder as viewNormal or viewSolidColor.
        if (solidColorMode) {
            final String[] categoryNames = new String[2];
            String[] tmpCategory = new String[2];
            tmpCategory[0] = getString(R.string.view_normal);
            tmpCategory[1] = getString(R.string.view_solidcolor_list);
            System.arraycopy(tmpCategory, 0, categoryNames, 0, 2);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.view_title));
            builder.setItems(categoryNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    int previouse = sortOrder;
                    if (which == 0) { // Normal
                        sortOrder = viewNormal;
                    } else if (which == 1) { // Solid Color
                        sortOrder = viewSolidColor;
                    }

                    // Picking the view that is already shown changes nothing.
                    if (previouse == sortOrder)
                        return;

                    // Both solid views exist here, because setupSolidColorViews creates them
                    // whenever solidColorMode is true. Resetting both to the top keeps the two
                    // views aligned after a switch.
                    solidGrid.setSelection(0);
                    solidList.setSelection(0);
                    if (sortOrder == viewNormal) {
                        // Normal
                        solid3Layout.setVisibility(View.VISIBLE);
                        solidLayout.setVisibility(View.GONE);
                    } else {
                        // Solid Color
                        solid3Layout.setVisibility(View.GONE);
                        solidLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            builder.show();
        } else {
            // Builds six labels and marks the current sort with " *". Their order does not follow
            // the numeric codes. For example, the default sortOrder of 1 (week) marks index 2,
            // while index 1 is the day sort, code 99.
            final String[] categoryNames;
            if (isCategory) {
                String[] tmpCategory = new String[6];
                tmpCategory[0] = getString(R.string.sort_newest) + (sortOrder == sortNewest ? " *" : "");
                tmpCategory[1] = getString(R.string.sort_popular_day) + (sortOrder == sortPopularDay ? " *" : "");
                tmpCategory[2] = getString(R.string.sort_popular_week) +  (sortOrder == sortPopularWeek ? " *" : "");
                tmpCategory[3] = getString(R.string.sort_popular_month) +  (sortOrder == sortPopularMonth ? " *" : "");
                tmpCategory[4] = getString(R.string.sort_popular) + (sortOrder == sortPopular ? " *" : "");
                tmpCategory[5] = getString(R.string.sort_random) +  (sortOrder == sortRandom ? " *" : "");
                categoryNames = new String[6];
                System.arraycopy(tmpCategory, 0, categoryNames, 0, 6);
            } else {
                String[] tmpCategory = new String[6];
                tmpCategory[0] = getString(R.string.sort_newest) + (sortOrder == sortNewest ? " *" : "");
                tmpCategory[1] = getString(R.string.sort_popular_day) + (sortOrder == sortPopularDay ? " *" : "");
                tmpCategory[2] = getString(R.string.sort_popular_week) +  (sortOrder == sortPopularWeek ? " *" : "");
                tmpCategory[3] = getString(R.string.sort_popular_month) +  (sortOrder == sortPopularMonth ? " *" : "");
                tmpCategory[4] = getString(R.string.sort_popular) + (sortOrder == sortPopular ? " *" : "");
                tmpCategory[5] = getString(R.string.sort_random) +  (sortOrder == sortRandom ? " *" : "");
                categoryNames = new String[6];
                System.arraycopy(tmpCategory, 0, categoryNames, 0, 6);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.sort_title));

            builder.setItems(categoryNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Maps the tapped index back to a sort code in the same order as the labels
                    // above.
                    int previouse = sortOrder;
                    if (isCategory) {
                        if (which == 0) { // Newest
                            sortOrder = sortNewest;
                        } else if (which == 1) { // Popular Day
                            sortOrder = sortPopularDay;
                        } else if (which == 2) { // Popular week
                            sortOrder = sortPopularWeek;
                        } else if (which == 3) { // Popular month
                            sortOrder = sortPopularMonth;
                        } else if (which == 4) { // Popular
                            sortOrder = sortPopular;
                        } else if (which == 5) { // Random
                            sortOrder = sortRandom;
                        }
                    } else {
                        if (which == 0) { // Newest
                            sortOrder = sortNewest;
                        } else if (which == 1) { // Popular Day
                            sortOrder = sortPopularDay;
                        } else if (which == 2) { // Popular Week
                            sortOrder = sortPopularWeek;
                        } else if (which == 3) { // Popular Month
                            sortOrder = sortPopularMonth;
                        } else if (which == 4) { // Popular
                            sortOrder = sortPopular;
                        } else if (which == 5) { // Random
                            sortOrder = sortRandom;
                        }
                    }

                    // Re-selecting the current sort does not reload.
                    if (previouse == sortOrder) {
                        return;
                    }

                    // A new sort returns the grid to the top and reloads from offset 0 through
                    // reloadList, which also clears the paging flags.
                    wallpaperGrid.setSelection(0);
                    reloadList();
                }

            });
            // The dialog closes on back or on an outside touch without changing sortOrder.
            final AlertDialog categories = builder.create();
            categories.setCancelable(true);
            categories.setCanceledOnTouchOutside(true);
            categories.show();
        }
    }

    /**
     * A pull shows the accent and primary colors and then calls startRefreshThread. Whether
     * pulling is allowed is set in onCreate by the view mode.
     */
    private void setupRefreshLayout() {
        SwipeRefreshLayout swiperefresh = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.accent) , ContextCompat.getColor(activity,
                R.color.primary));

        refreshLayout = swiperefresh;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshThread();
            }
        });
    }
    /**
     * Safe to call from any thread, because both refreshes are posted to the UI thread.
     */
    public void notifyAdapters() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wallpaperAdapter.notifyDataSetChanged();
                solidGridAdapter.notifyDataSetChanged();
            }
        });
    }
    public SwipeRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }
    /**
     * Jumps to the index returned by the detail screen. In solid color mode the grid and the list
     * both move, since either one may be the visible view.
     */
    public void scrollToPosition(final int position) {
        if (solidColorMode) {
            final GridView gridView = (GridView) findViewById(R.id.viewpageSolidColorGridView);
            // A zero-distance smooth scroll stops any fling in progress, so the posted jump is not
            // overridden. Posting waits until pending layout has run.
            gridView.smoothScrollBy(0,0);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    WallpaperUtils.ensureGridItemVisible(gridView, position);
                }
            });

            final ListView listView = (ListView) findViewById(R.id.solidColorListView);
            listView.smoothScrollBy(0,0);
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        } else {
            final GridView gridView = (GridView) findViewById(R.id.viewpageGridView);
            gridView.smoothScrollBy(0,0);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    WallpaperUtils.ensureGridItemVisible(gridView, position);
                }
            });
        }
    }
    /**
     * Starts reloadIfIdle on a new thread. reloadIfIdle checks the progress bar there and then
     * hands the actual reload back to the UI thread.
     */
    private void startRefreshThread() {
        Thread curThread = new Thread(new Runnable() {
            public void run() {
                reloadIfIdle();
            }
        });
        curThread.start();
    }

    /**
     * Replaces the list with one handed back from the detail screen and sets loadOffset one page
     * short of its size, since the next scroll adds pageSize before it asks; for example, 42 items
     * with pageSize 24 give loadOffset 18, so the next page starts at 42. Ignored in solid color
     * mode. Null input leaves an empty list.
     */
    public void setWallpapers(ArrayList<WallpaperDetail> wallpaperData) {
        // The solid color list is fixed, so lists returned from the detail screen are ignored in
        // that mode.
        if (solidColorMode) return;
        if (wallpapers != null) {
            wallpapers.clear();
            wallpapers = null;
        }
        // The adapter reads this field on every call. The new list is therefore shown the next
        // time the adapter is notified, for example in onResume, which follows onActivityResult.
        wallpapers = new ArrayList<WallpaperDetail>();
        wallpapers.clear();
        if (wallpaperData != null) {
            wallpapers.addAll(wallpaperData);
        }
        loadOffset = wallpapers.size() - pageSize;
    }

    /**
     * The back button and onBackPressed both end here. The Glide memory cache is cleared before
     * the activity closes, and the exit animation is applied afterward.
     */
    @Override
    public void finish() {
        GlideHelper.get(activity).clearMemory();
        System.gc();
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * One click listener serves both top bar buttons and branches on the view id.
     */
    private void setupListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.back) {
                    System.gc();
                    finish();
                } else if (id == R.id.viewpageSort) {
                    showSortDialog();
                }
            }
        };

        backButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);

        wallpaperGrid.setOnScrollListener(new GridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Once a short page has arrived, neither the end-of-list trigger nor the prefetch
                // trigger runs.
                if (allLoaded) return; // 더 불러올 데이터 없음

                // ── 페이지네이션 ──
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    // The end-of-list trigger fires when the last row is on screen. For example,
                    // with 36 items and 12 visible, it fires once firstVisibleItem reaches 24. If
                    // a prefetch is already running, only the progress bar is shown and isLoading
                    // stays true; the prefetch's onPostExecute hides the bar and clears the flags.
                    if (totalItemCount != 0 && !isLoading) {
                        isLoading = true;
                        if (isLoadingMore) {
                            loadingProgress.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The offset grows by the size of the previous page before pageSize is
                        // recalculated. For example, 0 plus the first 18 gives 18. If pageSize
                        // then becomes 24, the next step gives 42. setWallpapers relies on this
                        // ordering.
                        loadOffset = loadOffset + pageSize;

                        // Page size rule: 18 for the sd and hd tiers and 24 for the others. A low
                        // resolution device always gets 24.
                        if(deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        }else {
                            pageSize = 24;
                        }
                        if(WallpaperUtils.isLowResDevice(getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();
                        // Holds off the prefetch below, which would otherwise cancel this request
                        // and ask for the page after it, skipping this one.
                        isLoadingMore = true;
                    }
                }

                // 끝에 가까워지면 다음 페이지를 미리 불러옴
                if (firstVisibleItem >= totalItemCount - visibleItemCount - 12 ||
                        totalItemCount >= 100 && firstVisibleItem >= totalItemCount - visibleItemCount - 24) {
                    // The prefetch fires within 12 items of the end, or within 24 once the grid
                    // holds 100 or more. For example, with 18 items and 12 visible, 18 - 12 - 12 =
                    // -6, so the second page is requested on the first onScroll call. With 120
                    // items and 12 visible, it fires at firstVisibleItem 84. It never starts while
                    // another prefetch is running.
                    if (totalItemCount != 0 && !isLoadingMore) {
                        isLoadingMore = true;
                        loadOffset = loadOffset + pageSize;
                        if(deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        }else {
                            pageSize = 24;
                        }
                        if(WallpaperUtils.isLowResDevice(getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();
                    }
                }
            }
        });

        wallpaperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The pager path hands over the whole list and asks for a result. The other path
                // hands over only the tapped item and does not wait for a result. Both paths first
                // clear Glide's memory cache when the heap is under 256 MB.
                if (AppConfig.enableDetailPager != 0 && WallpaperUtils.supportsHighMemoryEffects(activity)) {
                    if(WallpaperUtils.isHeapUnder256Mb()) {
                        GlideHelper.get(activity).clearMemory();
                    }
                    final Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", position);		// 아이템 위치
                    // tag_detail_id carries the thumbnail path, tag_width getImageWidth and
                    // tag_height getImageHeight of the tapped item.
                    intent.putExtra("tag_detail_id", wallpapers.get(position).getWallpaperId());	// 썸네일 path
                    intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
                    intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());
                    final WallpaperApplication controller = (WallpaperApplication) getApplication();
                    // Each item is copied field by field into a new WallpaperDetail, so only the
                    // id, the size and the image URLs listed here reach the detail screen.
                    ArrayList<WallpaperDetail> items = new ArrayList<WallpaperDetail>();
                    for (int i = 0; i < wallpapers.size(); i++) {
                        WallpaperDetail w = wallpapers.get(i);
                        WallpaperDetail newItem = new WallpaperDetail();
                        newItem.setWallpaperId(w.getWallpaperId());
                        newItem.setImageWidth(w.getImageWidth());
                        newItem.setImageHeight(w.getImageHeight());
                        newItem.setCrop180Url(w.getCrop180Url());
                        newItem.setCrop240Url(w.getCrop240Url());
                        newItem.setCrop360Url(w.getCrop360Url());
                        newItem.setCrop480Url(w.getCrop480Url());
                        newItem.setSmallUrl(w.getSmallUrl());
                        newItem.setMediumUrl(w.getMediumUrl());
                        newItem.setLargeUrl(w.getLargeUrl());
                        newItem.setLarge480Url(w.getLarge480Url());
                        newItem.setLarge1080Url(w.getLarge1080Url());
                        items.add(newItem);
                    }
                    // The list goes to the detail screen through the application object rather
                    // than as intent extras.
                    controller.setWallpapers(items);
                    String searchWhere;
                    StringBuilder strPreUrl = new StringBuilder();
                    // The tapped thumbnail is attached only on devices that are neither low
                    // resolution nor large screen layouts. Only a BitmapDrawable can supply a
                    // bitmap here.
                    if (!WallpaperUtils.isLowResDevice(activity.getApplicationContext())
                            && !WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                        Bitmap bit = null;
                        // 선택된 이미지뷰의 Drawable을 직접 사용
                        ImageView iv = (ImageView) v.findViewById(R.id.rowImage);
                        if (iv.getDrawable() instanceof BitmapDrawable) {
                            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
                            bit = drawable.getBitmap();
                        }
                        if (bit != null) {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            bit.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                            byte[] b = bs.toByteArray();
                            // The thumbnail is compressed as JPEG at quality 85. It is attached
                            // only when the result is under 204800 bytes, which keeps the intent
                            // well below the binder transaction size limit.
                            if (b != null && b.length < 200 * 1024) {
                                intent.putExtra("bitmapbytes", b);
                            }
                        }
                    }
                    // While more pages remain, the detail screen receives "more" and a query
                    // string. The string is built like the one in doInBackground but without the
                    // server path and without start or count.
                    if (!allLoaded) {
                        intent.putExtra("more", 1);
                        if (sortOrder == sortNewest)
                            strPreUrl.append("?sort=newest");
                        else if (sortOrder == sortPopular)
                            strPreUrl.append("?sort=popular");
                        else if (sortOrder == sortPopularDay)
                            strPreUrl.append("?sort=popularday");
                        else if (sortOrder == sortPopularWeek)
                            strPreUrl.append("?sort=popularweek");
                        else if (sortOrder == sortPopularMonth)
                            strPreUrl.append("?sort=popularmonth");
                        else if (sortOrder == sortRandom)
                            strPreUrl.append("?sort=random");
                        if (searchType.equals("&category=") || searchType.equals("&color=") || searchType.equals("&tag=") || searchType.equals("&byauthor=")) {
                            searchWhere = searchType;
                            searchWhere += tagSearchId;
                            strPreUrl.append(searchWhere);
                        } else {
                            try {
                                // Keyword searches are URL-encoded as UTF-8. If encoding throws,
                                // the filter is left out and only the sort part is sent.
                                searchWhere = searchType + URLEncoder.encode(searchKeyword, "utf-8");
                                strPreUrl.append(searchWhere);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.putExtra("searchPreURL", strPreUrl.toString());
                    }
                    // Started for a result, so onActivityResult can take back the list the pager
                    // may have extended and scroll to the index it returns.
                    startActivityForResult(intent, REQ_CODE_REQUEST_DETAILVIEW_EXIT);
                    overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                } else {
                    if(WallpaperUtils.isHeapUnder256Mb()) {
                        GlideHelper.get(activity).clearMemory();
                    }
                    final Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", position);		// 아이템 위치
                    intent.putExtra("tag_detail_id", wallpapers.get(position).getWallpaperId());	// 썸네일 path
                    intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
                    intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());
                    final WallpaperApplication controller = (WallpaperApplication) getApplication();
                    ArrayList<WallpaperDetail> items = new ArrayList<WallpaperDetail>();
                    WallpaperDetail w = wallpapers.get(position);
                    WallpaperDetail newItem = new WallpaperDetail();
                    newItem.setWallpaperId(w.getWallpaperId());
                    newItem.setImageWidth(w.getImageWidth());
                    newItem.setImageHeight(w.getImageHeight());
                    newItem.setCrop180Url(w.getCrop180Url());
                    newItem.setCrop240Url(w.getCrop240Url());
                    newItem.setCrop360Url(w.getCrop360Url());
                    newItem.setCrop480Url(w.getCrop480Url());
                    newItem.setSmallUrl(w.getSmallUrl());
                    newItem.setMediumUrl(w.getMediumUrl());
                    newItem.setLargeUrl(w.getLargeUrl());
                    newItem.setLarge480Url(w.getLarge480Url());
                    newItem.setLarge1080Url(w.getLarge1080Url());
                    items.add(newItem);
                    controller.setWallpapers(items);
                    if (!WallpaperUtils.isLowResDevice(activity.getApplicationContext())
                            && !WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                        Bitmap bit = null;
                        // 선택된 이미지뷰의 Drawable을 직접 사용
                        ImageView iv = (ImageView) v.findViewById(R.id.rowImage);
                        if (iv.getDrawable() instanceof BitmapDrawable) {
                            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
                            bit = drawable.getBitmap();
                        }

                        if (bit != null) {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            bit.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                            byte[] b = bs.toByteArray();
                            if (b != null && b.length < 200 * 1024) {
                                intent.putExtra("bitmapbytes", b);
                            }
                        }
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }
            }
        });
    }
    /**
     * Must run on the UI thread because it touches views. When online, it clears the list and
     * every paging flag and then fetches from offset 0 with the default page size. When offline,
     * the current list stays, the swipe spinner stops and an error toast is shown.
     */
    private void reloadList() {
        if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
            wallpaperGrid.setSelection(0);
            loadOffset = 0;
            pageSize = defaultPageSize;
            isLoading = false;
            allLoaded = false;
            isLoadingMore = false;
            wallpapers.clear();
            // The grid is told the list is empty right away, so it holds no positions beyond the
            // cleared data while the new page loads.
            wallpaperAdapter.notifyDataSetChanged();
            startListTask();
        } else {
            stopRefreshing();
            WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
        }
    }
    /**
     * Does nothing when swipe refresh is disabled, as it is in solid color mode.
     */
    private void startRefreshing() {
        SwipeRefreshLayout swiperefresh = ((SwipeRefreshLayout)findViewById(R.id.swiperefresh));
        if(swiperefresh.isEnabled() == false){
            return;
        }
        swiperefresh.setRefreshing(true);
    }

    private void stopRefreshing() {
        if (((SwipeRefreshLayout)findViewById(R.id.swiperefresh)).isRefreshing()) {
            ((SwipeRefreshLayout)findViewById(R.id.swiperefresh)).setRefreshing(false);
        }
    }

    // ─────────────────────────────────────────────
    // 리스트 데이터 로딩
    // ─────────────────────────────────────────────

    private void startListTask() {
        // Cancels the running task with an interrupt before starting a new one. A cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so its page is dropped and its flag
        // resets do not run; the new task's onPostExecute resets them instead.
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }
        listTask = new WallpaperListTask();
        listTask.execute();
    }

    /**
     * Fetches one page using sortOrder, the search filter, loadOffset and pageSize, and returns a
     * status string. onPostExecute appends the page, updates the paging flags and shows errors or
     * the empty state.
     */
    private class WallpaperListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // execute() calls onPreExecute synchronously on the calling thread. The end-of-list
            // path sets isLoadingMore only after startListTask, so its load shows the progress
            // bar, while a prefetch sets the flag first and stays hidden.
            if (!isLoadingMore && !((SwipeRefreshLayout)findViewById(R.id.swiperefresh)).isRefreshing()) { loadingProgress.setVisibility(View.VISIBLE); }
            System.gc();
            // The column count is set before every load: 2 on low resolution devices and 3 on
            // large screen layouts, with the large screen check applied last.
            if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
                wallpaperGrid.setNumColumns(2);
                columnCount = 2;
            }
            if (WallpaperUtils.isLargeScreenLayout(getApplicationContext())) {
                wallpaperGrid.setNumColumns(3);
                columnCount = 3;
            }
        }

        @Override
        protected String doInBackground(String... args) {
            WallpaperUtils.logError("acmewall", "doInBackground");
            // Example result: serverUrl + "getlist.php?sort=popularweek&tag=" + tagSearchId +
            // "&start=18&count=24". Any sortOrder that matches none of these codes adds no sort
            // parameter.
            StringBuilder url = new StringBuilder();
            url.append(AppConfig.serverUrl);
            url.append("getlist.php");
            if (sortOrder == sortNewest)
                url.append("?sort=newest");
            else if (sortOrder == sortPopular)
                url.append("?sort=popular");
            else if (sortOrder == sortPopularDay)
                url.append("?sort=popularday");
            else if (sortOrder == sortPopularWeek)
                url.append("?sort=popularweek");
            else if (sortOrder == sortPopularMonth)
                url.append("?sort=popularmonth");
            else if (sortOrder == sortRandom)
                url.append("?sort=random");
            // search type check
            if (searchType.equals("&category=") || searchType.equals("&color=") || searchType.equals("&tag=") || searchType.equals("&byauthor=")) {
                url.append(searchType);
                url.append(tagSearchId);
            } else {
                try {
                    url.append(searchType + URLEncoder.encode(searchKeyword, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // A failed keyword encoding is reported as "decode_error", which onPostExecute
                    // only logs.
                    return "decode_error";
                }
            }
            // item offset, count
            url.append("&" + "start" + "=" + loadOffset);
            // Both values are read here on the background thread, at the moment the request is
            // built.
            url.append("&" + "count" + "=" + pageSize);
            WallpaperUtils.logInfo("acmewall", "url : " + url.toString());

            // Either an exact "error" reply or any reply containing "network_error" is reported as
            // a network failure.
            responseText = HttpClientUtils.requestPostWithFallback(url.toString());

            if (responseText.equals("error")) {
                return "network_error";
            }
            if (responseText.contains("network_error")) {
                return "network_error";
            }
            try {
                // The response is decoded with the application's secret key. Any exception becomes
                // "decode_error".
                responseText = ResponseDecoder.decode(responseText, app.getSecretKey());
            } catch (Exception e) {
                e.printStackTrace();
                return "decode_error";
            }
            // "result_ok" only when the parser accepts the decoded text. Otherwise the status is
            // "JSON_PARSER_ERROR", which onPostExecute just logs.
            if (listParser.parseSimpleItems(responseText)) {
                return "result_ok";
            }
            return "JSON_PARSER_ERROR";
        }

        @Override
        protected void onProgressUpdate(Void... v) {
        }

        @Override
        protected void onPostExecute(String jsonPage) {

            // The progress bar is hidden whatever the outcome. The dialog is dismissed only while
            // it is showing and the activity is not finishing.
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
            loadingProgress.setVisibility(View.GONE);

            if (jsonPage.equals("result_ok")) {
                // When preloading is enabled and the heap is not low, up to the first 12 items of
                // the new page are fetched into Glide's disk cache at low priority, without
                // filling the memory cache.
                if (AppConfig.preloading && !WallpaperUtils.isLowHeapMemory()) {
                    for (int i = 0; i < 12; i++) {
                        if (i < listParser.getItems().size()) {
                            String strUrl = WallpaperUtils.getDeviceImageSize(listParser.getItems().get(i), deviceType, getApplicationContext());
                            if(deviceType.equals("sd_device")  || deviceType.equals("hd_device")) {
                                Glide.with(activity)
                                        .load(strUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();
                            } else {
                                Glide.with(activity)
                                        .load(strUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();
                            }
                        } else
                            break;
                    }
                }
                // A second preload pass for up to 12 items. It runs only when preloading2 is set,
                // the heap is at least 256 MB, the tier is not sd and the device is low
                // resolution.
                if (AppConfig.preloading2 && !WallpaperUtils.isHeapUnder256Mb()
                        && !deviceType.equals("sd_device")
                        && WallpaperUtils.isLowResDevice(getApplicationContext())) {
                    for (int i = 0; i < 12; i++) {
                        if (i < listParser.getItems().size()) {
                            String strUrl = WallpaperUtils.getDeviceImageSize(listParser.getItems().get(i), deviceType, getApplicationContext());
                            if(deviceType.equals("sd_device")  || deviceType.equals("hd_device")) {
                                Glide.with(activity)
                                        .load(strUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();
                            } else {
                                Glide.with(activity)
                                        .load(strUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();
                            }
                        } else
                            break;
                    }
                }
                // The page is appended to the existing list.
                wallpapers.addAll(listParser.getItems());
                // With 18 or fewer items, typically the first page, the grid is invalidated and
                // moved to the top. Larger lists are only notified, so the scroll position stays.
                if (wallpapers.size() <= 18) {
                    wallpaperAdapter.notifyDataSetInvalidated();
                    wallpaperGrid.setSelection(0);
                }else
                    wallpaperAdapter.notifyDataSetChanged();

                // A page shorter than pageSize ends paging. For example, 10 items with pageSize 24
                // sets allLoaded. A full page clears isLoading so the end-of-list trigger can fire
                // again.
                if(listParser.getItems().size() < pageSize) allLoaded = true;
                else isLoading = false;
                // An empty result on a first page shows the no-data layout. The category message
                // is used for id-based filters and the search message for the others.
                if (wallpapers.size() == 0) {
                    if (searchType.equals("&category=") || searchType.equals("&color=") || searchType.equals("&tag=") || searchType.equals("&byauthor=")) {
                        noDataText.setText(getString(R.string.nodata_category));
                    } else {
                        noDataText.setText(getString(R.string.nodata_search));
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure isLoading is cleared so the next end-of-list scroll can try again. A
                // network failure shows a different message depending on whether the device is
                // still connected.
                isLoading = false;
                if (jsonPage.equals("network_error")) {
                    if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
                        WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }
                WallpaperUtils.logError("acmewall", "에러 발생. " + jsonPage);
            }
            // Runs for every outcome that reaches onPostExecute. It ends the swipe spinner and
            // allows the next prefetch.
            isLoadingMore = false;
            stopRefreshing();
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }
    }

    // ─────────────────────────────────────────────
    // Grid / List Adapters
    // ─────────────────────────────────────────────

    private class ThumbnailLoadTask extends AsyncTask<SmallRowViewHolder,Void,SmallRowViewHolder> {

        /**
         * Each bound grid row starts one of these to look up favorite status off the UI thread.
         * The result is applied only if the holder still shows the same position, because the grid
         * recycles row views.
         */
        int position = 0;
        SmallRowViewHolder holder = null;
        /**
         * One-element array written by doInBackground and read by onPostExecute.
         */
        boolean[] loadedFlags = new boolean[1];
        /**
         * Read from wallpapers on the UI thread in onPreExecute. It stays null when the position is
         * out of range.
         */
        String thumbnailPath = null;
        public ThumbnailLoadTask(int position, SmallRowViewHolder holder){
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected SmallRowViewHolder doInBackground(SmallRowViewHolder... params) {
            SmallRowViewHolder model = null;
            // A missing holder yields null and no lookup. A null thumbnailPath leaves the flag
            // false, so the mark stays hidden.
            if(params[0] == null){
                return model;
            }
            model = params[0];
            Context context = activity.getApplicationContext();
            loadedFlags[0] = false;
            if (thumbnailPath == null) {
            } else {
                int index = position;
                model.getRowImage();
                // Favorites are keyed by the wallpaper id read in onPreExecute.
                if (DbHelper.isFavorite(context, thumbnailPath)) {
                    loadedFlags[0] = true;
                }
            }
            return model;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(SmallRowViewHolder result) {
            super.onPostExecute(result);
            // Stale results are dropped. For example, if this row's holder was rebound from
            // position 4 to position 40 before the lookup for 4 finished, holder.position is 40
            // and nothing changes.
            if(holder.position == position){
                if(loadedFlags[0]){
                    holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
                }else{
                    holder.getRowFavoriteChk().setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The wallpaper id is read here on the UI thread, so the background step never touches
            // the list. The mark is hidden first, so a recycled row never shows the previous
            // item's favorite mark while the lookup runs.
            if (wallpapers != null && position < wallpapers.size()) {
                thumbnailPath = wallpapers.get(position).getWallpaperId();
            }
            if(holder.position == position){
                holder.getRowFavoriteChk().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds wallpaper thumbnails through Glide and starts a favorite lookup for each row. Every
     * ninth row also preloads upcoming images.
     */
    class WallpaperGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int layoutRes;
        /**
         * Holds the holder of the row bound most recently. Each getView call sets it again before
         * using it.
         */
        private SmallRowViewHolder holder;

        public WallpaperGridAdapter(int layoutID) {
            layoutRes = layoutID;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the current list field, so a list replaced by setWallpapers is picked up on
            // the next notify.
            return wallpapers != null ? wallpapers.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int location = position;

            if (location == 0) {
                location = 0;
            }
            if (view == null) {
                // New rows are sized to the gridHeight dimension. The qhd tier replaces that with
                // the taller gridHeightQHD.
                view = inflater.inflate(layoutRes, parent, false);
                holder = new SmallRowViewHolder(view);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeight)));
                if(deviceType.equals("qhd_device")) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeightQHD)));
                }

                holder.selectorImageView = (ImageView) view.findViewById(R.id.rowImage);
            } else {
                holder = (SmallRowViewHolder) view.getTag();
            }

            // Records which position this holder shows. ThumbnailLoadTask compares it to decide
            // whether its result still applies.
            holder.position = location;

            // If the list is empty, or shorter than the requested position, the activity finishes
            // instead of binding the row.
            if (wallpapers == null || wallpapers.size() == 0) {
                WallpaperUtils.logDebug("acmewall", "error - wallPaperDataList size 0");
                finish();
                return view;
            } else if (wallpapers.size() <= location) {
                WallpaperUtils.logDebug("acmewall", "error - wallPaperDataList size err");
                finish();
                return view;
            }
            try {
                // The favorite lookup normally runs as a ThumbnailLoadTask. If the executor
                // rejects it, the same lookup runs synchronously on the UI thread. Any other
                // exception is ignored and the mark keeps its last state.
                ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(location,holder);
                thumbnailTask.execute(holder);
            }catch(RejectedExecutionException be){
                boolean[] loadedFlags = {false};
                if (wallpapers == null || wallpapers.size() == 0 || location >= wallpapers.size()) {
                } else {
                    int index = location;
                    holder.getRowImage();
                    if (DbHelper.isFavorite(getBaseContext(), wallpapers.get(index).getWallpaperId())) {
                        loadedFlags[0] = true;
                    }
                }
                if (loadedFlags[0]) {
                    holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
                } else {
                    holder.getRowFavoriteChk().setVisibility(View.GONE);
                }
            }catch(Exception e){
            }

            // getDeviceImageSize picks the image URL for the device tier. When the heap is low,
            // the image loads without centerCrop; otherwise it is center-cropped. Both cases load
            // at high priority.
            String strUrl = WallpaperUtils.getDeviceImageSize(wallpapers.get(position),deviceType, getApplicationContext());
            ImageView imageView = holder.getRowImage();
            if(WallpaperUtils.isLowHeapMemory()) {
                Glide.with(activity)
                        .load(strUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .into(imageView);
            }else {
                if(deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                    Glide.with(activity)
                            .load(strUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .centerCrop()
                            .into(imageView);
                } else {
                    Glide.with(activity)
                            .load(strUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .centerCrop()
                            .into(imageView);
                }
            }
            // 9칸마다 뒤쪽 이미지를 최대 7장까지 미리 불러옴
            if(AppConfig.preloading && position != 0 && position > 9 && ( position % 9 == 0) && !WallpaperUtils.isLowHeapMemory()) {
                // The preload runs on rows after 9 that are multiples of 9, such as 18, 27 and 36,
                // when preloading is on and the heap is not low. It walks forward and queues only
                // positions not yet marked. The counter stops the walk after 7 new queues; for
                // example, binding 18 in a list of 60 queues 19 to 25.
                int onePreloadCall = 0;
                for (int i = position + 1; i < wallpapers.size(); i++) {
                    if (preloadedPositions.get(i) == null) {
                        preloadedPositions.put(i, new PreloadMarker());
                        String strPreloadUrl = WallpaperUtils.getDeviceImageSize(wallpapers.get(i), deviceType, getApplicationContext());
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            Glide.with(activity)
                                    .load(strPreloadUrl)
                                    .priority(Priority.LOW)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .dontAnimate()
                                    .centerCrop()
                                    .preload();
                        } else {
                            Glide.with(activity)
                                    .load(strPreloadUrl)
                                    .priority(Priority.LOW)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .dontAnimate()
                                    .centerCrop()
                                    .preload();
                        }
                        onePreloadCall++;
                        if(onePreloadCall > 3 * 2)
                            break;
                    }
                }
            }


            return view;
        }
    }

    /**
     * Rows for the color list. Each row's background is the parsed color string. Color.parseColor
     * throws IllegalArgumentException on text it cannot parse.
     */
    class SolidColorListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int layoutRes;
        private FavoriteRowHolder holder;

        public SolidColorListAdapter(int layoutID) {
            layoutRes = layoutID;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return colors != null ? colors.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(layoutRes, parent, false);
                holder = new FavoriteRowHolder(view);
                view.setTag(holder);
                // List rows use the gridHeight2 dimensions, taller on the qhd tier, while the grid
                // adapter uses gridHeight.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeight2)));
                if(deviceType.equals("qhd_device")) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeightQHD2)));
                }

            } else {
                holder = (FavoriteRowHolder) view.getTag();
            }
            String rgbString = colors.get(position);
            ImageView rowImage = holder.getSolidImage();
            rowImage.setBackgroundColor(Color.parseColor(rgbString));
            // Favorite status is checked synchronously on the UI thread for each bind and is keyed
            // by the color string itself.
            if (DbHelper.isFavorite(getApplicationContext(), colors.get(position))) {
                holder.getFavoriteCheck().setVisibility(View.VISIBLE);
            }else {
                holder.getFavoriteCheck().setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Same binding as the color list adapter, including the synchronous favorite check, but with
     * grid row heights.
     */
    class SolidColorGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int layoutRes;
        private FavoriteRowHolder holder;

        public SolidColorGridAdapter(int layoutID) {
            layoutRes = layoutID;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return colors != null ? colors.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(layoutRes, parent, false);
                holder = new FavoriteRowHolder(view);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeight)));
                if(deviceType.equals("qhd_device")) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeightQHD)));
                }

            } else {
                holder = (FavoriteRowHolder) view.getTag();
            }

            String rgbString = colors.get(position);
            ImageView rowImage = holder.getSolidImage();
            rowImage.setBackgroundColor(Color.parseColor(rgbString));
            if (DbHelper.isFavorite(getApplicationContext(), colors.get(position))) {
                holder.getFavoriteCheck().setVisibility(View.VISIBLE);
            }else {
                holder.getFavoriteCheck().setVisibility(View.GONE);
            }
            return view;
        }
    }
    /**
     * Fills the search fields from the intent. These values decide the request URL, the title and
     * how items are passed to the detail screen.
     */
    private void readIntentExtras() {
        tagSearchId = getIntent().getStringExtra("tag_search_id");
        searchType = getIntent().getStringExtra("tag_search_type");
        searchKeyword = getIntent().getStringExtra("tag_search_keyword");
        tagName = getIntent().getStringExtra("tag_name");
        contentsType = getIntent().getStringExtra("tag_contents_type");
        solidColorMode = getIntent().getBooleanExtra("tag_solid_color",false);
        // Every mode needs a search type, including solid color mode. Without one the activity
        // finishes, and onCreate returns through its isFinishing check.
        if (searchType == null) {
            WallpaperUtils.logDebug("acmewall", "error - searchType is null");
            finish();
            return;
        }

        // Fewer than 2 launches uses default1Sort; otherwise default2Sort is used. The codes map
        // as 1 week, 2 day, 3 newest, 4 month and 5 popular. Any other value keeps the starting
        // sortOrder of 1, which is week.
        if (AdPolicy.getLaunchCount(getApplicationContext()) < 2) {
            if(AppConfig.default1Sort == 1) {
                sortOrder = sortPopularWeek;
            }else if(AppConfig.default1Sort == 2) {
                sortOrder = sortPopularDay;
            }else if(AppConfig.default1Sort == 3) {
                sortOrder = sortNewest;
            }else if(AppConfig.default1Sort == 4) {
                sortOrder = sortPopularMonth;
            }else if(AppConfig.default1Sort == 5) {
                sortOrder = sortPopular;
            }
        }else {
            if(AppConfig.default2Sort == 1) {
                sortOrder = sortPopularWeek;
            }else if(AppConfig.default2Sort == 2) {
                sortOrder = sortPopularDay;
            }else if(AppConfig.default2Sort == 3) {
                sortOrder = sortNewest;
            }else if(AppConfig.default2Sort == 4) {
                sortOrder = sortPopularMonth;
            }else if(AppConfig.default2Sort == 5) {
                sortOrder = sortPopular;
            }
        }
        // Keyword searches put the keyword in the title. The other filter types use tagName.
        if (searchType.equals("&keyword=")) {
            isSearchType = true;
            titleText.setText(getString(R.string.view_search) + " " + searchKeyword);
        } else if (searchType.equals("&category=")) {
            isSearchType = true;
            isCategory = true;
            titleText.setText(getString(R.string.view_category) + " " + tagName);
        } else if (searchType.equals("&color=")) {
            titleText.setText(getString(R.string.view_color) + " " + tagName);
        } else if (searchType.equals("&tag=")) {
            titleText.setText(getString(R.string.view_tag) + " " + tagName);
        } else if (searchType.equals("&byauthor=")) {
            titleText.setText(getString(R.string.view_byauthor) + " " + tagName);
        }
    }

    private void setupSolidColorViews() {
        // Setting sortOrder to 0 here makes showSortDialog treat the grid (viewNormal) as the
        // current view.
        sortOrder = sortNewest;
        sortButton.setVisibility(View.VISIBLE);

        viewLayout.setVisibility(View.GONE);
        solid3Layout.setVisibility(View.VISIBLE);
        solidLayout.setVisibility(View.GONE);

        // The colors come from a string array resource. Both solid adapters read this same list.
        String[] tmpColors = this.getResources().getStringArray(R.array.solidcolor_list);
        colors = new ArrayList<String>();
        for (String tmpColor : tmpColors) {
            colors.add(tmpColor);
        }
        // 단색 그리드
        solidGrid = (GridView) findViewById(R.id.viewpageSolidColorGridView);
        solidGridAdapter = new SolidColorGridAdapter(R.layout.row_solid);
        solidGrid.setAdapter(solidGridAdapter);
        // Columns follow the same rule as the wallpaper grid: 3 by default, 2 on low resolution
        // devices, and 3 again on large screen layouts.
        solidGrid.setNumColumns(3);
        columnCount = 3;
        if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
            solidGrid.setNumColumns(2);
            columnCount = 2;
        }
        if (WallpaperUtils.isLargeScreenLayout(getApplicationContext())) {
            solidGrid.setNumColumns(3);
            columnCount = 3;
        }
        solidGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                openSolidColorDetail(position);
            }
        });

        // 단색 리스트
        solidList = (ListView) findViewById(R.id.solidColorListView);
        solidListAdapter = new SolidColorListAdapter(R.layout.row_solid);
        solidList.setAdapter(solidListAdapter);
        // The grid and the list both open the detail screen with the tapped position.
        solidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                openSolidColorDetail(position);
            }
        });
    }

    void openSolidColorDetail(int position) {
        // Mirrors the wallpaper click. The pager path hands every color over as a WallpaperDetail
        // whose id is the color string and whose width and height are "0"; it sets "more" to 0 and
        // waits for a result. The other path hands over only the tapped color.
        if (AppConfig.enableDetailPager != 0 && WallpaperUtils.supportsHighMemoryEffects(activity)) {
            if(WallpaperUtils.isHeapUnder256Mb()) {
                GlideHelper.get(activity).clearMemory();
            }
            final Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
            intent.putExtra("position", position);            // 아이템 위치
            intent.putExtra("more", 0);
            intent.putExtra("tag_detail_id", colors.get(position));    // 색상 값
            final WallpaperApplication controller = (WallpaperApplication) getApplication();
            ArrayList<WallpaperDetail> items = new ArrayList<WallpaperDetail>();
            for (int i = 0; i < colors.size(); i++) {
                String colorString = colors.get(i);
                WallpaperDetail colorItem = new WallpaperDetail();
                colorItem.setWallpaperId(colorString);
                colorItem.setImageWidth("0");
                colorItem.setImageHeight("0");
                items.add(colorItem);
            }
            controller.setWallpapers(items);
            startActivityForResult(intent, REQ_CODE_REQUEST_DETAILVIEW_EXIT);
            overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        } else {
            // With no result requested, onActivityResult does not run when the user returns, and
            // scroll positions stay where they were.
            if(WallpaperUtils.isHeapUnder256Mb()) {
                GlideHelper.get(activity).clearMemory();
            }
            final Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
            intent.putExtra("position", position);            // 아이템 위치
            intent.putExtra("tag_detail_id", colors.get(position));    // 색상 값
            final WallpaperApplication controller = (WallpaperApplication) getApplication();
            ArrayList<WallpaperDetail> items = new ArrayList<WallpaperDetail>();
            String colorString = colors.get(position);
            WallpaperDetail colorItem = new WallpaperDetail();
            colorItem.setWallpaperId(colorString);
            colorItem.setImageWidth("0");
            colorItem.setImageHeight("0");
            items.add(colorItem);
            controller.setWallpapers(items);
            startActivity(intent);
            overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the detail pager are handled.
        switch (requestCode) {
            case REQ_CODE_REQUEST_DETAILVIEW_EXIT:
                // 상세 화면에서 돌아오면 리스트 상태 업데이트
                WallpaperUtils.logDebug("acmewall", "REQ_CODE_REQUEST_DETAILVIEW_EXIT - 2");
                ArrayList<WallpaperDetail> items = ((WallpaperApplication) getApplication()).getWallpapers();
                // An empty or null list from the application keeps the current one. Otherwise it
                // replaces the list, which setWallpapers ignores in solid color mode. The
                // application's list is then reset to empty, so a later return cannot pick up a
                // stale one.
                if (items == null || items.size() == 0) {
                    // 기존대로 사용
                } else {
                    setWallpapers(items);
                }
                ((WallpaperApplication) getApplication()).setWallpapers(new ArrayList<WallpaperDetail>());
                if (data != null) {
                    // The detail screen's "idx" extra sets the scroll target. When it is missing,
                    // the view scrolls to 0.
                    int idx = data.getIntExtra("idx", 0);
                    scrollToPosition(idx);
                }
                break;
        }
    }

    // ─────────────────────────────────────────────
    // 로딩 다이얼로그 / 유틸
    // ─────────────────────────────────────────────

    private void createLoadingDialog() {
        // The dialog is created once. requestWindowFeature comes before setContentView, as Android
        // requires. Back cancels the dialog, but an outside touch does not.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    /**
     * Sends back presses through finish so the Glide memory cache is cleared and the exit
     * animation plays.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        // ── AdMob ──
        if (adView != null) {
            adView.resume();
        }
        // Rebinding on resume shows favorite changes made while the user was away, because every
        // bind checks DbHelper again. It also shows any list replaced in onActivityResult.
        if (solidColorMode) {
            if (solidGridAdapter != null) {
                solidGridAdapter.notifyDataSetChanged();
            }
            if (solidListAdapter != null) {
                solidListAdapter.notifyDataSetChanged();
            }
        } else if (wallpaperAdapter != null) {
            wallpaperAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // ── AdMob ──
        if (adView != null) {
            // Teardown cancels the running list task, dismisses the dialog, clears Glide's memory
            // cache and passes the whole view tree to ViewRecycler before handing off to the
            // superclass.
            adView.destroy();
        }

        if (syncIds != null) {
            syncIds.clear();
        }

        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingProgress.setVisibility(View.GONE);
        GlideHelper.get(activity).clearMemory();

        ViewRecycler.recycleViewTree(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }
}
