/*
 * Shows a paged grid of wallpapers that the user switches between a newest-first mode and a random
 * mode, with a bottom tab bar above it. onViewCreated binds the views and loads the server
 * settings, then runs WallpaperListTask. That task builds a getlist.php request from tabMode,
 * listOffset and pageSize, decodes the reply with the application's secret key and parses it, then
 * appends the items to the shared wallpapers list and notifies WallpaperGridAdapter. The grid's
 * scroll listener moves the paging forward, guarded by the loadingMore, nearEndLoading and
 * endReached flags, and reloadList or the sort dialog reset those flags. Each bound row loads its
 * thumbnail with Glide and starts a ThumbnailLoadTask for its favorite mark, and a tap copies the
 * list into the application and opens the detail pager.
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
import android.graphics.drawable.Drawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;

import app.config.AppConfig;
import app.model.SmallRowViewHolder;
import app.model.WallpaperDetail;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import com.utils.ResponseParser;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;
import crypto.util.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the TabFragment hooks (reload, retryLoad, isLoaded, setItems, scrolling and refresh
 * access) so the hosting screen can drive the list from outside.
 */
public class WallpaperTabFragment2 extends Fragment implements TabFragment {

    /**
     * Request code for the detail screen when it opens in pager mode. The call goes through the
     * activity, so the result arrives at the activity, not at this fragment.
     */
    private static final int DETAIL_REQUEST_CODE = 2100;

    // ----- 탭 하단바 -----
    private View tabBar;
    /**
     * Bottom tab bar buttons. reset() binds them and recycle() attaches the shared click listener,
     * so reset() has to run first.
     */
    private Button newTabStripButton, popularTab, categoryTab, favoriteTab;
    /**
     * Marker views for the bottom tab bar. Their drawables depend on the device language and are
     * chosen in reset().
     */
    private TextView newActiveText;
    private ImageView newActiveIndicator, popularActiveIndicator, categoryActiveIndicator, favoriteActiveIndicator;
    private ImageView newIcon, popularIcon, categoryIcon, favoriteIcon;

    /**
     * Buttons that switch between the new mode and the random mode. selectTab restyles them and
     * setupListeners wires their clicks.
     */
    private Button newTabButton;
    private Button randomTabButton;
    private Button sortButton;
    private ImageView mainTitleImage;
    /**
     * Weighted (weight 1) layout params built once in initViews. selectTab swaps them between the
     * two mode buttons so the active one gets the "on" size.
     */
    private LinearLayout.LayoutParams tabOnParams;
    private LinearLayout.LayoutParams tabOffParams;
    private GridView tabGridView;
    private WallpaperGridAdapter gridAdapter;
    /**
     * Holds the raw reply first and then its decoded form. Each fetch in that mode overwrites it,
     * and only the parser's result is used afterwards.
     */
    private String newListJson;
    private String randomListJson;

    /**
     * Supplies the secret key for decoding, the logged-in flag that gates the ad popup, and
     * receives the list copy handed to the detail screen.
     */
    private WallpaperApplication application;

    private ProgressBar loadingProgress;
    /**
     * Captured in onViewCreated and used for Glide, dialogs and intents. ThumbnailLoadTask also
     * reaches the application context through this field.
     */
    private Activity activity;
    /**
     * Points at this fragment so the inner adapter can pass it to the static ThumbnailLoadTask.
     */
    private Fragment fragment;
    private LinearLayout adContainer;

    /**
     * The one list shared by the adapter, the load task and ThumbnailLoadTask. onPostExecute
     * appends to it, reloadList and the sort dialog clear it, and setItems replaces it.
     * ThumbnailLoadTask reads it on a background thread.
     */
    private ArrayList<WallpaperDetail> wallpapers;

    /**
     * At most one list load is tracked here. An AsyncTask runs only once, so every load makes a
     * new instance, and startLoadTask or reloadList cancel the previous one first.
     */
    private WallpaperListTask loadTask;
    /**
     * Keeps the items from the most recent parse. onPostExecute reads getItems() from it to append
     * and to preload.
     */
    private ResponseParser listParser;

    private final int MODE_NEW = 0;
    private final int MODE_RANDOM = 1;
    /**
     * Chooses the request that doInBackground builds and which branch of the scroll listener runs.
     */
    private int tabMode = MODE_NEW;

    /**
     * Device tier string from WallpaperUtils. It is compared with "sd_device", "hd_device" and
     * "qhd_device" to pick row height, cache policy and page size.
     */
    private String screenType;
    private final String listCategory = "all";
    /**
     * Start index sent only in NEW mode. The random request has no start parameter, so setting
     * this in random mode does not change the request.
     */
    private int listOffset = 0;                                           // list offset
    /**
     * Item count per request. It is 18 for the first page and after a reset, then the scroll
     * listener sets it to 18 or 24 by device tier.
     */
    private int pageSize = 18;

    private final int initialPageSize = 18;

    // 추가 로드
    private boolean loadingMore = false;                                     // 중복 동작 방지
    /**
     * Set when a page comes back shorter than pageSize. While it is set, the scroll listener
     * starts no more loads and item clicks do not ask the detail pager to load more.
     */
    private boolean endReached = false;
    /**
     * True while a load started ahead of the bottom is running. Such a load keeps the spinner
     * hidden, and it is cleared whatever the load returns.
     */
    private boolean nearEndLoading = false;

    private final String sortCategory = "all";
    private String unusedText;                             // 미사용 필드

    private final String defaultTagId = "903";
    private final int TAB_NEW_INDEX = 0;
    private final int TAB_RANDOM_INDEX = 1;

    /**
     * Index of the kind picked in the sort dialog. A pick equal to it is ignored.
     */
    private int selectedKind = 0;

    private boolean firstLoad = true;
    /**
     * Synchronized list that is cleared when the fragment is destroyed.
     */
    private List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Becomes true after a page loads successfully. retryLoad then does nothing, and refreshList
     * sets it back to false.
     */
    boolean listLoaded = false;
    /**
     * Set by setupSwipeRefresh and returned by getRefreshLayout.
     */
    SwipeRefreshLayout swipeLayout = null;
    /**
     * Built by createLoadingDialog. onPostExecute and onDestroy only dismiss it, and only when it
     * exists.
     */
    private Dialog loadingDialog;

    /**
     * isRefreshing() reports the opposite of this flag.
     */
    boolean scrollLocked = false;
    // preload marker: remember positions we've already issued preloads for to avoid duplicates
    private final SparseArray<PrefetchMarker> prefetchedPositions = new SparseArray<PrefetchMarker>();

    /**
     * Empty marker type. Only whether a position holds one in prefetchedPositions matters.
     */
    private class PrefetchMarker { }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them from saved
     * state.
     */
    public WallpaperTabFragment2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_tab_new, container, false);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in order: drop pending URLs, cancel the list task, close the dialog, hide
        // the spinners, then free Glide's memory cache.
        if (pendingUrls != null) pendingUrls.clear();

        // A cancelled AsyncTask calls onCancelled rather than onPostExecute, so cancelling here
        // stops a late result from touching views that are gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Dismissing the dialog here stops the window from outliving the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingProgress.setVisibility(View.GONE);

        // The view can already be gone at this point, so the swipe layout is reached only when
        // getView() is not null.
        if(getView()!=null) {

            SwipeRefreshLayout swipeView = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            swipeView.setRefreshing(false);
        }


        // Clears Glide's in-memory bitmaps that the grid's thumbnails filled.
        GlideHelper.get(activity).clearMemory();
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void reload() {
        // notifyDataSetChanged has to run on the UI thread, so this posts it there and can be
        // called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void retryLoad() {
        WallpaperUtils.logDebug("solrezo", "reload");

        // retryLoad can be called before the view exists or after it is gone. The later
        // findViewById calls need it.
        if (getView() == null) {
            WallpaperUtils.logDebug("solrezo", "getView is null");
            return;
        }

        // A list that already loaded is not fetched again. Only a leftover swipe spinner is
        // hidden.
        if (listLoaded) {
            hideRefresh();
            return;                                // 이미 불러왔으면 재호출 안함
        }

        // A visible progress bar or an active swipe refresh means a load is already running, so
        // starting another would only cancel it.
        if (loadingProgress.getVisibility() == View.VISIBLE) return;

        SwipeRefreshLayout swipeView = getView().findViewById(R.id.swiperefresh);
        if (swipeView.isRefreshing()) return;

        reloadList(tabMode);
    }

    @Override
    public void onResume() {
        // Rebinding visible rows starts a new ThumbnailLoadTask for each one, so favorite marks
        // changed on another screen show up on return.
        if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean isLoaded() { return listLoaded; }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // activity and application are set before anything else because createLoadingDialog and
        // initViews use them.
        screenType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());
        application = (WallpaperApplication) getActivity().getApplication();
        activity = getActivity();
        fragment = this;

        // initViews must come before setupListeners, which attaches listeners to the buttons and
        // grid that initViews finds.
        createLoadingDialog();
        initViews();
        setupListeners();

        // Server settings are loaded before the first task runs, because doInBackground builds its
        // request from AppConfig.serverUrl.
        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServer(getActivity().getApplicationContext());

        // reset() binds the tab bar views that recycle() then attaches its listener to.
        reset();
        recycle();

        // The "subtab" argument decides whether the new/random row is shown. A "key" of "random"
        // starts in random mode before the first load.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("subtab").equals("show")) ((LinearLayout) getView().findViewById(R.id.newTabLayout)).setVisibility(View.VISIBLE);
            else ((LinearLayout) getView().findViewById(R.id.newTabLayout)).setVisibility(View.GONE);

            if (args.getString("key").equals("random")) {
                tabMode = MODE_RANDOM;
                selectTab(MODE_RANDOM);
            }
        }

        // A pager position of 2 also forces random mode, whatever the arguments said.
        if (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments()) == 2) {
            tabMode = MODE_RANDOM;
            selectTab(MODE_RANDOM);
        }

        // When offline, the task made in initViews is not run. A later retryLoad or swipe refresh
        // goes through reloadList, which builds a new one.
        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            loadTask.execute();
        } else {
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }

        // The popup check runs only while the application's logged-in flag is false. The flag is
        // set right after, so later views in the same application skip it.
        if (!application.isLoggedIn()) {
            showAdIfNeeded();
        }
        application.setLoggedIn(true);
    }

    @Override
    public void recycle() {

        // One listener serves all four tab bar buttons and dispatches on the view id. The new-tab
        // strip button has no case, so its clicks do nothing here.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_popular:
                        showOnly(popularActiveIndicator, newActiveIndicator);
                        showTabFragment(PopularFragment.class);
                        break;

                    case R.id.tab_category:
                        showOnly(categoryActiveIndicator, newActiveIndicator);
                        showTabFragment(CategoryTabFragment.class);
                        break;

                    case R.id.tab_favorite:
                        showOnly(favoriteActiveIndicator, newActiveIndicator);
                        showTabFragment(FavoriteFragment.class);
                        break;
                }
            }
        };

        // Listeners go on the views bound by the latest reset(), so calling this again after
        // reset() rewires the fresh views.
        newTabStripButton.setOnClickListener(listener);
        popularTab.setOnClickListener(listener);
        categoryTab.setOnClickListener(listener);
        favoriteTab.setOnClickListener(listener);
    }

    /**
     * Shows the first indicator and hides the second. Callers always hide the new-tab marker when
     * another tab is chosen.
     */
    private void showOnly(ImageView show, ImageView hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    private void showTabFragment(Class fragmentClass) {
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() { return swipeLayout; }

    @Override
    public void onPageLeave() {
        // A smooth scroll of zero distance stops any fling still running when the page is left.
        GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);
    }


    /**
     * Starts refreshList on a plain thread. refreshList posts the actual reload back to the UI
     * thread.
     */
    private void refreshInBackground() { new Thread(new Runnable() { @Override public void run() { refreshList(); } }).start(); }

    /**
     * Passes true to WallpaperUtils so it announces a wallpaper change for this activity.
     */
    public void applyDisplaySetting() { WallpaperUtils.notifyWallpaperChanged(activity, true); }

    @Override
    public void setItems(ArrayList<WallpaperDetail> list) {
        // Clears the old list before dropping it. The adapter reads the field on every call, so it
        // sees the new list on its next pass. No notification is sent here, but reload() posts
        // one.
        if (wallpapers != null) {
            wallpapers.clear();
            wallpapers = null;
        }

        // A fresh list is always made, even when list is null, so the adapter never meets a null
        // field after this call. With fewer items than pageSize the offset below goes negative: 10
        // items and pageSize 18 give -8, and the next page step of 18 brings it back to 10.
        wallpapers = new ArrayList<>();
        wallpapers.clear();
        if (list != null) wallpapers.addAll(list);
        // The next NEW page starts right after the items given here. Paging adds pageSize before it
        // asks, so supplying 30 items makes the next request start at 30.
        listOffset = wallpapers.size() - pageSize;
        // The list handed back starts its own paging, whatever the replaced list had reached.
        loadingMore = false;
        endReached = false;
        nearEndLoading = false;
    }

    /**
     * Returns the negation of scrollLocked, not the swipe layout's own state.
     */
    @Override
    public boolean isRefreshing() { return !scrollLocked; }

    @Override
    
    public void scrollToPosition(int position) {
        // The fling is stopped first, then the jump is posted so it runs after the grid has
        // handled that stop.
        final GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);

        // The position parameter is captured by the Runnable, so it must stay effectively final.
        grid.post(new Runnable() {
            @Override
            public void run() {
                WallpaperUtils.ensureGridItemVisible(grid, position);
            }
        });
    }

    @Override
    public void reset() {
        // Looks up every tab bar view again each time it is called, so the fields always point
        // into the current view tree.
        tabBar = getView().findViewById(R.id.tabLayout);
        newTabStripButton = tabBar.findViewById(R.id.tab_new);
        popularTab = tabBar.findViewById(R.id.tab_popular);
        categoryTab = tabBar.findViewById(R.id.tab_category);
        favoriteTab = tabBar.findViewById(R.id.tab_favorite);

        // indicators + icons
        newActiveText = tabBar.findViewById(R.id.active_text_new);
        newActiveIndicator = tabBar.findViewById(R.id.active_new);
        popularActiveIndicator = tabBar.findViewById(R.id.active_popular);
        categoryActiveIndicator = tabBar.findViewById(R.id.active_category);
        favoriteActiveIndicator = tabBar.findViewById(R.id.active_favorite);

        newIcon = tabBar.findViewById(R.id.icon_new);
        popularIcon = tabBar.findViewById(R.id.icon_popular);
        categoryIcon = tabBar.findViewById(R.id.icon_category);
        favoriteIcon = tabBar.findViewById(R.id.icon_favorite);

        // active indicator + icon images per language
        if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            // korean indicator
            newActiveIndicator.setBackgroundResource(R.drawable.new_over);
            // Korean devices get the Korean marker and icon images, and every other language gets
            // the English set.
            popularActiveIndicator.setBackgroundResource(R.drawable.popular_over);
            categoryActiveIndicator.setBackgroundResource(R.drawable.category_over);
            favoriteActiveIndicator.setBackgroundResource(R.drawable.favorite_over);

            // korean icons
            newIcon.setBackgroundResource(R.drawable.new_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);

        } else {
            // english indicator
            newActiveIndicator.setBackgroundResource(R.drawable.new_eng_over);
            popularActiveIndicator.setBackgroundResource(R.drawable.popular_eng_over);
            categoryActiveIndicator.setBackgroundResource(R.drawable.category_eng_over);
            favoriteActiveIndicator.setBackgroundResource(R.drawable.favorite_eng_over);

            // english icons
            newIcon.setBackgroundResource(R.drawable.new_eng_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        // 초기 상태
        newActiveText.setVisibility(View.VISIBLE);
        // The new tab starts out shown as active, together with its text marker.
        newActiveIndicator.setVisibility(View.VISIBLE);


    }

    // 상단으로 이동
    @Override
    
    public void scrollToTop() {
        GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);

        // Past position 40 the grid jumps straight to the top instead of animating, so a long list
        // doesn't play a long scroll. For example, position 55 jumps and position 30 animates.
        if (grid.getFirstVisiblePosition() > 40) grid.setSelection(0);
        else grid.smoothScrollToPosition(0);
    }

    private void initViews() {
        // Runs once from onViewCreated, and everything it finds must exist in activity_tab_new.
        adContainer = getView().findViewById(R.id.adLayout);

        loadingProgress = getView().findViewById(R.id.loadingProgress);

        // Dimensions come back in pixels as floats and are cut down to int. Both param sets have
        // weight 1, so the two mode buttons share the row.
        tabOnParams = new LinearLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.tab_on_width), (int) getResources().getDimension(R.dimen.tab_on_height), 1);

        tabOffParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_off_width),
                (int) getResources().getDimension(R.dimen.tab_off_height), 1);

        newTabButton = getView().findViewById(R.id.newTab);
        randomTabButton = getView().findViewById(R.id.randomTab);

        // The parser and the first task are made here, so onViewCreated can run loadTask without
        // checking it for null.
        listParser = new ResponseParser();
        loadTask = new WallpaperListTask();

        // The list exists before the adapter is attached, so getCount has something to measure on
        // the first layout.
        wallpapers = new ArrayList<>();
        tabGridView = getView().findViewById(R.id.TabGridView);
        // Every row uses row_grid, and its height is set per tier in getView.
        gridAdapter = new WallpaperGridAdapter(R.layout.row_grid);

        tabGridView.setAdapter(gridAdapter);

        mainTitleImage = getView().findViewById(R.id.mainTitleImg);

        // application must already be set, as onViewCreated does before calling this, to choose
        // the title image by language.
        if (WallpaperUtils.isKoreanLanguage(application)) {
            mainTitleImage.setBackgroundResource(R.drawable.title);
        } else {
            mainTitleImage.setBackgroundResource(R.drawable.title_eng);
        }

        sortButton = getView().findViewById(R.id.popularSort);
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.GONE);

        // Called last because it needs getActivity() for the colors and the swipe layout in the
        // view.
        setupSwipeRefresh();
    }

    /**
     * Called from the swipe refresh thread and from the adapter when a bound position has no data.
     * In both cases the actual reload is posted to the UI thread.
     */
    private void refreshList() {

        WallpaperUtils.logDebug("solrezo", "refresh");

        // A visible progress bar means a load is running, so no second reload is queued behind it.
        if (loadingProgress.getVisibility() == View.VISIBLE) return;

        // Clearing this lets retryLoad load again if this refresh fails.
        listLoaded = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadList(tabMode);
            }
        });
    }

    /**
     * Turns on the swipe spinner only while swipe refresh is enabled.
     */
    private void beginRefresh() {
        WallpaperUtils.logDebug("solrezo", "beginRefresh");

        SwipeRefreshLayout swipeView = getView().findViewById(R.id.swiperefresh);
        if (!swipeView.isEnabled()) return;

        swipeView.setRefreshing(true);
    }

    // 광고 팝업 표시 여부 판단
    private boolean showAdIfNeeded() {

        // The domestic popup comes first, once for Korean locale or language, and it stops any
        // rate prompt in the same call. Otherwise the rate dialog is considered on launch counts
        // divisible by 3.
        if ((WallpaperUtils.isKoreaLocale(getActivity().getApplicationContext()) || WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext()))
                && (!AdPolicy.isDomesticPopupShown(getActivity().getApplicationContext()))) {
            AdPolicy.showDomesticPopup(activity);
            return true;

        } else if ((!AdPolicy.isRated(getActivity().getApplicationContext())) && (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) % 3 == 0)) {
            // Counts of 7 or more are reset before the next check.
            if (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
                AdPolicy.resetLaunchCount(getActivity().getApplicationContext());
            }
            // For example, a count of 3 or 6 shows the rate dialog, while a count of 0 passes the
            // divisible-by-3 check but is 1 or less, so nothing shows.
            if (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
                return false;
            } else {
                AdPolicy.showRateDialog(activity);
            }
            return true;
        } else {
            return false;
        }
    }

    // 뷰를 다루므로 UI 스레드에서 호출해야 함
    private void reloadList(int mode) {
        // Must run on the UI thread because it restyles the tabs and moves the grid. Offline, it
        // only stops the swipe spinner and shows a toast.
        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            selectTab(mode);
            tabGridView.setSelection(0);

            // A full restart: paging goes back to the first 18 items and every flag is cleared, so
            // a finished or half-done paging state cannot block the new list.
            listOffset = 0;
            pageSize = 18;
            loadingMore = false;
            endReached = false;
            nearEndLoading = false;

            wallpapers.clear();
            // Positions now belong to new items, so old prefetch marks are dropped and those
            // positions can be prefetched again.
            prefetchedPositions.clear();

            // Cancels the running load so its result is not appended to the freshly cleared list.
            if (loadTask != null) { loadTask.cancel(true); loadTask = null; }
            loadTask = new WallpaperListTask();
            loadTask.execute();

        } else {
            hideRefresh();
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }
    }

    /**
     * Used for paging and for the sort dialog. Unlike reloadList, it leaves the list, offset and
     * flags to the caller.
     */
    private void startLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A finished or cancelled AsyncTask cannot run again, so each call makes a new instance.
        loadTask = new WallpaperListTask();
        loadTask.execute();
    }

    /**
     * Builds the dialog only once. It can be cancelled with the back key but not by touching
     * outside.
     */
    private void createLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // requestWindowFeature has to be called before content is set, so it comes ahead of
            // setContentView.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    /**
     * Colors the swipe spinner with the app's accent and primary colors.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary)
        );

        // Kept in a field so getRefreshLayout can hand it to the host.
        swipeLayout = swipeRefreshLayout;

        // A pull-to-refresh reloads the current mode from the first page, through
        // refreshInBackground and then refreshList.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshInBackground();
            }

        });
    }

    /**
     * Shows one row per entry of the fragment's wallpapers list. It binds thumbnails, favorite
     * marks and thumbnail prefetching as rows scroll into view.
     */
    class WallpaperGridAdapter extends BaseAdapter {

        private int layoutResId;
        private LayoutInflater inflater;
        /**
         * A single holder field that each getView call reassigns, so it is only valid during that
         * call.
         */
        private SmallRowViewHolder holder;

        public WallpaperGridAdapter(int layoutResId) {
            this.layoutResId = layoutResId;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Counts the list as it is right now, so appending to it or clearing it needs a notify
            // to reach the grid.
            return (wallpapers != null) ? wallpapers.size() : 0;
        }

        @Override
        public String getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return (long) position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = (position != 0) ? position : 0;

            // New rows get their height from the gridHeight dimension. On the qhd tier a second
            // LayoutParams replaces the first with gridHeightQHD.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, parent, false);
                holder = new SmallRowViewHolder(convertView);
                convertView.setTag(holder);

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.gridHeight)));

                if (screenType.equals("qhd_device")) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.gridHeightQHD)));
                }

                holder.selectorImageView = (ImageView) convertView.findViewById(R.id.rowImage);

            } else {
                holder = (SmallRowViewHolder) convertView.getTag();
            }

            // Stamps the holder with the position it now shows. ThumbnailLoadTask compares against
            // it to drop results meant for a row that has since been reused.
            holder.position = pos;

            // An empty list, or a position beyond its end, means the list and the grid disagree.
            // Either case asks for a full refresh and returns the row without an image.
            if (wallpapers != null && wallpapers.size() != 0) {

                if (wallpapers.size() <= pos) {
                    WallpaperUtils.logDebug("solrezo", "error - wallPaperDataList size err");
                    refreshList();
                    return convertView;
                }
                // Each bind starts a background favorite lookup for this row.
                try {
                    new ThumbnailLoadTask((WallpaperTabFragment2) fragment, pos, holder).execute(holder);

                } catch (RejectedExecutionException e) {
                    // Queue is full: check the favorite flag here and update the UI directly.
                    boolean[] isSaved = {false};
                    // This fallback queries the database directly on the UI thread and sets the
                    // mark at once.
                    if (wallpapers != null && wallpapers.size() != 0 && pos < wallpapers.size()) {
                        holder.getRowImage();
                        if (DbHelper.isFavorite(getActivity().getApplicationContext(),
                                wallpapers.get(pos).getWallpaperId())) {
                            isSaved[0] = true;
                        }
                    }
                    if (isSaved[0]) {
                        holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
                    } else {
                        holder.getRowFavoriteChk().setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // ignore other exceptions to avoid crashing the adapter
                }

                // Picks the image URL sized for this tier and device.
                String dstImageSize = WallpaperUtils.getDeviceImageSize(wallpapers.get(position), screenType, getActivity().getApplicationContext());

                ImageView rowImg = holder.getRowImage();

                // On low heap, loads skip Glide's memory cache and log failures. The listener
                // returns false, so Glide still handles the failure and the success itself.
                if (WallpaperUtils.isLowHeapMemory()) {
                    Glide.with(activity).load(dstImageSize)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                            .priority(com.bumptech.glide.Priority.HIGH)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    WallpaperUtils.logError("solrezo", "fail_glide_load-" + e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .dontAnimate()
                            .into(rowImg);

                } else {
                    // sd and hd tiers also skip the memory cache. Other tiers keep decoded
                    // thumbnails in memory for faster rebinding.
                    if (screenType.equals("sd_device") || screenType.equals("hd_device")) {
                        Glide.with(activity).load(dstImageSize)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                .priority(com.bumptech.glide.Priority.HIGH)
                                .dontAnimate()
                                .centerCrop()
                                .into(rowImg);

                    } else {
                        Glide.with(activity).load(dstImageSize)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                .priority(com.bumptech.glide.Priority.HIGH)
                                .dontAnimate()
                                .centerCrop()
                                .into(rowImg);
                    }
                }

                // 다음 항목 미리 캐시
                if (AppConfig.preloading && pos != 0 && pos > 9 && pos % 9 == 0) {
                     // Prefetch fires at positions 18, 27, 36 and so on, the multiples of 9 above
                     // 9, and only when the heap is not low.
                     if (!WallpaperUtils.isLowHeapMemory()) {
                         // Preload upcoming items but avoid repeating preloads for the same position.
                         int maxPrefetch = 6;
                         // The count goes up after each request and the loop stops once it passes
                         // 6, so up to 7 are issued per trigger. From position 18 in a 60-item
                         // list with no marks, positions 19 through 25 are preloaded.
                         int fetchedCount = 0;
                        for (int i = pos + 1; i < wallpapers.size(); i++) {
                             // skip if already marked for prefetch
                             PrefetchMarker marker = prefetchedPositions.get(i);
                             // Positions already marked are skipped without counting, so the next
                             // trigger moves on to items not yet requested.
                             if (marker != null) continue;

                             // mark and issue prefetch request
                             prefetchedPositions.put(i, new PrefetchMarker());
                             String url = WallpaperUtils.getDeviceImageSize(wallpapers.get(i),
                                     screenType, getActivity().getApplicationContext());

                             if (screenType.equals("sd_device") || screenType.equals("hd_device")) {
                                 Glide.with(activity).load(url)
                                         .priority(com.bumptech.glide.Priority.LOW)
                                         .skipMemoryCache(false)
                                         .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                         .dontAnimate()
                                         .centerCrop()
                                         .preload();
                             } else {
                                 Glide.with(activity).load(url)
                                         .priority(com.bumptech.glide.Priority.LOW)
                                         .skipMemoryCache(false)
                                         .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                         .dontAnimate()
                                         .centerCrop()
                                         .preload();
                             }

                             fetchedCount++;
                             if (fetchedCount > maxPrefetch) break; // cap per-cycle prefetches
                         }
                     }
                }

            } else {
                WallpaperUtils.logDebug("solrezo", "error - wallPaperDataList size 0");
                refreshList();
                return convertView;
            }

            return convertView;

        }
    }

    // ---------------------------------------------------------
    // 리스트 JSON 불러오기
    // ---------------------------------------------------------
    private class WallpaperListTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread and reads tabMode, listOffset and pageSize as they are when it
         * starts. For example, offset 18 and page size 24 in NEW mode give serverUrl +
         * "getlist.php?sort=newest&start=18&count=24". Random mode always asks for
         * "?sort=random&rank=onlyhigh&count=" plus the page size, with no start.
         */
        @Override
        protected String doInBackground(String... params) {

            // AppConfig.serverUrl is expected to end where "getlist.php" can follow it directly.
            StringBuilder buf = new StringBuilder();
            buf.append(AppConfig.serverUrl);

            buf.append("getlist.php");

            if (tabMode == MODE_NEW) {

                buf.append("?sort=newest");
                buf.append("&start=" + listOffset);
                buf.append("&count=" + pageSize);

                newListJson = HttpClientUtils.requestPostWithFallback(buf.toString());

                // Any reply that contains "error" anywhere is treated as a network failure before
                // decoding is tried.
                if (newListJson.contains("error")) return "network_error";
                if (newListJson.contains("network_error")) return "network_error";

                // The reply is decoded with the application's secret key. A decode exception maps
                // to "decode_error", and a parse failure to "JSON_PARSER_ERROR". onPostExecute
                // only logs those two.
                try {
                    newListJson = ResponseDecoder.decode(newListJson, application.getSecretKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                if (listParser.parseSimpleItems(newListJson)) return "result_ok";
                else return "JSON_PARSER_ERROR";

            } else {
                buf.append("?sort=random");
                buf.append("&rank=onlyhigh");
                buf.append("&count=" + pageSize);

                randomListJson = HttpClientUtils.requestPostWithFallback(buf.toString());

                if (randomListJson.contains("error")) return "network_error";
                if (randomListJson.contains("network_error")) return "network_error";

                try {
                    randomListJson = ResponseDecoder.decode(randomListJson, application.getSecretKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                if (listParser.parseSimpleItems(randomListJson)) return "result_ok";
                else return "JSON_PARSER_ERROR";
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A background prefetch stays silent. A user-visible load shows the spinner unless the
            // swipe layout is refreshing.
            if (!nearEndLoading) {
                // A user-visible load shows the spinner unless the swipe layout is already
                // refreshing.
                if (!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }


            // Column count is set before every load: 2 on low-resolution devices, then 3 on large
            // screens. A device that is both ends up with 3.
            if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
                tabGridView.setNumColumns(2);
            }

            if (WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext())) {
                tabGridView.setNumColumns(3);
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed only if it is showing and the activity is not finishing,
            // because dismissing during finish can fail.
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
            loadingProgress.setVisibility(View.GONE);

            // On success, up to the first 12 items of the new page are preloaded at low priority,
            // skipping the memory cache. A second, separate check can preload the same 12 again
            // for non-sd low-resolution devices when preloading2 is on and the heap is not under
            // 256 MB.
            if (result.equals("result_ok")) {
                if (AppConfig.preloading && !WallpaperUtils.isLowHeapMemory()) {
                    // The index check caps the loop at the page size. A 10-item page preloads only
                    // 10.
                    for (int i = 0; i < 12; i++) {
                        if (i < listParser.getItems().size()) {
                            String url = WallpaperUtils.getDeviceImageSize(listParser.getItems().get(i), screenType, getActivity().getApplicationContext());
                            if (screenType.equals("sd_device") || screenType.equals("hd_device")) {
                                Glide.with(activity).load(url)
                                        .priority(com.bumptech.glide.Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();

                            } else {
                                Glide.with(activity).load(url)
                                        .priority(com.bumptech.glide.Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                        .dontAnimate()
                                        .centerCrop()
                                        .preload();
                            }
                        }
                    }
                } if (AppConfig.preloading2 && !WallpaperUtils.isHeapUnder256Mb()) {
                    // Runs whether or not the first preload block ran, because it is a separate if
                    // and not an else.
                    if (!screenType.equals("sd_device") && WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
                        for (int i = 0; i < 12; i++) {
                            if (i < listParser.getItems().size()) {
                                String url = WallpaperUtils.getDeviceImageSize(listParser.getItems().get(i), screenType, getActivity().getApplicationContext());
                                if (screenType.equals("sd_device") || screenType.equals("hd_device")) {
                                    Glide.with(activity).load(url)
                                            .priority(com.bumptech.glide.Priority.LOW)
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                            .dontAnimate()
                                            .centerCrop()
                                            .preload();

                                } else {
                                    Glide.with(activity).load(url)
                                            .priority(com.bumptech.glide.Priority.LOW)
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                            .dontAnimate()
                                            .centerCrop()
                                            .preload();
                                }
                            }
                        }
                    }
                }

                // A total of 18 or fewer means this was the first page. The data is invalidated
                // and the grid jumps to the top. Larger totals use notifyDataSetChanged, which
                // keeps the scroll position. For example, 18 then 42 after a 24-item page.
                if (tabMode == MODE_NEW) {
                    wallpapers.addAll(listParser.getItems());
                    if(wallpapers.size() <= 18) {
                        gridAdapter.notifyDataSetInvalidated();
                        tabGridView.setSelection(0);
                    } else {
                    gridAdapter.notifyDataSetChanged();
                    }

                } else {
                    wallpapers.addAll(listParser.getItems());
                    if(wallpapers.size() <= 18) {
                        gridAdapter.notifyDataSetInvalidated();
                        tabGridView.setSelection(0);
                    } else {
                    gridAdapter.notifyDataSetChanged();
                    }
                }

                // A page shorter than what was asked for ends paging. For example, asking for 24
                // and getting 10 sets endReached, and loadingMore is left set. A full page clears
                // loadingMore so the next bottom hit can load.
                if (listParser.getItems().size() < pageSize) endReached = true;
                else loadingMore = false;

                listLoaded = true;

            } else {
                // On failure loadingMore is cleared, so reaching the bottom again retries the same
                // offset step.
                loadingMore = false;

                // For a network error, the toast says "load failed" when the device is online and
                // "network error" when it is offline.
                if (result.equals("network_error")) {
                    if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }

                WallpaperUtils.logError("solrezo", "에러 발생. " + result);
            }

            // Cleared whatever the result, so a failed load ahead of the bottom does not block
            // later ones.
            nearEndLoading = false;

            hideRefresh();

        }

    }

    private void hideRefresh() {
        SwipeRefreshLayout swipeView = getView().findViewById(R.id.swiperefresh);
        if (swipeView.isRefreshing()) swipeView.setRefreshing(false);
    }

    /**
     * The active mode button gets tabOnParams, the on selector and light gray text. The other
     * button gets tabOffParams, the off selector and the fixed ARGB text color.
     */
    private void selectTab(int mode) {
        if (mode == MODE_NEW) {
            newTabButton.setLayoutParams(tabOnParams);
            newTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            newTabButton.setTextColor(Color.LTGRAY);
            randomTabButton.setLayoutParams(tabOffParams);
            randomTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            randomTabButton.setTextColor(0xFF666666);

        } else if (mode == MODE_RANDOM) {
            newTabButton.setLayoutParams(tabOffParams);
            newTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            newTabButton.setTextColor(0xFF666666);
            randomTabButton.setLayoutParams(tabOnParams);
            randomTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            randomTabButton.setTextColor(Color.LTGRAY);
        }
    }

    // ---------------------------------------------------------
    // 탭, 스크롤, 그리드 아이템 리스너
    private void setupListeners() {

        // "N"(new) tab, "R" tab
        View.OnClickListener tabListener = new View.OnClickListener() {
            // Tapping the new tab while already in NEW mode only scrolls to the top. Switching
            // modes reloads from the first page. Tapping the random tab always reloads, so each
            // tap fetches a new random batch.
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.newTab:
                        if (tabMode == MODE_NEW) scrollToTop();
                        else {
                            WallpaperUtils.logError("solrezo", "newMenu");
                            tabMode = MODE_NEW;
                            reloadList(tabMode);
                        }
                        break;

                    case R.id.randomTab:
                        if (tabMode == MODE_NEW) {
                            WallpaperUtils.logError("solrezo", "randomTab");
                            tabMode = MODE_RANDOM;
                            reloadList(tabMode);
                        } else {
                            WallpaperUtils.logError("solrezo", "randomTab");
                            tabMode = MODE_RANDOM;
                            reloadList(tabMode);
                        }
                        break;
                }
            }
        };

        // tab listener
        newTabButton.setOnClickListener(tabListener);
        randomTabButton.setOnClickListener(tabListener);

        // scroll listener
        tabGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Paging is driven only by onScroll. For example, with 36 items and 12 visible, the
            // bottom load fires once the first visible item reaches 24.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (tabMode == MODE_NEW) {
                    // ---- 추가 로딩 (NEW 탭) ----
                    if (!endReached) {
                        // Bottom reached in NEW mode. If a load started ahead of the bottom is
                        // still running, only the spinner is shown and the result of that load
                        // fills the gap.
                        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
                            if (!loadingMore) {
                                loadingMore = true;

                                if (nearEndLoading) {               // 미리 로딩 중이면 진행 표시만 하고 종료
                                    SwipeRefreshLayout swipeView = getView().findViewById(R.id.swiperefresh);
                                    if (!swipeView.isRefreshing()) loadingProgress.setVisibility(View.VISIBLE);
                                    return;
                                }

                                // The offset moves by the old page size before the size changes.
                                // For example, the first page at offset 0 with size 18 leads to
                                // start=18, and on tiers other than sd and hd the size becomes 24,
                                // so the next step lands on 42.
                                listOffset += pageSize;
                                if (screenType.equals("sd_device") || screenType.equals("hd_device")) pageSize = 18;
                                else pageSize = 24;

                                // Low-resolution devices always use 24, even on the sd or hd tier.
                                if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) pageSize = 24;

                                startLoadTask();
                            }
                        }

                        // Starts loading ahead of the bottom within 12 items of it, or within 24
                        // once the list holds 100 or more. For example, 120 items with 12 visible
                        // trigger at a first visible item of 84 instead of 96.
                        if ((firstVisibleItem >= ((totalItemCount - visibleItemCount) - 12)
                                || (totalItemCount >= 100 && firstVisibleItem >= ((totalItemCount - visibleItemCount) - 24))) && totalItemCount != 0) {
                            // nearEndLoading is set here and cleared in onPostExecute whatever
                            // the result, so only one prefetch is in flight at a time. No prefetch
                            // starts while a bottom load is in flight (loadingMore), or it would
                            // cancel that load and move the offset past its page.
                            if (!nearEndLoading && !loadingMore) {              // 하단 로딩 중이 아니면 미리 로딩 시작
                                nearEndLoading = true;

                                // Moves the offset the same way a bottom load does, so the load
                                // started early fetches the next page.
                                listOffset += pageSize;
                                if (screenType.equals("sd_device") || screenType.equals("hd_device")) pageSize = 18;
                                else pageSize = 24;

                                if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) pageSize = 24;

                                startLoadTask();
                            }
                        }
                    }

                } else {
                    // ---- 추가 로딩 (RANDOM 탭) ----
                    if (!endReached) {
                        // In random mode every load is another random batch. The offset is reset
                        // to 0, but the random request does not send it.
                        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
                            if (!loadingMore) {
                                loadingMore = true;

                                if (nearEndLoading) {
                                    SwipeRefreshLayout swipeView = getView().findViewById(R.id.swiperefresh);
                                    if (!swipeView.isRefreshing()) loadingProgress.setVisibility(View.VISIBLE);
                                    return;
                                }

                                listOffset = 0;
                                if (screenType.equals("sd_device") || screenType.equals("hd_device")) pageSize = 18;
                                else pageSize = 24;

                                if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) pageSize = 24;

                                startLoadTask();
                            }
                        }

                        // Random mode starts its early load within 12 items of the bottom and has
                        // no 100-item rule. This check looks at nearEndLoading only.
                        if (firstVisibleItem >= ((totalItemCount - visibleItemCount) - 12) && totalItemCount != 0) {
                            if (!nearEndLoading) {
                                nearEndLoading = true;

                                listOffset = 0;
                                if (screenType.equals("sd_device") || screenType.equals("hd_device")) pageSize = 18;
                                else pageSize = 24;

                                if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) pageSize = 24;

                                startLoadTask();
                            }
                        }
                    }
                }
            }
        });

        // Opens the detail screen for the tapped item. With the pager on, the whole list is
        // passed; otherwise only the tapped item is passed.
        tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;

                // The pager opens only when enableDetailPager is nonzero and the device supports
                // the heavier effects. On heaps under 256 MB, Glide's memory cache is freed first.
                if (AppConfig.enableDetailPager != 0 && WallpaperUtils.supportsHighMemoryEffects(activity)) {

                    if (WallpaperUtils.isHeapUnder256Mb()) GlideHelper.get(activity).clearMemory();

                    intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", position);

                    // While more pages remain, the detail pager gets "more"=1 and the sort prefix
                    // for the current mode, so it can ask for further pages itself.
                    if (!endReached) {
                        intent.putExtra("more", 1);

                        StringBuilder searchPreURL = new StringBuilder();
                        if (tabMode == MODE_NEW)    searchPreURL.append("?sort=newest");
                        else                        searchPreURL.append("?sort=random");

                        intent.putExtra("searchPreURL", searchPreURL.toString());
                    }

                    // The tapped item's id and image size go in as extras, along with its position
                    // in the list that follows.
                    intent.putExtra("tag_detail_id", wallpapers.get(position).getWallpaperId());
                    intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
                    intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());

                    // Each item is copied into a fresh WallpaperDetail holding only its id, size
                    // and image URLs. The copies go into the application object rather than the
                    // intent.
                    WallpaperApplication wapp = (WallpaperApplication) getActivity().getApplication();
                    ArrayList<WallpaperDetail> wpapersmaller = new ArrayList<>();
                    for (int j = 0; j < wallpapers.size(); j++) {
                        WallpaperDetail w = wallpapers.get(j);
                        WallpaperDetail copy = new WallpaperDetail();
                        copy.setWallpaperId(w.getWallpaperId());
                        copy.setImageWidth(w.getImageWidth());
                        copy.setImageHeight(w.getImageHeight());
                        copy.setCrop180Url(w.getCrop180Url());
                        copy.setCrop240Url(w.getCrop240Url());
                        copy.setCrop360Url(w.getCrop360Url());
                        copy.setCrop480Url(w.getCrop480Url());
                        copy.setSmallUrl(w.getSmallUrl());
                        copy.setMediumUrl(w.getMediumUrl());
                        copy.setLargeUrl(w.getLargeUrl());
                        copy.setLarge480Url(w.getLarge480Url());
                        copy.setLarge1080Url(w.getLarge1080Url());
                        wpapersmaller.add(copy);

                    }
                    wapp.setWallpapers(wpapersmaller);

                    // Low-resolution and large-screen devices skip this. Otherwise the row's
                    // current thumbnail is sent along as JPEG at quality 85.
                    if (!WallpaperUtils.isLowResDevice(activity.getApplicationContext())
                            && !WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                        // Any failure is swallowed and the extra is left out. That covers a
                        // drawable that is not a BitmapDrawable, which throws when cast, or a
                        // missing one.
                        try {
                            BitmapDrawable thumbDrawable = (BitmapDrawable) ((ImageView) view.findViewById(R.id.rowImage)).getDrawable();
                            Bitmap thumbBitmap = thumbDrawable.getBitmap();
                            if (thumbBitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                byte[] bytes = stream.toByteArray();
                                // Only images under 204800 bytes are attached, which keeps the
                                // intent extras small.
                                if ((bytes != null) && ((bytes.length < 204800))) {
                                    intent.putExtra("bitmapbytes", bytes);
                                }
                            }
                        } catch (Exception e) {}
                    }

                    // Started through the activity with DETAIL_REQUEST_CODE, followed by the
                    // custom enter/exit animation.
                    getActivity().startActivityForResult(intent, DETAIL_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

                } else {
                    // Without the pager, the detail screen gets a one-item list and position 0,
                    // and no result is requested.
                    if (WallpaperUtils.isHeapUnder256Mb()) GlideHelper.get(activity).clearMemory();
                    intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("tag_detail_id", wallpapers.get(position).getWallpaperId());
                    intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
                    intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());

                    WallpaperApplication wapp = (WallpaperApplication) getActivity().getApplication();
                    ArrayList<WallpaperDetail> wpapersmaller = new ArrayList<>();
                    WallpaperDetail w = wallpapers.get(position);
                    WallpaperDetail copy = new WallpaperDetail();
                    copy.setWallpaperId(w.getWallpaperId());
                    copy.setImageWidth(w.getImageWidth());
                    copy.setImageHeight(w.getImageHeight());
                    copy.setCrop180Url(w.getCrop180Url());
                    copy.setCrop240Url(w.getCrop240Url());
                    copy.setCrop360Url(w.getCrop360Url());
                    copy.setCrop480Url(w.getCrop480Url());
                    copy.setSmallUrl(w.getSmallUrl());
                    copy.setMediumUrl(w.getMediumUrl());
                    copy.setLargeUrl(w.getLargeUrl());
                    copy.setLarge480Url(w.getLarge480Url());
                    copy.setLarge1080Url(w.getLarge1080Url());
                    wpapersmaller.add(copy);
                    wapp.setWallpapers(wpapersmaller);

                    if (!WallpaperUtils.isLowResDevice(activity.getApplicationContext())
                            && !WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                        try {
                            BitmapDrawable thumbDrawable = (BitmapDrawable) ((ImageView) view.findViewById(R.id.rowImage)).getDrawable();
                            Bitmap thumbBitmap = thumbDrawable.getBitmap();
                            if (thumbBitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                byte[] bytes = stream.toByteArray();
                                if ((bytes != null) && ((bytes.length < 204800))) {
                                    intent.putExtra("bitmapbytes", bytes);
                                }
                            }
                        } catch (Exception e) {}
                    }

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }

                WallpaperUtils.logError("solrezo", "wallpaper id : " + wallpapers.get(position).getWallpaperId() + "__" + wallpapers.get(position).getImageWidth());
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
    }

    /**
     * Offers one kind, at index 0. Since selectedKind starts at 0 and is only ever set to 0,
     * choosing it returns at the equality check.
     */
    private void showSortDialog() {
        final String[] str = new String[1];
        str[0] = getString(R.string.normal_wallpaper);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.kind));
        builder.setItems(str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    // Picking the kind already selected does nothing, so the list is not reloaded
                    // for no change.
                    if ((selectedKind == which)) return;

                    if (which == 0) {
                        selectedKind = 0;
                    }

                    tabGridView.setSelection(0);

                    // Same reset as reloadList but without restyling the tabs. Paging starts again
                    // from the first 18 items of the current mode.
                    listOffset = 0;
                    pageSize = 18;
                    loadingMore = false;
                    endReached = false;
                    nearEndLoading = false;

                    // 모드가 바뀌었으므로 새로이 로딩
                    wallpapers.clear();
                    prefetchedPositions.clear();
                    startLoadTask();

                } else {
                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
            }
        });

        builder.show();
    }

    /**
     * Static, and holds the fragment only weakly, so a queued lookup doesn't keep a destroyed
     * fragment in memory. It checks the favorite database for one row off the UI thread and sets
     * that row's mark.
     */
    private static class ThumbnailLoadTask extends AsyncTask<SmallRowViewHolder, Void, SmallRowViewHolder> {

        /**
         * Cleared once the fragment is collected. Every phase checks it and stops when it is null.
         */
        private WeakReference<WallpaperTabFragment2> activityRef;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the UI thread.
         */
        boolean[] isSaved = new boolean[1];
        int position;
        SmallRowViewHolder holder;

        public ThumbnailLoadTask(WallpaperTabFragment2 activity, int position, SmallRowViewHolder holder) {

            activityRef = new WeakReference<>(activity);

            this.position = position;
            this.holder = holder;
        }

        @Override
        protected SmallRowViewHolder doInBackground(SmallRowViewHolder... mp) {

            // Returning null here means the fragment is gone, and onPostExecute then returns
            // early.
            WallpaperTabFragment2 activity = activityRef.get();
            if (activity == null) return null;

            SmallRowViewHolder hd = mp[0];
            if (hd == null) return null;

            // Reaches the application context through the fragment's saved activity field.
            Context context = activity.activity.getApplicationContext();
            isSaved[0] = false;

            // The size is checked before the read, but a reload can clear the list in between. The
            // catch below covers that case.
            if (activity.wallpapers != null && activity.wallpapers.size() != 0) {
                if (position < activity.wallpapers.size()) {
                    int mposition = position;
                    hd.getRowImage();
                    try {
                        // A true answer from DbHelper for this item's id marks the row as a
                        // favorite.
                        if (DbHelper.isFavorite(context, activity.wallpapers.get(mposition).getWallpaperId())) isSaved[0] = true;
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        // The list was cleared by a reload between the check and the read.
                    }
                }
            }

            return hd;
        }

        @Override
        protected void onPostExecute(SmallRowViewHolder result) {
            super.onPostExecute(result);

            WallpaperTabFragment2 activity = activityRef.get();
            if (activity == null) return;

            // Acts only if the holder still shows the position this task was made for. A row
            // reused by scrolling keeps the mark set by its newer task.
            if (holder.position == position) {
                if (isSaved[0]) {
                    holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
                } else {
                    holder.getRowFavoriteChk().setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            WallpaperTabFragment2 activity = activityRef.get();
            if (activity == null) return;

            // The mark is hidden when the lookup starts, so a reused row doesn't show the previous
            // item's mark while this one runs.
            if (holder.position == position) holder.getRowFavoriteChk().setVisibility(View.GONE);
        }
    }
}
