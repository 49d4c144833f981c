/*
 * Shows popular wallpapers in a paged grid, ranked over a period chosen in a sort dialog, under
 * the bottom tab bar and a banner ad. onCreate runs in order: banner, loading dialog, views,
 * listeners and tab bar, then one PopularLoadTask is started with execute when the network is up.
 * selectedSort, sortKey, offset and the other paging fields are package-private, so the task and
 * listener classes built with this activity can use them. reloadWallpapers swaps in a fresh task
 * and keeps the list. openActivity is package-visible, so classes in this package can call it to
 * change screens.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class WallpaperTabPopularActivity extends Activity implements TabPageController {

    private AdView adView;
	WallpaperApplication app;
	
	GridView gridView;
	
	/**
	 * A synchronized LinkedList, so that access from several threads does not corrupt it; this
	 * class only clears it, in onDestroy.
	 */
	private List activeTasks = Collections.synchronizedList(new LinkedList());

    Activity context = this;

	ProgressBar loadingProgress;
	Dialog loadingDialog;

	private g_2 imageLoader;
	private d_2 displayOptions;

	ArrayList wallpaperList;

	PopularGridAdapter adapter;
	private PopularLoadTask loadTask;
	FavoriteHelper mediaHelper;

	String appKey;

	private ImageView mainTitleImage;

	private Button sortButton;

	private EditText searchInput;
	private Button searchButton;

	private InterstitialAd interstitialAd;

	private final String defaultCategory = "all";
    private String searchKeyword;
    String sortKey;
    /**
     * Paging starts at offset 0 with 15 items per page.
     */
    int offset = 0;
    int pageSize = 15;
    boolean endReached = false;
    boolean isLoadingMore = false;

	/**
	 * Sort indices 0 to 3 follow the item order in showSortDialog: day, week, month, then the
	 * overall popular sort. selectedSort starts at week (1).
	 */
	private final int sortDay = 0;
	private final int sortWeek = 1;
	private final int sortMonth = 2;
	private final int sortAll = 3;
	
	int selectedSort = sortWeek;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_tab_popular);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

        //시작시 광고 초기화
        initAds();

        appKey = AppUtils.getAppKey(getApplicationContext());

		// initViews creates the grid, the sort button and loadTask, which setListeners and the
		// first load need, so it must come first. initTabListeners likewise needs the buttons from
		// initTabResources.
		initLoadingDialog();
		initViews();
		setListeners();
		
		AdConfig.init(getApplicationContext());
		
		initTabResources();
		initTabListeners();

        //first load
        if(AppUtils.isNetworkAvailable(getApplicationContext())){
            // execute() uses the default serial executor, so this load waits behind any other
            // AsyncTask, unlike the thread pool used on the newest screen.
            loadTask.execute();
        }else{
            AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
        }
        // The launched flag is kept on the Application object, so the interstitial check runs once
        // per process, whichever tab screen starts first.
        if(!app.isLaunched()){
            showInterstitialIfNeeded();
        }

        app.setLaunched(true);
	}

    private void initEmptyState() {
    }
	
	/**
	 * Calls LaunchCounter.show when the counter is not disabled and is a multiple of three,
	 * resetting it first at 15 or more. For example, 9 shows, 10 does nothing, and 18 resets and
	 * shows. Returns whether show was called.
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
		
        // adLayout is declared further down; Java fields can be used anywhere in the class,
        // whatever their position.
        adLayout = (LinearLayout) findViewById(R.id.adLayout);
    	
        /** ImageLoder Initialiation **/
        imageLoader = g_2.a();
        displayOptions = new f_2()
                .a(Bitmap.Config.ARGB_8888)
                .a(true).b(true)
                .c(R.drawable.thumb_empty)
                .d(false).d();

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		
		mediaHelper = new FavoriteHelper();
		// An AsyncTask instance runs only once, so reloadWallpapers builds a new one instead of
		// reusing this one.
		loadTask = new PopularLoadTask(this);
		wallpaperList = new ArrayList();
		
        gridView = (GridView) findViewById(R.id.TabGridView);
        adapter = new PopularGridAdapter(this, R.layout.row_grid);
		gridView.setAdapter(adapter);

		sortButton = (Button) findViewById(R.id.popularSort);
		// Unlike the newest screen, the sort button stays visible here and opens showSortDialog
		// through its listener.
		sortButton.setVisibility(View.VISIBLE);
		
		mainTitleImage = (ImageView) findViewById(R.id.mainTitleImg);
		if(AppUtils.isKorean(app)){
			mainTitleImage.setBackgroundResource(R.drawable.title);
		}else{
			mainTitleImage.setBackgroundResource(R.drawable.title_eng);
		}
	}
	
	private void setListeners() {
        gridView.setOnScrollListener(new PopularScrollListener(this));
        gridView.setOnItemClickListener(new PopularItemClickListener(this));
		sortButton.setOnClickListener(new PopularSortClickListener(this));
	}
	
	/**
	 * Items are indexed 0 to 3 in this order, matching sortDay to sortAll, and SortSelectListener
	 * receives the chosen index. Cancelling by back or by an outside touch calls no listener, so
	 * nothing here changes.
	 */
	final void showSortDialog(){
		String[] items = {
				getString(R.string.sort_popular_day),
				getString(R.string.sort_popular_week),
				getString(R.string.sort_popular_month),
				getString(R.string.sort_popular)
				};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.sort_title));
		builder.setItems(items, new SortSelectListener(this));
		
		// Create the alert dialog
    	AlertDialog dialog = builder.create();
    	dialog.setCancelable(true);
    	dialog.setCanceledOnTouchOutside(true);

    	// Show the dialog
    	dialog.show();
	}
	
	/**
	 * cancel(true) interrupts the old task if it is still running; a new instance is needed
	 * because one can execute only once. Paging and list stay as they are.
	 */
	final void reloadWallpapers() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
			loadTask = new PopularLoadTask(this);
		}
		loadTask.execute();
	}

    /**
     * Blank or whitespace-only input only shows a toast. Otherwise, WallpaperViewActivity opens
     * with "&keyword=" as the search type and the trimmed keyword, so "  sky " is sent as "sky".
     * In both cases the keyboard is hidden and the field is cleared and unfocused.
     */
    private void performSearch(){
        searchKeyword = searchInput.getText().toString();
        if(searchKeyword == null || searchKeyword.trim().length() == 0){
            AppUtils.showToast(getApplicationContext(), getString(R.string.input_search_msg));
        }else{
            Intent resultIntent = new Intent(context, WallpaperViewActivity.class);
            resultIntent.putExtra("tag_search_type", "&keyword=");
            resultIntent.putExtra("tag_search_keyword", searchKeyword.trim());
            startActivity(resultIntent);
            overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        }
        AppUtils.hideKeyboard(context);
        searchInput.setText("");
        searchInput.clearFocus();
    }

    /** Tab Controller **/
    private View tabLayout;
    private Button newTab;
    private Button popularTab;
    private Button categoryTab;
    private Button favoriteTab;

    private ImageView newIcon;
    private ImageView popularIcon;
    private ImageView categoryIcon;
    private ImageView favoriteIcon;

    ImageView newActive;
    ImageView popularActive;
    ImageView categoryActive;
    ImageView favoriteActive;
    private LinearLayout adLayout;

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

        // Only the popular tab's active image is made visible, which marks it as the current
        // screen.
        popularActive.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the icon from the layout, so the active image takes its place.
     */
    final void showOnlyView(ImageView activeView, ImageView iconView) {
        activeView.setVisibility(ImageView.VISIBLE);
        iconView.setVisibility(ImageView.GONE);
    }

    @Override
    public void initTabListeners() {
        // One listener instance is shared by all four tab buttons.
        PopularTabClickListener clickListener = new PopularTabClickListener(this);
        newTab.setOnClickListener(clickListener);
        popularTab.setOnClickListener(clickListener);
        categoryTab.setOnClickListener(clickListener);
        favoriteTab.setOnClickListener(clickListener);
    }


    /**
     * Passing 0, 0 turns off the transition animation, and finish removes this screen so tab
     * switches do not stack activities.
     */
    final void openActivity(Class activityClass) {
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

	      adView.destroy();

	      // cancel(true) interrupts a running load so it does not deliver results into destroyed
	      // views.
	      if (loadTask != null) {
	    	  loadTask.cancel(true);
	    	  loadTask = null;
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
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    // The banner is paused before super.onPause and resumed in onResume before super.onResume.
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
