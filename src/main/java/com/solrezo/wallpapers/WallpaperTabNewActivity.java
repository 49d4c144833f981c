/*
 * Shows the newest or random wallpapers in a paged grid, under a bottom tab bar and a banner ad.
 * onCreate sets up the banner, the loading dialog, the views and listeners, then the tab bar, and
 * starts one WallpaperLoadTask on the thread pool when the network is available. The paging fields
 * and wallpaperList are package-private, so the task and listener classes built with this activity
 * can read and change them. reloadForTab resets paging, clears the list and swaps in a fresh task,
 * while reloadWallpapers replaces only the task. onDestroy cancels the task and releases the
 * banner, the dialog and the views.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ads.AdConfig;
import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.helper.FavoriteHelper;
import com.helper.LaunchCounter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import etc.tool.AppUtils;
import etc.tool.ToolViewCleaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WallpaperTabNewActivity extends Activity implements TabPageController {

    private AdView adView;
	WallpaperApplication app;
	
	GridView tabGridView;
	
	/**
	 * A synchronized LinkedList, so that adds and removes from several threads do not corrupt it;
	 * this class only clears it, in onDestroy.
	 */
	List activeTasks = Collections.synchronizedList(new LinkedList());

    /**
     * Set during construction, so it is ready before onCreate; it serves as the Context for
     * dialogs, intents and the launch counter.
     */
    Activity context = this;

	ProgressBar loadingProgress;
	Dialog loadingDialog;

	private g_2 imageLoader;
	private d_2 displayOptions;

	ArrayList wallpaperList;

	WallpaperGridAdapter gridAdapter;
	private WallpaperLoadTask wallpaperLoadTask;
	FavoriteHelper mediaHelper;

	String appKey;

	private ImageView mainTitleImage;

	private Button newTabButton;
	private Button popularSortButton;
	private Button randomTabButton;
	
	private LinearLayout.LayoutParams tabOnParams;
	private LinearLayout.LayoutParams tabOffParams;
	
	private LinearLayout adLayout;

	private InterstitialAd interstitialAd;

	/**
	 * Tab indices used by selectTab: 0 is the newest tab and 1 the random tab; currentTab starts
	 * at 0 and becomes 1 only through the "TabIndex" extra.
	 */
	private final int tabNewIndex = 0;
	private final int tabRandomIndex = 1;

	int currentTab = tabNewIndex;
    String sortType;

    private final String defaultCategory = "all";
    /**
     * Paging starts at offset 0 with 15 items per page; reloadForTab restores both values and
     * clears endReached and isLoadingMore.
     */
    int currentOffset = 0;
    int pageSize = 15;
    boolean endReached = false;
    boolean isLoadingMore = false;
    int selectedKind = 0;
    boolean firstLoad = true;
    private String tabIndex;
    String searchKeyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_tab_new);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner request is sent at once; the banner is then paused, resumed and destroyed
		// along with the activity lifecycle below.
		adView.loadAd(adRequest);

        //시작시 광고 초기화
        initAds();

        appKey = AppUtils.getAppKey(getApplicationContext());

		// Order matters here: initViews creates the buttons, the grid and wallpaperLoadTask, which
		// setListeners and the first load use, so swapping these calls would hit null fields.
		initLoadingDialog();
		initViews();
		setListeners();
		
		AdConfig.init(getApplicationContext());
		
		// initTabListeners attaches to the four tab buttons that initTabResources looks up, so it
		// must run second.
		initTabResources();
		initTabListeners();
		
		Intent startIntent = getIntent();
		tabIndex = startIntent.getStringExtra("TabIndex");
		// Only the exact value "random" switches to the random tab; a missing or different extra
		// keeps the newest tab and skips selectTab.
		if (tabIndex != null && tabIndex.equals("random")) {
			currentTab = tabRandomIndex;
			selectTab(currentTab);
		}

        //first load
        if(AppUtils.isNetworkAvailable(getApplicationContext())){
            // The thread pool executor lets this load run beside other AsyncTasks instead of
            // waiting in the default serial queue. When offline, only the toast appears and the
            // task stays unexecuted until a reload replaces it.
            wallpaperLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
        }
        // The launched flag lives on the Application object, so this check runs once per process;
        // setting the flag afterwards keeps later tab switches, which recreate activities, from
        // repeating it.
        if(!app.isLaunched()){
            showInterstitialIfNeeded();
        }

        app.setLaunched(true);
	}
	
	/**
	 * Calls LaunchCounter.show when the counter is not disabled and is a multiple of three,
	 * resetting it first at 15 or more. For example, a count of 6 shows without a reset, 7 shows
	 * nothing, and 15 resets and shows. Returns whether show was called.
	 */
	private boolean showInterstitialIfNeeded() {
		boolean showInterrestitialAd = false;
		if(!LaunchCounter.isDisabled(getApplicationContext())){
			if((LaunchCounter.getCount(getApplicationContext()) % 3) == 0){
				if(LaunchCounter.getCount(getApplicationContext()) >= 15){
					LaunchCounter.reset(getApplicationContext());
				}
				showInterrestitialAd = true;
				LaunchCounter.show(context);
			}
		}
		return showInterrestitialAd;
	}

	private void initViews() {
		app = (WallpaperApplication) getApplication();
		app.setCurrentActivity(context);
		
        adLayout = (LinearLayout) findViewById(R.id.adLayout);
    	
        /** ImageLoder Initialiation **/
        imageLoader = g_2.a();
        displayOptions = new f_2()
                .a(Bitmap.Config.ARGB_8888)
                .a(true).b(true)
                .c(R.drawable.thumb_empty)
                .d(false).d();

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		
	    // Both tab params fill the width with weight 1.0, so the two buttons share the row
	    // equally; only the height differs, taken from tab_on_height or tab_off_height.
	    tabOnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tab_on_height), 1.0f);
	    tabOffParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.tab_off_height), 1.0f);

	    newTabButton = (Button) findViewById(R.id.newTab);
	    randomTabButton = (Button) findViewById(R.id.randomTab);
		
		mediaHelper = new FavoriteHelper();
		wallpaperLoadTask = new WallpaperLoadTask(this);
		// The list starts empty; the adapter and the load task receive this activity rather than
		// the list itself.
		wallpaperList = new ArrayList();
		
        tabGridView = (GridView) findViewById(R.id.TabGridView);
        gridAdapter = new WallpaperGridAdapter(this, R.layout.row_grid);
        tabGridView.setAdapter(gridAdapter);
		
		mainTitleImage = (ImageView) findViewById(R.id.mainTitleImg);
		// The title image is chosen by language: Korean gets title, and any other language gets
		// title_eng.
		if(AppUtils.isKorean(app)){
			mainTitleImage.setBackgroundResource(R.drawable.title);
		}else{
			mainTitleImage.setBackgroundResource(R.drawable.title_eng);
		}
		
		popularSortButton = (Button) findViewById(R.id.popularSort);
		// The second call wins, so the sort button ends up GONE on this screen, even though
		// setListeners still gives it a click listener.
		popularSortButton.setVisibility(View.VISIBLE);
		popularSortButton.setVisibility(View.GONE);
	}
	
	private void setListeners() {
		// One listener instance serves both tab buttons.
		OnTabClickListener tabClickListener = new OnTabClickListener(this);
		newTabButton.setOnClickListener(tabClickListener);
		randomTabButton.setOnClickListener(tabClickListener);

        tabGridView.setOnScrollListener(new GridScrollListener(this));
        tabGridView.setOnItemClickListener(new GridItemClickListener(this));

		popularSortButton.setOnClickListener(new SortClickListener(this));
	}
	
	/**
	 * The selected tab gets the taller params and its on selector, and the other tab gets the
	 * shorter params and its off selector. Any other index leaves both unchanged, and currentTab
	 * is not set here.
	 */
	private void selectTab(int tab){
		if(tab == tabNewIndex){
			newTabButton.setLayoutParams(tabOnParams);
			newTabButton.setBackgroundResource(R.drawable.tab_new_on_selector);
	    	randomTabButton.setLayoutParams(tabOffParams);
	    	randomTabButton.setBackgroundResource(R.drawable.tab_random_off_selector);
		}
		else if (tab == tabRandomIndex){
			newTabButton.setLayoutParams(tabOffParams);
			newTabButton.setBackgroundResource(R.drawable.tab_new_off_selector);
			randomTabButton.setLayoutParams(tabOnParams);
			randomTabButton.setBackgroundResource(R.drawable.tab_random_on_selector);
		}
	}

	/**
	 * Offline, this only shows a toast and keeps the current list and paging. Online, it restyles
	 * the tab, resets paging to offset 0 with 15 items, and clears the list so the first page is
	 * not appended to old results. A new task is always built because an AsyncTask instance can
	 * execute only once; cancel(true) also interrupts the old task if it is still running.
	 */
	final void reloadForTab(int tab) {
        if(AppUtils.isNetworkAvailable(getApplicationContext())){
            selectTab(tab);

            currentOffset = 0;
            pageSize = 15;
            endReached = false;
            isLoadingMore = false;

            wallpaperList.clear();
            if (wallpaperLoadTask != null) {
                wallpaperLoadTask.cancel(true);
                wallpaperLoadTask = null;
                wallpaperLoadTask = new WallpaperLoadTask(this);
            } else {
                wallpaperLoadTask = new WallpaperLoadTask(this);
            }
            wallpaperLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
        }
	}
	
	/**
	 * Only one kind is offered, so KindSelectListener can only receive index 0.
	 */
	final void showKindDialog(){
		String[] items = {
				getString(R.string.normal_wallpaper)
				};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.kind));
		builder.setItems(items, new KindSelectListener(this));
		builder.show();
	}

    /**
     * Unlike reloadForTab, this leaves wallpaperList and the paging fields as they are, so the new
     * task sees the current offset and list.
     */
    final void reloadWallpapers() {
        if(wallpaperLoadTask != null){
            wallpaperLoadTask.cancel(true);
            wallpaperLoadTask = null;
            wallpaperLoadTask = new WallpaperLoadTask(this);
        }
        wallpaperLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Tab Controller **/
    private final int modeNone = 0;
    private final int modeRandom = 1;

    @SuppressWarnings("unused")
    private final String allFilter = "all";
    private final String defaultFilterId = "903";

    private View tabLayout;
    private Button newTab;
    private Button popularTab;
    private Button categoryTab;
    private Button favoriteTab;

    /**
     * Each of the four tabs has an icon image and an active image; showOnlyView swaps one for the
     * other.
     */
    private ImageView newIcon;
    private ImageView popularIcon;
    private ImageView categoryIcon;
    private ImageView favoriteIcon;

    ImageView newActive;
    ImageView popularActive;
    ImageView categoryActive;
    ImageView favoriteActive;

    /**
     * Init Tab Resources
     * on View Create
     */

    @Override
    public void initTabResources() {
        AppUtils.log("solrezo", "initTabResources");
        tabLayout = findViewById(R.id.tabLayout);

        newTab = (Button) tabLayout.findViewById(R.id.tab_new);
        popularTab = (Button) tabLayout.findViewById(R.id.tab_popular);
        categoryTab = (Button) tabLayout.findViewById(R.id.tab_category);
        favoriteTab = (Button) tabLayout.findViewById(R.id.tab_favorite);

        newActive = (ImageView) tabLayout.findViewById(R.id.active_new);
        popularActive = (ImageView) tabLayout.findViewById(R.id.active_popular);
        categoryActive = (ImageView) tabLayout.findViewById(R.id.active_category);
        favoriteActive = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        newIcon = (ImageView) tabLayout.findViewById(R.id.icon_new);
        popularIcon = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        categoryIcon = (ImageView) tabLayout.findViewById(R.id.icon_category);
        favoriteIcon = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        // Korean locales get the plain drawables and all others get the _eng variants, for both
        // the active and the icon images.
        if (AppUtils.isKorean(getApplicationContext())) {
            newActive.setBackgroundResource(R.drawable.new_over);
            popularActive.setBackgroundResource(R.drawable.popular_over);
            categoryActive.setBackgroundResource(R.drawable.category_over);
            favoriteActive.setBackgroundResource(R.drawable.favorite_over);
            newIcon.setBackgroundResource(R.drawable.new_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            newActive.setBackgroundResource(R.drawable.new_eng_over);
            popularActive.setBackgroundResource(R.drawable.popular_eng_over);
            categoryActive.setBackgroundResource(R.drawable.category_eng_over);
            favoriteActive.setBackgroundResource(R.drawable.favorite_eng_over);
            newIcon.setBackgroundResource(R.drawable.new_eng_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        // Only the newest tab's active image is made visible, which marks it as the current screen
        // in the tab bar.
        newActive.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the icon from the layout as well as hiding it, so the active image takes its
     * place.
     */
    final void showOnlyView(ImageView activeView, ImageView iconView) {
        activeView.setVisibility(ImageView.VISIBLE);
        iconView.setVisibility(ImageView.GONE);
    }

    @Override
    public void initTabListeners() {
        TabClickListener2 clickListener = new TabClickListener2(this);
        newTab.setOnClickListener(clickListener);
        popularTab.setOnClickListener(clickListener);
        categoryTab.setOnClickListener(clickListener);
        favoriteTab.setOnClickListener(clickListener);
    }


    /**
     * Passing 0, 0 turns off the transition animation, and finish removes this screen so tab
     * switches do not stack activities.
     */
    private void openActivity(Class activityClass) {
        Intent newIntent = new Intent(context, activityClass);
        startActivity(newIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /** AD **/
    public void initAds(){
    }

    /**
     * Shows the interstitial only when it exists and has finished loading; otherwise nothing
     * happens.
     */
    public void showAd(){
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so any finishing is left to
		// AppUtils.handleBackPressed.
		AppUtils.handleBackPressed(context, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    if (activeTasks != null) {
	        activeTasks.clear();
	    }

	      // Releases the banner's resources; adView must not be used after this.
	      adView.destroy();

	      // cancel(true) interrupts a running load so it does not deliver results into destroyed
	      // views.
	      if (wallpaperLoadTask != null) {
	    	  wallpaperLoadTask.cancel(true);
	    	  wallpaperLoadTask = null;
	      }
	      
			// Dismissing the dialog before its window goes away avoids a leaked window.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			
			loadingProgress.setVisibility(View.GONE);

		// The whole decor view tree is passed to ToolViewCleaner; System.gc is only a request to
		// the runtime.
		ToolViewCleaner.clean(getWindow().getDecorView());
		System.gc();
	}
	
	@Override
	protected void onResume() {
		//광고 화면 다시 나오기
		adView.resume();
		// Refreshing the adapter redraws the grid with any data that changed while this screen was
		// paused.
		if(gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    adView.pause();
		super.onPause();
	}

	/**
	 * Builds the dialog only once. requestWindowFeature must come before setContentView, or
	 * Android throws. The back key can cancel the dialog, but a touch outside cannot.
	 */
	private void initLoadingDialog() {
		if(loadingDialog == null){
			loadingDialog = new Dialog(context);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
		    loadingDialog.setCancelable(true);
		    loadingDialog.setCanceledOnTouchOutside(false);
		    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    loadingDialog.setContentView(R.layout.loadingdialog);
		}
	}

}
