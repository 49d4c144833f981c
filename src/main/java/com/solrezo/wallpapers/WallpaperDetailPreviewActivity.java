/*
 * Shows one wallpaper in detail and lets the user set it as wallpaper, save it, share it or attach
 * it to a contact. The id comes from the launching intent: an id containing "#" is painted as a
 * solid colour, and any other id starts imageLoadTask, whose image is previewed in a GPUImageView
 * above a strip of filter thumbnails. onCreate must run createLoadingDialog, initViews and
 * setupClickListeners before anything reads the views, buttons, filterMap or imageLoadTask. Worker
 * threads and Runnable/Handler helpers are built with this activity and share its package-visible
 * fields and the static filter arrays, which createFilterListLayout fills and onDestroy clears.
 * previewBitmap and lowMemoryLevel carry state between loadPreviewBitmap calls, so a low-memory
 * retry decodes more coarsely than the previous attempt.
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
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ad.AdConfig;
import com.model.FavoriteInfo;
import com.model.WallpaperInfo;
import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.data.FavoriteDb;
import com.data.FavoriteHelper;
import etc.tool.AppUtils;
import etc.tool.ImageSaver;
import etc.tool.ToolViewCleaner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.ag;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.a.a_2;
import jp.co.cyberagent.android.gpuimage.a.aa;
import jp.co.cyberagent.android.gpuimage.a.d;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * Acts as its own SeekBar listener, so slider movement reaches the current filter adjuster, and
 * also implements g, whose a(Uri) callback is defined below.
 */
public class WallpaperDetailPreviewActivity extends Activity implements SeekBar.OnSeekBarChangeListener, g {
	/**
	 * Public constants only; filterMode itself is compared against the literals 1 to 5 in
	 * applyFilters and starts at 3.
	 */
	public static final int MODE_FILTER_ONE = 1;
	public static final int MODE_FILTER_TWO = 2;
	
	/**
	 * Static per-filter views and bitmaps, indexed by filter position and shared with helper
	 * classes. initViews sizes each array at 77 slots, and every loop runs to
	 * filterMap.names.size(), so the map must never hold more than 77 entries.
	 */
	static ImageView[] filterImageViews;
	static GPUImageView[] filterGpuImageViews;
	static RelativeLayout[] filterLayouts;
	static ProgressBar[] filterProgressBars;
	static Bitmap[] filterBitmaps;
	static ProgressBar filterLoadingProgress;
	static Bitmap sharedBitmap;
	static FilterMap filterMap;
	/**
	 * Tasks held only so onDestroy can cancel them.
	 */
	LoadTask loadTask;
	CropTask cropTask;
	
	private static final int visibleFilterCount = 5;
	/**
	 * Marks a detail id as a colour code such as "#FF0000", and is stripped out when that id
	 * becomes part of a file name.
	 */
	private static final String separator = "#";
	/**
	 * Pixel size of the solid-colour file written by createSolidWallpaperFile and
	 * createSolidWallpaperFileAlt: 1080 by 1920.
	 */
	private static final int defaultWidth = 1080;
	private static final int defaultHeight = 1920;
	
	/**
	 * Closes without the exit transition that finish() adds; used after the contacts screen
	 * returns or fails to launch.
	 */
	public void finishWithoutAnimation() {
		super.finish();
	}
	
	/**
	 * overridePendingTransition must come right after super.finish() to replace the default exit
	 * transition with end_enter/end_exit.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
	
	private Button setWallpaperButton;
	private Button setContactsButton;
	private Button saveWallpaperButton;
	private ImageView wallpaperIcon1, wallpaperIcon2, wallpaperIcon3;
	private ScrollView detailScrollView;
	private ImageView solidImage;
	private WallpaperLoadTask imageLoadTask;
	FavoriteHelper fileHelper;
	String imagePath;
	/**
	 * Holds WallpaperInfo entries; loadCrop360Image reads element 0, so the list must be filled
	 * before the filter strip is built.
	 */
	ArrayList detailList;
	private Bitmap solidColorBitmap;
	private String deviceType;
	Bitmap wallpaperBitmap;
	
	private InterstitialAd interstitialAd;
	private boolean adShown = false;
	
	/**
	 * Creates and starts loading the interstitial at most once per activity instance; later calls
	 * do nothing while the field is set.
	 */
	public void loadAd() {
		if(interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
		}
	}
	
	/**
	 * Shows the ad only once it has finished loading, and only once per activity, because adShown
	 * is never reset.
	 */
	public void showAd() {
		if(interstitialAd != null && !adShown && interstitialAd.isLoaded()) {
			interstitialAd.show();
			adShown = true;
		}
	}
	
	/**
	 * Paths already handled by addToLoadedSet, so each path triggers a preview decode and a strip
	 * build only once. onDestroy clears it.
	 */
	private List loadedSet = Collections.synchronizedList(new LinkedList());
	
	Activity activity = this;
	/**
	 * currentPosition is the selected filter index, where 0 is the first entry put into filterMap.
	 * thumbHeight drops from 240 to 180 when resizePreviewLayout finds a screen smaller than
	 * 1080x1920.
	 */
	int currentPosition = 0, thumbHeight = 240;
	private final int smallThumbHeight = 180;
	boolean solidColorShown = false;
	private boolean dirty = false;
	/**
	 * isColorId is set in onCreate, and the three resolution flags in resizePreviewLayout.
	 */
	boolean isColorId = false, isFullHd = false, isQhd = false, is4k = false;
	
	/**
	 * Values for the setType argument. setWallpaperFromPath acts only on typeShare and
	 * typeContacts.
	 */
	private final String setTypeKey = "SET_TYPE";
	private final int typeNone = 0;
	private final int typeWallpaper = 1;
	private final int typeShare = 2;
	private final int typeContacts = 3;
	
	/**
	 * Request codes matched in onActivityResult; only requestContacts closes the activity
	 * afterwards.
	 */
	private final int requestWallpaper = 1001;
	private final int requestContacts = 1005;
	
	private final String imageMimeType = "image/*";
	
	/**
	 * Each helper Handler is built with this activity, so it can reach the activity's fields.
	 */
	Handler filterHandler = new FilterHandler(this);
    Handler cropHandler = new CropHandler(this);
    Handler gpuHandler = new GpuHandler(this);
    Handler recommendHandler = new RecommendHandler(this);
    Handler loadHandler = new LoadHandler(this);
    Handler messageHandler = new MessageHandler(this);
    Handler progressHandler = new ProgressHandler(this);
    /**
     * 3 selects the ThumbnailRunnable/ThumbnailThread branch of applyFilters.
     */
    int filterMode = 3;
    Handler retryHandler = new RetryHandler(this);
    /**
     * Tracks the last successful decode in loadPreviewBitmap: 0 before any decode, 1 full
     * ARGB_8888, 2 RGB_565 at sample size 1, 3 at sample size 2, 4 at sample size 3.
     */
    private int lowMemoryLevel = 0;
	
	/**
	 * The order matters: initViews assigns the buttons that setupClickListeners wires and creates
	 * the imageLoadTask executed below. A missing "tag_detail_id" extra closes the screen right
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_preview);
		deviceType = AppUtils.getDeviceType(this.getApplicationContext());
		
		createLoadingDialog();
		initViews();
		setupClickListeners();
		
		// Initialised before any path reaches loadWithFilter, which reads AdConfig.lastFullAdDate.
		AdConfig.init(getApplicationContext());
		
		detailId = getDetailId();
		
		if(detailId == null) {
			finish();
		}
		else {
			// color code id
			if(detailId.contains(separator)) {		
				// showSolidColor passes the id to Color.parseColor, so a "#" id must be a colour
				// string that method accepts, otherwise it throws IllegalArgumentException.
				isColorId = true;
				showSolidColor();
			}
			// image id
			else {
				resizePreviewLayout();
				
				AppUtils.logDebug("solrezo", "setWallpaperID : " + detailId);
				// The layout is sized first, so the image that the task later shows gets the
				// adjusted detailImage height.
				imageLoadTask.execute(new String[0]);
			}
		}
	}
	
	/**
	 * Sets the resolution flags from the window size and, when the intent carries "tag_width" and
	 * "tag_height", resizes detailImage to keep the image's aspect ratio at full width. Both
	 * extras must parse as floats, otherwise Float.parseFloat throws NumberFormatException.
	 */
	private void resizePreviewLayout() {
		Point windowSize = AppUtils.getWindowSize(getApplicationContext());
		
		float devideWidth = windowSize.x;
		float devideHeight = windowSize.y;
		
		// The thresholds nest: a 1440x2560 window sets isFullHd and isQhd but not is4k, and a
		// 720x1280 window sets none of them, which lowers thumbHeight to 180.
		if(devideWidth >= 1080 && devideHeight >= 1920) {
			isFullHd = true;
		}
		else {
			isFullHd = false;
		}
		
		if(devideWidth >= 1440 && devideHeight >= 2560) {
			isQhd = true;
		}
		else {
			isQhd = false;
		}
		
		if(devideWidth >= 2160 && devideHeight >= 3840) {
			is4k = true;
		}
		else {
			is4k = false;
		}
		
		if(!is4k && !isQhd && !isFullHd) {
			thumbHeight = smallThumbHeight;
		}
		
		// The height is rescaled, while the width stays MATCH_PARENT.
		if(getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null) {
			float width = Float.parseFloat(getIntent().getStringExtra("tag_width"));
			float height = Float.parseFloat(getIntent().getStringExtra("tag_height"));
			
			AppUtils.logDebug("solrezo", "before w : " + width + "__ h : " + height);
			
			// Image wider than the screen is shrunk. For example, a 1080 px screen and a 2160x3840
			// image give a height of 3840 × 1080/2160 = 1920.
			if(devideWidth < width) {
				height *= devideWidth / width;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
				params.topMargin = (int)getResources().getDimension(R.dimen.magin_0);
				params.leftMargin = (int)getResources().getDimension(R.dimen.magin_0);
				params.rightMargin = (int)getResources().getDimension(R.dimen.magin_0);
				detailImage.setLayoutParams(params);
				
				AppUtils.logDebug("solrezo", "resize!!!!");
			}
			else {
				// A narrower image is enlarged only on "qhd_device". For example, a 1440 px screen
				// and a 1080x1920 image give 1920 × 1440/1080 = 2560, with FIT_CENTER scaling.
				if(deviceType.equals("qhd_device")) {
					detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					height *= devideWidth / width;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
					params.topMargin = (int)getResources().getDimension(R.dimen.magin_0);
					params.leftMargin = (int)getResources().getDimension(R.dimen.magin_0);
					params.rightMargin = (int)getResources().getDimension(R.dimen.magin_0);
					detailImage.setLayoutParams(params);
				}
			}

			AppUtils.logDebug("solrezo", "after     w : " + width + "__ h : " + height);
		}
	}
	
	/**
	 * Builds the filter table, image loader, view references and the static per-filter arrays;
	 * every other method depends on what is set here.
	 */
	private void initViews() {
		app = (WallpaperApplication) getApplication();
		app.setActivity(activity);
		
		// Insertion order defines the filter positions: the strip, its labels and the
		// currentPosition lookups all index the same order, so reordering these lines changes
		// which filter each thumbnail applies.
		filterMap =  new FilterMap();
        filterMap.put("NORMAL", aa.ORIGINAL);
        filterMap.put("BRANNAN", aa.I_BRANNAN);
        filterMap.put("HEFE", aa.I_HEFE);
        filterMap.put("AMARO", aa.I_AMARO);
        filterMap.put("HUDSON", aa.I_HUDSON);
        filterMap.put("LOMO", aa.I_LOMO);
        filterMap.put("XPROLL", aa.I_XPROII);
        filterMap.put("RISE", aa.I_RISE);
        filterMap.put("VALENCIA", aa.I_VALENCIA);
        filterMap.put("WALDEN", aa.I_WALDEN);
        filterMap.put("TONECURVE", aa.TONE_CURVE);
        filterMap.put("SIERRA", aa.I_SIERRA);
        filterMap.put("AMATORKA", aa.LOOKUP_AMATORKA);
        filterMap.put("NASHVILLE", aa.I_NASHVILLE);
        filterMap.put("EARLYBIRD", aa.I_EARLYBIRD);
        filterMap.put("SUTRO", aa.I_SUTRO);
        filterMap.put("VIGNETTE", aa.VIGNETTE);
        filterMap.put("SHARPNESS", aa.SHARPEN);
        filterMap.put("EMBOSS", aa.EMBOSS);
        filterMap.put("1977", aa.I_1977);
        filterMap.put("MONOCHROME", aa.MONOCHROME);
        filterMap.put("GRAYSCALE", aa.GRAYSCALE);
        
        imageLoader = g_2.a();
        imageLoader.d();
		displayOptions = new f_2()
		                        .a(Bitmap.Config.ARGB_8888)
		                        .a(true)
		                        .b(true)
		                        .c(R.drawable.thumb_empty)
		                        .d(false).d();
		
		this.downloadProgress = ((DeterminateCircleProgress)findViewById(R.id.downloadingProgress));
		this.loadingProgress = ((ProgressBar)findViewById(R.id.loadingProgress));
		this.backButton = ((Button)findViewById(R.id.back));
		this.nextButton = ((Button)findViewById(R.id.next));
		this.crop360Image = ((ImageView)findViewById(R.id.crop360Image));
		this.detailImage = ((ImageView)findViewById(R.id.detailImage));
		this.gpuImageView = ((GPUImageView)findViewById(R.id.gpuimage));
		// The filtered preview stays hidden until loadPreviewBitmap has a bitmap to show.
		this.gpuImageView.setVisibility(View.GONE);
		this.gpuImageView.getGPUImage().a(l.CENTER_CROP_NEW);
		
		this.filterListLayout = ((LinearLayout)findViewById(R.id.filterListLayout));
        // Only one strip row exists, looked up by the resource name "filterLayout1";
        // createFilterListLayout adds every item to row 0.
        this.filterLayoutRows = new LinearLayout[1];
        for (int n = 0; n < 1; ++n) {
        	this.filterLayoutRows[n] = (LinearLayout)findViewById(this.getResources().getIdentifier("filterLayout" + (n + 1), "id", this.getPackageName()));
        }
        // Fixed capacity of 77 per-filter slots, filled by createFilterListLayout up to
        // filterMap.names.size().
        this.filterCheckmarks = new ImageView[77];
        filterImageViews = new ImageView[77];
        filterGpuImageViews = new GPUImageView[77];
        filterLayouts = new RelativeLayout[77];
        filterProgressBars = new ProgressBar[77];
        filterBitmaps = new Bitmap[77];
        filterLoadingProgress = (ProgressBar)findViewById(R.id.loadingProgress3);
        this.setWallpaperButton = ((Button)findViewById(R.id.detailSetWallpaper));
        this.setContactsButton = ((Button)findViewById(R.id.detailSetContacts));
        this.saveWallpaperButton = ((Button)findViewById(R.id.detailSaveWallpaper));
        
        this.wallpaperIcon1 = ((ImageView)findViewById(R.id.setwallpaperIcon1));
        this.wallpaperIcon2 = ((ImageView)findViewById(R.id.setwallpaperIcon2));
        this.wallpaperIcon3 = ((ImageView)findViewById(R.id.setwallpaperIcon3));
        
        // The icon set depends on the device language: Korean artwork or the "_eng" variants.
        if(AppUtils.isKoreanLanguage(getApplicationContext())) {
        	wallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon);
            wallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon);
            wallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon);
        } else {
        	wallpaperIcon1.setBackgroundResource(R.drawable.wallpaper1_icon_eng);
            wallpaperIcon2.setBackgroundResource(R.drawable.wallpaper2_icon_eng);
            wallpaperIcon3.setBackgroundResource(R.drawable.wallpaper3_icon_eng);
        }
        
        this.detailScrollView = ((ScrollView)findViewById(R.id.detailScrollView));
        this.solidImage = ((ImageView)findViewById(R.id.detailSolidImage));
        this.detailList = new ArrayList();
        this.fileHelper = new FavoriteHelper();
        imageLoadTask = new WallpaperLoadTask(this);
	}

	/**
	 * Passed as the listener in saveImage; this override only logs the Uri it receives.
	 */
	@Override
	public void a(Uri saveUri) {
		AppUtils.printLog("solrezo", "Saved : " + saveUri.toString());
	}
	
	/**
	 * The file name is the current time in milliseconds plus ".jpg", so saves at least a
	 * millisecond apart get distinct names; "GPUImage" is the first argument given to
	 * gpuImageView.a.
	 */
	private void saveImage() {
		String fileName = System.currentTimeMillis() + ".jpg";
		gpuImageView.a("GPUImage", fileName, this);
	}
	
	/**
	 * The filter is replaced only when none is set or the new one has a different class. A second
	 * instance of the same class, even with other settings, is ignored, and null is ignored once a
	 * filter exists. Each accepted filter gets a fresh adjuster.
	 */
	private void applyFilter(ag filter) {
		if ((this.currentFilter == null) || (filter != null && !this.currentFilter.getClass().equals(filter.getClass()))) {
            this.currentFilter = filter;
            gpuImageView.setFilter(this.currentFilter);
            filterAdjuster = new d(this.currentFilter);
        }
	}
	
	/**
	 * The slider position goes to the adjuster of the current filter, if one has been set.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (filterAdjuster != null) {
            filterAdjuster.a(progress);
        }
		// A render is requested even without an adjuster, so the view redraws on every slider
		// move.
		gpuImageView.requestRender();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	private void setPreviewImage(Uri uri) {
        gpuImageView.setImage(uri);
    }
	
	/**
	 * One shared listener serves all five buttons and tells them apart itself; it needs the
	 * buttons that initViews assigned.
	 */
	private void setupClickListeners()
	{
		DetailClickListener detailClickListener = new DetailClickListener(this);
		this.backButton.setOnClickListener(detailClickListener);
		this.nextButton.setOnClickListener(detailClickListener);
		this.setWallpaperButton.setOnClickListener(detailClickListener);
		this.setContactsButton.setOnClickListener(detailClickListener);
		this.saveWallpaperButton.setOnClickListener(detailClickListener);
	}
	
	/**
	 * RESULT_OK shows the completion toast for any request code. A contacts request closes the
	 * activity whether or not it succeeded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// ok
			if(requestCode == requestWallpaper) {
				AppUtils.logDebug("solrezo", "배경화면 설정 성공");
			}
			else if(requestCode == requestContacts) {
				AppUtils.logDebug("solrezo", "연락처 사진 설정 성공");
			}
			
			AppUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
		} else {
			// cancel
			AppUtils.logDebug("solrezo", "cancel");
		}
		
		if (requestCode == requestContacts) {
			finishWithoutAnimation();
		}
	}
	
	/**
	 * Counts a download at most once per wallpaper id and never for colour ids. The id is marked
	 * as counted right after the thread starts, so any later call for the same id only logs.
	 */
	private void downloadImage(String path) {
		if (!isColorId) {
			if (!FavoriteDb.isCounted(getApplicationContext(), detailId)) { // not counted yet
				Thread downloadThread = new Thread(new DownloadRunnable(this, path));
				downloadThread.start();
				
				FavoriteDb.markCounted(app, detailId);
			} else {
				AppUtils.logDebug("solrezo", "이미 증가시킨 기록있음.");
			}
		}
	}
	
	/**
	 * Without a network the user gets a toast and nothing else happens; otherwise the flow
	 * continues in loadWithFilter.
	 */
	private void loadWhenOnline(int filterMode) {
		final boolean loadOnline = AppUtils.isNetworkAvailable(this.getApplicationContext());
		if (!loadOnline) {
			AppUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
			return;
		}

		loadWithFilter(filterMode);
	}
	
	/**
	 * Decodes the whole file at full size before the fit-and-centre step in setBitmapAsWallpaper.
	 */
	public void setWallpaperFromFile(File file) {
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        setBitmapAsWallpaper(bitmap);
    }
	
	private void setWallpaperFromResource(int resourceId) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resourceId);
        setBitmapAsWallpaper(bitmap);
    }
	
	/**
	 * Draws the bitmap onto a black canvas sized to the WallpaperManager's desired minimum. The
	 * bitmap is scaled to the full desired height and centred horizontally, so a wider image is
	 * cropped at both sides and a narrower one gets black bars.
	 */
	private void setBitmapAsWallpaper(Bitmap bitmap) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        
        // these are pre-resize in width & height.
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
        final int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

        // Scale to the desired height and center the image horizontally
        final float scale = (float) desiredMinimumHeight / (float) bitmapHeight;
        // For example, a 1080x1920 bitmap with a desired 2160x1920 gives scale 1.0 and a width of
        // 1080. A 1440x2560 bitmap with a desired 1080x1920 gives scale 0.75 and a width of 1080.
        final float bitmapWidthResized = bitmapWidth * scale;
        final int bitmapWidthResizedCeil = (int) Math.ceil(bitmapWidthResized);

        final Bitmap resizedBitmap = Bitmap.createBitmap(desiredMinimumWidth, desiredMinimumHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawRGB(0, 0, 0);

        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Horizontal offset for centring: (2160 − 1080) / 2 = 540 px in the first example, and 0
        // in the second. A negative offset crops both sides evenly.
        matrix.postTranslate(Math.round(((float) desiredMinimumWidth - bitmapWidthResizedCeil) / 2f), 0f);

        canvas.drawBitmap(bitmap, matrix, null);

        // When setBitmap fails only a log line is written, with no toast and no retry.
        try {
            wallpaperManager.setBitmap(resizedBitmap);
			AppUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
        } catch (IOException e) {
            AppUtils.logDebug("solrezo", "WallpaperManager rejected bitmap");
        }
	}
	
	/**
	 * Wraps the file in an ACTION_ATTACH_DATA intent with an image MIME type. Share goes through
	 * the custom chooser and contacts go straight to the contacts app; other set types build the
	 * intent and do nothing with it.
	 */
	private void setWallpaperFromPath(String filePath, int setType) {
		AppUtils.logDebug("solrezo", "setWallpaper filePath : " + filePath);
		System.gc();
		Intent intent;
		Uri contentUri = Uri.fromFile(new File(filePath));
		
		intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(contentUri, "image/*");

		if (setType == typeShare) {
			showShareChooser(intent);
		}
		else if (setType == typeContacts) {
			intent.putExtra("mimeType", "image/*");
			startContactsPicker(intent);
		}
    }
	
	/**
	 * Hides the scroll view and fills solidImage with a bitmap of the id's colour, as wide as the
	 * window and shorter by 25+48+55+54 = 182 dp of surrounding chrome.
	 */
	private void showSolidColor() {
		solidColorShown = true;
		detailScrollView.setVisibility(View.GONE);
		
		Resources r = getResources();
		float topM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
		float actionbar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
		float downM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, r.getDisplayMetrics());
		float detailbottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, r.getDisplayMetrics());
		
		// For example, at density 3.0 the chrome is 546 px, so a 1080x1920 window gets a 1080x1374
		// bitmap. RGB_565 is enough because the bitmap holds one opaque colour.
		int actionbarSize = (int)(detailbottom + (topM + actionbar + downM));
		
		Point windowSize = AppUtils.getWindowSize(getApplicationContext());
		solidColorBitmap = Bitmap.createBitmap(windowSize.x, windowSize.y-actionbarSize, Bitmap.Config.RGB_565);
		solidColorBitmap.eraseColor(Color.parseColor(detailId));
		
		solidImage.setImageBitmap(solidColorBitmap);
		
		AppUtils.logDebug("solrezo", "단색모드 - " + detailId);
	}
	
	/**
	 * Writes a 1080x1920 file of the id's colour; for example, "#FF0000" becomes the name
	 * "SOLREZO_WALLPAPERS_FF0000". It differs from createSolidWallpaperFileAlt only in the last
	 * argument to ImageSaver.saveBitmap (1 here, 2 there).
	 */
	final String createSolidWallpaperFile() {
		wallpaperBitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.RGB_565);
		wallpaperBitmap.eraseColor(Color.parseColor(detailId));
		
		return ImageSaver.saveBitmap(getApplicationContext(), "SOLREZO_WALLPAPERS_" + detailId.replace(separator, ""), wallpaperBitmap, 1);
	}
	
	/**
	 * Same bitmap and name as createSolidWallpaperFile, but passes 2 as the final
	 * ImageSaver.saveBitmap argument. Both overwrite the wallpaperBitmap field.
	 */
	final String createSolidWallpaperFileAlt() {
		wallpaperBitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.RGB_565);
		wallpaperBitmap.eraseColor(Color.parseColor(detailId));
		
		return ImageSaver.saveBitmap(getApplicationContext(), "SOLREZO_WALLPAPERS_" + detailId.replace(separator, ""), wallpaperBitmap, 2);
	}
	
	/**
	 * A visible downloadProgress means a download or filter load is already running, so a second
	 * tap is ignored until it is hidden again.
	 */
	private void startImageDownload(int setType) {
		if(downloadProgress.getVisibility() == View.VISIBLE)
			return;
		
		loadingProgress.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		
		// The percent is reset before showing, so the ring does not start at the previous
		// download's value.
		downloadProgress.setPercent(0);
		downloadProgress.setVisibility(View.VISIBLE);
		
		// The set type travels with the runnable, which decides what to do once the file is ready.
		ImageDownloadRunnable tra = new ImageDownloadRunnable(this, setType);
		Thread thread = new Thread(tra);
		thread.start();
	}
	
	/**
	 * Scales the bitmap to cover a box of width by height (note the parameter order) and centres
	 * it, so overflow is cropped evenly from both sides. The output keeps the source's config.
	 */
	public Bitmap scaleBitmapToFit(Bitmap bitmap, int height, int width) {
	    // Scale so the image covers the whole box; the overflow is centered.
	    float widthRatio = (float)width/bitmap.getWidth();
	    float heightRatio = (float)height/bitmap.getHeight();
	    // Taking the larger ratio guarantees coverage. For example, a 1000x500 bitmap into a
	    // 1080-wide, 1920-high box gives ratios 1.08 and 3.84, so 3.84 scales it to 3840x1920.
	    float ratio = Math.max(widthRatio, heightRatio);

	    // Determine final size
	    float realImageWidth = ((float)bitmap.getWidth())*ratio;
	    float realImageHeight = ((float)bitmap.getHeight())*ratio;

	    // Now calculate the X,Y position of the upper-left corner 
	    float realImageX = (width - realImageWidth)/2;
	    float realImageY = (height - realImageHeight)/2;

	    // Create the bitmap to use as the canvas surface
	    Bitmap canvasBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());

	    // Create a rectangle that indicates the region we're drawing into
	    RectF desiredRegion = new RectF(realImageX, realImageY, realImageX + realImageWidth, realImageY + realImageHeight);

	    // Tell the canvas to draw onto the canvas bitmap
	    Canvas canvas = new Canvas(canvasBitmap);  

	    // Now tell the canvas to draw the bitmap into the desired region
	    canvas.drawBitmap(bitmap, null, desiredRegion, null);
	    
		return canvasBitmap;
	}
	
	/**
	 * Caps the longer side at size and never enlarges. For example, 4000x3000 with size 1000 gives
	 * 1000x750, and 2000x2000 takes the portrait branch and gives 1000x1000. An image already
	 * within size keeps its dimensions.
	 */
	public Bitmap scaleBitmap(Bitmap bm, int size) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    int newWidth = width;
	    int newHeight = height;
	    
	    if (width > height) {
	        // landscape
	        if(size < width) {
	        	float ratio = (float) size / width;
				newWidth = size;
				newHeight = (int) (height * ratio);
	        }
	    } else {
	        // portrait or square
	        if(size < height) {
	        	float ratio = (float) size / height;
				newHeight = size;
				newWidth = (int) (width * ratio);
	        }
	    }

	    bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	    return bm;
	}
	
	/**
	 * The first time a path arrives it becomes currentPath, is decoded at normal quality, and the
	 * filter strip is built. A repeated path changes nothing.
	 */
	private void addToLoadedSet(String stringUrl) {
		if (!loadedSet.contains(stringUrl)) {
            loadedSet.add(stringUrl);
            currentPath = stringUrl;
            
            // The preview is decoded before the strip is built, so the strip's crop image load
            // starts after the preview exists.
            loadPreviewBitmap(stringUrl, false);
            createFilterListLayout((Bitmap)null, stringUrl);
        }
    }
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of file. Both streams are closed
	 * only after a complete copy.
	 */
	public void copyFile(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	/**
	 * Returns at once while a download is showing. encodingNumber 1 on an image id may also start
	 * loading a full-screen ad, at most on the first such call of a calendar day, and every call
	 * then hands the work to a FilterLoadRunnable thread.
	 */
	private void loadWithFilter(int encodingNumber) {
		if (downloadProgress.getVisibility() == View.VISIBLE)
			return;
		
		// "yyyy-MM-dd" makes the comparison day-based: a second call on the same day finds the
		// saved date and skips the ad.
		if (encodingNumber == 1 && !isColorId) {
			AdConfig.load(getApplicationContext());
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(date);
			
			// first time today
			if(!dateString.equals(AdConfig.lastFullAdDate)) {
				// Only starts loading here; showAd displays it later, once it has loaded.
				loadAd();
				
				// Today's date is written to the preference key, then AdConfig.load is called
				// again so the date it holds is refreshed after the write.
				SharedPreferences lastAdLogFile = getSharedPreferences("pref_app_ad_lastfullad", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = lastAdLogFile.edit();
				editor.putString("key_app_ad_lastfullad_prefix", dateString);
				editor.commit();
				
				AdConfig.load(getApplicationContext());
			}
		}
		
		loadingProgress.setVisibility(View.VISIBLE);
		
		// clear ram.
		System.gc();
		
		// The encoding number is passed on unchanged to the runnable; the spinner shown above
		// stays up until something else hides it.
		new Thread(new FilterLoadRunnable(this, encodingNumber)).start();
	}
	
	/**
	 * Looks the id up through FavoriteDb.contains with the application context.
	 */
	private boolean isImageCounted(String id) {
		return FavoriteDb.contains(getApplicationContext(), id);
	}
	
	/**
	 * Read once in onCreate from "tag_detail_id"; a "#" inside means a colour code rather than an
	 * image id.
	 */
	String detailId;
	private String getDetailId() {
		return this.getIntent().getStringExtra("tag_detail_id");
	}
	
	/**
	 * Download ring; its visibility is the busy flag that startImageDownload and loadWithFilter
	 * check.
	 */
	DeterminateCircleProgress downloadProgress;
	ProgressBar loadingProgress;
	Dialog loadingDialog;
	WallpaperApplication app;
	private Button backButton;
	private Button nextButton;
	
	ImageView crop360Image;
	private ImageView detailImage;
	String currentPath;
	private g_2 imageLoader;
    private d_2 displayOptions;
    
    private Bitmap previewBitmap;
	private ag currentFilter;
	private d filterAdjuster;
	GPUImageView gpuImageView;
    private LinearLayout filterListLayout;
    private LinearLayout[] filterLayoutRows;
    private ImageView[] filterCheckmarks;
	
	/**
	 * Inserts the bitmap into MediaStore titled "Title" and parses the returned string into a Uri.
	 */
	public Uri saveBitmapToUri(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
	}
	
	/**
	 * Returns null when the Uri cannot be opened or decoded. The image is re-encoded as JPEG at
	 * quality 75.
	 */
	public byte[] uriToJpegBytes(Uri uri) {
    	// The stream is closed in the finally block before compressing, so the JPEG encode works
    	// only from the decoded bitmap.
    	byte[] result = null;
		
		try {
			InputStream in = getBaseContext().getContentResolver().openInputStream(uri);
			Bitmap pictureBitmap;
			try {
				pictureBitmap = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// decodeStream returns null for data it cannot decode, which leaves result null as
			// documented.
			if (pictureBitmap != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
				result = bytes.toByteArray();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
    }
	
	/**
	 * A null result from FavoriteDb shows a toast; otherwise each favourite's id is written to the
	 * debug log.
	 */
	private void logFavoriteList() {
		ArrayList favoriteList = FavoriteDb.getFavorites(getApplicationContext());
		if (favoriteList == null) {
			AppUtils.showToast(getApplicationContext(), "Favorite 목록 조회 실패");
		} else {
			for (int i = 0; i < favoriteList.size(); i++) {
				AppUtils.logDebug("solrezo", "id : " + ((FavoriteInfo) favoriteList.get(i)).getId());
			}
		}
	}
	
	/**
	 * Builds the dialog only once. The back key can cancel it but a touch outside cannot, and
	 * cancelling runs LoadingCancelListener.
	 */
	private void createLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity);

			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			
			// Android requires window features to be requested before setContentView, so this line
			// must stay above it.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			loadingDialog.setContentView(R.layout.loadingdialog);
			
			loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
		}
	}
	
	/**
	 * The favourite record is deleted before the dialog appears, so it is gone even if the dialog
	 * never gets a tap.
	 */
	final void deleteImageWithDialog() {
		FavoriteDb.delete(getApplicationContext(), detailId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String title = getString(R.string.app_name);
		builder.setTitle(title);
		String message = getString(R.string.detail_delete_imageinfo);
	    builder.setMessage(message);
	    String buttonText = getString(R.string.dialog_ok);
	    builder.setPositiveButton(buttonText, new DeleteConfirmListener(this));
	    // Not cancelable: the only way out is the OK button, handled by DeleteConfirmListener.
	    builder.setCancelable(false);
	    builder.show();
	}
	
	private void printFavoriteList(WallpaperInfo peperInfo) {
		onFilterSaved();
	}
	
	/**
	 * Builds one strip cell per filter entry: a RelativeLayout stacking the thumbnail, a
	 * GPUImageView, a spinner, the filter name and a hidden checkmark. It records them in the
	 * static arrays at the same index, then marks the selection and starts the crop image load.
	 */
	private void createFilterListLayout(Bitmap bitmap, String path) {
		AppUtils.logDebug("solrezo", "createFilterlistLayout");
		
        for (int i = 0; i < filterMap.names.size(); ++i) {
        	Resources r = getResources();
			float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			float px3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			float px4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			
			// Horizontal padding of 10+5+5+10 = 30 dp is removed before splitting the width by
			// 4.4, so about four and a half cells fit on screen.
			int sumSpacing = (int) (px1 + px2 + px3 + px4);
			int filterRoughSize = AppUtils.getWindowSize(getApplicationContext()).x - sumSpacing;
			// For example, a 1080 px screen at density 3.0 leaves 1080 − 90 = 990 px, so cells are
			// (int)(990/4.4) = 225 px wide and (int)(225 × 1.77) = 398 px high.
			int filterItemWidth = (int)(filterRoughSize / 4.4f);
 
        	final ImageView thumb = new ImageView(this);
            
            thumb.setLayoutParams(new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77)));
            if(deviceType.equals("qhd_device")) {
            	thumb.setLayoutParams(new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77)));
            }
            LinearLayout.LayoutParams thumbParam = (LinearLayout.LayoutParams) thumb.getLayoutParams();
            thumbParam.rightMargin = (int)getResources().getDimension(R.dimen.recommendbox_margin);
            thumb.setLayoutParams(thumbParam);
        	
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundColor(0xff666666);
            // Each click listener carries its own index i, which is the filter position it
            // selects.
            thumb.setOnClickListener(new FilterClickListener(this, i));
			
			thumb.setOnTouchListener(new FilterTouchListener(this));
            
            LinearLayout fView = new LinearLayout(this);	// thumbnail + GPUImageView + progress + text + select icon
            
            LinearLayout.LayoutParams finalParam = new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77));
            if(deviceType.equals("qhd_device")) {
            	finalParam = new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77));
            }
            finalParam.rightMargin = (int)getResources().getDimension(R.dimen.recommendbox_margin);
            
            fView.setLayoutParams(finalParam);
            
            // The children below are added in z-order: the thumbnail at the bottom, then the GPU
            // view over it, the spinner, the label, and the checkmark on top.
            final RelativeLayout fullView = new RelativeLayout(this);
            RelativeLayout.LayoutParams fullViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fullView.addView(thumb);
            filterImageViews[i] = thumb;
            
            GPUImageView gpuView = new GPUImageView(this);
            
            gpuView.setLayoutParams(new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77)));
            if(deviceType.equals("qhd_device")) {
            	gpuView.setLayoutParams(new LinearLayout.LayoutParams(filterItemWidth, (int) (filterItemWidth * 1.77)));
            }
        	
            LinearLayout.LayoutParams gpuParam = (LinearLayout.LayoutParams) gpuView.getLayoutParams();
            gpuParam.rightMargin = (int)getResources().getDimension(R.dimen.recommendbox_margin);
            gpuView.setLayoutParams(gpuParam);
            gpuView.setBackgroundColor(0xff666666);
            gpuView.setClickable(false);
        	fullView.addView(gpuView);
        	filterGpuImageViews[i] = gpuView;
        	
        	// Plain bitmap.
        	Bitmap plainBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        	// A 10x10 bitmap in the same grey as the cell background, so each cell looks uniformly
        	// grey until a real image is set.
        	plainBitmap.eraseColor(0xff666666);
            thumb.setImageBitmap(plainBitmap);
            gpuView.setImage(plainBitmap);
            
            ProgressBar progress = new ProgressBar(this);
			float px5 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
			float px6 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
			float px7 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			float px8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
			
			progress.setLayoutParams(new RelativeLayout.LayoutParams((int)px5, (int)px6));
			RelativeLayout.LayoutParams finalParam3 = (RelativeLayout.LayoutParams)progress.getLayoutParams();
            finalParam3.topMargin = (int)px8;
            finalParam3.rightMargin = (int)px7;
            finalParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
            progress.setLayoutParams(finalParam3);
            progress.setClickable(false);
            
            fullView.addView(progress);
            filterProgressBars[i] = progress;
        	
            TextView text = new TextView(this);
			float px9 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
			float px10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			float px11 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
			
			text.setLayoutParams(new RelativeLayout.LayoutParams((int)thumbParam.width, (int)px9));
            RelativeLayout.LayoutParams finalParam2 = (RelativeLayout.LayoutParams)text.getLayoutParams();
            finalParam2.topMargin = (int)px11;
            finalParam2.leftMargin = (int)px10;
            finalParam2.rightMargin = (int)px10;
            finalParam2.bottomMargin = (int)px10;
            text.setLayoutParams(finalParam2);
            
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.LTGRAY);
            text.setBackgroundColor(0xff555555);
            // The label comes from filterMap.names at the same index, so each cell's name matches
            // the filter it applies.
            text.setText((CharSequence) filterMap.names.get(i));
            
            fullView.addView(text);
            
            ImageView selectIconImage = new ImageView(this);
			float px12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
			float px13 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
			float px14 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			float px15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
			
			selectIconImage.setLayoutParams(new RelativeLayout.LayoutParams((int)px12, (int)px13));
			RelativeLayout.LayoutParams finalParam6 = (RelativeLayout.LayoutParams)selectIconImage.getLayoutParams();
			finalParam6.topMargin = (int)px15;
			finalParam6.rightMargin = (int)px14;
			finalParam6.addRule(RelativeLayout.CENTER_IN_PARENT);
			selectIconImage.setLayoutParams(finalParam6);
			selectIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			selectIconImage.setBackgroundResource(R.drawable.checkmark_alt);
			// Hidden by default; updateFilterSelection shows only the one at currentPosition.
			selectIconImage.setVisibility(View.GONE);
			filterCheckmarks[i] = selectIconImage;
            fullView.addView(selectIconImage);
            
            filterLayouts[i] = fullView;
            
            fView.addView(fullView, fullViewParam);
            
            // Every cell goes into the single row found in initViews.
            filterLayoutRows[0].addView(fView);
        }
        
		// Needs the checkmarks created above; calling it before the loop would read empty array
		// slots.
		updateFilterSelection();
		
		loadCrop360Image();
	}
	
	/**
	 * Picks the crop URL by device class: "sd_device" and "hd_device" use getCropUrl, while
	 * "fullhd_device", "qhd_device" and any other value use getLargeCropUrl. Throws
	 * IndexOutOfBoundsException if detailList is empty.
	 */
	private void loadCrop360Image() {
		String path;
		if(deviceType.equals("sd_device")) {
			path = ((WallpaperInfo)detailList.get(0)).getCropUrl();
		}
		else if(deviceType.equals("hd_device")) {
			path = ((WallpaperInfo)detailList.get(0)).getCropUrl();
		}
		else if(deviceType.equals("fullhd_device")) {
			path = ((WallpaperInfo)detailList.get(0)).getLargeCropUrl();
		}
		else {	// qhd_device & others
			path = ((WallpaperInfo)detailList.get(0)).getLargeCropUrl();
		}
		
		AppUtils.logDebug("solrezo", "crop360 : " + path);
		
		// Loads into crop360Image with displayOptions; Crop360Callback is handed to the loader for
		// this request.
		imageLoader.a(path, crop360Image, displayOptions, new Crop360Callback(this));
	}
	
	/**
	 * Chooses how strip thumbnails get their filters from filterMode. Modes 1 and 5 work through
	 * every cell on the calling thread, which touches views and so must be the UI thread. Modes 2,
	 * 3 and 4 start a helper thread. Any other value does nothing.
	 */
	final void applyFilters(Bitmap sampleNormalThumb, String path){
		if(filterMode == 1) {
			int i=0;
            int j=0;
            
            while(i < filterMap.names.size()) {
            	// i and j always advance together, so cell i gets filter i.
            	GPUImageView plain = filterGpuImageViews[j];
            	ImageView thumb = filterImageViews[j];
            	plain.setImage(sampleNormalThumb);
            	applyFilterToView(i, plain, sampleNormalThumb, null, thumb);
            	
            	filterProgressBars[j].setVisibility(View.GONE);
            	++i;
            	++j;
            }
		}
		else if(filterMode == 2) {
			// The shared strip spinner is shown here; the filter thread runs and this method
			// returns at once.
			filterLoadingProgress.setVisibility(View.VISIBLE);
			
			FilterRunnable filterRunnable = new FilterRunnable(this, sampleNormalThumb);
			FilterThread filterThread = new FilterThread(this, filterRunnable);
			filterThread.start();
            
            AppUtils.printLog("solrezo", "q pass-99");
		}
		else if(filterMode == 3) {
			// Same pattern as mode 2, but with ThumbnailRunnable and ThumbnailThread (the default,
			// since filterMode starts at 3).
			filterLoadingProgress.setVisibility(View.VISIBLE);
			
			ThumbnailRunnable thumbnailRunnable = new ThumbnailRunnable(this, sampleNormalThumb);
			ThumbnailThread thumbThread = new ThumbnailThread(this, thumbnailRunnable);
			thumbThread.start();
			
			AppUtils.printLog("solrezo", "q pass-99");
		}
		else if(filterMode == 4) {
			// Only the activity is passed; no thumbnail bitmap goes to this thread.
			ApplyFilterThread applyFilterThread = new ApplyFilterThread(this);
			applyFilterThread.start();
		}
		else if(filterMode == 5) {
			// Mode 5 sets every cell synchronously like mode 1 but leaves the per-cell spinners
			// alone, then starts FinishFilterThread.
			filterLoadingProgress.setVisibility(View.VISIBLE);
			
			int i=0;
            while(i < filterMap.names.size()) {
            	GPUImageView plain = filterGpuImageViews[i];
            	ImageView thumb = filterImageViews[i];
            	plain.setImage(sampleNormalThumb);
            	applyFilterToView(i, plain, sampleNormalThumb, null, thumb);
				++i;
            }
            
            AppUtils.printLog("solrezo", "q pass-R1");
            
            // Started only after the loop has set a filter on every cell.
            new FinishFilterThread(this).start();
		}
	}
	
	/**
	 * Sets only the filter of gpuView, looked up by position in filterMap. The ORIGINAL value gets
	 * a plain ag instance, and any other value is built through a_2.a with the application
	 * context.
	 */
	final void applyFilterToView(int position, GPUImageView gpuView, Bitmap sampleNormalThumb, String realPath, ImageView thumbImageView) {
		try {
			aa gpuFilter = (aa) filterMap.filters.get(position);
			
			if(gpuFilter != aa.ORIGINAL) {
				gpuView.setFilter(a_2.a(getApplicationContext(), gpuFilter));
			}
			else {
				gpuView.setFilter(new ag());
			}
		} catch (OutOfMemoryError e) {
			// Errors are logged and swallowed, so a failing cell keeps its previous filter and the
			// loop in applyFilters carries on.
			e.printStackTrace();
			AppUtils.printLog("solrezo", "error - GPUImage fail. - OutOfMemory");
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.printLog("solrezo", "error - GPUImage fail.");
		}
	}
	
	/**
	 * Uses the shared main gpuImageView, so calling it replaces the main preview image and filter
	 * before copying the rendered result into previewImageView.
	 */
	private void applyFilterToPreview(int position, ImageView previewImageView, Bitmap sampleNormalThumb, String realPath) {
		GPUImageView gpuView = gpuImageView;
		gpuView.setImage(sampleNormalThumb);
		
		aa gpuFilter = (aa) filterMap.filters.get(position);
		
		if(gpuFilter != aa.ORIGINAL) {
			gpuView.setFilter(a_2.a(getApplicationContext(), gpuFilter));
		}
		else {
			gpuView.setFilter(new ag());
		}
		
		AppUtils.printLog("solrezo", "test : " + position);
		// The bitmap returned by getImage is what the ImageView shows; its size is logged for
		// checking.
		Bitmap preview_ara = gpuView.getImage();
		
		AppUtils.printLog("solrezo", "tested : " + position + " - width : " + preview_ara.getWidth() + ", height : " + preview_ara.getHeight());
		previewImageView.setImageBitmap(preview_ara);
	}
    
    /**
     * Reads the "_data" column of the first row, assuming the query returns a cursor with at least
     * one row; moveToNext moves to that first row.
     */
    public String getPathFromUri(Uri contentUri) {
    	Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
    	cursor.moveToNext(); 
    	String path = cursor.getString(cursor.getColumnIndex("_data"));
    	cursor.close();
    	return path;
    }
	
	/** Create a File for saving an image (type 1) or video (type 2) */
   private static File getOutputMediaFile(int type){
       // Makes a "WallpapersQHD_Temp" folder under the public Pictures directory if needed, and
       // returns null when it cannot be created.
       File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                 Environment.DIRECTORY_PICTURES), "WallpapersQHD_Temp");

       // Create the storage directory if it does not exist
       if (! mediaStorageDir.exists()){
           if (! mediaStorageDir.mkdirs()){
               Log.d("MyCameraApp", "failed to create directory");
               return null;
           }
       }

       // Create a media file name
       File mediaFile = null;
       // Names have one-second resolution, so two calls in the same second for the same type
       // return the same file. Types other than 1 and 2 return null.
       String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
       if (type == 1){
           mediaFile = new File(mediaStorageDir.getPath() + File.separator +
           "IMG_"+ timeStamp + ".jpg");
       } else if(type == 2) {
           mediaFile = new File(mediaStorageDir.getPath() + File.separator +
           "VID_"+ timeStamp + ".mp4");
       }

       return mediaFile;
   }
	
	/**
	 * Shows the checkmark only at currentPosition and hides every other one. Needs
	 * createFilterListLayout to have filled filterCheckmarks first.
	 */
	final void updateFilterSelection() {
		for(int i = 0; i < filterMap.names.size(); ++i) {
			final ImageView checkmark = filterCheckmarks[i];
			if(i == currentPosition) {
				// show the checkmark on the selected filter.
				checkmark.setVisibility(View.VISIBLE);
			}
			else {
				checkmark.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True when the image's bytes, plus the native heap already allocated, plus a reserve of max(4
	 * MiB, a tenth of maxMemory) stay below the runtime's max heap.
	 */
	public static boolean hasEnoughMemory(long width, long height, int bytesPerPixel) {
		// For example, a 1440x2560 image at 3 bytes per pixel needs 11,059,200 bytes (about 10.5
		// MiB). With 20 MiB allocated and a 256 MiB max heap, the reserve is 25.6 MiB, so the
		// total of about 56 MiB passes.
		long imageSize = width * height * bytesPerPixel;
		long availableMemoryData = Debug.getNativeHeapAllocatedSize();
		// reserve at least 4 MB or a tenth of the max heap
		long availableMemoryNeeded = (long) Math.max(4.194304E06, Runtime.getRuntime().maxMemory() * 0.1);
		
		long totalAvailability = imageSize + availableMemoryData + availableMemoryNeeded;
		AppUtils.printLog("solrezo", "Image Q Size : " + (totalAvailability / (1024*1024)) + " MB, RunTimeMaxMemory : " + Runtime.getRuntime().maxMemory() / (1024*1024) + " MB");
		
		return (totalAvailability < Runtime.getRuntime().maxMemory());
	}
	
	/**
	 * Decodes the file into previewBitmap, hands it to gpuImageView and reapplies the selected
	 * filter. The first call decodes at full quality and falls back to coarser decodes on
	 * OutOfMemoryError; a call with lowMemory true starts from the step after lowMemoryLevel. A
	 * null path skips decoding but still reapplies the filter.
	 */
	private void loadPreviewBitmap(String path, boolean lowMemory) {
		if (path != null) {
			// The previous preview is freed first, so a failed decode leaves previewBitmap null
			// and the null branch below runs.
			if (previewBitmap != null) {
				previewBitmap.recycle();
				previewBitmap = null;
			}
			
			System.gc();
			
			// A bounds-only decode reads the dimensions and MIME type without allocating pixels;
			// they feed the memory check and the log.
			BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
    		
			int trueWidth = o.outWidth;
    		int trueHeight = o.outHeight;
    		String imageType = o.outMimeType;
    		AppUtils.printLog("solrezo", "real image - width : " + trueWidth + ", height : " + trueHeight);
    		
    		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
            activityManager.getMemoryInfo(mi);
            AppUtils.printLog("solrezo", "avali Memory : " + (mi.availMem / (1024*1024)) + " MB");
    		
            if(!hasEnoughMemory(trueWidth, trueHeight, 3)) {
            	AppUtils.printLog("solrezo", "Aborting bitmap load for avoiding memory crash");
            }
            
            // Normal quality: full-size default config first (level 1), then RGB_565 at sample 1
            // (level 2), then at sample 2 (level 3). Each fallback runs only when the previous
            // decode threw OutOfMemoryError.
            if(!lowMemory) {
            	try {
            		AppUtils.printLog("solrezo", "loading - bitmapPreview");
            		// With inSampleSize 1 and no preferred config, the decode is full size,
            		// typically ARGB_8888: 2160x3840 takes 33,177,600 bytes.
            		BitmapFactory.Options bo = new BitmapFactory.Options();
            		bo.inSampleSize = 1;
		            previewBitmap = BitmapFactory.decodeFile(path, bo);
		            this.lowMemoryLevel = 1;
		            AppUtils.printLog("solrezo", "loaded - bitmapPreview");
            	} catch (OutOfMemoryError oe) {
            		oe.printStackTrace();
            		AppUtils.printLog("solrezo", "OutOfMemory - bitmapPreview");
            		try {
            			AppUtils.printLog("solrezo", "modeLowMemory loading 1 - bitmapPreview");
            			
            			BitmapFactory.Options bo = new BitmapFactory.Options();
                		bo.inJustDecodeBounds = false;
    		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
    		        	bo.inDither = true;
    		            bo.inSampleSize = 1;
    		            previewBitmap = BitmapFactory.decodeFile(path, bo);
    		            this.lowMemoryLevel = 2;
    		            AppUtils.printLog("solrezo", "modeLowMemory loaded 1 - bitmapPreview");
    		            
    		            runOnUiThread(new LowMemoryRunnable1(this));
            		} catch(OutOfMemoryError oe2) {
            			oe2.printStackTrace();
            			AppUtils.printLog("solrezo", "OutOfMemory2 - bitmapPreview");
            			
            			try {
                			AppUtils.printLog("solrezo", "modeLowMemory loading 2 - bitmapPreview");
                			
                			// Sample size 2 halves each side and RGB_565 uses 2 bytes per pixel,
                			// so 2160x3840 becomes 1080x1920 at 4,147,200 bytes, an eighth of the
                			// full decode.
                			BitmapFactory.Options bo = new BitmapFactory.Options();
                    		bo.inJustDecodeBounds = false;
        		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
        		        	bo.inDither = true;
        		            bo.inSampleSize = 2;
        		            previewBitmap = BitmapFactory.decodeFile(path, bo);
        		            this.lowMemoryLevel = 3;
        		            AppUtils.printLog("solrezo", "modeLowMemory loaded 2 - bitmapPreview");
        		            
        		            runOnUiThread(new LowMemoryRunnable2(this));
                		}  catch(OutOfMemoryError oe3) {
                			oe3.printStackTrace();
                			AppUtils.printLog("solrezo", "OutOfMemory3 - bitmapPreview");
                		}
            		}
            	}
            } else {
            	// low memory.
            	if(lowMemoryLevel <= 1) {
            		// A low-memory retry from level 0 or 1 goes through RGB_565 at sample sizes 1,
            		// 2 and 3, stopping at the first that fits.
            		try {
            			AppUtils.printLog("solrezo", "modeLowMemory loading 1 - bitmapPreview");
            			
            			BitmapFactory.Options bo = new BitmapFactory.Options();
                		bo.inJustDecodeBounds = false;
    		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
    		        	bo.inDither = true;
    		            bo.inSampleSize = 1;
    		            previewBitmap = BitmapFactory.decodeFile(path, bo);
    		            this.lowMemoryLevel = 2;
    		            AppUtils.printLog("solrezo", "modeLowMemory loaded 1 - bitmapPreview");
    		            
    		            runOnUiThread(new LowMemoryRunnable3(this));
            		} catch(OutOfMemoryError oe2) {
            			oe2.printStackTrace();
            			AppUtils.printLog("solrezo", "OutOfMemory2 - bitmapPreview");
            			
            			try {
                			AppUtils.printLog("solrezo", "modeLowMemory loading 2 - bitmapPreview");
                			
                			BitmapFactory.Options bo = new BitmapFactory.Options();
                    		bo.inJustDecodeBounds = false;
        		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
        		        	bo.inDither = true;
        		            bo.inSampleSize = 2;
        		            previewBitmap = BitmapFactory.decodeFile(path, bo);
        		            this.lowMemoryLevel = 3;
        		            AppUtils.printLog("solrezo", "modeLowMemory loaded 2 - bitmapPreview");
        		            
        		            runOnUiThread(new LowMemoryRunnable4(this));
                		}  catch(OutOfMemoryError oe3) {
                			oe3.printStackTrace();
                			AppUtils.printLog("solrezo", "OutOfMemory3 - bitmapPreview");
                			
                			try {
                    			AppUtils.printLog("solrezo", "modeLowMemory loading 3 - bitmapPreview");
                    			
                    			BitmapFactory.Options bo = new BitmapFactory.Options();
                        		bo.inJustDecodeBounds = false;
            		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
            		        	bo.inDither = true;
            		            bo.inSampleSize = 3;
            		            previewBitmap = BitmapFactory.decodeFile(path, bo);
            		            this.lowMemoryLevel = 4;
            		            AppUtils.printLog("solrezo", "modeLowMemory loaded 3 - bitmapPreview");
            		            
            		            runOnUiThread(new LowMemoryRunnable5(this));
                    		}  catch(OutOfMemoryError oe4) {
                    			oe4.printStackTrace();
                    			AppUtils.printLog("solrezo", "OutOfMemory4 - bitmapPreview");
                    		}
                		}
            		}
            	} else if(lowMemoryLevel == 2) {
            		// Level 2 already used sample 1, so the retry starts at sample 2 and falls
            		// back to 3.
            		try {
            			AppUtils.printLog("solrezo", "modeLowMemory loading 2 - bitmapPreview");
            			
            			BitmapFactory.Options bo = new BitmapFactory.Options();
                		bo.inJustDecodeBounds = false;
    		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
    		        	bo.inDither = true;
    		            bo.inSampleSize = 2;
    		            previewBitmap = BitmapFactory.decodeFile(path, bo);
    		            this.lowMemoryLevel = 3;
    		            AppUtils.printLog("solrezo", "modeLowMemory loaded 2 - bitmapPreview");
    		            
    		            runOnUiThread(new LowMemoryRunnable6(this));
            		}  catch(OutOfMemoryError oe3) {
            			oe3.printStackTrace();
            			AppUtils.printLog("solrezo", "OutOfMemory3 - bitmapPreview");
            			
            			try {
                			AppUtils.printLog("solrezo", "modeLowMemory loading 3 - bitmapPreview");
                			
                			BitmapFactory.Options bo = new BitmapFactory.Options();
                    		bo.inJustDecodeBounds = false;
        		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
        		        	bo.inDither = true;
        		            bo.inSampleSize = 3;
        		            previewBitmap = BitmapFactory.decodeFile(path, bo);
        		            this.lowMemoryLevel = 4;
        		            AppUtils.printLog("solrezo", "modeLowMemory loaded 3 - bitmapPreview");
        		            
        		            runOnUiThread(new LowMemoryRunnable7(this));
                		}  catch(OutOfMemoryError oe4) {
                			oe4.printStackTrace();
                			AppUtils.printLog("solrezo", "OutOfMemory4 - bitmapPreview");
                		}
            		}
            	} else if(lowMemoryLevel == 3) {
            		// Level 3 retries sample 2 once more, keeping the level at 3, before falling
            		// back to sample 3. A low-memory call at level 4 or above matches no branch
            		// and ends with a null preview.
            		try {
            			AppUtils.printLog("solrezo", "modeLowMemory loading 2 - bitmapPreview");
            			
            			BitmapFactory.Options bo = new BitmapFactory.Options();
                		bo.inJustDecodeBounds = false;
    		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
    		        	bo.inDither = true;
    		            bo.inSampleSize = 2;
    		            previewBitmap = BitmapFactory.decodeFile(path, bo);
    		            this.lowMemoryLevel = 3;
    		            AppUtils.printLog("solrezo", "modeLowMemory loaded 2 - bitmapPreview");
    		            
    		            runOnUiThread(new LowMemoryRunnable8(this));
            		}  catch(OutOfMemoryError oe3) {
            			oe3.printStackTrace();
            			AppUtils.printLog("solrezo", "OutOfMemory3 - bitmapPreview");
            			
            			try {
                			AppUtils.printLog("solrezo", "modeLowMemory loading 3 - bitmapPreview");
                			
                			BitmapFactory.Options bo = new BitmapFactory.Options();
                    		bo.inJustDecodeBounds = false;
        		            bo.inPreferredConfig = Bitmap.Config.RGB_565;
        		        	bo.inDither = true;
        		            bo.inSampleSize = 3;
        		            previewBitmap = BitmapFactory.decodeFile(path, bo);
        		            this.lowMemoryLevel = 4;
        		            AppUtils.printLog("solrezo", "modeLowMemory loaded 3 - bitmapPreview");
        		            
        		            runOnUiThread(new LowMemoryRunnable9(this));
                		}  catch(OutOfMemoryError oe4) {
                			oe3.printStackTrace();
                			AppUtils.printLog("solrezo", "OutOfMemory4 - bitmapPreview");
                		}
            		}
            	}
            }
			
			// Reached when every attempt failed or no branch applied: both preview views are
			// hidden and NullPreviewRunnable is posted to the UI thread.
			if (previewBitmap == null) {
				detailImage.setVisibility(View.GONE);
				gpuImageView.setVisibility(View.GONE);
				AppUtils.printLog("solrezo", "bitmapPreview is null");
				runOnUiThread(new NullPreviewRunnable(this));
				return;
			}
			// The main GPU view gets the decoded bitmap before the filter is reapplied, so the
			// filter renders on the new image.
			gpuImageView.setImage(previewBitmap);
		}
		
		// Reapplies the filter at currentPosition. Because applyFilter keeps the existing filter
		// when the class is unchanged, reloading with the same selection keeps the current
		// adjuster and its slider value.
		try {
			Context applicationContext = getApplicationContext();
			aa gpuFilter = (aa) filterMap.filters.get(currentPosition);
			applyFilter(gpuFilter != aa.ORIGINAL ?
					a_2.a(applicationContext, gpuFilter) :
					new ag());
			gpuImageView.requestRender();
		} catch (Exception exc) {
			AppUtils.printLog("solrezo", "Exception 9823948");
			runOnUiThread(new ExceptionRunnable(this));
		}
		
		// Ends by showing the GPU view in place of detailImage.
		detailImage.setVisibility(View.GONE);
		gpuImageView.setVisibility(View.VISIBLE);
	}
	
	private boolean isNotBlank(final String value) {
		return value != null && value.trim().length() != 0;
	}
	
	public void onFilterSaved() {
	}
	
	/**
	 * Sends the file as EXTRA_STREAM with an empty subject and text, then closes this screen right
	 * after starting the target.
	 */
	private void shareImage(String peperPath) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		
		String shareBody = "";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(peperPath)));
		sharingIntent.setType("image/*");
		startActivity(sharingIntent);
		finish();
	}
	
	public void onDownloadFinished(String filePath, String downloadDir) {
	}
	
	/**
	 * Releases bitmaps, cancels the three tasks and dismisses the dialog before the view tree is
	 * cleaned.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		// Clearing the set lets the same paths be handled again if a new instance reuses it.
		if (loadedSet != null) {
			loadedSet.clear();
		}
		
		if( solidColorBitmap != null ) {
			solidColorBitmap.recycle();
			solidColorBitmap = null;
		}
		
		if (imageLoadTask != null) {
			imageLoadTask.cancel(true);
			imageLoadTask = null;
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (cropTask != null) {
			cropTask.cancel(true);
			cropTask = null;
		}
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		// The static arrays are shared by all instances. They are cleared only when
		// filterLoadingProgress still refers to this activity's own view, so a newer instance that
		// has already reassigned them keeps its arrays.
		if (filterLoadingProgress != null && filterLoadingProgress == findViewById(R.id.loadingProgress3)) {
			filterImageViews = null;
			filterGpuImageViews = null;
			filterLayouts = null;
			filterProgressBars = null;
			filterBitmaps = null;
			filterLoadingProgress = null;
		}
		
		loadingProgress.setVisibility(View.GONE);
		downloadProgress.setVisibility(View.GONE);
		// Runs last, after the progress views above are hidden, on the whole decor view.
		ToolViewCleaner.cleanUp(getWindow().getDecorView());
		
		System.gc();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Routes the back key through finish(), so it plays the custom exit transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Lists every activity that handles the attach intent except those whose class name contains
	 * "com.android.contacts", in a titled dialog. An empty list gives a dialog with no rows.
	 */
	private void showShareChooser(Intent intent) {
		// Shows chooser excluding the contacts app
		
		List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
		List<ResolveInfo> targetedShareIntents = new ArrayList<ResolveInfo>();
		
		// Keeping the filtered ResolveInfo list lets the click listener map the tapped row back to
		// its activity.
		for(ResolveInfo comparedInfo : resolveInfoList) {
			if(!comparedInfo.activityInfo.name.contains("com.android.contacts")) {
				targetedShareIntents.add(comparedInfo);
			}
		}
		
		ShareChooserAdapter shareChooserAdapter = new ShareChooserAdapter(this, targetedShareIntents, getApplicationContext());
		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
		chooserBuilder.setTitle(getString(R.string.app_name));
		// The click listener gets the original intent, the filtered list and the adapter, so it
		// can target the chosen row's activity.
		chooserBuilder.setAdapter(shareChooserAdapter, new ShareChooserClickListener(this, 
																					intent, 
																					targetedShareIntents, 
																					shareChooserAdapter))
																					.create().show();
	}
	
	/**
	 * Keeps only contacts activities and launches the first match directly. The activity closes
	 * without the exit animation once the contacts activity returns. With no match, a toast is
	 * shown and the activity stays open.
	 */
	private void startContactsPicker(Intent intent) {
		// Opens the contacts app directly
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
        final List<ResolveInfo> targetedListIntents = new ArrayList<ResolveInfo>();
        
        for(ResolveInfo comparedInfo : resolveInfoList) {
        	if(comparedInfo.activityInfo.name.contains("com.android.contacts")) {
        		targetedListIntents.add(comparedInfo);
        	}
        }
        
        // No contacts activity resolved: a toast is shown and the activity stays open.
        if(targetedListIntents.size() == 0) {
        	AppUtils.showToast(getApplicationContext(), "Failed.");
        }
        else {
        	// Copies the intent and pins it to the first contacts activity in PackageManager's
        	// order, so no system chooser appears.
        	Intent mainIntent = new Intent(intent);
        	ActivityInfo targetedProfile = targetedListIntents.get(0).activityInfo;
        	mainIntent.setComponent(new ComponentName(targetedProfile.applicationInfo.packageName, targetedProfile.name));
        	
        	try {
        		// The result comes back to onActivityResult under requestContacts, which closes
        		// this activity.
        		startActivityForResult(mainIntent, requestContacts);
			} catch (Exception e) {
				e.printStackTrace();
				finishWithoutAnimation();
			}
        	
        	// The resolved list is cleared only here, on the path where a contacts activity was
        	// found.
        	resolveInfoList.clear();
        }
	}
}
