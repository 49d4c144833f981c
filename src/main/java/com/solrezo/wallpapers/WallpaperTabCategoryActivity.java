/*
 * Runs the category tab screen of the wallpaper app. onCreate requests a banner ad, builds a
 * loading dialog, wires the views and listeners, sets localized tab bar artwork and then calls
 * selectTab, which starts a LoadCategoriesTask. The two inner tabs (category and theme) mark the
 * selected one with a tall layout and an "on" selector and the other with a short layout and an
 * "off" one. When a network is available, each selection cancels the running task and starts a new
 * one. TabClickListener handles the bottom bar buttons, and onDestroy cancels the task, dismisses
 * the dialog and clears the view tree.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ads.AdConfig;
import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.data.FavoriteHelper;
import etc.tool.AppUtils;
import etc.tool.ToolViewCleaner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class WallpaperTabCategoryActivity extends Activity
		implements TabPageController {

	/**
	 * Reference to this instance, used as the context for the intent in openActivity, the exit
	 * prompt and the loading dialog.
	 */
	Activity activity = this;

	/**
	 * Built in initViews. Both fill the width with weight 1 and differ only in height
	 * (tab_on_height against tab_off_height).
	 */
	private LinearLayout.LayoutParams onLayoutParams, offLayoutParams;

	private AdView adView;
	private LinearLayout adLayout;

	private InterstitialAd interstitialAd;

	// 탭 인덱스
	private final int categoryIndex = 0;
	/**
	 * selectTab compares its argument with these two indexes. Any other value leaves both inner
	 * tabs' looks unchanged but still starts a load.
	 */
	private final int themeIndex = 1;

	private View tabLayout;
	private Button newTab, popularTab, categoryTabButton, favoriteTab;
	private ImageView iconNew;
	private ImageView iconPopular;
	private ImageView iconCategory;
	private ImageView iconFavorite;
	ImageView activeNew, activePopular, activeCategory, activeFavorite;

	/**
	 * Inner tab selected when the screen opens. 0 equals categoryIndex and is passed to selectTab
	 * at the end of onCreate.
	 */
	int selectedTab = 0;

	String categoryName, themeName;

	g_2 imageLoader;
	d_2 displayOptions;

	ListView categoryListView;
	CategoryAdapter categoryAdapter;

	private Button categoryTab;
	private Button themeTab;

	/**
	 * At most one load task is held. selectTab and onDestroy cancel it before it is replaced or
	 * dropped.
	 */
	private LoadCategoriesTask loadTask;

	WallpaperApplication app;

	String countryCode;

	FavoriteHelper themeCache, categoryCache;
	ArrayList categories, themes;
	private ImageView categoryTitleImg;
	ProgressBar loadingProgress;
	Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_category);

		adView = (AdView) this.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		onAdsReady();

		countryCode = AppUtils.getCountryCode(getApplicationContext());
		

		initLoadingDialog();

		// Must run before bindListeners and selectTab. Both use categoryTab, themeTab,
		// categoryListView and the layout params created here, which would otherwise be null.
		initViews();

		bindListeners();

		AdConfig.initialize(getApplicationContext());

		// Fills the bottom bar button fields that bindTabClicks registers listeners on, so this
		// call must come first.
		initTabResources();

		bindTabClicks();

		// Runs last because it needs the views, layout params and load task built above.
		selectTab(selectedTab);
	}

	private void initViews() {
		app = (WallpaperApplication) this.getApplication();
		app.registerActivity(activity);
		
		adLayout = (LinearLayout) findViewById(R.id.adLayout);

		imageLoader = g_2.a();
		displayOptions = new f_2()
				.a(Bitmap.Config.ARGB_8888).a(true).b(true)
				.d(true).d();

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

		// tab
		int onHeight = (int) this.getResources().getDimension(R.dimen.tab_on_height);
		// Weight 1.0 lets the two inner tabs share the row width equally, so only the height shows
		// which one is selected.
		onLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, onHeight, 1.0f);

		int offHeight = (int) this.getResources().getDimension(R.dimen.tab_off_height);
		offLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,offHeight, 1.0f);

		categoryTab = (Button) findViewById(R.id.categoryTab);
		themeTab = (Button) findViewById(R.id.themeTab);

		themeCache = new FavoriteHelper();

		categoryCache = new FavoriteHelper();

		// Created ahead of time so the first selectTab call finds a task to cancel before it is
		// replaced.
		loadTask = new LoadCategoriesTask(this);

		categories = new ArrayList();
		themes = new ArrayList();

		categoryListView = (ListView) findViewById(R.id.categoryListView);
		categoryAdapter = new CategoryAdapter(this, R.layout.row_category);

		categoryListView.setAdapter(categoryAdapter);

		// category image title
		categoryTitleImg = (ImageView) findViewById(R.id.categoryTitleImg);
		if(AppUtils.isKorean(app)){
			categoryTitleImg.setBackgroundResource(R.drawable.title);
		} else {
			categoryTitleImg.setBackgroundResource(R.drawable.title_eng);
		}
	}

	private void bindListeners() {
		TabSwitchListener tabSwitchListener = new TabSwitchListener(this);
		categoryTab.setOnClickListener(tabSwitchListener);
		themeTab.setOnClickListener(tabSwitchListener);

		categoryListView.setOnItemClickListener(new CategoryItemClickListener(this));
	}

	/**
	 * Without a network, only a toast appears: the tab looks stay as they are and no task runs.
	 * With a network, selectTab(1) for example gives themeTab onLayoutParams and
	 * tab_theme_on_selector, and gives categoryTab the short params and its off selector.
	 */
	private void selectTab(int selectedTab) {
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			if (selectedTab == categoryIndex) {
				categoryTab.setLayoutParams(onLayoutParams);
				categoryTab.setBackgroundResource(R.drawable.tab_category_on_selector);

				themeTab.setLayoutParams(offLayoutParams);
				themeTab.setBackgroundResource(R.drawable.tab_theme_off_selector);
			} else if (selectedTab == themeIndex) {
				categoryTab.setLayoutParams(offLayoutParams);
				categoryTab.setBackgroundResource(R.drawable.tab_category_off_selector);

				themeTab.setLayoutParams(onLayoutParams);
				themeTab.setBackgroundResource(R.drawable.tab_theme_on_selector);
			}

			// A new task instance is built on every call, after the previous one is cancelled with
			// interruption, so two loads never overlap from this method.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;

				loadTask = new LoadCategoriesTask(this);
			} else {
				loadTask = new LoadCategoriesTask(this);
			}

			loadTask.execute();
		} else {
			AppUtils.showToast(getApplicationContext(),getString(R.string.network_error_msg));
		}
	}

	@Override
	public void initTabResources() {
		AppUtils.log("wallapp", "initTabResources");
		//tab
		tabLayout = findViewById(R.id.tabLayout);

		newTab = (Button) tabLayout.findViewById(R.id.tab_new);
		popularTab = (Button) tabLayout.findViewById(R.id.tab_popular);
		categoryTabButton = (Button) tabLayout.findViewById(R.id.tab_category);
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
		

		activeCategory.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the first view and hides the second. GONE is used rather than INVISIBLE, so the hidden
	 * view gives up its layout space.
	 */
	final void toggleVisibility(ImageView view, ImageView imageView) {
		view.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void bindTabClicks() {
		// A single TabClickListener instance, built with this activity, serves all four bottom
		// buttons.
		TabClickListener tabClickListener = new TabClickListener(this);
		newTab.setOnClickListener(tabClickListener);
		popularTab.setOnClickListener(tabClickListener);
		categoryTabButton.setOnClickListener(tabClickListener);
		favoriteTab.setOnClickListener(tabClickListener);
	}

	/**
	 * Starts cls with no transition animation (0, 0) and finishes this activity, so switching tabs
	 * replaces this screen instead of stacking another on top of it.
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
	 * Shows the interstitial only when one has been assigned and has finished loading. Otherwise
	 * it does nothing.
	 */
	public void showInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed to AppUtils.confirmExit instead of the default finish.
		AppUtils.confirmExit(activity, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		adView.destroy();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingProgress.setVisibility(View.GONE);

		ToolViewCleaner.clean(getWindow().getDecorView());

		System.gc();
	}

	@Override
	protected void onResume() {
		// The ad view resumes before the superclass call, and onPause pauses it before the
		// superclass call.
		adView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	/**
	 * The null check keeps repeated calls from building a second dialog. requestWindowFeature must
	 * come before setContentView, as Dialog requires. The dialog can be cancelled with back but
	 * not by touching outside it.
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
