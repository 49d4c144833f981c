/*
 * Shows a grid of popular wallpapers for one of four time windows (day, week, month, all time),
 * loaded from the server one page at a time into an in-memory list that backs a GridView adapter.
 * onViewCreated picks the starting window, looks up views, wires listeners and runs a
 * WallpaperListTask. That task builds a getlist.php query from sortMode, startIndex and pageCount,
 * posts it, decodes and parses the reply off the UI thread, then appends the items and updates the
 * paging flags. Scrolling near the end of the grid moves startIndex forward and starts the next
 * task, while period tabs, the sort dialog and swipe-to-refresh all go through reloadList, which
 * resets paging and starts again from offset zero. The adapter loads thumbnails with Glide, marks
 * favorites through ThumbnailTask and preloads images ahead of the scroll position, and tapping an
 * item copies the list into the application and opens the detail pager.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PopularFragment2 extends Fragment implements TabFragment {
    /**
     * Sent as the category parameter both in the list query and in the query prefix handed to the
     * detail pager.
     */
    private final String categoryKey = "all";
    /**
     * Offset of the page the next request asks for. Scroll paging adds the current pageCount
     * before each request, and reloadList puts it back to 0.
     */
    private int startIndex = 0;
    /**
     * Items asked for per request. A reply with fewer items than this marks the last page, so it
     * must still hold the size that was requested when the reply is checked.
     */
    private int pageCount = 18;
    private final int defaultPageSize = 18;
    /**
     * Set when the grid is scrolled to its very end. It stays set until a full page arrives or a
     * request fails, which keeps the end-of-grid branch from starting a second request for the
     * same page.
     */
    private boolean loadingMore = false;

    /**
     * Set once a page comes back short. It stops all scroll paging and drops the "more" extra from
     * the detail intent. reloadList and setItems clear it.
     */
    private boolean endReached = false;

    private String searchKeyword;
    
    /**
     * In this class the list is only cleared, in onDestroy.
     */
    private List<String> syncList = Collections.synchronizedList(new LinkedList<String>());

    private LinearLayout adLayout;
    private ProgressBar loadingProgress;
    private ResponseParser responseParser;
    private GridView gridView;
    private WallpaperAdapter gridAdapter;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Request code for the pager path, which starts through the host activity's
     * startActivityForResult.
     */
    private static final int REQUEST_DETAIL = 2100;
    private String responseBody;
    /**
     * Tier string from getDeviceTier, compared with "sd_device", "hd_device" and "qhd_device" to
     * choose page size, row height and Glide options. It is set in onViewCreated before the
     * adapter or any listener reads it.
     */
    private String deviceType;

    /**
     * Backing data for the adapter. The task's onPostExecute appends to it, reloadList clears it,
     * setItems replaces it, and ThumbnailTask reads it by position.
     */
    private ArrayList<WallpaperDetail> wallpaperList;

    private Button popularOneDayTab;
    private Button popularWeekTab;
    private Button popularMonthTab;
    private Button popularAllTab;
    private Button sortButton;

    private Activity hostActivity;
    private Fragment selfFragment;
    private Dialog loadingDialog;
    private WallpaperApplication application;

    /**
     * The values 0 to 3 match the item order in the sort dialog and the tab indexes, so sortMode
     * and selectedTab can be copied into each other directly.
     */
    private final int SORT_DAY = 0;
    private final int SORT_WEEK = 1;
    private final int SORT_MONTH = 2;
    private final int SORT_ALL = 3;

    /**
     * Read by doInBackground to pick the sort parameter, so it has to be set before a task starts.
     */
    private int sortMode = SORT_DAY;

    /**
     * True while a request started by scroll paging is in flight. onPreExecute shows the progress
     * bar only when it is false, and onPostExecute clears it after every finished request.
     */
    private boolean prefetching = false;

    /**
     * Set after a successful page and cleared by scheduleReload; retryLoad skips reloading while
     * it is true.
     */
    boolean loaded = false;
    boolean busy = false;

    private ImageView mainTitleImage, newIcon, popularIcon, activeNewImage, activePopularImage, categoryIcon, favoriteIcon, activeCategoryImage, activeFavoriteImage;
    private TextView activePopularText;
    private Button newTab, popularTab, categoryTab, favoriteTab;
    private View tabLayout;

    private EditText searchInput;
    private Button searchButton;
    /**
     * Index of the highlighted period tab, numbered like the SORT_ constants.
     */
    private int selectedTab = 0;

    /**
     * A new task is made for each load because an AsyncTask instance can execute only once.
     */
    private WallpaperListTask listTask;
    
    /**
     * Built once in initViews from dimension resources and shared by all four period buttons.
     */
    LinearLayout.LayoutParams selectedTabParams, unselectedTabParams;
    
    /**
     * Cancels any running list task with interruption before starting a new one. A cancelled
     * AsyncTask calls onCancelled instead of onPostExecute, so its page is dropped and its flags
     * are left for the new task to clear.
     */
    private void startLoadTask()
    {
        if( listTask != null )
        {
    		listTask.cancel(true);
    		listTask = null;
        }
    	
        listTask = new WallpaperListTask();
        listTask.execute();
    }
    
	/**
	 * The ad dialog is shown only when the locale is Korea or the language is Korean, and the
	 * popup has not been shown yet. Otherwise a rate dialog can appear on launch counts divisible by 3 while not
	 * yet rated. From count 7 upward, the user is marked rated and the dialog is shown one last
	 * time, for example at 9. Count 0 returns false. The return value is true only when a dialog
	 * was shown.
	 */
	private boolean showAdOrRateDialog() {

		if ((!WallpaperUtils.isKoreaLocale(getActivity().getApplicationContext())
				&& !WallpaperUtils
						.isKoreanLanguage(getActivity().getApplicationContext()))
				|| AdPolicy.isDomesticPopupShown(getActivity().getApplicationContext())) {

			if (!AdPolicy.isRated(getActivity().getApplicationContext())
					&& (AdPolicy
						.getLaunchCount(getActivity().getApplicationContext()) % 3 == 0)) {

				if (AdPolicy
						.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
					AdPolicy.markRated(getActivity().getApplicationContext());
				}

				if (AdPolicy
						.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
					return false;
				}

				AdPolicy.showRateDialog(hostActivity);
				return true;
			}
			return false;
		}

		AdPolicy.showDomesticPopup(hostActivity);
		return true;
	}

    /**
     * Shows the first image and hides the second. recycle passes the chosen tab's highlight and
     * the popular tab's highlight.
     */
    private void showActiveTab(ImageView image, ImageView newImage) {
		image.setVisibility(View.VISIBLE);
		newImage.setVisibility(View.GONE);
	}

    /**
     * Runs scheduleReload on a new thread. scheduleReload reads the progress bar's visibility
     * there and posts the actual reload to the UI thread.
     */
    private void refreshInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scheduleReload();
            }
        }).start();
    }

    /**
     * Does nothing while the layout is disabled, so a disabled pull-to-refresh never shows a
     * spinner.
     */
    private void showRefreshSpinner(){
		SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
		if (!srl.isEnabled())
		    return;
		srl.setRefreshing(true);
	}


    /**
     * Built only once and reused. Android requires requestWindowFeature before setContentView, so
     * the no-title feature has to come first. Back cancels the dialog; touching outside it does
     * not.
     */
    private void createLoadingDialog() {
		if (null == loadingDialog) {
			loadingDialog = new Dialog(hostActivity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
		}
	}

	/**
	 * Keeps the layout in swipeRefresh for getRefreshLayout. A pull runs refreshInBackground,
	 * which reaches reloadList on the UI thread.
	 */
	private void setupSwipeRefresh() {
		SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
		srl.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.accent),
                androidx.core.content.ContextCompat.getColor(getActivity(), R.color.primary));
		
		swipeRefresh = srl;
	       
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh()
			{
         	   refreshInBackground();
			}
		});
    }


	private void showSortDialog()
	{
		// Item order matches SORT_DAY through SORT_ALL, so the tapped index maps straight onto a
		// mode.
		final String[] items = new String[] {
			getString(R.string.sort_popular_day),
			getString(R.string.sort_popular_week),
			getString(R.string.sort_popular_month),
			getString(R.string.sort_popular)
			};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
		builder.setTitle( getString(R.string.sort_title) );
		
		builder.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Picking the mode that is already active does nothing. Otherwise, for example,
				// tapping index 2 sets SORT_MONTH and tab 2, and reloadList restyles the tabs and
				// fetches from offset 0.
				if( sortMode != which )
				{
					if( which == 0 )
					{
						sortMode = SORT_DAY;
					}
					else if( which == 1 )
					{
						sortMode = SORT_WEEK;
					}
					else if( which == 2 )
					{
						sortMode = SORT_MONTH;
					}
					else if( which == 3 )
					{
						sortMode = SORT_ALL;
					}
					
					selectedTab = sortMode;

					gridView.setSelection(0);
					
					reloadList();
			    }
			}
		});
		
	    AlertDialog alert = builder.create();
	    alert.setCancelable( true );
	    alert.setCanceledOnTouchOutside( true );
	    alert.show();
	}

	/**
	 * Stops the pull-to-refresh spinner only if it is running.
	 */
	private void hideRefreshSpinner(){
		SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
		if(srl.isRefreshing())
			srl.setRefreshing(false);
	}


    /**
     * Needs getView, so it runs from onViewCreated, and application must already be set for the
     * title check. The WallpaperListTask made here is the one onViewCreated executes for the first
     * page.
     */
    private void initViews() {

    	adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);
    	loadingProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress);
  
    	selectedTabParams = new LinearLayout.LayoutParams((int)(getResources().getDimension(R.dimen.tab_popular_on_width)), (int)(getResources().getDimension(R.dimen.tab_on_height)), 1.0f);
		unselectedTabParams = new LinearLayout.LayoutParams((int)(getResources().getDimension(R.dimen.tab_popular_off_width)), (int)(getResources().getDimension(R.dimen.tab_off_height)), 1.0f );

		popularOneDayTab = (Button) getView().findViewById(R.id.popular1Tab);
        popularWeekTab = (Button) getView().findViewById(R.id.popular7Tab);
        popularMonthTab = (Button) getView().findViewById(R.id.popular31Tab);
        popularAllTab = (Button) getView().findViewById(R.id.popularallTab);
        
        responseParser = new ResponseParser();
        listTask = new WallpaperListTask();
        wallpaperList = new ArrayList<WallpaperDetail>();

        gridView = (GridView) getView().findViewById(R.id.TabGridView);

        gridAdapter = new WallpaperAdapter(R.layout.row_grid);
        gridView.setAdapter(gridAdapter);

        sortButton = (Button) getView().findViewById(R.id.popularSort);
        sortButton.setVisibility(View.VISIBLE);

        mainTitleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);
		if (WallpaperUtils.isKoreanLanguage(application)) {
			mainTitleImage.setBackgroundResource(R.drawable.title);
		} else {
			mainTitleImage.setBackgroundResource(R.drawable.title_eng);
		}

		setupSwipeRefresh();

    }



    /**
     * A blank or whitespace-only keyword only shows a toast. Otherwise the trimmed keyword opens
     * the search activity. In both cases the keyboard is hidden and the field is cleared.
     */
    private void performSearch() {
			searchKeyword = searchInput.getText().toString();
			if(null==searchKeyword || searchKeyword.trim().length()==0){
				WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.input_search_msg));
			}else{
				Intent search = new Intent(hostActivity, WallpaperViewActivity.class);
				search.putExtra("tag_search_type", "&keyword=");
				search.putExtra("tag_search_keyword", searchKeyword.trim());
				startActivity(search);
				getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
			}
			WallpaperUtils.hideKeyboard(hostActivity);
			searchInput.setText("");
			searchInput.clearFocus();
	}

    /**
     * Returns when the progress bar is visible, which means a non-prefetch load is already
     * running. Clearing loaded lets a later retryLoad reload again. The reload is posted to the UI
     * thread because this can be called from refreshInBackground's worker thread.
     */
    private void scheduleReload() {
        if (loadingProgress.getVisibility() == View.VISIBLE)
            return;

        loaded = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        });
    }

	private void setupListeners() {

		// Tapping the tab that is already selected only scrolls to the top. Any other tab sets
		// both selectedTab and sortMode and reloads. The week button maps to index 1 and the month
		// button to index 2.
		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.popular1Tab:
					if(selectedTab == 0) {
						scrollToTop();
					} else {
						WallpaperUtils.logError("solrezo", "popular1Tab");
						selectedTab = 0;
						sortMode = selectedTab;
						reloadList();
					}
					break;
					case R.id.popular31Tab:
					if(selectedTab == 2) {
						scrollToTop();
					} else {
						WallpaperUtils.logError("solrezo", "popular31Tab");
						selectedTab = 2;
						sortMode = selectedTab;
						reloadList();
					}
					break;
					case R.id.popular7Tab:
					if(selectedTab == 1) {
						scrollToTop();
					} else {
						WallpaperUtils.logError("solrezo", "popular7Tab");
						selectedTab = 1;
						sortMode = selectedTab;
						reloadList();
					}
					break;
					case R.id.popularallTab:
					if(selectedTab == 3) {
						scrollToTop();
					} else {
						WallpaperUtils.logError("solrezo", "popularallTab");
						selectedTab = 3;
						sortMode = selectedTab;
						reloadList();
					}
					break;
				}
			}
		};

		popularOneDayTab.setOnClickListener(tabClickListener);
		popularWeekTab.setOnClickListener(tabClickListener);
		popularMonthTab.setOnClickListener(tabClickListener);
		popularAllTab.setOnClickListener(tabClickListener);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// remainItem is the first position from which the grid's last row is visible. For
				// example, with 100 items and 12 visible it is 88: the end branch fires at 88, and
				// prefetch fires at 76, or at 64 once at least 100 items are loaded.
				if (!endReached) {
					int remainItem = totalItemCount - visibleItemCount;
					if (firstVisibleItem >= remainItem) {
						if ((totalItemCount != 0) && (loadingMore == false)) {
							loadingMore = true;

							// When a prefetch is already fetching this page, only the progress bar
							// is shown. loadingMore stays set until that task finishes.
							if (prefetching) {
							    SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
							    if(!srl.isRefreshing())
								loadingProgress.setVisibility(View.VISIBLE);
							    return;
							}

							// Advances by the previous request's size before pageCount is
							// recomputed. After a first page of 18, the next request on a
							// non-sd/hd tier asks for start=18 and count=24, and the one after
							// that starts at 42.
							startIndex += pageCount;
							if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
								pageCount = 18;
							} else {
								pageCount = 24;
							}

							// Low-resolution devices always ask for 24 items, whatever their tier.
							if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
								pageCount = 24;
							}

							startLoadTask();
							// Holds off the prefetch below, which would otherwise cancel this
							// request and ask for the page after it, skipping this one.
							prefetching = true;
						}
					}

					// Start loading the next page before the end of the grid is reached
					if ((firstVisibleItem >= (remainItem - 12)) || ((totalItemCount >= 100) && (firstVisibleItem >= (remainItem - 24)))) {
						// prefetching is set before the task starts, so the scroll callbacks that
						// follow skip this branch until onPostExecute clears it.
						if ((totalItemCount != 0) && (prefetching == false)) {
							prefetching = true;

							startIndex += pageCount;
							if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
								pageCount = 18;
							} else {
								pageCount = 24;
							}
							if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
								pageCount = 24;
							}

							startLoadTask();
						}
					}
				}
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Two paths. The pager path passes the tapped position, copies the whole list and,
            	// while more pages exist, passes a query prefix so the pager can keep paging. The
            	// other path hands over only the tapped item, at position 0.
            	if (AppConfig.enableDetailPager != 0 && WallpaperUtils.supportsHighMemoryEffects(hostActivity))
                {
                	// Clears Glide's memory cache before opening the detail screen when the heap
                	// is under 256 MB.
                	if( WallpaperUtils.isHeapUnder256Mb() )
	        		{
	        			GlideHelper.get(hostActivity).clearMemory();
	        		}
                	
                	Intent intent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                	intent.putExtra("position", position);
                	

                	if( !endReached )
                	{
                		intent.putExtra("more", 1 );
                		
						// Repeats the sort and category parameters that doInBackground builds,
						// without the server URL or paging, so the detail screen can ask for
						// further pages with the same query.
						StringBuilder searchPreURL = new StringBuilder();
						if( sortMode == SORT_ALL ) {
							searchPreURL.append("?sort=popular");
						} else if(sortMode == SORT_DAY) {
							searchPreURL.append("?sort=popularday");
						} else if(sortMode == SORT_WEEK) {
							searchPreURL.append("?sort=popularweek");
						} else if(sortMode == SORT_MONTH) {
							searchPreURL.append("?sort=popularmonth");
						}

						searchPreURL.append("&category=").append(categoryKey);

						intent.putExtra("searchPreURL", searchPreURL.toString());
                	}
                    intent.putExtra("tag_detail_id", wallpaperList.get(position).getWallpaperId());
                    intent.putExtra("tag_width", wallpaperList.get(position).getImageWidth());
                    intent.putExtra("tag_height", wallpaperList.get(position).getImageHeight());


					WallpaperApplication app = ((WallpaperApplication) getActivity().getApplication());

					// Copies each item field by field into new WallpaperDetail objects, so the
					// application gets objects separate from those in wallpaperList. Only the id,
					// sizes and image URLs are carried over.
					ArrayList<WallpaperDetail> wallPaperDataList = new ArrayList<WallpaperDetail>();
				    for(int latest=0; latest<wallpaperList.size(); latest++)
				    {
						WallpaperDetail obj = wallpaperList.get(latest);
						WallpaperDetail wDetailData = new WallpaperDetail();
						wDetailData.setWallpaperId(obj.getWallpaperId());
						wDetailData.setImageWidth(obj.getImageWidth());
						wDetailData.setImageHeight(obj.getImageHeight());
						wDetailData.setCrop180Url(obj.getCrop180Url());
						wDetailData.setCrop240Url(obj.getCrop240Url());
						wDetailData.setCrop360Url(obj.getCrop360Url());
						wDetailData.setCrop480Url(obj.getCrop480Url());
						wDetailData.setSmallUrl(obj.getSmallUrl());
						wDetailData.setMediumUrl(obj.getMediumUrl());
						wDetailData.setLargeUrl(obj.getLargeUrl());
						wDetailData.setLarge480Url(obj.getLarge480Url());
						wDetailData.setLarge1080Url(obj.getLarge1080Url());
						wallPaperDataList.add(wDetailData);
					}
					app.setWallpapers(wallPaperDataList);


                    // On devices that are neither low-resolution nor large-layout, the row's
                    // thumbnail is sent as JPEG bytes at quality 85, but only below 204,800 bytes,
                    // since Android limits the size of Intent extras. Any failure, such as a
                    // drawable that is not a BitmapDrawable, is ignored and the screen opens
                    // without the bytes.
                    if(! WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext()) && ! WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext()))
            		{
						try
						{
							ImageView thumImage	= (ImageView) view.findViewById(R.id.rowImage);
		    				final BitmapDrawable d = (BitmapDrawable)thumImage.getDrawable();
							Bitmap bt = d.getBitmap();
			    			if(bt != null)
			    			{
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bt.compress(Bitmap.CompressFormat.JPEG, 85, stream);
								byte[] byteArray = stream.toByteArray();
	
								if( byteArray != null && (byteArray.length < 200*1024) )
								{
									intent.putExtra("bitmapbytes",byteArray);
								}
							}
		    				
	    				}
						catch (Exception e)
						{
						}
            		}
                    
		            getActivity().startActivityForResult(intent, REQUEST_DETAIL);
		            getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }
                else
        		{
                	if( WallpaperUtils.isHeapUnder256Mb() )
	        		{
	        			GlideHelper.get(hostActivity).clearMemory();
	        		}

                	Intent intent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                	intent.putExtra("position", 0 );
                	
                    intent.putExtra("tag_detail_id", wallpaperList.get(position).getWallpaperId());
		            intent.putExtra("tag_width", wallpaperList.get(position).getImageWidth());
		            intent.putExtra("tag_height", wallpaperList.get(position).getImageHeight());

		            WallpaperApplication app = ((WallpaperApplication) getActivity().getApplication());

		            ArrayList<WallpaperDetail> wallPaperDataList = new ArrayList<WallpaperDetail>();
                    // Only the tapped item is copied here, which is why position 0 is passed.
                    int latest = position;
		            {
                        WallpaperDetail obj = wallpaperList.get(latest);
						WallpaperDetail wDetailData = new WallpaperDetail();
						wDetailData.setWallpaperId(obj.getWallpaperId());
						wDetailData.setImageWidth(obj.getImageWidth());
						wDetailData.setImageHeight(obj.getImageHeight());
						wDetailData.setCrop180Url(obj.getCrop180Url());
						wDetailData.setCrop240Url(obj.getCrop240Url());
						wDetailData.setCrop360Url(obj.getCrop360Url());
						wDetailData.setCrop480Url(obj.getCrop480Url());
						wDetailData.setSmallUrl(obj.getSmallUrl());
						wDetailData.setMediumUrl(obj.getMediumUrl());
						wDetailData.setLargeUrl(obj.getLargeUrl());
						wDetailData.setLarge480Url(obj.getLarge480Url());
						wDetailData.setLarge1080Url(obj.getLarge1080Url());
						wallPaperDataList.add(wDetailData);
					}
					app.setWallpapers(wallPaperDataList);
		            
		            if( !WallpaperUtils.isLowResDevice(hostActivity.getApplicationContext()) && !WallpaperUtils.isLargeScreenLayout(hostActivity.getApplicationContext()) ){
        			
						try
						{
							ImageView thumImage	= (ImageView) view.findViewById(R.id.rowImage);
		    				final BitmapDrawable d = (BitmapDrawable)thumImage.getDrawable();
							Bitmap bt = d.getBitmap();
			    			if(bt != null)
			    			{
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bt.compress(Bitmap.CompressFormat.JPEG, 85, stream);
								byte[] byteArray = stream.toByteArray();
	
								if( byteArray != null && (byteArray.length < 200*1024) )
								{
									intent.putExtra("bitmapbytes",byteArray);
								}
							}
		    				
	    				}
						catch (Exception e)
						{
						}
                    }
		            
                    getActivity().startActivity(intent);
		            getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        		}
                
                WallpaperUtils.logError("solrezo", "wallpaper id : " + wallpaperList.get(position).getWallpaperId());
            }
        });

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSortDialog();
			}
		});
    }

	
    /**
     * The button whose index matches gets the wider "on" layout, the on background and light text,
     * and the other three get the "off" set. A value outside 0 to 3 leaves all four off.
     */
    private void updateTabStyles(int selected) {
        if (selected == 0) {
            popularOneDayTab.setLayoutParams(selectedTabParams);
            popularOneDayTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularOneDayTab.setTextColor(0xFFcccccc);
        } else {
            popularOneDayTab.setLayoutParams(unselectedTabParams);
            popularOneDayTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularOneDayTab.setTextColor(0xFF666666);
        }

        if (selected == 1) {
            popularWeekTab.setLayoutParams(selectedTabParams);
            popularWeekTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularWeekTab.setTextColor(0xFFcccccc);
        } else {
            popularWeekTab.setLayoutParams(unselectedTabParams);
            popularWeekTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularWeekTab.setTextColor(0xFF666666);
        }

        if (selected == 2) {
            popularMonthTab.setLayoutParams(selectedTabParams);
            popularMonthTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularMonthTab.setTextColor(0xFFcccccc);
        } else {
            popularMonthTab.setLayoutParams(unselectedTabParams);
            popularMonthTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularMonthTab.setTextColor(0xFF666666);
        }

        if (selected == 3) {
            popularAllTab.setLayoutParams(selectedTabParams);
            popularAllTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularAllTab.setTextColor(0xFFcccccc);
        } else {
            popularAllTab.setLayoutParams(unselectedTabParams);
            popularAllTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularAllTab.setTextColor(0xFF666666);
        }
    }

    private void reloadList() {
        // With a connection, it resets paging to offset 0 and the default size, clears the flags,
        // the list and the preload markers, then restarts the task. Without one, the current list
        // stays and only the spinner stops and a toast appears.
        if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            updateTabStyles(selectedTab);
            gridView.setSelection(0);
            startIndex = 0;
            pageCount = defaultPageSize;
            loadingMore = false;
            endReached = false;
            prefetching = false;
            wallpaperList.clear();
            // Clearing the markers lets positions in the new list be preloaded again.
            preloadedPositions.clear();
            startLoadTask();
        } else {
            hideRefreshSpinner();
            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_tab_popular, container, false);
    }

    @Override
    public void onDestroy()
    {
    	if(syncList != null)
    	{
    		syncList.clear();
    	}
    	
    	// Cancelling means the task's onPostExecute will not run against views that are being torn
    	// down.
    	if( listTask != null )
    	{
    		listTask.cancel(true);
    		listTask = null;
    	}
    	
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingProgress.setVisibility(View.GONE);
		
		if (getView() != null) {
		    SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
		    srl.setRefreshing(false);
		}
		

    	GlideHelper.get(hostActivity).clearMemory();
        System.gc();

		super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Redraws the grid from the current list on the UI thread without fetching anything.
     */
    @Override
    public void reload() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }


	/**
	 * Returns early with no view, when already loaded (after stopping the spinner), while a load
	 * shows progress, or while srl.isRefreshing() is true.
	 */
	@Override
	public void retryLoad() {

            WallpaperUtils.logDebug("solrezo", "reload");
		if (getView() == null)
		{
		    WallpaperUtils.logDebug("solrezo", "getView is null");
			return;
		}

		if(loaded)
		{
			hideRefreshSpinner();
			return;
		}

		if(loadingProgress.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
		if(srl.isRefreshing())
		{
			return;
		}

		reloadList();
	}

	/**
	 * Redrawing rebinds each visible row, which starts a ThumbnailTask that reads the favorite
	 * state from DbHelper again.
	 */
	@Override
	public void onResume()
	{
		
		if(gridAdapter != null)
        {
            gridAdapter.notifyDataSetChanged();
        }
		
		super.onResume();
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Launch counts below 2 use the second default sort; later launches use the regular one.
		if (AdPolicy.getLaunchCount(getContext()) < 2) {
			sortMode = AppConfig.popularDefault2Sort;
		} else {
			sortMode = AppConfig.popularDefaultSort;
		}

		selectedTab = sortMode;

		// deviceType and application are set before initViews, which reads application, and before
		// any adapter or listener code reads deviceType.
		deviceType = WallpaperUtils
				.getDeviceTier(getActivity().getApplicationContext());

		application = (WallpaperApplication) getActivity().getApplication();

		hostActivity = getActivity();
		selfFragment = this;
		createLoadingDialog();
		initViews();
        setupListeners();

        AppConfig.loadAdConfig(getActivity().getApplicationContext());

		// The server URL is loaded before the first task runs, because doInBackground reads
		// AppConfig.serverUrl.
		AppConfig.loadServerUrl(getActivity().getApplicationContext());
		AppConfig.loadDataServer(getActivity().getApplicationContext());
		
		// reset looks up the bottom tab bar views that recycle attaches listeners to, so it must
		// run first.
		reset();
		recycle();
		
		// Tab styles are applied here only when the starting mode is not day; reloadList is not
		// called on this path.
		if( selectedTab != SORT_DAY )
		{
			sortMode = selectedTab;
			updateTabStyles(selectedTab);
		}

		if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
			// Runs the task created in initViews with offset 0 and 18 items. prefetching is false,
			// so the progress bar shows.
			listTask.execute();
		} else {
			WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
		}


		// The ad or rate dialog is attempted only while the application's logged-in flag is false.
		// The flag is then set, so later view creations in the same application instance skip it.
		if (!application.isLoggedIn()) {
			showAdOrRateDialog();
		}
		application.setLoggedIn(true);
		
	}

    @Override
    public void recycle() {
        // New, category and favorite show their own highlight, hide the popular highlight and call
        // openTab with their fragment class. The popular tab's id matches no case, so tapping it
        // does nothing here.
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tab_category:
					showActiveTab(activeCategoryImage, activePopularImage);
					openTab(CategoryTabFragment.class);
					break;
				case R.id.tab_favorite:
					showActiveTab(activeFavoriteImage, activePopularImage);
					openTab(FavoriteFragment.class);
					break;
				case R.id.tab_new:
					showActiveTab(activeNewImage, activePopularImage);
					openTab(WallpaperTabFragment2.class);
					break;
                }
			}
        };

        newTab.setOnClickListener(tabClick);
		popularTab.setOnClickListener(tabClick);
		categoryTab.setOnClickListener(tabClick);
		favoriteTab.setOnClickListener(tabClick);
    }

    private void prepareTabs() {
	}

	private void openTab(Class fCls) {
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return swipeRefresh;
    }

	@Override
	public void onPageLeave() {
		// smoothScrollBy(0, 0) stops any fling that is still running.
		GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
		gridView.smoothScrollBy(0, 0);
		
	}

	/**
	 * Replaces the list with a new copy of items; null gives an empty list. startIndex is set to
	 * its size less pageCount, which paging adds before it asks, so the next page continues after
	 * these items.
	 */
	@Override
	public void setItems(ArrayList<WallpaperDetail> items) {

		if(wallpaperList != null) 
		{
			wallpaperList.clear();
			wallpaperList = null;
		}

		wallpaperList = new ArrayList<WallpaperDetail>();
		wallpaperList.clear();
		
		if( items != null)
			wallpaperList.addAll(items);
		
		startIndex = wallpaperList.size() - pageCount;
		// The list handed back starts its own paging, whatever the replaced list had reached.
		loadingMore = false;
		endReached = false;
		prefetching = false;
	}

	@Override
	public boolean isRefreshing() {
		if( busy )
			return false;

		return true;
	}

	/**
	 * Stops a running fling, then posts the move so it runs after the grid's pending layout.
	 */
	@Override
	public void scrollToPosition(int offset) {
		final GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
		final int position = offset;
		gridView.smoothScrollBy(0, 0);
		gridView.post(new Runnable(){
			@Override
			public void run() {
				WallpaperUtils.ensureGridItemVisible(gridView,position);
			}
		});
	}

	/**
	 * Looks up the bottom tab bar views and sets Korean or English drawables to match the
	 * language, then marks the popular tab as active.
	 */
	@Override
	public void reset() {
		tabLayout = getView().findViewById(R.id.tabLayout);
		newTab = tabLayout.findViewById(R.id.tab_new);
		popularTab = tabLayout.findViewById(R.id.tab_popular);
		categoryTab = tabLayout.findViewById(R.id.tab_category);
		favoriteTab = tabLayout.findViewById(R.id.tab_favorite);

		activePopularText = tabLayout.findViewById(R.id.active_text_popular);
		activeNewImage = tabLayout.findViewById(R.id.active_new);
		activePopularImage = tabLayout.findViewById(R.id.active_popular);
		activeCategoryImage = tabLayout.findViewById(R.id.active_category);
		activeFavoriteImage = tabLayout.findViewById(R.id.active_favorite);

		newIcon = tabLayout.findViewById(R.id.icon_new);
		popularIcon = tabLayout.findViewById(R.id.icon_popular);
		categoryIcon = tabLayout.findViewById(R.id.icon_category);
		favoriteIcon = tabLayout.findViewById(R.id.icon_favorite);

		if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())){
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

	@Override
	public void scrollToTop() {
		final GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
		gridView.smoothScrollBy(0, 0);
		// Past position 40 the grid jumps straight to the top; nearer than that it scrolls there
		// smoothly.
		if( gridView.getFirstVisiblePosition() > 40 )
		{
			gridView.setSelection(0);
		}
		else
		{
			gridView.smoothScrollToPosition(0);
		}
	}

	/**
	 * getItem returns null, so code that needs an item reads wallpaperList by position, as the
	 * item click listener does. The holder field is reassigned on every getView call and only
	 * holds the row being bound.
	 */
	class WallpaperAdapter extends BaseAdapter {
	    private int layoutResId;
	    private SmallRowViewHolder holder;

	    private android.view.LayoutInflater inflater;

	    public WallpaperAdapter(int la) {
			layoutResId = la;
			inflater = android.view.LayoutInflater.from(getActivity());

		}

		@Override
		public int getCount() {
			return wallpaperList != null ? wallpaperList.size() : 0;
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
		public View getView(final int pos, View view, ViewGroup parent) {

			int position = pos;
	    	
			// New rows get the standard grid height, or the QHD height on the qhd tier. Recycled
			// rows reuse the holder stored in their tag.
			if (view == null) {
				view = inflater.inflate(layoutResId, parent, false);
			    holder = new SmallRowViewHolder( view );
			    view.setTag(holder);

        		view.setLayoutParams (new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT,
        				(int)(getResources().getDimension(R.dimen.gridHeight))));
			    
			    if(deviceType.equals("qhd_device"))
			    {
        			view.setLayoutParams (new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT,
        					(int)(getResources().getDimension(R.dimen.gridHeightQHD))));
        		}
				
				holder.selectorImageView	= (ImageView) view.findViewById(R.id.rowImage);
			} else {
			    holder = (SmallRowViewHolder) view.getTag();
			}
			
			// The holder records which position it now shows, so ThumbnailTask can tell whether
			// the row was rebound before its result came back.
			holder.position = position;
			
			// An empty list or a position past its end schedules a reload and returns the row
			// without binding it.
			if (wallpaperList == null || wallpaperList.size() == 0)
			{
				WallpaperUtils.logDebug("solrezo", "error - wallPaperDataList size 0");
	            scheduleReload();
				return view;
			}

			if (wallpaperList.size() <= position)
			{
				WallpaperUtils.logDebug("solrezo", "error - wallPaperDataList size err");
	            scheduleReload();
				return view;
			}

	        // Reads the favorite flag in the background. If the executor rejects the task, the
	        // flag is read from DbHelper right here on the UI thread.
	        try {
	            new ThumbnailTask((PopularFragment2)selfFragment, position, holder).execute(holder);
	        } catch(RejectedExecutionException e) {

				boolean[] chk = new boolean[1];
				chk[0] = false;
				
				if (wallpaperList != null && wallpaperList.size() != 0 && position < wallpaperList.size())
				{
					holder.getRowImage();

					String id = wallpaperList.get(position).getWallpaperId();
					if(DbHelper.isFavorite(getActivity().getApplicationContext(), id)){
		    			chk[0] = true;
		    		}
				}

				if( chk[0] == true )
				{
					holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
				}
				else
				{
					holder.getRowFavoriteChk().setVisibility(View.GONE);
				}
	        } catch (Exception e) {

	        }

            // The thumbnail URL depends on the device tier.
            String imageUrl = WallpaperUtils.getDeviceImageSize(wallpaperList.get(position), deviceType, getActivity().getApplicationContext());
			ImageView imgView = holder.selectorImageView;

			// When heap is low, Glide skips its memory cache and no crop is applied. sd and hd
			// tiers also skip the memory cache and log load failures, while the other tiers keep
			// it. Returning false from the listener lets Glide carry on with its default handling.
			if( WallpaperUtils.isLowHeapMemory() )
			{
				com.bumptech.glide.Glide.with(hostActivity)
					.load(imageUrl)
					.skipMemoryCache(true)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
					.priority(com.bumptech.glide.Priority.HIGH)
					.dontAnimate()
					.into(imgView);
			}
			else
			{
	            try {
		            if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
						com.bumptech.glide.Glide.with(hostActivity)
								.load(imageUrl)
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
						}).dontAnimate().centerCrop().into(imgView);
		            } else {
						com.bumptech.glide.Glide.with(hostActivity)
								.load(imageUrl)
								.skipMemoryCache(false)
								.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
								.priority(com.bumptech.glide.Priority.HIGH)
								.dontAnimate()
								.centerCrop()
								.into(imgView);
		            }
				} catch (Exception e) {
					WallpaperUtils.logError("solrezo", "fail_glide_load-"+e.getMessage());
					e.printStackTrace();
				}
        	}
			// Preload a few of the following thumbnails every ninth row
			if (AppConfig.preloading) if (position != 0) if (position > 9 && position % 9 == 0 && !WallpaperUtils.isLowHeapMemory()) {
				// For example, at position 18 it walks forward from 19, skips positions already
				// marked, and preloads until seven are started or the list ends. Position 9 itself
				// is excluded by the "> 9" test, so the first trigger is at 18.
				int loadCount = 0;
				for (int i = position + 1; i < wallpaperList.size(); i++) {
					if (preloadedPositions.get(i) == null) {
						preloadedPositions.put(i, new PreloadMarker());
						String itemImageUrl = WallpaperUtils.getDeviceImageSize(wallpaperList.get(i),
								deviceType, getActivity().getApplicationContext());

						if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {

							com.bumptech.glide.Glide.with(hostActivity).load(itemImageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(false).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();
						} else {
							com.bumptech.glide.Glide.with(hostActivity).load(itemImageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(false).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();
						}

						loadCount++;
						// The check comes after the increment, so the loop stops once the seventh
						// preload has started.
						if (loadCount > 6) {
							break;
						}
					}
				}
			}
			return view;
		}
    }
	/**
	 * Keyed by list position; only whether a key is present matters. It is cleared by reloadList.
	 */
	private final SparseArray<PreloadMarker> preloadedPositions = new SparseArray<PreloadMarker>();

	/**
	 * Empty value whose presence marks a position as already preloaded.
	 */
	private class PreloadMarker {
		PreloadMarker() {
		}
	}

	/**
	 * Reads sortMode, startIndex and pageCount when it runs, so they must be set before execute. A
	 * second page in week mode, for example, asks for serverUrl plus
	 * "getlist.php?sort=popularweek&category=all&start=18&count=24". The status string it returns
	 * tells onPostExecute which branch to take.
	 */
	private class WallpaperListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			StringBuilder msgLanguage = new StringBuilder()	
			.append(AppConfig.serverUrl)
			.append("getlist.php");
	
			if( sortMode == SORT_ALL ) {
				msgLanguage.append("?sort=popular");
			} else if(sortMode == SORT_DAY) {
				msgLanguage.append("?sort=popularday");
			} else if(sortMode == SORT_WEEK) {
				msgLanguage.append("?sort=popularweek");
			} else if(sortMode == SORT_MONTH) {
				msgLanguage.append("?sort=popularmonth");
			}

			msgLanguage.append("&category=").append(categoryKey);
			
        	msgLanguage.append("&start="+startIndex)
        	.append("&count="+pageCount);


			responseBody = HttpClientUtils.requestPostWithFallback(msgLanguage.toString());


			// Any reply containing "error" anywhere is treated as a network error before decoding
			// is tried.
			if(responseBody.contains("error")){
				return "network_error";
			}
			
			if(responseBody.contains("network_error")){
				return "network_error";
			}
			
			try
			{
				// Decoded with the application's secret key. A failure returns "decode_error",
				// which onPostExecute only logs, with no toast.
				responseBody = ResponseDecoder.decode(responseBody, application.getSecretKey());
		    }
			catch (Exception e)
			{
				e.printStackTrace();
				return "decode_error";
			}

			// The parsed items stay in responseParser, and onPostExecute reads them through
			// getItems.
			if (responseParser.parseSimpleItems(responseBody)) {
				return "result_ok";
			}

			return "JSON_PARSER_ERROR";
		}
	
		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread only for tasks that were not cancelled.
			if( loadingDialog != null )
			{
		        if (loadingDialog.isShowing() && !hostActivity.isFinishing()) {
		        	loadingDialog.dismiss();
		        }
			}			
			
			loadingProgress.setVisibility(View.GONE);
			
			if(result.equals("result_ok")) {

				// Starts Glide preloads, kept out of the memory cache, for up to the first 12
				// items of the new page.
				if( AppConfig.preloading ) {
					if (!WallpaperUtils.isLowHeapMemory() ) {
						for (int preImg = 0; preImg < 12; preImg++) {
							if (preImg < responseParser.getItems().size()) {
								String imageUrl = WallpaperUtils.getDeviceImageSize(responseParser.getItems().get(preImg),
										deviceType, getActivity().getApplicationContext());

								if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
									com.bumptech.glide.Glide.with(hostActivity).load(imageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();

								} else {
									com.bumptech.glide.Glide.with(hostActivity).load(imageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();
								}
							} else {
								break;
							}
						}
					}
				}

				// A second pass over the same first 12 items, only on low-resolution devices that
				// are not sd tier and have at least 256 MB of heap.
				if( AppConfig.preloading2 ) {
					if( !WallpaperUtils.isHeapUnder256Mb() ) {
						if (!deviceType.equals("sd_device")) {
							if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
								for (int preImg = 0; preImg < 12; preImg++) {
									if (preImg < responseParser.getItems().size()) {
										String imageUrl = WallpaperUtils.getDeviceImageSize(responseParser.getItems().get(preImg),
												deviceType, getActivity().getApplicationContext());

										if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {

											com.bumptech.glide.Glide.with(hostActivity).load(imageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();
										} else {
											com.bumptech.glide.Glide.with(hostActivity).load(imageUrl).priority(com.bumptech.glide.Priority.LOW).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().preload();
										}
									} else {
										break;
									}
								}
							}
						}
					}
				}
				
				wallpaperList.addAll(responseParser.getItems());
				
				// At 18 items or fewer, usually just after the first page, the adapter is
				// invalidated and the grid goes to the top. Larger lists are notified as changed,
				// which keeps the scroll position.
				if (wallpaperList.size() <= 18) {
					gridAdapter.notifyDataSetInvalidated();
					gridView.setSelection(0);
				 } else {
					gridAdapter.notifyDataSetChanged();
				}
				
				// For example, asking for 24 and getting 10 sets endReached and leaves loadingMore
				// set, so paging stops. A full page clears loadingMore so the next end-of-grid
				// scroll can ask again.
				if(responseParser.getItems().size() < pageCount){
					endReached = true;
				}else{
					loadingMore = false;
				}
				
				loaded = true;
			} else {
				// Clearing loadingMore lets scrolling request again. The toast tells a server
				// failure apart from no connection by checking connectivity now.
				loadingMore = false;

				if (result.equals("network_error")) {
					if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
						WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
					} else {
						WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
					}
				}

				WallpaperUtils.logError("solrezo", "에러 발생. " + result);
			}

			// Cleared after every finished request, successful or not, which opens the prefetch
			// branch again.
			prefetching = false;
			hideRefreshSpinner();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	    @Override
	    protected void onPreExecute() {
			super.onPreExecute();

			// The progress bar appears only for requests not started by prefetch, and only while
			// the pull-to-refresh spinner is not already showing.
			if ( prefetching == false )
			{
				SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
				if(!srl.isRefreshing())
					loadingProgress.setVisibility(View.VISIBLE);
			}

			// Low-resolution devices get two columns and large layouts get three. If both apply,
			// three wins because it is set last.
			if (WallpaperUtils.isLowResDevice(getActivity().getApplicationContext())) {
				gridView.setNumColumns(2);
			}

			if ( WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext()) ) {
				gridView.setNumColumns(3);
			}
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}
	}

    /**
     * Holds the fragment through a WeakReference and returns early once it is gone. onPreExecute,
     * on the UI thread, reads the item id and hides the check mark; doInBackground queries
     * DbHelper; onPostExecute shows or hides the mark. The one-element result array carries the
     * flag from the background thread back to the UI thread.
     */
    private static class ThumbnailTask extends AsyncTask<SmallRowViewHolder, Void, SmallRowViewHolder> {
    	boolean[] result = new boolean[1];
    	private WeakReference<PopularFragment2> fragmentReference;
    	
        int position;
        String thumbId;
        SmallRowViewHolder selfHolder;
        
        public ThumbnailTask(PopularFragment2 context, int pos, SmallRowViewHolder holder) {
            fragmentReference = new WeakReference<PopularFragment2>(context);
            position = pos;
            selfHolder = holder;
        }

        @Override
        protected SmallRowViewHolder doInBackground(SmallRowViewHolder... views) {
        	PopularFragment2 fragment = fragmentReference.get();
            if(fragment == null) return null;

            SmallRowViewHolder preHolder = views[0];
        	if( preHolder == null )	return null;

        	Context appContext = fragment.hostActivity.getApplicationContext();
            result[0] = false;

			// thumbId stays null when the position was out of range in onPreExecute, and then the
			// result stays false.
			if (thumbId != null)
			{
				preHolder.getRowImage();
				String id = thumbId;
				if(DbHelper.isFavorite(appContext, id)){
	    			result[0] = true;
	    		}
			}

			return preHolder;
        }

        @Override
        protected void onPostExecute(SmallRowViewHolder resultHolder) {
			super.onPostExecute(resultHolder);

            if(fragmentReference.get() == null) return;
        	
        	// A recycled row may now show another position, so the result is applied only if the
        	// holder still shows this one.
        	if (selfHolder.position == position) {

				if( result[0] == true )
				{
					selfHolder.getRowFavoriteChk().setVisibility(View.VISIBLE);
				}
				else
				{
					selfHolder.getRowFavoriteChk().setVisibility(View.GONE);
				}
        	}
        }
        
        @Override protected void onCancelled() {
           super.onCancelled();
        }
        
        @Override
	    protected void onPreExecute() {
			super.onPreExecute();

            PopularFragment2 fragment = fragmentReference.get();
            if(fragment == null) return;

            if (fragment.wallpaperList != null && position < fragment.wallpaperList.size()) {
                thumbId = fragment.wallpaperList.get(position).getWallpaperId();
            }

            if (selfHolder.position == position) {
                selfHolder.getRowFavoriteChk().setVisibility(View.GONE);
	    	}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
    }

	/**
	 * Passes the host activity and true to notifyWallpaperChanged.
	 */
	public void showNotice() {
		WallpaperUtils.notifyWallpaperChanged(hostActivity, true);
	}
}
