/*
 * Shows a wallpaper after it has been saved or set, driven entirely by its Intent extras: the
 * wallpaper id, an optional saved-file path, the image size, the kind of work done and how many
 * screens to close on back. For an ordinary id, loadContent shows the saved file at once if there
 * is one, then runs DetailLoadTask, which fetches, decodes and parses the detail record off the
 * main thread. onPostExecute then shows the preview from the saved file, a cached file or a Volley
 * download, and fills a row of recommended thumbnails loaded by Glide. An id containing "#" is a
 * solid colour, painted without any network call. The flags dataLoaded, ready, imageLoaded and
 * activityFinished decide whether bottom-menu taps are handled and whether late callbacks may
 * still touch the views. pauseLoading cancels work on pause, and onPageResume restarts a load that
 * was cut off.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.ads.AdManager;
import com.solrezo.wallpapers.ads.WallpaperShare;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import com.utils.ResponseParser;

import etc.tool.SlowScrollView;
import etc.tool.WallpaperUtils;
import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.ViewRecycler;
import etc.tool.OnSlowScrollListener;

import crypto.util.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.garlavel.view.DeterminateCircleProgress;

/**
 * Each instance registers itself with WallpaperApplication in onCreate, which lets goBack ask the
 * application to close two screens at once.
 */
public class WallpaperDetailSavedActivity extends Activity {

	/**
	 * The body is empty, so calls to it record nothing.
	 */
	public void logEvent(String event, String category) {}

	private final String setTypeKey = "SET_TYPE";
	
    private static final int MARGIN_DP = 16;
    /**
     * Marks a solid-colour id. An id such as "#FF8800" is painted with Color.parseColor and never
     * sent to the server.
     */
    private static final String COLOR_PREFIX = "#";
    private String wallpaperId;
    /**
     * Holds the raw server reply and then, after decoding, the text the parser reads. It is
     * written on DetailLoadTask's background thread.
     */
    private String response;
    private ResponseParser detailParser;
	/**
	 * Replaced in onPostExecute by a shallow clone of the parser's items. Index 0 is the wallpaper
	 * on screen, and favourites and logging read it from there.
	 */
	ArrayList<WallpaperDetail> details;
	ImageView detailImage;
	private RelativeLayout infoLayout;
	private TextView nameText;
	private TextView licenseText;
	private TextView sizeText;

	private LinearLayout licenseLayout;
	private ImageView ccIcon;
	private ImageView ccSaIcon;
	private ImageView publicDomainIcon;

	private TextView authorNameText;
	TextView authorLinkText;
	private RelativeLayout recommendTotalLayout;
	private LinearLayout recommendListLayout;
	/**
	 * findViews sizes this to one row, found by the resource name "recommendLayout1", and
	 * createRecommendList adds every thumbnail to that row.
	 */
	private LinearLayout[] recommendLayouts;
	/**
	 * showDetail appends the detail's secondary entries here. onPageResume clears the list before
	 * loading again, so the entries are not added twice.
	 */
	private ArrayList<WallpaperDetail.ThumbnailEntry> recommendItems;
	private LinearLayout tagListLayout;
	private LinearLayout[] tagLayouts;
	private ArrayList<WallpaperDetail.FilterParam> tagItems;
	
	private RelativeLayout tagTitleLayout;
	private Bitmap thumbBitmap;
	
	private WallpaperDetailSavedActivity owner;
	/**
	 * An AsyncTask can execute only once, so findViews and onPageResume each build a fresh
	 * DetailLoadTask before it is executed.
	 */
	private DetailLoadTask loadTask;
    private Fragment fragment;
	
	/**
	 * The one main-preview download in flight and its queue. A new download stops the old queue
	 * and makes a new one, and pauseLoading and onPageDestroy cancel both.
	 */
	ImageRequest imageRequest = null;
    RequestQueue requestQueue = null;
	/**
	 * Read only by isLandscapeMode. resetFlags sets it to false in onCreate, and while it is false
	 * that method answers false.
	 */
	boolean enabled = true;
	boolean pageReady = true;
	boolean selectModeEnabled = false;
	/**
	 * The preview URLs already shown, kept free of duplicates by contains checks. It is
	 * synchronized because callbacks may touch it, and resetState clears it.
	 */
	List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * True once the detail record has parsed. processBottomMenuEvent refuses every action for an
	 * ordinary wallpaper until this, ready and imageLoaded are all true.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set when no preview could be shown. The detail-image tap handler then does nothing.
	 */
	boolean thumbFailed = false;
	private boolean favorited = false;

	/**
	 * Visible while a download runs. isDownloading and the select-mode tap handlers read its
	 * visibility to ignore taps during that time.
	 */
	public DeterminateCircleProgress downloadProgress;
	ProgressBar loadingProgress;
	
	Dialog loadingDialog;
	
	private Button backButton;
	private Button shareButton;
	private Button favoriteButton;
	private ImageView shadowImage;
	private ImageView solidImage;
	
	private SlowScrollView scrollView;
	private Button setWallpaperButton;
	private Button setContactsButton;
	private Button saveWallpaperButton;

	/**
	 * When true, updateTopBar rebuilds the image's layout params on every scroll and uses a
	 * doubled scroll offset for the bar threshold.
	 */
	boolean fixedHeight = true;
	boolean isWide = false;
	private boolean isSolidColor = false;
	boolean hasDescription = false;
	/**
	 * These four flags are set in applyImageSize against the thresholds 1080, 1720, 2360 and 3640
	 * px of real screen height. A 1920 px screen sets only the first two.
	 */
	private boolean isHeight1080 = false;
	private boolean isHeight1720 = false;
	private boolean isHeight2360 = false;
	private boolean isHeight3640 = false;

	private static WallpaperApplication appInstance;
	Activity activity;
	
	private ImageView setIcon1;
	private ImageView setIcon2;
	private ImageView setIcon3;
	
    /**
     * Values stored in pendingAction by processBottomMenuEvent for the select-mode title: set,
     * save, or normal for contact and share.
     */
    private final int MODE_NORMAL = 0;
    private final int MODE_SET = 1;
    private final int MODE_SAVE = 2;
    private final int MODE_CONTACT = 3;
	
    private final int REQUEST_CODE_PICK = 1001;	
    private final int REQUEST_CODE_CROP = 1005;
    
    private int pendingAction = 0;
    
    /**
     * A 1×1 ALPHA_8 bitmap made in onCreate. resetState hands it to gpuPreview2 in place of a real
     * image, and onDestroy recycles it.
     */
    Bitmap placeholderBitmap = null;
    
    private ImageView[] recommendImages;
    private ImageView[] recommendHearts;

	/**
	 * onCreate creates gpuPreview1 only when filterType is 2 and filterMode is 1, so with these
	 * starting values of 1 it is not created.
	 */
	int filterType = 1;
	int filterMode = 1;
	GPUImageView gpuPreview1 = null;
	GPUImageView gpuPreview2 = null;
	Bitmap bitmap1 = null;
	/**
	 * Checked by onPostExecute and ImageLoadListener so that they drop results once the screen is
	 * leaving. finish, onDestroy, resetState and pauseLoading set it, and onPageShow and
	 * onPageResume clear it.
	 */
	boolean activityFinished = false;
	
	/**
	 * onCreate sets this to false. Glide loads of the saved or cached file run only while it is
	 * false.
	 */
	private boolean savedFileLoaded;

	/**
	 * The tier string from WallpaperUtils, compared against "sd_device", "hd_device",
	 * "fullhd_device" and "qhd_device". Any other value falls into the final else of each chain.
	 */
	private String deviceTier;

	/**
	 * pauseLoading, resetState and onPageDestroy interrupt this thread and drop it when it is set.
	 */
	private Thread workerThread = null;

	boolean ready = true;
	boolean imageLoaded = false;

	Bitmap bitmap2 = null;
	String cachedFilePath = null;

	boolean recommendLoaded = false;

	private final String MIME_IMAGE = "image/*";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_detail_saved);

		// Asks the runtime for a garbage collection before the bitmaps below are allocated. The
		// call is only a hint.
		System.gc();
		
		savedFileLoaded = false;
		
		// Must run before any size or orientation checks, since it turns off the enabled flag that
		// isLandscapeMode reads first.
		resetFlags();
		
		deviceTier = WallpaperUtils.getDeviceTier(getApplicationContext());
		
		appInstance = (WallpaperApplication) getApplication();
		activity = this;
		
		// The server URLs are loaded here because DetailLoadTask builds its request from
		// AppConfig.serverUrl.
		AppConfig.loadServerUrl(getApplicationContext());
		AppConfig.loadDataServer(getApplicationContext());
		
		if (placeholderBitmap != null) {
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
		
		placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		
		activity = this;
		appInstance = (WallpaperApplication) getApplication();
		
		// activity is set earlier in this method, and createLoadingDialog depends on that because
		// it builds the Dialog on that context.
		appInstance.addActivity(activity);
		
		createLoadingDialog();
		// findViews must come before setupClickListeners, because the listeners attach to the
		// fields it fills. loadContent repeats all three calls; the dialog is then kept because it
		// is no longer null, and the load task is replaced.
		findViews();
		setupClickListeners();
		
        boolean deviceSupportTwoImage = WallpaperUtils.isSupportedDevice(getApplicationContext());

		// The select-mode preview views are wired only when the preview filter is enabled in
		// AppConfig and the device supports two images.
		if (AppConfig.enablePreviewFilterView && (deviceSupportTwoImage)) {
			View filterBlackLayout = findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
			filterBlackLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is ignored while the download circle shows. Otherwise the handler has
					// nothing further to do.
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}
				}
			});

			View previewImage1 = findViewById(R.id.detail_selectmode_image1);
			previewImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}
				}
			});
			// Tints the drawable on press and clears the tint on release or cancel. Returning
			// false leaves the event to the click listener.
			previewImage1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) v;
					if (view.getDrawable() == null) {
						return false;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.getDrawable().setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.getDrawable().clearColorFilter();
						view.invalidate();
					}
					return false;
				}
			});

			View previewImage2 = findViewById(R.id.detail_selectmode_image2);
			previewImage2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}
				}
			});
			previewImage2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    if (view.getDrawable() == null) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getDrawable().setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }
                    return false;
                }
            });

			// gpuPreview1 is 1×1 px and not clickable, added to topLayout2 so that it is attached
			// to the window without taking visible space.
			if (filterType == 2
					&& filterMode == 1
					&& gpuPreview1 == null) {
				gpuPreview1 = new GPUImageView(this);
				gpuPreview1.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
				gpuPreview1.setClickable(false);
				
				RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout2);
				topLayout.addView(gpuPreview1);
			}
		}
		
		loadContent();
	}

	@Override
	public void onDestroy() {
		WallpaperUtils.logError("AppLog", "qq-onDestroy");

		// The native ad view is destroyed before the page state is torn down.
		NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad2View);
		if (adView != null) {
			adView.destroy();
		}

		// Set before onPageDestroy, so any callback that arrives during teardown returns early
		// instead of drawing into views that are being cleared.
		activityFinished = true;

		// Pending work is cancelled first, then resetState clears the images and recycles bitmaps,
		// so no cancelled load can write into a view after it is cleared.
		onPageDestroy();
		resetState();

		if (gpuPreview2 != null) {
			gpuPreview2 = null;
		}
		if (gpuPreview1 != null) {
			gpuPreview1 = null;
		}

		// Recycled last, after resetState has given it to gpuPreview2.
		if (placeholderBitmap != null) {
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad2View);
		if (adView != null) {
			adView.pause();
		}

		// Cancels the task, the Volley request and the dialog through pauseLoading. The loading
		// spinner's visibility is left as it is, and onPageResume reads it.
		onPagePause();
		super.onPause();
	}

	@Override
	public void onResume() {
		NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad2View);
		if (adView != null) {
			adView.resume();
		}

		// Favourite and heart icons are read again from the database so they match it when the
		// screen returns.
		updateFavoriteButton();
		updateHeartIcons();
		// Restarts a detail load that pauseLoading cancelled while its spinner was showing.
		onPageResume();
		super.onResume();
	}
	
	void resetFlags() {
		enabled = false;
		pageReady = true;
		selectModeEnabled = false;
	}

	/**
	 * onPreExecute shows the spinner on the UI thread, and doInBackground fetches, decodes and
	 * parses the detail record into detailParser. The result string "result_ok", "network_error",
	 * "decode_error" or "JSON_PARSER_ERROR" then chooses a branch in onPostExecute.
	 */
	class DetailLoadTask extends AsyncTask<String, Void, String> {
		private DetailLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			dataLoaded = false;

			// The request looks like serverUrl + "getdetail.php?lang=eng&id=123&editorchoice=1".
			// Korean locales use lang=kor, and large screens add "&maxcntrecommend=4" before
			// editorchoice.
			StringBuilder buffer = new StringBuilder();
			buffer.append(AppConfig.serverUrl);
			buffer.append("getdetail.php");
	        if (WallpaperUtils.isKoreanLanguage(getApplicationContext())) {
	        	buffer.append("?lang=kor");
	        } else {
	        	buffer.append("?lang=eng");
	        }
			
			buffer.append("&id=" + wallpaperId);
			
            if (WallpaperUtils.isLargeScreenLayout(activity)) {
                buffer.append("&maxcntrecommend=4");
            }

			buffer.append("&editorchoice=1");

			// The code treats a reply equal to "error", or one containing "network_error", as a
			// network failure.
			response = HttpClientUtils.requestPostWithFallback(buffer.toString());

			if (response.equals("error")) {
				return "network_error";
			}

			if (response.contains("network_error")) {
				return "network_error";
			}

			try {
				// The reply is decoded with the application's secret key. Any exception becomes
				// "decode_error", which onPostExecute reports with the JSON error toast.
				response = ResponseDecoder.decode(response, appInstance.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
				return "decode_error";
			}
			
			if (!detailParser.parseFullItems(response)) {
				return "JSON_PARSER_ERROR";
			}

			return "result_ok";
        }

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs on the UI thread. If the screen has started finishing, nothing is
			// touched.
			if (activityFinished == true) {
				return;
			}

			if (result.equals("result_ok") == true) {

				// The clone is shallow. The list is copied, so a later parse can refill the parser
				// without changing what is on screen, but the items themselves are shared.
				details = (ArrayList<WallpaperDetail>) detailParser.getItems().clone();

				// An empty result means the server has no such wallpaper. The screen then shows
				// the short 170dp layout and deletes this id from the favourites.
				if (details.size() == 0) {
                    thumbFailed = true;
					setSmallImageLayout();
					deleteFavorite();
					if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
						loadingDialog.dismiss();
					}
	                loadingProgress.setVisibility(View.GONE);
					
				} else {
					
					updateFavoriteButton();
					
					showDetail(details.get(0));

					// hasDescription comes from getWallpaperType. isLandscapeMode reads it when it
					// is not forced to judge by size alone.
					String description = details.get(0).getWallpaperType();
					if (description == null || description.length() == 0) {
						hasDescription = false;
					} else {
						hasDescription = true;
					}	
					
					// When a saved file was passed and storage permission allows reading it,
					// loadContent has already shown it, so only the spinners are closed here.
					if (getIntent().getStringExtra("tag_savedfilepath") != null && FileUtils.hasStoragePermission(activity)) {
						
                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                            loadingDialog.dismiss();
                        }
                        loadingProgress.setVisibility(View.GONE);

                        authorLinkText.setEnabled(true);
						
						thumbFailed = false;
						
					} else {
					
						// A tablet with enableUpLargeBigDevice takes one size step above a phone;
						// for example hd_device gives getLarge1080Url on a tablet and getLargeUrl
						// on a phone. When isLandscape is true, each tier's URL is replaced by a
						// crop URL.
						String thumbUrl = null;
						if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getApplicationContext())) {
                            if (deviceTier.equals("sd_device")) {
                                thumbUrl = details.get(0).getLargeUrl();
                            } else if (deviceTier.equals("hd_device")) {
                                thumbUrl = details.get(0).getLarge1080Url();
                            } else if (deviceTier.equals("fullhd_device")) {
                                thumbUrl = details.get(0).getImage1280UrlAlt();
                            } else {
                                thumbUrl = details.get(0).getImage1280UrlAlt();
                            }
							
					        if (isLandscape()) {
                                if (deviceTier.equals("sd_device")) {
                                    thumbUrl = details.get(0).getDetail480CropUrl();
                                } else if (deviceTier.equals("hd_device")) {
                                    thumbUrl = details.get(0).getDetail1080CropUrl();
                                } else if (deviceTier.equals("fullhd_device")) {
                                    thumbUrl = details.get(0).getDetail1280CropUrl();
                                } else {
                                    thumbUrl = details.get(0).getDetail1280CropUrl();
                                }
					        }	
						} else {
                            if (deviceTier.equals("sd_device")) {
                                thumbUrl = details.get(0).getLarge480Url();
                            } else if (deviceTier.equals("hd_device")) {
                                thumbUrl = details.get(0).getLargeUrl();
                            } else if (deviceTier.equals("fullhd_device")) {
                                thumbUrl = details.get(0).getLarge1080Url();
                            } else {
                                thumbUrl = details.get(0).getLarge1080Url();
                            }
	
	                        if (isLandscape()) {
                                if (deviceTier.equals("sd_device")) {
                                    thumbUrl = details.get(0).getWallpaperType();
                                } else if (deviceTier.equals("hd_device")) {
                                    thumbUrl = details.get(0).getDetail480CropUrl();
                                } else if (deviceTier.equals("fullhd_device")) {
                                    thumbUrl = details.get(0).getDetail1080CropUrl();
                                } else {
                                    thumbUrl = details.get(0).getDetail1080CropUrl();
                                }
	                        }
						}

							// The size label follows the same one-step rule. For example
							// fullhd_device is FULLHD on a phone and QHD on a tablet, and an
							// unknown tier is QHD on a phone and 4K on a tablet. The label names
							// which cached full-size file to look for.
							String fullSizeLabel = "FULLHD";

							if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getApplicationContext())) {
                                if (deviceTier.equals("sd_device")) {
                                    fullSizeLabel = "HD";
                                } else if (deviceTier.equals("hd_device")) {
                                    fullSizeLabel = "FULLHD";
                                } else if (deviceTier.equals("fullhd_device")) {
                                    fullSizeLabel = "QHD";
                                } else {
                                    fullSizeLabel = "4K";
                                }
							} else {
                                if (deviceTier.equals("sd_device")) {
                                    fullSizeLabel = "SD";
                                } else if (deviceTier.equals("hd_device")) {
                                    fullSizeLabel = "HD";
                                } else if (deviceTier.equals("fullhd_device")) {
                                    fullSizeLabel = "FULLHD";
                                } else {
                                    fullSizeLabel = "QHD";
                                }
							}
						
						// The cache is searched only with storage permission. Without it,
						// cachedFilePath keeps its earlier value, which is null unless an earlier
						// search set it.
						if (FileUtils.hasStoragePermission(activity)) {
							cachedFilePath = WallpaperUtils.findCachedWallpaper(getApplicationContext(),
                                                                                isLandscape(),
                                                                                details.get(0).getWallpaperId(),
									                                            fullSizeLabel);
						}
						
						// A cached full-size file is shown from local storage, and no preview
						// download is started.
						if (cachedFilePath != null) {
							
							WallpaperUtils.logDebug("AppLog", "detail preview - 캐시된 파일 발견 : " + cachedFilePath);
							
							// From API 24 the file is addressed through the app's FileProvider
							// authority; below that a plain file Uri is used.
							Uri uri = null;
							if (Build.VERSION.SDK_INT >= 24) {
								uri = FileProvider.getUriForFile(
										activity.getBaseContext(),
                                        "com.solrezo.wallpapers.fileprovider",
										new File(cachedFilePath));
							} else {
								uri = Uri.fromFile(new File(cachedFilePath));
							}

							// Sizes detailImage from the file's header before Glide delivers the
							// pixels, so the layout height is already set when the bitmap appears.
							setPreviewImage(null, cachedFilePath);
							
							if (savedFileLoaded == false) {
								// Glide decodes the file asynchronously without its memory cache.
								// When the bitmap is ready, the top shadow is shown and the bitmap
								// goes into detailImage.
								Glide.with(activity)
										.asBitmap()
										.load(uri)
										.priority(Priority.HIGH)
										.skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.dontAnimate()
										.centerCrop()
										.into(new SimpleTarget<Bitmap>() {
											@Override
											public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
												ImageView btn = (ImageView) findViewById(R.id.topShadow48);
												btn.setVisibility(View.VISIBLE);
												detailImage.setImageBitmap(resource);
											}
										});
							}
							
							// Each of these finished checks closes both spinners and returns
							// before any state is marked loaded.
							if (activityFinished) {
								if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
									loadingDialog.dismiss();
								}
								loadingProgress.setVisibility(View.GONE);
								return;
							}

							authorLinkText.setEnabled(true);
							thumbFailed = false;
							imageLoaded = true;

							WallpaperUtils.logError("AppLog", "set true - isDataLoaded25Image");

							if (activityFinished == true) {
								if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
									loadingDialog.dismiss();
								}
								loadingProgress.setVisibility(View.GONE);
								return;
							}

							if (activityFinished == true) {
								if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
									loadingDialog.dismiss();
								}
								loadingProgress.setVisibility(View.GONE);
								return;
							}

							// The URL is recorded as shown, even though the pixels came from the
							// cached file.
							if (loadedUrls.contains(thumbUrl) == false) {
								loadedUrls.add(thumbUrl);
							}

							if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
								loadingDialog.dismiss();
							}
							loadingProgress.setVisibility(View.GONE);

						} else {
							WallpaperUtils.logDebug("AppLog", "detail preview - thumbUrl : " + thumbUrl);
							
							if (savedFileLoaded == false) {
							
								long download_start_time = System.currentTimeMillis();
	
								loadingProgress.setVisibility(View.VISIBLE);
								
			                	try {
									
									// Only one preview download runs at a time: the old request is
									// cancelled and the old queue stopped before a new queue is
									// made.
									if (imageRequest != null) {
										imageRequest.cancel();
										imageRequest = null;
									}
									if (requestQueue != null) {
										requestQueue.stop();
										requestQueue = null;
									}

			                		if (requestQueue == null) {
			                			requestQueue = Volley.newRequestQueue(getBaseContext());
			                		}

			                		// With maximum width and height of 0, Volley does not
			                		// downscale, so the full image is decoded as ARGB_8888.
			                		// Success goes to ImageLoadListener, and failure shows the
			                		// empty placeholder, the short layout and a toast.
			                		imageRequest = new ImageRequest(thumbUrl, new ImageLoadListener(this, thumbUrl, download_start_time, thumbUrl), 0, 0, detailImage.getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			                            @Override
			                            public void onErrorResponse(VolleyError error) {
											imageRequest = null;
											detailImage.setImageResource(R.drawable.thumb_empty);
											thumbFailed = true;
											setSmallImageLayout();

				                            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
				                                loadingDialog.dismiss();
				                            }
				                            loadingProgress.setVisibility(View.GONE);

				                            if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
				                                Thread thread = new Thread(new Runnable() {
				                                    @Override
				                                    public void run() {
				                                        if (details != null && details.size() != 0) {
				                                            details.get(0).getWallpaperId();
				                                        }
				                                    }
				                                });
				                                thread.start();
				                            }

											// The toast says a loading error when a network is
											// connected and a network error otherwise.
											if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
												WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.error_dataloading));
											} else {
												WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
											}
										}
			                        });
			                		// Volley is told not to keep this response in its own cache.
			                		imageRequest.setShouldCache(false);
	
			                		requestQueue.add(imageRequest);
			                		
			                	} catch (OutOfMemoryError e) {
			                		WallpaperUtils.logError("AppLog", "err xxp1-1");
			                		e.printStackTrace();
			                		return;
			                	} catch (Exception e) {
			                		WallpaperUtils.logError("AppLog", "err xxp1-2");
			                		e.printStackTrace();
			                		return;
			                	}
							}
						}
					}

					updateFavoriteButton();

					// Set as soon as the record has parsed, even while the Volley preview is still
					// downloading. imageLoaded tracks the picture separately.
					dataLoaded = true;
					WallpaperUtils.logError("AppLog", "set true - isDataLoaded");
				}
				
			} else {

			    // Failure branch: the placeholder is shown with a 100dp top margin. A network
			    // error gives fail_load_msg when connected and network_error_msg when offline, and
			    // a decode or parse error gives json_error_msg.
			    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
			        loadingDialog.dismiss();
			    }
                loadingProgress.setVisibility(View.GONE);
				
				detailImage.setImageResource(R.drawable.thumb_empty);
				thumbFailed = true;

				setLargeImageLayout();

				if (result.equals("network_error")) {
					if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
						WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.fail_load_msg));
					} else {
                        WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
					}
				} else {
					WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.json_error_msg));
				}
				WallpaperUtils.logDebug("AppLog", "에러 발생 - " + result);
				dataLoaded = false;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

	/**
	 * Shows the preview bitmap that Volley downloaded, as DetailLoadTask does for a cached file.
	 */
	class ImageLoadListener implements Response.Listener<Bitmap> {
		private final String imageKey;

		ImageLoadListener(DetailLoadTask task, String imageUrl, long startTime, String imageKey) {
			this.imageKey = imageKey;
		}

		@Override
		public void onResponse(Bitmap bitmap) {
			// Cleared first, so pauseLoading does not cancel a request that has already finished.
			imageRequest = null;

			// Volley delivers on the main thread. The views are updated only while the screen is
			// not finishing, but the spinners below are closed in every case.
			if (activityFinished == false) {
				setPreviewImage(bitmap, null);
				findViewById(R.id.topShadow48).setVisibility(View.VISIBLE);
				detailImage.setImageBitmap(bitmap);

				authorLinkText.setEnabled(true);
				thumbFailed = false;
				imageLoaded = true;

				if (loadedUrls.contains(imageKey) == false) {
					loadedUrls.add(imageKey);
				}
			}

			if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}
			loadingProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the blank placeholder instead of an ad when Play services are missing or
	 * AppConfig.pendingFlag is false. Otherwise a preloaded ad from AdManager is used and the
	 * layout's own ad view is hidden. With no ad ready, ad2View loads a new request with a fixed
	 * list of test devices, and a failure switches to the blank layout.
	 */
	private void setupAd() {
		LinearLayout ad2Layout = (LinearLayout) findViewById(R.id.ad2Layout);
		LinearLayout adBlankLayout = (LinearLayout) findViewById(R.id.adBlankLayout);
		
		if (WallpaperUtils.isGooglePlayServicesAvailable(getBaseContext()) == false) {
			setAdFailed();
			return;
		}
		
		if (AppConfig.pendingFlag == false) {
			setAdFailed();
			return;
		}
		
		adBlankLayout.setVisibility(View.GONE);
		
		if (AdManager.isAdsAvailable() && AdManager.hasAdReady()) {
			ad2Layout.addView(AdManager.takeNextAd());
			
			NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad2View);
			adView.setVisibility(View.GONE);
		} else {
			NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad2View);
			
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
	
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
	
				@Override
				public void onAdFailedToLoad(int errorCode) {
					setAdFailed();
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
	
			adView.loadAd(request);
		}
	}

	/**
	 * Hides the ad container and shows the blank layout that takes its place.
	 */
	void setAdFailed() {
		LinearLayout ad2Layout = (LinearLayout) findViewById(R.id.ad2Layout);
		LinearLayout adBlankLayout = (LinearLayout) findViewById(R.id.adBlankLayout);
		
		ad2Layout.setVisibility(View.GONE);
		adBlankLayout.setVisibility(View.VISIBLE);
	}
	
    /**
     * Marks the screen finished before super.finish, so callbacks still pending skip their view
     * work, and tells GlideHelper to stop its requests for this activity.
     */
    @Override
    public void finish() {
		WallpaperUtils.logDebug("AppLog", "qq-finish");
        activityFinished = true;
		
		GlideHelper.with(activity).onDestroy();
        System.gc();
		
        super.finish();
	}
	
	private boolean isFavorite(String id) {
		return DbHelper.isFavorite(getApplicationContext(), id);
	}
	
	/**
	 * Removes the id from the Intent, not details.get(0)'s id, which may not be loaded yet.
	 */
	private void deleteFavorite() {
		DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);
	}

	/**
	 * Reads details.get(0) without a check, so it must be called only after a non-empty result has
	 * arrived.
	 */
	private void logDetails() {
		WallpaperUtils.logDebug("AppLog", "id : " + details.get(0).getWallpaperId());
		WallpaperUtils.logDebug("AppLog", "thumbnail : " + details.get(0).getPlayDescription());
		WallpaperUtils.logDebug("AppLog", "title : " + details.get(0).getWallpaperName());
        WallpaperUtils.logDebug("AppLog", "license : " + details.get(0).getLicenseType() + " / "
                                          + details.get(0).getLicenseLink());
        WallpaperUtils.logDebug("AppLog", "author : " + details.get(0).getAuthorName() + " / "
                                          + details.get(0).getAuthorWebpageUrl() + " / " + details.get(0).getAuthorLocation()
                                          + " / " + details.get(0).getAuthorJob() + " / "
                                          + details.get(0).getAuthorSourceLinkUrl());

        WallpaperUtils.logDebug("AppLog", "count - used " + details.get(0).getUsedCount()
                                          + " saved " + details.get(0).getSavedCount() + " shared "
                                          + details.get(0).getSharedCount());
        WallpaperUtils.logDebug("AppLog", "createdate : " + details.get(0).getCreateDate());
        WallpaperUtils.logDebug("AppLog", "modifytime : " + details.get(0).getModifyTimestamp());
        WallpaperUtils.logDebug("AppLog", "image size : " + details.get(0).getImageWidth() + " / "
                                          + details.get(0).getImageHeight());

        WallpaperUtils.logDebug("AppLog", "filesize : " + details.get(0).getImageFileSize());
        WallpaperUtils.logDebug("AppLog", "imageurl : " + details.get(0).getImageUrl());
        WallpaperUtils.logDebug("AppLog", "image1280 : " + details.get(0).getImage1280UrlAlt());
        WallpaperUtils.logDebug("AppLog", "image1920 : " + details.get(0).getImage1920Url());
        WallpaperUtils.logDebug("AppLog", "image2560 : " + details.get(0).getDetail720CropUrl());
        WallpaperUtils.logDebug("AppLog", "image3840 : " + details.get(0).getImage3840Url());

		ArrayList<WallpaperDetail.FilterParam> categoryIdData = details.get(0).getCategoryFilters();
		ArrayList<WallpaperDetail.FilterParam> tagIdData = details.get(0).getTagFilters();
		ArrayList<WallpaperDetail.FilterParam> colorIdData = details.get(0).getColorFilters();

		for (int i = 0; i < categoryIdData.size(); i++) {
			WallpaperUtils.logDebug("AppLog", "categoryIdData : " + categoryIdData.get(i).getParamKey() + " / " + categoryIdData.get(i).getParamValue());
		}
		for (int i = 0; i < tagIdData.size(); i++) {
			WallpaperUtils.logDebug("AppLog", "tagIdData : " + tagIdData.get(i).getParamKey() + " / " + tagIdData.get(i).getParamValue());
		}
		for (int i = 0; i < colorIdData.size(); i++) {
			WallpaperUtils.logDebug("AppLog", "colorIdData : " + colorIdData.get(i).getParamKey() + " / " + colorIdData.get(i).getParamValue());
		}
	}

	/**
	 * A null list from the database gives a toast. Otherwise each entry's tags are logged.
	 */
	private void logFavorites() {
		ArrayList<WallpaperInfo> items = DbHelper.loadFavorites(getApplicationContext());
		if (items == null) {
			WallpaperUtils.showLongCenteredToast(getApplicationContext(), "Favorite 목록 조회 실패");
		} else {
			for (int k = 0; k < items.size(); k++) {
				WallpaperUtils.logError("AppLog", "id : " + items.get(k).getTags());
			}
		}
	}

	/**
	 * Runs the onCreate setup a second time. The dialog is kept, and findViews clears details and
	 * replaces loadTask with a fresh task, which this method executes.
	 */
	private void loadContent() {
		
		createLoadingDialog();
		findViews();
		setupClickListeners();

		detailImage.setImageResource(android.R.color.transparent);
		
		dataLoaded = false;
		ready = true;
		
		imageLoaded = false;
		recommendLoaded = false;
		
		// Without a tag_detail_id extra there is nothing to show, so the screen closes through
		// goBack.
		wallpaperId = getDetailId();
		if (wallpaperId == null) {
			WallpaperUtils.logDebug("AppLog", "detailWallpaperID is null");
			goBack();
			return;
		}
		
		// updateTitleArea gives the image a provisional height of 0.3 × screen width, for example
		// 324 px on a 1080 px wide screen, until real sizes are known.
		updateTitleArea();
		
		// The solid-colour path loads the ad and paints the colour, and no detail request is made.
		if (wallpaperId.contains(COLOR_PREFIX)) {
			isSolidColor = true;
			
			setupAd();
			
			showSolidColor();
			
		} else {
			isSolidColor = false;
		
			// recommendItems was just emptied by findViews, so this call clears old thumbnails and
			// sets the row height but adds no items.
			createRecommendList();
			applyImageSize(true);

			setupAd();
			
			scrollToCenter();

			WallpaperUtils.logDebug("AppLog", "setWallpaperID : " + wallpaperId);
			
			boolean foundPreviewFile = false;
			
			// With storage permission, a saved file is shown at once. The detail task still runs
			// for the recommendations and favourite data, and onPostExecute sees the same extra
			// and only closes the spinners.
			if (getIntent().getStringExtra("tag_savedfilepath") != null) {
				String savedFilePath = null;
				if (FileUtils.hasStoragePermission(activity)) {
					savedFilePath = getIntent().getStringExtra("tag_savedfilepath");
				}
				
				if (savedFilePath != null) {

					Uri uri = null;
					if (Build.VERSION.SDK_INT >= 24) {
						uri = FileProvider.getUriForFile(
                                activity.getBaseContext(),
                                "com.solrezo.wallpapers.fileprovider",
								new File(savedFilePath));
					} else {
						uri = Uri.fromFile(new File(savedFilePath));			
					}

					setPreviewImage(null, savedFilePath);
					imageLoaded = true;
					
					scrollToCenter();
					
					if (savedFileLoaded == false) {
						Glide.with(activity)
								.asBitmap()
								.load(uri)
								.priority(Priority.HIGH)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
								.dontAnimate()
								.centerCrop()
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
										ImageView btn = (ImageView) findViewById(R.id.topShadow48);
										btn.setVisibility(View.VISIBLE);
										detailImage.setImageBitmap(resource);
									}
								});
					}
					
					loadTask.execute();
					
					foundPreviewFile = true;
				}
			}

			// Without a usable saved file, the detail task alone supplies the preview.
			if (foundPreviewFile == false) {
				loadTask.execute();
			}
		}
	}
	
	private void setupClickListeners() {
		ViewGroup infoLayout = (ViewGroup) findViewById(R.id.backLayout);
		// An empty click listener makes the layout clickable, so taps on it are used up there.
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		// One listener serves the bottom bar. back goes to goBack, favourite toggles, and every
		// other id goes to processBottomMenuEvent.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back) {
					goBack();
				} else if (v.getId() == R.id.detailFavorite) {
					// Toggles the local flag and writes the change. updateFavorite then reads the
					// database again, so after a failed write the button shows the stored state.
					if (favorited == false) {
						favorited = true;
					} else {
						favorited = false;
					}
					boolean save = favorited;
					updateFavorite(save);
				} else {
					processBottomMenuEvent(v.getId());
				}
			}
		};
		backButton.setOnClickListener(listener);
		shareButton.setOnClickListener(listener);
		favoriteButton.setOnClickListener(listener);
		setWallpaperButton.setOnClickListener(listener);
		setContactsButton.setOnClickListener(listener);
		saveWallpaperButton.setOnClickListener(listener);

		// The three preview icons share the main listener, and processBottomMenuEvent treats
		// setwallpaperImage1, 2 and 3 like the set, contact and save buttons.
		View previewImage1 = findViewById(R.id.setwallpaperImage1);
		previewImage1.setOnClickListener(listener);
		previewImage1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WallpaperUtils.logDebug("AppLog", "asdafasdfsdfdsf");

				ImageView view = (ImageView) v;
				if (view.getDrawable() == null) {
					return false;
				}
				
				WallpaperUtils.logDebug("AppLog", "asdafasdfsdfdsf2");

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0xFF770000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});

		View previewImage2 = findViewById(R.id.setwallpaperImage2);
		previewImage2.setOnClickListener(listener);
		previewImage2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				if (view.getDrawable() == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});

		View previewImage3 = findViewById(R.id.setwallpaperImage3);
		previewImage3.setOnClickListener(listener);
		previewImage3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				if (view.getDrawable() == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});

		
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Negative offsets are ignored. Any other scroll position is handed to updateTopBar to
		// choose the bar style.
		scrollView.setScrollViewListener(new OnSlowScrollListener() {
			@Override
			public void onScrollChanged(SlowScrollView scrollView, int x, int y, int oldx, int oldy) {
				if (y < 0) {
					return;
				}
				
				updateTopBar(false, y);
			}
		});

		// The first call forces the transparent 66dp bar whatever the offset.
		updateTopBar(true, 0);
		
		// These handlers are attached only when selectModeEnabled is true. resetFlags sets it to
		// false in onCreate.
		if (selectModeEnabled) {
			// 비트맵 선택모드 관련 클릭 리스너
			ViewGroup infoLayout2 = (ViewGroup) findViewById(R.id.detailInfoLayout);
			infoLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 미동작
				}
			});

			ViewGroup infoLayout3 = (ViewGroup) findViewById(R.id.detailSelectModeNormalFilter);
			infoLayout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 미동작
				}
			});
			
			solidImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isSolidColor) {
						return;
					}
				}
			});

			detailImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isSolidColor) {
						return;
					}
					
					if (loadingProgress.getVisibility() == View.VISIBLE) {
						return;
					}

					if (thumbFailed) {
						return;
					}

					// Tapping the image before the record is ready gives a wait toast, or a
					// network toast when offline.
					if (dataLoaded == false || ready == false) {
						if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
							WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.wait_dataloading));
						} else {
							WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
						}
					}
				}
			});
		}
		
		ViewGroup infoLayout4 = (ViewGroup) findViewById(R.id.detailInfoBackLayout);
		infoLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
	}
	
	public void processBottomMenuEvent(int buttonType) {
		WallpaperUtils.logDebug("AppLog", "processBottomMenuEvent");
		
		// An ordinary wallpaper needs the record parsed, ready set and the picture shown before
		// any button works. Solid colours pass because showSolidColor sets all three flags.
		if (isSolidColor == false && (dataLoaded == false || ready == false || imageLoaded == false)) {
			if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.wait_dataloading));
			} else {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.network_error_msg));
			}
		} else {
			
            boolean deviceSupportTwoImage = WallpaperUtils.isSupportedDevice(getApplicationContext());
			
			// pendingAction and the select-mode title are set only when the normal filter layout
			// is hidden; otherwise they are left as they were.
			if (isSolidColor == false && AppConfig.enablePreviewFilterView && deviceSupportTwoImage
					&& ((ViewGroup) findViewById(R.id.detailSelectModeNormalFilter)).getVisibility() == View.GONE) {
				TextView titleText = (TextView) findViewById(R.id.detailSelectModeTitleText);
				if (buttonType == R.id.detailSetWallpaper || buttonType == R.id.setwallpaperImage1) {
					pendingAction = MODE_SET;
					titleText.setText(getString(R.string.detail_selectmode_title_1));
				} else if (buttonType == R.id.detailSetContacts || buttonType == R.id.setwallpaperImage2) {
					pendingAction = MODE_NORMAL;
					titleText.setText("");
				} else if (buttonType == R.id.detailSaveWallpaper || buttonType == R.id.setwallpaperImage3) {
					pendingAction = MODE_SAVE;
					titleText.setText(getString(R.string.detail_selectmode_title_2));
				} else if (buttonType == R.id.detailShare) {
					pendingAction = MODE_NORMAL;
					titleText.setText("");
				}
			}

			// Each button does for the saved file what the detail page's does: set (2, the app
			// chooser) and contact photo (3) go through WallpaperShare, save finds it already saved.
			// Opened without a file (a set result whose path was not kept), only save answers.
			String savedFilePath = getIntent().getStringExtra("tag_savedfilepath");
			if (savedFilePath == null && buttonType != R.id.detailSaveWallpaper && buttonType != R.id.setwallpaperImage3) {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.error_dataloading));
			} else if (buttonType == R.id.detailSetWallpaper || buttonType == R.id.setwallpaperImage1) {
				WallpaperShare.openImageWith(savedFilePath, 2, "1", activity);
			} else if (buttonType == R.id.detailSetContacts || buttonType == R.id.setwallpaperImage2) {
				WallpaperShare.openImageWith(savedFilePath, 3, "1", activity);
			} else if (buttonType == R.id.detailSaveWallpaper || buttonType == R.id.setwallpaperImage3) {
				WallpaperUtils.showCenteredToast(getApplicationContext(), getString(R.string.already_saved));
			} else if (buttonType == R.id.detailShare) {
				shareImage(savedFilePath);
			}
		}
	}
	
	/**
	 * Paints the colour from the id with no network call. It reuses the completed-work header and
	 * hides the recommendations.
	 */
	private void showSolidColor() {
		
		scrollView.setVisibility(View.GONE);
		
		updateFavoriteButton();
		
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so an id marked with
		// "#" must be in one of those forms.
		solidImage.setBackgroundColor(Color.parseColor(wallpaperId));

		// The separate solid image is hidden again, and the colour shows instead as detailImage's
		// background further down.
		solidImage.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		infoLayout.setVisibility(View.VISIBLE);

		authorNameText.setVisibility(View.VISIBLE);
		authorNameText.setText(R.string.save_complete);
		TextView titleText = (TextView) findViewById(R.id.detailTitleText);
		titleText.setText(R.string.save_complete);

		// A tag_imageworktype of "set" changes both texts from the save-complete string to the
		// setting-complete string.
		if (getIntent().getStringExtra("tag_imageworktype") != null) {
			if (getIntent().getStringExtra("tag_imageworktype").equals("set")) {
				authorNameText.setText(R.string.setting_complete);
				titleText.setText(R.string.setting_complete);
			}
		}
		
		recommendTotalLayout.setVisibility(View.GONE);
		
		detailImage.setImageBitmap(null);
		detailImage.setImageResource(android.R.color.transparent);
		detailImage.setImageDrawable(null);
		detailImage.destroyDrawingCache();
		detailImage.setBackgroundColor(Color.parseColor(wallpaperId));
		
		Point size = WallpaperUtils.getRealScreenSize(getApplicationContext());
		float width = size.x;
		int height = size.y;

		double widthVal = width;
		
		// The colour block is 1.3 × screen width tall; a 1080 px wide screen gives 1404 px.
		setImageHeight((float) (widthVal * 1.3));
		
		scrollToCenter();

		WallpaperUtils.logError("AppLog", "단색모드 - " + wallpaperId);
		
		// All load flags are set here, so the bottom-menu buttons work at once for a colour.
		dataLoaded = true;
		WallpaperUtils.logError("AppLog", "set true - isDataLoaded");
		ready = true;
		imageLoaded = true;
		WallpaperUtils.logError("AppLog", "set true - isDataLoaded3");
		recommendLoaded = true;
	}
	
	private void findViews() {
		
		downloadProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		backButton = (Button) findViewById(R.id.back);
		shareButton = (Button) findViewById(R.id.detailShare);
		favoriteButton = (Button) findViewById(R.id.detailFavorite);

		detailImage = (ImageView) findViewById(R.id.detailImage);
		infoLayout = (RelativeLayout) findViewById(R.id.detailInfoLayout);
		nameText = (TextView) findViewById(R.id.wallpaperName);
		licenseText = (TextView) findViewById(R.id.wallpaperLicense);
		sizeText = (TextView) findViewById(R.id.wallpaperSize);
		licenseLayout = (LinearLayout) findViewById(R.id.licenseLayout);
		ccIcon = (ImageView) findViewById(R.id.cc);
		ccSaIcon = (ImageView) findViewById(R.id.cc_sa);
		publicDomainIcon = (ImageView) findViewById(R.id.publicdomain);
		authorNameText = (TextView) findViewById(R.id.wallpaperAuthorName);
		authorLinkText = (TextView) findViewById(R.id.wallpaperAuthorLink);
		recommendTotalLayout = (RelativeLayout) findViewById(R.id.recommendTotalLayout);
		recommendListLayout = (LinearLayout) findViewById(R.id.recommendListLayout);
		// The recommendation row array has one entry, the row named "recommendLayout1".
		recommendLayouts = new LinearLayout[1];
		for (int i = 0; i < recommendLayouts.length; i++) {
			recommendLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("recommendLayout" + (i + 1), "id", getPackageName()));
		}
		recommendItems = new ArrayList<WallpaperDetail.ThumbnailEntry>();
		
		// Four slots, the most any screen shows. createRecommendList fills them, and the download
		// and heart code skip or stop at slots that are still null.
		recommendImages = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			recommendImages[i] = null;
		}
		
		recommendHearts = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			recommendHearts[i] = null;
		}
		
		tagTitleLayout = (RelativeLayout) findViewById(R.id.tagTitleLayout);
		tagListLayout = (LinearLayout) findViewById(R.id.tagListLayout);
		tagLayouts = new LinearLayout[4];
		for (int i = 0; i < tagLayouts.length; i++) {
			tagLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("tagLayout" + (i + 1), "id", getPackageName()));
		}
		tagItems = new ArrayList<WallpaperDetail.FilterParam>();

		setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
		setContactsButton = (Button) findViewById(R.id.detailSetContacts);
		saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);

		setIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
		setIcon2 = (ImageView) findViewById(R.id.setwallpaperIcon2);
		setIcon3 = (ImageView) findViewById(R.id.setwallpaperIcon3);
		
		scrollView = (SlowScrollView) findViewById(R.id.detailScrollView);
		solidImage = (ImageView) findViewById(R.id.detailSolidImage);
		
		favoriteButton.setVisibility(View.GONE);
		
		// Read here as well, so updateFavoriteButton can query the database before loadContent
		// sets the id.
		wallpaperId = getDetailId();
		updateFavoriteButton();
		
		// details is replaced with an empty list, so favourite code sees "not loaded" until
		// onPostExecute fills it.
		if (details != null) {
			details.clear();
			details = null;
		}
		details = new ArrayList<WallpaperDetail>();

		if (detailParser == null) {
		    detailParser = new ResponseParser();
		}
		
		// Any earlier task is cancelled and a fresh one prepared, because an AsyncTask cannot be
		// executed twice.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new DetailLoadTask();
	}
	
	/**
	 * A 170dp high strip with the image fitted inside; at density 3.0 that is 510 px.
	 */
	void setSmallImageLayout() {
		detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Resources r = getResources();
		if (r == null) {
			return;
		}
		
		float screenHeight1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());
		LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) screenHeight1);
		detailImageParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImageParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImageParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImage.setLayoutParams(detailImageParams);
	}

	/**
	 * Like setSmallImageLayout, but with a 100dp top margin. The failure branch of onPostExecute
	 * uses it to push the placeholder down.
	 */
	void setLargeImageLayout() {
		detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Resources r = getResources();
		float screenHeight1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());
		LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) screenHeight1);
		detailImageParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
		detailImageParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImageParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImage.setLayoutParams(detailImageParams);
	}

	/**
	 * Sets the provisional image height and the completed-work header that is shown before any
	 * data arrives.
	 */
	private void updateTitleArea() {
		Point size = WallpaperUtils.getRealScreenSize(getApplicationContext());
		float width = size.x;
		int height = size.y;

	    double widthVal = width;
        setImageHeight((float) (widthVal * 0.3));
	    
		solidImage.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		infoLayout.setVisibility(View.VISIBLE);

		authorNameText.setVisibility(View.VISIBLE);

		authorNameText.setText(R.string.save_complete);
		TextView titleText = (TextView) findViewById(R.id.detailTitleText);
		titleText.setText(R.string.save_complete);

		if (getIntent().getStringExtra("tag_imageworktype") != null) {
			if (getIntent().getStringExtra("tag_imageworktype").equals("set")) {
				authorNameText.setText(R.string.setting_complete);
				titleText.setText(R.string.setting_complete);
			}
		}		
		
		// The recommendation section is shown only for wallpaper ids, never for colours.
		if (wallpaperId.contains(COLOR_PREFIX)) {
			recommendTotalLayout.setVisibility(View.GONE);
		} else {
			recommendTotalLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the detail fields, restores the completed-work header, then fills the recommendations
	 * from the item's secondary entries.
	 */
	private void showDetail(WallpaperDetail item) {

		hideDetailViews();

		infoLayout.setVisibility(View.VISIBLE);

		authorNameText.setVisibility(View.VISIBLE);
		authorNameText.setText(R.string.save_complete);
		TextView titleText = (TextView) findViewById(R.id.detailTitleText);
		titleText.setText(R.string.save_complete);

		if (getIntent().getStringExtra("tag_imageworktype") != null) {
			if (getIntent().getStringExtra("tag_imageworktype").equals("set")) {
				authorNameText.setText(R.string.setting_complete);
				titleText.setText(R.string.setting_complete);
			}
		}
		
		// The entries are appended, not replaced, so callers must clear recommendItems before a
		// reload.
		if (item.getSecondaryEntries() != null) {
			recommendItems.addAll(item.getSecondaryEntries());		
		}
		
        if (recommendItems.size() == 0) {
            recommendTotalLayout.setVisibility(View.GONE);
        } else {
            recommendTotalLayout.setVisibility(View.VISIBLE);
		}

		// The image views must exist before downloads are started, because downloadRecommendImages
		// loads into the slots that createRecommendList fills.
		createRecommendList();
		downloadRecommendImages();
	}
	
	void scrollToCenter() {
		// Posted, so it runs after the new layout params have taken effect. On a 1920 px screen
		// with a 1404 px image, a third of the screen is 640, and the scroll is (1404 − 640) / 2 =
		// 382.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				
				Point screenSize = WallpaperUtils.getRealScreenSize(getBaseContext());
				float screenHeight = screenSize.y;

				int height = detailImage.getLayoutParams().height;

				getResources();
				
				int y = 0;
				if (height > (int) (screenHeight / 3)) {
					y = (height - (int) (screenHeight / 3)) / 2;
				}
				
				if (y < 0) {
					y = 0;
				}
				
				scrollView.scrollTo(0, y);
			}
		});
	}

	/**
	 * Hides every detail field and clears tagItems, so later code sees no tags.
	 */
	public void hideDetailViews() {

		infoLayout.setVisibility(View.GONE);

		nameText.setVisibility(View.GONE);
		licenseText.setVisibility(View.GONE);
		sizeText.setVisibility(View.GONE);

		licenseLayout.setVisibility(View.GONE);
		ccIcon.setVisibility(View.GONE);
		ccSaIcon.setVisibility(View.GONE);
		publicDomainIcon.setVisibility(View.GONE);

		authorNameText.setVisibility(View.GONE);
		authorLinkText.setVisibility(View.GONE);

		tagItems.clear();
	}

	/**
	 * Sets detailImage to full width with the image's aspect ratio. In portrait, when the Intent
	 * already gave a width and height, applyImageSize has done the sizing and this returns early.
	 */
	void setPreviewImage(Bitmap bitmap, String filePath) {

		Point size = WallpaperUtils.getRealScreenSize(getApplicationContext());
		float width = size.x;
		int height = size.y;

		float originWidth = 0;
		float originHeight = 0;
		
		if (isLandscape() == false) {
			if (isLandscapeMode(true)) {
				applyImageSize(false);				
			}
			if ((getIntent().getStringExtra("tag_width") != null) && (getIntent().getStringExtra("tag_height") != null)) {
				return;
			}
		}

		if (bitmap != null) {
			originWidth = bitmap.getWidth();
			originHeight = bitmap.getHeight();
		} else {
			// inJustDecodeBounds reads only the header for the width and height and allocates no
			// pixels.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, o);
			originWidth = o.outWidth;
			originHeight = o.outHeight;
		}

		// The height is scaled by width: a 2000×3000 image on a 1080 px wide screen gives 3000 ×
		// 0.54 = 1620 px.
		float resultHeight = originHeight * (width / originWidth);
		
		detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) resultHeight);
		detailImageParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImageParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImageParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);

		detailImage.setLayoutParams(detailImageParams);
		
		onImageSized();
	}
	
	/**
	 * A full-width layout with the given height, cut down to whole pixels, and zero margins from
	 * magin_0.
	 */
	private void setImageHeight(float height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
		params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
		params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
		detailImage.setLayoutParams(params);
	}

	/**
	 * Records the screen-height flags, then sizes the image: 1.3 × width when forced landscape
	 * applies, otherwise the Intent's width and height scaled to screen width. Without those
	 * extras the height is left as it was.
	 */
	private void applyImageSize(boolean isLand) {
		Point size = WallpaperUtils.getRealScreenSize(getApplicationContext());
		float width = size.x;
		float height = size.y;

		if (height >= 1080) {
			isHeight1080 = true;
		} else {
			isHeight1080 = false;
		}

		if (height >= 1720) {
			isHeight1720 = true;
		} else {
			isHeight1720 = false;
		}
		
		if (height >= 2360) {
			isHeight2360 = true;
		} else {
			isHeight2360 = false;
		}

		if (height >= 3640) {
			isHeight3640 = true;
		} else {
			isHeight3640 = false;
		}
		
		if (isLand && isLandscapeMode(true)) {

			double widthVal = width;
			
			setImageHeight((float) (widthVal * 1.3));
			
			onImageSized();
			return;
		}
		
		if (getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null) {
			
			// The extras must be numeric strings, since Float.parseFloat throws
			// NumberFormatException otherwise.
			float originWidth = Float.parseFloat(getIntent().getStringExtra("tag_width"));
			float originHeight = Float.parseFloat(getIntent().getStringExtra("tag_height"));

			// Both branches use the same scale. A 1440×2560 image on a 1080 px screen gives 1920
			// px, and a 720×1280 image on a 1440 px screen is scaled up to 2560 px with
			// FIT_CENTER.
			if (width <= originWidth) {
				setImageHeight(originHeight * (width / originWidth));
			} else {
				detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

				setImageHeight(originHeight * (width / originWidth));			
			}
		}
		
		onImageSized();
	}
	
	private void onImageSized() {
	}
	
	private boolean isLandscape() {
		return isLandscapeMode(false);
	}

	/**
	 * Answers from the Intent's size. When width > height and alwaysJudge is true the answer is
	 * true; otherwise it is hasDescription. For example, 1920×1080 with no description is false
	 * unless alwaysJudge is set. With enabled false, it returns false at once.
	 */
	private boolean isLandscapeMode(boolean alwaysJudge) {
		if (enabled == false) {
			return false;
		}

		if ((getIntent().getStringExtra("tag_width") != null) && (getIntent().getStringExtra("tag_height") != null)) {
			if ((Float.parseFloat(getIntent().getStringExtra("tag_width"))) > (Float.parseFloat(getIntent().getStringExtra("tag_height")))) {
				if (alwaysJudge == true) {
					return true;
				}
				if (hasDescription == false) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public void showBars() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topLayout.setVisibility(View.VISIBLE);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.detailBottomLayout);
		bottomLayout.setVisibility(View.VISIBLE);

        RelativeLayout bottomShadow = (RelativeLayout) findViewById(R.id.detailBottomShadow);
        bottomShadow.setVisibility(View.VISIBLE);
	}

	public void hideTopBottomBars() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topLayout.setVisibility(View.GONE);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.detailBottomLayout);
		bottomLayout.setVisibility(View.GONE);

        RelativeLayout bottomShadow = (RelativeLayout) findViewById(R.id.detailBottomShadow);
        bottomShadow.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the thumbnail row. The old views are released, then up to the slot limit of boxes
	 * is made for the current recommendItems.
	 */
	private void createRecommendList() {

		WallpaperUtils.logDebug("AppLog", "createRecommendlistLayout");

		if (isSolidColor) {
			return;
		}

		if (recommendImages != null) {
			for (int i = 0; i < 4; i++) {
				if (recommendImages[i] != null) {
					recommendImages[i].setImageBitmap(null);
					recommendImages[i].setImageResource(android.R.color.transparent);
					recommendImages[i].setImageDrawable(null);
					recommendImages[i].destroyDrawingCache();
					
					recommendImages[i] = null;
				}
			}
		}
		recommendLoaded = false;
		
		if (recommendHearts != null) {
			for (int i = 0; i < 4; i++) {
				if (recommendHearts[i] != null) {
					recommendHearts[i].setImageBitmap(null);
					recommendHearts[i].setImageResource(android.R.color.transparent);
					recommendHearts[i].setImageDrawable(null);
					recommendHearts[i].destroyDrawingCache();
					
					recommendHearts[i] = null;
				}
			}
		}

		ViewRecycler.recycleViewTree(recommendLayouts[0]);
		recommendLayouts[0].removeAllViews();
		
		// The slot limit is 4 on large layouts, 3 otherwise and 2 on low-resolution devices.
		int maxRecommendItems = 4;
		if (WallpaperUtils.isLargeScreenLayout(getBaseContext()) == false) {
			maxRecommendItems = 3;
		}
		if (WallpaperUtils.isLowResDevice(getBaseContext())) { 
			maxRecommendItems = 2;
		}
		
		int size = 0;
		size = recommendItems.size();		
		if (WallpaperUtils.isLowResDevice(getBaseContext())) { 
			if (size >= 2) {
				size = 2;
			}
		}
		if (size > maxRecommendItems) {
			size = maxRecommendItems;
		}

		Resources r = getResources();
		float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		float px3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		float px4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		
		Point size1 = WallpaperUtils.getRealScreenSize(getBaseContext());
		// The box width is the screen width less 40dp of margins, divided by the slot limit, not
		// by the item count, so fewer items keep the same width. At 1080 px and density 3.0: (1080
		// − 120) / 3 = 320 px.
		int everySize = (size1.x - ((int) (px1 + px2 + px3 + px4))) / maxRecommendItems;

		double boxWidth = everySize;
		
		// The height is width × 1.77, × 1.0 on low-resolution devices and × 4.0 when isWide; 320
		// px wide gives 566 px tall.
		double ratio = 1.77;
		if (WallpaperUtils.isLowResDevice(getBaseContext())) { 	
			ratio = 1.0;
		}

		if (isWide) {
			ratio = 4.0;
		}
		
		int boxHeight = (int) (boxWidth * ratio);		
		LinearLayout row1 = (LinearLayout) findViewById(R.id.recommendLayout1);
		row1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxHeight));
		
		String debugLog1 = "##############pp2X - " + size;
		
		for (int i = 0; i < size; i++) {
			
			String debugLog2 = "##############pp2 - " + i + "/" + everySize;
			
			ImageView currentImage = new ImageView(this);
			currentImage.setLayoutParams(new LinearLayout.LayoutParams(everySize, boxHeight));

			if (deviceTier.equals("qhd_device")) {	
				currentImage.setLayoutParams(new LinearLayout.LayoutParams(everySize, boxHeight));
			}
			
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) currentImage.getLayoutParams();
			currentImage.setLayoutParams(imageParams);

			currentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			currentImage.setBackgroundColor(0xFF666666);
			final int index = i;
            // Opens WallpaperDetailNormalPagerActivity on the tapped item. It passes the id from
            // getEntryCategory and the item's size, and stores a one-item list in the application
            // with setWallpapers.
            currentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					System.gc();

					// This page's loads are cancelled before the next screen starts.
					onPagePause();

					if (AppConfig.enableDetailPager != 0 && WallpaperUtils.supportsHighMemoryEffects(activity)) {
						Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("more", 0);
						intent.putExtra("tag_detail_id", (recommendItems.get(index)).getEntryCategory());
						intent.putExtra("tag_width", (recommendItems.get(index)).getImageWidth());
						intent.putExtra("tag_height", (recommendItems.get(index)).getImageHeight());

						WallpaperApplication app = (WallpaperApplication) getApplication();
						recommendItems.size();
						if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
						}
						ArrayList<WallpaperDetail> tempList = new ArrayList<WallpaperDetail>();

						WallpaperDetail.ThumbnailEntry item1 = recommendItems.get(index);
						WallpaperDetail item = new WallpaperDetail();
						item.setWallpaperId(item1.getEntryCategory());
						item.setImageWidth(item1.getImageWidth());
						item.setImageHeight(item1.getImageHeight());
						tempList.add(item);

						app.setWallpapers(tempList);

						// Only on devices that are neither low-resolution nor large is the
						// thumbnail sent along as JPEG bytes at quality 85.
						if (WallpaperUtils.isLowResDevice(activity.getApplicationContext()) == false && (WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext()) == false)) {
							try {
								Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
								if (bitmap != null) {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
									byte[] byteArray = stream.toByteArray();
									// Bytes are attached only when they come to under 204800,
									// keeping the extra small, since Intent extras travel in a
									// size-limited Binder transaction.
									if (byteArray != null && byteArray.length < 204800) {
										intent.putExtra("bitmapbytes", byteArray);
									}
								}
							} catch (Exception e) {
							}
						}

						startActivity(intent);
						overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
					} else {
						Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("more", 0);
						intent.putExtra("tag_detail_id", (recommendItems.get(index)).getEntryCategory());
						intent.putExtra("tag_width", (recommendItems.get(index)).getImageWidth());
						intent.putExtra("tag_height", (recommendItems.get(index)).getImageHeight());

						WallpaperApplication app = (WallpaperApplication) getApplication();
						ArrayList<WallpaperDetail> tempList = new ArrayList<WallpaperDetail>();

						WallpaperDetail.ThumbnailEntry item1 = recommendItems.get(index);
						WallpaperDetail item = new WallpaperDetail();
						item.setWallpaperId(item1.getEntryCategory());
						item.setImageWidth(item1.getImageWidth());
						item.setImageHeight(item1.getImageHeight());
						tempList.add(item);

						app.setWallpapers(tempList);

						if (WallpaperUtils.isLowResDevice(activity.getApplicationContext()) == false && (WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext()) == false)) {
							try {
								Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
								if (bitmap != null) {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
									byte[] byteArray = stream.toByteArray();
									if (byteArray != null && byteArray.length < 204800) {
										intent.putExtra("bitmapbytes", byteArray);
									}
								}
							} catch (Exception e) {
							}
						}

						startActivity(intent);
						overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
					}
				}
            });
			currentImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					ImageView image = (ImageView) view;
					if (image.getDrawable() == null) {
						return false;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						image.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

						image.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						image.getDrawable().clearColorFilter();
						image.invalidate();
					}

					return false;
				}
			});

			LinearLayout recommendLayout = new LinearLayout(this);
			LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(everySize, boxHeight);
			if (deviceTier.equals("qhd_device")) {	
				rbParams = new LinearLayout.LayoutParams(everySize, boxHeight);
			}
			
			// Each box sits in a wrapper with the recommendbox_margin spacing on its right.
			rbParams.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
			recommendLayout.setLayoutParams(rbParams);

			RelativeLayout imageLayout1 = new RelativeLayout(this);
			RelativeLayout.LayoutParams recommendLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			recommendImages[i] = currentImage;
			imageLayout1.addView(currentImage);

			// A 20dp heart in the top-right corner, with 5dp margins, stays hidden until
			// updateHeartIcons finds the item among the favourites.
			ImageView currentImage2 = new ImageView(this);
			float heightPx1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
			float widthPx1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
			float marginPx1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			currentImage2.setLayoutParams(new RelativeLayout.LayoutParams((int) heightPx1, (int) widthPx1));
			RelativeLayout.LayoutParams imageParams2 = (RelativeLayout.LayoutParams) currentImage2.getLayoutParams();
			imageParams2.rightMargin = imageParams2.topMargin = (int) marginPx1;
			imageParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			currentImage2.setLayoutParams(imageParams2);
			currentImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			currentImage2.setBackgroundResource(R.drawable.heart);
			currentImage2.setVisibility(View.GONE);
			recommendHearts[i] = currentImage2;
			imageLayout1.addView(currentImage2);
			
			recommendLayout.addView(imageLayout1, recommendLayoutParams);

			recommendLayouts[0].addView(recommendLayout);
		}

		updateHeartIcons();
	}

	/**
	 * Clears the thumbnails, then loads each item's crop image through Glide. The crop size
	 * follows the tier: 180 for sd, 240 for hd, 360 for full HD and 480 otherwise. Low-resolution
	 * devices use the small or medium URL instead.
	 */
	private void downloadRecommendImages() {
		WallpaperUtils.logDebug("AppLog", "downloadRecommendImage");
		
		if (isSolidColor) {
			return;
		}
		
		if (recommendItems.size() == 0) {
			return;
		}

		if (recommendImages != null) {
			for (int k = 0; k < 4; k++) {
				if (recommendImages[k] != null) {
					recommendImages[k].setImageBitmap(null);
					recommendImages[k].setImageResource(android.R.color.transparent);
					recommendImages[k].setImageDrawable(null);
					recommendImages[k].destroyDrawingCache();
				}
			}
		}

		int size = 0;
		size = recommendItems.size();		
		if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
			if (size >= 2) {
				size = 2;
			}
		}
		
		for (int i = 0; i < size; i++) {
			
			String debugLog2 = "#################pp4 - " + i;
			
			// Slots never created are skipped, and this is logged as an error.
			if (recommendImages[i] == null) {
				WallpaperUtils.logError("AppLog", "recommendBtnBB[i] == null");
				continue;
			}
						
			String thumbUrl = null;
			if (deviceTier.equals("sd_device")) {
				thumbUrl = recommendItems.get(i).getCrop180Url();
			} else if (deviceTier.equals("hd_device")) {
				thumbUrl = recommendItems.get(i).getCrop240Url();
			} else if (deviceTier.equals("fullhd_device")) {
				thumbUrl = recommendItems.get(i).getCrop360Url();
			} else {
				thumbUrl = recommendItems.get(i).getCrop480Url();
			}
			
			if (WallpaperUtils.isLowResDevice(getApplicationContext())) { 
				if (deviceTier.equals("sd_device")) {
					thumbUrl = recommendItems.get(i).getSmallUrl();
				} else {
					thumbUrl = recommendItems.get(i).getMediumUrl();
				}
			}
			
			WallpaperUtils.logDebug("AppLog", "recommend thumbUrl : " + thumbUrl);
			
			ImageView recommendImage = recommendImages[i];

			Glide.with(activity)
					.load(thumbUrl)
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.priority(Priority.NORMAL)
					.dontAnimate()
					.centerCrop()
					.into(recommendImage);
		}

		// Set once the requests are queued; they may still be loading.
		recommendLoaded = true;
	}

	/**
	 * The tag header and its marker are hidden only when there are no tags.
	 */
	private void hideTagLayout() {
		if (tagItems.size() == 0) {
			findViewById(R.id.tagPre).setVisibility(View.GONE);
			tagTitleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Null, empty and whitespace-only strings count as blank.
	 */
	private boolean isNotBlank(String str) {
		if (str == null) {
			return false;
		}
		return !(str.trim().length() == 0);
	}

	public String getDetailId() {
		return getIntent().getStringExtra("tag_detail_id");
	}
	
	/**
	 * Skips a missing id or "-1". Otherwise it reads the favourite state from the database and
	 * picks white icons while the title shadow is hidden (transparent bar), and dark icons while
	 * it shows.
	 */
	void updateFavoriteButton() {
		
        if (wallpaperId == null) {
            return;
        }

        if (wallpaperId.equals("-1")) {
            return;
        }
		
		favorited = isFavorite(wallpaperId);
		ImageView shadowImage = (ImageView) findViewById(R.id.detailTitleBg);

		if (shadowImage != null) {
			if (shadowImage.getVisibility() == View.GONE) {
				if (favorited) {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
				} else {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
				}
			} else {
				if (favorited) {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
				} else {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
				}
			}
		}
	}
	
	public void refresh() {
		updateFavoriteButton();
		updateHeartIcons();
	}
	
	/**
	 * 하트 업데이트
	 */
	public void updateHeartIcons() {
		
		// Walks the same count that was drawn (at most 2 on low-resolution devices) and stops at
		// the first missing heart view. Each item's id is looked up in the database.
		if (recommendItems == null) {
			return;
		}
		
		int size = recommendItems.size();
		
		if (WallpaperUtils.isLowResDevice(getApplicationContext())) {
			if (size >= 2) {
				size = 2;
			}
		}
		
		for (int i = 0; i < size; i++) {
			ImageView heartImage = recommendHearts[i];
			if (heartImage == null) {
				break;
			}
			
			boolean hearted = DbHelper.isFavorite(getApplicationContext(), recommendItems.get(i).getEntryCategory());
			if (hearted) {
				heartImage.setVisibility(View.VISIBLE);				
			} else {
				heartImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * px1 is the 48dp header, px2 the image's current height. The bar turns opaque once the scroll
	 * passes the image. With fixedHeight this happens when 2y + px1 ≥ px2: a 1404 px image and a
	 * 144 px header turn opaque at y = 630.
	 */
	void updateTopBar(boolean firstTime, int scrollY) {
		
		Resources r = getResources();
		float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
		float px2 = detailImage.getHeight();
		
		WallpaperUtils.logDebug("AppLog", "scroll Y : " + scrollY + " / headerHeight : " + px1 + " + px1 : " + px2);
		
		if (fixedHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px2);
			params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
			// The bottom margin is pulled up by the scroll offset while the height stays fixed, so
			// the image is drawn shifted against the scroll.
			params.bottomMargin = (int) getResources().getDimension(R.dimen.magin_0) - scrollY;
			detailImage.setLayoutParams(params);
		}

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ImageView shadowImage = (ImageView) findViewById(R.id.detailTitleBg);

		TextView titleText = (TextView) findViewById(R.id.detailTitleText);
		Button backButton = (Button) findViewById(R.id.back);
		
		boolean transparentMode = false;
		
		if (fixedHeight) {
			if (px2 <= (scrollY + px1 + scrollY)) {
				transparentMode = true;
			}
		} else {
			if (px2 <= (scrollY + px1)) {
				transparentMode = true;
			}
		}
		
		// Below the threshold, or on the first call, the bar is 66dp with no background, a white
		// back button, and no shadow or title.
		if (firstTime || (transparentMode == false)) {
			
			WallpaperUtils.logDebug("AppLog", "hide 투명 TopBar");
			
			float topLayout1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, r.getDisplayMetrics());
			topLayout.getLayoutParams().height = (int) topLayout1;
			topLayout.requestLayout();
			
			topLayout.setBackgroundResource(0);

			backButton.setBackgroundResource(R.drawable.btn_back48_white_selector);
			
			shadowImage.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
		} else {
			
			WallpaperUtils.logDebug("AppLog", "show 불투명 TopBar");
			
			// Past the threshold, the bar becomes 48dp and solid black, with the dark back button,
			// shadow and title.
			topLayout.getLayoutParams().height = (int) px1;
			topLayout.requestLayout();
			
			topLayout.setBackgroundColor(0xFF000000);
			
			backButton.setBackgroundResource(R.drawable.btn_back48_selector);
			
			shadowImage.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
		}
		
        // Called last because the icon choice depends on the shadow visibility that was just set.
        updateFavoriteButton();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * The argument chooses between adding and removing. A colour is stored as "CONTENTTYPE_solid"
	 * with empty fields. A wallpaper needs details loaded; otherwise a toast is shown and nothing
	 * is written.
	 */
	private void updateFavorite(boolean useFade) {
		boolean isSaved = useFade;

		if (isSaved == true) {

			boolean result = false;

			if (isSolidColor) {
				result = DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", wallpaperId, "", "", "", "", "", "", "", "", "", "");
			} else {
				if (details == null || details.size() == 0) {
					WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
					return;
				}

				result = DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper", details.get(0).getWallpaperId(), details.get(0).getPass1Detail1280Url(),
                                                 details.get(0).getImage960Url(), details.get(0).getPlayDescription(),
                                                 details.get(0).getPlayPackageSize(), details.get(0).getDetail1280CropUrl(),
                                                 details.get(0).getImageWidth(), details.get(0).getImageHeight(),
                                                 details.get(0).getCrop240Url(), details.get(0).getCrop360Url(),
                                                 details.get(0).getCrop480Url());
			}

			if (result == false) {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.fail_db_add));
			}

            updateFavoriteButton();
		} else {
			
			boolean result = false;
			
			// Both branches delete by the Intent's id.
			if (isSolidColor) {
				result = DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);
			} else {
				result = DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);
			}
			
			if (result == false) {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(), getString(R.string.fail_db_delete));
			}

            updateFavoriteButton();
		}

        updateFavoriteButton();
	}	
	
	/**
	 * The path must lie inside the FileProvider's configured paths, or getUriForFile throws
	 * IllegalArgumentException.
	 */
	private void shareImage(String path) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		// From N on a file Uri throws FileUriExposedException, so the FileProvider's is sent.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getBaseContext(),
				"com.solrezo.wallpapers.fileprovider", new File(path)));
		shareIntent.setType("image/*");
		startActivity(shareIntent);
	}

	/**
	 * Decodes the whole image and encodes it again as JPEG at quality 95. A missing file gives
	 * null, and the input stream is closed even when decoding throws.
	 */
	public byte[] uriToJpegBytes(Uri uri) {
		byte[] data = null;
		try {
			InputStream in = getBaseContext().getContentResolver().openInputStream(uri);
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 95, stream);
			data = stream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * A tag_backviewcount of "2" closes two screens through the application; any other value, or
	 * none, finishes only this one.
	 */
	public void goBack() {
		
		if (getIntent().getStringExtra("tag_backviewcount") != null && getIntent().getStringExtra("tag_backviewcount").equals("2")) {
			appInstance.finishTwoActivities();
		} else {
			finish();
		}
		
	}

	/**
	 * Adds the bitmap to MediaStore under the title "Title" and returns the Uri parsed from the
	 * string that insertImage gives back.
	 */
	public Uri insertBitmap(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);

		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);

		return Uri.parse(url);
	}

	public boolean isDownloading() {
		return downloadProgress.getVisibility() == View.VISIBLE;
	}

	public void onPagePause() {
		WallpaperUtils.logDebug("AppLog", "qq-fragment onPagePause");

		pauseLoading();
	}

	/**
	 * Marks the screen finished when a load is still not ready or a worker thread runs. It cancels
	 * the task (onPostExecute then is not called), the request, the queue and the thread, and
	 * dismisses the dialog. The dialog is then null and only onCreate and loadContent create it.
	 */
	public void pauseLoading() {
		WallpaperUtils.logDebug("AppLog", "qq-fragment onPagePauseCore");

		if (ready == false) {
			activityFinished = true;
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (imageRequest != null) {
			imageRequest.cancel();
			imageRequest = null;
		}
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}

		if (workerThread != null) {
			activityFinished = true;
			workerThread.interrupt();
			workerThread = null;
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void onPageResume() {

		WallpaperUtils.logError("AppLog", "qq-fragment onPageResume");

		// A load cancelled by pauseLoading while its spinner was showing is started again.
		if (isSolidColor == false && loadTask == null && wallpaperId != null
				&& loadingProgress.getVisibility() == View.VISIBLE) {
			// Clearing the finished flag lets the new onPostExecute run. recommendItems is emptied
			// because showDetail appends to it.
			activityFinished = false;
			recommendItems.clear();
			loadTask = new DetailLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * Stops the worker, then frees every preview and thumbnail image and recycles the owned
	 * bitmaps inside a catch-all. It ends with detailImage showing thumb_empty, all load flags
	 * false and the screen marked finished.
	 */
	public void resetState() {

		if (workerThread != null) {
			WallpaperUtils.logDebug("AppLog", "qq-interrupt");
			workerThread.interrupt();
			workerThread = null;
		}
		ready = true;
		
		try {
			
			ImageView previewImage1 = (ImageView) findViewById(R.id.detail_selectmode_image1);
			previewImage1.setImageBitmap(null);
			previewImage1.setImageResource(android.R.color.transparent);
			previewImage1.setImageDrawable(null);
			previewImage1.destroyDrawingCache();

			ImageView previewImage2 = (ImageView) findViewById(R.id.detail_selectmode_image2);
			previewImage2.setImageBitmap(null);
			previewImage2.setImageResource(android.R.color.transparent);
			previewImage2.setImageDrawable(null);
			previewImage2.destroyDrawingCache();

			if (gpuPreview2 != null) {
				// gpuPreview2 is given the placeholder before bitmap1 and bitmap2 are recycled
				// below.
				gpuPreview2.setImage(placeholderBitmap);
			}

			WallpaperUtils.logDebug("AppLog", "ttt1");
			if (bitmap1 != null) {
				bitmap1.recycle();
				bitmap1 = null;
			}
			
			WallpaperUtils.logDebug("AppLog", "ttt2");
			if (bitmap2 != null) {
				bitmap2.recycle();
				bitmap2 = null;
			}

			WallpaperUtils.logDebug("AppLog", "ttt3");
			imageLoaded = false;
			detailImage.setImageBitmap(null);
			detailImage.setImageResource(android.R.color.transparent);
			detailImage.setImageDrawable(null);
			detailImage.destroyDrawingCache();
			
			dataLoaded = false;

			if (recommendImages != null) {
				for (int k = 0; k < 4; k++) {
					if (recommendImages[k] != null) {
						recommendImages[k].setImageBitmap(null);
						recommendImages[k].setImageResource(android.R.color.transparent);
						recommendImages[k].setImageDrawable(null);
						recommendImages[k].destroyDrawingCache();
					}
				}
			}
			recommendLoaded = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (loadedUrls != null) {
			loadedUrls.clear();
		}
		if (thumbBitmap != null) {
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		detailImage.setImageResource(R.drawable.thumb_empty);

		activityFinished = true;
		dataLoaded = false;
		ready = true;
		imageLoaded = false;
		recommendLoaded = false;
	}
	
	/**
	 * Lets callbacks act again. When data is already loaded, imageLoaded is reset, so the buttons
	 * wait until the picture is shown again.
	 */
	public void onPageShow() {
		WallpaperUtils.logDebug("AppLog", "qq-fragment onPageShow");

		activityFinished = false;

		if (dataLoaded && ready) {
			imageLoaded = false;
		}
	}

	/**
	 * Like pauseLoading, except that the finished flag is set in every case and ready is reset to
	 * true.
	 */
	public void onPageDestroy() {
		WallpaperUtils.logDebug("AppLog", "qq-XXDestroy");

		activityFinished = true;
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (imageRequest != null) {
			imageRequest.cancel();
			imageRequest = null;
		}
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}

		if (workerThread != null) {
			WallpaperUtils.logDebug("AppLog", "qq-interrupt");
			workerThread.interrupt();
			workerThread = null;
		}
		ready = true;

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Built once, on the activity context, so activity must already be set. A touch outside is
	 * ignored, but back-cancelling the dialog leaves the screen through goBack.
	 */
	private void createLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity);

			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);

			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
			
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					goBack();
				}
			});
		}
	}
}
