package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.model.GridRowViewHolder;
import app.model.WallpaperDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import com.utils.ResponseParser;
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PopularFragment extends Fragment implements TabFragment {
	/**
	 * Request code for the detail pager when it is opened with the whole list and the paging
	 * query.
	 */
	private static final int REQUEST_DETAIL = 2100;

	private final String category = "all";
	/**
	 * Index of the first item the next request asks for, sent as start=; resetAndLoad sets it to 0
	 * and every scroll-triggered page adds the previous pageSize to it before fetching.
	 */
	private int loadOffset = 0;
	/**
	 * Number of items asked for, sent as count=; it starts at 18 and is reset to 18 or 24 by
	 * device tier on each scroll page, and onPostExecute compares the returned item count with it
	 * to detect the last page.
	 */
	private int pageSize = 18;
	/**
	 * Used both to restore pageSize on a fresh load and, in onPostExecute, to tell a first page
	 * (list size 18 or less) from an appended one.
	 */
	private final int initialPageSize = 18;
	/**
	 * Guards the bottom-reached trigger of the scroll listener; onPostExecute clears it after a
	 * full page or an error but leaves it set once a short page arrives.
	 */
	private boolean isLoading = false;
	/**
	 * Once set by a short page, the scroll listener requests nothing more until resetAndLoad or
	 * setItems clears it.
	 */
	private boolean isLastPage = false;
	/**
	 * True while a scroll-started fetch is running; it keeps the scroll listener from starting a
	 * second one and keeps onPreExecute from showing the loading bar, and onPostExecute clears it.
	 */
	private boolean isLoadingMore = false;

	/**
	 * The highlighted sort tab; its values 0 to 3 are the SORT_ constants, which also match the
	 * sort dialog's item order and the indexes updateTabStyles expects.
	 */
	private int selectedTab = 0;
	private final int SORT_DAY = 0;
	private final int SORT_WEEK = 1;
	private final int SORT_MONTH = 2;
	private final int SORT_POPULAR = 3;
	/**
	 * The sort sent to the server; the tab and dialog handlers always set it together with
	 * selectedTab.
	 */
	private int sortMode = SORT_DAY;

	private Button sortButton;
	private EditText searchInput;
	private Button searchButton;

	private Activity hostActivity;
	private WallpaperApplication app;
	private String searchKeyword;

	/* 광고를 만들어 보자 */
	private LinearLayout adContainer;
	private Dialog loadingDialog;
	/**
	 * Written on the background thread, first with the raw body and then with the decoded text.
	 */
	private String responseBody;
	private ResponseParser responseParser;
	/**
	 * All items loaded so far across pages; grid row r shows indexes r*columnCount up to
	 * r*columnCount+columnCount-1.
	 */
	private ArrayList<WallpaperDetail> wallpapers;
	private GridAdapter gridAdapter;
	private GridView gridView;
	/**
	 * The one fetch in flight; startFetch cancels it and makes a new task, since an AsyncTask can
	 * run only once.
	 */
	private ListFetchTask listTask;
	private ProgressBar loadingBar;

	/**
	 * Row width in items; ListFetchTask.onPreExecute may switch it to 2 or 3 before recomputing
	 * cell sizes, and getCount, getView and the scroll thresholds all divide or multiply by it.
	 */
	private int columnCount = 2; // 두 줄로 표시
	/**
	 * Tier string compared with "sd_device", "hd_device" and "qhd_device" to choose page sizes and
	 * Glide cache options.
	 */
	private String deviceType;
	Button dayTab;
	Button weekTab;
	Button monthTab;
	Button allTab;
	/**
	 * Set after a successful load and cleared by reloadOnUi; retryLoad skips loading while it is
	 * true.
	 */
	boolean hasLoaded;
	SwipeRefreshLayout refreshLayout;
	LinearLayout.LayoutParams selectedTabParams;
	LinearLayout.LayoutParams unselectedTabParams;

	ImageView titleImage;
	// 광고 관련 여부
	boolean adsHidden = false;
	boolean adsDisabled = false;
	/**
	 * Ads are placed by grid row, not by item: with firstAdPosition 2 and adInterval 5 the ad rows
	 * are 2, 7, 12 and so on.
	 */
	int firstAdPosition = 2;
	int adSizeType = 1;
	/**
	 * Rows between ads; 0 leaves only the row at firstAdPosition as an ad row.
	 */
	int adInterval = 5;
	int defaultAdType = 2;
	int adSlotCount = 1;
	/**
	 * Caps the ad rows: a row is dropped once (row - firstAdPosition) / adInterval exceeds it, so
	 * 3 still allows rows 2, 7, 12 and 17 but not 22.
	 */
	int adLimit = 3;
	/**
	 * Starts with adSlotCount slots; getView grows it one slot at a time up to 14, and resetAds
	 * shrinks it back.
	 */
	NativeExpressAdView[] adViews = new NativeExpressAdView[adSlotCount] ;
	/**
	 * When true, getView hides every ad area; it is set when ads are off, Play services are
	 * missing or any ad fails to load, and cleared only by resetAds.
	 */
	boolean adFailed = false;

	private List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Keyed by wallpaper index; marks items whose thumbnails getView has already preloaded so they
	 * are not requested twice, and resetAndLoad clears it with the list.
	 */
	private final SparseArray<PendingSlot> preloadMarks = new SparseArray<PendingSlot>();
	/**
	 * Empty marker object; only its presence in preloadMarks matters.
	 */
	private class PendingSlot {
		PendingSlot() {
		}
	};

	/**
	 * Bottom tab bar views, looked up in reset and given listeners in recycle.
	 */
	View tabBar;
	Button newTab;
	Button popularTab;
	Button categoryTab;
	Button favoriteTab;
	TextView activePopularText;
	ImageView activeNewImage;
	ImageView activePopularImage;
	ImageView activeCategoryImage;
	ImageView activeFavoriteImage;
	ImageView newIcon;
	ImageView popularIcon;
	ImageView categoryIcon;
	ImageView favoriteIcon;

	/**
	 * Runs after the view exists, so every getView() lookup below has a root to search.
	 */
	@Override
	public void onActivityCreated(Bundle save) {
		super.onActivityCreated(save);

		// 서버 설정 정보를 초기화 한다.
		AppConfig.loadAdConfig(getActivity().getApplicationContext());

		// 서버 설정 정보를 초기화 한다.
		AppConfig.loadServerUrl(getActivity().getApplicationContext());
		// 서버 설정 정보를 초기화 한다.
		AppConfig.loadDataServer(getActivity().getApplicationContext());

		// 실행 횟수에 따라 다르게 해보자.
		int apprunCount = AdPolicy.getLaunchCount(getContext());
		// Fewer than two launches picks the first-run default sort and first-ad settings; later
		// launches use the regular ones.
		if(apprunCount < 2){
			sortMode = AppConfig.popularDefault2Sort;
		}else{
			sortMode = AppConfig.popularDefaultSort;
		}
		// The tab highlight starts in step with the sort chosen above.
		selectedTab = sortMode;

		// Setting both flags makes loadNativeAds return at once and getView hide every ad area.
		if(!AppConfig.showNativeAd){
			adsDisabled = true;
			adFailed = true;
		}

		defaultAdType = AppConfig.nativeAdSize;
		// Large-screen layouts keep the default gap of 5 rows instead of the configured one.
		if (!WallpaperUtils.isLargeScreenLayout(getContext())) {
			adInterval = AppConfig.nativeAdGap;
		}

		adLimit = AppConfig.nativeAdMax;
		if(apprunCount < 2){
			firstAdPosition = AppConfig.nativeAdFirstPos;
			adSizeType = AppConfig.nativeAdFirstSize;
		}else{
			firstAdPosition = AppConfig.nativeAdFirstPos2;
			adSizeType = AppConfig.nativeAdFirstSize2;
		}

		// On large layouts the first ad moves down one row unless it is 0; for example 2 becomes
		// 3.
		if (WallpaperUtils.isLargeScreenLayout(getContext())) {
			if (firstAdPosition != 0) {
				firstAdPosition++;
			}
		}

		// Keeps the gap larger than the column count from WallpaperUtils: a gap of 2 with 3
		// columns becomes 4.
		if (adInterval != 0) {
			int colCount = WallpaperUtils.getGridColumnCount(getActivity(), getContext());
			if (adInterval < colCount) {
				adInterval = colCount + 1;
			}
		}

		// Ad views are built before the list loads so getView can attach them to the first ad row.
		loadNativeAds(false);

		deviceType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());
		app = (WallpaperApplication) getActivity().getApplication();
		hostActivity = getActivity();

		// Must follow the assignment of hostActivity, which the dialog is built on.
		createLoadingDialog();

		// initViews creates the adapter, grid and first task used by setupListeners; reset finds
		// the tab bar views recycle attaches listeners to.
		initViews();
		setupListeners();
		reset();
		recycle();

		// 선택한 탭만 그려질수 있도록 처리
		if(selectedTab != SORT_DAY){
			sortMode = selectedTab;
			updateTabStyles(selectedTab);
		}

		// Uses the task made in initViews, with offset 0 and 18 items; every later request goes
		// through startFetch.
		if (WallpaperUtils.isNetworkConnected(getActivity()
				.getApplicationContext())) {
			listTask.execute();
		} else {
			WallpaperUtils.showLongCenteredToast(getActivity()
					.getApplicationContext(),
					getString(R.string.network_error_msg));
		}

		// setLoggedIn(true) follows, so later creations of this fragment skip the prompt while the
		// application keeps that flag set.
		if (!app.isLoggedIn()) {
			maybeShowInterstitial();
		}
		app.setLoggedIn(true);
	}

	/**
	 * Returns true when it showed a dialog: the domestic popup once for Korean locale or language,
	 * otherwise the rate dialog when not yet rated and the launch count is a multiple of 3 and
	 * above 1; for example count 3 or 6 shows it and count 0 does not.
	 */
	private boolean maybeShowInterstitial() {
		if (WallpaperUtils.isKoreaLocale(getActivity().getApplicationContext()) || WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
			if (!AdPolicy.isDomesticPopupShown(getActivity().getApplicationContext())) {
				AdPolicy.showDomesticPopup(hostActivity);
				return true;
			}
		}
		if (AdPolicy.isRated(getActivity().getApplicationContext())) {
			return false;
		}
		if (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) % 3 != 0) {
			return false;
		}
		// 회수에 따라서 처리하는 부분
		if (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
			// At 7 or more the count is reset first and then re-read, so the dialog appears only
			// if the reset count is still above 1.
			AdPolicy.resetLaunchCount(getActivity().getApplicationContext());
		}

		if (AdPolicy.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
			return false;
		}

		AdPolicy.showRateDialog(hostActivity);

		return true;
	}

	/**
	 * Built once and reused; the back key can cancel it but a touch outside cannot.
	 */
	private void createLoadingDialog() {
		if (loadingDialog == null) {
			Dialog layout = new Dialog(hostActivity);
			loadingDialog = layout;
			layout.getWindow().setGravity(Gravity.CENTER);
			layout.setCancelable(true);
			layout.setCanceledOnTouchOutside(false);
			// Android needs the window feature requested before setContentView, so this order must
			// stay.
			layout.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout.setContentView(R.layout.loadingdialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_tab_popular3, container,
				false);
		return view;
	}

	/**
	 * Needs the inflated view, and hostActivity and app already set, since the adapter and title
	 * image read them.
	 */
	private void initViews() {
		adContainer = (LinearLayout) getView().findViewById(R.id.adLayout);
		loadingBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);
		// Selected and unselected tab sizes from dimens, both with weight 1 so the four tabs share
		// the row.
		selectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_on_width), (int) getResources().getDimension(R.dimen.tab_on_height), 1.0f);
		unselectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_off_width), (int) getResources().getDimension(R.dimen.tab_off_height), 1.0f);
		dayTab = (Button) getView().findViewById(R.id.popular1Tab);
		weekTab = (Button) getView().findViewById(R.id.popular7Tab);
		monthTab = (Button) getView().findViewById(R.id.popular31Tab);
		allTab = (Button) getView().findViewById(R.id.popularallTab);
		// One parser serves every request; onPostExecute reads the items of the last parse from
		// it.
		responseParser = new ResponseParser(); // JSON 파서를 만들고...
		listTask = new ListFetchTask();
		wallpapers = new ArrayList<WallpaperDetail>();
		gridView = (GridView) getView().findViewById(R.id.TabGridView);
		// The adapter computes cell widths in its constructor from the current columnCount and
		// screen size.
		gridAdapter = new GridAdapter(R.layout.row_grid3);
		gridView.setAdapter(gridAdapter);

		sortButton = (Button) getView().findViewById(R.id.popularSort);
		sortButton.setVisibility(View.VISIBLE);
		titleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);
		// The title image follows the app language: Korean art or the English version.
		if (WallpaperUtils.isKoreanLanguage(app)) {
			titleImage.setBackgroundResource(R.drawable.title);
		} else {
			titleImage.setBackgroundResource(R.drawable.title_eng);

		}

		setupRefresh();
	}

	private void setupRefresh() {
		SwipeRefreshLayout srl = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		srl.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent), ContextCompat.getColor(getActivity(), R.color.primary));
		refreshLayout = srl;
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadFromPull();
			}
		});
	}

	/**
	 * Ads are reset on the UI thread; the new thread only calls reloadOnUi, which posts
	 * resetAndLoad back to the UI thread.
	 */
	private void reloadFromPull() {
		resetAds();
		new Thread(new Runnable() {
			@Override
			public void run() {
				reloadOnUi();
			}
		}).start();
	}

	/**
	 * Does nothing while pull-to-refresh is disabled.
	 */
	private void showRefreshing() {
		SwipeRefreshLayout srl = (SwipeRefreshLayout) getView().findViewById(
				R.id.swiperefresh);
		if (!srl.isEnabled())
			return;
		srl.setRefreshing(true);
	}

	/**
	 * Only stops an animation that is running.
	 */
	private void hideRefreshing() {
		SwipeRefreshLayout srl = (SwipeRefreshLayout) getView().findViewById(
				R.id.swiperefresh);
		if (srl.isRefreshing()) {
			srl.setRefreshing(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setupListeners() {
		// Tapping the tab already selected scrolls to the top instead of reloading; any other tab
		// sets both selectedTab and sortMode and resetAndLoad restyles the tabs and loads page
		// one.
		OnClickListener tabListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.popular1Tab:
						if(selectedTab == SORT_DAY){
							scrollToTop();
							break;
						}
						WallpaperUtils.logError("wpapp", "popular1Tab");
						selectedTab = SORT_DAY;
						sortMode = selectedTab;
						resetAndLoad();
						break;
					case R.id.popular7Tab:
						if(selectedTab == SORT_WEEK){
							scrollToTop();
							break;
						}
						WallpaperUtils.logError("wpapp", "popular7Tab");
						selectedTab = SORT_WEEK;
						sortMode = selectedTab;
						resetAndLoad();
						break;
					case R.id.popular31Tab:
						if(selectedTab == SORT_MONTH){
							scrollToTop();
							break;
						}

						WallpaperUtils.logError("wpapp", "popular31Tab");
						selectedTab = SORT_MONTH;
						sortMode = selectedTab;
						resetAndLoad();
						break;
					case R.id.popularallTab:
						if(selectedTab == SORT_POPULAR){
							scrollToTop();
							break;
						}
						WallpaperUtils.logError("wpapp", "popularallTab");
						selectedTab = SORT_POPULAR;
						sortMode = selectedTab;
						resetAndLoad();
						break;
				}
			}
		};

		dayTab.setOnClickListener(tabListener);
		weekTab.setOnClickListener(tabListener);
		monthTab.setOnClickListener(tabListener);
		allTab.setOnClickListener(tabListener);

		// Two triggers load the next page: reaching the bottom, and an earlier prefetch when the
		// first visible row nears the end.
		gridView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// No requests at all once a short page has marked the end.
				if (!isLastPage) {
					// True when the last visible row is the last row, since firstVisibleItem +
					// visibleItemCount then reaches totalItemCount; an empty grid never triggers.
					if (firstVisibleItem >= totalItemCount - visibleItemCount
							&& totalItemCount != 0) {
						if (!isLoading) {
							isLoading = true;
							// A prefetch is already running, so only the bottom loading bar is
							// shown, unless pull-to-refresh shows its own spinner.
							if (isLoadingMore) {
								SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
								if (!swipeRefresh.isRefreshing()) {
									loadingBar.setVisibility(View.VISIBLE);
								}
							} else {
								// The offset grows by the previous page size before the size
								// changes: page one asks 0 to 18, then the next asks from 18 for
								// 24 items on larger tiers, then from 42.
								loadOffset += pageSize;
								// sd and hd tiers keep 18 items a page, others use 24, and
								// isLowResDevice forces 24 on any tier.
								if (deviceType.equals("sd_device")
										|| deviceType.equals("hd_device")) {
									pageSize = 18; // 스크롤 했을때는 더 많이 처리
								} else {
									pageSize = 24; // 스크롤 했을때는 더 많이 처리
								}

								if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
									pageSize = 24; // 스크롤 했을때는 더 많이 처리
								}
								// execute runs onPreExecute at once on this thread while
								// isLoadingMore is still false, so this path shows the loading
								// bar.
								startFetch();
								// Holds off the prefetch below, which would otherwise cancel this
								// request and ask for the page after it, skipping this one.
								isLoadingMore = true;
							}
						}
					}
					// Division binds before subtraction and && before ||: with 2 columns this is
					// first visible row >= rows - 6, or at least 50 rows and first visible row >=
					// rows - 12; with 3 columns the numbers are 4, 33 and 8.
					if ((firstVisibleItem >= totalItemCount - 12
							/ columnCount
							|| totalItemCount >= 100 / columnCount
							&& firstVisibleItem >= totalItemCount - 24
							/ columnCount) && totalItemCount != 0) {
						// The flag is set before startFetch so onPreExecute sees it and leaves the
						// loading bar hidden.
						if (!isLoadingMore) {
							isLoadingMore = true;
							loadOffset += pageSize;
							if (deviceType.equals("sd_device")
									|| deviceType.equals("hd_device")) {
								pageSize = 18; // 스크롤 했을때는 더 많이 처리
							} else {
								pageSize = 24; // 스크롤 했을때는 더 많이 처리
							}

							if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
								pageSize = 24; // 스크롤 했을때는 더 많이 처리
							}
							startFetch();
						}
					}
				}
			}
		});
		sortButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});
	}

	/**
	 * A blank or whitespace-only keyword shows a toast; otherwise a keyword search screen opens
	 * with the trimmed text, and in both cases the keyboard is hidden and the field emptied.
	 */
	private void performSearch() {
		searchKeyword = searchInput.getText().toString();
		if (searchKeyword == null || searchKeyword.trim().length() == 0) {
			WallpaperUtils.showLongCenteredToast(getActivity()
							.getApplicationContext(),
					getString(R.string.input_search_msg));
		} else {
			Intent intent = new Intent(hostActivity,
					WallpaperViewActivity.class);
			intent.putExtra("tag_search_type", "&keyword=");
			intent.putExtra("tag_search_keyword", searchKeyword.trim());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		}

		WallpaperUtils.hideKeyboard(hostActivity);
		searchInput.setText("");
		searchInput.clearFocus();
	}

	/**
	 * The item order here must match SORT_DAY to SORT_POPULAR, since the chosen index is stored as
	 * the sort directly.
	 */
	private void showSortDialog() {
		final String[] sortOptions = new String[] {
				getString(R.string.sort_popular_day),
				getString(R.string.sort_popular_week),
				getString(R.string.sort_popular_month),
				getString(R.string.sort_popular) };
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
		builder.setTitle(getString(R.string.sort_title));
		builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Picking the sort already in use closes the dialog without reloading.
				if (sortMode == which)
					return;
				if (which == 0) {
					sortMode = SORT_DAY;
				} else if (which == 1) {
					sortMode = SORT_WEEK;
				} else if (which == 2) {
					sortMode = SORT_MONTH;
				} else if (which == 3) {
					sortMode = SORT_POPULAR;
				}
				selectedTab = sortMode;
				gridView.setSelection(0);
				resetAndLoad();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Each adapter item is one grid row holding columnCount wallpapers, so adapter positions are
	 * rows and wallpaper indexes are position * columnCount plus the column.
	 */
	class GridAdapter extends BaseAdapter {
		private int layoutResId;
		private LayoutInflater inflater;
		private GridRowViewHolder viewHolder;
		float rightMarginPx;
		int itemWidth;
		Context appContext = null;
		double aspectRatio;
		/**
		 * Which adViews slot (counted from 1) the row being bound shows; it is recomputed for
		 * every ad row.
		 */
		int adIndex = 0;
		public GridAdapter(int layoutId) {
			layoutResId = layoutId;
			inflater = LayoutInflater.from(hostActivity);
			computeSizes();
		}

		/**
		 * Cell width = (screen width - padding and dividers) / columnCount; on a 1080 px screen at
		 * 3 px per dp, 2 columns give (1080 - 3) / 2 = 538 and 3 columns give (1080 - 6) / 3 =
		 * 358.
		 */
		public void computeSizes() {
			appContext = hostActivity.getApplicationContext();
			Resources res = getResources();
			float thumbnailPaddingSmall = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());
			float dividerWidthSmall = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
			float dividerWidthBig = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
			float footerRoomPx = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());
			// Uses the real screen width, and the sum of float margins is truncated to int before
			// the subtraction.
			int metricsWidth = WallpaperUtils.getRealScreenSize(appContext).x;
			itemWidth = 0;
			if (columnCount == 2) {
				itemWidth = (metricsWidth - (int) (thumbnailPaddingSmall
						+ dividerWidthSmall + footerRoomPx))
						/ columnCount;
			} else if (columnCount == 3) {
				itemWidth = (metricsWidth - (int) (thumbnailPaddingSmall
						+ dividerWidthSmall + dividerWidthBig + footerRoomPx))
						/ columnCount;
			}
			aspectRatio = 1.77d;
			if (WallpaperUtils.isLowResDevice(appContext)) {
				aspectRatio = 1.00d;
			}

			// Right margin of 1 dp between cells, applied when a row view is first made.
			rightMarginPx = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
		}

		@Override
		public int getCount() {
			// Integer division leaves out a trailing partial row: 37 items in 2 columns give 18
			// rows.
			return wallpapers != null ? wallpapers.size() / columnCount : 0;
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Wires a thumbnail image; the click finds its wallpaper index in the tag getView put on
		 * the image's parent RelativeLayout.
		 */
		void setupClickListeners(ImageView target) {
			target.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is the decimal string getView stored, such as "11" for the second
					// cell of row 5 in 2 columns.
					int position = Integer.parseInt((String) ((RelativeLayout) view
							.getParent()).getTag());

					// A list that is empty or shorter than the index starts a full reload instead
					// of opening the detail screen.
					if (wallpapers != null && wallpapers.size() != 0 && wallpapers.size() > position) {

					} else {
						reloadOnUi();
						return;
					}

					// Without the pager setting or high-memory support, only the tapped wallpaper
					// is handed over at position 0; otherwise the whole list is copied and the
					// pager can page on.
					if (AppConfig.enableDetailPager == 0 || !WallpaperUtils.supportsHighMemoryEffects(hostActivity)) {
						// On heaps under 256 MB the Glide memory cache is emptied before the
						// detail screen loads large images.
						if ((WallpaperUtils.isHeapUnder256Mb())) {
							GlideHelper.get(hostActivity).clearMemory();
						}
						Intent intent = new Intent(hostActivity,
								WallpaperDetailNormalPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("tag_detail_id", wallpapers
								.get(position).getWallpaperId());
						intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
						intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());
						WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();
						// The detail screen reads its list from the application object. Each entry
						// is a fresh WallpaperDetail with the listed fields copied;
						// getLarge1080Url feeds setLarge1080Url.
						ArrayList<WallpaperDetail> wallpaperDataList = new ArrayList<WallpaperDetail>();
						WallpaperDetail wallpaperDetail = wallpapers.get(position);
						WallpaperDetail wDetail = new WallpaperDetail();
						wDetail.setWallpaperId(wallpaperDetail.getWallpaperId());
						wDetail.setImageWidth(wallpaperDetail.getImageWidth());
						wDetail.setImageHeight(wallpaperDetail.getImageHeight());
						wDetail.setCrop180Url(wallpaperDetail.getCrop180Url());
						wDetail.setCrop240Url(wallpaperDetail.getCrop240Url());
						wDetail.setCrop360Url(wallpaperDetail.getCrop360Url());
						wDetail.setCrop480Url(wallpaperDetail.getCrop480Url());
						wDetail.setSmallUrl(wallpaperDetail.getSmallUrl());
						wDetail.setMediumUrl(wallpaperDetail.getMediumUrl());
						wDetail.setLargeUrl(wallpaperDetail.getLargeUrl());
						wDetail.setLarge480Url(wallpaperDetail.getLarge480Url());
						wDetail.setLarge1080Url(wallpaperDetail.getLarge1080Url());
						wallpaperDataList.add(wDetail);
						application.setWallpapers(wallpaperDataList);
						// The visible thumbnail is sent along only on devices that are neither
						// low-res nor large-screen layouts.
						if (!WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext()) && !WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext())) {
							try {
								BitmapDrawable bd = (BitmapDrawable) ((ImageView) view).getDrawable();
								Bitmap bm = bd.getBitmap();
								if (bm != null) {
									ByteArrayOutputStream bs = new ByteArrayOutputStream();
									// JPEG at quality 85, attached only if under 200 * 1024 =
									// 204800 bytes; a drawable that is not a BitmapDrawable throws
									// ClassCastException, which the catch swallows, and the intent
									// then goes without the bytes.
									bm.compress(Bitmap.CompressFormat.JPEG, 85, bs);
									byte[] byteArray = bs.toByteArray();
									if (byteArray != null) {
										if (byteArray.length < 200 * 1024) {
											intent.putExtra("bitmapbytes", byteArray);
										}
									}
								}
							} catch (Exception e2) {

							}
						}
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
					} else {
						if ((WallpaperUtils.isHeapUnder256Mb())) {
							GlideHelper.get(hostActivity).clearMemory();
						}
						Intent intent = new Intent(hostActivity,
								WallpaperDetailNormalPagerActivity.class);
						// The pager opens at the tapped index within the full list copied below.
						intent.putExtra("position", position);

						// While more pages exist, the pager gets the same sort and category query
						// the list used, without server address, start or count, so it can load
						// further items itself.
						if (!isLastPage) {
							intent.putExtra("more", 1);
							StringBuilder searchBuilder = new StringBuilder();

							if (sortMode == SORT_POPULAR) {
								searchBuilder.append("?sort=popular");
							} else if (sortMode == SORT_DAY) {
								searchBuilder.append("?sort=popularday");
							} else if (sortMode == SORT_WEEK) {
								searchBuilder.append("?sort=popularweek");
							} else if (sortMode == SORT_MONTH) {
								searchBuilder.append("?sort=popularmonth");
							}
							searchBuilder.append("&category=all");
							intent.putExtra("searchPreURL", searchBuilder.toString());
						}

						intent.putExtra("tag_detail_id", wallpapers
								.get(position).getWallpaperId());
						intent.putExtra("tag_width", wallpapers.get(position).getImageWidth());
						intent.putExtra("tag_height", wallpapers.get(position).getImageHeight());
						WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();
						ArrayList<WallpaperDetail> wallpaperDataList = new ArrayList<WallpaperDetail>();
						for(int i = 0;i < wallpapers.size();i++){
							WallpaperDetail wallpaperDetail = wallpapers
								.get(i);
							WallpaperDetail wDetail = new WallpaperDetail();
							wDetail.setWallpaperId(wallpaperDetail.getWallpaperId());
							wDetail.setImageWidth(wallpaperDetail.getImageWidth());
							wDetail.setImageHeight(wallpaperDetail.getImageHeight());
							wDetail.setCrop180Url(wallpaperDetail.getCrop180Url());
							wDetail.setCrop240Url(wallpaperDetail.getCrop240Url());
							wDetail.setCrop360Url(wallpaperDetail.getCrop360Url());
							wDetail.setCrop480Url(wallpaperDetail.getCrop480Url());
							wDetail.setSmallUrl(wallpaperDetail.getSmallUrl());
							wDetail.setMediumUrl(wallpaperDetail.getMediumUrl());
							wDetail.setLargeUrl(wallpaperDetail.getLargeUrl());
							wDetail.setLarge480Url(wallpaperDetail.getLarge480Url());
							wDetail.setLarge1080Url(wallpaperDetail.getLarge1080Url());
							wallpaperDataList.add(wDetail);
						}
						application.setWallpapers(wallpaperDataList);
						if (!WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext()) && !WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext())) {
							try {
								BitmapDrawable bd = (BitmapDrawable) ((ImageView) view).getDrawable();
								Bitmap bm = bd.getBitmap();
								if (bm != null) {
									ByteArrayOutputStream bs = new ByteArrayOutputStream();
									bm.compress(Bitmap.CompressFormat.JPEG, 85, bs);
									byte[] byteArray = bs.toByteArray();
									if (byteArray != null) {
										if (byteArray.length < 200 * 1024) {
											intent.putExtra("bitmapbytes", byteArray);
										}
									}
								}
							} catch (Exception e2) {
							}
						}
						// Started on the host activity with REQUEST_DETAIL, unlike the single-item
						// path which uses startActivity.
						getActivity().startActivityForResult(intent,
								REQUEST_DETAIL);
						getActivity().overridePendingTransition(
								R.anim.start_enter, R.anim.start_exit);
					}
					// Logs the tapped id and image width joined by "__".
					WallpaperUtils.logError(
							"wpapp",
							"wallpaper id : " + wallpapers.get(position)
									.getWallpaperId() + "__" + wallpapers.get(position).getImageWidth());
				}

			});
			// Darkens the thumbnail while pressed with a black filter of alpha 0x77 (about 47%)
			// drawn over the image.
			target.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView imageView = (ImageView) v;
					if (imageView.getDrawable() == null)
						return false;
					// UP and CANCEL both clear the filter, so a drag off the image does not leave
					// it dark.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imageView.getDrawable().setColorFilter(0x77000000,
								PorterDuff.Mode.SRC_ATOP);
						imageView.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						imageView.getDrawable().clearColorFilter();
						imageView.invalidate();
					}
					return false; // required for "click" event to take place
				}
			});
		}

		/**
		 * Binds one row: cells, ad area, thumbnails, preloads and favorite badges.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The same as position * columnCount, since row 0 gives 0 either way; row 5 in 2
			// columns shows items 10 and 11.
			int gridPos = (position != 0) ? position * columnCount : 0;

			// Layout sizes and listeners are set only when a row view is first inflated; recycled
			// rows keep them.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, parent, false);
				viewHolder = new GridRowViewHolder(convertView);
				convertView.setTag(viewHolder);
				convertView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT,
						GridView.LayoutParams.WRAP_CONTENT));
				if (deviceType.equals("qhd_device")) {

					convertView.setLayoutParams(new GridView.LayoutParams(
							GridView.LayoutParams.MATCH_PARENT,
							GridView.LayoutParams.WRAP_CONTENT));
				}
				// Each cell is itemWidth wide and fills the row's height.
				viewHolder.getGridRow1().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				if (deviceType.equals("qhd_device")) {
					viewHolder.getGridRow1().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				}
				viewHolder.getGridRow2().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				if (deviceType.equals("qhd_device")) {
					viewHolder.getGridRow2().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				}
				viewHolder.getGridRow3().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				if (deviceType.equals("qhd_device")) {
					viewHolder.getGridRow3().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				}

				LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) viewHolder.getGridRow1().getLayoutParams();
				tmpLayoutParams.rightMargin = (int) rightMarginPx;
				viewHolder.getGridRow1().setLayoutParams(tmpLayoutParams);
				tmpLayoutParams = (LinearLayout.LayoutParams) viewHolder.getGridRow2().getLayoutParams();
				tmpLayoutParams.rightMargin = (int) rightMarginPx;
				viewHolder.getGridRow1().setLayoutParams(tmpLayoutParams);

				// Empty click listeners on the cell layouts take their taps; the three image
				// listeners set next are replaced by setupClickListeners.
				viewHolder.getGridRow1().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});

				viewHolder.getGridRow2().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				viewHolder.getGridRow3().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				viewHolder.getRowImage().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				viewHolder.getRowImage2().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				viewHolder.getRowImage3().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				setupClickListeners(viewHolder.getRowImage());
				setupClickListeners(viewHolder.getRowImage2());
				setupClickListeners(viewHolder.getRowImage3());
			} else {
				viewHolder = (GridRowViewHolder) convertView.getTag();
			}
			// Records which item index this holder now shows, so a SavedCheckTask started for an
			// earlier binding can tell it is stale.
			viewHolder.position = gridPos;

			// An empty list or a row past the data starts a reload and returns the row unbound.
			if (wallpapers == null || wallpapers.size() == 0) {
				WallpaperUtils.logDebug("wpapp", "error - wallPaperDataList size 0");
				reloadOnUi();
				return convertView;
			} else {
				if (wallpapers.size() <= gridPos) {
					WallpaperUtils.logDebug("wpapp", "error - wallPaperDataList size err");
					reloadOnUi();
					return convertView;
				}
			}

			// Each image is enabled only if its item exists, so missing cells in a short last row
			// take no clicks.
			ImageView value;
			value = viewHolder.getRowImage();
			if (gridPos < wallpapers.size()) {
				value.setEnabled(true);
			} else {
				value.setEnabled(false);
			}
			value = viewHolder.getRowImage2();
			if (gridPos + 1 < wallpapers.size()) {
				value.setEnabled(true);
			} else {
				value.setEnabled(false);
			}
			value = viewHolder.getRowImage3();
			if (gridPos + 2 < wallpapers.size()) {
				value.setEnabled(true);

			} else {
				value.setEnabled(false);
			}
			// The third cell is hidden in 2-column mode and shown in 3-column mode.
			if (columnCount == 2) {
				if (viewHolder.getGridRow3().getVisibility() != View.GONE) {
					viewHolder.getGridRow3().setVisibility(View.GONE);

				}
			} else {
				if (viewHolder.getGridRow3().getVisibility() != View.VISIBLE) {
					viewHolder.getGridRow3().setVisibility(View.VISIBLE);

				}
			}
			// An ad row matches the first ad row or lies a whole number of gaps from it; Java's %
			// keeps the sign, so with firstAdPosition 7 and gap 5 row 2 matches as well, since -5
			// % 5 is 0.
			if (position != 0
					&& (position == firstAdPosition || (position != 0
					&& adInterval != 0 && (position - firstAdPosition) % (adInterval) == 0))) {
				if (viewHolder.getAd2Layout().getVisibility() != View.GONE) {
					viewHolder.getAd2Layout().setVisibility(View.GONE);

				}
				LinearLayout container = (LinearLayout) viewHolder.getAd2Layout().findViewById(R.id.admob_native);
				if (container.getChildCount() > 0)
					container.removeAllViews();
				// An ad view can have only one parent, so each one is removed from whichever row
				// holds it before it can be added here.
				for (int i = 0; i < adViews.length; i++) {
					if (adViews[i] != null) {
						if ((ViewGroup) adViews[i].getParent() != null) {
							((ViewGroup) adViews[i].getParent())
									.removeView(adViews[i]);
						}
					}
				}
			}

			// Ad rows show an ad only while no load has failed; otherwise the else branch below
			// hides the area.
			if ((position != 0 && (position == firstAdPosition || (position != 0
					&& adInterval != 0 && (position - firstAdPosition) % (adInterval) == 0)))
					&& !adFailed) {
				// Past the limit the area is hidden and emptied: with first 2, gap 5 and limit 3,
				// row 22 gives 20 / 5 = 4 > 3.
				if (adLimit != 0 && adInterval != 0 && adLimit < (position - firstAdPosition)
						/ adInterval) {
					if (viewHolder.getAd2Layout().getVisibility() != View.GONE) {
						viewHolder.getAd2Layout().setVisibility(View.GONE);

					}
					LinearLayout container = (LinearLayout) viewHolder.getAd2Layout().findViewById(R.id.admob_native);
					if (container.getChildCount() > 0)
						container.removeAllViews();
				} else {
					if (viewHolder.getAd2Layout().getVisibility() != View.VISIBLE) {
						viewHolder.getAd2Layout().setVisibility(View.VISIBLE);

					}
					// The first ad row uses slot 1 and later ones count up by gap: rows 7 and 12
					// give slots 2 and 3.
					if (position == firstAdPosition) {
						adIndex = 1;
					} else {
						adIndex = ((position - firstAdPosition) / adInterval) + 1;
					}
					// From 14 on the slot wraps: 14 becomes 1 and 15 becomes 2.
					if (adIndex >= 14) {
						int tmp_ad = ((adIndex) % 14);
						adIndex = 1 + tmp_ad;
					}
					// While fewer than 14 slots exist and the needed slot is at or past the last
					// one, one slot is added and loadNativeAds fills only empty slots, so the
					// array stays one slot ahead of use.
					if (adViews.length < 14 && adIndex > (adViews.length - 1)) {
						adViews = Arrays.copyOf(adViews, adViews.length + 1);
						loadNativeAds(false);
					}
					// Clamps the slot to the array size, so a slot not yet added falls back to the
					// last one.
					if (adIndex > adViews.length) {
						adIndex = adViews.length;
					}
					LinearLayout container = (LinearLayout) viewHolder.getAd2Layout().findViewById(R.id.admob_native);
					if (container.getChildCount() > 0)
						container.removeAllViews();
					for (int i = 0; i < adViews.length; i++) {
						if (adViews[i] != null) {
							if ((ViewGroup) adViews[i].getParent() != null) {
								((ViewGroup) adViews[i].getParent())
										.removeView(adViews[i]);
							}
						}
					}
					// Adds the chosen ad view after every ad view has been detached above, so it
					// is never added with a parent.
					if (adIndex > 0 && adViews.length != 0) {
						container.addView(adViews[adIndex - 1]);
					}
				}
			} else {
				// Rows that are not ad rows, and all rows once ads fail, keep the ad area hidden
				// and empty.
				if (viewHolder.getAd2Layout().getVisibility() != View.GONE) {
					viewHolder.getAd2Layout().setVisibility(View.GONE);

				}
				LinearLayout container = (LinearLayout) viewHolder.getAd2Layout().findViewById(R.id.admob_native);
				if (container.getChildCount() > 0)
					container.removeAllViews();
			}

			LinearLayout gridRow1 = viewHolder.getGridRow1();
			LinearLayout gridRow2 = viewHolder.getGridRow2();
			LinearLayout gridRow3 = viewHolder.getGridRow3();
			// Each cell gets its index tag for the click handler, the size-appropriate URL and a
			// Glide load; low heap skips the memory cache and crop, sd and hd skip the memory
			// cache, and higher tiers keep it.
			if (gridPos < wallpapers.size()) {
				((RelativeLayout) viewHolder.getRowImage().getParent())
						.setTag(String.valueOf(gridPos));
				String imgUrl = null;
				imgUrl = WallpaperUtils.getDeviceImageSize(
						wallpapers.get(gridPos), deviceType, appContext);

				ImageView target = viewHolder.getRowImage();
				if (WallpaperUtils.isLowHeapMemory()) {
					Glide.with(hostActivity)
							.load(imgUrl)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.priority(Priority.HIGH)
							.dontAnimate()

							.into(target);
				} else {
					if (deviceType.equals("sd_device")
							|| deviceType.equals("hd_device")) {
						Glide.with(hostActivity)
								.load(imgUrl)
								.skipMemoryCache(true)
								.diskCacheStrategy(
										DiskCacheStrategy.AUTOMATIC)
								.priority(
										Priority.HIGH)
								.dontAnimate()
								.centerCrop()

								.into(target);
					} else { // FHD 이상이면
						Glide.with(hostActivity)
								.load(imgUrl)
								.skipMemoryCache(false)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
								.priority(Priority.HIGH)
								.dontAnimate()
								.centerCrop()

								.into(target);
					}
				}
				// 다음 썸네일을 미리 받아 둔다.
				if (AppConfig.preloading && gridPos != 0 && gridPos > 9
						&& gridPos % 9 == 0 && !WallpaperUtils.isLowHeapMemory()) {
					// On rows whose first index is above 9 and a multiple of 9 (18, 36, ... in 2
					// columns; 18, 27, ... in 3) up to seven following items not yet marked are
					// preloaded at low priority.
					int preloaded = 0;
					for (int offsetIndex = gridPos + 1; offsetIndex < wallpapers.size(); offsetIndex++) {
						// Marked indexes are skipped and do not count toward the seven.
						if (preloadMarks.get(offsetIndex) == null) {
							preloadMarks.put(offsetIndex, new PendingSlot());
							String imgUrlPreload = WallpaperUtils
									.getDeviceImageSize(
											wallpapers.get(offsetIndex),
											deviceType,
											appContext);
							if (deviceType
									.equals("sd_device")
									|| deviceType
									.equals("hd_device")) {
								Glide.with(hostActivity)
										.load(imgUrlPreload)
										.priority(Priority.LOW)
										.skipMemoryCache(false)
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.dontAnimate()
										.centerCrop()

										.preload();
							} else {
								Glide.with(hostActivity)
										.load(imgUrlPreload)
										.priority(Priority.LOW)
										.skipMemoryCache(false)
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.dontAnimate()
										.centerCrop()

										.preload();
							}
							// The count goes up after each preload and the loop stops when it
							// passes 6, so at most seven run per row.
							if (++preloaded > 6) {
								break;
							}
						}
					}
				}

				if (gridRow1.getVisibility() != View.VISIBLE) {
					gridRow1.setVisibility(View.VISIBLE);
				}
			} else {
				gridRow1.setVisibility(View.GONE);
			}

			// The second cell works like the first, without the preloading.
			if (gridPos + 1 < wallpapers.size()) {
				((RelativeLayout) viewHolder.getRowImage2().getParent()).setTag(String.valueOf(gridPos + 1));
				String imgUrl = null;
				imgUrl = WallpaperUtils.getDeviceImageSize(
						wallpapers.get(gridPos + 1), deviceType, appContext);
				ImageView target = viewHolder.getRowImage2();
				if (WallpaperUtils.isLowHeapMemory()) {
					Glide.with(hostActivity)
							.load(imgUrl)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.priority(Priority.HIGH)
							.dontAnimate()

							.into(target);
				} else {
					if (deviceType.equals("sd_device")
							|| deviceType.equals("hd_device")) {
						Glide.with(hostActivity)
								.load(imgUrl)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
								.priority(Priority.HIGH)
								.dontAnimate()
								.centerCrop()

								.into(target);
					} else { // FHD 이상이면

						Glide.with(hostActivity).load(imgUrl).skipMemoryCache(false)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).priority(Priority.HIGH)
								.dontAnimate().centerCrop().

								into(target);
					}
				}

				if (gridRow2.getVisibility() != View.VISIBLE) {
					gridRow2.setVisibility(View.VISIBLE);
				}
			} else {
				gridRow2.setVisibility(View.GONE);
			}

			// The third cell is bound only in 3-column mode.
			if (columnCount == 3 && gridPos + 2 < wallpapers.size()) {
				((RelativeLayout) viewHolder.getRowImage3().getParent())
						.setTag(String.valueOf(gridPos + 2));
				String imgUrl = null;
				imgUrl = WallpaperUtils.getDeviceImageSize(
						wallpapers.get(gridPos + 2), deviceType, appContext);
				ImageView target = viewHolder.getRowImage3();
				if (WallpaperUtils.isLowHeapMemory()) {
					Glide.with(hostActivity)
							.load(imgUrl)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.priority(Priority.HIGH)
							.dontAnimate()

							.into(target);
				} else {
					if (deviceType.equals("sd_device")
							|| deviceType.equals("hd_device")) { // FHD 이하
						// 해상도임.
						Glide.with(hostActivity)
								.load(imgUrl)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
								.priority(Priority.HIGH)
								.dontAnimate()
								.centerCrop()

								.into(target);
					} else {
						Glide.with(hostActivity)
								.load(imgUrl)
								.skipMemoryCache(false)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
								.priority(Priority.HIGH)
								.dontAnimate()

								.centerCrop()

								.into(target);
					}
				}

				if (gridRow3.getVisibility() != View.VISIBLE) {
					gridRow3.setVisibility(View.VISIBLE);
				}
			} else {
				gridRow3.setVisibility(View.GONE);
			}

			// Favorite badges are checked off the UI thread; if the executor refuses the task the
			// same database checks run here synchronously, and any other exception is swallowed,
			// leaving the badges as they were.
			try {
				GridRowViewHolder[] params = { viewHolder };
				new SavedCheckTask(gridPos, viewHolder).execute(params);
			} catch (RejectedExecutionException e) {
				// One flag per cell, set only for existing items the database reports as
				// favorites.
				final boolean[] saved = { false, false, false };

				if (gridPos < wallpapers.size()) {
					ImageView target = viewHolder.getRowImage();
					WallpaperDetail wallpaperData = wallpapers.get(gridPos);
					if (DbHelper.isFavorite(appContext,
							wallpaperData.getWallpaperId())) {
						saved[0] = true;

					}
				}

				if (gridPos + 1 < wallpapers.size()) {
					ImageView target = viewHolder.getRowImage2();
					WallpaperDetail wallpaperData = wallpapers.get(gridPos + 1);
					if (DbHelper.isFavorite(appContext,
							wallpaperData.getWallpaperId())) {
						saved[1] = true;

					}
				}
				if (columnCount == 3 && gridPos + 2 < wallpapers.size()) {
					ImageView target = viewHolder.getRowImage3();
					WallpaperDetail data = wallpapers.get(gridPos + 2);
					if (DbHelper.isFavorite(appContext,
							data.getWallpaperId())) {
						saved[2] = true;

					}
				}
				if (saved[0])
					viewHolder.getRowFavoriteChk().setVisibility(
							View.VISIBLE);
				else
					viewHolder.getRowFavoriteChk().setVisibility(
							View.GONE);
				if (saved[1])
					viewHolder.getRowFavoriteChk2().setVisibility(
							View.VISIBLE);
				else
					viewHolder.getRowFavoriteChk2().setVisibility(
							View.GONE);
				if (saved[2])
					viewHolder.getRowFavoriteChk3().setVisibility(
							View.VISIBLE);
				else
					viewHolder.getRowFavoriteChk3().setVisibility(
							View.GONE);

			} catch (Exception e) {
			}

			return convertView;
		}
	}

	/**
	 * With force false only empty slots get new views; with force true every existing slot is
	 * destroyed and rebuilt, so loadAd runs only for views made in this call.
	 */
	public void loadNativeAds(boolean force) {
		// Ads turned off in config leave every slot empty; adFailed, set with this flag, keeps
		// getView from using them.
		if (adsDisabled) return;
		// Without Play services no ad loads and adFailed hides the ad areas.
		if (!WallpaperUtils.isGooglePlayServicesAvailable(getContext())) {
			adFailed = true;
			return;
		}
		// With this config flag off nothing loads and every slot keeps its current value.
		if (!AppConfig.pendingFlag) {
			return;
		}
		AdRequest request = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("C684A68267A7EAAD2F8E2C7C63BCC2F7")
				.addTestDevice("8628583CAC2149AC6BC0A07B3F2D132A")
				.addTestDevice("9FA6D967A2DEAA4859B579BCA908A3A5")
				.addTestDevice("8D3E31FF6D3F68619B16A99BE90FB78A")
				.addTestDevice("F092FF8F9497B158F16BCD85D0E5EFFD")
				.addTestDevice("2FB3C75049A71202456853FC644A5400")
				.addTestDevice("F5399FE68A02D45ADBA94C7321565D96")
				.addTestDevice("0C5C9725EBA47B173FC371F48048451B")
				.addTestDevice("D6D93C0EF533C16446468645DE10DE44")
				.build();

		WallpaperUtils.getDeviceTier(getContext());
		for (int i = 0; i < adViews.length; i++) {
			if (!force && (adViews[i] != null))
				continue;
			if (force) {
				if (adViews[i] != null) {
					adViews[i].pause();
					adViews[i].destroy();
					adViews[i] = null;
				}
			}
			if (adViews[i] == null) {
				adViews[i] = new NativeExpressAdView(getContext());
				int adType;
				// Slot 0 takes the first-ad size when a first ad row is set; all other slots use
				// the default size.
				if (i == 0 && firstAdPosition != 0) {
					adType = adSizeType;
				} else {
					adType = defaultAdType;
				}
				// Sizes are in dp: type 1 is 360 x 100, type 3 is 360 x 132, and any other type is
				// 320 tall, full width on large layouts or 360 wide otherwise.
				if (adType == 1) {
					adViews[i].setAdSize(new AdSize(360, 100));
					adViews[i].setAdUnitId("ca-app-pub-0000000000000000/1111111111");
				} else if (adType == 3) {
					adViews[i].setAdSize(new AdSize(360, 132));
					adViews[i].setAdUnitId("ca-app-pub-0000000000000000/2222222222");
				} else {
					if (WallpaperUtils.isLargeScreenLayout(getContext())) {
						adViews[i].setAdSize(new AdSize(AdSize.FULL_WIDTH, 320));
					} else {
						adViews[i].setAdSize(new AdSize(360, 320));
					}
					adViews[i].setAdUnitId("ca-app-pub-0000000000000000/3333333333");
				}
				adViews[i].setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdFailedToLoad(int error) {
						// 광고 공간이 아답터에 따라서 동적으로 변해야 하기 때문에,
						// 광고가 실패하면 무조건 처리하고 모두 표시한다.
						adFailed = true;
						// One failure in any slot hides ads in every row, and the redraw applies
						// that at once; only resetAds clears the flag.
						if (gridAdapter != null) {
							gridAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdLeftApplication() {
					}

					@Override
					public void onAdClosed() {
					}
				});
			}
			// Only views created in this call reach this line, since existing ones were skipped
			// above.
			adViews[i].loadAd(request);
		}
	}

	/**
	 * Fetches one page: the request runs off the UI thread, and onPostExecute appends the result
	 * and updates the paging flags.
	 */
	private class ListFetchTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// First-page loads show the bottom bar unless pull-to-refresh already shows its
			// spinner; scroll prefetches show nothing.
			if (!isLoadingMore) {
				if (!((SwipeRefreshLayout) getView().findViewById(
						R.id.swiperefresh)).isRefreshing()) {
					loadingBar.setVisibility(View.VISIBLE);
				}
			}
			System.gc();

			// 저해상도 기기는 너비를 강제로 계산해준다.
			if (WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext())) {
				// Low-res devices get 2 columns and large layouts 3; the large check runs second,
				// so it wins when both hold.
				columnCount = 2;
			}


			if(WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext())){
				columnCount = 3;
			}
			// Cell widths are recomputed for the column count just chosen.
			gridAdapter.computeSizes();

		}

		@Override
		protected String doInBackground(String... params) {
			// Builds a request such as serverUrl +
			// "getlist.php?sort=popularday&category=all&start=0&count=18".
			StringBuilder syncBuilder = new StringBuilder();
			syncBuilder.append(AppConfig.serverUrl);
			syncBuilder.append("getlist.php");
			if (sortMode == SORT_POPULAR) {
				syncBuilder.append("?sort=popular");
			} else if (sortMode == SORT_DAY) {
				syncBuilder.append("?sort=popularday");
			} else if (sortMode == SORT_WEEK) {
				syncBuilder.append("?sort=popularweek");
			} else if (sortMode == SORT_MONTH) {
				syncBuilder.append("?sort=popularmonth");
			}
			syncBuilder.append("&category=all");
			syncBuilder.append("&start=" + loadOffset);
			syncBuilder.append("&count=" + pageSize);
			responseBody = HttpClientUtils.requestPostWithFallback(syncBuilder.toString());
			// Any body containing "error" counts as a network error, so server failures show the
			// same toast.
			if (responseBody.contains("error")) {
				// 서버 장애 이지만 네트워크 에러로 처리
				return "network_error";
			}

			if (responseBody.contains("network_error")) {
				return "network_error";
			}

			try {
				// The body is decoded with the application's key; a failure returns
				// "decode_error", which onPostExecute only logs.
				responseBody = ResponseDecoder.decode(responseBody, app.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
				return "decode_error";
			}
			// A successful parse leaves the items in responseParser for onPostExecute to read.
			if (responseParser.parseSimpleItems(responseBody)) {
				return "result_ok";
			}

			return "JSON_PARSER_ERROR";
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is not finishing.
			if (loadingDialog != null && loadingDialog.isShowing()
					&& !hostActivity.isFinishing()) {
				loadingDialog.dismiss();
			}
			loadingBar.setVisibility(View.GONE);
			if (result.equals("result_ok")) {

				// Warms the disk cache for up to the first 12 items of the new page at low
				// priority, unless heap is low.
				if (AppConfig.preloading && !WallpaperUtils.isLowHeapMemory()) {
					int preloadCount = 12;
					for (int i = 0; i < preloadCount; i++) {
						if (i < responseParser.getItems().size()) {
							String imgUrl = WallpaperUtils
									.getDeviceImageSize(responseParser
														.getItems().get(i),
												deviceType,
												getActivity()
														.getApplicationContext());
							if (deviceType.equals("sd_device")
									|| deviceType.equals("hd_device")) {
								Glide.with(hostActivity)
										.load(imgUrl).priority(Priority.LOW)
										.skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.dontAnimate()
										.centerCrop()

										.preload();
							} else {
								Glide.with(hostActivity)
										.load(imgUrl).priority(Priority.LOW)
										.skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.dontAnimate()
										.centerCrop()
										.preload();
							}
						}
					}
				}
				// This second preload runs only on low-res devices not in the sd tier with a heap
				// of at least 256 MB.
				if (AppConfig.preloading2 && !WallpaperUtils.isHeapUnder256Mb()) {
					if (!deviceType.equals("sd_device")) {
						if ((WallpaperUtils
								.isLowResDevice(getActivity()
										.getApplicationContext()))) {
							int preloadCount = 12;
							for (int i = 0; i < preloadCount; i++) {
								if (i < responseParser.getItems().size()) {
									String imgUrl = WallpaperUtils
											.getDeviceImageSize(responseParser
																.getItems().get(i),
														deviceType,
														getActivity()
																.getApplicationContext());
									if (deviceType.equals("sd_device")
											|| deviceType.equals("hd_device")) {
										Glide.with(hostActivity)
												.load(imgUrl).priority(Priority.LOW)
												.skipMemoryCache(true)
												.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
												.dontAnimate()
												.centerCrop()

												.preload();
									} else {
										Glide.with(hostActivity)
												.load(imgUrl).priority(Priority.LOW)
												.skipMemoryCache(true)
												.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
												.dontAnimate()
												.centerCrop()

												.preload();
									}
								}
							}
						}
					}
				}

				// New items are appended, so loadOffset stays in step with the list size.
				wallpapers.addAll(responseParser.getItems());
				// A list of 18 or fewer items is page one: the grid is invalidated and jumps to
				// the top, while later pages keep the scroll position.
				if (wallpapers.size() <= initialPageSize) {
					gridAdapter.notifyDataSetInvalidated();
					gridView.setSelection(0);
				} else {
					gridAdapter.notifyDataSetChanged();
				}
				// A page shorter than requested marks the end and leaves isLoading set; a full
				// page frees the bottom trigger.
				if (responseParser.getItems().size() < pageSize) {
					isLastPage = true;
				} else {
					isLoading = false;
				}
				hasLoaded = true;
			} else {
				// Errors free the bottom trigger so the next scroll retries the same offset.
				isLoading = false;
				// A network error with a connection shows the load-failure message, and without
				// one the network message; decode and parse errors are only logged.
				if (result.equals("network_error")) {
					if (WallpaperUtils.isNetworkConnected(getActivity()
							.getApplicationContext())) {
						WallpaperUtils.showLongCenteredToast(getActivity()
										.getApplicationContext(),
								getString(R.string.fail_load_msg));
					} else {
						WallpaperUtils.showLongCenteredToast(getActivity()
										.getApplicationContext(),
								getString(R.string.network_error_msg));
					}
				}
				WallpaperUtils.logError("wpapp", "에러 발생. " + result);

			}
			// Runs for success and failure alike, so the next prefetch can start.
			isLoadingMore = false;
			hideRefreshing();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread so it works when called from another thread.
	 */
	@Override
	public void reload() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reloads from page one on the UI thread unless a first-page load already shows the bottom
	 * bar.
	 */
	private void reloadOnUi() {
		if (loadingBar.getVisibility() == View.VISIBLE) {
			return;
		}
		hasLoaded = false;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				resetAndLoad();
			}
		});
	}

	/**
	 * Sets one row's favorite badges from the database off the UI thread, keeping the item index
	 * and holder it was started with.
	 */
	private class SavedCheckTask extends
			AsyncTask<GridRowViewHolder, Void, GridRowViewHolder> {
		int position;
		GridRowViewHolder holder;
		boolean[] savedFlags = new boolean[3];

		public SavedCheckTask(int position, GridRowViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Badges are hidden up front only if the holder still shows this row.
			if (holder.position == position) {
				holder.getRowFavoriteChk().setVisibility(View.GONE);
				holder.getRowFavoriteChk2().setVisibility(View.GONE);
				holder.getRowFavoriteChk3().setVisibility(View.GONE);
			}
		}

		@Override
		protected GridRowViewHolder doInBackground(GridRowViewHolder... params) {
			// The same holder object getView passes in, read here under its own name.
			GridRowViewHolder holder = params[0];
			if (holder == null)
				return null;
			Context appContext = hostActivity.getApplicationContext();
			savedFlags[0] = false;
			savedFlags[1] = false;
			savedFlags[2] = false;
			// Each cell is checked only if its item exists, the third only in 3-column mode.
			try {
				if (position < wallpapers.size()) {
					int gridPos2 = position;
					ImageView target = holder.getRowImage();
					WallpaperDetail wallpaperData = wallpapers.get(gridPos2);
					if (DbHelper.isFavorite(appContext,
							wallpaperData.getWallpaperId())) {
						savedFlags[0] = true;
					}
				}
				if (position + 1 < wallpapers.size()) {
					int gridPos2 = position + 1;
					ImageView target = holder.getRowImage2();
					WallpaperDetail wallpaperData = wallpapers.get(gridPos2);
					if (DbHelper.isFavorite(appContext,
							wallpaperData.getWallpaperId())) {
						savedFlags[1] = true;
					}
				}
				if (columnCount == 3 && position + 2 < wallpapers.size()) {
					int gridPos2 = position + 2;
					ImageView target = holder.getRowImage3();
					WallpaperDetail wallpaperData = wallpapers.get(gridPos2);
					if (DbHelper.isFavorite(appContext,
							wallpaperData.getWallpaperId())) {
						savedFlags[2] = true;
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// The list changed meanwhile; the rows are rebound after the reload.
			}
			return holder;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(GridRowViewHolder result) {
			super.onPostExecute(result);
			// The holder may have been rebound to another row while the query ran; a mismatched
			// position drops the result.
			if (holder.position == position) {
				if (savedFlags[0])
					holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
				else
					holder.getRowFavoriteChk().setVisibility(View.GONE);
				if (savedFlags[1])
					holder.getRowFavoriteChk2().setVisibility(View.VISIBLE);
				else
					holder.getRowFavoriteChk2().setVisibility(View.GONE);
				if (savedFlags[2])
					holder.getRowFavoriteChk3().setVisibility(View.VISIBLE);
				else
					holder.getRowFavoriteChk3().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs the tab bar views found by reset, so reset must run first.
	 */
	@Override
	public void recycle() {
		// Tapping another bottom tab shows that tab's active image and hides the popular one; the
		// popular tab has no case, so tapping it does nothing.
		OnClickListener tabListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tab_new:
						showOnlyIcon(activeNewImage, activePopularImage);
						switchToTab(WallpaperTabFragment2.class);
						break;
					case R.id.tab_category:
						showOnlyIcon(activeCategoryImage, activePopularImage);
						switchToTab(CategoryTabFragment.class);
						break;
					case R.id.tab_favorite:
						showOnlyIcon(activeFavoriteImage, activePopularImage);

						switchToTab(FavoriteFragment.class);
						break;
				}
			}
		};

		newTab.setOnClickListener(tabListener);
		popularTab.setOnClickListener(tabListener);
		categoryTab.setOnClickListener(tabListener);
		favoriteTab.setOnClickListener(tabListener);
	}


	private void noopHook() {
	}

	private void switchToTab(Class targetFragment) {
	}

	/**
	 * Looks up the bottom tab bar views and picks Korean or English artwork by app language, then
	 * marks the popular tab active.
	 */
	@Override
	public void reset() {
		tabBar = this.getView().findViewById(R.id.tabLayout);
		newTab = (Button) tabBar.findViewById(R.id.tab_new);
		popularTab = (Button) tabBar.findViewById(R.id.tab_popular);
		categoryTab = (Button) tabBar.findViewById(R.id.tab_category);
		favoriteTab = (Button) tabBar.findViewById(R.id.tab_favorite);
		activePopularText = (TextView) tabBar.findViewById(R.id.active_text_popular);
		activeNewImage = (ImageView) tabBar.findViewById(R.id.active_new);
		activePopularImage = (ImageView) tabBar.findViewById(R.id.active_popular);
		activeCategoryImage = (ImageView) tabBar.findViewById(R.id.active_category);
		activeFavoriteImage = (ImageView) tabBar.findViewById(R.id.active_favorite);
		newIcon = (ImageView) tabBar.findViewById(R.id.icon_new);
		popularIcon = (ImageView) tabBar.findViewById(R.id.icon_popular);
		categoryIcon = (ImageView) tabBar.findViewById(R.id.icon_category);
		favoriteIcon = (ImageView) tabBar.findViewById(R.id.icon_favorite);

		if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
			activeNewImage.setBackgroundResource(R.drawable.new_over);
			activePopularImage.setBackgroundResource(R.drawable.popular_over);
			activeCategoryImage.setBackgroundResource(R.drawable.category_over);
			activeFavoriteImage.setBackgroundResource(R.drawable.favorite_over);
			newIcon.setBackgroundResource(R.drawable.new_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);
		} else {
			activeNewImage.setBackgroundResource(R.drawable.new_eng_over);
			activePopularImage.setBackgroundResource(R.drawable.popular_eng_over);
			activeCategoryImage.setBackgroundResource(R.drawable.category_eng_over);
			activeFavoriteImage.setBackgroundResource(R.drawable.favorite_eng_over);
			newIcon.setBackgroundResource(R.drawable.new_eng_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
		}

		activePopularText.setVisibility(View.VISIBLE);
		activePopularImage.setVisibility(View.VISIBLE);
	}

	private void showOnlyIcon(ImageView a, ImageView b) {
		a.setVisibility(View.VISIBLE);
		b.setVisibility(View.GONE);
	}

	@Override
	public void setItems(ArrayList<WallpaperDetail> items) {
		// Replaces the list with a new one holding the given items; null gives an empty list.
		// Paging adds pageSize to loadOffset before it asks, so the next page starts at items.size().
		if (wallpapers != null) {
			// items must not be the same list object as wallpapers, since it is emptied here
			// before items are copied.
			wallpapers.clear();
			wallpapers = null;
		}
		wallpapers = new ArrayList<WallpaperDetail>();
		wallpapers.clear();
		if (items != null) {
			wallpapers.addAll(items);
		}
		// For example 40 items with pageSize 24 gives 16, and the next scroll page adds 24 to ask
		// from 40.
		loadOffset = wallpapers.size() - pageSize;
		// The list handed back starts its own paging, whatever the replaced list had reached.
		isLoading = false;
		isLastPage = false;
		isLoadingMore = false;
	}

	@Override
	public boolean isRefreshing() {
		return !adsHidden;
	}

	/**
	 * Detaches, pauses and destroys every ad view, returns the array to adSlotCount slots, clears
	 * adFailed and rebuilds the slots with a forced load.
	 */
	public void resetAds() {
		if (adsDisabled)
			return;
		for (int i = 0; i < adViews.length; i++) {
			if (adViews[i] != null) {
				if ((ViewGroup) adViews[i].getParent() != null) {
					((ViewGroup) adViews[i].getParent())
							.removeView(adViews[i]);
				}
				adViews[i].pause();
				adViews[i].destroy();
				adViews[i] = null;
			}
		}
		adViews = new NativeExpressAdView[adSlotCount];
		adFailed = false;
		loadNativeAds(true);
	}

	/**
	 * Turns an item index into its row: item 7 in 2 columns is row 3.
	 */
	@Override
	public void scrollToPosition(int position) {
		final GridView grid = (GridView) getView().findViewById(
				R.id.TabGridView);
		// A zero-distance smooth scroll halts any fling still running before the jump.
		grid.smoothScrollBy(0, 0);
		final int position2 = position / columnCount;

		// Posted so the scroll runs after the current layout pass.
		grid.post(new Runnable() {
			@Override
			public void run() {
				WallpaperUtils.ensureGridItemVisible(grid, position2);
			}
		});
	}

	@Override
	public void scrollToTop() {
		GridView grid = (GridView) getView().findViewById(R.id.TabGridView);
		grid.smoothScrollBy(0, 0);
		final int rowVertCenter = 40;
		// Far from the top (past row 20 in 2 columns, 13 in 3) the grid jumps; nearer, it
		// animates.
		if (grid.getFirstVisiblePosition() > rowVertCenter / columnCount) {

			grid.setSelection(0);
		} else {
			grid.smoothScrollToPosition(0);
		}
	}

	@Override
	public boolean isLoaded() {
		return hasLoaded;
	}


	/**
	 * Detaches and destroys every ad view, cancels the running fetch, dismisses the dialog, stops
	 * spinners and empties Glide's memory cache before the fragment goes.
	 */
	@Override
	public void onDestroy() {
		if (pendingUrls != null)
			pendingUrls.clear();
		for (int i = 0; i < adViews.length; i++) {
			if (adViews[i] != null) {
				if ((ViewGroup) adViews[i].getParent() != null) {
					((ViewGroup) adViews[i].getParent())
							.removeView(adViews[i]);
				}
			}
		}
		for (int i = 0; i < adViews.length; i++) {
			if (adViews[i] != null) {
				adViews[i].destroy();
			}
		}
		// Cancelling stops onPostExecute from touching views that are going away.
		if (listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingBar.setVisibility(View.GONE);
		if (getView() != null) {
			((SwipeRefreshLayout) getView()
					.findViewById(R.id.swiperefresh)).setRefreshing(false);
		}
		GlideHelper.get(hostActivity).clearMemory();
		System.gc();

		super.onDestroy();
	}

	/**
	 * Starts a full reload only if the view exists, nothing has loaded yet and no first-page load
	 * or pull refresh is running.
	 */
	@Override
	public void retryLoad() {
		WallpaperUtils.logDebug("wpapp", "reload");
		if (getView() == null) {
			WallpaperUtils.logDebug("wpapp", "getView is null");
			return;
		}
		if (hasLoaded) {
			hideRefreshing();
			return;
		}
		if (loadingBar.getVisibility() == View.VISIBLE) {
			return;
		}
		if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
			return;
		}
		resetAndLoad();
	}

	/**
	 * Online, it restarts from page one with the current sort: tabs restyled, grid at top, paging
	 * state and list cleared, preload marks dropped, ads rebuilt, then a new fetch.
	 */
	private void resetAndLoad() {
		if (WallpaperUtils.isNetworkConnected(hostActivity.getApplicationContext())) {
			updateTabStyles(selectedTab);
			gridView.setSelection(0);

			// The paging state goes back to start 0, 18 items and all flags off, so the scroll
			// listener starts fresh.
			loadOffset = 0;
			pageSize = initialPageSize;
			isLoading = false;
			isLastPage = false;
			isLoadingMore = false;
			wallpapers.clear();
			preloadMarks.clear();
			resetAds();
			startFetch();
		} else {
			// Offline, the list and paging state are left untouched and only a toast appears.
			hideRefreshing();
			WallpaperUtils.showLongCenteredToast(hostActivity.getApplicationContext(), getString(R.string.network_error_msg));
		}
	}

	/**
	 * Index 0 to 3 follows the SORT_ constants; the selected tab gets the larger size, the on
	 * background and light grey text, the others dark grey.
	 */
	private void updateTabStyles(int selected) {
		if (selected == 0) {
			dayTab.setLayoutParams(selectedTabParams);
			dayTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
			dayTab.setTextColor(0xFFCCCCCC);
		} else {
			dayTab.setLayoutParams(unselectedTabParams);
			dayTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
			dayTab.setTextColor(0xFF666666);
		}
		if (selected == 1) {
			weekTab.setLayoutParams(selectedTabParams);
			weekTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
			weekTab.setTextColor(0xFFCCCCCC);
		} else {
			weekTab.setLayoutParams(unselectedTabParams);
			weekTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
			weekTab.setTextColor(0xFF666666);
		}
		if (selected == 2) {
			monthTab.setLayoutParams(selectedTabParams);
			monthTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
			monthTab.setTextColor(0xFFCCCCCC);
		} else {
			monthTab.setLayoutParams(unselectedTabParams);
			monthTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
			monthTab.setTextColor(0xFF666666);
		}
		if (selected == 3) {
			allTab.setLayoutParams(selectedTabParams);
			allTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
			allTab.setTextColor(0xFFCCCCCC);
		} else {
			allTab.setLayoutParams(unselectedTabParams);
			allTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
			allTab.setTextColor(0xFF666666);
		}
	}

	/**
	 * Keeps one request in flight: an older one is cancelled so its result cannot be appended
	 * after the new one.
	 */
	private void startFetch() {
		if (listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ListFetchTask();
		listTask.execute();
	}

	/**
	 * Ad views are paused with the fragment and resumed in onResume.
	 */
	@Override
	public void onPause() {
		for (int i = 0; i < adViews.length; i++) {
			if (adViews[i] != null) {
				adViews[i].pause();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		for (int i = 0; i < adViews.length; i++) {
			if (adViews[i] != null) {
				adViews[i].resume();
			}
		}
		// Rebinding the visible rows reruns SavedCheckTask, so favorite badges reflect changes
		// made while the fragment was paused.
		if(gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	public void showUpdateCheck(){
		WallpaperUtils.notifyWallpaperChanged(hostActivity,true);
	}

	/**
	 * Stops any fling when the page is left.
	 */
	@Override
	public void onPageLeave() {
			GridView grid = (GridView) getView().findViewById(R.id.TabGridView);
			grid.smoothScrollBy(0, 0);
	}
	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}
}
