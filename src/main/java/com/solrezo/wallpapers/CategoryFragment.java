/*
 * Shows a list of wallpaper categories or, in the second mode, colors, fetched from the server and
 * opened in WallpaperViewActivity on tap. loadData cancels any earlier CategoryLoadTask and starts
 * a new one. The task's background step fills a per-mode ResponseParser, and its UI step copies
 * that parser's items into categoryItems or colorItems and hands them to the shared adapter. The
 * task and the UI thread share currentMode, the response strings and the parsers. D0 fixes the
 * call order: device and app fields first, then the dialog, views and listeners, then the bottom
 * tab bar, and only then the first load.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.utils.AdPolicy;
import com.utils.ResponseParser;
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;

public class CategoryFragment extends Fragment implements TabFragment {
	
	/**
	 * Binds each WallpaperDetail to a row through a CategoryRowHolder stored as the row's tag. The
	 * holder field is reassigned on every getView call, so it is only valid for the row being
	 * bound.
	 */
	class CategoryAdapter extends BaseAdapter {
		
		private int rowLayoutRes;
		/**
		 * Starts empty and is then replaced by the fragment's categoryItems or colorItems, so the
		 * adapter reads the same list object the click listener indexes.
		 */
		private ArrayList<WallpaperDetail> items;
		private LayoutInflater inflater;
		private CategoryRowHolder holder;
		
		public CategoryAdapter(int rowLayoutRes) {
			super();
			this.rowLayoutRes = rowLayoutRes;
			// Needs the fragment attached to an activity; initViews builds the adapter from D0,
			// after getActivity is already in use there.
			inflater = LayoutInflater.from(getActivity());
			items = new ArrayList<WallpaperDetail>();
		}
		
		/**
		 * Stores the reference as given; the caller must call notifyDataSetChanged afterwards, as
		 * onPostExecute does. A null list makes getCount report 0.
		 */
		public void setItems(ArrayList<WallpaperDetail> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			if(items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			// A new row is inflated, tagged with its holder and given the listHeight row height
			// and listImageWidth thumbnail width once; a recycled row keeps those params and only
			// has its holder read back.
			if(row == null) {
				row = inflater.inflate(rowLayoutRes, parent, false);
				holder = new CategoryRowHolder(row);
				row.setTag(holder);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.listHeight));
				row.setLayoutParams(param);
				
				ImageView imageThumbnail = (ImageView)row.findViewById(R.id.rowCategoryImage);
				LinearLayout.LayoutParams ImageLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.listImageWidth), LinearLayout.LayoutParams.MATCH_PARENT);
				imageThumbnail.setLayoutParams(ImageLayoutParams);
			} else {
				holder = (CategoryRowHolder)row.getTag();
			}
			
			// In theme mode row 0 shows the size of the solidcolor_list resource, so an array of
			// 16 entries shows "(16)". Every other row shows getCategoryName in parentheses.
			holder.getCategoryNameView().setText(items.get(position).getDisplayName());
			// The first color row stands for the solid color list
			if(currentMode == THEME_MODE && position == 0) {
				String[] colors = getResources().getStringArray(R.array.solidcolor_list);
				holder.getCategoryCountView().setText("(" + colors.length + ")");
			} else {
				holder.getCategoryCountView().setText("(" + items.get(position).getCategoryName() + ")");
			}

			// A recycled row may still carry row 0's color background, so it is cleared before a
			// new image is bound.
			holder.getThumbnailView().setBackgroundResource(0);
			
			String ImageURL = "";
			// On tablet screens with AppConfig.enableUpLargeBigDevice set, the large image URL is
			// used for every deviceType; otherwise getAuthorAvatar is used. Theme row 0 keeps the
			// empty URL.
			if(currentMode == THEME_MODE && position == 0) {
				ImageURL = "";
			} else {
				if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext())){
					if (deviceType.equals("sd_device")) {
						ImageURL = items.get(position).getLargeImageUrl();
					} else if (deviceType.equals("hd_device")) {
						ImageURL = items.get(position).getLargeImageUrl();
					} else if (deviceType.equals("fullhd_device")) {
						ImageURL = items.get(position).getLargeImageUrl();
					} else {
						ImageURL = items.get(position).getLargeImageUrl();
					}
				} else {
					if (deviceType.equals("sd_device")) {
						ImageURL = items.get(position).getAuthorAvatar();
					} else if (deviceType.equals("hd_device")) {
						ImageURL = items.get(position).getAuthorAvatar();
					} else if (deviceType.equals("fullhd_device")) {
						ImageURL = items.get(position).getAuthorAvatar();
					} else {
						ImageURL = items.get(position).getAuthorAvatar();
					}
				}
			}

			if(currentMode == THEME_MODE && position == 0) {
				holder.getThumbnailView().setImageBitmap(null);
				holder.getThumbnailView().setImageResource(0);
				holder.getThumbnailView().setBackgroundColor(Color.parseColor("#fffec0"));
			}

			// Theme row 0 never reaches the image loader: its image is cleared and a fixed
			// background color is drawn instead, so the empty URL is never requested.
			if(currentMode == THEME_MODE && position == 0) {
				holder.getThumbnailView().setImageBitmap(null);
				holder.getThumbnailView().setImageResource(0);
				holder.getThumbnailView().setBackgroundColor(Color.parseColor("#fffec0"));
			} else {
				// The low-heap chain is the same request as the two below except that it has no
				// z() step.
				if(WallpaperUtils.isLowHeapMemory()) {
					com.bumptech.glide.c_2.B(hostActivity).r(ImageURL)
							.x(com.bumptech.glide.load.o.j.e)
							.N0(com.bumptech.glide
							.i.HIGH)
					.y()
							.z1(holder.getThumbnailView());
				} else {
					if(deviceType.equals("sd_device") || deviceType.equals("hd_device")){
						com.bumptech.glide.c_2.B(hostActivity).r(ImageURL)
								.x(com.bumptech.glide.load.o.j.e)
							.N0(com.bumptech.glide
								.i.HIGH).y()
							.z()
							.z1(holder.getThumbnailView());
					} else {
						com.bumptech.glide.c_2.B(hostActivity).r(ImageURL)
							.x(com.bumptech.glide.load.o.j.e)
							.N0(com.bumptech.glide
							.i.HIGH).y()
							.z()
							.z1(holder.getThumbnailView());
					}
				}
			}
			
			return row;
		}
    }
	
	/**
	 * Returns a status string: "result_ok", "network_error", "decode_error" or
	 * "JSON_PARSER_ERROR". Both doInBackground and onPostExecute read currentMode, and the mode is
	 * switched only through loadData, which cancels the older task first.
	 */
	private class CategoryLoadTask extends AsyncTask<String, Void, String>  {
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			
			// The centre progress bar is shown unless h() on the swipe layout returns true.
			// reloadList and retryLoad read this bar's visibility to tell whether a load is
			// running.
			if(!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).h()) {
				progressBar.setVisibility(View.VISIBLE);
			}
    	}

		@SuppressWarnings("unused")
		protected void onProgressUpdate(Void... progress) {
        }

        protected String doInBackground(String... args) 
        {
        	// Korean users get "kor"; otherwise the device locale picks "tr", "es" or the "eng"
        	// default. For a Spanish locale in category mode with policy level 0, the URL ends in
        	// "getcategorylist.php?lang=es&sort=popularmonth".
        	String lang = null;
        	
	    	if(WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
	    		lang = "?lang=kor";
	    	} else {
	    		String defaultLocate = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
	    		if(defaultLocate.equals("tr")) {
	    			lang = "?lang=tr";
	    		} else if(defaultLocate.equals("es")) {
	    			lang = "?lang=es";
	    		} else {
	    			lang = "?lang=eng";
	    		}
	    	}
	    		
        	if(currentMode == CATEGORY_MODE) {
		    	// A mode whose cached list is non-empty skips the request entirely, so switching
		    	// back to an already loaded tab costs no network call. onPostExecute then
		    	// re-copies the items the parser still holds.
		    	if(categoryItems != null && categoryItems.size() != 0) {
		    		return "result_ok";
		    	}

				// AdPolicy levels below 2 sort categories by popularmonth and higher levels by
				// popularweek; the color request below uses popularweek and newest instead.
				if(AdPolicy.getPolicyLevel(getActivity().getApplicationContext()) < 2) {
					categoryResponse = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcategorylist.php" + lang + "&sort=popularmonth");
				} else {
					categoryResponse = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcategorylist.php" + lang + "&sort=popularweek");
				}
		
				// Any raw response containing the substring "error" anywhere is reported as a
				// network error before decoding is tried.
				if(categoryResponse.contains("error")) {
					return "network_error";
				}
				
				if(categoryResponse.contains("network_error")) {
					return "network_error";
				}

                // Decodes with the application's secret key. Any exception becomes "decode_error",
                // which onPostExecute only logs, with no toast.
                try {
                    categoryResponse = ResponseDecoder.decode(categoryResponse, wallpaperApp.getSecretKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }
		
				// The parser's boolean result chooses the status. Its items are copied later, on
				// the UI thread, in onPostExecute.
				if(categoryData.parseSimpleItems(categoryResponse)) {
					return "result_ok";
				} else {
					return "JSON_PARSER_ERROR";
				}
	    	} else {
			    	// Mirrors the category branch for colors, with its own cache list, response
			    	// string and parser.
			    	if(colorItems != null && colorItems.size() != 0) {
			    		return "result_ok";
			    	}

					if(AdPolicy.getPolicyLevel(getActivity().getApplicationContext()) < 2) {
						colorResponse = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcolorlist.php" + lang + "&sort=popularweek");
					} else {
						colorResponse = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcolorlist.php" + lang + "&sort=newest");
					}

					if(colorResponse.contains("error")) {
						return "network_error";
					}
					
					if(colorResponse.contains("network_error")) {
						return "network_error";
					}

                    try {
                        colorResponse = ResponseDecoder.decode(colorResponse, wallpaperApp.getSecretKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "decode_error";
                    }
			
					if(colorData.parseSimpleItems(colorResponse)) {
						return "result_ok";
					} else {
						return "JSON_PARSER_ERROR";
					}
	    	}
        }

        protected void onPostExecute(String result) 
        {
        	// The dialog is dismissed only while it is showing and the host activity is not
        	// finishing; the empty first branch covers every other case.
        	if(loadingDialog != null) {
	    		if(!loadingDialog.isShowing()||hostActivity.isFinishing()) { 
	    		} else if(loadingDialog.isShowing()) {
					loadingDialog.dismiss();
	    		}
        	}

        	// Hidden on every outcome, which lets reloadList and retryLoad start a load again.
        	progressBar.setVisibility(View.GONE);
        	
        	if(result.equals("result_ok")) {
        		
        		if(currentMode == CATEGORY_MODE) {
        			// The clone gives the adapter its own ArrayList, separate from the one the
        			// parser holds, so a later parse into the same parser does not alter the
        			// displayed list until the next copy.
        			categoryItems = (ArrayList<WallpaperDetail>)categoryData.getItems().clone();
        			categoryAdapter.setItems(categoryItems);	
        		} else {
        			colorItems = (ArrayList<WallpaperDetail>)colorData.getItems().clone();
        			categoryAdapter.setItems(colorItems);
        		}

    			categoryAdapter.notifyDataSetChanged();
	        	// Jumps back to the top of the new list. Setting loading makes isLoaded report
	        	// true, makes retryLoad return early and makes hideRefreshing below turn
	        	// pull-to-refresh off.
	        	categoryListView.setSelection(0);
	        	loading = true;
        	} else {
        		
        		// Only network errors produce a toast: fail_load_msg while a connection exists and
        		// network_error_msg when there is none. Decode and parse errors are only logged.
        		if(result.equals("network_error")) {
					if(WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
	        			WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
					} else {
						WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
					}
        		}
        		
    			WallpaperUtils.logError("solrezo", "에러 발생. " + result);
        	}
        	
        	// Runs on every outcome, so the refresh spinner is stopped even after a failure.
        	hideRefreshing();
		}
	
        protected void onCancelled() {
        	super.onCancelled();
        }
	}

	private CategoryAdapter categoryAdapter;
	private ListView categoryListView;

	private Button categoryTabButton;
	private Button themeTabButton;
	private ImageView unusedIcon;
	
	/**
	 * currentMode starts in CATEGORY_MODE; D0 and the two top tab buttons are the only places that
	 * switch it.
	 */
	final private int CATEGORY_MODE = 0;
	final private int THEME_MODE = 1;
	private int currentMode = CATEGORY_MODE;

	private Activity hostActivity;
	
	private Dialog loadingDialog;
	private ProgressBar progressBar;

	private LinearLayout adLayout;

	private String deviceType;
	private LinearLayout.LayoutParams onTabParams;
	private LinearLayout.LayoutParams offTabParams;

	/**
	 * Per-mode caches filled by onPostExecute; a non-empty list makes the task skip its request
	 * for that mode.
	 */
	private ArrayList<WallpaperDetail> categoryItems;
	private ResponseParser categoryData;
	/**
	 * Raw and then decoded server text, written on the background thread.
	 */
	private String categoryResponse;
	private ArrayList<WallpaperDetail> colorItems;
	private ResponseParser colorData;
	private String colorResponse;
	/**
	 * At most one task is kept, since loadData cancels the old one before creating its
	 * replacement.
	 */
	private CategoryLoadTask loadTask;
	private WallpaperApplication wallpaperApp;
	
	/**
	 * Builds the dialog once without a title, cancelable by back but not by an outside touch; O0
	 * dismisses it and clears the field.
	 */
	private void createLoadingDialog() {
		if(loadingDialog == null) {
			loadingDialog = new Dialog(hostActivity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
		}
	}
	
	private void initViews() {
		adLayout = (LinearLayout)getView().findViewById(R.id.adLayout);

		progressBar = (ProgressBar)getView().findViewById(R.id.loadingProgress);

		// The two param sets are swapped between the top tab buttons by updateTabStyle; both use
		// weight 1.0.
		onTabParams = new LinearLayout.LayoutParams
				((int)getResources().getDimension(R.dimen.tab_on_width), 
						(int)getResources().getDimension(R.dimen.tab_on_height),
						1.0f);
		offTabParams = new LinearLayout.LayoutParams
				((int)getResources().getDimension(R.dimen.tab_off_width), 
						(int)getResources().getDimension(R.dimen.tab_off_height),
						1.0f);
		categoryTabButton = (Button)getView().findViewById(R.id.categoryTab);
		
		themeTabButton = (Button)getView().findViewById(R.id.themeTab);
		
		// Parsers, caches, the task and the adapter are created here, so initViews must run before
		// setListeners and loadData, which use them.
		categoryData = new ResponseParser();
		colorData = new ResponseParser();
		loadTask = new CategoryLoadTask();
		
		categoryItems = new ArrayList<WallpaperDetail>();
		colorItems = new ArrayList<WallpaperDetail>();
		
		categoryListView = (ListView)getView().findViewById(R.id.categoryListView);
		
		categoryAdapter = new CategoryAdapter(R.layout.row_category);
    	categoryListView.setAdapter(categoryAdapter);

		initSwipeRefresh();
	}
	
	/**
	 * This returns while a load is in flight. refreshData posts this to the UI thread.
	 */
	private void reloadList() {
		if(progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		
		// Clearing loading makes isLoaded report false until the new load succeeds and sets it
		// again.
		loading = false;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
	    		loadData(currentMode);
			}
		});
    }
	
	private void setListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int clickViewId = v.getId();
				
				// Tapping the active tab only scrolls to the top. Tapping the other tab shows the
				// spinner and switches the mode only when a connection exists; offline, loadData
				// keeps the old mode, hides the spinner and shows the network toast.
				switch(clickViewId) {
					case R.id.categoryTab:
						if(currentMode == CATEGORY_MODE) {
							scrollToTop();
						} else {
							showRefreshing();
							if(WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
								currentMode = CATEGORY_MODE;
							}
							loadData(currentMode);
						}
						break;
					case R.id.themeTab:
						if(currentMode == THEME_MODE) {
							scrollToTop();
						} else {
							showRefreshing();
							if(WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
						    	currentMode = THEME_MODE;
							}
				            loadData(currentMode);
						}
						break;
				}
			}
		};
		
		categoryTabButton.setOnClickListener(clickListener);
    	themeTabButton.setOnClickListener(clickListener);

    	categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(hostActivity, WallpaperViewActivity.class);

				// Category rows send "&category=" with the row's thumbnail path as the search id,
				// its display name and its wallpaper key. A position at or beyond the list size
				// reloads the list instead of opening anything.
				if(currentMode == CATEGORY_MODE) {
					if(categoryItems.size() != 0 && categoryItems.size() > position) {
		        		intent.putExtra("tag_search_type", "&category=");
		        		intent.putExtra("tag_search_id", categoryItems.get(position).getThumbnailPath());
		        		intent.putExtra("tag_name", categoryItems.get(position).getDisplayName());
		        		intent.putExtra("tag_contents_type", categoryItems.get(position).getWallpaperKey());	
					} else {
		        		reloadList();
		        		return;
					}
	        	} else {
					if(colorItems.size() != 0 && colorItems.size() > position) {
			    		intent.putExtra("tag_search_type", "&color=");
			    		intent.putExtra("tag_search_id", colorItems.get(position).getThumbnailPath());
		        		intent.putExtra("tag_name", colorItems.get(position).getDisplayName());
			    		
		        		// Row 0 of the color list is the solid color entry, so the viewer is
		        		// flagged to treat it that way.
		        		if(position == 0) {
		        			intent.putExtra("tag_solid_color", true);
		        		}
					} else {
		        		reloadList();
		        		return;
					}
	        	}

				startActivity(intent);
				// Must follow startActivity to apply the custom enter and exit animations.
				getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
			}
    	});
	}
	
	private void loadData(int mode) {
		if(WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
			updateTabStyle(mode);

			// A fresh task is built each time because an AsyncTask instance can be executed only
			// once; cancel(true) on the old one stops its onPostExecute from running.
			if(loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
				loadTask = new CategoryLoadTask();
			} else {
				loadTask = new CategoryLoadTask();
			}

			loadTask.execute();
		} else {
			hideRefreshing();
			WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
		}
	}
	
	/**
	 * The active tab gets onTabParams, the "on" selector and light gray text, and the other gets
	 * the "off" set and 0xFF666666 text. Any other mode value changes nothing.
	 */
	private void updateTabStyle(int mode) {
		if(mode == CATEGORY_MODE) {
			categoryTabButton.setLayoutParams(onTabParams);
			categoryTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
			categoryTabButton.setTextColor(Color.LTGRAY);

			themeTabButton.setLayoutParams(offTabParams);
			themeTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
			themeTabButton.setTextColor(0xFF666666);
		} else if(mode == THEME_MODE) {
			categoryTabButton.setLayoutParams(offTabParams);
			categoryTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
			categoryTabButton.setTextColor(0xFF666666);

			themeTabButton.setLayoutParams(onTabParams);
			themeTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
			themeTabButton.setTextColor(Color.LTGRAY);
		}
	}

	/**
	 * Bottom tab bar views, looked up in reset and wired in recycle, so reset must run before
	 * recycle.
	 */
	private Button newTabButton;
	private Button popularTabButton;
	private Button categoryTabButtonAlt;
	private Button favoriteTabButton;
	private TextView activeCategoryText;
	private ImageView activeNewIcon;
	private ImageView activePopularIcon;
	private ImageView activeCategoryIcon;
	private ImageView activeFavoriteIcon;
	private ImageView newIcon;
	private ImageView popularIcon;
	private ImageView categoryIcon;
	private ImageView favoriteIcon;
	private View tabLayoutView;
	
	/**
	 * Shows the first icon and hides the second; recycle always passes the category tab's active
	 * icon as the one to hide.
	 */
	private void selectTabIcon(ImageView enabledView, ImageView disabledView) {
		enabledView.setVisibility(View.VISIBLE);
		disabledView.setVisibility(View.GONE);
	}
	
	/**
	 * A worker thread is used only to post reloadList to the UI thread, where its progress check,
	 * the reset of loading and loadData all run.
	 */
	private void refreshData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadList();
					}
				});
			}
		});
		
		thread.start();
	}
	
    /**
     * Stores the layout in swipeLayout for getRefreshLayout; the callback passed to
     * setOnRefreshListener starts refreshData.
     */
    private void initSwipeRefresh() {
		SwipeRefreshLayout sl = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		sl.setColorSchemeColors
				(androidx.core.content.b_2.e(getActivity(), R.color.accent),
				androidx.core.content.b_2.e(getActivity(), R.color.primary));
		swipeLayout = sl;
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.j() {
			@Override
			public void a() {
				refreshData();
			}
		});
    }
    
    /**
     * Does nothing once hideRefreshing has disabled the layout after a successful load.
     */
    private void showRefreshing() {
    	SwipeRefreshLayout sl = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
    	
    	if(!sl.isEnabled()) {
    		return;
    	}
    	
    	sl.setRefreshing(true);
    }

	/**
	 * hostActivity must be set before createLoadingDialog, and deviceType and wallpaperApp before
	 * any load, since getView and doInBackground read them.
	 */
	@Override
	public void D0(Bundle savedInstanceState) {
		super.D0(savedInstanceState);
		deviceType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());
		wallpaperApp = (WallpaperApplication)getActivity().getApplication();
		hostActivity = getActivity();
		createLoadingDialog();
		initViews();
		setListeners();

		// Loads the server settings before loadData builds request URLs from AppConfig.serverUrl.
		AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServer(getActivity().getApplicationContext());

		reset();
		recycle();

		// The page at position 4 opens on the color list
		if(com.ogaclejapan.smarttablayout.f.h.b_2.c(D()) == 4) {
			currentMode = THEME_MODE;
			updateTabStyle(currentMode);
		}

		// Loads whichever mode was chosen above, which is theme mode for the page at position 4.
		loadData(currentMode);
	}

	@Override
	public void J0(Bundle savedInstanceState) {
		super.J0(savedInstanceState);
	}
	
	@Override
	public View N0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates activity_tab_category with attachToRoot false.
		return inflater.inflate(R.layout.activity_tab_category, container, false);
	}
	
	@Override
	public void O0() {
		// Teardown cancels the running task, drops the dialog, hides the progress bar and stops
		// the swipe spinner if the view still exists, then requests garbage collection before
		// calling super.
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		progressBar.setVisibility(View.GONE);

		if(getView() != null) {
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
			swipe.setRefreshing(false);
		}

		System.gc();

		super.O0();
	}
	
	@Override
	public void Z0() {
		super.Z0();
	}

	public void showMessage() {
		WallpaperUtils.notifyWallpaperChanged(hostActivity, true);
	}

	@Override
	public void retryLoad() {
		// Once a load has succeeded, retries only stop the spinner. A visible progress bar or a
		// true h() on the swipe layout also prevents a second concurrent load.
		if(loading) {
	    	hideRefreshing();
			return;
		}

		if(progressBar.getVisibility() == View.VISIBLE) {
			return;
		}

    	SwipeRefreshLayout sl = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
    	if(sl.h()) {
    		return;
    	}

    	loadData(currentMode);
	}

	@Override
	public void e1() {
		super.e1();
	}

	private void openTab(Class tabClass) {

	}
	
	@Override
	public void scrollToTop() {
		// smoothScrollBy(0, 0) stops any fling in progress. From beyond row 40 the list jumps
		// straight to the top, so a first visible row of 55 gives setSelection(0), while a first
		// visible row of 10 gets an animated scroll.
		ListView categoryList = (ListView)getView().findViewById(R.id.categoryListView);
		categoryList.smoothScrollBy(0, 0);
		
		if(categoryList.getFirstVisiblePosition() > 40) {
			categoryList.setSelection(0);
		} else {
			categoryList.smoothScrollToPosition(0);
		}
	}
	
	@Override
	public boolean isLoaded() {
		return loading;
	}

	@Override
	public void recycle() {
		// Each bottom tab shows its own active icon and hides the category one. tab_category also
		// gets this listener but has no case, so its taps change nothing.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int clickViewId = v.getId();
				
				switch(clickViewId) {
				case R.id.tab_new:
					selectTabIcon(activeNewIcon, activeCategoryIcon);
					openTab(NewFragment.class);
					break;
				case R.id.tab_popular:
					selectTabIcon(activePopularIcon, activeCategoryIcon);
					openTab(PopularFragment.class);
					break;
				case R.id.tab_favorite:
					selectTabIcon(activeFavoriteIcon, activeCategoryIcon);
					openTab(FavoriteFragment.class);
					break;
					
				}
			}
		};
		
		newTabButton.setOnClickListener(clickListener);
		popularTabButton.setOnClickListener(clickListener);
		categoryTabButtonAlt.setOnClickListener(clickListener);
		favoriteTabButton.setOnClickListener(clickListener);
	}

	@Override
	public void reset() {
		// Looks up the bottom tab bar, picks the Korean or the English icon set by the device
		// language, and marks the category tab as active.
		tabLayoutView = getView().findViewById(R.id.tabLayout);

		newTabButton = (Button)tabLayoutView.findViewById(R.id.tab_new);
		popularTabButton = (Button)tabLayoutView.findViewById(R.id.tab_popular);
		categoryTabButtonAlt = (Button)tabLayoutView.findViewById(R.id.tab_category);
		favoriteTabButton = (Button)tabLayoutView.findViewById(R.id.tab_favorite);

		activeCategoryText = (TextView)tabLayoutView.findViewById(R.id.active_text_category);
		activeNewIcon = (ImageView)tabLayoutView.findViewById(R.id.active_new);
		activePopularIcon = (ImageView)tabLayoutView.findViewById(R.id.active_popular);
		activeCategoryIcon = (ImageView)tabLayoutView.findViewById(R.id.active_category);
		activeFavoriteIcon = (ImageView)tabLayoutView.findViewById(R.id.active_favorite);

		newIcon = (ImageView)tabLayoutView.findViewById(R.id.icon_new);
		popularIcon = (ImageView)tabLayoutView.findViewById(R.id.icon_popular);
		categoryIcon = (ImageView)tabLayoutView.findViewById(R.id.icon_category);
		favoriteIcon = (ImageView)tabLayoutView.findViewById(R.id.icon_favorite);

		if(WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
			activeNewIcon.setBackgroundResource(R.drawable.new_over);
			activePopularIcon.setBackgroundResource(R.drawable.popular_over);
			activeCategoryIcon.setBackgroundResource(R.drawable.category_over);
			activeFavoriteIcon.setBackgroundResource(R.drawable.favorite_over);
			newIcon.setBackgroundResource(R.drawable.new_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);
		} else {
			activeNewIcon.setBackgroundResource(R.drawable.new_eng_over);
			activePopularIcon.setBackgroundResource(R.drawable.popular_eng_over);
			activeCategoryIcon.setBackgroundResource(R.drawable.category_eng_over);
			activeFavoriteIcon.setBackgroundResource(R.drawable.favorite_eng_over);
			newIcon.setBackgroundResource(R.drawable.new_eng_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
		}

		activeCategoryText.setVisibility(View.VISIBLE);
		activeCategoryIcon.setVisibility(View.VISIBLE);
	}

	SwipeRefreshLayout swipeLayout = null;

	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return swipeLayout;
	}

	@Override
	public void reload() {

	}
	
	/**
	 * Becomes true only after a successful load and is cleared by reloadList; isLoaded and
	 * retryLoad read it.
	 */
	boolean loading = false;

	@Override
	public void onPageLeave() {
		// Stops any scroll still running when the page is left.
		ListView categoryList = (ListView)getView().findViewById(R.id.categoryListView);
		categoryList.smoothScrollBy(0, 0);
	}
	
	/**
	 * Set once pull-to-refresh has been disabled; isRefreshing returns its inverse, so it reports
	 * true until the first successful load.
	 */
	boolean refreshDisabled = false;
	
	@Override
	public boolean isRefreshing() {
		return refreshDisabled ? false : true;
	}

	// Once the list has loaded, pull-to-refresh is turned off
	private void hideRefreshing() {
    	SwipeRefreshLayout sl = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
    	// The spinner is stopped only when h() on the layout returns true; disabling happens only
    	// after a successful load.
    	if(sl.h()) {
    		sl.setRefreshing(false);
    	}
    	
		if(loading) {
			refreshDisabled = true;
			sl.setEnabled(false);
		}
    }

	@Override
	public void scrollToPosition(int position) {
		// Selects the row after the given position, clamped to the last row: with 10 rows,
		// position 3 selects row 4, and position 9 selects row 9 because 10 is not below the
		// count.
		ListView categoryList = (ListView)getView().findViewById(R.id.categoryListView);
		categoryList.smoothScrollBy(0, 0);

		if((position + 1) >= categoryList.getCount()) {
			position = categoryList.getCount() - 1;
		} else {
			position += 1;
		}

		categoryList.setSelection(position);
	}

	@Override
	public void setItems(ArrayList<WallpaperDetail> items) {

	}
}
