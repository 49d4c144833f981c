/*
 * Shows one wallpaper full screen, starting from an id taken from the launching intent. An id
 * containing "#" is drawn as a solid-color bitmap. Any other id is fetched from the server by
 * DetailFetchTask, decoded with the application's secret key and parsed. loadWallpaper then picks
 * an image size from screen-height flags and looks for a cached file, downloading it on a worker
 * thread if none is found. resultHandler shows the resulting file in a zoomable PhotoView. finish
 * always returns result code 11 with "success" or "fail", and taps on the screen toggle the top
 * bar.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import app.model.WallpaperDetail;

import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.ads.CroppedImageCache;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import com.utils.ImageCacheUtils;
import com.utils.ResponseParser;

import crypto.util.ResponseDecoder;

import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;

import mobi.garlavel.view.DeterminateCircleProgress;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 상세화면
 */
public class WallpaperDetailPhotoviewActivity extends Activity {
	private final String intentKey = "SET_TYPE";
	private final int modeDefault = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int requestCodeA = 1001;
	private final int requestCodeB = 1005;
	/**
	 * An id containing this marker is a color string, such as "#FF0000", and is painted by
	 * showSolidColor instead of being fetched.
	 */
	private static final String ID_SEPARATOR = "#";

	private Activity activity;
	private boolean isSolidColorMode = false;
	private ImageView solidImageView;
	/**
	 * Created by showSolidColor and recycled in onDestroy.
	 */
	private Bitmap solidBitmap;

	private ImageView frameImage;
	private ImageView previewImage;

	private PhotoView photoView;
	/**
	 * Created at the end of onCreate. showPhoto calls update on it, which is safe because results
	 * reach showPhoto only through main-thread messages handled after onCreate returns.
	 */
	private PhotoViewAttacher photoViewAttacher;

	/**
	 * Replaced by a copy of the parser's items after a successful fetch; loadWallpaper reads only
	 * element 0.
	 */
	private ArrayList<WallpaperDetail> wallpaperList;
	/**
	 * Holds the raw server response first, then the decoded text that is handed to the parser.
	 */
	private String detailJson;
	private ResponseParser detailParser;

	private Button backButton;
	private Button secondaryButton, tertiaryButton, quaternaryButton, quinaryButton;

	private ImageView thumbnailImage;

	private LinearLayout downloadLayout;
	private DeterminateCircleProgress downloadProgress;
	private ProgressBar loadingProgress;

	private Dialog loadingDialog;

	/**
	 * An AsyncTask runs at most once, and cancelFetch sets this to null, so the fetch cannot be
	 * restarted in this activity.
	 */
	private DetailFetchTask fetchTask;
	private Bitmap photoBitmap;

	private String storagePath;
	private WallpaperApplication wallpaperApp;

	private String photoPath;

	/**
	 * These flags stack and are set only by checkScreenSize: a taller screen also sets every lower
	 * flag. A 2400-pixel height sets FHD, QHD and QHD+, but not UHD.
	 */
	private boolean isFhdScreen = false;
	private boolean isQhdScreen = false;
	private boolean isQhdPlusScreen = false;
	private boolean isUhdScreen = false;
	private boolean isResultFailed = true;

	private boolean useHighQuality = false;

	private boolean isAutoLoading = false;

	/**
	 * 이미 로딩된적있는지 여부
	 */
	private boolean isLoaded = false;

	private boolean flagUnused = false;

	/**
	 * true면 다음 토글에서 상단 바를 숨김
	 */
	boolean isTopBarHidden = true;

	private int loadCount = 0;

	/**
	 * 다운로드 진행률 핸들러
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the download percent. The handler is built while the activity is
			// constructed on the main thread, so setPercent runs on the UI thread even when
			// downloadImage posts from a worker.
			downloadProgress.setPercent(msg.what);
		}
	};

	@Override
	public void finish() {
		cancelFetch();
		GlideHelper.tearDown();
		System.gc();

		Intent intent = new Intent();
		// isResultFailed starts true and is cleared once a cached or downloaded file is shown,
		// so every other exit reports "fail" with result code 11.
		if (isResultFailed) {
			intent.putExtra("result", "fail");
		} else {
			intent.putExtra("result", "success");
		}

		// Both outcomes use result code 11; the caller can tell them apart only through the
		// "result" extra.
		setResult(11, intent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// finish calls cancelFetch again, but by then fetchTask is null, so the second call does
		// nothing.
		cancelFetch();
		finish();
	}

	/**
	 * 결과처리 핸들러
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A download can finish after the user has left the screen; its result is then
			// dropped.
			if (activity.isFinishing()) {
				return;
			}

			// This is the path posted by loadWallpaper's worker thread. It is null only when there
			// is no cached file and the download also returned null.
			String resultText = (String) msg.obj;
			// The "already saved" reply skips crop-cache generation but is still treated as a path
			// below.
			if ((resultText != null) && !resultText.equals("already saved")) {
				CroppedImageCache.genCropBigCacheSafely(activity, resultText);
			}

			if (loadingDialog != null) {
				if (loadingDialog.isShowing() && !activity.isFinishing()) {
					loadingDialog.dismiss();
				}
			}
			// All three indicators are hidden whatever the outcome, so a failed download does not
			// leave a spinner on screen.
			loadingProgress.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);

			if (resultText != null) {
				isResultFailed = false;
				setPhotoPath(resultText);
			} else {
				WallpaperUtils.showLongCenteredToast(getApplicationContext(),
						getString(R.string.error_dataloading));
			}
		}
	};

	/**
	 * View들 초기화<br>
	 * 1. 진행 표시 및 버튼 View<br>
	 * 2. 단색 이미지, PhotoView<br>
	 * 3. ArrayList, 파서, 태스크 초기화<br>
	 */
	private void initViews() {
		// This must run after setContentView and after the activity field is set, because it looks
		// up views and registers the activity.
		wallpaperApp = (WallpaperApplication) getApplication();
		wallpaperApp.addActivity(activity);

		downloadLayout = (LinearLayout)findViewById(R.id.downloadingProgressLayout);
		downloadProgress = (DeterminateCircleProgress)findViewById(R.id.downloadingProgress);
		loadingProgress = (ProgressBar)findViewById(R.id.loadingProgress);

		backButton = (Button)findViewById(R.id.back);

		solidImageView = (ImageView)findViewById(R.id.detailSolidImage);
		photoView = (PhotoView)findViewById(R.id.iv_photo);

		wallpaperList = new ArrayList<WallpaperDetail>();
		detailParser = new ResponseParser();
		fetchTask = new DetailFetchTask();
	}

	/**
	 * doInBackground returns a status string, one of "result_ok", "network_error", "decode_error"
	 * or "JSON_PARSER_ERROR", and onPostExecute branches on it on the main thread.
	 */
	private class DetailFetchTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			WallpaperUtils.logError("solrezo", "doInBackground");

			isLoaded = false;

			StringBuilder requestURL = new StringBuilder();
			requestURL.append(AppConfig.serverUrl);
			requestURL.append("getdetail.php");

			if (WallpaperUtils.isKoreanLanguage(getApplicationContext())) {
				requestURL.append("?lang=kor");
			} else {
				requestURL.append("?lang=eng");
			}

			// Produces, for example, serverUrl +
			// "getdetail.php?lang=eng&id=123&maxcntrecommend=0". The id is appended as is.
			requestURL.append("&id=" + wallpaperId).append("&maxcntrecommend=0");

			// A literal "error" reply and any reply containing "network_error" both map to the
			// same status.
			detailJson = HttpClientUtils.requestPostWithFallback(requestURL.toString());
			if (detailJson.equals("error")) {
				return "network_error";
			}

			if (detailJson.contains("network_error")) {
				return "network_error";
			}

			try {
				// Any exception thrown during decoding becomes "decode_error", which onPostExecute
				// reports with the JSON error message.
				detailJson = ResponseDecoder.decode(detailJson, wallpaperApp.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
				return "decode_error";
			}

			if (detailParser.parseFullItems(detailJson)) {
				return "result_ok";
			}

			return "JSON_PARSER_ERROR";
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing() && !activity.isFinishing()) {
					loadingDialog.dismiss();
				}
			}

			loadingProgress.setVisibility(View.GONE);

			if (result.equals("result_ok")) {
				// ArrayList.clone makes a shallow copy, so later changes to the parser's list do
				// not change this one.
				wallpaperList = (ArrayList<WallpaperDetail>) detailParser.getItems().clone();

				if (wallpaperList.size() == 0) {
					/**
					 * 파싱해온 항목이 없다면, 데이터셋에서 지워주고 종료한다
					 */
					showDeleteDialog();
					return;
				}

				// When offline, only a toast is shown and no image is requested, yet isLoaded is
				// still set to true below.
				if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
					loadWallpaper(modeTwo);
				} else {
					WallpaperUtils.showLongCenteredToast(getApplicationContext(),
							getString(R.string.network_error_msg));
				}

				isLoaded = true;
			} else {
				// The connectivity check separates a server failure, which shows fail_load_msg,
				// from a missing connection, which shows network_error_msg. decode_error and
				// JSON_PARSER_ERROR fall to the else branch. Every failure closes the screen.
				if (result.equals("network_error")) {
					if (WallpaperUtils.isNetworkConnected(getApplicationContext())) {
						WallpaperUtils.showLongCenteredToast(getApplicationContext(),
								getString(R.string.fail_load_msg));
					} else {
						WallpaperUtils.showLongCenteredToast(getApplicationContext(),
								getString(R.string.network_error_msg));
					}

					finish();
				} else {
					WallpaperUtils.showLongCenteredToast(getApplicationContext(),
							getString(R.string.json_error_msg));

					finish();
				}

				// finish does not return control early, so the log line and the isLoaded reset
				// still run after the screen starts closing.
				WallpaperUtils.logError("solrezo", "에러 발생 - " + result);
				isLoaded = false;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * fetchTask 작업 취소
	 */
	void cancelFetch() {
		if (fetchTask != null) {
			// When cancelled, AsyncTask runs onCancelled instead of onPostExecute, so no toast or
			// image load follows.
			fetchTask.cancel(true);
			fetchTask = null;
		}
	}

	/**
	 * Read from the intent in onCreate. It is used in the request URL, as the solid color and as
	 * the key for removing a favorite.
	 */
	private String wallpaperId;

	/**
	 * Removes the id from favorites before asking anything. The dialog cannot be cancelled, so OK,
	 * which finishes the activity, is the only way out.
	 */
	private void showDeleteDialog() {
		// 항목이 없으면 데이터셋에서 삭제한 뒤 메시지를 보여줌
		DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);

		// 메시지를 보여줌
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
		alert_confirm.setTitle(getString(R.string.app_name));
		alert_confirm.setMessage(getString(R.string.detail_delete_imageinfo));
		alert_confirm.setPositiveButton(getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WallpaperDetailPhotoviewActivity.this.finish();
					}
				});
		alert_confirm.setCancelable(false);
		alert_confirm.show();
	}

	/**
	 * The path string is turned into a Uri without a scheme. After setImageURI, the attacher is
	 * updated so that zoom bounds match the new image. The view becomes visible even when photo is
	 * null.
	 */
	private void showPhoto(String photo, boolean isEffect) {
		if (photo != null) {
			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
			}

			File file = new File(photo);
			Uri uri = Uri.parse(file.toString());

			if (uri != null) {
				photoView.setImageURI(uri);
				photoViewAttacher.update();
			}
		}

		photoView.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		ViewGroup relativeLayout = (ViewGroup)findViewById(R.id.backLayout);

		/**
		 * 디테일화면 최상위 레이아웃 포커스 잡음
		 */
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		// A single listener switches on the view id; only the back button is registered with it.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.back:
						finish();

						break;
				}
			}
		};

		backButton.setOnClickListener(listener);
	}

	/**
	 * 화면 높이에 따라 요청할 해상도 플래그 설정
	 */
	private void checkScreenSize() {
		// Only the height decides the tier. For example, 1920 sets FHD and QHD, 2560 also sets
		// QHD+, and 3840 sets all four flags.
		Point screenSize = WallpaperUtils.getRealScreenSize(getApplicationContext());

		int screenWidth = (int)screenSize.x;
		int screenHeight = (int)screenSize.y;

		if (screenHeight >= 1080) {
			isFhdScreen = true;
		} else {
			isFhdScreen = false;
		}

		if (screenHeight >= 1720) {
			isQhdScreen = true;
		} else {
			isQhdScreen = false;
		}

		if (screenHeight >= 2360) {
			isQhdPlusScreen = true;
		} else {
			isQhdPlusScreen = false;
		}

		if (screenHeight >= 3640) {
			isUhdScreen = true;
		} else {
			isUhdScreen = false;
		}
	}

	/**
	 * photoPath 저장 후 사진 표시
	 */
	private void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;

		showPhoto(photoPath, false);
	}

	private void showSolidColor() {
		// The solid-color path never runs the fetch, so it counts as loaded at once.
		isLoaded = true;

		photoView.setVisibility(View.GONE);
		solidImageView.setVisibility(View.VISIBLE);

		Resources resources = getResources();

		// The three insets are all 0 dip, so solidHeight stays 0 and the bitmap covers the full
		// real screen, for example 1080 by 2340.
		float topLayoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				resources.getDisplayMetrics());
		float privacyHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				resources.getDisplayMetrics());
		float toolPanelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				resources.getDisplayMetrics());
		Point screenSize = WallpaperUtils.getRealScreenSize(getApplicationContext());

		float solidHeight = 0;
		solidHeight += topLayoutHeight;
		solidHeight += privacyHeight;
		solidHeight += toolPanelHeight;

		solidBitmap = Bitmap.createBitmap(screenSize.x, screenSize.y - (int)solidHeight,
				Bitmap.Config.RGB_565);
		// The whole id must be a string that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise parseColor throws IllegalArgumentException.
		solidBitmap.eraseColor(Color.parseColor(wallpaperId));
		solidImageView.setImageBitmap(solidBitmap);

		WallpaperUtils.logError("solrezo", "단색모드 - " + wallpaperId);
	}

	private void initLoadingDialog() {
		// The dialog is created only once. Cancelling it, for example with back, finishes the
		// whole activity.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			// Android requires requestWindowFeature before setContentView, so these two calls must
			// stay in this order.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);

			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					/**
					 * 다이얼로그 에서 종료
					 */
					WallpaperDetailPhotoviewActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_photoview);

		/**
		 * 몰입 화면 모드
		 */
		WallpaperUtils.setFullScreen(this, true);
		System.gc();

		// activity must be set before initLoadingDialog, which builds the Dialog with it, and
		// before initViews, which registers it with the application.
		storagePath = WallpaperUtils.getDeviceTier(getApplicationContext());

		activity = this;

		initLoadingDialog();

		initViews();
		initListeners();

		// The server URL must be loaded before fetchTask.execute, because doInBackground builds
		// the request from AppConfig.serverUrl.
		AppConfig.loadServerUrl(getApplicationContext());

		AppConfig.loadDataServer(getApplicationContext());

		wallpaperId = getWallpaperIdFromIntent();

		// finish does not stop onCreate, so the top bar toggle and the listeners below are still
		// installed for a missing id.
		if (wallpaperId == null) {
			finish();
		} else {
			if (wallpaperId.contains(ID_SEPARATOR)) {
				isSolidColorMode = true;
				showSolidColor();
			} else {
				// 스크린크기 체크 즉, 실제 화면의 크기를 보고 어떤 이미지를 받아야 될지 결정하기 위해 진행
				checkScreenSize();

				WallpaperUtils.logError("solrezo", "setWallpaperID : " + wallpaperId);

				fetchTask.execute();
			}
		}

		// isTopBarHidden starts true, so this first call hides the top bar.
		toggleTopLayout();

		// 화면 터치시 상단 레이아웃 표시 토글
		ViewGroup detailLayoutLL = (ViewGroup)findViewById(R.id.detailLayoutLL);
		detailLayoutLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTopLayout();
			}
		});

		/**
		 * 단색일때 처리
		 */

		solidImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTopLayout();
			}
		});

		// After this, taps on the photo are handled by the attacher's tap listener, which toggles
		// the top bar in the same way as the layout click.
		photoViewAttacher = new PhotoViewAttacher(photoView);
		photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				toggleTopLayout();
			}

		});
	}

	private String getWallpaperIdFromIntent() {
		Intent intent = getIntent();
		String wallpaperId = intent.getStringExtra("tag_detail_id");
		return wallpaperId;
	}

	void toggleTopLayout() {
		// toggle by using setVisibility ( HIDE -> SHOW and SHOW -> HIDE)
		RelativeLayout balsamiqLayout = (RelativeLayout)findViewById(R.id.topLayout);
		// A layout without the top bar view closes the screen.
		if (balsamiqLayout == null) {
			finish();
			return;
		}

		if (isTopBarHidden) {
			balsamiqLayout.setVisibility(View.GONE);
		} else {
			balsamiqLayout.setVisibility(View.VISIBLE);
		}

		isTopBarHidden = !isTopBarHidden;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, and bitmaps are recycled before the
		// view tree is recycled.
		cancelFetch();

		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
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
		downloadProgress.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);

		ViewRecycler.recycleViewTree(getWindow().getDecorView());

		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadWallpaper(final int mode) {
		// While the circular progress is visible a download is running, so a second call is
		// ignored.
		if (downloadProgress.getVisibility() == View.VISIBLE) {
			return;
		}

		loadingProgress.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String cacheHead = "SOLREZO_CACHED_WALLPAPERS_";
				String cacheThumbnailName = null;
				String cacheImageName = null;
				String cacheType = null;
				String wallpaperResolution = null;

				// Branches run from the highest flag down because the flags stack; reordering
				// would let a lower tier match first. For example, a non-tablet 1920 pixels high
				// lands in the isQhdScreen branch, giving cache type "QHD" with getImage1920Url as
				// the image name.
				if (AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getApplicationContext())) {
					if (isUhdScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage2560Url();
					} else if (isQhdPlusScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage2560Url();
					} else if (isQhdScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage2560Url();
					} else if (isFhdScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage1920Url();
					} else {
						cacheType = "FHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage1920Url();
					}
				} else {
					if (isUhdScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage2560Url();
					} else if (isQhdPlusScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage2560Url();
					} else if (isQhdScreen) {
						cacheType = "QHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage1920Url();
					} else if (isFhdScreen) {
						cacheType = "FHD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage1280UrlAlt();
					} else {
						cacheType = "HD";
						cacheThumbnailName = cacheHead + cacheType + "_"
								+ wallpaperList.get(0).getWallpaperId();
						cacheImageName = wallpaperList.get(0).getImage1280UrlAlt();
					}
				}

				// This resolution tier is the key for the cache lookup, while cacheType above
				// names downloaded files, and the two use different labels: "FULLHD" here, "FHD"
				// there. A phone 2340 pixels high gives "QHD" with the 2560 image; one 1280 pixels
				// high gives "HD" with getImage1280UrlAlt.
				boolean enableUpLargeBigDevice = AppConfig.enableUpLargeBigDevice;

				if (enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(getApplicationContext())) {
					if (isUhdScreen || isQhdPlusScreen) {
						wallpaperResolution = "QHD";
					} else if (isQhdScreen) {
						wallpaperResolution = "QHD";
					} else if (isFhdScreen) {
						wallpaperResolution = "QHD";
					} else {
						wallpaperResolution = "FULLHD";
					}
				} else {
					if (isUhdScreen || isQhdPlusScreen) {
						wallpaperResolution = "QHD";
					} else if (isQhdScreen) {
						wallpaperResolution = "QHD";
					} else if (isFhdScreen) {
						wallpaperResolution = "FULLHD";
					} else {
						wallpaperResolution = "HD";
					}
				}

				String resultString = null;
				// Without storage permission the cache is never checked, so every visit downloads
				// the image again.
				boolean hasStoragePermission = FileUtils.hasStoragePermission(activity);
				if (hasStoragePermission) {
					resultString = WallpaperUtils.findCachedWallpaper(getApplicationContext(),
							false,
							wallpaperList.get(0).getWallpaperId(),
							wallpaperResolution);
				}

				if (resultString != null) {
					WallpaperUtils.logDebug("solrezo", "캐시된 파일 발견 : " + resultString);

					// Set on the worker thread; resultHandler sets it again on the main thread
					// when the path arrives.
					isResultFailed = false;
				} else {
					// This code runs on a worker thread, so the progress views are switched on the
					// UI thread before the blocking download starts.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingProgress.setVisibility(View.GONE);
							downloadProgress.setPercent(0);
							downloadProgress.setVisibility(View.VISIBLE);
							downloadLayout.setVisibility(View.VISIBLE);
						}
					});

					resultString = ImageCacheUtils.downloadImage(
							getApplicationContext(),
							cacheImageName,
							9, cacheThumbnailName, progressHandler,
							downloadProgress);
				}

				// The path, or null on failure, goes to resultHandler, which runs on the main
				// thread and either shows the photo or shows an error toast.
				Message msg = resultHandler.obtainMessage();
				msg.obj = resultString;
				resultHandler.sendMessage(msg);
			}
		}).start();
	}
}
