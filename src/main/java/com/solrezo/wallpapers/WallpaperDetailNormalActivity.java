/*
 * Shows one wallpaper's detail screen, driven by the id passed in the launching intent. If the id
 * contains "#", it draws a solid colour in place of the image; otherwise a background task loads
 * the item, and bindWallpaperDetail then fills in licence, author, tags and recommendations.
 * Favourites go through FavoriteDb. Wallpapers are applied through ATTACH_DATA intents, a contacts
 * picker or WallpaperManager. Handlers, runnables and listeners are all built with this activity
 * and reach its private methods through the static access$ forwarders. They share detailId,
 * isSolidMode, wallpaperInfos, recommendItems, tagItems, and the two progress views, which act as
 * busy flags.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ad.AdConfig;
import com.android.volley.toolbox.ImageLoader;
import com.model.FavoriteInfo;
import com.model.RecommendInfo;
import com.model.TagInfo;
import com.model.WallpaperInfo;
import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.database.FavoriteDb;
import com.database.FavoriteHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import etc.tool.AppUtils;
import etc.tool.FadeInNetworkImageView;
import etc.tool.ImageSaver;
import etc.tool.ToolViewCleaner;
import etc.tool.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import mobi.garlavel.view.DeterminateCircleProgress;

public class WallpaperDetailNormalActivity extends Activity {

	/**
	 * Marker that separates a solid-colour id (a colour string such as "#FF0000") from an ordinary
	 * wallpaper id.
	 */
	private static final String hashSign = "#";

	/**
	 * Used in two places: as the minimum size for the isLargeScreen flag in configureImageSize,
	 * and as the fixed size of the solid-colour files written for setting.
	 */
	private static final int screenWidth = 1080;
    private static final int screenHeight = 1920;

	/**
	 * Each handler is given this activity at construction, so messages posted from worker threads
	 * come back to the UI thread with access to this instance.
	 */
	Handler detailLoadHandler = new DetailLoadHandler(this);
	Handler downloadProgressHandler = new DownloadProgressHandler(this);
	Handler downloadCompleteHandler = new DownloadCompleteHandler(this);
	Handler recommendLayoutHandler = new RecommendLayoutHandler(this);
	
	g_2 imageLoader;
	d_2 displayOptions;
	DeterminateCircleProgress downloadProgress;
	ProgressBar loadingProgress;
	private Button backButton, shareButton, 
	setWallpaperButton, setContactsButton, saveWallpaperButton;
	Button favoriteButton;
	private ImageView setWallpaperIcon1, setWallpaperIcon2, setWallpaperIcon3;
	ImageView detailImageView;
	private ImageView thumbnailView;
	private RelativeLayout detailInfoLayout;
	private TextView nameView, licenseView, authorNameView, 
	sizeView;
	TextView authorLinkView;
	private LinearLayout licenseLayout;
	private ImageView ccIcon, ccSaIcon, publicDomainIcon;

	private LinearLayout adLayout;

	private RelativeLayout recommendTotalLayout;
	private LinearLayout recommendListLayout ;
	private LinearLayout[] recommendLayouts;
	private ImageView[] recommendHeartIcons;

	private RelativeLayout tagTitleLayout;
	private LinearLayout tagListLayout;
	private LinearLayout tagLayouts[];

	ScrollView detailScrollView;
	private ImageView solidImageView;
	private Bitmap solidBitmap;
	Dialog loadingDialog;

	FavoriteHelper favoriteHelper;
	private ImageLoadTask imageLoadTask;

	String detailId;
	String unusedString;
	String deviceType;

	ArrayList wallpaperInfos;
	ArrayList recommendItems;
	private ArrayList tagItems;

	/**
	 * Wrapped in a synchronized list so it can be touched from more than one thread; onDestroy
	 * clears it.
	 */
	List loadedItems = Collections.synchronizedList(new LinkedList<>());

	WallpaperApplication wallpaperApp;
	Activity activityRef = this;

	Bitmap detailBitmap;

	boolean isSolid = false;
	boolean isFavoriteFlag = false;

	/**
	 * The setting types run 0 to 3. loadWallpaper treats typeSetHome specially for the daily
	 * interstitial, and launchSetWallpaperIntent branches on typeSetLock and typeSetBoth.
	 */
	private final String tagSetType = "SET_TYPE";
	private final int typeWallpaper = 0;
	private final int typeSetHome = 1;
	private final int typeSetLock = 2;
	private final int typeSetBoth = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them only to pick a log
	 * line, then shows the same completion toast for both.
	 */
	private final int requestSetWallpaper = 1001;
	private final int requestSetContact = 1005;
	
	/**
	 * Set once in onCreate when the id contains the hash sign, then read throughout to choose
	 * between the solid-colour and network-image paths.
	 */
	boolean isSolidMode = false;

	boolean isLargeScreen = false;
	boolean isXLargeScreen = false;
	boolean isXXLargeScreen = false;

	/**
	 * Static forwarders that let code outside this class body call the matching private methods;
	 * each one only passes its arguments through and returns the result.
	 */
	static void access$1000(WallpaperDetailNormalActivity activity, int setType) {
		activity.loadWallpaper(setType);
	}

	static void access$1100(WallpaperDetailNormalActivity activity, WallpaperInfo wallpaper) {
		activity.bindWallpaperDetail(wallpaper);
	}

	static void access$1200(WallpaperDetailNormalActivity activity, String detailId) {
		activity.startFavoriteSave(detailId);
	}

	static void access$1300(WallpaperDetailNormalActivity activity, String fileLocation, int settingType) {
		activity.launchSetWallpaperIntent(fileLocation, settingType);
	}

	static boolean access$1500(WallpaperDetailNormalActivity activity, Context context) {
		return activity.supportsOpenGl(context);
	}

	static void access$1700(WallpaperDetailNormalActivity activity, int setType) {
		activity.checkNetworkAndLoad(setType);
	}

	static void access$1900(WallpaperDetailNormalActivity activity, boolean faved) {
		activity.updateFavoriteState(faved);
	}

	static boolean access$2500(WallpaperDetailNormalActivity activity, String id) {
		return activity.isFavorite(id);
	}
	
	/**
	 * Every exit goes through finish (onBackPressed calls it too), so the custom exit animation
	 * always runs after the activity is finished.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
	
	private InterstitialAd interstitialAd;
    /**
     * Creates and starts loading the interstitial at most once per activity instance; later calls
     * do nothing while the field is non-null.
     */
    public void loadInterstitialAd() {
        // Create the InterstitialAd and set the adUnitId.
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
    }
    private boolean adShown = false;
    /**
     * Shows the interstitial only when it exists, has finished loading and has not yet been shown
     * here, so each activity instance shows it at most once.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && !adShown && interstitialAd.isLoaded()) {
            interstitialAd.show();
			adShown = true;
        }
    }

    private AdView adView;
	/**
	 * The order is required: the layout must be set before any findViewById, and initViews must
	 * assign the buttons and create imageLoadTask before setClickListeners and execute use them. A
	 * missing id ends the activity at once. An id with "#" draws a solid colour and never starts
	 * the task. Other ids size the image view and then start the task, which, as an AsyncTask
	 * instance, can be executed only once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_normal);
		
		adView = (AdView) this.findViewById(R.id.adView);
        // Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
		adView.loadAd(adRequest);

		deviceType = AppUtils.getDeviceType(getApplicationContext());

		createLoadingDialog();

		initViews();
		setClickListeners();

		AdConfig.init(getApplicationContext());

		detailId = getDetailIdFromIntent();
		if (detailId == null) {			
			finish();
			return;
		} else {
			if(detailId.contains(hashSign)){		// 단색 이미지
				isSolidMode = true;
				showSolidColor();
			}else{									// 일반 이미지
				configureImageSize();
		
				AppUtils.log("demoapp", "setWallpaperID : "+detailId);

				imageLoadTask.execute();
			}
		}

	}

	/**
	 * Sets the three screen-size flags and, when the intent carries the thumbnail size, sizes the
	 * image view so the image fills the screen width. Example: on a 1080x1920 screen,
	 * isLargeScreen is true and the other two flags are false. With a 1440x2560 thumbnail, the
	 * ratio is 1080/1440 = 0.75, so the view height becomes 1920. A thumbnail narrower than the
	 * screen is resized only on qhd_device, which also switches to FIT_CENTER. A non-numeric extra
	 * makes Float.parseFloat throw.
	 */
	private void configureImageSize() {
		Point point = AppUtils.getScreenSize(getApplicationContext());
		float referenceWidth = point.x;
		float referenceHeight = point.y;
		
		if(referenceWidth >= screenWidth && referenceHeight >= screenHeight)
			isLargeScreen = true;
		else
			isLargeScreen = false;
		
		if(referenceWidth >= 1440 && referenceHeight >= 2560)
			isXLargeScreen = true;
		else
			isXLargeScreen = false;
		
		if(referenceWidth >= 2160 && referenceHeight >= 3840)
			isXXLargeScreen = true;
		else
			isXXLargeScreen = false;


		// 썸네일 크기가 전달되면 화면 너비에 맞춰 이미지 높이를 조절한다.
		if (getIntent().getStringExtra("tag_width") != null
				&& getIntent().getStringExtra("tag_height") != null) {
			float thumbnailWidth = Float.parseFloat(getIntent().getStringExtra("tag_width"));
			float thumbnailHeight = Float.parseFloat(getIntent().getStringExtra("tag_height"));

			AppUtils.log("demoapp", "before w : " +thumbnailWidth + "__ h : "+thumbnailHeight);
			if(referenceWidth < thumbnailWidth){
				float ratio = referenceWidth / thumbnailWidth;
				thumbnailHeight = thumbnailHeight * ratio;
				
				LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (thumbnailHeight));
				detailImageParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
				detailImageParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
				detailImageParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
				detailImageView.setLayoutParams(detailImageParams);
				
				AppUtils.log("demoapp", "resize!!!!");
			}else{
				if(deviceType.equals("qhd_device")){
					detailImageView.setScaleType(ScaleType.FIT_CENTER); 
					
					float ratio = referenceWidth / thumbnailWidth;
					thumbnailHeight = thumbnailHeight * ratio;
					
					LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (thumbnailHeight));
					detailImageParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
					detailImageParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
					detailImageParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
					detailImageView.setLayoutParams(detailImageParams);
				}
			}
			AppUtils.log("demoapp", "after     w : " +thumbnailWidth + "__ h : "+thumbnailHeight);
		}
	}

	/**
	 * Registers this activity with the application, then looks up every view that later methods
	 * use without null checks. It also builds the empty item lists, the favourite helper and the
	 * single ImageLoadTask instance. The favourite button starts hidden and is revealed by
	 * showSolidColor in solid mode.
	 */
	private void initViews() {
		wallpaperApp = (WallpaperApplication) getApplication();
		wallpaperApp.addActivity(activityRef);

		adLayout = (LinearLayout) findViewById(R.id.adLayout);

		// 이미지 로딩 옵션 설정
		imageLoader = g_2.a();
		imageLoader.d();

		displayOptions = new f_2()
				.a(Bitmap.Config.ARGB_8888)
				.a(true).b(true)
				.c(R.drawable.thumb_empty).d(false).d();

			// 버튼 및 뷰 초기화
		downloadProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

		backButton = (Button) findViewById(R.id.back);
		shareButton = (Button) findViewById(R.id.detailShare);
		favoriteButton = (Button) findViewById(R.id.detailFavorite);

		detailImageView = (ImageView) findViewById(R.id.detailImage);
		detailInfoLayout = (RelativeLayout) findViewById(R.id.detailInfoLayout);
		nameView = (TextView) findViewById(R.id.wallpaperName);
		licenseView = (TextView) findViewById(R.id.wallpaperLicense);
		sizeView = (TextView) findViewById(R.id.wallpaperSize);
		licenseLayout = (LinearLayout) findViewById(R.id.licenseLayout);

		ccIcon = (ImageView) findViewById(R.id.cc);
		ccSaIcon = (ImageView) findViewById(R.id.cc_sa);
		publicDomainIcon = (ImageView) findViewById(R.id.publicdomain);

		authorNameView = (TextView) findViewById(R.id.wallpaperAuthorName);
		authorLinkView = (TextView) findViewById(R.id.wallpaperAuthorLink);

		recommendTotalLayout = (RelativeLayout) findViewById(R.id.recommendTotalLayout);

		recommendListLayout = (LinearLayout) findViewById(R.id.recommendListLayout);
		// Only one recommendation row is looked up; createRecommendLayouts adds every
		// recommendation thumbnail to recommendLayouts[0].
		recommendLayouts = new LinearLayout[1];
		for(int i = 0; i < 1; i ++){
			recommendLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("recommendLayout"+(i+1), "id", getPackageName()));
		}		
		recommendItems = new ArrayList<RecommendInfo>();
		// Three slots to start, grown in createRecommendLayouts when needed, filled by
		// recommendation position and read back in updateRecommendHearts.
		recommendHeartIcons = new ImageView[3];
		
		// 태그 리스트
		tagTitleLayout = (RelativeLayout) findViewById(R.id.tagTitleLayout);

		tagListLayout = (LinearLayout) findViewById(R.id.tagListLayout);

		// Looks up four tag rows named tagLayout1..tagLayout4 by resource name; createTagLayouts
		// fills only the first three.
		tagLayouts = new LinearLayout[4];
		for(int i = 0; i < 4; i ++){
			tagLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("tagLayout"+(i+1), "id", getPackageName()));
		}

		tagItems = new ArrayList<TagInfo>();

		// 이미지 셋팅
		setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
		setContactsButton = (Button) findViewById(R.id.detailSetContacts);
		saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);
		setWallpaperIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
		setWallpaperIcon2 = (ImageView) findViewById(R.id.setwallpaperIcon2);
		setWallpaperIcon3 = (ImageView) findViewById(R.id.setwallpaperIcon3);
		// Korean locales get the default icon drawables and all other locales get the _eng set.
		if(AppUtils.isKoreanLocale(getApplicationContext())){
			setWallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon);
			setWallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon);
			setWallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon);
		}else{
			// 영문은 이미지 변경
			setWallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon_eng);
			setWallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon_eng);
			setWallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon_eng);
		}

		// 기타 뷰
		detailScrollView = (ScrollView) findViewById(R.id.detailScrollView);
		solidImageView = (ImageView) findViewById(R.id.detailSolidImage);
		favoriteButton.setVisibility(View.GONE);
		wallpaperInfos = new ArrayList<WallpaperInfo>();
		favoriteHelper = new FavoriteHelper();
		imageLoadTask = new ImageLoadTask(this);
	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
	 * lower 16 bits, so 0x00020000 means OpenGL ES 2.0 or newer.
	 */
	private boolean supportsOpenGl(Context context) {
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x00020000;
	}

	/**
	 * All six buttons share one listener instance, which tells them apart itself, so the buttons
	 * must already be assigned by initViews.
	 */
	private void setClickListeners() {
		// 클릭 리스너 설정
		ButtonClickListener buttonListener = new ButtonClickListener(this);
		backButton.setOnClickListener(buttonListener);
		shareButton.setOnClickListener(buttonListener);
		favoriteButton.setOnClickListener(buttonListener);
		setWallpaperButton.setOnClickListener(buttonListener);
		setContactsButton.setOnClickListener(buttonListener);
		saveWallpaperButton.setOnClickListener(buttonListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 결과를 구분해서 분기
			if(requestCode == requestSetWallpaper){
				AppUtils.log("demoapp", "배경화면 설정 성공");
			}else if(requestCode == requestSetContact){
				AppUtils.log("demoapp", "연락처 사진 설정 성공");
			}
			AppUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
		} else {
			AppUtils.log("demoapp", "cancel");
		}	
	}
	
	/**
	 * Nothing happens in solid mode. Otherwise, when FavoriteDb has no increase flag for this id
	 * yet, it starts a WallpaperLoadRunnable on a new thread and sets the flag right away.
	 * Repeated calls for the same id therefore start no further threads. The flag is checked and
	 * set with the field detailId, while the thread is given the argument.
	 */
	private void startFavoriteSave(String detailId) {
		if(!isSolidMode) {
			if(FavoriteDb.isCountIncreased(getApplicationContext(), this.detailId)){
				AppUtils.log("demoapp", "이미 증가시킨 기록있음.");
			}else{
				new Thread(new WallpaperLoadRunnable(this, detailId)).start();
				FavoriteDb.setCountIncreased(wallpaperApp, this.detailId);
			}
		}
	}

	/**
	 * The int parameter is a setting type, not an id. It is passed to loadWallpaper only when the
	 * network is available; otherwise a toast is shown and nothing starts.
	 */
	private void checkNetworkAndLoad(int detailId) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
		} else {
			loadWallpaper(detailId);
		}
	}

	public void setWallpaperFromFile(File photo) {
		final Bitmap src = BitmapFactory.decodeFile(photo.getAbsolutePath());
		setBitmapAsWallpaper(src);
	}

	private void setResourceAsWallpaper(int resid) {
		final Bitmap src = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), resid);
		setBitmapAsWallpaper(src);
	}

	/**
	 * Scales the source so its height matches the desired wallpaper height, then centres it
	 * horizontally on a black canvas of the desired size. Example: a 1000x2000 source with a
	 * desired size of 2160x1920 gives scale 0.96, scaledWidth ceil(960) = 960 and leftMargin
	 * round(1200/2) = 600. The black bars cover 600 px on each side. A source wider than the
	 * canvas gives a negative margin, which crops both sides equally.
	 */
	private void setBitmapAsWallpaper(Bitmap wpSrc) {
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		int width = wpSrc.getWidth();
		int height = wpSrc.getHeight();
		int wpWidth = wpm.getDesiredMinimumWidth();
		int wpHeight = wpm.getDesiredMinimumHeight();
		float scale = ((float) wpHeight) / height;

		int scaledWidth = (int) Math.ceil(((float) width) * scale);

		Bitmap wpBmp = Bitmap
				.createBitmap(wpWidth, wpHeight, Bitmap.Config.ARGB_8888);
		Canvas wpCanvas = new Canvas(wpBmp);
		wpCanvas.drawRGB(0, 0, 0);

		int leftMargin = (int) Math.round(((float) wpWidth - (float) scaledWidth) / (float) 2);

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(Math.round((float) leftMargin), 0);
		wpCanvas.drawBitmap(wpSrc, matrix, null);

		// If WallpaperManager throws IOException, the failure is only logged and no completion
		// toast appears.
		try {
			wpm.setBitmap(wpBmp);
			AppUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
		} catch (IOException e) {
			AppUtils.log("demoapp", "WallpaperManager rejected bitmap");
		}
	}

	private void launchSetWallpaperIntent(String fileLocation, int settingType) {
		AppUtils.log("demoapp", "setWallpaper filePath : " + fileLocation);

		Intent intent;
		File file;
		file = new File(fileLocation);
		intent = new Intent(Intent.ACTION_ATTACH_DATA);

		System.gc();

		intent.setDataAndType(Uri.fromFile(file), mimeType);

		if(settingType == typeSetLock)
			showAppChooser(intent);
		else if(settingType == typeSetBoth){
			intent.putExtra("mimeType", mimeType);

			launchContactsPicker(intent);
		}
	}

	
	private final String mimeType = "image/*";
	
	/**
	 * 단색 모드 화면을 구성한다.
	 */
	private void showSolidColor() {
		// Hides the scroll view and shows a bitmap filled with the colour from detailId, sized to
		// the screen minus the fixed bars. Color.parseColor throws IllegalArgumentException for a
		// string it cannot read.
		isSolid = true;
		detailScrollView.setVisibility(View.GONE);

		isFavoriteFlag = isFavorite(detailId);
		if (isFavoriteFlag) {
			favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
		}
		favoriteButton.setVisibility(View.VISIBLE);

		final Resources resources = getResources();
		// The four fixed heights add up to 25+48+55+54 = 182 dp. At density 2.0 that is 364 px, so
		// a 1920 px-tall screen gets a 1556 px-tall colour bitmap.
		final float backImageHeight = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics()); // 제일 하단의 이미지(남은 이미지)
		final float hBarHeight = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics()); // 제일 하단의 4개 바 이미지
		final float vBarHeight = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 55, resources.getDisplayMetrics()); // 중간부분
		final float detailTopInfoHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,	resources.getDisplayMetrics()); // 상단부분

		final Point point = AppUtils.getScreenSize(getApplicationContext());
		final float tmpTopHeight = backImageHeight + hBarHeight + vBarHeight;
		final float topHeight = detailTopInfoHeight + tmpTopHeight;

		// RGB_565 is enough because the bitmap is one opaque colour; onDestroy recycles it.
		solidBitmap = Bitmap.createBitmap(point.x, (point.y - (int) topHeight), Bitmap.Config.RGB_565);
		solidBitmap.eraseColor(Color.parseColor(detailId));
		solidImageView.setImageBitmap(solidBitmap);

		AppUtils.log("demoapp", "단색모드 - " + detailId);
	}

	/**
	 * 단색 이미지를 파일로 저장한다.
	 */
	final String createSolidColorFileType1() {
		// 해상도 높은거로
		detailBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		detailBitmap.eraseColor(Color.parseColor(detailId));
		String filePathHome = ImageSaver.saveBitmap(getApplicationContext(), "DEMOAPP_IMAGE_"+detailId.replace("#", ""), detailBitmap , 1);
		
		return filePathHome;
	}
	
	/**
	 * Same as createSolidColorFileType1 except that ImageSaver is called with 2 instead of 1 as
	 * its last argument; it also replaces detailBitmap.
	 */
	final String createSolidColorFileType2() {
		// 해상도 높은거로
		detailBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		detailBitmap.eraseColor(Color.parseColor(detailId));
		String filePathLock = ImageSaver.saveBitmap(getApplicationContext(), "DEMOAPP_IMAGE_"+detailId.replace("#", ""), detailBitmap , 2); 
		
		return filePathLock;
	}

	/**
	 * A visible download indicator, or in solid mode the visible spinner, doubles as the busy
	 * flag, so repeated taps during a download
	 * return here without starting a second thread. This holds because clicks and the visibility
	 * change both happen on the UI thread.
	 */
	private void loadWallpaper(int setType) {
		if (downloadProgress.getVisibility() == View.VISIBLE
				|| (isSolidMode && loadingProgress.getVisibility() == View.VISIBLE)) {
			return;
		}
		
		// 배경화면 설정 가능시 전면 광고 로드
		if(setType == typeSetHome && !isSolidMode){
			AdConfig.loadLastFullAdDate(getApplicationContext());
		
			long now = System.currentTimeMillis();
			Date curDate = new Date(now);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(curDate);
	
			if(!date.equals(AdConfig.lastFullAdDate)) {
				loadInterstitialAd();
				SharedPreferences preferences = this.getSharedPreferences("pref_app_ad_lastfullad", Context.MODE_PRIVATE);
			    SharedPreferences.Editor edit = preferences.edit();
			    edit.putString("key_app_ad_lastfullad_prefix", date);
			    edit.commit();
	
			    AdConfig.loadLastFullAdDate(getApplicationContext());
			}
		}

		// In solid mode the spinner stays visible as the busy flag. In image mode it is hidden
		// again and the percentage indicator is reset to 0 and shown, and that indicator becomes
		// the flag. The flag must be set before the thread starts so the guard above holds.
		loadingProgress.setVisibility(View.VISIBLE);

		if (!isSolidMode) {
			loadingProgress.setVisibility(View.GONE);
			downloadProgress.setPercent(0);
			downloadProgress.setVisibility(View.VISIBLE);
		}
		// 실제 로드를 담당하는 부분
		new Thread(new DownloadRunnable(this, setType)).start();
	}

	/**
	 * 해당 이미지 파일이 즐겨찾기 대상인지 유무를 반환한다.
	 * 
	 * @param id
	 *            즐겨찾기를 확인하고자하는 이미지 id
	 */
	private boolean isFavorite(String id) {
		return FavoriteDb.isFavorite(getApplicationContext(), id);
	}

	final String getDetailIdFromIntent() {
		Intent intent = getIntent();
		return intent.getStringExtra("tag_detail_id");
	}

	/**
	 * 즐겨찾기에 추가하거나 삭제하는 함수이다.
	 * 
	 * @param faved
	 *            추가 또는 삭제여부(true = 추가, false = 삭제)
	 */
	private void updateFavoriteState(boolean faved) {
		// On success the button shows the state that was asked for. On failure it is set back to
		// the opposite state and a toast appears. Image mode reads wallpaperInfos.get(0), so it
		// requires the loaded item to be present; with an empty list, get throws
		// IndexOutOfBoundsException. Solid mode stores only the colour id, with empty strings for
		// every image field.
		if (faved) {
			if (isSolidMode) {
				if(FavoriteDb.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", detailId, "", "", "", "", "", "", "", "", "", ""))
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
				else{
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
					AppUtils.showToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			}else {
				if(FavoriteDb.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper", ((WallpaperInfo) wallpaperInfos.get(0)).getId(), 
						((WallpaperInfo) wallpaperInfos.get(0)).getThumbnailSd(), ((WallpaperInfo) wallpaperInfos.get(0)).getThumbnailHd(), 
						((WallpaperInfo) wallpaperInfos.get(0)).getThumbnail(), ((WallpaperInfo) wallpaperInfos.get(0)).getThumbnailFullHd(), ((WallpaperInfo) wallpaperInfos.get(0)).getThumbnailQhd(), 
						((WallpaperInfo) wallpaperInfos.get(0)).getImageWidth(), ((WallpaperInfo) wallpaperInfos.get(0)).getImageHeight(), 
						((WallpaperInfo) wallpaperInfos.get(0)).getCategoryIds(), ((WallpaperInfo) wallpaperInfos.get(0)).getTagIds(), ((WallpaperInfo) wallpaperInfos.get(0)).getColorIds()))
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
				else{
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
					AppUtils.showToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			}

			detailScrollView.post(new ScrollRunnable(this));
		} else {
			if (isSolidMode) {
				if(FavoriteDb.deleteFavorite(getApplicationContext(), detailId))
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
				else{
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
					AppUtils.showToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}
			} else {
				if(FavoriteDb.deleteFavorite(getApplicationContext(), ((WallpaperInfo) wallpaperInfos.get(0)).getId()))
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
				else{
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
					AppUtils.showToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}
			}
		}
	}

	/**
	 * 즐겨찾기에서 삭제한 뒤 안내 Dialog를 띄운다.
	 */
	final void showDeleteFavoriteDialog() {
		// Deletes the favourite without checking the result, then shows a dialog that cannot be
		// cancelled, so DeleteClickListener on the OK button is the only way out.
		FavoriteDb.deleteFavorite(getApplicationContext(), detailId);
		
		AlertDialog.Builder ad = new AlertDialog.Builder(activityRef);
		ad.setTitle(getString(R.string.app_name));
		ad.setMessage(getString(R.string.detail_delete_imageinfo));
		ad.setPositiveButton(getString(R.string.dialog_ok), new DeleteClickListener(this));
		ad.setCancelable(false);
		ad.show();
	}

	/**
	 * Starts from a reset state, so only the fields present in this item become visible.
	 * Recommendations are collected here while their section stays hidden until
	 * createRecommendLayouts decides. Tags, colours and categories are merged into tagItems in
	 * that order before the tag rows are built.
	 */
	private void bindWallpaperDetail(WallpaperInfo wallpaper) {
		resetDetailViews();

		detailInfoLayout.setVisibility(View.VISIBLE);

		if (isNotBlank(wallpaper.getLicense())) {
			String licenseName = "";
			// Known licence codes are "cc" (cc icon), "cc-sa" (cc and sa icons) and "public"
			// (public-domain icon). Any other non-blank value still shows the licence row, with
			// empty text and no icon.
			if (wallpaper.getLicense().equals("cc")) {
				licenseName = getString(R.string.license_cc);
				ccIcon.setVisibility(View.VISIBLE);
			} else if (wallpaper.getLicense().equals("cc-sa")) {
				licenseName = getString(R.string.license_cc_sa);

				ccIcon.setVisibility(View.VISIBLE);
				ccSaIcon.setVisibility(View.VISIBLE);
			} else if (wallpaper.getLicense().equals("public")) {
				licenseName = getString(R.string.license_public_domain);
				publicDomainIcon.setVisibility(View.VISIBLE);
			}

			licenseLayout.setVisibility(View.VISIBLE);

			licenseView.setVisibility(View.VISIBLE);
			licenseView.setText(licenseName);

			if (isNotBlank(wallpaper.getLicenseUrl())) {
				final String licenseUrl = wallpaper.getLicenseUrl();
				licenseView.setOnClickListener(new LicenseClickListener(this, licenseUrl));
			}
		}

		if (isNotBlank(wallpaper.getAuthorName())) {
			authorNameView.setVisibility(View.VISIBLE);
			authorNameView.setText(wallpaper.getAuthorName());
		}

		if (isNotBlank(wallpaper.getAuthorLink())) {
			authorLinkView.setVisibility(View.VISIBLE);
			authorLinkView.setText(wallpaper.getAuthorLink());
			// The author link is shown as plain text and disabled, so tapping it does nothing.
			authorLinkView.setEnabled(false);
		}

		if(wallpaper.getRecommendList() != null){
			recommendItems.addAll(wallpaper.getRecommendList());
		}
		recommendTotalLayout.setVisibility(View.GONE);
		
		if(wallpaper.getTagList() != null){
			tagItems.addAll(wallpaper.getTagList());
		}
		if(wallpaper.getColorList() != null){
			tagItems.addAll(wallpaper.getColorList());
		}
		// A category is skipped when its name equals any tag or colour name already in the list.
		// For example, tags {Blue} with categories {Blue, Sky} add only Sky. Duplicates among tags
		// and colours themselves are kept.
		if(wallpaper.getCategoryList() != null){
			// 카테고리 item 중 이름이 겹치지 않는 것만 넣어준다.. 
			ArrayList<TagInfo> colorTagItems = wallpaper.getCategoryList();
			for(TagInfo ct : colorTagItems){
				boolean isExist = false;
				for(Object t : tagItems){
					if(((TagInfo) t).getName().equals(ct.getName())){
						isExist = true;
					}
				}

				if(!isExist){
					tagItems.add(ct);
				}
			}
		}
		
		createTagLayouts();
	}

	/**
	 * Hides or shows the recommendation section, then builds one thumbnail cell per recommendation
	 * with a hidden heart overlay. It ends by syncing the hearts with FavoriteDb. The heart array
	 * is grown first so every position i has a slot, and updateRecommendHearts reads those slots
	 * later.
	 */
	final void createRecommendLayouts() {
		AppUtils.log("demoapp", "createRecommendlistLayout");

		if (recommendItems.size() == 0) {
			recommendTotalLayout.setVisibility(View.GONE);
		} else {
			recommendTotalLayout.setVisibility(View.VISIBLE);
		}
		
		if (recommendHeartIcons.length < recommendItems.size()) {
			recommendHeartIcons = new ImageView[recommendItems.size()];
		}
		for (int i = 0; i < recommendItems.size(); i++) {
			// 각 레이아웃 상대적 사이즈로 크기 조정하여 로드..
			final Resources resources = getResources();
			
			final float leftBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
			final float centerSt2Bar = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
			final float centerStBar = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
			final float rightBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
			// Three cells fit across the screen after 30 dp of fixed gaps, and each cell is 1.77
			// times as tall as it is wide. Example: a 1080 px screen at density 3.0 loses 90 px,
			// giving width 330 and height (int) 584.1 = 584.
			final int detailWidth = (AppUtils.getScreenSize(getApplicationContext()).x - (int) (leftBar + centerSt2Bar + centerStBar + rightBar)) / 3;

			FadeInNetworkImageView imageLoader = new FadeInNetworkImageView(this);
			
			imageLoader.setLayoutParams(new LinearLayout.LayoutParams(detailWidth, (int)(detailWidth*1.77)));
			if(deviceType.equals("qhd_device"))
				imageLoader.setLayoutParams(new LinearLayout.LayoutParams(detailWidth, (int)(detailWidth*1.77)));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageLoader.getLayoutParams();
			params.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
			imageLoader.setLayoutParams(params);
			
			imageLoader.setScaleType(ScaleType.CENTER_CROP);
			imageLoader.setBackgroundColor(0xFF666666);
	
			String imgNetworkThumbUrl = null;
			// The thumbnail size follows the device type; any type other than sd, hd or fullhd
			// falls through to the QHD URL.
			if (deviceType.equals("sd_device")) {
				imgNetworkThumbUrl = ((RecommendInfo) recommendItems.get(i)).getSdThumbUrl();
			} else if (deviceType.equals("hd_device")) {
				imgNetworkThumbUrl = ((RecommendInfo) recommendItems.get(i)).getHdThumbUrl();
			} else if (deviceType.equals("fullhd_device")) {
				imgNetworkThumbUrl = ((RecommendInfo) recommendItems.get(i)).getFullHdThumbUrl();
			} else {
				imgNetworkThumbUrl = ((RecommendInfo) recommendItems.get(i)).getQhdThumbUrl();
			}

			AppUtils.log("demoapp", "recommend thumbUrl : " + imgNetworkThumbUrl);

			ImageLoader vIl = VolleyHelper.getInstance(getApplicationContext()).getImageLoader();

			// Clears the placeholder before starting the network load; the click listener is given
			// the position i so the tap maps back to recommendItems.
			imageLoader.setImageResource(0);
			imageLoader.loadImageUrl(imgNetworkThumbUrl, vIl);
			imageLoader.setOnClickListener(new RecommendClickListener(this, i));
			imageLoader.setOnTouchListener(new RecommendTouchListener(this));
			
			LinearLayout upLayout = new LinearLayout(this);
			LinearLayout.LayoutParams upLayoutParams = new LinearLayout.LayoutParams(detailWidth, (int)(detailWidth*1.77));
			if(deviceType.equals("qhd_device"))
				upLayoutParams = new LinearLayout.LayoutParams(detailWidth, (int)(detailWidth*1.77));
			upLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
			upLayout.setLayoutParams(upLayoutParams);
			
			RelativeLayout relativeParentLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams relativeParentLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
			
			relativeParentLayout.addView(imageLoader);
			
			ImageView heartImg = new ImageView(this);
			final float heartWidth = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 23, resources.getDisplayMetrics());
			final float heartHeight = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
			final float heartMargin = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
			heartImg.setLayoutParams(new RelativeLayout.LayoutParams((int) heartWidth,(int) heartHeight));
			RelativeLayout.LayoutParams heartParams = (RelativeLayout.LayoutParams) heartImg.getLayoutParams();
			heartParams.topMargin = (int) heartMargin;
			heartParams.rightMargin = (int) heartMargin;
			heartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			heartImg.setLayoutParams(heartParams);
			heartImg.setScaleType(ScaleType.CENTER_CROP);
			heartImg.setBackgroundResource(R.drawable.heart);
			heartImg.setVisibility(View.GONE);
			
			recommendHeartIcons[i] = heartImg;
			relativeParentLayout.addView(heartImg);
			
			upLayout.addView(relativeParentLayout, relativeParentLayoutParams);
			recommendLayouts[0].addView(upLayout);
		}
		updateRecommendHearts();
	}

	/**
	 * Shows each recommendation's heart only if FavoriteDb has its id. It is run from onResume
	 * too, so favourites changed in another screen show up on return. Precondition: every position
	 * below recommendItems.size() must already hold an icon from createRecommendLayouts; with no
	 * items, the loop does nothing.
	 */
	private void updateRecommendHearts() {
		final Context context = getApplicationContext();
		int count = recommendItems.size();

		for (int i = 0; i < count; i++) {
			ImageView icon = recommendHeartIcons[i];
			boolean favexist = FavoriteDb.isFavorite(context, ((RecommendInfo) recommendItems.get(i)).getId());
			if (favexist) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds one tag chip per item and wraps them into rows by index: four per row for Korean and
	 * three otherwise. Example: seven tags in English put indices 0-2 on row 0, 3-5 on row 1 and 6
	 * on row 2. Every index past the second row lands on row 2. An empty list hides the tag title,
	 * and nothing here shows it again.
	 */
	private void createTagLayouts() {
		if (tagItems.size() == 0) {
			tagTitleLayout.setVisibility(View.GONE);
		}

		for (int i = 0; i < tagItems.size(); i++) {
			TextView tagTxt = new TextView(activityRef);
			LinearLayout.LayoutParams tagTxtLayoutParams = new LinearLayout.LayoutParams(
					-2, (int) getResources().getDimension(R.dimen.tagbox_height));
			tagTxtLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.tagbox_top_margin);
			tagTxtLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.tagbox_margin);
			tagTxtLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.tagbox_bottom_margin);
			tagTxt.setLayoutParams(tagTxtLayoutParams);
			tagTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			tagTxt.setGravity(Gravity.CENTER);
			tagTxt.setTextColor(Color.DKGRAY);
			tagTxt.setBackgroundResource(R.drawable.btn_tag_selector);
			tagTxt.setText(((TagInfo) tagItems.get(i)).getName());

			// 언어에 따라 한 줄에 들어갈 태그 수를 정해 줄을 나눈다.
			
			final int ENGLISH_COUNT = 3;
			final int KOREAN_COUNT = 4;

			if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("ko")) {
				if (i < KOREAN_COUNT ){
					tagLayouts[0].addView(tagTxt);
				}else if (i >= KOREAN_COUNT && i < (KOREAN_COUNT * 2)){
					tagLayouts[1].addView(tagTxt);
				}else{
					tagLayouts[2].addView(tagTxt);
				}
			}else{
				if (i < ENGLISH_COUNT ){
					tagLayouts[0].addView(tagTxt);
				}else if (i >= ENGLISH_COUNT && i < (ENGLISH_COUNT * 2)){
					tagLayouts[1].addView(tagTxt);
				}else{
					tagLayouts[2].addView(tagTxt);
				}
			}

			bindTagClick(tagTxt, ((TagInfo) tagItems.get(i)).getId(), ((TagInfo) tagItems.get(i)).getName(),	((TagInfo) tagItems.get(i)).getType());
		}
	}

	/**
	 * Passes the id as groupTitle, the name as typeTitle and the type as activityTitle; the
	 * listener constructor receives them in the order type, id, name.
	 */
	private void bindTagClick(TextView tagTxt, String groupTitle, String typeTitle, String activityTitle) {
		tagTxt.setOnClickListener(new TagClickListener(this, activityTitle, groupTitle, typeTitle));
	}

	/** 문자열이 null, zero-length ("") 또는 공백 문자열("  ")일 경우 false 를 반환한다. */
	private boolean isNotBlank(String string) {
		return string != null && string.trim().length() != 0;
	}

	/**
	 * Hides every optional detail view and empties tagItems so a new bind starts fresh.
	 * recommendItems is not cleared here.
	 */
	public void resetDetailViews() {
		detailInfoLayout.setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);
		licenseView.setVisibility(View.GONE);
		sizeView.setVisibility(View.GONE);
		licenseLayout.setVisibility(View.GONE);

		ccIcon.setVisibility(View.GONE);
		ccSaIcon.setVisibility(View.GONE);
		publicDomainIcon.setVisibility(View.GONE);

		authorNameView.setVisibility(View.GONE);
		authorLinkView.setVisibility(View.GONE);

		// 클리어한 뒤에 add까지...
		tagItems.clear();
	}

	final void shareImageFile(String imagePath) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, ""); // 제목
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(imagePath)));

		shareIntent.setType("image/*");

		startActivity(shareIntent);
	}

	public void onEmptyCallback(String id, String imageId) {
	}

	/**
	 * Inserts the bitmap into the media store under the title "Title" and parses the returned
	 * content string into a Uri.
	 */
	public Uri saveBitmapToUri(Bitmap photo) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		return Uri.parse(MediaStore.Images.Media.insertImage(
				getContentResolver(), photo, "Title", null));
	}

	/**
	 * 해당 이미지의 정보를 로그에 남긴다.
	 */
	private void logWallpaperInfo() {
		AppUtils.log("demoapp", "id : " + ((WallpaperInfo) wallpaperInfos.get(0)).getId());
		AppUtils.log("demoapp", "thumbnail : " + ((WallpaperInfo) wallpaperInfos.get(0)).getThumbnail()); // 서버기준..
		AppUtils.log("demoapp", "title : " + ((WallpaperInfo) wallpaperInfos.get(0)).getTitle());
		AppUtils.log("demoapp", "license : " + ((WallpaperInfo) wallpaperInfos.get(0)).getLicense() + " / " + ((WallpaperInfo) wallpaperInfos.get(0)).getLicenseUrl());
		AppUtils.log("demoapp", "author : " + ((WallpaperInfo) wallpaperInfos.get(0)).getAuthorName() + " / "+ ((WallpaperInfo) wallpaperInfos.get(0)).getAuthorLink() + " / "+ ((WallpaperInfo) wallpaperInfos.get(0)).getAuthorPage() + " / "+ ((WallpaperInfo) wallpaperInfos.get(0)).getAuthorPageUrl() + " / "+ ((WallpaperInfo) wallpaperInfos.get(0)).getAuthorNote());
		AppUtils.log("demoapp", "count - used " + ((WallpaperInfo) wallpaperInfos.get(0)).getUsedCount() + " saved " + ((WallpaperInfo) wallpaperInfos.get(0)).getSavedCount() + " shared "+ ((WallpaperInfo) wallpaperInfos.get(0)).getSharedCount());
		AppUtils.log("demoapp", "createdate : " + ((WallpaperInfo) wallpaperInfos.get(0)).getCreateDate());
		AppUtils.log("demoapp", "modifytime : " + ((WallpaperInfo) wallpaperInfos.get(0)).getModifyTime());
		AppUtils.log("demoapp", "image size : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImageWidth() + " / "+ ((WallpaperInfo) wallpaperInfos.get(0)).getImageHeight()); // 서버기준.. (가로 / 세로)
		AppUtils.log("demoapp", "filesize : " + ((WallpaperInfo) wallpaperInfos.get(0)).getFileSize());
		AppUtils.log("demoapp", "imageurl : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImageUrl()); // 서버기준..
		AppUtils.log("demoapp", "image1280 : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImage1280()); // 서버기준..
		AppUtils.log("demoapp", "image1920 : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImage1920()); // 서버기준..
		AppUtils.log("demoapp", "image2560 : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImage2560()); // 서버기준..
		AppUtils.log("demoapp", "image3840 : " + ((WallpaperInfo) wallpaperInfos.get(0)).getImage3840()); // 서버기준..

		ArrayList<TagInfo> categoryIdData = ((WallpaperInfo) wallpaperInfos.get(0)).getCategoryList();
		ArrayList<TagInfo> tagIdData = ((WallpaperInfo) wallpaperInfos.get(0)).getTagList();
		ArrayList<TagInfo> colorIdData = ((WallpaperInfo) wallpaperInfos.get(0)).getColorList();
		for (int i = 0; i < categoryIdData.size(); i++) {
			AppUtils.log("demoapp", "categoryIdData : " + categoryIdData.get(i).getId() + " / "+ categoryIdData.get(i).getName());
		}
		for (int i = 0; i < tagIdData.size(); i++) {
			AppUtils.log("demoapp", "tagIdData : " + tagIdData.get(i).getId() + " / " + tagIdData.get(i).getName());
		}
		for (int i = 0; i < colorIdData.size(); i++) {
			AppUtils.log("demoapp", "colorIdData : " + colorIdData.get(i).getId() + " / "+ colorIdData.get(i).getName());
		}
	}

	/**
	 * Returns null when the uri cannot be opened or decoded. Otherwise it returns the image re-encoded as
	 * JPEG at quality 75.
	 */
	public byte[] readUriAsJpegBytes(Uri uri) {
		Bitmap bm = null;
		byte[] imageByte = null;
		InputStream in = null;
		// Only FileNotFoundException is caught. A stream that opens but does not decode leaves bm
		// null, so the method returns null. The finally block closes the stream on every path.
		try {
			in = this.getBaseContext().getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(in);

			if (bm != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				imageByte = stream.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageByte;
	}

	private void logFavoriteList() {
		ArrayList<FavoriteInfo> favorites = null;
		favorites = FavoriteDb.getFavoriteList(getApplicationContext());
		// A null list from FavoriteDb is shown as a toast and ends the method; an empty list just
		// logs nothing.
		if (favorites == null) {
			AppUtils.showToast(getApplicationContext(), "Favorite 목록 조회 실패");
			return;
		}

		for (int i = 0; i < favorites.size(); i++) {
			AppUtils.log("demoapp", "id : "+ ((FavoriteInfo) favorites.get(i)).getId());
		}
	}

	/**
	 * Builds the dialog only once per activity. The no-title feature must be requested before
	 * setContentView, which the window requires. The dialog can be cancelled with back but not by
	 * touching outside, and LoadingCancelListener handles the cancel.
	 */
	private void createLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activityRef);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
			
			loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		
		// 이미지 리스트
		if(this.loadedItems != null) {
			this.loadedItems.clear();
		}
		
		if(this.solidBitmap != null) {
			this.solidBitmap.recycle();
			this.solidBitmap = null;
		}

		if(imageLoadTask != null) {
			imageLoadTask.cancel(true);
			imageLoadTask = null;
		}

		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}	
		
		loadingProgress.setVisibility(View.GONE);
		downloadProgress.setVisibility(View.GONE);
        ToolViewCleaner.cleanViews(getWindow().getDecorView());
		System.gc();
	}
	
	@Override
	protected void onResume() {
		// The ad view is resumed before the activity, and onPause pauses it before the activity,
		// so the banner stays in step with the screen's lifecycle.
		adView.resume();
		super.onResume();
		updateRecommendHearts();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	/**
	 * Lists every activity that can handle the ATTACH_DATA intent, drops those whose class name
	 * contains "com.android.contacts", and shows the rest in a dialog list. The click listener
	 * gets the same intent, filtered list and adapter so it can launch the chosen entry.
	 */
	private void showAppChooser(Intent wallPaperIntent) {
        List<ResolveInfo> launchables = getPackageManager().queryIntentActivities(
                wallPaperIntent, 0);

        List<ResolveInfo> tempList = new ArrayList<ResolveInfo>();
        int count = launchables.size();

        for (int i = 0; i < count; i++) {
            ResolveInfo tempinfo = launchables.get(i);
             
            if(tempinfo.activityInfo.name.contains("com.android.contacts")){
                // 주소록을 등록할수 없도록 제거함
            }else{
                // 주소록 빼고 추가한다..
                tempList.add(tempinfo);
            }
        }
        
        ChooserAdapter adapter = new ChooserAdapter(this, tempList, getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setAdapter(adapter, new ChooserClickListener(this, wallPaperIntent, tempList, adapter)).create().show();
    }

    /**
     * The opposite filter to showAppChooser: it keeps only activities whose class name contains
     * "com.android.contacts" and launches the first one explicitly for a result. If none match, it
     * shows a "Failed." toast. Any exception from the launch is printed, and the result comes back
     * through onActivityResult with requestSetContact.
     */
    private void launchContactsPicker(Intent wallPaperIntent) {
        List<ResolveInfo> launchables = getPackageManager().queryIntentActivities(
        		wallPaperIntent, 0);

        List<ResolveInfo> tempList = new ArrayList<ResolveInfo>();
        int count = launchables.size();

        for (int i = 0; i < count; i++) {
            ResolveInfo tempinfo = launchables.get(i);
             
            if(tempinfo.activityInfo.name.contains("com.android.contacts")){
                // 주소록에만 한해서 추가한다.
                tempList.add(tempinfo);
            }
        }
        
        if(tempList.size() == 0){
        	AppUtils.showToast(getApplicationContext(), "Failed.");
        }else{
            Intent selectorIntent = new Intent(wallPaperIntent);
            ResolveInfo info = tempList.get(0);
            ActivityInfo activity = info.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

            // Setting the component makes the copied intent explicit, so the system skips its own
            // chooser and opens that contacts activity directly.
            selectorIntent.setComponent(name);
            
        	try {
        		startActivityForResult(selectorIntent, requestSetContact);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	       	
        	launchables.clear();
        }
    }
	
}
