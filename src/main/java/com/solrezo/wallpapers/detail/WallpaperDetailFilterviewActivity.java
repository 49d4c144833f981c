/*
 * Shows one wallpaper full screen with a row of GPUImage filter thumbnails, then saves, shares or
 * hands the filtered picture to the wallpaper setter. onCreate binds the views and builds the
 * filter list. It then either paints a solid color, when the id holds a '#', or runs
 * DetailLoadTask to fetch, decode and parse the wallpaper's details. A worker thread finds or
 * downloads the image file and posts its path to cacheHandler, which loads the large preview into
 * gpuImageView and builds the thumbnail row. The next button runs saveFilteredImage on another
 * thread, and its result path reaches saveHandler, shareHandler or setWallpaperHandler depending
 * on the mode. selectedFilter, sourcePath, previewBitmap and the static per-filter view arrays are
 * shared by all these steps, so bindFilters must run before any of them index the arrays.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.ads.AdManager;
import com.solrezo.wallpapers.ads.CroppedImageCache;
import com.solrezo.wallpapers.ads.WallpaperShare;
import app.config.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.ImageCacheUtils;
import com.utils.ResponseParser;

import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.a.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.a.GPUImageFilterTools.FilterType;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import mobi.garlavel.view.DeterminateCircleProgress;

import crypto.util.ResponseDecoder;

/**
 * Implements the seek bar listener so the bar drives the strength of the active filter, and
 * GPUImage's save callback, which only logs the saved Uri.
 */
public class WallpaperDetailFilterviewActivity extends Activity
		implements SeekBar.OnSeekBarChangeListener, GPUImage.OnPictureSavedListener {
	private ScrollView detailScrollView;
	private ImageView solidImage;
	private ImageView detailImage;
	/**
	 * Receives the thumbnail-source bitmap in showCropImage but is hidden there; its scale type is
	 * also handed to the Volley request in loadCropImage.
	 */
	private ImageView crop360Image;

	private Activity activity;
	private Dialog loadingDialog;
	private WallpaperApplication wallpaperApp;
	/**
	 * Detail records parsed by DetailLoadTask. Every later step reads only index 0, so on the
	 * non-solid path the list must be non-empty before detailsReady lets the action buttons run.
	 */
	private ArrayList<WallpaperDetail> details;

	/**
	 * Created once in bindFilters and executed once from onCreate, since an AsyncTask instance can
	 * run only once; cancelTasks cancels it and sets it to null.
	 */
	private DetailLoadTask detailLoadTask;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Holds the items from the last parse; onDetailFetched copies them out with clone before use.
	 */
	private ResponseParser detailParser;

	/**
	 * Color bitmap built in solid mode; it is recycled in onDestroy.
	 */
	private Bitmap solidBitmap;

	/**
	 * First holds the raw server reply, then is overwritten with the decoded text that the parser
	 * reads.
	 */
	private String detailJson;

	/**
	 * Tier string from WallpaperUtils.getDeviceTier; this class compares it with "qhd_device",
	 * "sd_device", "hd_device" and "fullhd_device".
	 */
	private String deviceType;
	private Button backButton;
	private Button nextButton;

	/**
	 * Bundle key that carries the save mode from saveFilteredImage's worker thread to
	 * setWallpaperHandler, which passes it on as the set type.
	 */
	private final String EXTRA_SET_TYPE = "SET_TYPE";
	private final String imageMimeType = "image/*";

	private ProgressBar loadingProgress;
	/**
	 * Static, so this spinner is shared by every instance of the activity; each onCreate rebinds
	 * it through bindFilters.
	 */
	private static ProgressBar loadingProgress4;
	private LinearLayout loadingProgress4Layout;

	/**
	 * Large preview surface. Its GPUImage also produces the full-size filtered bitmap that
	 * saveFilteredImage writes, so the preview image and filter must match what the user chose
	 * when a save starts.
	 */
	private GPUImageView gpuImageView;
	private GPUImageFilter currentFilter;
	/**
	 * Adjusts the active filter from the seek bar; setFilter recreates it whenever it swaps in a
	 * filter of another class.
	 */
	private GPUImageFilterTools.FilterAdjuster filterTransformer;
	/**
	 * Per-filter views indexed by position in filterList. bindFilters allocates them and
	 * buildFilterList fills one slot per filter.
	 */
	private ImageView[] filterCheckmarks;
	/**
	 * Static, like the other per-filter arrays here, so they are shared across instances and
	 * replaced on every bindFilters call.
	 */
	private static ImageView[] filterImageViews;
	private static GPUImageView[] filterGpuViews;
	private static RelativeLayout[] filterLayouts;
	private static ProgressBar[] filterProgressBars;

	/**
	 * Holds one row, looked up by the resource name "filterLayout1"; buildFilterList appends every
	 * thumbnail cell to element 0.
	 */
	private LinearLayout[] filterRowLayouts;

	private LinearLayout filterListLayout;
	/**
	 * Parallel name and type lists. Position i in both is the filter shown in thumbnail cell i,
	 * and it is the value kept in selectedFilter.
	 */
	private static FilterList filterList;

	/**
	 * Set when the large preview cannot be decoded or its filter cannot be created; after that,
	 * thumbnail clicks are ignored.
	 */
	private boolean previewFailed = false;
	private boolean busy = false;

	/**
	 * Public mode numbers with the same values as modeFull and modeUse below.
	 */
	public static final int MODE_SAVE = 1;
	public static final int MODE_USE = 2;

	/**
	 * An id containing this character is treated as a color string rather than a wallpaper id,
	 * which switches the screen into solid mode.
	 */
	private static final String HEX_PREFIX = "#";
	/**
	 * Values matched against the tag_detail_type extra (default 1) and passed on as the save mode.
	 * At the end of saveFilteredImage, 0 routes the path to shareHandler, 1 to saveHandler, and 2
	 * or 3 to setWallpaperHandler.
	 */
	private final int modeCache = 0;
	private final int modeFull = 1;
	private final int modeUse = 2;
	private final int modeSet = 3;

	private final int requestCodeA = 1001;
	private final int requestCodeB = 1005;

	private LinearLayout filterListLayout_large;

	/**
	 * Interstitial rules. They are static and are overwritten from AppConfig in onCreate when
	 * pendingFlag2 is set. showAds starts false, so no interstitial is loaded unless the config
	 * enables it. With adFirstCount 1 and adEveryCount 6, saves number 1, 6, 12, 18 and so on
	 * qualify.
	 */
	private static boolean showAds = false;
	private static int adFirstCount = 1;
	private static int adEveryCount = 6;
	/**
	 * Limits showInterstitial to one display per activity instance.
	 */
	private boolean adShown = false;

	/**
	 * Reports to the caller with result code 12 and a "result" extra of "success" or "fail". It is
	 * "fail" unless a cached or downloaded image was shown, which clears resultFail.
	 */
	@Override
	public void finish() {
		Glide.get(activity).clearMemory();
		System.gc();
		Intent intent = new Intent();
		if (resultFail) {
			intent.putExtra("result", "fail");
		} else {
			intent.putExtra("result", "success");
		}
		// Result code 12 is the same for both outcomes, so callers must read the "result" extra to
		// learn which one occurred.
		setResult(12, intent);
		super.finish();
	}

	/**
	 * Closes without the setResult call in finish, so the caller gets no "result" extra; the
	 * save-complete dialog uses this path.
	 */
	public void finishActivity() {
		super.finish();
	}

	/**
	 * Creates and starts loading at most one interstitial per activity. Later calls return early
	 * while the first ad object exists, even if that ad failed to load.
	 */
	public void loadInterstitial() {
		if (interstitialAd != null) {
			return;
		}
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the ad only if it has finished loading at this moment; an ad that is still loading is
	 * skipped, not queued. AdPolicy is told before show, so its own counters include this display.
	 */
	public void showInterstitial() {
		if (interstitialAd == null) {
			return;
		}
		if (adShown) {
			return;
		}
		if (interstitialAd.isLoaded()) {
			AdPolicy.onInterstitialShown(getApplicationContext());
			interstitialAd.show();
			adShown = true;
		}
	}

	/**
	 * Order matters here. bindFilters must run before bindClicks, because it finds the buttons the
	 * listener is attached to. It must also run before any load, because it creates filterList,
	 * the per-filter arrays and detailLoadTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_filterview);
		System.gc();

		// When pendingFlag2 is not set, the static ad rules keep the values from a previous
		// instance or their defaults.
		if (AppConfig.pendingFlag2) {
			showAds = AppConfig.adAfterSaved;
			adFirstCount = AppConfig.adAfterSavedCount;
			adEveryCount = AppConfig.adAfterSavedCount2;
		}

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		deviceType = WallpaperUtils.getDeviceTier(getApplicationContext());

		activity = this;
		wallpaperApp = (WallpaperApplication) getApplication();
		wallpaperApp.addActivity(activity);

		ensureLoadingDialog();
		bindFilters();
		bindClicks();

		// Server settings must be loaded before DetailLoadTask builds its URL from
		// AppConfig.serverUrl.
		AppConfig.loadServerUrl(getApplicationContext());
		AppConfig.loadDataServer(getApplicationContext());

		// A missing id closes the screen at once. An id such as "#3366FF" is drawn as a solid
		// color. Any other id is fetched from the server, after applyScreenSizes has set the
		// resolution flags that loadWallpaperImage reads.
		wallpaperId = getDetailId();
		if (wallpaperId == null) {
			finish();
		} else if (wallpaperId.contains(HEX_PREFIX)) {
			isSolidMode = true;
			showSolidColor();
		} else {
			applyScreenSizes();
			WallpaperUtils.logDebug("wallpapers", "setWallpaperID : " + wallpaperId);
			detailLoadTask.execute(new String[0]);
		}
	}

	/**
	 * True when the id is a color; recordCount then skips counting, and the full-save file name
	 * drops the '#'.
	 */
	private boolean isSolidMode = false;

	/**
	 * Screen-height flags set in applyScreenSizes, which loadWallpaperImage and saveFilteredImage
	 * read to pick the image resolution and cache folder. They are nested: is4k implies isQhd,
	 * isWide and isFullHd.
	 */
	private boolean isFullHd = false;
	private boolean isWide = false;
	private boolean isQhd = false;
	private boolean is4k = false;

	/**
	 * Longest side, in pixels, of the bitmap the thumbnails are rendered from: 260 on phones and
	 * 300 on tablets.
	 */
	private int previewSize = 260;
	private int previewSizeSmall = 260;
	private int previewSizeLarge = 300;

	/**
	 * Sets the resolution flags from the real screen size. When the launch intent carries the
	 * image size, it also sizes detailImage to the screen width at the image's aspect ratio.
	 */
	private void applyScreenSizes() {
		Point screenSize = WallpaperUtils.getRealScreenSize(getApplicationContext());
		float screenWidth = screenSize.x;
		float screenHeight = screenSize.y;

		// The screen height picks which resolution of the wallpaper is loaded.
		if (screenHeight >= 1080) {
			isFullHd = true;
		} else {
			isFullHd = false;
		}
		// For a 1080x2400 screen, height 2400 passes the 1080, 1720 and 2360 limits but not 3640,
		// so isFullHd, isWide and isQhd are true and is4k is false.
		if (screenHeight >= 1720) {
			isWide = true;
		} else {
			isWide = false;
		}
		if (screenHeight >= 2360) {
			isQhd = true;
		} else {
			isQhd = false;
		}
		if (screenHeight >= 3640) {
			is4k = true;
		} else {
			is4k = false;
		}

		if (!is4k && !isQhd && !isWide) {
			previewSize = previewSizeSmall;
		}

		// On tablets, thumbnails get the larger source size and one more cell is rendered in the
		// first pass.
		if (WallpaperUtils.isTabletScreen(getApplicationContext())) {
			previewSize = previewSizeLarge;
		}
		if (WallpaperUtils.isTabletScreen(getApplicationContext())) {
			previewVisibleCount = previewVisibleCountLarge;
		}

		// Both extras must be present. They are parsed as floats, so a non-numeric value throws
		// NumberFormatException here.
		if ((getIntent().getStringExtra("tag_width") != null)
				&& (getIntent().getStringExtra("tag_height") != null)) {
			float orgW = Float.parseFloat(getIntent().getStringExtra(
					"tag_width"));
			float orgH = Float.parseFloat(getIntent()
					.getStringExtra("tag_height"));
			WallpaperUtils.logDebug("wallpapers", "before w : " + orgW + "__ h : " + orgH);
			float height;
			// Both branches give the same height: orgH scaled by screenWidth/orgW, with width -1
			// meaning match parent. For a 1080-pixel-wide screen and a 2560x1440 image, height is
			// 1440*1080/2560 = 607.5, stored as 607. Only the branch for images no wider than the
			// screen also sets FIT_CENTER.
			if (screenWidth < orgW) {
				height = orgH * (screenWidth / orgW);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-1, (int) height);
				params.topMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				params.leftMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				params.rightMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				detailImage.setLayoutParams(params);
				WallpaperUtils.logDebug("wallpapers", "resize!!!!");
			} else {
				detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				height = orgH * (screenWidth / orgW);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-1, (int) height);
				params.topMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				params.leftMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				params.rightMargin = (int) getResources().getDimension(
						R.dimen.magin_0);
				detailImage.setLayoutParams(params);
			}
			WallpaperUtils.logDebug("wallpapers", "after     w : " + orgW + "__ h : " + height);
		}
	}

	/**
	 * Names and types live in two lists that addFilter always fills together, so one index
	 * addresses both.
	 */
	private static class FilterList {
		public List<String> filterNames = new LinkedList<String>();
		public List<FilterType> filterTypes = new LinkedList<FilterType>();

		public void addFilter(String name, FilterType filter) {
			filterNames.add(name);
			filterTypes.add(filter);
		}
	}

	/**
	 * Runs on the UI thread and uses the message's what field directly as the percentage shown by
	 * the download circle.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downloadingProgress.setPercent(msg.what);
		}
	};

	/**
	 * Receives the local image path from loadWallpaperImage's worker, or null when nothing was
	 * found or downloaded. It hides every load indicator, then hands a real path to
	 * addLoadedImage, which starts the preview and thumbnails. It does nothing once the activity
	 * is finishing.
	 */
	private Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity.isFinishing()) {
				return;
			}
			String path = (String) msg.obj;
			// The sentinel "already saved" is not registered with CroppedImageCache.
			if ((path != null) && (path.equals("already saved"))) {
			} else if (path != null) {
				CroppedImageCache.genCropBigCacheSafely(activity, path);
			}
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (!activity.isFinishing())) {
				loadingDialog.dismiss();
			}

			loadingProgress.setVisibility(View.GONE);

			downloadingProgress.setVisibility(View.GONE);
			downloadingLayout.setVisibility(View.GONE);

			// A non-null path marks the outcome as success for finish and starts the preview.
			if (path != null) {
				resultFail = false;
				addLoadedImage(path);
			} else {
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
			}
		}
	};

	/**
	 * Final step of a modeFull save, run on the UI thread. msg.obj is the new file path, the
	 * sentinel "already saved" when the file already existed, or null when writing failed.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity.isFinishing()) {
				return;
			}
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (!activity.isFinishing())) {
				loadingDialog.dismiss();
			}
			loadingProgress.setVisibility(View.GONE);
			loadingProgress4.setVisibility(View.GONE);
			loadingProgress4Layout.setVisibility(View.GONE);

			downloadingProgress.setVisibility(View.GONE);
			downloadingLayout.setVisibility(View.GONE);

			String path = (String) msg.obj;
			if ((path != null) && (path.equals("already saved"))) {
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.already_saved));
			} else if (path != null) {

				// Both the broadcast and MediaScannerConnection ask the media scanner to index the
				// new file so gallery apps can list it; the scan callback does nothing.
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});

				// With nativeAdAfterSaved, a separate saved screen takes over and receives the id,
				// size, file path and work type; this activity is not closed here.
				if (AppConfig.nativeAdAfterSaved) {
					Intent intent = new Intent(activity, WallpaperDetailSavedActivity.class);
					intent.putExtra("tag_detail_id", getDetailId());

					// Solid colors have no detail record, so a fixed 960x960 size is passed
					// instead of the size from details.get(0).
					if (wallpaperId.contains(HEX_PREFIX)) {
						intent.putExtra("tag_width", "960");
						intent.putExtra("tag_height", "960");
					} else {
						intent.putExtra("tag_width", details.get(0).getImageWidth());
						intent.putExtra("tag_height", details.get(0).getImageHeight());
					}
					intent.putExtra("tag_savedfilepath", path);
					intent.putExtra("tag_imageworktype", "save");
					intent.putExtra("tag_backviewcount", "2");

					activity.startActivity(intent);
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							activity);
					alertDialog.setMessage(activity
							.getString(R.string.save_complete));
					alertDialog.setPositiveButton(activity
							.getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The interstitial, when enabled and loaded, is shown before
									// closing; finishActivity skips the result intent.
									Runnable r = new Runnable() {
										@Override
										public void run() {
											if (showAds) {
												showInterstitial();
											}
											finishActivity();
										}

									};
									runOnUiThread(r);
								}
							});
					alertDialog.setCancelable(false);
					alertDialog.show();
				}
			} else {
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.save_fail));
			}
		}
	};

	/**
	 * Handles mode 0. It indexes the file, then shareImage opens the share chooser and closes this
	 * activity.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity.isFinishing()) {
				return;
			}
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (!activity.isFinishing())) {
				loadingDialog.dismiss();
			}
			loadingProgress.setVisibility(View.GONE);
			loadingProgress4.setVisibility(View.GONE);
			loadingProgress4Layout.setVisibility(View.GONE);

			downloadingProgress.setVisibility(View.GONE);
			downloadingLayout.setVisibility(View.GONE);

			String path = (String) msg.obj;
			if (path != null) {
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				shareImage(path);
			} else {
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
			}
		}
	};

	/**
	 * Path and flag of the last file handed to WallpaperShare, read back by onActivityResult.
	 */
	String pendingFilePath = null;
	String pendingSetTag = null;

	/**
	 * Hands the written file to WallpaperShare with the mode stored by saveFilteredImage.
	 */
	private Handler setWallpaperHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity.isFinishing()) {
				return;
			}
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (!activity.isFinishing())) {
				loadingDialog.dismiss();
			}
			loadingProgress.setVisibility(View.GONE);
			loadingProgress4.setVisibility(View.GONE);
			loadingProgress4Layout.setVisibility(View.GONE);

			downloadingProgress.setVisibility(View.GONE);
			downloadingLayout.setVisibility(View.GONE);

			String path = (String) msg.obj;
			Bundle data = msg.getData();
			if (path != null) {
				if (data != null) {
					// The Bundle carries the save mode, 2 or 3, as the set type; the flag "2" is
					// passed through to WallpaperShare unchanged.
					setWallpaperFromPath(path, data.getInt(EXTRA_SET_TYPE), "2");
				}
			} else {
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
			}
		}
	};

	private boolean isFavorite(String id) {
		return DbHelper.isFavorite(getApplicationContext(), id);
	}

	private String getDetailId() {
		return getIntent().getStringExtra("tag_detail_id");
	}

	/**
	 * Reads the crop flag from the launch intent on every call, and only the exact string "true"
	 * enables it. The extra must be present, because equals is called on the value.
	 */
	private boolean isCropBigMode() {
		return getIntent().getStringExtra("tag_detail_cropbigmode").equals(
				"true");
	}

	/**
	 * Used when the server returns no detail for this id. It removes the favorite entry first,
	 * then shows a non-cancelable notice whose OK button closes the screen.
	 */
	private void showDeleteDialog() {
		DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(getString(R.string.detail_delete_imageinfo));
		alertDialog.setPositiveButton(getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	public void notifyResult(String result, String message) {
	}

	private String wallpaperId;
	DeterminateCircleProgress downloadingProgress;
	LinearLayout downloadingLayout;

	/**
	 * Synchronized list of paths already shown. addLoadedImage ignores a repeat of the same path,
	 * so a second delivery does not rebuild the thumbnail row.
	 */
	private List<String> loadedPaths = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * File behind the current preview. An unfiltered save copies it byte for byte, and the
	 * low-memory save retry decodes it again.
	 */
	private String sourcePath;

	private void onDetailReady(WallpaperDetail item) {
		onDataReady();
	}

	/**
	 * Fills filterList, finds every view the other methods use, and allocates the per-filter
	 * arrays. The order of the addFilter calls fixes each filter's index, so index 0, NORMAL with
	 * ORIGINAL, is the default selectedFilter.
	 */
	private void bindFilters() {
		filterList = new FilterList();
		filterList.addFilter("NORMAL", FilterType.ORIGINAL);
		filterList.addFilter("BRANNAN", FilterType.I_BRANNAN);
		filterList.addFilter("HEFE", FilterType.I_HEFE);
		filterList.addFilter("AMATORKA", FilterType.LOOKUP_AMATORKA);
		filterList.addFilter("LOMO", FilterType.I_LOMO);
		filterList.addFilter("XPROLL", FilterType.I_XPROII);
		filterList.addFilter("HUDSON", FilterType.I_HUDSON);
		filterList.addFilter("AMARO", FilterType.I_AMARO);
		filterList.addFilter("SHARPNESS", FilterType.SHARPEN);
		filterList.addFilter("TONECURVE", FilterType.TONE_CURVE);
		filterList.addFilter("VIGNETTE", FilterType.VIGNETTE);
		filterList.addFilter("SUTRO", FilterType.I_SUTRO);
		filterList.addFilter("EARLYBIRD", FilterType.I_EARLYBIRD);
		filterList.addFilter("NASHVILLE", FilterType.I_NASHVILLE);
		filterList.addFilter("SIERRA", FilterType.I_SIERRA);
		filterList.addFilter("WALDEN", FilterType.I_WALDEN);
		filterList.addFilter("VALENCIA", FilterType.I_VALENCIA);
		filterList.addFilter("RISE", FilterType.I_RISE);
		filterList.addFilter("1977", FilterType.I_1977);
		filterList.addFilter("MONOCHROME", FilterType.MONOCHROME);
		filterList.addFilter("GRAYSCALE", FilterType.GRAYSCALE);

		downloadingLayout = (LinearLayout) findViewById(R.id.downloadingProgressLayout);
		downloadingProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		loadingProgress4 = (ProgressBar) findViewById(R.id.loadingProgress4);
		loadingProgress4Layout = (LinearLayout) findViewById(R.id.loadingProgress4Layout);

		backButton = (Button) findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
		crop360Image = (ImageView) findViewById(R.id.crop360Image);
		detailImage = (ImageView) findViewById(R.id.detailImage);

		gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
		gpuImageView.setVisibility(View.GONE);
		gpuImageView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP);
		((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);

		filterListLayout = (LinearLayout) findViewById(R.id.filterListLayout);
		// Only one row is looked up, and its id comes from the name "filterLayout1".
		filterRowLayouts = new LinearLayout[1];
		for (int i = 0; i < filterRowLayouts.length; i++) {
			filterRowLayouts[i] = ((LinearLayout) findViewById(getResources()
					.getIdentifier("filterLayout" + (i + 1), "id",
							getPackageName())));
		}

		// Each array has 77 slots. buildFilterList fills only the first filterList size of them,
		// 21 with the filters added above.
		filterCheckmarks = new ImageView[77];
		filterImageViews = new ImageView[77];
		filterGpuViews = new GPUImageView[77];
		filterLayouts = new RelativeLayout[77];
		filterProgressBars = new ProgressBar[77];
		filterBitmaps = new Bitmap[77];

		filterLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress3);
		loadingProgress3Layout = (LinearLayout) findViewById(R.id.loadingProgress3Layout);

		setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
		setContactsButton = (Button) findViewById(R.id.detailSetContacts);
		saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);

		wallpaperIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
		wallpaperIcon2 = (ImageView) findViewById(R.id.setwallpaperIcon2);
		wallpaperIcon3 = (ImageView) findViewById(R.id.setwallpaperIcon3);
		// Korean locales get one icon set; all other locales get the English set.
		if (WallpaperUtils.isKoreanLanguage(getApplicationContext())) {
			wallpaperIcon1
					.setBackgroundResource(R.drawable.wallpaper1_icon);
			wallpaperIcon2
					.setBackgroundResource(R.drawable.wallpaper2_icon);
			wallpaperIcon3
					.setBackgroundResource(R.drawable.wallpaper3_icon);
		} else {
			wallpaperIcon1
					.setBackgroundResource(R.drawable.wallpaper1_icon_eng);
			wallpaperIcon2
					.setBackgroundResource(R.drawable.wallpaper2_icon_eng);
			wallpaperIcon3
					.setBackgroundResource(R.drawable.wallpaper3_icon_eng);
		}

		detailScrollView = (ScrollView) findViewById(R.id.detailScrollView);
		solidImage = (ImageView) findViewById(R.id.detailSolidImage);

		details = new ArrayList<WallpaperDetail>();
		detailParser = new ResponseParser();

		// The task object is created here for every launch but is executed only on the non-solid
		// path in onCreate.
		detailLoadTask = new DetailLoadTask();
	}

	/**
	 * Starts true, so finish reports "fail" unless an image became available. cacheHandler clears
	 * it on any non-null path, and loadWallpaperImage clears it when a cached file is found for
	 * use or set modes.
	 */
	private boolean resultFail = true;
	private ImageView wallpaperIcon1;
	private ImageView wallpaperIcon2;
	private ImageView wallpaperIcon3;
	private Button saveWallpaperButton;

	public void onDataReady() {
	}

	@Override
	public void onPictureSaved(Uri uri) {
		WallpaperUtils.logDebug("wallpapers", "Saved : " + uri.toString());
	}

	/**
	 * Replaces the preview filter only when none is set yet or the new one is of a different
	 * class; a null argument with a filter already set does nothing. A new FilterAdjuster is made
	 * so the seek bar controls the filter that is now active.
	 */
	private void setFilter(GPUImageFilter filter) {
		if ((currentFilter == null)
				|| ((filter != null) && (!currentFilter.getClass().equals(
						filter.getClass())))) {
			currentFilter = filter;
			gpuImageView.setFilter(currentFilter);

			filterTransformer = new GPUImageFilterTools.FilterAdjuster(currentFilter);
		}
	}

	/**
	 * Each seek bar move adjusts the active filter, when an adjuster exists, and then re-renders
	 * the preview.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (filterTransformer != null) {
			filterTransformer.adjust(progress);
		}
		gpuImageView.requestRender();
	}

	private void setImageUri(Uri uri) {
		gpuImageView.setImage(uri);
	}

	private Button setWallpaperButton;
	private Button setContactsButton;

	/**
	 * One listener serves back, next and the three action buttons. Back always closes the screen.
	 * Every other click first needs detailsReady, and only next starts an action, which is chosen
	 * by the tag_detail_type extra.
	 */
	private void bindClicks() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back) {
					finish();
				} else {
					// Before details arrive, online users are told to wait, while offline users
					// see the network message and the screen closes.
					if (!detailsReady) {
						if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
							WallpaperUtils.showToast(getApplicationContext(), getString(R.string.wait_dataloading));
						} else {
							WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
							finish();
						}
					} else if (v.getId() == R.id.next) {
						switch (getIntent().getIntExtra("tag_detail_type", 1)) {
						// Full saves are counted and require a network connection, even though the
						// write itself is local.
						case modeFull:
							if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
								recordCount("savedcount");

								saveFilteredImage(modeFull);
							} else {
								WallpaperUtils.showToast(getApplicationContext(),
										getString(R.string.network_error_msg));
							}
							break;
						// Use is counted once per id; set is not counted.
						case modeUse:
							recordCount("usedcount");
							startSave(modeUse);
							break;

						case modeSet:
							startSave(modeSet);
							break;
						default:
							break;
						}
					}
				}
			}
		};
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		setWallpaperButton.setOnClickListener(clickListener);
		setContactsButton.setOnClickListener(clickListener);
		saveWallpaperButton.setOnClickListener(clickListener);
	}

	/**
	 * Reports a use or save to the count API once per wallpaper id. The local record is written
	 * right after the request thread starts, not after it replies, so a failed request is not sent
	 * again for that id.
	 */
	private void recordCount(final String type) {
		if (isSolidMode) {
			return;
		}
		if (DbHelper.hasCountRecord(getApplicationContext(), wallpaperId)) {
			WallpaperUtils.logDebug("wallpapers", "이미 증가시킨 기록있음.");
			return;
		}
		// The request runs off the UI thread, and its reply is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String countSearchAPI = "http://dev.wallpapers.example/api/wallpapers/count.php?type="
						+ type + "&id=" + wallpaperId;
				String countApiResult = HttpClientUtils.sendCount(countSearchAPI);
				WallpaperUtils.logDebug("wallpapers", "countApiResult :" + countApiResult);
			}
		}).start();
		DbHelper.saveCountRecord(wallpaperApp, wallpaperId);
	}

	/**
	 * Same network check as the full-save path, without counting.
	 */
	private void startSave(final int mode) {
		if (!WallpaperUtils.isNetworkConnected(getApplicationContext())) {
			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
		} else {
			saveFilteredImage(mode);
		}
	}

	/**
	 * Hands a written file to WallpaperShare together with the set type, which is the save mode,
	 * and the flag.
	 */
	private void setWallpaperFromPath(String path, int type, String flag) {
		WallpaperUtils.logDebug("wallpapers", "setWallpaper filePath : " + path);
		System.gc();

		// Kept so onActivityResult can finish the job on a new WallpaperShare.
		pendingFilePath = path;
		pendingSetTag = flag;

		WallpaperShare.openImageWith(path, type, flag, activity);
	}

	/**
	 * Cancels and forgets the three AsyncTasks. A cancelled AsyncTask does not run onPostExecute,
	 * so none of their UI steps follow. The fields are set to null, so a second call does nothing.
	 */
	void cancelTasks() {
		if (detailLoadTask != null) {
			detailLoadTask.cancel(true);
			detailLoadTask = null;
		}

		if (filterBuildTask != null) {
			filterBuildTask.cancel(true);
			filterBuildTask = null;
		}

		if (filterPreviewTask != null) {
			filterPreviewTask.cancel(true);
			filterPreviewTask = null;
		}
	}

	/**
	 * Does no background work and only defers the rendering of the remaining thumbnails. When it
	 * completes, a short thread posts a message to filterRenderHandler whose what field is the
	 * task id, and that handler renders the cells from previewVisibleCount on.
	 */
	private class FilterPreviewTask extends AsyncTask<String, Void, String> {

		private final int taskId;
		private final Handler handler;

		public FilterPreviewTask(int taskId) {
			this.taskId = taskId;
			handler = new Handler();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			WallpaperUtils.logDebug("wallpapers", "doInBackground");
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			onFilterPreviewDone(result);
		}

		@Override
		protected void onProgressUpdate(Void[] progress) {
			onPreviewProgress(progress);
		}

		protected void onFilterPreviewDone(String result) {
			if (result.equals("OK")) {
				WallpaperUtils.logDebug("wallpapers", "q pass-3");
				final int what = taskId;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = filterRenderHandler.obtainMessage();
						msg.what = what;
						filterRenderHandler.sendMessage(msg);
					}
				}).start();
				WallpaperUtils.logDebug("wallpapers", "q pass-99");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreviewProgress(Void[] progress) {
		}
	}

	private FilterPreviewTask filterPreviewTask;

	/**
	 * Fetches the detail record for wallpaperId, decodes it with the application's secret key, and
	 * parses it. doInBackground returns a status string that onDetailFetched maps to the next
	 * step.
	 */
	private class DetailLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			WallpaperUtils.logDebug("wallpapers", "doInBackground");
			// Cleared on the worker thread, so clicks made during the fetch are answered with the
			// wait message.
			detailsReady = false;

			// The query carries lang=kor or lang=eng depending on the locale, then the id, then
			// maxcntrecommend=0.
			StringBuilder detailUrl = new StringBuilder();
			detailUrl.append(AppConfig.serverUrl);
			detailUrl.append("getdetail.php");
			if (WallpaperUtils.isKoreanLanguage(getApplicationContext())) {
				detailUrl.append("?lang=kor");
			} else {
				detailUrl.append("?lang=eng");
			}
			detailUrl.append("&id=" + wallpaperId);
			detailUrl.append("&maxcntrecommend=0");

			// The reply "error", or any reply containing "network_error", counts as a network
			// failure. Any other reply must both decode and parse to count as success.
			detailJson = HttpClientUtils.requestPostWithFallback(detailUrl.toString());
			if (detailJson.equals("error")) {
				return "network_error";
			}
			if (detailJson.contains("network_error")) {
				return "network_error";
			}
			// A decode failure gets its own status, but onDetailFetched treats it the same as a
			// parse error.
			try {
				detailJson = ResponseDecoder.decode(detailJson,
						wallpaperApp.getSecretKey());
			} catch (Exception e1) {
				e1.printStackTrace();
				return "decode_error";
			}
			if (detailParser.parseFullItems(detailJson)) {
				return "result_ok";
			}
			return "JSON_PARSER_ERROR";
		}

		@Override
		protected void onPostExecute(String result) {
			onDetailFetched(result);
		}

		@Override
		protected void onProgressUpdate(Void[] progress) {
			onFetchProgress(progress);
		}

		/**
		 * Dismisses the loading UI, then branches on the status. result_ok with items loads the
		 * image, and result_ok with no items shows the delete dialog. network_error shows a load
		 * or network toast, depending on connectivity, and closes. Every other status shows the
		 * JSON error toast and closes.
		 */
		protected void onDetailFetched(String result) {
			if ((loadingDialog != null) && (loadingDialog.isShowing())
					&& (!activity.isFinishing())) {
				loadingDialog.dismiss();
			}
			loadingProgress.setVisibility(View.GONE);
			if (result.equals("result_ok")) {
				// ArrayList.clone is shallow, so this list is separate from the parser's list but
				// shares its records.
				details = ((ArrayList<WallpaperDetail>) detailParser
						.getItems().clone());

				if (details.size() == 0) {
					showDeleteDialog();
					return;
				}
				onDetailReady(details.get(0));
				int detailType = getIntent().getIntExtra("tag_detail_type",
						1);
				// detailsReady is still set below even when the image load is skipped for lack of
				// a network.
				if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
					loadWallpaperImage(detailType);
				} else {
					WallpaperUtils.showToast(getApplicationContext(),
							getString(R.string.network_error_msg));
				}
				detailsReady = true;
			} else {
				if (result.equals("network_error")) {
					if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
						WallpaperUtils.showToast(getApplicationContext(),
								getString(R.string.fail_load_msg));
					} else {
						WallpaperUtils.showToast(getApplicationContext(),
								getString(R.string.network_error_msg));
					}
					finish();
				} else {
					WallpaperUtils.showToast(getApplicationContext(),
							getString(R.string.json_error_msg));

					finish();
				}
				WallpaperUtils.logDebug("wallpapers", "에러 발생 - " + result);

				detailsReady = false;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onFetchProgress(Void[] progress) {
		}
	}

	/**
	 * Gate for the action buttons: true after a successful parse, or straight away in solid mode.
	 */
	private boolean detailsReady = false;
	private boolean pendingLoad = false;

	/**
	 * Draws the color into a bitmap the screen's width, whose height is the screen height minus
	 * bars of 25, 48, 55 and 54 dp (182 dp in all). On a 1080x1920 screen at density 3 that is 546
	 * px, giving a 1080x1374 bitmap. Color.parseColor throws IllegalArgumentException for a string
	 * it does not recognize. RGB_565 uses half the memory of ARGB_8888 and has no alpha channel.
	 */
	private void showSolidColor() {
		detailsReady = true;
		detailScrollView.setVisibility(View.GONE);

		Resources r = getResources();
		// Unit 1 in applyDimension is dip, so each bar height scales with screen density.
		float logoHeight = TypedValue.applyDimension(1, 25.0F,
				r.getDisplayMetrics());
		float optionHeight = TypedValue.applyDimension(1, 48.0F,
				r.getDisplayMetrics());
		float seekHeight = TypedValue.applyDimension(1, 55.0F,
				r.getDisplayMetrics());
		float infoHeight = TypedValue.applyDimension(1, 54.0F,
				r.getDisplayMetrics());

		Point displayPoint = WallpaperUtils.getRealScreenSize(getApplicationContext());
		int width = displayPoint.x;
		int height = displayPoint.y;
		height -= (int) (logoHeight + optionHeight + seekHeight + infoHeight);

		solidBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		int color = Color.parseColor(wallpaperId);

		solidBitmap.eraseColor(color);
		solidImage.setImageBitmap(solidBitmap);

		WallpaperUtils.logDebug("wallpapers", "단색모드 - " + wallpaperId);
	}

	/**
	 * Finds or downloads the image file for details.get(0) on a worker thread and posts its path
	 * to cacheHandler. There are three branches: modeFull, use or set, and any other mode. Each
	 * picks a cache folder name and a URL, then a separate quality string for findCachedWallpaper.
	 * The folder and quality come from separate if-chains, so a change to one chain needs the
	 * matching change in the other.
	 */
	private void loadWallpaperImage(final int mode) {
		// View.VISIBLE is 0, so while a download shows its progress circle a second load is
		// refused.
		if (downloadingProgress.getVisibility() == 0) {
			return;
		}
		loadingProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cachedPath;

				// Worked example for a phone with a 1080x1920 screen (isFullHd and isWide).
				// modeFull picks folder SOLREZO_CACHED_WALLPAPERS_QHD_<id>, the 1920 image and
				// quality QHD. Use or set picks the FHD_ folder, the same 1920 image and quality
				// FULLHD.
				if ((mode != modeUse) && (mode != modeSet)) {
					if (mode == modeFull) {
						String folderName;
						String url;
						// The tablet branch applies only when AppConfig.enableUpLargeBigDevice is
						// also set. Compared with the phone branch, it takes the 2560 image for
						// wide screens and the 1920 image for Full HD screens.
						if (AppConfig.enableUpLargeBigDevice
								&& WallpaperUtils.isTabletScreen(getApplicationContext())) {
							if (is4k) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage2560Url();
							} else if (isQhd) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage2560Url();
							} else if (isWide) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage2560Url();
							} else if (isFullHd) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage1920Url();
							} else {
								folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage1920Url();
							}

							// Crop mode swaps in a center-crop URL and adds _CENTER to the folder
							// name. The quality string stays the same, because isCropBigMode is
							// passed to findCachedWallpaper on its own.
							if (isCropBigMode()) {
								if (is4k) {
									url = details.get(0).getImage1920CropUrl();
								} else if (isQhd) {
									url = details.get(0).getImage1920CropUrl();
								} else if (isWide) {
									url = details.get(0).getImage1920CropUrl();
								} else if (isFullHd) {
									url = details.get(0).getImage1280CropUrl();
								} else {
									url = details.get(0).getImage1280CropUrl();
								}
								folderName = folderName + "_CENTER";
							}
						} else {
							if (is4k) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage2560Url();
							} else if (isQhd) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage2560Url();
							} else if (isWide) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage1920Url();
							} else if (isFullHd) {
								folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage1280Url();
							} else {
								folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
										+ details.get(0).getWallpaperId();
								url = details.get(0).getImage1280Url();
							}

							if (isCropBigMode()) {
								if (is4k) {
									url = details.get(0).getImage1920CropUrl();
								} else if (isQhd) {
									url = details.get(0).getImage1920CropUrl();
								} else if (isWide) {
									url = details.get(0).getImage1280CropUrl();
								} else if (isFullHd) {
									url = details.get(0).getImage960CropUrl();
								} else {
									url = details.get(0).getImage960CropUrl();
								}
								folderName = folderName + "_CENTER";
							}
						}
						String qualityMode;
						if (AppConfig.enableUpLargeBigDevice
								&& WallpaperUtils.isTabletScreen(getApplicationContext())) {
							if (is4k) {
								qualityMode = "QHD";
							} else if (isQhd) {
								qualityMode = "QHD";
							} else if (isWide) {
								qualityMode = "QHD";
							} else if (isFullHd) {
								qualityMode = "QHD";
							} else {
								qualityMode = "FULLHD";
							}
						} else if (is4k) {
							qualityMode = "QHD";
						} else if (isQhd) {
							qualityMode = "QHD";
						} else if (isWide) {
							qualityMode = "QHD";
						} else if (isFullHd) {
							qualityMode = "FULLHD";
						} else {
							qualityMode = "FULLHD";
						}
						// A cached file skips the download. Otherwise the progress circle is
						// shown, and whatever downloadImage returns becomes the path, which
						// cacheHandler treats as a load error when it is null.
						cachedPath = WallpaperUtils.findCachedWallpaper(getApplicationContext(),
								isCropBigMode(), details.get(0).getWallpaperId(), qualityMode);
						if (cachedPath != null) {
							WallpaperUtils.logDebug("wallpapers", "캐시된 파일 발견 : " + cachedPath);
						} else {
							// The visibility changes go through runOnUiThread because this code
							// runs on the worker thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingProgress.setVisibility(View.GONE);
									downloadingProgress.setPercent(0);
									downloadingProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});
							cachedPath = ImageCacheUtils.downloadImage(
									getApplicationContext(), url,
									Integer.valueOf(9), folderName,
									progressHandler,
									downloadingProgress);
						}
					} else {
						String folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
								+ details.get(0).getWallpaperId();
						String url = details.get(0).getImage2560Url();
						if (isCropBigMode()) {
							url = details.get(0).getImage1920CropUrl();
							folderName = folderName + "_CENTER";
						}
						cachedPath = WallpaperUtils.findCachedWallpaper(
								getApplicationContext(), isCropBigMode(),
								details.get(0).getWallpaperId(), "QHD");
						if (cachedPath != null) {
							WallpaperUtils.logDebug("wallpapers", "캐시된 파일 발견 : " + cachedPath);
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingProgress.setVisibility(View.GONE);
									downloadingProgress.setPercent(0);
									downloadingProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});
							cachedPath = ImageCacheUtils.downloadImage(
									getApplicationContext(), url,
									Integer.valueOf(9), folderName,
									progressHandler,
									downloadingProgress);
						}
					}
				} else {
					// Use and set modes go one tier further than full saves, with a 4K folder and
					// 4K quality for the tallest screens.
					String folderName;
					String url;
					if (AppConfig.enableUpLargeBigDevice
							&& WallpaperUtils.isTabletScreen(getApplicationContext())) {
						if (is4k) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_4K_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage2560Url();
						} else if (isQhd) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_4K_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage2560Url();
						} else if (isWide) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1920Url();
						} else if (isFullHd) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1920Url();
						} else {
							folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1280Url();
						}
						if (isCropBigMode()) {
							if (is4k) {
								url = details.get(0).getImage2560CropUrl();
							} else if (isQhd) {
								url = details.get(0).getImage1920CropUrl();
							} else if (isWide) {
								url = details.get(0).getImage1920CropUrl();
							} else if (isFullHd) {
								url = details.get(0).getImage1280CropUrl();
							} else {
								url = details.get(0).getImage960CropUrl();
							}
							folderName = folderName + "_CENTER";
						}
					} else {
						if (is4k) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_4K_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage2560Url();
						} else if (isQhd) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage2560Url();
						} else if (isWide) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1920Url();
						} else if (isFullHd) {
							folderName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1280Url();
						} else {
							folderName = "SOLREZO_CACHED_WALLPAPERS_HD_"
									+ details.get(0).getWallpaperId();
							url = details.get(0).getImage1280Url();
						}
						if (isCropBigMode()) {
							if (is4k) {
								url = details.get(0).getImage2560CropUrl();
							} else if (isQhd) {
								url = details.get(0).getImage1920CropUrl();
							} else if (isWide) {
								url = details.get(0).getImage1280CropUrl();
							} else if (isFullHd) {
								url = details.get(0).getImage960CropUrl();
							} else {
								url = details.get(0).getImage960CropUrl();
							}
							folderName = folderName + "_CENTER";
						}
					}
					String qualityMode;
					if (AppConfig.enableUpLargeBigDevice
							&& WallpaperUtils.isTabletScreen(getApplicationContext())) {
						if (is4k) {
							qualityMode = "4K";
						} else if (isQhd) {
							qualityMode = "4K";
						} else if (isWide) {
							qualityMode = "QHD";
						} else if (isFullHd) {
							qualityMode = "FULLHD";
						} else {
							qualityMode = "FULLHD";
						}
					} else if (is4k) {
						qualityMode = "4K";
					} else if (isQhd) {
						qualityMode = "QHD";
					} else if (isWide) {
						qualityMode = "FULLHD";
					} else if (isFullHd) {
						qualityMode = "FULLHD";
					} else {
						qualityMode = "HD";
					}
					cachedPath = WallpaperUtils.findCachedWallpaper(getApplicationContext(),
							isCropBigMode(), details.get(0).getWallpaperId(), qualityMode);
					// Only this branch clears resultFail on the worker thread; the other branches
					// leave that to cacheHandler.
					if (cachedPath != null) {
						WallpaperUtils.logDebug("wallpapers", "캐시된 파일 발견 : " + cachedPath);
						resultFail = false;
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingProgress.setVisibility(View.GONE);
								downloadingProgress.setPercent(0);
								downloadingProgress.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.VISIBLE);
							}
						});
						cachedPath = ImageCacheUtils.downloadImage(
								getApplicationContext(), url,
								Integer.valueOf(9), folderName,
								progressHandler,
								downloadingProgress);
					}
				}
				// Always posts, with a path or null, so cacheHandler hides the indicators in every
				// case.
				Message msg = cacheHandler.obtainMessage();
				msg.obj = cachedPath;
				cacheHandler.sendMessage(msg);
			}
		}).start();
	}

	private int selectedFilter = 0;

	/**
	 * Runs on the UI thread from cacheHandler. loadPreview decodes the full file for the large
	 * view, then buildFilterList creates the thumbnail cells and starts their rendering.
	 */
	private void addLoadedImage(String path) {
		if (!loadedPaths.contains(path)) {
			loadedPaths.add(path);
			sourcePath = path;

			loadPreview(path, false);
			buildFilterList((Bitmap) null, path);
		}
	}

	/**
	 * Writes the image with the selected filter on a worker thread and posts the resulting path to
	 * the handler for the mode. Unfiltered saves copy sourcePath as it is. Filtered saves read the
	 * filtered bitmap back from gpuImageView and write it as JPEG. When memory runs out, they
	 * reload a smaller preview and retry at lower quality.
	 */
	private void saveFilteredImage(final int mode) {
		// Refuses to start while a download is showing its progress, which is when sourcePath is
		// not yet set.
		if (downloadingProgress.getVisibility() == 0) {
			return;
		}
		// Counts only full saves of real wallpapers while ads are on; AppConfig.saveCount is
		// static, so the count runs across screens. The ad is only loaded here; saveHandler's OK
		// button is what shows it.
		if ((mode == modeFull) && (!isSolidMode) && (showAds)) {
			AppConfig.saveCount += 1;
			if (((AppConfig.saveCount == adFirstCount)
					|| (AppConfig.saveCount % adEveryCount == 0))
					&& AdPolicy.canShowInterstitial(getApplicationContext())) {
				loadInterstitial();
			}
		}

		loadingProgress4.setVisibility(View.VISIBLE);
		loadingProgress4Layout.setVisibility(View.VISIBLE);
		System.gc();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				if ((mode != modeUse) && (mode != modeSet)) {
					if (mode == modeFull) {
						// The saved name is SOLREZO_WALLPAPERS_<id>, plus _CENTER in crop mode,
						// plus _FILTER_<NAME> for any filter but NORMAL. Id 123, cropped, with
						// HEFE gives SOLREZO_WALLPAPERS_123_CENTER_FILTER_HEFE.jpg.
						String fileName = "SOLREZO_WALLPAPERS_"
								+ (isSolidMode ? wallpaperId.replace(HEX_PREFIX, "") : details.get(0).getWallpaperId());
						if (isCropBigMode()) {
							fileName = fileName + "_CENTER";
						}
						// filterTypes and filterNames share an index, so selectedFilter gives both
						// the type test and the name suffix.
						if (filterList.filterTypes.get(selectedFilter) != FilterType.ORIGINAL) {
							fileName = fileName + "_FILTER_"
									+ filterList.filterNames.get(selectedFilter).toUpperCase();
						}
						String filePath = ImageCacheUtils.prepareCacheDir(getApplicationContext(),
								Integer.valueOf(2), fileName) + fileName + ".jpg";
						WallpaperUtils.logDebug("wallpapers", "PATH : " + filePath);
						File file = new File(filePath);
						// An existing file is not overwritten; the sentinel makes saveHandler show
						// the "already saved" message instead.
						if (file.exists()) {
							path = "already saved";
						} else {
							if (AppConfig.nativeAdAfterSaved) {
								AdManager.loadAds(getApplicationContext(), activity, true);
							}
							// Parent folders are created before either write path runs.
							file.getParentFile().mkdirs();
							if (filterList.filterTypes.get(selectedFilter) == FilterType.ORIGINAL) {
								if (sourcePath != null) {
									try {
										FileUtils.copyFile(new File(sourcePath),
												new File(file.getPath()));
										path = file.getPath();
									} catch (IOException e1) {
										e1.printStackTrace();
										WallpaperUtils.logDebug("wallpapers", "fail save file");
									}
								}
							} else {
								try {
									// getBitmapWithFilterApplied renders the current preview image
									// at its decoded size with the selected filter and returns a
									// new bitmap.
									Bitmap filtered = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
									writeJpeg(filtered, 95, file);
									path = file.getPath();
									WallpaperUtils.logDebug("wallpapers", "image saved (filterd) - width : "
											+ filtered.getWidth()
											+ ", height : "
											+ filtered.getHeight());
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file - OutOfMemory");
									WallpaperUtils.logDebug("wallpapers", "pass2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
									// Retry from a smaller low-memory preview.
									gpuImageView.setImage(Bitmap.createBitmap(10, 10,
											Bitmap.Config.ARGB_8888));
									// With lowMemory set, loadPreview decodes sourcePath again as
									// RGB_565 at a sample size chosen by memoryMode. The retry
									// therefore writes a smaller bitmap, at JPEG quality 85.
									loadPreview(sourcePath, true);
									try {
										writeJpeg(gpuImageView.getGPUImage().getBitmapWithFilterApplied(), 85, file);
										path = file.getPath();
										WallpaperUtils.logDebug("wallpapers", "pass2 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
									} catch (OutOfMemoryError e2) {
										e2.printStackTrace();
										WallpaperUtils.logDebug("wallpapers", "fail save file - OutOfMemory2");
									} catch (IOException e2) {
										e2.printStackTrace();
										WallpaperUtils.logDebug("wallpapers", "fail save file");
									}
								} catch (IOException e1) {
									e1.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file");
								} catch (Exception e1) {
									e1.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file");
								}
							}
							WallpaperUtils.logDebug("wallpapers", "saved : " + path);
						}
					} else {
						String fileName = "SOLREZO_WALLPAPERS_"
								+ details.get(0).getWallpaperId();
						if (isCropBigMode()) {
							fileName = fileName + "_CENTER";
						}
						if (filterList.filterTypes.get(selectedFilter) != FilterType.ORIGINAL) {
							String filteredName = fileName + "_FILTER_"
									+ filterList.filterNames.get(selectedFilter).toUpperCase();
						}
					}
				} else {
					// Use and set write into a cache folder using this if-chain, which has no
					// tablet branch, plus _CENTER and _FILTER_<NAME>. An existing file is reused
					// rather than reported. For example, a phone with a 1440x2560 screen, id 123,
					// crop off and GRAYSCALE gives
					// SOLREZO_CACHED_WALLPAPERS_QHD_123_FILTER_GRAYSCALE.jpg.
					String fileName;
					if (is4k) {
						fileName = "SOLREZO_CACHED_WALLPAPERS_4K_"
								+ details.get(0).getWallpaperId();
					} else if (isQhd) {
						fileName = "SOLREZO_CACHED_WALLPAPERS_QHD_"
								+ details.get(0).getWallpaperId();
					} else if (isWide) {
						fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
								+ details.get(0).getWallpaperId();
					} else if (isFullHd) {
						fileName = "SOLREZO_CACHED_WALLPAPERS_FHD_"
								+ details.get(0).getWallpaperId();
					} else {
						fileName = "SOLREZO_CACHED_WALLPAPERS_HD_"
								+ details.get(0).getWallpaperId();
					}
					if (isCropBigMode()) {
						fileName = fileName + "_CENTER";
					}
					if (filterList.filterTypes.get(selectedFilter) != FilterType.ORIGINAL) {
						fileName = fileName + "_FILTER_"
								+ filterList.filterNames.get(selectedFilter).toUpperCase();
					}
					String filePath = ImageCacheUtils.prepareCacheDir(getApplicationContext(),
							Integer.valueOf(1), fileName) + fileName + ".jpg";
					WallpaperUtils.logDebug("wallpapers", "PATH : " + filePath);
					File file = new File(filePath);
					if (file.exists()) {
						path = file.getPath();
					} else {
						file.getParentFile().mkdirs();
						if (filterList.filterTypes.get(selectedFilter) == FilterType.ORIGINAL) {
							if (sourcePath != null) {
								try {
									FileUtils.copyFile(new File(sourcePath),
											new File(file.getPath()));
									path = file.getPath();
								} catch (IOException e1) {
									e1.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file");
								}
							}
						} else {
							// Up to three attempts: quality 95 from the current preview, then 90
							// and 85, each after loadPreview reloads a smaller preview.
							try {
								writeJpeg(gpuImageView.getGPUImage().getBitmapWithFilterApplied(), 95, file);
								path = file.getPath();
							} catch (OutOfMemoryError e1) {
								e1.printStackTrace();
								WallpaperUtils.logDebug("wallpapers", "fail save file - OutOfMemory");
								WallpaperUtils.logDebug("wallpapers", "pass2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
								gpuImageView.setImage(Bitmap.createBitmap(10, 10,
										Bitmap.Config.ARGB_8888));
								loadPreview(sourcePath, true);
								try {
									writeJpeg(gpuImageView.getGPUImage().getBitmapWithFilterApplied(), 90, file);
									path = file.getPath();
									WallpaperUtils.logDebug("wallpapers", "pass2 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
								} catch (OutOfMemoryError e2) {
									e2.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file - OutOfMemory2");
									WallpaperUtils.logDebug("wallpapers", "pass3 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
									gpuImageView.setImage(Bitmap.createBitmap(10, 10,
											Bitmap.Config.ARGB_8888));
									loadPreview(sourcePath, true);
									try {
										writeJpeg(gpuImageView.getGPUImage().getBitmapWithFilterApplied(), 85, file);
										path = file.getPath();
										WallpaperUtils.logDebug("wallpapers", "pass3 successed !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
									} catch (OutOfMemoryError e3) {
										e3.printStackTrace();
										WallpaperUtils.logDebug("wallpapers", "fail save file - OutOfMemory2");
									} catch (IOException e3) {
										e3.printStackTrace();
										WallpaperUtils.logDebug("wallpapers", "fail save file");
									}
								} catch (IOException e2) {
									e2.printStackTrace();
									WallpaperUtils.logDebug("wallpapers", "fail save file");
								}
							} catch (IOException e1) {
								e1.printStackTrace();
								WallpaperUtils.logDebug("wallpapers", "fail save file");
							} catch (Exception e1) {
								e1.printStackTrace();
								WallpaperUtils.logDebug("wallpapers", "fail save file");
							}
						}
					}
				}

				// Mode 1 goes to saveHandler and mode 0 to shareHandler. Any other mode goes to
				// setWallpaperHandler, with the mode in the message's Bundle.
				if (mode == modeFull) {
					Message msg = saveHandler.obtainMessage();
					msg.obj = path;
					saveHandler.sendMessage(msg);
				} else if (mode == 0) {
					Message msg = shareHandler.obtainMessage();
					msg.obj = path;
					shareHandler.sendMessage(msg);
				} else {
					Message msg = setWallpaperHandler.obtainMessage();
					msg.obj = path;
					Bundle data = new Bundle();
					data.putInt(EXTRA_SET_TYPE, mode);
					msg.setData(data);
					setWallpaperHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The stream is closed in finally, even when compress throws.
	 */
	private void writeJpeg(Bitmap bitmap, int quality, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	private void shareImage(String path) {
		Intent share = new Intent("android.intent.action.SEND");
		share.putExtra("android.intent.extra.SUBJECT", "");
		share.putExtra("android.intent.extra.TEXT", "");
		share.putExtra("android.intent.extra.STREAM",
				Uri.fromFile(new File(path)));
		share.setType("image/*");
		startActivity(share);
		finish();
	}

	/**
	 * Reads the favorites table and logs each entry's tags; a null list shows a toast instead.
	 */
	private void showFavorites() {
		ArrayList result = DbHelper.loadFavorites(getApplicationContext());
		if (result == null) {
			WallpaperUtils.showToast(getApplicationContext(), "Favorite 목록 조회 실패");
		} else {
			for (int i = 0; i < result.size(); i++) {
				WallpaperUtils.logDebug("wallpapers", "id : " + ((WallpaperInfo) result.get(i)).getTags());
			}
		}
	}

	/**
	 * Builds the dialog once. An outside touch does not close it, but a back-key cancel does, and
	 * that cancel closes the whole activity.
	 */
	private void ensureLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity);
			loadingDialog.getWindow().setGravity(17);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.requestWindowFeature(1);
			loadingDialog.setContentView(R.layout.loadingdialog);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Number of thumbnails rendered in the first pass. It is static, and applyScreenSizes sets it
	 * to the Large value on tablets. The cell width formula in buildFilterList also uses it, so
	 * changing it resizes the cells.
	 */
	private static int previewVisibleCount = 6;
	private static int previewVisibleCountLarge = 7;

	/**
	 * Cancels running tasks before finishing, so none of their onPostExecute steps run on a
	 * closing screen.
	 */
	@Override
	public void onBackPressed() {
		cancelTasks();

		finish();
	}

	/**
	 * Releases GPU and bitmap resources. Each remaining filter GPUImageView gets a 1x1 placeholder
	 * before its slot is set to null. The row and the whole window are passed to ViewRecycler, and
	 * the preview and solid bitmaps are recycled. sourceBitmap is only set to null.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		cancelTasks();

		Bitmap dummyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		try {
			// Slots may already be null, because previewMode 3 sets each GPU view slot to null
			// after reading it.
			if (filterGpuViews != null) {
				for (int i = 0; i < filterList.filterNames.size(); i++) {
					if (filterGpuViews[i] != null) {
						filterGpuViews[i].setImage(dummyBitmap);

						filterGpuViews[i] = null;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ViewRecycler.recycleViewTree(filterRowLayouts[0]);

		if (sourceBitmap != null) {

			sourceBitmap = null;
		}
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if (loadedPaths != null) {
			loadedPaths.clear();
		}
		if (solidBitmap != null) {
			solidBitmap.recycle();
			solidBitmap = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingProgress.setVisibility(View.GONE);
		loadingProgress4.setVisibility(View.GONE);
		loadingProgress4Layout.setVisibility(View.GONE);
		filterLoadingProgress.setVisibility(View.GONE);
		loadingProgress3Layout.setVisibility(View.GONE);
		downloadingProgress.setVisibility(View.GONE);
		downloadingLayout.setVisibility(View.GONE);

		ViewRecycler.recycleViewTree(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * The banner is resumed and paused in step with the activity.
	 */
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * The path and tag saved by setWallpaperFromPath are the only link between the launch and this
	 * result, so a fresh WallpaperShare gets them here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A new WallpaperShare is made for every result, whatever the request code;
		// handleSetResult receives the code and the id.
		WallpaperShare wallpaperSetter = new WallpaperShare();
		wallpaperSetter.savedFilePath = pendingFilePath;
		wallpaperSetter.backViewCount = pendingSetTag;
		wallpaperSetter.handleSetResult(requestCode, resultCode, intent, this,
				wallpaperId);
	}

	/**
	 * Like FilterPreviewTask, does no background work; its onPostExecute renders on the UI thread.
	 * It assigns each cell's filter and source image and reads the first previewVisibleCount
	 * results into their ImageViews. It then removes those GPU views and starts FilterPreviewTask
	 * 99 for the rest. It runs only when previewMode is 4.
	 */
	private class FilterBuildTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			filterLoadingProgress.setVisibility(View.VISIBLE);
			loadingProgress3Layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			WallpaperUtils.logDebug("wallpapers", "doInBackground");

			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			onFiltersBuilt(result);
		}

		@Override
		protected void onProgressUpdate(Void[] progress) {
			onBuildProgress(progress);
		}

		protected void onFiltersBuilt(String result) {
			if (result.equals("OK")) {
				filterLoadingProgress.setVisibility(View.VISIBLE);
				loadingProgress3Layout.setVisibility(View.VISIBLE);

				WallpaperUtils.logDebug("wallpapers", "q pass-0");
				for (int i = 0; i < filterList.filterNames.size(); i++) {
					GPUImageView gpuView = filterGpuViews[i];
					ImageView imageView = filterImageViews[i];

					imageView.setVisibility(View.GONE);

					if (i < previewVisibleCount) {
						gpuView.setVisibility(View.GONE);
					}

					applyFilterTo(i, gpuView, sourceBitmap, null,
							imageView);

					gpuView.setImage(sourceBitmap);

					filterBitmaps[i] = null;
				}
				for (int i = 0; i < filterList.filterNames.size(); i++) {
					GPUImageView gpuView = filterGpuViews[i];

					if (i < previewVisibleCount) {
						gpuView.setVisibility(View.VISIBLE);
					}
				}
				WallpaperUtils.logDebug("wallpapers", "q pass-2");
				for (int i = 0; i < previewVisibleCount; i++) {
					GPUImageView gpuView = filterGpuViews[i];
					ImageView imageView = filterImageViews[i];

					// Each readback renders the cell's filter over sourceBitmap. The bitmap is
					// held in filterBitmaps only until it is set on the ImageView.
					Bitmap resultBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
					WallpaperUtils.logDebug("wallpapers", "tested : " + i + " - width : "
							+ resultBitmap.getWidth() + ", height : "
							+ resultBitmap.getHeight());
					filterBitmaps[i] = resultBitmap;
				}

				WallpaperUtils.logDebug("wallpapers", "q pass-4");
				for (int i = 0; i < previewVisibleCount; i++) {
					ImageView imageView = filterImageViews[i];

					imageView.setVisibility(View.GONE);

					imageView.setImageBitmap(filterBitmaps[i]);

					filterBitmaps[i] = null;
					imageView.setVisibility(View.VISIBLE);

					filterGpuViews[i].setVisibility(View.GONE);
					// Removing the GPU view after its bitmap is copied leaves a plain ImageView in
					// the cell.
					filterLayouts[i].removeView(filterGpuViews[i]);
					filterProgressBars[i].setVisibility(View.GONE);
				}

				WallpaperUtils.logDebug("wallpapers", "q pass-11");

				if (filterPreviewTask != null) {
					filterPreviewTask.cancel(true);
					filterPreviewTask = null;
				}
				filterPreviewTask = new FilterPreviewTask(99);
				filterPreviewTask.execute(new String[0]);

				WallpaperUtils.logDebug("wallpapers", "q pass-99");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onBuildProgress(Void[] progress) {
		}
	}

	private static ProgressBar filterLoadingProgress;
	private LinearLayout loadingProgress3Layout;

	private FilterBuildTask filterBuildTask;

	private static Bitmap[] filterBitmaps;

	/**
	 * Adds one cell per filter to the row. Each cell is a RelativeLayout stacking an ImageView, a
	 * GPUImageView, a spinner, the name label and a hidden checkmark. The images start as a 10x10
	 * gray placeholder. At the end, loadPreviewBitmap(realPath) produces the thumbnail source and
	 * starts the rendering.
	 */
	private void buildFilterList(Bitmap source, String realPath) {
		WallpaperUtils.logDebug("wallpapers", "createFilterlistLayout");
		for (int i = 0; i < filterList.filterNames.size(); i++) {
			Resources r = getResources();
			float marginLeft = TypedValue.applyDimension(1, 10.0F, r.getDisplayMetrics());
			float spacingLeft = TypedValue.applyDimension(1, 5.0F, r.getDisplayMetrics());
			float spacingRight = TypedValue.applyDimension(1, 5.0F, r.getDisplayMetrics());
			float marginRight = TypedValue.applyDimension(1, 10.0F, r.getDisplayMetrics());

			// Cells are sized so that a little more than (visible count - 1) fit on screen.
			int cellWidth = (int) ((float) (WallpaperUtils.getRealScreenSize(getApplicationContext()).x
					- (int) (marginLeft + spacingLeft + spacingRight + marginRight))
					/ (float) (previewVisibleCount - 1.0D + 0.4D));
			// Worked example: a 1080-pixel-wide screen at density 3 with 6 visible cells. The
			// margins are 10+5+5+10 dp = 90 px, so (1080-90)/5.4 = 183.3, giving width 183. Height
			// is 183*1.77 = 323.9, stored as 323.
			int cellHeight = (int) (cellWidth * 1.77D);

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(cellWidth,
					cellHeight));
			if (deviceType.equals("qhd_device")) {
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						cellWidth, cellHeight));
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(-10066330);

			// index is captured so that each cell's click selects its own filter position.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks do nothing after a preview failure or on the filter already chosen.
					// Otherwise the checkmark moves and loadPreview(null) reapplies the filter to
					// the large preview without decoding the file again.
					if (previewFailed) {
						return;
					}
					if (selectedFilter == index) {
						return;
					}
					WallpaperUtils.logDebug("wallpapers", "filter change : " + index);
					System.gc();
					selectedFilter = index;
					updateFilterChecks();

					loadPreview(null, false);
				}
			});
			// Action 0 (down) tints the thumbnail, and up (1) or cancel (3) clears the tint.
			// Returning false lets the click listener still fire.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView touchedView = (ImageView) v;
					if (touchedView.getDrawable() == null) {
						return false;
					}
					if (event.getAction() == 0) {
						touchedView.getDrawable().setColorFilter(1157627903,
								PorterDuff.Mode.SRC_ATOP);
						touchedView.invalidate();
					} else if ((event.getAction() == 1)
							|| (event.getAction() == 3)) {
						touchedView.getDrawable().clearColorFilter();
						touchedView.invalidate();
					}
					return false;
				}
			});
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					cellWidth, cellHeight);
			if (deviceType.equals("qhd_device")) {
				lparams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
			}
			lparams.rightMargin = ((int) getResources().getDimension(
					R.dimen.recommendbox_margin));
			layout.setLayoutParams(lparams);

			RelativeLayout layout2 = new RelativeLayout(this);
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
					-1, -1);
			layout2.addView(imageView);
			filterImageViews[i] = imageView;

			GPUImageView filterGpuView = new GPUImageView(this);
			filterGpuView.setLayoutParams(new LinearLayout.LayoutParams(
					cellWidth, cellHeight));
			if (deviceType.equals("qhd_device")) {
				filterGpuView.setLayoutParams(new LinearLayout.LayoutParams(
						cellWidth, cellHeight));
			}
			LinearLayout.LayoutParams gparams = (LinearLayout.LayoutParams) filterGpuView
					.getLayoutParams();
			gparams.rightMargin = ((int) getResources().getDimension(
					R.dimen.recommendbox_margin));
			filterGpuView.setLayoutParams(gparams);
			filterGpuView.setBackgroundColor(-10066330);
			filterGpuView.setClickable(false);
			filterGpuView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP);
			layout2.addView(filterGpuView);
			filterGpuViews[i] = filterGpuView;

			Bitmap image = Bitmap
					.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			image.eraseColor(-10066330);
			imageView.setImageBitmap(image);
			filterGpuView.setImage(image);

			ProgressBar pb = new ProgressBar(this);
			float w = TypedValue.applyDimension(1, 32.0F, r.getDisplayMetrics());
			float h = TypedValue.applyDimension(1, 32.0F, r.getDisplayMetrics());
			float right = TypedValue.applyDimension(1, 5.0F, r.getDisplayMetrics());
			float top3 = TypedValue.applyDimension(1, 3.0F, r.getDisplayMetrics());
			pb.setLayoutParams(new RelativeLayout.LayoutParams((int) w, (int) h));

			RelativeLayout.LayoutParams pparams = (RelativeLayout.LayoutParams) pb
					.getLayoutParams();
			pparams.topMargin = ((int) top3);
			pparams.rightMargin = ((int) right);
			pparams.addRule(13);
			pb.setLayoutParams(pparams);
			pb.setClickable(false);
			layout2.addView(pb);
			filterProgressBars[i] = pb;

			TextView textView = new TextView(this);
			// The label takes the image cell's width and sits at the top of the cell.
			float width = params.width;
			float height = TypedValue.applyDimension(1, 15.0F, r.getDisplayMetrics());
			float margin = TypedValue.applyDimension(1, 1.0F, r.getDisplayMetrics());
			float top = TypedValue.applyDimension(1, 3.0F, r.getDisplayMetrics());
			textView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) width, (int) height));

			RelativeLayout.LayoutParams theParams = (RelativeLayout.LayoutParams) textView
					.getLayoutParams();
			theParams.topMargin = ((int) top);
			theParams.leftMargin = ((int) margin);
			theParams.rightMargin = ((int) margin);
			theParams.bottomMargin = ((int) margin);
			textView.setLayoutParams(theParams);

			if (WallpaperUtils.isLargeScreenLayout(getApplicationContext())) {
				textView.setTextSize(1, 10.0F);
			} else {
				textView.setTextSize(1, 8.0F);
			}
			textView.setGravity(17);
			textView.setTextColor(-3355444);
			textView.setBackgroundColor(-1152035499);
			textView.setText((CharSequence) filterList.filterNames.get(i));
			layout2.addView(textView);

			ImageView checkView = new ImageView(this);
			float checkWidth = TypedValue.applyDimension(1, 34.0F, r.getDisplayMetrics());
			float checkHeight = TypedValue.applyDimension(1, 34.0F, r.getDisplayMetrics());
			float checkRight = TypedValue.applyDimension(1, 5.0F, r.getDisplayMetrics());
			float checkTop = TypedValue.applyDimension(1, 3.0F, r.getDisplayMetrics());

			checkView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) checkWidth, (int) checkHeight));

			RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) checkView
					.getLayoutParams();
			cparams.topMargin = ((int) checkTop);
			cparams.rightMargin = ((int) checkRight);
			cparams.addRule(13);
			checkView.setLayoutParams(cparams);
			checkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			checkView.setBackgroundResource(R.drawable.checkmark_alt);
			checkView.setVisibility(View.GONE);
			filterCheckmarks[i] = checkView;
			layout2.addView(checkView);

			filterLayouts[i] = layout2;
			layout.addView(layout2, rparams);
			filterRowLayouts[0].addView(layout);
		}

		// Marks the selected filter, then decodes the thumbnail source, which triggers the
		// rendering.
		updateFilterChecks();
		loadPreviewBitmap(realPath);
	}

	/**
	 * Second pass for FilterBuildTask. It reads back every cell from previewVisibleCount onward,
	 * moves each bitmap to its ImageView and removes the cell's GPU view. After the loop it hides
	 * the row's spinner.
	 */
	private Handler filterRenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (int i = previewVisibleCount; i < filterList.filterNames.size(); i++) {
				GPUImageView filterGpuView = filterGpuViews[i];
				ImageView imageView = filterImageViews[i];

				Bitmap resultBitmap = filterGpuView.getGPUImage().getBitmapWithFilterApplied();
				WallpaperUtils.logDebug("wallpapers", "tested : " + i + " - width : "
						+ resultBitmap.getWidth() + ", height : "
						+ resultBitmap.getHeight());

				filterBitmaps[i] = resultBitmap;

				imageView.setVisibility(View.GONE);

				imageView.setImageBitmap(filterBitmaps[i]);

				filterBitmaps[i] = null;

				imageView.setVisibility(View.VISIBLE);
				filterGpuViews[i].setVisibility(View.GONE);
				filterLayouts[i].removeView(filterGpuViews[i]);
				filterProgressBars[i].setVisibility(View.GONE);
			}

			filterLoadingProgress.setVisibility(View.GONE);

			loadingProgress3Layout.setVisibility(View.GONE);

			WallpaperUtils.logDebug("wallpapers", "q pass-6");
		}
	};

	/**
	 * Sets the filter for thumbnail index on its GPUImageView. ORIGINAL gets a plain
	 * GPUImageFilter; other types come from GPUImageFilterTools. Errors, including running out of
	 * memory, are only logged, and the cell keeps its previous filter.
	 */
	private void applyFilterTo(int index, GPUImageView filterGpuView,
			Bitmap source, String realPath, ImageView imageView) {
		try {
			FilterType type = filterList.filterTypes.get(index);
			if (type == FilterType.ORIGINAL) {
				filterGpuView.setFilter(new GPUImageFilter());
			} else {
				filterGpuView.setFilter(GPUImageFilterTools.createFilterForType(getApplicationContext(), type));
			}
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			WallpaperUtils.logDebug("wallpapers", "error - GPUImage fail. - OutOfMemory");
		} catch (Exception e1) {
			e1.printStackTrace();
			WallpaperUtils.logDebug("wallpapers", "error - GPUImage fail.");
		}
	}

	/**
	 * Renders one filter synchronously through the main gpuImageView and shows the result in
	 * imageView. This replaces the large preview's image and filter, so the preview has to be set
	 * again afterwards.
	 */
	private void renderFilterTo(int index, ImageView imageView, Bitmap source,
			String realPath) {
		GPUImageView rendered = gpuImageView;
		rendered.setImage(source);

		FilterType type = filterList.filterTypes.get(index);
		if (type == FilterType.ORIGINAL) {
			rendered.setFilter(new GPUImageFilter());
		} else {
			rendered.setFilter(GPUImageFilterTools.createFilterForType(getApplicationContext(), type));
		}
		WallpaperUtils.logDebug("wallpapers", "test : " + index);
		Bitmap resultBitmap = rendered.getGPUImage().getBitmapWithFilterApplied();
		WallpaperUtils.logDebug("wallpapers", "tested : " + index + " - width : "
				+ resultBitmap.getWidth() + ", height : "
				+ resultBitmap.getHeight());

		imageView.setImageBitmap(resultBitmap);
	}

	/**
	 * Returns false for null or whitespace-only text such as "  ", and true otherwise.
	 */
	private boolean isNotBlank(String text) {
		if (text == null) {
			return false;
		}
		return text.trim().length() == 0 ? false : true;
	}

	/**
	 * Stores the bitmap in the media store under the title "Title" and returns the Uri parsed from
	 * the string that insertImage returns.
	 */
	public Uri handleUri(Bitmap bm) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		String path = MediaStore.Images.Media.insertImage(getContentResolver(),
				bm, "Title", null);

		return Uri.parse(path);
	}

	/**
	 * Reads the "_data" column of the first row returned for a content Uri.
	 */
	public String getPathFromUri(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		cursor.moveToNext();
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		cursor.close();
		return path;
	}

	/**
	 * Decodes the content at the Uri and re-encodes it as JPEG at quality 95; returns null when
	 * the stream cannot be opened or read.
	 */
	public byte[] readUriBytes(Uri contentUri) {
		byte[] bytes = null;
		try {
			InputStream in = getBaseContext().getContentResolver().openInputStream(contentUri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
			bytes = stream.toByteArray();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Builds, but does not create, a timestamped file in the WallpapersQHD_Temp folder under the
	 * public Pictures directory. Type 1 gives IMG_<timestamp>.jpg and type 2 gives
	 * VID_<timestamp>.mp4. Any other type, or a folder that cannot be made, gives null.
	 */
	private static File createMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"WallpapersQHD_Temp");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			if (type != 2)
				return null;
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		}

		return mediaFile;
	}

	/**
	 * Shows the checkmark only on the selectedFilter cell.
	 */
	private void updateFilterChecks() {
		for (int i = 0; i < filterList.filterNames.size(); i++) {
			ImageView checkMark = filterCheckmarks[i];
			if (i == selectedFilter) {
				checkMark.setVisibility(View.VISIBLE);
			} else {
				checkMark.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fixed at 3, which selects the two-pass rendering in renderAllFilters; 4 would route the work
	 * through FilterBuildTask instead.
	 */
	private int previewMode = 3;

	Bitmap previewBitmap;

	/**
	 * Records how the last preview was decoded: 1 full ARGB, 2 RGB_565, 3 RGB_565 at half size, 4
	 * RGB_565 at sample size 3. Low-memory reloads start from the step after the current value.
	 */
	private int memoryMode = 0;

	/**
	 * With a path, decodes the file into previewBitmap and sets it as the large preview; with
	 * null, only reapplies the selected filter to the image already shown. Normal loads try full
	 * ARGB, then RGB_565, then RGB_565 at half size. For a 2560x1440 image these need about 14.1
	 * MB, 7.0 MB and 1.8 MB.
	 */
	private void loadPreview(String realPath, boolean lowMemory) {
		if (realPath != null) {
			if (previewBitmap != null) {
				previewBitmap.recycle();
				previewBitmap = null;
			}
			System.gc();

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels; here the size is only
			// logged.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(realPath, bmOptions);

			int originalWidth = bmOptions.outWidth;
			int originalHeight = bmOptions.outHeight;
			String type = bmOptions.outMimeType;
			WallpaperUtils.logDebug("wallpapers", "real image - width : " + originalWidth + ", height : "
					+ originalHeight);

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService("activity");
			activityManager.getMemoryInfo(mi);
			WallpaperUtils.logDebug("wallpapers", "avali Memory : " + mi.availMem / 1048576L + " MB");

			// The allocation check only logs a message; loading continues either way.
			if (!WallpaperUtils.canAllocateImage(originalWidth, originalHeight, 3)) {
				WallpaperUtils.logDebug("wallpapers", "Aborting bitmap load for avoiding memory crash");
			}

			if (!lowMemory) {
				try {
					WallpaperUtils.logDebug("wallpapers", "loading - bitmapPreview");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					previewBitmap = BitmapFactory.decodeFile(realPath, options);
					memoryMode = 1;
					WallpaperUtils.logDebug("wallpapers", "loaded - bitmapPreview");
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					WallpaperUtils.logDebug("wallpapers", "OutOfMemory - bitmapPreview");
					try {
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loading 1 - bitmapPreview");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;
						options.inSampleSize = 1;
						previewBitmap = BitmapFactory.decodeFile(realPath,
								options);
						memoryMode = 2;
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 1 - bitmapPreview");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WallpaperUtils.showToast(getApplicationContext(),
										getString(R.string.preview_loaded_bitmap_for_lowmemory));
							}
						});
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
						WallpaperUtils.logDebug("wallpapers", "OutOfMemory2 - bitmapPreview");
						try {
							WallpaperUtils.logDebug("wallpapers",
									"modeLowMemory loading 2 - bitmapPreview");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							options.inSampleSize = 2;
							previewBitmap = BitmapFactory.decodeFile(realPath,
									options);
							memoryMode = 3;
							WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 2 - bitmapPreview");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.showToast(getApplicationContext(),
											getString(R.string.preview_loaded_bitmap_for_lowmemory));
								}
							});
						} catch (OutOfMemoryError e3) {
							e3.printStackTrace();
							WallpaperUtils.logDebug("wallpapers", "OutOfMemory3 - bitmapPreview");
						}
					}
				}
			} else {
				// A memoryMode of 1 or less starts at RGB_565 full size, 2 goes to half size, and
				// 3 tries half size again before sample size 3.
				if (memoryMode <= 1) {
					try {
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loading 1 - bitmapPreview");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;
						options.inSampleSize = 1;
						previewBitmap = BitmapFactory.decodeFile(realPath,
								options);
						memoryMode = 2;
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 1 - bitmapPreview");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WallpaperUtils.showToast(getApplicationContext(),
										getString(R.string.preview_loaded_bitmap_for_lowmemory));
							}
						});
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
						WallpaperUtils.logDebug("wallpapers", "OutOfMemory2 - bitmapPreview");
						try {
							WallpaperUtils.logDebug("wallpapers",
									"modeLowMemory loading 2 - bitmapPreview");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							options.inSampleSize = 2;
							previewBitmap = BitmapFactory.decodeFile(realPath,
									options);
							memoryMode = 3;
							WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 2 - bitmapPreview");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.showToast(getApplicationContext(),
											getString(R.string.preview_loaded_bitmap_for_lowmemory));
								}
							});
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
							WallpaperUtils.logDebug("wallpapers", "OutOfMemory3 - bitmapPreview");
							try {
								WallpaperUtils.logDebug("wallpapers",
										"modeLowMemory loading 3 - bitmapPreview");
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inDither = true;
								options.inSampleSize = 3;
								previewBitmap = BitmapFactory.decodeFile(
										realPath, options);
								memoryMode = 4;
								WallpaperUtils.logDebug("wallpapers",
										"modeLowMemory loaded 3 - bitmapPreview");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										WallpaperUtils.showToast(getApplicationContext(),
												getString(R.string.preview_loaded_bitmap_for_lowmemory));
									}
								});
							} catch (OutOfMemoryError e3) {
								e3.printStackTrace();
								WallpaperUtils.logDebug("wallpapers", "OutOfMemory4 - bitmapPreview");
							}
						}
					}
				} else if (memoryMode == 2) {
					try {
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loading 2 - bitmapPreview");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;
						options.inSampleSize = 2;
						previewBitmap = BitmapFactory.decodeFile(realPath,
								options);
						memoryMode = 3;
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 2 - bitmapPreview");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WallpaperUtils.showToast(getApplicationContext(),
										getString(R.string.preview_loaded_bitmap_for_lowmemory));
							}
						});
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
						WallpaperUtils.logDebug("wallpapers", "OutOfMemory3 - bitmapPreview");
						try {
							WallpaperUtils.logDebug("wallpapers",
									"modeLowMemory loading 3 - bitmapPreview");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							options.inSampleSize = 3;
							previewBitmap = BitmapFactory.decodeFile(realPath,
									options);
							memoryMode = 4;
							WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 3 - bitmapPreview");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.showToast(getApplicationContext(),
											getString(R.string.preview_loaded_bitmap_for_lowmemory));
								}
							});
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
							WallpaperUtils.logDebug("wallpapers", "OutOfMemory4 - bitmapPreview");
						}
					}
				} else if (memoryMode == 3) {
					try {
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loading 2 - bitmapPreview");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;
						options.inSampleSize = 2;
						previewBitmap = BitmapFactory.decodeFile(realPath,
								options);
						memoryMode = 3;
						WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 2 - bitmapPreview");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WallpaperUtils.showToast(getApplicationContext(),
										getString(R.string.preview_loaded_bitmap_for_lowmemory));
							}
						});
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
						WallpaperUtils.logDebug("wallpapers", "OutOfMemory3 - bitmapPreview");
						try {
							WallpaperUtils.logDebug("wallpapers",
									"modeLowMemory loading 3 - bitmapPreview");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							options.inSampleSize = 3;
							previewBitmap = BitmapFactory.decodeFile(realPath,
									options);
							memoryMode = 4;
							WallpaperUtils.logDebug("wallpapers", "modeLowMemory loaded 3 - bitmapPreview");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.showToast(getApplicationContext(),
											getString(R.string.preview_loaded_bitmap_for_lowmemory));
								}
							});
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
							WallpaperUtils.logDebug("wallpapers", "OutOfMemory4 - bitmapPreview");
						}
					}
				}
			}

			// Without a bitmap, both image views are hidden and previewFailed blocks thumbnail
			// clicks; the filter step below is skipped.
			if (previewBitmap == null) {
				detailImage.setVisibility(View.GONE);
				gpuImageView.setVisibility(View.GONE);
				WallpaperUtils.logDebug("wallpapers", "bitmapPreview is null");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WallpaperUtils.showToast(getApplicationContext(),
								getString(R.string.preview_error_bitmap_null));
					}
				});
				previewFailed = true;
				return;
			}
			gpuImageView.setImage(previewBitmap);
		}
		// Runs both for a new file and for a null path; setFilter swaps filters only when the
		// class changes.
		try {
			Context applicationContext = getApplicationContext();
			FilterType type = filterList.filterTypes.get(selectedFilter);
			setFilter(type != FilterType.ORIGINAL
					? GPUImageFilterTools.createFilterForType(applicationContext, type) : new GPUImageFilter());
			gpuImageView.requestRender();
		} catch (Exception e1) {
			WallpaperUtils.logDebug("wallpapers", "Exception 9823948");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WallpaperUtils.showToast(getApplicationContext(),
							getString(R.string.preview_error_bitmap_null));
				}
			});
			previewFailed = true;
		}
		detailImage.setVisibility(View.GONE);
		gpuImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Static thumbnail source, at most previewSize on its longer side, that every thumbnail cell
	 * renders from.
	 */
	private static Bitmap sourceBitmap;

	/**
	 * Decodes the local file at half size (sample size 2, or 3 after running out of memory) and
	 * scales it to previewSize. A failure at any step, or a null path, falls back to downloading a
	 * crop image in loadCropImage.
	 */
	private void loadPreviewBitmap(String imagePath) {
		System.gc();
		Bitmap bitmap = null;

		if (imagePath != null) {
			WallpaperUtils.logDebug("wallpapers", "하단 썸네일용 이미지 - use file : " + imagePath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			try {
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
				try {
					options.inSampleSize = 3;
					bitmap = BitmapFactory.decodeFile(imagePath, options);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
					bitmap = null;
				}
			}
			if (bitmap == null) {
				WallpaperUtils.logDebug("wallpapers", "err99-1");
				loadCropImage();

				return;
			} else {
				Bitmap resultImage = WallpaperUtils.scaleToMaxSide(bitmap,
						previewSize);
				bitmap.recycle();
				if (resultImage == null) {
					WallpaperUtils.logDebug("wallpapers", "err99-2");
					loadCropImage();

					return;
				} else {
					showCropImage(resultImage);
				}
			}
		} else {
			loadCropImage();
		}
	}

	/**
	 * Stores the bitmap as sourceBitmap, shrinking it again if a side exceeds previewSize, and
	 * starts rendering every thumbnail. crop360Image receives the bitmap but is hidden.
	 */
	private void showCropImage(Bitmap bitmap) {
		crop360Image.setImageBitmap(bitmap);

		crop360Image.setVisibility(View.GONE);

		sourceBitmap = bitmap;

		if ((sourceBitmap.getWidth() > previewSize)
				|| (sourceBitmap.getHeight() > previewSize)) {
			sourceBitmap = WallpaperUtils.scaleToMaxSide(sourceBitmap,
					previewSize);
		}

		// Each previewMode from 1 to 5 calls renderAllFilters the same way; any other value
		// renders nothing.
		if (previewMode == 1) {
			renderAllFilters(sourceBitmap, null);
		} else if (previewMode == 2) {
			renderAllFilters(sourceBitmap, null);
		} else if (previewMode == 3) {
			renderAllFilters(sourceBitmap, null);
		} else if (previewMode == 4) {
			renderAllFilters(sourceBitmap, null);
		} else if (previewMode == 5) {
			renderAllFilters(sourceBitmap, null);
		}
	}

	/**
	 * Downloads a small crop of the wallpaper with Volley: the 360 crop on sd and hd tiers, the
	 * 480 crop otherwise. Each call makes a new request queue, which is stopped after the single
	 * response or error.
	 */
	private void loadCropImage() {
		final String url;
		if (deviceType.equals("sd_device")) {
			url = this.details.get(0).getCrop360Url();
		} else if (deviceType.equals("hd_device")) {
			url = this.details.get(0).getCrop360Url();
		} else if (deviceType.equals("fullhd_device")) {
			url = this.details.get(0).getCrop480Url();
		} else {
			url = this.details.get(0).getCrop480Url();
		}
		WallpaperUtils.logDebug("wallpapers", "썸네일 프리뷰용 이미지 추가 다운로드 필요 : " + url);

		final RequestQueue queue = Volley.newRequestQueue(this);

		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				WallpaperUtils.logDebug("wallpapers", "crop360 loaded : " + url);
				showCropImage(response);
				queue.getCache().clear();
				queue.stop();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				crop360Image.setImageBitmap(null);
				if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
					WallpaperUtils.showToast(getApplicationContext(),
							getString(R.string.error_dataloading));
				} else {
					WallpaperUtils.showToast(getApplicationContext(),
							getString(R.string.network_error_msg));
				}
			}
		};

		// A max width and height of 0 asks Volley for the image at its own size, decoded as
		// ARGB_8888.
		ImageRequest imageRequest = new ImageRequest(url,
				listener, 0, 0, this.crop360Image.getScaleType(),
				Bitmap.Config.ARGB_8888, errorListener);

		queue.add(imageRequest);
	}

	// Renders the filter thumbnails; previewMode selects how the work is split across UI passes.
	private void renderAllFilters(final Bitmap source, String realPath) {
		// All the work starts on the UI thread, so the Handlers created inside are bound to the
		// main looper and their messages run there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int index = 0;
				// Mode 1 only gives each GPU view its image and filter and hides the spinners; the
				// live GPU views remain as the thumbnails.
				if (previewMode == 1) {
					for (; index < filterList.filterNames.size(); index++) {
						GPUImageView filterGpuView = filterGpuViews[index];
						ImageView imageView = filterImageViews[index];
						filterGpuView.setImage(source);
						applyFilterTo(index, filterGpuView, source, null, imageView);
						filterProgressBars[index].setVisibility(View.GONE);
					}
				} else if (previewMode == 2) {
					filterLoadingProgress.setVisibility(View.VISIBLE);
					loadingProgress3Layout.setVisibility(View.VISIBLE);
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							WallpaperUtils.logDebug("wallpapers", "q pass-0");
							for (int i = 0; i < filterList.filterNames.size(); i++) {
								GPUImageView filterGpuView = filterGpuViews[i];
								ImageView imageView = filterImageViews[i];
								imageView.setVisibility(View.GONE);
								if (i < previewVisibleCount) {
									filterGpuView.setVisibility(View.GONE);
								}
								applyFilterTo(i, filterGpuView, source, null, imageView);
								filterGpuView.setImage(source);
							}
							for (int i = 0; i < filterList.filterNames.size(); i++) {
								GPUImageView filterGpuView = filterGpuViews[i];
								if (i < previewVisibleCount) {
									filterGpuView.setVisibility(View.VISIBLE);
								}
							}
							WallpaperUtils.logDebug("wallpapers", "q pass-2");
							Runnable collect = new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.logDebug("wallpapers", "q pass-3");
									for (int i = 0; i < filterList.filterNames.size(); i++) {
										GPUImageView filterGpuView = filterGpuViews[i];
										Bitmap image = filterGpuView.getGPUImage().getBitmapWithFilterApplied();
										WallpaperUtils.logDebug("wallpapers", "tested : " + i + " - width : "
												+ image.getWidth() + ", height : "
												+ image.getHeight());
										filterBitmaps[i] = image;
									}
									WallpaperUtils.logDebug("wallpapers", "q pass-4");
									for (int i = 0; i < filterList.filterNames.size(); i++) {
										ImageView imageView = filterImageViews[i];
										imageView.setVisibility(View.GONE);
										imageView.setImageBitmap(filterBitmaps[i]);
										filterBitmaps[i] = null;
									}
									WallpaperUtils.logDebug("wallpapers", "q pass-5");
									for (int i = 0; i < filterList.filterNames.size(); i++) {
										filterImageViews[i].setVisibility(View.VISIBLE);
										filterGpuViews[i].setVisibility(View.GONE);
										filterLayouts[i].removeView(filterGpuViews[i]);
										filterProgressBars[i].setVisibility(View.GONE);
									}
									filterLoadingProgress.setVisibility(View.GONE);
									loadingProgress3Layout.setVisibility(View.GONE);
									WallpaperUtils.logDebug("wallpapers", "q pass-6");
								}
							};
							runOnUiThread(collect);
							WallpaperUtils.logDebug("wallpapers", "q pass-9");
						}
					};
					new Thread() {
						@Override
						public void run() {
							Message message = handler.obtainMessage();
							handler.sendMessage(message);
						}
					}.start();
					WallpaperUtils.logDebug("wallpapers", "q pass-99");
				} else if (previewMode == 3) {
					filterLoadingProgress.setVisibility(View.VISIBLE);
					loadingProgress3Layout.setVisibility(View.VISIBLE);
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							// startTime covers both passes and is logged at the end of the second.
							final long startTime = System.currentTimeMillis();
							WallpaperUtils.logDebug("wallpapers", "q pass-0");
							for (int i = 0; i < filterList.filterNames.size(); i++) {
								GPUImageView filterGpuView = filterGpuViews[i];
								ImageView imageView = filterImageViews[i];
								imageView.setVisibility(View.GONE);
								if (i < previewVisibleCount) {
									filterGpuView.setVisibility(View.GONE);
								}
								applyFilterTo(i, filterGpuView, source, null, imageView);
								filterGpuView.setImage(source);
							}
							for (int i = 0; i < filterList.filterNames.size(); i++) {
								GPUImageView filterGpuView = filterGpuViews[i];
								if (i < previewVisibleCount) {
									filterGpuView.setVisibility(View.VISIBLE);
								}
							}
							WallpaperUtils.logDebug("wallpapers", "q pass-2");
							Runnable collectVisible = new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.logDebug("wallpapers", "q pass-3");
									for (int i = 0; i < previewVisibleCount; i++) {
										WallpaperUtils.logDebug("wallpapers", "test-1 : " + i);
										GPUImageView filterGpuView = filterGpuViews[i];
										WallpaperUtils.logDebug("wallpapers", "test-2 : " + i);
										Bitmap image = filterGpuView.getGPUImage().getBitmapWithFilterApplied();
										WallpaperUtils.logDebug("wallpapers", "tested : " + i + " - width : "
												+ image.getWidth() + ", height : "
												+ image.getHeight());
										filterBitmaps[i] = image;
										WallpaperUtils.logDebug("wallpapers", "test-3 : " + i);
									}
									WallpaperUtils.logDebug("wallpapers", "q pass-4");
									for (int i = 0; i < previewVisibleCount; i++) {
										ImageView imageView = filterImageViews[i];
										imageView.setVisibility(View.GONE);
										imageView.setImageBitmap(filterBitmaps[i]);
										filterBitmaps[i] = null;
										imageView.setVisibility(View.VISIBLE);
										filterGpuViews[i].setVisibility(View.GONE);
										// Each GPU view that has been read gets a 10x10
										// placeholder, is removed from its cell, and has its slot
										// set to null. Later code must not index filterGpuViews
										// for these cells.
										filterGpuViews[i].setImage(Bitmap.createBitmap(10, 10,
												Bitmap.Config.ARGB_8888));
										filterLayouts[i].removeView(filterGpuViews[i]);
										filterProgressBars[i].setVisibility(View.GONE);
										filterGpuViews[i] = null;
									}
									WallpaperUtils.logDebug("wallpapers", "q pass-6");
								}
							};
							// Called from the UI thread, runOnUiThread runs collectVisible at
							// once, inside this message.
							runOnUiThread(collectVisible);
							WallpaperUtils.logDebug("wallpapers", "q pass-11");
							// restHandler's message is sent from a new thread, so collectRest runs
							// in a later pass of the main loop, after the first cells have been
							// set.
							final Handler restHandler = new Handler() {
								@Override
								public void handleMessage(Message restMessage) {
									Runnable collectRest = new Runnable() {
										@Override
										public void run() {
											WallpaperUtils.logDebug("wallpapers", "q pass-3");
											for (int i = previewVisibleCount; i < filterList.filterNames
													.size(); i++) {
												GPUImageView filterGpuView = filterGpuViews[i];
												ImageView imageView = filterImageViews[i];
												Bitmap image = filterGpuView.getGPUImage().getBitmapWithFilterApplied();
												WallpaperUtils.logDebug("wallpapers", "tested : " + i + " - width : "
														+ image.getWidth() + ", height : "
														+ image.getHeight());
												filterBitmaps[i] = image;
												imageView.setVisibility(View.GONE);
												imageView.setImageBitmap(filterBitmaps[i]);
												filterBitmaps[i] = null;
												imageView.setVisibility(View.VISIBLE);
												filterGpuViews[i].setVisibility(View.GONE);
												filterGpuView.setImage(Bitmap.createBitmap(10, 10,
														Bitmap.Config.ARGB_8888));
												filterLayouts[i].removeView(filterGpuViews[i]);
												filterProgressBars[i].setVisibility(View.GONE);
												// The row spinner is shown for each remaining cell
												// and hidden after the loop.
												filterLoadingProgress.setVisibility(View.VISIBLE);
												loadingProgress3Layout.setVisibility(View.VISIBLE);
												filterGpuViews[i] = null;
											}
											filterLoadingProgress.setVisibility(View.GONE);
											loadingProgress3Layout.setVisibility(View.GONE);
											WallpaperUtils.logDebug("wallpapers", "q pass-6");
											WallpaperUtils.logDebug("wallpapers", "preview filttering time : "
													+ (System.currentTimeMillis() - startTime));
										}
									};
									runOnUiThread(collectRest);
									WallpaperUtils.logDebug("wallpapers", "q pass-29");
								}
							};
							WallpaperUtils.logDebug("wallpapers", "q pass-93");
							new Thread() {
								@Override
								public void run() {
									WallpaperUtils.logDebug("wallpapers", "q pass-90");
									Message restMessage = restHandler.obtainMessage();
									restHandler.sendMessage(restMessage);
									WallpaperUtils.logDebug("wallpapers", "q pass-91");
								}
							}.start();
							WallpaperUtils.logDebug("wallpapers", "q pass-9");
						}
					};
					new Thread() {
						@Override
						public void run() {
							Message message = handler.obtainMessage();
							handler.sendMessage(message);
						}
					}.start();
					WallpaperUtils.logDebug("wallpapers", "q pass-99");
				} else if (previewMode == 4) {
					new Thread() {
						@Override
						public void run() {
							WallpaperUtils.logDebug("wallpapers", "q pass-B1");
							Runnable startBuild = new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.logDebug("wallpapers", "q pass-C1");
									if (filterBuildTask != null) {
										filterBuildTask.cancel(true);
										filterBuildTask = null;
									}
									filterBuildTask = new FilterBuildTask();
									filterBuildTask.execute(new String[0]);
									WallpaperUtils.logDebug("wallpapers", "q pass-C9");
								}
							};
							runOnUiThread(startBuild);
							WallpaperUtils.logDebug("wallpapers", "q pass-B9");
						}
					}.start();
				} else if (previewMode == 5) {
					filterLoadingProgress.setVisibility(View.VISIBLE);
					loadingProgress3Layout.setVisibility(View.VISIBLE);
					for (; index < filterList.filterNames.size(); index++) {
						GPUImageView filterGpuView = filterGpuViews[index];
						ImageView imageView = filterImageViews[index];
						filterGpuView.setImage(source);
						applyFilterTo(index, filterGpuView, source, null, imageView);
					}
					WallpaperUtils.logDebug("wallpapers", "q pass-R1");
					new Thread() {
						@Override
						public void run() {
							WallpaperUtils.logDebug("wallpapers", "q pass-R2");
							WallpaperUtils.logDebug("wallpapers", "q pass-B1");
							Runnable collect = new Runnable() {
								@Override
								public void run() {
									WallpaperUtils.logDebug("wallpapers", "q pass-C1");
									for (int i = 0; i < filterList.filterNames.size(); i++) {
										GPUImageView filterGpuView = filterGpuViews[i];
										Bitmap image = filterGpuView.getGPUImage().getBitmapWithFilterApplied();
										filterBitmaps[i] = image;
									}
									WallpaperUtils.logDebug("wallpapers", "q pass-4");
									for (int i = 0; i < filterList.filterNames.size(); i++) {
										ImageView imageView = filterImageViews[i];
										imageView.setVisibility(View.GONE);
										imageView.setImageBitmap(filterBitmaps[i]);
										filterBitmaps[i] = null;
										imageView.setVisibility(View.VISIBLE);
										filterGpuViews[i].setVisibility(View.GONE);
										filterLayouts[i].removeView(filterGpuViews[i]);
										filterProgressBars[i].setVisibility(View.GONE);
									}
									filterLoadingProgress.setVisibility(View.GONE);
									loadingProgress3Layout.setVisibility(View.GONE);
									WallpaperUtils.logDebug("wallpapers", "q pass-C9");
								}
							};
							runOnUiThread(collect);
							WallpaperUtils.logDebug("wallpapers", "q pass-B9");
						}
					}.start();
				}
			}
		});
	}
}
