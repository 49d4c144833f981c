/*
 * Runs the tabbed wallpaper browser. onCreate chooses a layout by API level, decides whether
 * banner and native-ad tabs are used, builds the pager of TabFragment pages and opens on the page
 * named in the launch intent. The field currentPage links the listeners: a page change calls
 * onPageLeave on the old tab before recording the new one, a click on the recorded tab scrolls it
 * to the top, and onActivityResult gives that tab the list the detail view left in the application
 * object. Each tab switch clears Glide memory on small heaps and trims cached files. The banner
 * follows pause, resume and destroy.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.utils.GlideHelper;
import com.utils.ToolHelper;
import etc.tool.FileUtils;
import etc.tool.WallpaperUtils;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class WallpaperMainActivity
extends AppCompatActivity
{
	/**
	 * Intent extra key for the starting tab. Its value is a decimal string such as "2", and
	 * onCreate reads it with Integer.parseInt.
	 */
	public static final String LAUNCH_INIT_PAGE_KEY = "LaunchInitPage";
	/**
	 * Request code matched in onActivityResult. Results with any other code get only the super
	 * call.
	 */
	private static final int REQUEST_CODE_DETAIL_VIEW = 2100;
	private AdView adView;
	private ViewPager viewPager;
	private FragmentPagerItemAdapter pagerAdapter;

	private ToolHelper toolHelper;

	/**
	 * ctx must be an Activity, because it is cast to call overridePendingTransition. Together with
	 * FLAG_ACTIVITY_NO_ANIMATION, the transition (0, 0) removes the animation both ways.
	 */
	public static void startWithInitPage( String caller, Context ctx, int initPage )
	{
		// 시작 탭 번호는 String으로 넘긴다.
		Intent intent = new Intent(ctx, com.solrezo.wallpapers.WallpaperMainActivity.class);
		intent.putExtra(com.solrezo.wallpapers.WallpaperMainActivity.LAUNCH_INIT_PAGE_KEY, String.valueOf(initPage));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ctx.startActivity(intent);
		((Activity)ctx).overridePendingTransition(0, 0);
	}

	/**
	 * -1 means no page has been recorded yet. onCreate sets it to the launch page, and
	 * onPageSelected sets it on every change.
	 */
	private int currentPage = -1;

	@Override
	public void finish()
	{
		WallpaperUtils.logDebug("WallpaperApp", "qq-finish-main");
		// Empties Glide's memory cache before the activity goes away, so decoded wallpapers are
		// not held past this screen.
		GlideHelper.get(getApplicationContext()).clearMemory();
		System.gc();
	super.finish();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	super.onActivityResult(requestCode, resultCode, data);
		WallpaperUtils.logDebug("WallpaperApp", "onActivityResult : " + requestCode);
	switch( requestCode )
	{
		case WallpaperMainActivity.REQUEST_CODE_DETAIL_VIEW:
			WallpaperUtils.logDebug("WallpaperApp", "REQ_CODE_REQUEST_DETAILVIEW_EXIT");
			// Nothing is done until a page has been recorded. This return also skips the idx
			// scroll.
			if( currentPage == -1 ){
			return;
			}
			{
				Fragment f = pagerAdapter.getPage(currentPage);
				if( f == null ){
					WallpaperUtils.logDebug( "WallpaperApp", "f is null" );
					break;
				}
				TabFragment t = (TabFragment )f;
			// 상세보기에서 넘겨준 목록을 App에서 가져온다.
			ArrayList<WallpaperDetail> result = ((com.solrezo.wallpapers.WallpaperApplication)getApplication()).getWallpapers();
			// A null or empty list leaves the tab's items as they are.
			if( result != null && result.size() != 0 ){
				t.setItems( result );
			}
			// 사용한 목록은 App에서 지운다.
			((com.solrezo.wallpapers.WallpaperApplication)getApplication()).setWallpapers(null);
				// The saved local result decides this, because the application's list was set to
				// null just above. The tab reloads only when its items were replaced.
				if(result != null && result.size()!=0)
			t.reload();
	// The scroll to "idx" (0 when the extra is absent) runs even when no list came back.
	if( data != null )
	{
			t.scrollToPosition(data.getIntExtra("idx", 0));
	}
			}
		break;
	}
	}

	@Override
	public void onBackPressed()
	{
		// Back is handed to WallpaperUtils.notifyWallpaperChanged with true. super.onBackPressed
		// is not called, so leaving this screen depends on that helper.
		WallpaperUtils.notifyWallpaperChanged(this, true);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
	super.onCreate(savedInstanceState);
		toolHelper = new ToolHelper(this);
		WallpaperUtils.logDebug("WallpaperApp", "main activity - onCreate - pass1");
		Fabric.with( this, new Crashlytics() );

		// Devices below API 21 get activity_mainold. All others get activity_mainnew.
		if( Build.VERSION.SDK_INT < 21 )
			this.setContentView(R.layout.activity_mainold);
		else
			this.setContentView(R.layout.activity_mainnew);
		((com.solrezo.wallpapers.WallpaperApplication)this.getApplication()).addActivity(this);

		// fallBackMode is true when native ads are off, Play services are missing or the screen is
		// large. A large screen also turns AppConfig.showNativeAd off for the whole app, and the
		// later noNativeAdTabs check reads it.
		boolean fallBackMode = !AppConfig.showNativeAd;
		if( AppConfig.showNativeAd )
		{
		if( !WallpaperUtils.isGooglePlayServicesAvailable(getApplicationContext()) )
				fallBackMode = true;
		}
	boolean largeScreenMode = WallpaperUtils.isLargeScreenLayout(getApplicationContext());
	if(largeScreenMode)
	{
	fallBackMode = true;
	AppConfig.showNativeAd = false;
	}
		// The banner is shown only when showBannerAdMainView and fallBackMode are both true. In
		// every other case it is hidden and adView is set to null, so onPause, onResume and
		// onDestroy skip it.
		if( AppConfig.showBannerAdMainView )
		{
			this.adView = (AdView) this.findViewById(R.id.adView);
			if( fallBackMode )
			{
			// MobileAds 초기화와 광고 요청은 별도 스레드에서 하고, 표시는 UI 스레드에서 한다.
			new Thread(new Runnable(){
			@Override
			public void run(){
				// The static pendingFlag lets initialize run once and not again while the flag
				// stays true.
				if( AppConfig.pendingFlag == false ){
			MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
				AppConfig.pendingFlag = true;
				}
			final AdRequest adRequest = new AdRequest.Builder().build();
			WallpaperMainActivity.this.runOnUiThread(
			new Runnable(){
			@Override
			public void run(){
				// Loading and showing the ad touch a view, so they run on the UI thread.
				adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
			}
			}
			);
			}
			}).start();
			} else {
			adView.setVisibility(View.GONE);
			this.adView = null;
			}
		} else {
			this.adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
			this.adView = null;
		}

	Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
	toolbar.setTitle(this.getString(R.string.app_name));
		this.setSupportActionBar(toolbar);

		// 화면 폭이 360dp 미만이면 작은 탭 메뉴 레이아웃을 쓴다.
		{
	ViewGroup BaseContainerView	= (ViewGroup)findViewById(R.id.tab);
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
			float density   = displayMetrics.density;

		final float TABMENU_SAMLL_WIDTH_THRESHOLD = 360;
		// Width in dp is widthPixels / density. For example, 720 px at density 2.0 gives 360 dp
		// and the regular menu, while 1080 px at 3.5 gives about 308.6 dp and the mini menu.
		if( displayMetrics.widthPixels / density < TABMENU_SAMLL_WIDTH_THRESHOLD )
		{ BaseContainerView.addView( LayoutInflater.from(this).inflate( R.layout.wallpapers_tabmenu_mini, BaseContainerView, false) ); }
		else
		{ BaseContainerView.addView( LayoutInflater.from(this).inflate( R.layout.wallpapers_tabmenu, BaseContainerView, false) ); }
		}

		NestedScrollView nsv = (NestedScrollView)findViewById(R.id.nest_scrollview);
	// One layout may lack the NestedScrollView, so it is null-checked.
	if( nsv != null )
			nsv.setFillViewport(true);

		/** TabMenu 동작을 설정하자 */
			this.viewPager = (ViewPager) findViewById( R.id.viewpager );
			SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById( R.id.viewpagertab );

		// 네이티브 광고 없는 탭을 쓸지 결정한다.
		boolean noNativeAdTabs = !AppConfig.showNativeAd;
		if( !WallpaperUtils.isGooglePlayServicesAvailable(getApplicationContext()) )
			noNativeAdTabs = true;
		if( WallpaperUtils.isLargeScreenLayout(getApplicationContext()) )
			noNativeAdTabs = true;

			FragmentPagerItems fragmentTabHost = new FragmentPagerItems(this);

		// On large screens, a separate color tab is added and category hides its subtab. That
		// makes six tabs with noNativeAdTabs and five without it.
		if( WallpaperUtils.isLargeScreenLayout(getApplicationContext()) )
		{
			if( noNativeAdTabs )
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment2.class, new Bundler().putString("key", "popular").get() ) );
		else
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment.class, new Bundler().putString("key", "popular").get() ) );
			if( noNativeAdTabs )
			{
				fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "new").putString("subtab", "hide").get() ) );
				fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new3), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "random").putString("subtab", "hide").get() ) );
			}
			else
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "new").putString("subtab", "show").get() ) );
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new4), 1f, CategoryTabFragment.class, new Bundler().putString("key", "category").putString("subtab", "hide").get() ) );
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new5), 1f, CategoryTabFragment.class, new Bundler().putString("key", "color").putString("subtab", "hide").get() ) );
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new6), 1f, FavoriteFragment.class, new Bundler().putString("key", "favorite").get() ) );
		}
		else
		{
	// Other screens have no color tab, and category shows its subtab. That makes five tabs with
	// noNativeAdTabs and four without it.
	if( noNativeAdTabs )
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment2.class, new Bundler().putString("key", "popular").get() ) );
		else
			fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment.class, new Bundler().putString("key", "popular").get() ) );
	if( noNativeAdTabs )
	{
		fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "new").putString("subtab", "hide").get() ) );
		fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new3), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "random").putString("subtab", "hide").get() ) );
		}
		else
		fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment2.class, new Bundler().putString("key", "new").putString("subtab", "show").get() ) );
				fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new4), 1f, CategoryTabFragment.class, new Bundler().putString("key", "category").putString("subtab", "show").get() ) );
				fragmentTabHost.add( FragmentPagerItem.of(getString(R.string.tabmenu_new6), 1f, FavoriteFragment.class, new Bundler().putString("key", "favorite").get() ) );
			}
		pagerAdapter = new FragmentPagerItemAdapter(
		this.getSupportFragmentManager(),
			fragmentTabHost
			);
			viewPager.setAdapter(pagerAdapter);

		viewPagerTab.setViewPager(viewPager);
			//Hook Touch Event to gather touch down and touch up events
			viewPager.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
			int currentPage = viewPager.getCurrentItem();
			WallpaperUtils.logDebug("WallpaperApp", "onTouch : " + currentPage);
			Fragment f = pagerAdapter.getPage(currentPage);
			if( f == null )
			{
					WallpaperUtils.logDebug( "WallpaperApp", "f is null" );
					return false;
			}
			TabFragment t = (TabFragment)f;

				//Check if the active view is refreshing
					if( t.isRefreshing() )
				{
					t.getRefreshLayout().setEnabled(false);

					//Finger lifted, re-enable refresh
					if( event.getAction() == MotionEvent.ACTION_UP )
					{
							t.getRefreshLayout().setEnabled(true);
					}
				}
				return false;
			}
		});

	// Cache trimming runs before the load check. Its errors are only printed, so a failed trim
	// does not block the click.
	viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener()
	{
	@Override
	public void onTabClicked( int position )
	{
	WallpaperUtils.logDebug("WallpaperApp", "onTabClicked : " + position);
	Fragment f = pagerAdapter.getPage(position);
	if( f == null )
	{
			WallpaperUtils.logDebug( "WallpaperApp", "f is null" );
			return;
	}
	FragmentActivity activity = f.getActivity();
	if( activity == null )
	return;
	if( WallpaperUtils.isHeapUnder256Mb() )
		{
		GlideHelper.get(activity).clearMemory();
		System.gc();
		}
	try
	{
	FileUtils.trimCachedFiles(WallpaperMainActivity.this.getApplicationContext());
	} catch(Exception e)
	{
	e.printStackTrace();
	}
			TabFragment t = (TabFragment)f;

	// A tab that has not loaded retries and stops here, so it does not scroll to the top on that
	// tap.
	if( t.isLoaded() == false )
	{
		WallpaperUtils.logDebug("WallpaperApp", "이전 로딩이 실패했기에 다시 로드 시도");
		t.retryLoad();
		return;
	}
		// This compares with the recorded page. A tap on the tab already shown scrolls it to the
		// top, while a tap on another tab is left to onPageSelected.
		if( position == currentPage )
		{
			WallpaperUtils.logDebug("WallpaperApp", "동일 인덱스여서 ScrollTop");
			t.scrollToTop();
		}
	}
	});

	viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
	{
	@Override
	public void onPageSelected( int position )
	{
		super.onPageSelected(position);
		WallpaperUtils.logDebug("WallpaperApp", "setOnPageChangeListener : " + position);

	// The old tab hears onPageLeave before currentPage moves on.
	if( currentPage != -1 ){
	Fragment f = pagerAdapter.getPage(currentPage);
	if( f == null )
	{
			WallpaperUtils.logDebug( "WallpaperApp", "f is null" );
	}
	else
	{
	TabFragment t = (TabFragment)f;
		t.onPageLeave();
	}
	}

	// The field is updated before the fragment lookup. So even when the new page's fragment is
	// null, later clicks and results use this position.
	currentPage = position;

	Fragment f = pagerAdapter.getPage(position);
	if( f == null )
	{
			WallpaperUtils.logDebug( "WallpaperApp", "f is null" );
			return;
	}
	FragmentActivity activity = f.getActivity();
	if( activity == null )
	return;
	if( WallpaperUtils.isHeapUnder256Mb() )
		{
	GlideHelper.get(activity).clearMemory();
		System.gc();
		}
		try
		{
		FileUtils.trimCachedFiles(WallpaperMainActivity.this.getApplicationContext());
		} catch(Exception e)
		{
		e.printStackTrace();
		}
			TabFragment t = (TabFragment)f;

	if( t.isLoaded() == false )
	{
		WallpaperUtils.logDebug("WallpaperApp", "이전 로딩이 실패했기에 다시 로드 시도");
		t.retryLoad();
	}
	}
	});

	// The limit is one less than the tab count, for example 4 for five tabs. This keeps every tab
	// alive, so getPage can return it on later switches.
	viewPager.setOffscreenPageLimit(fragmentTabHost.size()-1);

	String launchInitPage = getIntent().getStringExtra(LAUNCH_INIT_PAGE_KEY);
	// parseInt fails when the extra is missing, so launches must carry it as startWithInitPage
	// does. currentPage is set here directly, so same-tab clicks and detail-view results work
	// before any page change.
	int ilaunchInitPage = Integer.parseInt(launchInitPage);
	viewPager.setCurrentItem(ilaunchInitPage, false);
	currentPage = ilaunchInitPage;
		WallpaperUtils.logDebug("WallpaperApp", "main activity - onCreate - pass10");
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		this.getMenuInflater().inflate(R.menu.menu_mainnew, menu);
	return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		// adView is null whenever the banner was not shown.
		if( adView != null )
			adView.destroy();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
	final int id = item.getItemId();
	// About opens WallpaperAboutActivity. Every item still goes to super, and super's result is
	// returned.
	if( id == R.id.menu_about )
		this.startActivity(new Intent(this, WallpaperAboutActivity.class));
	return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// The banner is paused before super.onPause.
		if( adView != null )
		adView.pause();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		// The banner resumes before super.onResume. It is skipped when adView was set to null in
		// onCreate.
		if( adView != null )
			adView.resume();
		super.onResume();
	}
}
