/*
 * Shows the user's saved favorites in a grid. onCreate requests a banner ad, builds the loading
 * dialog, wires the grid, sets localized bottom tab artwork and marks the favorite tab. The data
 * itself is loaded in onResume through LoadFavoritesTask, so the grid is reloaded on first display
 * and on every return to the screen. showRemoveMenu offers removing one entry or all of them
 * through RemoveMenuListener, and deleteFavorite removes a FavoriteDb row by file name and logs
 * the result.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ads.AdConfig;
import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.data.FavoriteDb;
import etc.tool.AppUtils;
import etc.tool.ToolViewCleaner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WallpaperTabFavoriteActivity extends Activity implements TabPageController {
	/**
	 * Action strings passed to LoadFavoritesTask.execute. onResume passes GET_DATA.
	 */
	private static final String GET_DATA = "getData";
	private static final String REMOVE_DATA = "removeData";
	private static final String REMOVE_ALL_DATA = "removeData_all";

	Activity activity = this;

	String countryCode;
	RelativeLayout noDataLayout;

	// ad
	private AdView adView;
	private LinearLayout adLayout;
	private InterstitialAd interstitialAd;

	// tab
	private View tabLayout;
	private Button newTab, popularTab, categoryTab, favoriteTab;
	private ImageView iconNew;
	private ImageView iconPopular;
	private ImageView iconCategory;
	private ImageView iconFavorite;

	ImageView activeNew, activePopular, activeCategory, activeFavorite;

	/**
	 * Positions in the array built by showRemoveMenu: 0 is the single-remove entry and 1 is
	 * remove-all. These are the values the dialog reports on a click.
	 */
	private static final int REMOVE_ITEM_INDEX = 0;
	private static final int REMOVE_ALL_INDEX = 1;

	// 그리드 뷰
	private GridView favoriteGrid;
	FavoriteAdapter favoriteAdapter;
	ArrayList favorites;
	/**
	 * Synchronized wrapper, so each single call on the list is serialized across threads.
	 * onDestroy clears it.
	 */
	private List favoriteList = Collections.synchronizedList(new LinkedList());

	private g_2 imageLoader;
	private d_2 displayOptions;

	// task
	private LoadFavoritesTask favoriteLoadTask;

	private WallpaperApplication app;

	int currentIndex = 0;
	ProgressBar loadingProgress;
	Dialog loadingDialog;
	private ImageView favoriteTitleImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_favorite);

		adView = (AdView) this.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		onAdsReady();

		countryCode = AppUtils.getCountryCode(getApplicationContext());
		

		initLoadingDialog();

		initViews();

		// Needs favoriteGrid, which initViews creates.
		bindGridListener();

		AdConfig.initialize(getApplicationContext());

		initTabResources();

		bindTabClicks();
	}

	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();

		// Loading here rather than in onCreate means the favorites are read again each time the
		// activity resumes, including right after creation.
		loadFavorites(GET_DATA);
	}

	private void initViews() {
		app = (WallpaperApplication) this.getApplication();
		app.registerActivity(activity);
		
		adLayout = (LinearLayout) findViewById(R.id.adLayout);

		imageLoader = g_2.a();
		displayOptions = new f_2().a(Bitmap.Config.ARGB_8888).a(true).b(true)
				.d(true).d();

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

		favorites = new ArrayList();

		favoriteGrid = (GridView) findViewById(R.id.favoriteTabGrid);
		favoriteAdapter = new FavoriteAdapter(this, R.layout.row_grid);
		favoriteGrid.setAdapter(favoriteAdapter);

		// Created ahead of time so the first loadFavorites call finds a task to cancel before it
		// is replaced.
		favoriteLoadTask = new LoadFavoritesTask(this);

		// no data
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);

		// favorite image title
		favoriteTitleImg = (ImageView) findViewById(R.id.favoriteTitleImg);
		if(AppUtils.isKorean(app)){
			favoriteTitleImg.setBackgroundResource(R.drawable.title_favorite);
		} else {
			favoriteTitleImg.setBackgroundResource(R.drawable.title_favorite_eng);
		}
	}

	private void bindGridListener() {
		favoriteGrid.setOnItemClickListener(new FavoriteItemClickListener(this));
	}

	/**
	 * Cancels the previous task with interruption, builds a new one and executes it with the
	 * action string. For example, loadFavorites(GET_DATA) runs execute("getData"). Without a
	 * network, only a toast appears.
	 */
	private void loadFavorites(String index) {
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			if (favoriteLoadTask != null) {
				favoriteLoadTask.cancel(true);
				favoriteLoadTask = null;

				favoriteLoadTask = new LoadFavoritesTask(this);
			}

			favoriteLoadTask.execute(index);
		} else {
			AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
		}
	}

	/**
	 * 즐겨찾기 탭에서 지우기 동작
	 * 
	 * @param position
	 */
	private void showRemoveMenu(int position) {
		// Menu order sets the indexes the click listener receives: 0 for remove and 1 for remove
		// all. The tapped grid position goes to RemoveMenuListener with it.
		String[] menu = { getString(R.string.favorite_remove), getString(R.string.favorite_remove_all) };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.favorite));
		builder.setItems(menu, new RemoveMenuListener(this, position));

		AlertDialog alert = builder.create();
		// Back or a tap outside dismisses the menu without any item click, so nothing is removed.
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * db에서 데이터를 지움
	 * 
	 * @param fileName
	 */
	final void deleteFavorite(String fileName) {
		// The boolean from FavoriteDb.delete is only logged as success or failure. Nothing here
		// updates the adapter or reloads the grid.
		if (FavoriteDb.delete(getApplicationContext(), fileName)) {
			AppUtils.log("wallapp", getString(R.string.success_db_delete));
		} else {
			AppUtils.log("wallapp", getString(R.string.fail_db_delete));
		}

	}

	@Override
	public void initTabResources() {
		AppUtils.log("wallapp", "initTabResources");
		// tab
		tabLayout = findViewById(R.id.tabLayout);

		newTab = (Button) tabLayout.findViewById(R.id.tab_new);
		popularTab = (Button) tabLayout.findViewById(R.id.tab_popular);
		categoryTab = (Button) tabLayout.findViewById(R.id.tab_category);
		favoriteTab = (Button) tabLayout.findViewById(R.id.tab_favorite);

		activeNew = (ImageView) tabLayout.findViewById(R.id.active_new);
		activePopular = (ImageView) tabLayout.findViewById(R.id.active_popular);
		activeCategory = (ImageView) tabLayout.findViewById(R.id.active_category);
		activeFavorite = (ImageView) tabLayout.findViewById(R.id.active_favorite);

		iconNew = (ImageView) tabLayout.findViewById(R.id.icon_new);
		iconPopular = (ImageView) tabLayout.findViewById(R.id.icon_popular);
		iconCategory = (ImageView) tabLayout.findViewById(R.id.icon_category);
		iconFavorite = (ImageView) tabLayout.findViewById(R.id.icon_favorite);
		
		if(AppUtils.isKorean(getApplicationContext())){
			activeNew.setBackgroundResource(R.drawable.new_over);
			activePopular.setBackgroundResource(R.drawable.popular_over);
			activeCategory.setBackgroundResource(R.drawable.category_over);
			activeFavorite.setBackgroundResource(R.drawable.favorite_over);
			
			iconNew.setBackgroundResource(R.drawable.new_icon);
			iconPopular.setBackgroundResource(R.drawable.popular_icon);
			iconCategory.setBackgroundResource(R.drawable.category_icon);
			iconFavorite.setBackgroundResource(R.drawable.favorite_icon);
		} else {
			activeNew.setBackgroundResource(R.drawable.new_eng_over);
			activePopular.setBackgroundResource(R.drawable.popular_eng_over);
			activeCategory.setBackgroundResource(R.drawable.category_eng_over);
			activeFavorite.setBackgroundResource(R.drawable.favorite_eng_over);
			
			iconNew.setBackgroundResource(R.drawable.new_eng_icon);
			iconPopular.setBackgroundResource(R.drawable.popular_eng_icon);
			iconCategory.setBackgroundResource(R.drawable.category_eng_icon);
			iconFavorite.setBackgroundResource(R.drawable.favorite_eng_icon);			
		}
		
		// Marks favorite as the current tab in the shared bottom bar.
		activeFavorite.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the first view and hides the second with GONE, so the hidden view gives up its layout
	 * space.
	 */
	final void toggleVisibility(ImageView view, ImageView imageView) {
		view.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void bindTabClicks() {
		// This screen registers FavoriteTabClickListener, not the TabClickListener used by the
		// category screen, on all four buttons.
		FavoriteTabClickListener tabClickListener = new FavoriteTabClickListener(this);
		newTab.setOnClickListener(tabClickListener);
		popularTab.setOnClickListener(tabClickListener);
		categoryTab.setOnClickListener(tabClickListener);
		favoriteTab.setOnClickListener(tabClickListener);
	}

	/**
	 * Opens cls with no transition animation and finishes this activity, so tab switches do not
	 * build up a back stack.
	 */
	private void openActivity(Class cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
		
		overridePendingTransition(0, 0);
		
		finish();
	}

	public void onAdsReady() {
	}

	/**
	 * Shows the interstitial only when it has been assigned and has finished loading.
	 */
	public void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.confirmExit(activity, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Empties the shared favorites list before the ad, task and dialog are released.
		if (favoriteList != null) {
			favoriteList.clear();
		}

		adView.destroy();

		if (favoriteLoadTask != null) {
			favoriteLoadTask.cancel(true);
			favoriteLoadTask = null;
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// Runs after the task is cancelled and the dialog dismissed, then the decor view is
		// cleaned and a garbage collection is requested.
		loadingProgress.setVisibility(View.GONE);

		ToolViewCleaner.clean(getWindow().getDecorView());

		System.gc();
	}

	@Override
	protected void onPause() {
		// The ad view is paused before the superclass call, mirroring onResume.
		adView.pause();
		super.onPause();
	}

	/**
	 * Builds the dialog only once. requestWindowFeature must precede setContentView, and the
	 * dialog is cancelable with back but not by an outside touch.
	 */
	private void initLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
		}
	}

}
