/*
 * Shows a grid of wallpaper categories or color groups fetched from a server, with two sub-tabs to
 * switch between them and a bottom menu bar. onActivityCreated finds the views, attaches the
 * listeners, loads the server settings, applies the "subtab" and "key" arguments and then calls
 * loadData. loadData checks the network, restyles the sub-tabs and starts a CategoryLoadTask,
 * which fetches, decodes and parses the list for the current mode off the UI thread. onPostExecute
 * copies the parsed items into categoryItems or colorItems and hands them to the one shared
 * CategoryAdapter. currentMode is read by the task, the adapter and the click handlers, so it must
 * be set before loadData runs.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.utils.AdPolicy;
import com.utils.ResponseParser;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;
import crypto.util.ResponseDecoder;

public class CategoryTabFragment extends Fragment implements TabFragment
{
	/**
	 * Cached in onActivityCreated and used for Glide loads, the dialog, intents and the
	 * isFinishing check; it is null before then.
	 */
	private Activity activity;
	private WallpaperApplication app;

	private Dialog loadingDialog;
	private LinearLayout adLayout;
	/**
	 * Tier string from WallpaperUtils.getDeviceTier, compared against "sd_device", "hd_device" and
	 * "fullhd_device" in the adapter; it must be set before the grid draws any row.
	 */
	private String deviceType;

	private View tabLayoutView;
	private Button newTabButton, popularTabButton, categoryTabIconButton, favoriteTabButton;
	private ImageView activeNewIcon, activePopularIcon, activeFavoriteIcon;

	/**
	 * Built once in initViews from dimension resources, each with weight 1, and swapped onto the
	 * sub-tab buttons by updateTabAppearance.
	 */
	private LinearLayout.LayoutParams onTabLayoutParams, offTabLayoutParams;
	private Button categoryTabButton, themeTabButton;

	/**
	 * The two mode values; currentMode starts in category mode and changes only through the "key"
	 * argument or a sub-tab click.
	 */
	private final int categoryMode = 0;
	private final int colorMode = 1;
	private int currentMode = categoryMode;

	private CategoryAdapter categoryAdapter;
	private ProgressBar progressBar;
	private CategoryLoadTask loadTask;

	/**
	 * Each parser keeps its last parsed result; the matching Json field holds the raw response and
	 * is then overwritten with the decoded text.
	 */
	private ResponseParser categoryList, colorList;
	private String categoryJson, colorJson;
	/**
	 * Copies of the parser items. The task fetches a mode's list only while its copy is empty, so
	 * after one success, switching tabs reuses the cached list without a request.
	 */
	private ArrayList<WallpaperDetail> categoryItems, colorItems;
	private GridView categoryGridView;
	/**
	 * Set true only when a load succeeds, and cleared only by reloadOnUiThread.
	 */
	boolean loaded = false;

	private ImageView activeCategoryIcon;
	private ImageView newIcon, popularIcon, categoryIcon, favoriteIcon;
	private TextView activeCategoryText;


	/**
	 * Assigned in setupSwipeRefresh and returned by getRefreshLayout; it is null until then.
	 */
	SwipeRefreshLayout swipeLayout = null;

	// 새로고침 아이콘이 돌아가는 것을 켜기 위해 호출되는 함수
	private void showRefreshIndicator()
	{
		// getView() must already be non-null, so this may only run after onCreateView.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout)this.getView().findViewById(R.id.swiperefresh);

		// 새로고침이 사용중지된 상태이면 아이콘을 켜지 않는다.
		if (!swipe.isEnabled()) return;

		// A disabled layout is left alone, so once a successful load has locked pull-to-refresh,
		// the spinner is not shown.
		swipe.setRefreshing(true);
	}

	// 실제로 데이터를 로딩하기 위한 함수
	private void loadData(int connectMode)
	{
		// 로딩하기전에 반드시 네트워크가 연결되었는지 확인한다.
		Context appContext = this.getActivity().getApplicationContext();

		// With no network, the spinner is stopped and a toast is shown; currentMode and the tab
		// styling are left unchanged.
		if (!WallpaperUtils.isNetworkConnected(appContext))
		{
			hideRefreshIndicator(); // 새로고침 아이콘 끄기.
			WallpaperUtils.showLongCenteredToast(appContext, getString(R.string.network_error_msg));
			return;
		}

		// 선택된 탭 모양 변경
		updateTabAppearance(connectMode);

		// An AsyncTask instance can execute only once, so any earlier task is cancelled with
		// interruption and a new instance is created each time.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
			loadTask = new CategoryLoadTask();
		}
		else loadTask = new CategoryLoadTask();

		loadTask.execute();
	}

	// 선택된 탭 버튼의 크기, 배경, 글자색을 바꿔준다.
	private void updateTabAppearance(int mode)
	{
		// Only the two mode constants are handled. The selected button gets the "on" size and
		// background with text 0xFFCCCCCC, and the other gets the "off" style with 0xFF666666.
		if (mode == categoryMode)
		{
			categoryTabButton.setLayoutParams(onTabLayoutParams);
			categoryTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
			categoryTabButton.setTextColor(0xFFCCCCCC);
			themeTabButton.setLayoutParams(offTabLayoutParams);
			themeTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
			themeTabButton.setTextColor(0xFF666666);
		}
		else if (mode == colorMode)
		{
			categoryTabButton.setLayoutParams(offTabLayoutParams);
			categoryTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
			categoryTabButton.setTextColor(0xFF666666);
			themeTabButton.setLayoutParams(onTabLayoutParams);
			themeTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
			themeTabButton.setTextColor(0xFFCCCCCC);
		}
	}




	/**
	 * The body is empty, so bottom-menu clicks in recycle only change which active icon is
	 * visible.
	 */
	private void openTabFragment(Class fragmentName)
	{

	}

	@Override
	public void reload()
	{

	}

	/**
	 * The guard creates the dialog once, so repeated calls reuse it.
	 */
	private void createLoadingDialog()
	{
		// 로딩창 설정
		if (loadingDialog == null)
		{
			loadingDialog = new Dialog(activity);
			Window window = loadingDialog.getWindow();

			window.setGravity(Gravity.CENTER);
			// Back can close the dialog, but a touch outside it cannot.
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);

			// Android requires window features to be requested before content is set, so this call
			// must stay ahead of setContentView.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
		}
	}

	/**
	 * Sets the spinner colors from the accent and primary resources, keeps the layout in
	 * swipeLayout and routes a pull to startBackgroundReload.
	 */
	private void setupSwipeRefresh()
	{
		SwipeRefreshLayout swipe = (SwipeRefreshLayout)this.getView().findViewById(R.id.swiperefresh);
		swipe.setColorSchemeColors(ContextCompat.getColor(this.getActivity(), R.color.accent), ContextCompat.getColor(this.getActivity(), R.color.primary));
		swipeLayout = swipe;

		// 사용자가 화면을 당겨서 새로고침을 했을때 호출됨.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				startBackgroundReload();
			}
		});
	}

	// 새로고침 아이콘을 끌때 호출되는 함수
	private void hideRefreshIndicator()
	{
		// Always stops a running spinner. After a successful load it also disables the pull
		// gesture and sets refreshLocked.
		SwipeRefreshLayout swipe;
		swipe = (SwipeRefreshLayout)this.getView().findViewById(R.id.swiperefresh);

		// 당기기 새로고침 아이콘이 실제로 동작 중이면 아이콘을 끔
		if (swipe.isRefreshing())
		{
			swipe.setRefreshing(false); // 새로고침 아이콘을 꺼준다.
		}

		// 로딩이 끝난 뒤에는 새로고침을 사용중지 한다.
		if (loaded)
		{
			// refreshLocked is set only here and is never cleared in this class, so the lock lasts
			// for the life of the fragment.
			refreshLocked = true;

			swipe.setEnabled(false);
		}
	}


	@Override
	public boolean isRefreshing()
	{
		// Returns the inverse of the lock: true means pull-to-refresh is still allowed, which
		// holds until the first successful load.
		return !refreshLocked;
	}


	@Override
	public void scrollToTop()
	{
		// Same grid as the categoryGridView field, looked up again from the view.
		GridView wallpaperGridView = (GridView)this.getView().findViewById(R.id.categoryGridView);

		//터치와 동시에 실행될수 있기 때문에 한번 멈춰준다.
		wallpaperGridView.smoothScrollBy(0, 0);

		// 아이템이 40개 이상 차이나보이면 빠르게 도착할 수 있도록 처리 그렇지 않으면 주르륵 스크롤됨.
		if (wallpaperGridView.getFirstVisiblePosition() > 40)
		{
			wallpaperGridView.setSelection(0);
		}
		else
		{
			wallpaperGridView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void scrollToPosition(int index)
	{
		GridView wallpaperGridView = (GridView)this.getView().findViewById(R.id.categoryGridView);

		//터치와 동시에 실행될수 있기 때문에 한번 멈춰준다.
		wallpaperGridView.smoothScrollBy(0, 0);

		// 주어진 위치의 다음 아이템을 선택하되 마지막 아이템을 넘지 않게 한다.
		int offset = 1;
		// Worked example: with 10 items and index 9, pos becomes 10, which is clamped to 9. With
		// no items, pos becomes -1.
		int pos = index + offset;
		if (pos >= wallpaperGridView.getCount())
		{
			pos = wallpaperGridView.getCount() - 1;
		}

		wallpaperGridView.setSelection(pos);
	}


	@Override
	public void onPageLeave()
	{
		GridView wallpaperGridView = (GridView)this.getView().findViewById(R.id.categoryGridView);
		// A zero-distance smooth scroll stops any fling that is still running when the page is
		// left.
		wallpaperGridView.smoothScrollBy(0, 0);
	}


	/**
	 * Must run after onCreateView and before setupListeners, which attaches listeners to the
	 * buttons and grid found here.
	 */
	private void initViews()
	{
		adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);
		progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);

		// getDimension returns pixels as a float, and the cast truncates any fraction.
		onTabLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_on_width),
				(int) getResources().getDimension(R.dimen.tab_on_height), 1);
		offTabLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_off_width),
				(int) getResources().getDimension(R.dimen.tab_off_height), 1);

		categoryTabButton = (Button) getView().findViewById(R.id.categoryTab);
		themeTabButton = (Button) getView().findViewById(R.id.themeTab);
		// initialize

		categoryList = new ResponseParser();
		colorList = new ResponseParser();

		// This task is never started here; the first loadData cancels it and creates a new one.
		loadTask = new CategoryLoadTask();
		categoryItems = new ArrayList<WallpaperDetail>();
		colorItems = new ArrayList<WallpaperDetail>();

		categoryGridView = (GridView)getView().findViewById(R.id.categoryGridView);
		// One adapter serves both modes; loads swap its list with setItems.
		categoryAdapter = new CategoryAdapter(R.layout.row_category2);
		categoryGridView.setAdapter(categoryAdapter);

		setupSwipeRefresh();
	}

	/**
	 * Reads the fragment's currentMode and deviceType while drawing rows. In color mode, row 0 is
	 * a solid-color entry with its own count and image handling.
	 */
	class CategoryAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<WallpaperDetail> items;
		private int layoutResId;
		/**
		 * A single field holder, overwritten on every getView call.
		 */
		private CategoryViewHolder currentHolder;

		/**
		 * Stores the given list itself, not a copy; the caller must then call notifyDataSetChanged
		 * to redraw.
		 */
		public void setItems(ArrayList<WallpaperDetail> values)
		{
			items = values;
		}

		public CategoryAdapter(int layout)
		{
			this.layoutResId = layout;
			this.inflater = LayoutInflater.from(getActivity());
			this.items = new ArrayList<WallpaperDetail>();
		}

		@Override
		public int getCount()
		{
			// A null list gives zero rows instead of throwing.
			if (items == null) return 0;
			else return items.size();
		}

		// 이 함수로 넘어오는 convertView는 현재 View를 재활용해서 사용할 수 있음.
		// 즉, 닫혀서 보이지 않는 View객체가 넘어옴.
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// 해당 레이아웃을 새로 만든다.
				convertView = inflater.inflate(layoutResId, parent, false);
				// 효율을 위해 자주 사용되는 View는 holder에 저장해둔다.
				currentHolder = new CategoryViewHolder(convertView);
				// holder를 tag로 달아둔다.
				convertView.setTag(currentHolder);

				// 아이템의 높이를 설정함.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, (int) getResources().getDimension(
						R.dimen.categoryGridHeight));
				// The fixed height from categoryGridHeight is set only on newly inflated rows;
				// recycled rows already carry it.
				convertView.setLayoutParams(params);
			}
			else
			{
				// 이미 만들어둔 View를 재활용하면 findViewById 함수를 불러오지 않아 시간을 절약할 수 있음.
				currentHolder = (CategoryViewHolder) convertView.getTag();
			}

			// 카테고리/테마명과 개수 표기
			currentHolder.getTitleView().setText(items.get(position).getCategoryName());
			// In color mode, row 0 shows the number of entries in solidcolor_list instead of the
			// item's display name; for example, 12 entries shows "(12)".
			if(currentMode == colorMode && position==0)
			{
				String[] solidColors = getResources().getStringArray(R.array.solidcolor_list);
				currentHolder.getCountView().setText("(" +solidColors.length + ")");
			}
			else
				currentHolder.getCountView().setText("(" +items.get(position).getDisplayName()+ ")");

			// Clears any background left on a recycled view, such as the solid color from color
			// row 0, before the view shows another item.
			currentHolder.getCategoryImage().setBackgroundResource(0);

			// 이미지 url 만들기
			String iconName = "";
			// The solid row gets an empty URL. Every other branch, tablet or phone and any tier,
			// picks getLarge480Url.
			if(currentMode == colorMode && position==0)
			{
				iconName = "";
			}
			else if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getActivity().getApplicationContext()))
			{
				if (deviceType.equals("sd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else if (deviceType.equals("hd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else if (deviceType.equals("fullhd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else
				{
					iconName = items.get(position).getLarge480Url();
				}
			}
			else
			{
				if (deviceType.equals("sd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else if (deviceType.equals("hd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else if (deviceType.equals("fullhd_device"))
				{
					iconName = items.get(position).getLarge480Url();
				}
				else
				{
					iconName = items.get(position).getLarge480Url();
				}
			}

			// 컬러 목록의 첫번째 아이템은 단색 배경으로 표시
			if(currentMode == colorMode && position==0)
			{
				ImageView imageView = currentHolder.getCategoryImage();

				imageView.setImageBitmap(null);
				imageView.setImageResource(0);
				imageView.setBackgroundColor(Color.parseColor("#ff6347"));
			}

			// The solid row clears any image and fills the view with a fixed color parsed from a
			// hex string; all other rows load iconName with Glide.
			if(currentMode == colorMode && position==0)
			{
				ImageView imageView = currentHolder.getCategoryImage();

				imageView.setImageBitmap(null);
				imageView.setImageResource(0);
				imageView.setBackgroundColor(Color.parseColor("#ff6347"));
			}
			else
			{
				ImageView imageView = currentHolder.getCategoryImage();

				// When the heap is low, the image loads without centerCrop. Otherwise every tier
				// gets centerCrop with the same disk-cache and priority settings.
				if (WallpaperUtils.isLowHeapMemory())
				{
					// Glide.with(activity) ties the request to the activity's lifecycle.
					Glide.with(activity).load(iconName).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).priority(com.bumptech.glide.Priority.HIGH).dontAnimate().into(imageView);
				}
				else
				{
					if (deviceType.equals("sd_device") || deviceType.equals("hd_device"))
					{
						Glide.with(activity).load(iconName).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).priority(com.bumptech.glide.Priority.HIGH).dontAnimate().centerCrop().into(imageView);
					}
					else
					{
						Glide.with(activity).load(iconName).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).priority(com.bumptech.glide.Priority.HIGH).dontAnimate().centerCrop().into(imageView);
					}
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the position. getItem returns null, so the click handler reads items from
			// categoryItems or colorItems directly.
			return position;
		}

		@Override
		public String getItem(int position)
		{
			return null;
		}
	}

	/**
	 * Returns a status string ("result_ok", "network_error", "decode_error" or
	 * "JSON_PARSER_ERROR") that onPostExecute turns into a list update, a toast or a log line.
	 */
	private class CategoryLoadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			//언어 변수 받기
			Context context =  getActivity().getApplicationContext();
			// Korean gets "?lang=kor". Otherwise the locale language "tr" or "es" is passed as is,
			// and every other language gets "?lang=eng".
			String langType = null;
			if (WallpaperUtils.isKoreanLanguage(context))
				langType = "?lang=kor";
			else
			{
				Locale currentLocale = context.getResources().getConfiguration().locale;
				String curr = currentLocale.getLanguage();
				if(curr.equals("tr"))
					langType = "?lang=tr";
				else if(curr.equals("es"))
					langType = "?lang=es";
				else
					langType = "?lang=eng";
			}

			// When the current mode's list is already filled, no request is made and "result_ok"
			// is returned, so onPostExecute clones the parser's existing items again.
			if(currentMode == categoryMode)
			{

				if(categoryItems == null || categoryItems.size() == 0)
				{
					// Example: a launch count of 0 or 1 requests sort=popularweek; a count of 2 or
					// more requests sort=newest.
					if(AdPolicy.getLaunchCount(getActivity().getApplicationContext())<2)
					{
						categoryJson = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcategorylist.php"+langType+"&sort=popularweek");
					}
					else
						categoryJson = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcategorylist.php"+langType+"&sort=newest");

					// Any response containing the substring "error" is treated as a network
					// failure before decoding is tried.
					if (categoryJson.contains("error") || categoryJson.contains("network_error")) return "network_error";


					try {
						// Decoded with the application's secret key; any exception becomes
						// "decode_error" and the parser is not touched.
						categoryJson = ResponseDecoder.decode(categoryJson, app.getSecretKey());
					} catch (Exception e1) {
						e1.printStackTrace();
						return "decode_error";
					}

					// On success the parsed items stay in categoryList until onPostExecute copies
					// them.
					if (!categoryList.parseSimpleItems(categoryJson)) return "JSON_PARSER_ERROR";
				}
			}
			else
			{
				// Same fetch, decode and parse sequence for the color list, using colorList and
				// colorJson.
				if(colorItems == null || colorItems.size() == 0)
				{

					if(AdPolicy.getLaunchCount(getActivity().getApplicationContext())<2)
					{
						colorJson = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcolorlist.php"+langType+"&sort=popularweek");
					}
					else
						colorJson = HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "getcolorlist.php"+langType+"&sort=newest");

					if (colorJson.contains("error") || colorJson.contains("network_error")) return "network_error";

					try {
						colorJson = ResponseDecoder.decode(colorJson, app.getSecretKey());
					} catch (Exception e1) {
						e1.printStackTrace();
						return "decode_error";
					}

					if (!colorList.parseSimpleItems(colorJson)) return "JSON_PARSER_ERROR";
				}

			}

			return "result_ok";
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// 당기기 동작으로 리플레쉬를 한 경우에는 프로그레스 아이콘을 출력하지 않는다.
			if (!((SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh)).isRefreshing())
			{
				// 로딩 프로그레스 출력
				progressBar.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed only if it is showing and the activity is not finishing.
			if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
			{
				// 로딩다이얼로그 종료해줌
				loadingDialog.dismiss();
			}

			// 로딩 프로그레스 종료
			progressBar.setVisibility(View.GONE);

			if (result.equals("result_ok"))
			{
				if(currentMode == categoryMode)
				{
					// ArrayList.clone makes a new list holding the same elements, so a later parse
					// into the parser does not change the list the adapter holds.
					categoryItems = (ArrayList<WallpaperDetail>) categoryList.getItems().clone();
					categoryAdapter.setItems(categoryItems);
				}
				else
				{
					colorItems = (ArrayList<WallpaperDetail>) colorList.getItems().clone();
					categoryAdapter.setItems(colorItems);
				}
				categoryAdapter.notifyDataSetChanged();

				//첫번째 아이템으로 변경
				categoryGridView.setSelection(0);
				loaded = true;
			}
			else
			{
				// 에러 발생시 처리 (팝업이 아니므로 어플을 종료하지 않음)
				if (result.equals("network_error"))
				{
					Context appContext = getActivity().getApplicationContext();
					if (WallpaperUtils.isNetworkConnected(appContext))
					{
						WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));

					}
					else
					{
						WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
					}
				}
				WallpaperUtils.logError("appstudio", "에러 발생. " + result);

			}

			// 새로고침 아이콘 끔.
			// 만약 실제로 아이콘이 동작중이면(로딩중) 아이콘을 끔.
			hideRefreshIndicator();
		}
	}

    /**
     * Passes the cached activity, which is null before onActivityCreated, and true to
     * WallpaperUtils.notifyWallpaperChanged.
     */
    public void reloadAds()
    {
        WallpaperUtils.notifyWallpaperChanged(activity, true);
    }

	// 화면이 켜졌을 때/백그라운드 스레드에서 멈춰선 위치에서 다시 로딩하고 싶을 때 호출되는 함수.
	@Override
	public void retryLoad()
	{
		// 이미 로딩을 했으면 새로고침 아이콘만 정리하고 실행하지 않음.
		if (loaded)
		{
			hideRefreshIndicator();
			return;
		}

		// 실행중이면 무시.
		if (progressBar.getVisibility() == View.VISIBLE) return;

		// 새로고침 중이면 무시.
		if (((SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh)).isRefreshing()) return;

		loadData(currentMode);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// deviceType, app and activity are set first because createLoadingDialog, the adapter and
		// the task read them.
		deviceType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());
		app = (WallpaperApplication) getActivity().getApplication();
		activity = getActivity();
		createLoadingDialog();

		// reset must run before recycle, since recycle attaches listeners to the buttons that
		// reset looks up.
		initViews();
		setupListeners();

        // The server settings are loaded before loadData, whose task builds request URLs from
        // AppConfig.serverUrl.
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
		AppConfig.loadDataServer(getActivity().getApplicationContext());

		reset();
		recycle();

		// The arguments must exist and hold both "subtab" and "key" strings; otherwise the equals
		// calls throw NullPointerException.
		Bundle args = this.getArguments();
		String tabMode = args.getString("subtab");

		if(tabMode.equals("show"))
		(( LinearLayout)getView().findViewById(R.id.categoryTabLayout)).setVisibility(View.VISIBLE);
		else
		(( LinearLayout)getView().findViewById(R.id.categoryTabLayout)).setVisibility(View.GONE);

		// A "color" key switches the mode and restyles the tabs before the first load. Any other
		// value keeps category mode.
		if(args.getString("key").equals("color"))
		{
			currentMode = colorMode;
			updateTabAppearance(currentMode);
		}

		loadData(currentMode);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_tab_category2, container,
				false);


		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onDestroy()
	{

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the task no longer
        // touches views after destruction.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }


		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Assumes onActivityCreated has run, since progressBar is null before initViews.
		progressBar.setVisibility(View.GONE);

		// 새로고침 아이콘 끔.
		if (this.getView() != null)
		{
			SwipeRefreshLayout swipe = (SwipeRefreshLayout)this.getView().findViewById(R.id.swiperefresh);
			swipe.setRefreshing(false);
		}

		System.gc();

		super.onDestroy();

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}



	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Only tab_new, tab_popular and tab_favorite have cases, so a click on the category menu
	 * button matches none and does nothing.
	 */
	@Override
	public void recycle()
	{

		//메뉴버튼 선언해줌
		OnClickListener menuClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.tab_new:
						showActiveIcon(activeNewIcon, activeCategoryIcon);
						openTabFragment(WallpaperTabFragment2.class);
						break;
					case R.id.tab_popular:
						showActiveIcon(activePopularIcon, activeCategoryIcon);
						openTabFragment(PopularFragment.class);
						break;
					case R.id.tab_favorite:
						showActiveIcon(activeFavoriteIcon, activeCategoryIcon);
						openTabFragment(FavoriteFragment.class);
						break;
				}
			}
		};

		// 안내 하단 버튼 선언
		newTabButton.setOnClickListener(menuClickListener);
		popularTabButton.setOnClickListener(menuClickListener);
		categoryTabIconButton.setOnClickListener(menuClickListener);
		favoriteTabButton.setOnClickListener(menuClickListener);
	}

	/**
	 * Shows the first icon and hides the second.
	 */
	private void showActiveIcon(ImageView view, ImageView view2)
	{
		// 첫번째 아이콘은 보이고 두번째 아이콘은 숨김
		view.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);

	}

	//뷰를 찾아오는 매소드
	@Override
	public void reset()
	{
		// The bottom-bar buttons, active icons and plain icons are all looked up inside the
		// tabLayout view. Korean devices get one drawable set and all others get the "eng" set.
		tabLayoutView = getView().findViewById(R.id.tabLayout);
		newTabButton = tabLayoutView.findViewById(R.id.tab_new);
		popularTabButton = tabLayoutView.findViewById(R.id.tab_popular);
		categoryTabIconButton = tabLayoutView.findViewById(R.id.tab_category);
		favoriteTabButton = tabLayoutView.findViewById(R.id.tab_favorite);

		activeCategoryText = tabLayoutView.findViewById(R.id.active_text_category);
		activeNewIcon = tabLayoutView.findViewById(R.id.active_new);
		activePopularIcon = tabLayoutView.findViewById(R.id.active_popular);
		activeCategoryIcon = tabLayoutView.findViewById(R.id.active_category);
		activeFavoriteIcon = tabLayoutView.findViewById(R.id.active_favorite);
		newIcon = (ImageView) tabLayoutView.findViewById(R.id.icon_new);
		popularIcon = (ImageView) tabLayoutView.findViewById(R.id.icon_popular);
		categoryIcon = (ImageView) tabLayoutView.findViewById(R.id.icon_category);
		favoriteIcon = (ImageView) tabLayoutView.findViewById(R.id.icon_favorite);

		if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext()))
		{
			//활성화 버튼
			activeNewIcon.setBackgroundResource(R.drawable.new_over);
			activePopularIcon.setBackgroundResource(R.drawable.popular_over);
			activeCategoryIcon.setBackgroundResource(R.drawable.category_over);
			activeFavoriteIcon.setBackgroundResource(R.drawable.favorite_over);

			newIcon.setBackgroundResource(R.drawable.new_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);
		} else
		{
			//활성화 버튼
			activeNewIcon.setBackgroundResource(R.drawable.new_eng_over);
			activePopularIcon.setBackgroundResource(R.drawable.popular_eng_over);
			activeCategoryIcon.setBackgroundResource(R.drawable.category_eng_over);
			activeFavoriteIcon.setBackgroundResource(R.drawable.favorite_eng_over);

			newIcon.setBackgroundResource(R.drawable.new_eng_icon);
			popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
			categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
			favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);

		}

		//디폴트
		activeCategoryText.setVisibility(View.VISIBLE);
		// The category active icon and text start visible, and menu clicks hide the category icon
		// through showActiveIcon.
		activeCategoryIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isLoaded()
	{
		return loaded;
	}

	@Override
	public void setItems(ArrayList<WallpaperDetail> items) {

	}

	@Override
	public SwipeRefreshLayout getRefreshLayout()
	{
		return swipeLayout;
	}

	/**
	 * Declared here but read by isRefreshing and written by hideRefreshIndicator.
	 */
	boolean refreshLocked = false;

	/**
	 * The new thread does no work of its own; it only posts reloadOnUiThread to the UI thread.
	 */
	private void startBackgroundReload()
	{
		// 별도 스레드에서 다시 로딩을 요청함.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The whole reload is posted to the UI thread, so the progress check and the reset
				// of loaded run there together with loadData, which changes views and starts an
				// AsyncTask.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						reloadOnUiThread();
					}
				});
			}
		}).start();

	}

	/**
	 * Called on the UI thread, from the posted runnable or from grid clicks. Clearing loaded lets
	 * retryLoad and hideRefreshIndicator treat the fragment as not yet loaded.
	 */
	private void reloadOnUiThread()
	{
		// 실행중이면 무시.
		if (progressBar.getVisibility() == View.VISIBLE) return;

		// 다시 로딩하기 위해 로딩 완료 상태를 해제함.
		loaded = false;
		// Activity.runOnUiThread runs the action at once when called on the UI thread, so loadData
		// runs right after loaded is cleared.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				loadData(currentMode);

			}
		});
	}

	// 탭 버튼을 누를 경우 동작하는 클릭 리스너 함수.
	private void setupListeners()
	{
		// Tapping the inactive sub-tab shows the spinner, switches mode only when connected, then
		// loads. Tapping the active one scrolls to the top. For example, tapping themeTab offline
		// keeps category mode, and loadData shows the network toast.
		OnClickListener subTabClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.themeTab:
					{
						if (currentMode == categoryMode)
						{
							showRefreshIndicator();
							if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()))
								currentMode = colorMode;
							loadData(currentMode);
						}
						else
						{
							scrollToTop();
						}
						break;
					}
					case R.id.categoryTab:
					{
						if (currentMode == colorMode)
						{
							showRefreshIndicator();
							if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()))
								currentMode = categoryMode;
							loadData(currentMode);
						}
						else
						{
							scrollToTop();
						}
						break;
					}
				}
			}
		};

		categoryTabButton.setOnClickListener(subTabClickListener);
		themeTabButton.setOnClickListener(subTabClickListener);

		// Opens WallpaperViewActivity for the tapped item. An empty list or an out-of-range
		// position triggers a reload instead of opening the screen.
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 뷰페이지로 넘어가게 한다.
				Intent viewIntent = new Intent(activity, WallpaperViewActivity.class);

				if (currentMode == categoryMode)
				{

					if(categoryItems.size() == 0)
					{
						reloadOnUiThread();
						return;

					}

					//그리드 뷰 클릭시 카테고리 인텐트로 보내줌
					if (categoryItems != null && categoryItems.size() > position)
					{

						// Category items also pass tag_contents_type; color items pass only the
						// search type, id and name.
						viewIntent.putExtra("tag_search_type", "&category=");
						viewIntent.putExtra("tag_search_id", categoryItems.get(position).getWallpaperId());
						viewIntent.putExtra("tag_name", categoryItems.get(position).getCategoryName()); // 카테고리명
						viewIntent.putExtra("tag_contents_type", categoryItems.get(position).getWallpaperType()); //카테고리 타입
					}
					else {
						reloadOnUiThread();
						return;
					}

				} else {
					if(colorItems.size() == 0)
					{
						reloadOnUiThread();
						return;

					}
					if (colorItems != null && colorItems.size() > position)
					{
						viewIntent.putExtra("tag_search_type", "&color=");
						viewIntent.putExtra("tag_search_id", colorItems.get(position).getWallpaperId());
						viewIntent.putExtra("tag_name", colorItems.get(position).getCategoryName());
						// Color row 0 is the solid-color entry, so it adds the tag_solid_color
						// flag.
						if(position == 0)
						{
							viewIntent.putExtra("tag_solid_color",true); // 제일 첫번째 단색 카테고리는 검색 조건이 별도임
						}
					}
					else {
						reloadOnUiThread();
						return;
					}

				}
				startActivity(viewIntent);
				// The transition override must follow startActivity to apply to the screen just
				// started.
				getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
			}
		});
	}
}
