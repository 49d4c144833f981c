/*
 * Runs the detail screen for one wallpaper. An id holding the solid-colour mark is shown as a
 * plain colour; any other id is fetched, decoded and parsed by DetailLoadTask, and the first
 * parsed item fills the preview, licence, author, tag and recommendation views. Button taps pass
 * through onActionClick, the optional filter select panel, checkPermissionAndRun and runAction,
 * and then open a filter or photo screen or call downloadWallpaper. downloadWallpaper finds a
 * cached or downloaded file on a worker thread and posts its path to saveHandler, shareHandler or
 * setHandler on the main thread. Flags such as dataLoaded and selectImageReady, and the visibility
 * of the progress views, decide which actions may start.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.config.AppConfig;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.ads.WallpaperShare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AdPolicy;
import com.utils.DbHelper;
import com.utils.ImageCacheUtils;
import com.utils.ResponseParser;

import etc.tool.FadeInNetworkImageView;
import etc.tool.FileUtils;
import etc.tool.HttpClientUtils;
import etc.tool.OnSlowScrollListener;
import etc.tool.RequestManager;
import etc.tool.SlowScrollView;
import etc.tool.ViewRecycler;
import etc.tool.WallpaperUtils;

import security.util.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.garlavel.view.DeterminateCircleProgress;

public class WallpaperDetailNormalActivity extends Activity {
	//광고 관련
	private boolean adShown = false; //광고 표시 여부
	/**
	 * Created lazily by loadInterstitial. showInterstitial returns at once while it is null, so an
	 * interstitial can appear only after the back counter in onCreate or the save counter in
	 * downloadWallpaper has chosen to load one. adShown, just above, stops one instance from
	 * showing it twice unless saveHandler resets it.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * These ad settings are static, so every instance of this activity shares them. onCreate
	 * overwrites them from AppConfig only when AppConfig.pendingFlag2 is set; otherwise the
	 * initial values, or the values copied by an earlier instance, remain.
	 */
	private static boolean showAdOnBack; //뒤로가기 광고 표시 여부
	/**
	 * Back-ad schedule. onCreate increments AppConfig.recentLimit for each non-solid opening and
	 * loads an interstitial when the count equals backAdFirstCount or is a multiple of
	 * backAdInterval. With 5 and 25, the counts 5, 25, 50 and 75 qualify, still subject to
	 * AdPolicy.canShowAd.
	 */
	private static int backAdFirstCount = 5; //뒤로가기 광고 표시 횟수1
	private static int backAdInterval = 25; //뒤로가기 광고 표시 횟수2
	private static boolean adAfterSave; //보관 후 광고 표시 여부
	/**
	 * Save-ad schedule, using the same rule on AppConfig.saveCount in downloadWallpaper. With 1
	 * and 6, the first save and saves 6, 12 and 18 qualify. Only non-solid saves made while
	 * adAfterSave is set increase the count.
	 */
	private static int saveAdFirstCount = 1; //보관 후 광고 표시 횟수1
	private static int saveAdInterval = 6; //보관 후 광고 표시 횟수2
	private AdView adView;

	/**
	 * Crop flags set by applyCropMode from AppConfig.modeCropBig. With cropAvailable false,
	 * checkCenterCrop reports no center crop at all. With keepFullView true, the filter screens
	 * are told to use the full image, and the downloads take the center variant only when
	 * keepFullView is false. Mode values other than 1 to 3 keep these defaults.
	 */
	boolean cropAvailable = true; //중앙 자르기 사용 여부
	boolean keepFullView = true; //true면 중앙 자르기 모드로 넘기지 않음
	boolean tapActionsEnabled = true; //미리보기 클릭, 레이어 클릭 처리 여부
	
	private WallpaperApplication application;
	
	/**
	 * URLs of previews that have finished showing. The contains-then-add check in DetailLoadTask's
	 * result paths stops createRecommendList from building the recommendation row twice for one
	 * URL. The synchronized wrapper guards each single call on the list, and onDestroy clears it.
	 */
	List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>()); //멀티스레드 문제로 인해 사용
		
	/**
	 * Permission request codes pack three fields: the action type in the low four bits, this value
	 * (0x10) in the next four, and 0xF000 as a marker for a request made without the rationale
	 * toast. onRequestPermissionsResult unpacks them with the masks 0x0F, 0xF0 and 0xF000, so
	 * action types must stay below 16.
	 */
	private static final int PERMISSION_REQUEST_CODE = 16;
	/**
	 * An id containing this mark selects solid mode. The whole id is then passed to
	 * Color.parseColor, so it must be a colour string that method accepts. The same string also
	 * serves as the favourites key.
	 */
	private static final String SOLID_ID_MARK = "#"; //단색벽지 ID 구분자
	/**
	 * Request code used when opening the system settings screens from showPermissionSettingDialog.
	 * onActivityResult has no branch for it, so coming back from settings does nothing beyond the
	 * cancel log.
	 */
	private static final int REQUEST_APP_SETTINGS = 2099; //권한 설정창 여는 코드
	
	/**
	 * Alias for this activity. It is used as the Context inside anonymous listeners and handlers,
	 * where this would name the inner object.
	 */
	private Activity activity = this;
	//컨트롤
	private LinearLayout adLayout;
	/**
	 * Percentage ring for non-solid downloads, and its visibility is the busy marker. While it is
	 * shown, downloadWallpaper drops new requests, onBackPressed finishes at once and the select
	 * panel ignores taps. The three result handlers hide it again.
	 */
	private DeterminateCircleProgress downloadProgress; //wallpaper download progress mark
	/**
	 * Indeterminate spinner shown while the detail request or a preview image loads, and during
	 * solid-mode file preparation. previewImage taps are ignored while it is visible.
	 */
	ProgressBar loadingProgress;
	private Dialog loadingDialog;		
	private ImageView backImage;
	private Button backButton;
	private Button shareButton;
	private Button favoriteButton;
	/**
	 * When true, previews are still fetched and sized but are not placed into previewImage.
	 * onCreate resets it to false.
	 */
	private boolean previewBlocked;
	ImageView previewImage;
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
	 * initViews allocates one row, looked up by the id recommendLayout1, so every recommendation
	 * thumbnail lands in recommendLayouts[0].
	 */
	private LinearLayout[] recommendLayouts;
	/**
	 * Filled from the parsed detail in showDetailInfo. createRecommendList and
	 * updateRecommendHearts read it by index, in the same order as recommendHearts.
	 */
	private ArrayList<WallpaperDetail.ThumbnailEntry> recommendations;
	/**
	 * One heart overlay per shown recommendation, indexed like recommendations. A slot stays null
	 * until createRecommendList builds that thumbnail, and updateRecommendHearts stops at the
	 * first null slot.
	 */
	private ImageView[] recommendHearts;
	private LinearLayout tagListLayout;
	/**
	 * Four tag rows found by the ids tagLayout1 to tagLayout4; createTagList places tags in the
	 * first three.
	 */
	private LinearLayout[] tagLayouts;
	private RelativeLayout tagTitleLayout;
	/**
	 * Tags, colours and de-duplicated categories of the shown wallpaper. showDetailInfo rebuilds
	 * the list after hideInfo has cleared it.
	 */
	private ArrayList<WallpaperDetail.FilterParam> tags;
	private Button setWallpaperButton;
	private Button setContactsButton;
	private Button saveWallpaperButton;
	private ImageView setwallpaperIcon1;
	private ImageView setwallpaperIcon2;
	private ImageView setwallpaperIcon3;
	private SlowScrollView scrollView;
	private ImageView solidImage;
	/**
	 * Detail loader created in initViews and executed once by loadWallpaper; onDestroy cancels it.
	 */
	private DetailLoadTask loadTask;
	/**
	 * Holds the items parsed from the last response; onPostExecute copies them into details.
	 */
	private ResponseParser parser;
	private String responseText;
	/**
	 * Parsed detail records, of which only index 0 is read. initViews starts the list empty and
	 * onPostExecute replaces it. The worker threads and handlers that read details.get(0) depend
	 * on the load having produced an item before an action starts, which the dataLoaded checks in
	 * onActionClick and in the preview click provide.
	 */
	ArrayList<WallpaperDetail> details;
	/**
	 * Set by onPostExecute after the preview request has been issued, and by showSolidMode. Action
	 * taps need both this and selectImageReady to be true.
	 */
	private boolean dataLoaded = false;
	
	/**
	 * It also blocks previewImage taps, and a failed preview image sets it as well.
	 */
	boolean loadFailed = false; //에러, 데이터 없음으로 진행 불가시 true
	private boolean isFavorite = false; //찜 설정 상태
	
	//컨트롤 사용 - 액션 구분
	private final String setTypeKey = "SET_TYPE";
	/**
	 * Action codes used by checkPermissionAndRun, runAction and the permission request code; 4 is
	 * the full-size view. They differ from downloadWallpaper's type codes: share 0 maps to
	 * download type 0, set wallpaper 1 to type 2, set contact 2 to type 3, and save 3 to type 1.
	 */
	private final int actionShare = 0; //공유하기
	private final int actionSetWallpaper = 1; //홈화면 설정
	private final int actionSetContact = 2; //연락처 사진 설정
	private final int actionSave = 3; //보관하기
	/**
	 * onActivityResult shows the completion toast when a result with either of these codes comes
	 * back RESULT_OK.
	 */
	private final int requestSetWallpaper = 1001; //배경 화면 설정
	private final int requestSetContact = 1005; //연락처 사진 설정
	/**
	 * Set in loadWallpaper from the id. Solid mode skips the network checks, usage counts and
	 * logging, and builds the image on the device.
	 */
	private boolean isSolidMode = false; //단색 벽지 여부
	/**
	 * Recycled and cleared in onDestroy if set.
	 */
	private Bitmap cachedBitmap;
	/**
	 * Screen-height tiers set by updateScreenInfo. They nest: a screen 2400 pixels high has
	 * isHeight1080, isHeight1720 and isHeight2360 true and isHeight3640 false. downloadWallpaper
	 * reads them to pick the image size, file name and cache tier.
	 */
	private boolean isHeight1080 = false; //화면 높이 1080 이상
	private boolean isHeight1720 = false; //화면 높이 1720 이상
	private boolean isHeight2360 = false; //화면 높이 2360 이상
	private boolean isHeight3640 = false; //화면 높이 3640 이상
	/**
	 * Which action the filter select panel serves. onActionClick sets 1 for set wallpaper, 2 for
	 * save, and 0 for contacts or share; the panel's two image buttons start an action only for 1
	 * and 2.
	 */
	private int selectAction = 0; //선택창 액션 타입
	
	// 썸네일 영역
	boolean resizePreviewOnScroll = true; //스크롤시 previewImage 하단 여백 조정
	/**
	 * When true, recommendation thumbnail height is the width times 4.0 instead of 1.77, or 1.0 on
	 * compact devices.
	 */
	boolean largeThumbnails = false; //큰 크기 썸네일 리스트 사용 여부
	/**
	 * Filter choice of the pending action. It is stored before a permission request so that
	 * onRequestPermissionsResult can call runAction with it after the dialog returns.
	 */
	int filterChoice = 0;
	
	//단색 벽지 설정
	private String wallpaperId; //단색벽지시 색상 또는 벽지ID
	/**
	 * Device class string from WallpaperUtils.getDeviceType. The code compares it with sd_device,
	 * hd_device and fullhd_device and treats any other value like the top class.
	 */
	private String deviceType;
	/**
	 * Set only on the save branch of downloadWallpaper that downloads, so that saveHandler can log
	 * the transfer speed. A save served from the cache, or a solid save, leaves these two values
	 * as they were.
	 */
	String downloadUrl = ""; //배경 다운로드 시도중인 URL
	long downloadStartTime = 0L; //다운로드 시도 시작 시간
	/**
	 * True when the parsed detail has a small center thumbnail; checkCenterCrop(false) returns it
	 * for landscape images.
	 */
	boolean hasCenterImage = false;
	/**
	 * With selectModeType 2 and gpuMode 1, onCreate adds a hidden 1x1 GPUImageView, and
	 * setSelectModeImage renders the filter through it and reads the result on the main thread.
	 * With gpuMode 2, the filter thread reads the result from the gpuimage view in the layout.
	 */
	int selectModeType = 2;
	int gpuMode = 1;
	GPUImageView hiddenGpuImageView = null;
	GPUImageView gpuImageView = null;
	/**
	 * Handoff slot for a filtered bitmap between the filter thread and its main-thread runnable;
	 * it is cleared after each use.
	 */
	Bitmap filteredBitmap = null;
	/**
	 * Becomes true once the select panel preview is ready or has given up; until then, action taps
	 * show a wait toast. Failure paths in setSelectModeImage set it too, so actions stay usable.
	 * The stopFilter exits return without setting it.
	 */
	boolean selectImageReady = false;
	/**
	 * Set by onBackPressed before the preview is ready, and by onDestroy. setSelectModeImage and
	 * the filter thread check it between steps and stop early.
	 */
	boolean stopFilter = false;
	private Thread filterThread = null;
	private final String shareMimeType = "image/*";
	/**
	 * Path and flag of the last file handed to WallpaperShare.openImageWith.
	 */
	String lastSetPath = null;
	String lastSetFlag = null;
	
	//파일 다운로드 프로그레스 표시
	private Handler progressHandler = new Handler() {
	    // The handler is created on the main thread together with the activity, so handleMessage
	    // runs there. It is passed to ImageCacheUtils.downloadImage, and the percentage arrives in
	    // msg.what.
	    @Override
	    public void handleMessage(Message msg) {
	    	downloadProgress.setPercent(msg.what);
	    }
	};
	
	//보관 완료 회신
	private Handler saveHandler = new Handler() {
	    // Receives the result of a save (download type 1) on the main thread. msg.obj holds a file
	    // path on success, the string already saved when the target file existed, or null on
	    // failure. Each case ends in a toast or dialog after the progress views and the select
	    // panel are hidden.
	    @Override
	    public void handleMessage(Message msg) {       	
	 	    //finish되었을 경우 작업 중단
	    	 if(activity.isFinishing() == false){
	    			if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
	    				loadingDialog.dismiss();
	    			}
	    			loadingProgress.setVisibility(View.GONE);
	    			downloadProgress.setVisibility(View.GONE);

	    			hideSelectMode();
	    			
	    			final String path = (String)msg.obj;	    			
	    			
	    			// Sentinel from downloadWallpaper for a save whose target .jpg already exists;
	    			// no media scan or log follows.
	    			if(path != null && path.equals("already saved") == true){
	    				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.already_saved));
	    			}
	    			else if(path != null){	    		
		    			//미디어 갤러리에 방금 저장된 파일 리로드
		    			getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

		    			// Speed and error logging happen only for non-solid saves made after a
		    			// download has recorded downloadUrl, and only when either log switch is
		    			// on. The logging runs on a new thread because it makes a network request.
		    			if(!isSolidMode && downloadUrl.length() != 0 && details.size() != 0 && (AppConfig.logSaveSpeedEnabled || AppConfig.logSaveErrorEnabled)) {
	    					new Thread(new Runnable() {
					    		public void run() {
					    			long timeDiff = System.currentTimeMillis() - downloadStartTime;
					    			long fileSize = FileUtils.getFileSize(path);
					    			String wifi = "WIFI";
					    			
					    			// FileUtils.getFileSize returns -1 or 0 for a file that is not
					    			// ready or a failed download, and those cases go to the error
					    			// log instead. Speed is in bytes per second: 2,000,000 bytes
					    			// in 4,000 ms gives 2,000,000 / 4.0 = 500,000.
					    			if(fileSize != -1 && fileSize != 0) {
					    				String imageId = details.get(0).getId();
					    				double dFileSize = fileSize;
					    				double dTimeDiff = timeDiff;
					    				WallpaperUtils.logDebug("sample", "speed(save) : " + imageId + ", time : " + timeDiff + ", speed : " + (int)(dFileSize / (dTimeDiff / 1000.0)));
					    				
					    			    if(AppConfig.logSaveSpeedEnabled){
											String urlPrefix = AppConfig.serverPrefix;
											// Reports MOBILE when WallpaperUtils.isWifi is false,
											// otherwise WIFI.
											String connectionType = !WallpaperUtils.isWifi(getApplicationContext()) ? "MOBILE" : wifi;
											HttpClientUtils.requestPostWithFallback("http://dev.sample.example/api/wallpapers/logspeedsave.php?url=" + urlPrefix + "&image=" + imageId + "&time=" + String.valueOf((int)timeDiff) + "&size=" + String.valueOf((int)fileSize) + "&wifi=" + connectionType + "&ver=1");
										}
	    			        		}
	    			        		else {
	    			        			String imageId = details.get(0).getId();
	    			        			//fileSize : -1(파일준비안됨) / 0(다운로드에러)
	    			        			if(AppConfig.logSaveErrorEnabled){
											HttpClientUtils.requestPostWithFallback("http://dev.sample.example/api/wallpapers/logerrdata.php?url=" + AppConfig.serverPrefix + "&image=" + imageId + "&errtype=save&errno=2&wifi=" + (!WallpaperUtils.isWifi(getApplicationContext()) ? "MOBILE" : wifi) + "&ver=1");
										}
	    			        		}
					    		}
				    		}).start();
		    			}
		    			
		    			//알림 보기 옵션이면 다이얼로그 보여주기
		    			if(adAfterSave == true){
		    				// With adAfterSave set, the completion message is a dialog that cannot
		    				// be cancelled. Tapping OK clears adShown, so showInterstitial may
		    				// show the save ad even after a back ad was shown, provided
		    				// downloadWallpaper loaded one.
		    				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    				builder.setMessage(activity.getString(R.string.save_complete));
		    				builder.setPositiveButton(activity.getString(R.string.dialog_ok),
		    							new DialogInterface.OnClickListener() {
		    							@Override
		    							public void onClick(DialogInterface d, int which) {   											
		    									//광고 다시 표시
		    									Runnable runnable = new Runnable() {
		    							            @Override
		    							            public void run() {
		    							            	 if(adAfterSave == true){
		    							            		 adShown = false; //광고 진행 가능
		    							            		 showInterstitial();
		    							     			}
		    							            }
		    							        };
		    							        runOnUiThread(runnable);	
		    							}
		    							});
		    				builder.setCancelable(false);
		    				builder.show();
		    			}
		    			else{
		    				WallpaperUtils.showMessage(activity.getApplicationContext(), getString(R.string.save_complete));
		    			}
	    			}
	    			else{
	    				// A null path logs error number 1 on a background thread for non-solid
	    				// saves, then shows the save failure toast.
	    				if(isSolidMode == false && details.size() != 0) {
		    				new Thread(new Runnable() {
			    				public void run() {
			    					String imageId = details.get(0).getId();
			    		    		if(AppConfig.logSaveErrorEnabled){
										HttpClientUtils.requestPostWithFallback("http://dev.sample.example/api/wallpapers/logerrdata.php?url=" + AppConfig.serverPrefix + "&image=" + imageId + "&errtype=save&errno=1&wifi=" + (WallpaperUtils.isWifi(getApplicationContext()) ? "WIFI" : "MOBILE") + "&ver=1");
									}
			    			    }
			    		    }).start();
	    				}
	    				
		    			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.save_fail));
	    			}
	    	    }
	    }
	};

	//공유용 파일 저장 완료 회신
	private Handler shareHandler = new Handler() {
	    // Receives the file to share (download type 0). A path is scanned and handed to
	    // shareImage; null shows the loading error toast.
	    @Override
	    public void handleMessage(Message msg) {       	
	 	    //finish되었을 경우 작업 중단
	    	if(activity.isFinishing() == false){
		    		if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
	    				loadingDialog.dismiss();
	    			}
	    			loadingProgress.setVisibility(View.GONE);
	    			downloadProgress.setVisibility(View.GONE);

	    			hideSelectMode();
	    			
	    			String path = (String)msg.obj;	    			
	    			
	    			if(path != null){	    		
		    			//미디어 갤러리에 방금 저장된 파일 리로드
		    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
		    			
		    			shareImage(path);
	    			}
	    			else{
	    				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
	    			}
	    	    }
	    }
	};
	
	//홈화면/연락처 설정용 파일 준비 완료 회신
	private Handler setHandler = new Handler() {
	    // Receives the file for set wallpaper or set contact (download types 2 and 3). The type
	    // travels in the message Bundle under setTypeKey and is passed to setWallpaper with the
	    // flag 1. A null path shows the loading error toast.
	    @Override
	    public void handleMessage(Message msg) {       	
	 	    //finish되었을 경우 작업 중단
	    	if(activity.isFinishing() == false){
	    			if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
	    				loadingDialog.dismiss();
	    			}
	    			loadingProgress.setVisibility(View.GONE);
	    			downloadProgress.setVisibility(View.GONE);

	    			hideSelectMode();
	    			
	    			String path = (String)msg.obj; //설정할 이미지파일 경로
	    			Bundle data = msg.getData();	    			
	    			
	    			if(path != null){	    		
		    			//미디어 갤러리에 방금 저장된 파일 리로드
		    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

                        // The Bundle built in downloadWallpaper carries the type; without it the
                        // file is only scanned.
                        if(data != null){
		    				setWallpaper(path, data.getInt(setTypeKey), "1");
		    	    	}
	    			}
	    			else{
	    				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
	    			}
	    	    }
	    }
	};
	
	/**
	 * Decodes the image behind uri, re-encodes it as JPEG at quality 95 and returns the bytes. It
	 * returns null when opening or closing the stream throws an IOException. The stream is closed
	 * in finally even if decoding fails.
	 */
	public byte[] readImageBytes(Uri uri){
        byte[] inputData;
        try {
            InputStream in = getBaseContext().getContentResolver().openInputStream(uri);
            Bitmap bm;
            try {
                bm = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            inputData = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            inputData = null;
        }
        return inputData;
    }
	
	public void drawLicense(String fpath, String licstr){
	}
	
	/**
	 * Records the path and flag, then hands the file to WallpaperShare.openImageWith together with
	 * the download type: 2 for set wallpaper, 3 for set contact.
	 */
	private void setWallpaper(String filePath, int setType, String usedel){
		WallpaperUtils.logInfo("sample", "setWallpaper filePath : " + filePath);
		
		 System.gc();
		 
		 lastSetPath = filePath;
		 lastSetFlag = usedel;
		 WallpaperShare.openImageWith(filePath, setType, usedel, activity);
	}
	
	/**
	 * The network check applies only to non-solid images, since solid images are generated on the
	 * device. When it fails, a toast is shown and nothing starts.
	 */
	private void startDownloadChecked(int type){
		//인터넷 상태 체크
		if(isSolidMode == false && WallpaperUtils.isNetworkConnected(getApplicationContext()) == false){
			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
			return;
		}
		
		downloadWallpaper(type);
	}
	
	//상세 정보 표시
	private void showDetailInfo(WallpaperDetail iw){
		// Fills the info area from one parsed record. hideInfo runs first to hide every optional
		// view and clear tags, so only the fields present in this record become visible and tags
		// are not duplicated.
		hideInfo();
		infoLayout.setVisibility(View.VISIBLE);
		
		//라이센스 처리
		if(hasText(iw.getLicense()) == true){
			String licenseString = "";
			if(iw.getLicense().equals("cc")){
				licenseString = getString(R.string.license_cc);
				ccIcon.setVisibility(View.VISIBLE);
			}else if(iw.getLicense().equals("cc-sa")){
				licenseString = getString(R.string.license_cc_sa);
				ccIcon.setVisibility(View.VISIBLE);
				ccSaIcon.setVisibility(View.VISIBLE);
			}else if(iw.getLicense().equals("public")){
				licenseString = getString(R.string.license_public_domain);
				publicDomainIcon.setVisibility(View.VISIBLE);
			}else if(iw.getLicense().equals("cc0")){
				licenseString = getString(R.string.license_cc0);
			}
			else if(iw.getLicense().equals("pexels")){
				licenseString = getString(R.string.license_pexels);
			}
			else if(iw.getLicense().equals("copyright")){
				licenseString = getString(R.string.license_copyright);
			}
			
			licenseLayout.setVisibility(View.VISIBLE);
			licenseText.setVisibility(View.VISIBLE);
			licenseText.setText(licenseString);			
				
			// When a licence URL exists, tapping the licence text opens it with an ACTION_VIEW
			// intent.
			if(hasText(iw.getLicenseUrl()) == true){
					final String url = iw.getLicenseUrl();
					licenseText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						Uri uri = Uri.parse(url);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(launchBrowser);
						}
					});

				}
		}
		//작가정보
		if(hasText(iw.getAuthorName()) == true){
			authorNameText.setVisibility(View.VISIBLE);
			authorNameText.setText(iw.getAuthorName());
		}		
		
		if(hasText(iw.getAuthorLink()) == true){
			authorLinkText.setVisibility(View.VISIBLE);									
			authorLinkText.setText(iw.getAuthorLink());
			// The author link stays disabled until a preview finishes and DetailLoadTask builds
			// the recommendation list.
			authorLinkText.setEnabled(false);
		}
		
		//CC0, Pexels 는 라이센스,작가정보 표시안함
		if(iw.getLicense().equals("cc0") || iw.getLicense().equals("pexels")){
			// For cc0 and pexels, the licence text and author link set above are hidden again; the
			// author name stays visible.
			licenseText.setVisibility(View.GONE);
			authorLinkText.setVisibility(View.GONE);
		}
			
		//추천목록 처리
		if(iw.getRecommendations() != null){
			// Recommendations are only collected here and the block stays hidden;
			// createRecommendList decides its visibility after the preview loads.
			recommendations.addAll(iw.getRecommendations());
		}
		recommendTotalLayout.setVisibility(View.GONE);
		
		//태그 처리
		if(iw.getTags() != null){
			tags.addAll(iw.getTags());
		}					
		
		if(iw.getColors() != null){
			tags.addAll(iw.getColors());
		}
		
		//카테고리 - 이름 중복 필터링
		if(iw.getCategories() != null){
			// Categories are added only when no tag or colour already has the same name, compared
			// exactly with equals. A category named Sky is dropped if a tag Sky exists, but a
			// category sky would still be added.
			for(WallpaperDetail.FilterParam fp:iw.getCategories()){
				boolean exist = false;
				for(WallpaperDetail.FilterParam fpSource:tags){
					if(fpSource.getName().equals(fp.getName())){
						exist = true;
						break;
					}					
				}
				
				if(exist == false){
					tags.add(fp);	
				}				
			}
		}
		
		createTagList(); //태그 목록 표시
	}				
	/**
	 * Fades the filter panel and its dark backdrop in over 300 ms. Alpha is set to 0 first, so the
	 * animation starts from transparent each time.
	 */
	private void showSelectMode(){
		ViewGroup select = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilter);
		select.setAlpha(0.0f);
		select.animate().alpha(1.0f).setDuration(300);
		select.setVisibility(View.VISIBLE);

		ViewGroup selectBg = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
		selectBg.setAlpha(0.0f);
		selectBg.animate().alpha(1.0f).setDuration(300);
		selectBg.setVisibility(View.VISIBLE);
	}	
	/**
	 * Solid mode makes no detail request: the scroll view is hidden, the favourite button is
	 * shown, and the colour itself fills solidImage.
	 */
	private void showSolidMode(){
		scrollView.setVisibility(View.GONE);
		updateFavoriteButton();
		favoriteButton.setVisibility(View.VISIBLE);
		
		//중앙 이미지 상태 적용
		solidImage.setBackgroundColor(Color.parseColor(wallpaperId));
		
		WallpaperUtils.logInfo("sample", "단색모드 - " + wallpaperId); 
		
		//상태 적용
		dataLoaded = true;
		// Both gates open at once because nothing has to load.
		selectImageReady = true;
	}
	
	//찜 관련
	private void updateFavorite(boolean addMode) {
		// Adds or removes the favourite row for the current id, with a toast when the DB call
		// fails. Solid colours are stored with type CONTENTTYPE_solid and empty metadata;
		// wallpapers copy their fields from details.get(0). updateFavoriteButton re-reads the DB,
		// so isFavorite ends up matching what was actually stored.
		if(addMode) {
			if(isSolidMode == true){
				if(DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", wallpaperId, "", "", "", "", "", "", "", "", "", "") == false){
					WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			}
			else{
				if(DbHelper.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper", details.get(0).getId(), details.get(0).getDisplayName(), details.get(0).getRegisterDate(), details.get(0).getThumbnail(), details.get(0).getThumbnailSmall(), details.get(0).getThumbnailLarge(), details.get(0).getWidth(), details.get(0).getHeight(), details.get(0).getCategoryText(), details.get(0).getTagText(), details.get(0).getColorText()) == false){
					WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			}
						
			updateFavoriteButton();
		}
		else {
			if(isSolidMode == true){
				if(DbHelper.deleteFavorite(getApplicationContext(), wallpaperId) == false){
					WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}
			}
			else{
				if(DbHelper.deleteFavorite(getApplicationContext(), details.get(0).getId()) == false){
					WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}
			}
						
			updateFavoriteButton();
		}
	}

	/**
	 * True only when at least one result exists and every entry equals PERMISSION_GRANTED. An
	 * empty array, which Android returns when the request was interrupted, counts as not granted.
	 * {GRANTED, DENIED} gives false.
	 */
	public static boolean isAllGranted(int[] resultStatus) {
		if(resultStatus.length < 1) {
			return false;
		}

		// 권한 부여 요청 결과 모두 체크 - 모두 OK 면 true
		for(int i : resultStatus) {
			if(i != PackageManager.PERMISSION_GRANTED)
				return false;
		}

		return true;
	}
	
	private void shareImage(String filePath){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		intent.setType(shareMimeType);
		startActivity(intent);
	}
	
	private boolean isFavoriteId(String imageId) {
		return DbHelper.isFavorite(getApplicationContext(), imageId);
	}
		
	/**
	 * Builds the loading dialog once. Cancelling it with back finishes the activity. The handlers
	 * and DetailLoadTask dismiss it when it is showing.
	 */
	private void createLoadingDialog(){
		if(loadingDialog == null){
	    	loadingDialog = new Dialog(activity);
    		loadingDialog.getWindow().setGravity(Gravity.CENTER);
    		loadingDialog.setCanceledOnTouchOutside(false);
    		loadingDialog.setCancelable(true);
    		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		loadingDialog.setContentView(R.layout.loadingdialog); 
    		
    		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    		{
    		    @Override
    		    public void onCancel(DialogInterface dialog) {
    		    	finish();
    		    }
    		});
	    }
	}
	
	//추천목록 생성, Json 파싱 완료후 호출
	final void createRecommendList(){
		// Builds one row of recommendation thumbnails. There are 3 columns, 4 on large screens and
		// 2 on compact devices; compact is checked last, so it wins. The number of thumbnails is
		// the number of recommendations, capped at the column count, and at 2 on compact devices.
		WallpaperUtils.logDebug("sample", "createRecommendlistLayout");
		
		if(recommendations.size() == 0){
			recommendTotalLayout.setVisibility(View.GONE);
		}
		else{
			recommendTotalLayout.setVisibility(View.VISIBLE);
		}
		
		int nCol = 3;
		if(WallpaperUtils.isLargeScreen(getApplicationContext())) nCol = 4;
		if(WallpaperUtils.isCompactDevice(getApplicationContext())) nCol = 2;
		
		int nNewRow = recommendations.size();
		if(WallpaperUtils.isCompactDevice(getApplicationContext()) && nNewRow >= 2) nNewRow = 2;
		if(nNewRow > nCol) nNewRow = nCol; //최대 개수 제한
		
		for(int i=0;i<nNewRow;i++){
			Resources res = getResources();
			float leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, res.getDisplayMetrics());
			float leftGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, res.getDisplayMetrics());
			float rightGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, res.getDisplayMetrics());
			float rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, res.getDisplayMetrics());

			// Each thumbnail gets an equal share of the screen width after 15 dp of padding on
			// each side and two 5 dp gaps. At 1080 px wide and density 3 that is (1080 - (45 + 15
			// + 15 + 45)) / 3 = 320 px, and 320 × 1.77 = 566 px high.
			int nEachWidth = (WallpaperUtils.getScreenSize(getApplicationContext()).x - (int)(leftPadding + leftGap + rightGap + rightPadding)) / nCol;
					
			double s = 1.77;
			
			if(WallpaperUtils.isCompactDevice(getApplicationContext())){
				s = 1.0;
			}
			
			// largeThumbnails also overrides the compact ratio of 1.0.
			if(largeThumbnails == true) {
				s = 4.0;
			}
			
			FadeInNetworkImageView mThumb = new FadeInNetworkImageView(this);
			int nEachHeight = (int)(nEachWidth * s);
			mThumb.setLayoutParams(new LinearLayout.LayoutParams(nEachWidth, nEachHeight)); 
			if(deviceType.equals("qhd_device")){
				mThumb.setLayoutParams(new LinearLayout.LayoutParams(nEachWidth, nEachHeight));
			}
			
			//사이 margin 벌리기
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mThumb.getLayoutParams();
			params.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
			mThumb.setLayoutParams(params);
			
			mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mThumb.setBackgroundColor(0xff666666);
			
			// The thumbnail URL follows deviceType, with the qhd URL for any other value. Compact
			// devices then replace it with a compact URL, using the SD variant only for sd_device.
			String tempURL;
			
			if(deviceType.equals("sd_device") == true){
				tempURL = recommendations.get(i).getSdUrl();			
			}
			else if(deviceType.equals("hd_device") == true){
				tempURL = recommendations.get(i).getHdUrl();				
			}
			else if(deviceType.equals("fullhd_device") == true){
				tempURL = recommendations.get(i).getFullHdUrl();
			}
			else{
				tempURL = recommendations.get(i).getQhdUrl(); //default
			}
			
			if(WallpaperUtils.isCompactDevice(getApplicationContext()) == true){
				if(deviceType.equals("sd_device") == true){
					tempURL = recommendations.get(i).getCompactSdUrl();
				}
				else {
					tempURL = recommendations.get(i).getCompactUrl();
				}
			}
			
			mThumb.setImageUrl(tempURL, RequestManager.getInstance(activity).getImageLoader()); 
			
        	final int position = i;
        	
			// Opens this same activity for the recommendation, passing its id and size as the
			// extras that checkCenterCrop and updateScreenInfo read. Setting adShown first turns
			// later showInterstitial calls in this instance into no-ops.
			mThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adShown = true; //추천목록에서 이동할 때 광고 표시 안함
					Intent intent = new Intent(activity, WallpaperDetailNormalActivity.class);
					intent.putExtra("tag_detail_id", recommendations.get(position).getId());
					intent.putExtra("tag_width", recommendations.get(position).getWidth());
					intent.putExtra("tag_height", recommendations.get(position).getHeight());
					startActivity(intent);
			        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
				}
	    	});
				
			//누르는 동안 어둡게 표시
			mThumb.setOnTouchListener(new View.OnTouchListener(){
				// Darkens the drawable with translucent black while pressed and clears it on up or
				// cancel. Returning false lets the click listener still fire. Nothing happens
				// before the image has loaded.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) v;
					if(view.getDrawable() == null){
						return false;
					}
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.getDrawable().clearColorFilter();
						view.invalidate();
					}
					return false;
				}
			});
			
        	// The thumbnail sits in a RelativeLayout inside a fixed-size box, so the heart can be
        	// pinned to its top-right corner.
        	LinearLayout thumbBox = new LinearLayout(this);
        	LinearLayout.LayoutParams thumbBoxParams = new LinearLayout.LayoutParams(nEachWidth, nEachHeight); 
			if(deviceType.equals("qhd_device")){
				thumbBoxParams = new LinearLayout.LayoutParams(nEachWidth, nEachHeight);
			}
			
			thumbBoxParams.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
			thumbBox.setLayoutParams(thumbBoxParams);
        	
        	RelativeLayout tmpLayout1 = new RelativeLayout(this);
        	RelativeLayout.LayoutParams tmpLayout1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	tmpLayout1.addView(mThumb);
		    
		    //찜 하트 아이콘
	    	ImageView imageCheck = new ImageView(this);
	    	// The heart is 20 dp square with a 5 dp top and right margin, and stays hidden until
	    	// updateRecommendHearts finds the id in favourites.
	    	float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, res.getDisplayMetrics());
	    	float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, res.getDisplayMetrics());
	    	float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, res.getDisplayMetrics());
	    	imageCheck.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
	    	
	    	RelativeLayout.LayoutParams tmpLayout2Params = (RelativeLayout.LayoutParams) imageCheck.getLayoutParams();  
	    	tmpLayout2Params.rightMargin = tmpLayout2Params.topMargin = (int) padding;
	    	tmpLayout2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	imageCheck.setLayoutParams(tmpLayout2Params);		    	
	    	
	    	imageCheck.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	imageCheck.setBackgroundResource(R.drawable.heart);		    		
	    	
	    	imageCheck.setVisibility(View.GONE);
	    	
	    	//찜 표시 갱신을 위해 imageView 저장
	    	recommendHearts[i] = imageCheck;
	    	
	    	tmpLayout1.addView(imageCheck);
        
        	thumbBox.addView(tmpLayout1, tmpLayout1Params);
			recommendLayouts[0].addView(thumbBox);
		}
		
		updateRecommendHearts(); //로컬 찜 정보로 하트 표시
	}
	
	/**
	 * Creates one tag chip per entry in tags and spreads them over three rows. A row holds 4 chips
	 * for Korean and 3 otherwise, plus 2 on large screens. With 3 per row, tags 0–2 go to row 0,
	 * 3–5 to row 1 and all later tags to row 2. With no tags, the tag heading is hidden instead.
	 */
	private void createTagList(){
		if(tags.size() == 0){
			findViewById(R.id.tagPre).setVisibility(View.GONE);
			tagTitleLayout.setVisibility(View.GONE);
			return;
		}
		for(int i1=0; i1< tags.size(); i1++){
			TextView tagBox = new TextView(activity); 
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.tagbox_height)); 
			params.topMargin = (int) getResources().getDimension(R.dimen.tagbox_top_margin);
			params.rightMargin = (int) getResources().getDimension(R.dimen.tagbox_margin);
			params.bottomMargin = (int) getResources().getDimension(R.dimen.tagbox_bottom_margin);
			tagBox.setLayoutParams(params);
			
			tagBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);				
			tagBox.setGravity(Gravity.CENTER);
			tagBox.setTextColor(0xff666666);
			tagBox.setBackgroundResource(R.drawable.btn_tag_selector);				
			
			tagBox.setText(tags.get(i1).getName());
			
			//언어에 따라 한 줄에 표시할 개수 변경
			int row;
			if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("ko")){
				row = 4; //한국어이면 4개씩 표시
			}
			else{
				row = 3;
			}

			if(WallpaperUtils.isLargeScreen(activity)){
				row = row + 2; //큰 화면은 2개 더
			}

			if(i1 < row){							
				tagLayouts[0].addView(tagBox);
			}
			else if(i1 >= row && i1 < row * 2){
				tagLayouts[1].addView(tagBox);
			}
			else{
				tagLayouts[2].addView(tagBox);		
			}
			
			//tag link
			setTagClick(tagBox, tags.get(i1).getId(), tags.get(i1).getName(), tags.get(i1).getType());
		}
	}
	/**
	 * False for null, empty or whitespace-only text.
	 */
	private boolean hasText(String str) {
		if (str == null) {
			return false;
		}
		return str.trim().length() != 0;
	}
	
	//벽지 파일 준비(저장/공유/설정) - type : 0 공유, 1 보관, 2 홈화면 설정, 3 연락처 사진 설정
	private void downloadWallpaper(final int type){
		// A visible download ring, or for solid images the spinner, means a download is running;
		// a second request is dropped, not queued.
		if(downloadProgress.getVisibility() == View.VISIBLE
				|| (isSolidMode && loadingProgress.getVisibility() == View.VISIBLE)){
			return;
		}
		
		// A non-solid save counts toward the save-ad schedule before the work starts.
		// loadInterstitial only prepares the ad; saveHandler shows it after the user confirms the
		// completion dialog.
		if(type == 1 && !isSolidMode && adAfterSave){
			int count = AppConfig.saveCount + 1;
			AppConfig.saveCount = count;
			if((count == saveAdFirstCount || count % saveAdInterval == 0) && AdPolicy.canShowAd(getApplicationContext())){
				loadInterstitial();
			}
		}
		
		// Solid images keep the spinner. Other images swap it for the percentage ring reset to 0,
		// which is what the busy test above looks for.
		loadingProgress.setVisibility(View.VISIBLE);
		if(!isSolidMode){
			loadingProgress.setVisibility(View.GONE);
			downloadProgress.setPercent(0);
			downloadProgress.setVisibility(View.VISIBLE);
		}
		
		// Worker thread. It reads the crop flags, height tiers and details, and hands its result
		// to one of the handlers. result stays null on every failure path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				if(isSolidMode){
					String path;
					// For solid images, a save writes a permanent file and the other types a
					// generated one. The FILE_SAVE_ERROR sentinel leaves result null.
					if(type == 1){
						path = WallpaperShare.saveSolidImage(getApplicationContext(), wallpaperId);
					}
					else{
						path = WallpaperShare.createSolidImage(getApplicationContext(), wallpaperId);
					}
					if(path.equals("FILE_SAVE_ERROR")){
						WallpaperUtils.logInfo("sample", "파일 저장 에러");
					}
					else{
						result = path;
					}
				}
				else{
					WallpaperDetail item = details.get(0);
					String cacheSize = "HD";
					// Type 0 (share) and type 1 (save) take this branch; types 2 and 3 (set
					// wallpaper, set contact) take the else below.
					if(type != 2 && type != 3){
						if(type != 1){
							//공유
							String fileName = "SAMPLE_WALLPAPERS_" + item.getId();
							// Share uses the 2560 image, or its center variant in center-crop
							// mode, in which case the file name gets _CENTER. A cached QHD copy is
							// used as it is; otherwise the image is downloaded with
							// downloadImage's third argument set to 3, reporting progress.
							String url = item.getImage2560();
							if(!keepFullView && isCenterCropMode()){
								url = item.getImage2560Center();
								fileName = fileName + "_CENTER";
							}
							result = WallpaperUtils.findCachedFile(getApplicationContext(), !keepFullView && isCenterCropMode(), item.getId(), "QHD");
							if(result != null){
								WallpaperUtils.logDebug("sample", "캐시된 파일 발견 : " + result);
							}
							else{
								result = ImageCacheUtils.downloadImage(getApplicationContext(), url, 3, fileName, progressHandler, downloadProgress);
							}
						}
						else{
							//보관
							String fileName;
							// Save picks the source size from the height tiers. On high-resolution
							// devices with enableUpLargeBigDevice, heights from 1720 up get 2560
							// and lower heights get 1920. Otherwise, heights from 2360 up get
							// 2560, 1080–2359 get 1920 and below 1080 get 1280. A 1800 px screen
							// gets 2560 in the first table and 1920 in the second.
							String url;
							if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isHighResDevice(getApplicationContext())){
								if(isHeight3640){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage2560();
								}
								else if(isHeight2360){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage2560();
								}
								else if(isHeight1720){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage2560();
								}
								else if(isHeight1080){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage1920();
								}
								else{
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage1920();
								}
								// Center-crop mode swaps in the matching center image and adds
								// _CENTER to the file name, so full and cropped saves of one
								// wallpaper are separate files.
								if(!keepFullView && isCenterCropMode()){
									url = isHeight3640 ? item.getImage2560Center()
											: isHeight2360 ? item.getImage2560Center()
											: isHeight1720 ? item.getImage2560Center()
											: isHeight1080 ? item.getImage1920Center()
											: item.getImage1920Center();
									fileName = fileName + "_CENTER";
								}
							}
							else{
								if(isHeight3640){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage2560();
								}
								else if(isHeight2360){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage2560();
								}
								else if(isHeight1720){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage1920();
								}
								else if(isHeight1080){
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage1920();
								}
								else{
									fileName = "SAMPLE_WALLPAPERS_" + item.getId();
									url = item.getImage1280();
								}
								if(!keepFullView && isCenterCropMode()){
									url = isHeight3640 ? item.getImage2560Center()
											: isHeight2360 ? item.getImage2560Center()
											: isHeight1720 ? item.getImage1920Center()
											: isHeight1080 ? item.getImage1920Center()
											: item.getImage1280Center();
									fileName = fileName + "_CENTER";
								}
							}
							
							// The final gallery file is checked first, so a repeated save returns
							// the already saved sentinel without any network access or copying.
							String savePath = ImageCacheUtils.getSaveDir(getApplicationContext(), 2, fileName) + fileName + ".jpg";
							if(new File(savePath).exists()){
								result = "already saved";
							}
							else{
								// Cache tier to reuse. High-resolution devices use FULLHD below
								// 1720 and QHD from 1720 up. Other devices use QHD from 2360 up,
								// FULLHD from 1080 to 2359, and keep the initial HD below 1080.
								if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isHighResDevice(getApplicationContext())){
									if(!isHeight3640 && !isHeight2360 && !isHeight1720){
										cacheSize = "FULLHD";
									}
									else{
										cacheSize = "QHD";
									}
								}
								else if(!isHeight3640 && !isHeight2360){
									if(isHeight1720 || isHeight1080){
										cacheSize = "FULLHD";
									}
								}
								else{
									cacheSize = "QHD";
								}
								
								// A cached file of that tier is copied to the save path. A failed
								// copy leaves result null, which saveHandler reports as a failed
								// save.
								String cachedPath = WallpaperUtils.findCachedFile(getApplicationContext(), !keepFullView && isCenterCropMode(), item.getId(), cacheSize);
								if(cachedPath != null){
									WallpaperUtils.logDebug("sample", "캐시된 파일 발견 : " + cachedPath);
									try {
										WallpaperUtils.logDebug("sample", "복사 - 캐시된 파일 -> 저장 파일 : " + cachedPath + " to " + savePath);
										FileUtils.copyFile(new File(cachedPath), new File(savePath));
										result = savePath;
									} catch (IOException e) {
										e.printStackTrace();
										WallpaperUtils.logDebug("sample", "fail save file");
									}
								}
								else{
									// Only this download path records the URL and start time for
									// saveHandler's speed log.
									downloadUrl = url;
									downloadStartTime = System.currentTimeMillis();
									result = ImageCacheUtils.downloadImage(getApplicationContext(), url, 2, fileName, progressHandler, downloadProgress);
								}
							}
						}
					}
					else{
						//홈화면 설정, 연락처 사진 설정
						String fileName;
						// Set wallpaper and set contact download into cache files whose names
						// carry the size tier. On high-resolution devices, 2360 up gets 3840 (4K),
						// 1720 up 2560 (QHD), 1080 up 1920 (FHD), and anything lower 1280 (HD).
						// Other devices step one size down: 3640 up 3840, 2360 up 2560, 1720 up
						// 1920, 1080 up 1280, and anything lower the SD image.
						String url;
						if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isHighResDevice(getApplicationContext())){
							if(isHeight3640){
								fileName = "SAMPLE_CACHED_WALLPAPERS_4K_" + item.getId();
								url = item.getImage3840();
							}
							else if(isHeight2360){
								fileName = "SAMPLE_CACHED_WALLPAPERS_4K_" + item.getId();
								url = item.getImage3840();
							}
							else if(isHeight1720){
								fileName = "SAMPLE_CACHED_WALLPAPERS_QHD_" + item.getId();
								url = item.getImage2560();
							}
							else if(isHeight1080){
								fileName = "SAMPLE_CACHED_WALLPAPERS_FHD_" + item.getId();
								url = item.getImage1920();
							}
							else{
								fileName = "SAMPLE_CACHED_WALLPAPERS_HD_" + item.getId();
								url = item.getImage1280();
							}
							if(!keepFullView && isCenterCropMode()){
								url = isHeight3640 ? item.getImage3840Center()
										: isHeight2360 ? item.getImage3840Center()
										: isHeight1720 ? item.getImage2560Center()
										: isHeight1080 ? item.getImage1920Center()
										: item.getImage1280Center();
								fileName = fileName + "_CENTER";
							}
						}
						else{
							if(isHeight3640){
								fileName = "SAMPLE_CACHED_WALLPAPERS_4K_" + item.getId();
								url = item.getImage3840();
							}
							else if(isHeight2360){
								fileName = "SAMPLE_CACHED_WALLPAPERS_QHD_" + item.getId();
								url = item.getImage2560();
							}
							else if(isHeight1720){
								fileName = "SAMPLE_CACHED_WALLPAPERS_FHD_" + item.getId();
								url = item.getImage1920();
							}
							else if(isHeight1080){
								fileName = "SAMPLE_CACHED_WALLPAPERS_HD_" + item.getId();
								url = item.getImage1280();
							}
							else{
								fileName = "SAMPLE_CACHED_WALLPAPERS_SD_" + item.getId();
								url = item.getImageSd();
							}
							if(!keepFullView && isCenterCropMode()){
								url = isHeight3640 ? item.getImage3840Center()
										: isHeight2360 ? item.getImage2560Center()
										: isHeight1720 ? item.getImage1920Center()
										: isHeight1080 ? item.getImage1280Center()
										: item.getImageSdCenter();
								fileName = fileName + "_CENTER";
							}
						}
						
						// The cache tier matches the file-name tier chosen above; the HD tier
						// comes from the initial value of cacheSize rather than from an explicit
						// branch. Example: a normal 2400 px screen uses image2560, the QHD file
						// name and the QHD cache tier.
						if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isHighResDevice(getApplicationContext())){
							if(!isHeight3640 && !isHeight2360){
								if(isHeight1720){
									cacheSize = "QHD";
								}
								else if(isHeight1080){
									cacheSize = "FULLHD";
								}
							}
							else{
								cacheSize = "4K";
							}
						}
						else if(!isHeight3640){
							if(isHeight2360){
								cacheSize = "QHD";
							}
							else if(isHeight1720){
								cacheSize = "FULLHD";
							}
							else if(!isHeight1080){
								cacheSize = "SD";
							}
						}
						else{
							cacheSize = "4K";
						}
						
						// A cached file of that tier is used directly; otherwise the image is
						// downloaded with location argument 1.
						String path = WallpaperUtils.findCachedFile(getApplicationContext(), !keepFullView && isCenterCropMode(), item.getId(), cacheSize);
						if(path != null){
							WallpaperUtils.logDebug("sample", "캐시된 파일 발견 : " + path);
						}
						else{
							path = ImageCacheUtils.downloadImage(getApplicationContext(), url, 1, fileName, progressHandler, downloadProgress);
						}
						result = path;
					}
				}
				
				// Routes the result to the handler for its type; obtainMessage and sendMessage
				// move it onto the main thread. The set types also carry the type in a Bundle,
				// because setHandler serves two actions.
				if(type == 1){
					Message message = saveHandler.obtainMessage();
					message.obj = result;
					saveHandler.sendMessage(message);
				}
				else if(type == 0){
					Message message = shareHandler.obtainMessage();
					message.obj = result;
					shareHandler.sendMessage(message);
				}
				else{
					Message message = setHandler.obtainMessage();
					message.obj = result;
					Bundle bundle = new Bundle();
					bundle.putInt(setTypeKey, type);
					message.setData(bundle);
					setHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Reports whether center crop is in use for the current image, which needs the crop mode, a
	 * landscape image and an existing center image.
	 */
	private boolean isCenterCropMode(){
		return checkCenterCrop(false);
	}
	
	//가로 이미지이면서 중앙 자르기가 가능한지 확인
	private boolean checkCenterCrop(boolean skipPresent) {
		// Reads the original size from the tag_width and tag_height extras and returns false when
		// either is missing. Portrait or square images (1080x1920, 1000x1000) return false. A
		// landscape image such as 1920x1080 returns true when skipPresent is set, and
		// hasCenterImage otherwise.
		if(cropAvailable == false){
			return false;
		}
		
		if(getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null){
			float w = Float.parseFloat(getIntent().getStringExtra("tag_width"));
			float h = Float.parseFloat(getIntent().getStringExtra("tag_height"));
			
			WallpaperUtils.logDebug("sample", "image(json) - w : " + w + "x h : " + h);
			
			if(w <= h){
				//세로가 더 긴 경우는 무조건 false
				return false;
			}
			if(skipPresent == true){
				//중앙 이미지 존재 여부 체크하지 않음
				return true;
			}
			return hasCenterImage;
		}
		return false;
	}
	
	//Intent를 통해 받은 id값 처리
	private String getWallpaperId(){
		// The id arrives as the tag_detail_id extra; null makes loadWallpaper finish the activity.
		return getIntent().getStringExtra("tag_detail_id");
	}
	
	/**
	 * Hides the panel and backdrop at once, without the fade that showSelectMode uses.
	 */
	private void hideSelectMode(){
		((ViewGroup)findViewById(R.id.detailSelectModeNormalFilter)).setVisibility(View.GONE);
		((ViewGroup)findViewById(R.id.detailSelectModeNormalFilterBlackTouch)).setVisibility(View.GONE);
	}
	
	/**
	 * Sends a usage count for the current wallpaper at most once per id on this device. The local
	 * record is keyed by id only and is written without waiting for the request. As a result,
	 * whichever of the share, use or save counts comes first is the only one sent. Solid colours
	 * are not counted.
	 */
	private void increaseCount(final String mode){
		if(isSolidMode == true) return; //단색벽지 모드
		
		if(DbHelper.hasCountRecord(getApplicationContext(), wallpaperId)){
			WallpaperUtils.logInfo("sample", "이미 증가시킨 기록있음.");
			return;
		}
		new Thread(new Runnable() {
    		public void run() {
				String typeParam = "?type=" + mode;
				String idParam = "&id=" + wallpaperId;
	    		WallpaperUtils.logDebug("sample", "countApiResult :" + HttpClientUtils.sendCount("http://dev.sample.example/api/wallpapers/count.php" + typeParam + idParam));
    		}
		}).start();
		
		DbHelper.addCountRecord(application, wallpaperId);
	}
	
	//기본 layout 생성
	private void initViews(){
		// Binds the view fields and creates the collections. onCreate calls it before
		// initListeners and loadWallpaper, which use these fields. It also registers the activity
		// with the application object.
		application = (WallpaperApplication)getApplication();
		application.addActivity(activity);
	    
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		downloadProgress = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
	    loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		backButton = (Button) findViewById(R.id.back);
		shareButton = (Button) findViewById(R.id.detailShare);
		favoriteButton = (Button) findViewById(R.id.detailFavorite);
		previewImage = (ImageView) findViewById(R.id.detailImage);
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
		recommendLayouts = new LinearLayout[1];

        for(int i=0; i<recommendLayouts.length; i++){
        	// Rows are looked up by generated names such as recommendLayout1. getIdentifier
        	// returns 0 for a missing name, and findViewById then returns null.
        	recommendLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("recommendLayout" + (i+1), "id", getPackageName()));
        }
    
        recommendations = new ArrayList<WallpaperDetail.ThumbnailEntry>();
        // Room for four hearts, the largest column count createRecommendList uses.
        recommendHearts = new ImageView[4];
        
	    tagTitleLayout = (RelativeLayout) findViewById(R.id.tagTitleLayout);
        tagListLayout = (LinearLayout) findViewById(R.id.tagListLayout);
        tagLayouts = new LinearLayout[4];
	    for(int i=0; i<tagLayouts.length; i++){
	    	tagLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("tagLayout" + (i+1), "id", getPackageName()));
	    }
	    tags = new ArrayList<WallpaperDetail.FilterParam>();

		setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
		setContactsButton = (Button) findViewById(R.id.detailSetContacts);
		saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);
		
		setwallpaperIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
		setwallpaperIcon2 = (ImageView) findViewById(R.id.setwallpaperIcon2);
		setwallpaperIcon3 = (ImageView) findViewById(R.id.setwallpaperIcon3);
		
		scrollView = (SlowScrollView) findViewById(R.id.detailScrollView);

		//단색벽지
		solidImage = (ImageView) findViewById(R.id.detailSolidImage);

		favoriteButton.setVisibility(View.GONE);
		
		// The list starts empty, so size checks on details work before the load finishes.
		details = new ArrayList<WallpaperDetail>();
		
		parser = new ResponseParser();	    
		loadTask = new DetailLoadTask(); 
	}
	
	//삭제된 이미지 안내 후 종료
	private void showDeletedDialog(){
		// Shown when the server returns no item for the id. The id is removed from favourites, and
		// the dialog's only button finishes the screen.
		DbHelper.deleteFavorite(getApplicationContext(), wallpaperId);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.detail_delete_imageinfo));
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	//데이터 디버깅
	private void logDetail(){
		// Debug dump of the first record. It expects details to hold an item and the category, tag
		// and colour lists to be non-null.
		WallpaperUtils.logDebug("sample", "id : " + details.get(0).getId());
		WallpaperUtils.logDebug("sample", "thumbnail : " + details.get(0).getThumbnail());
		WallpaperUtils.logDebug("sample", "title : " + details.get(0).getTitle());
		WallpaperUtils.logDebug("sample", "license : " + details.get(0).getLicense() + " / " + details.get(0).getLicenseUrl());
		WallpaperUtils.logDebug("sample", "author : " + details.get(0).getAuthorName() + " / " + details.get(0).getAuthorLink() + " / " + details.get(0).getAuthorSite() + " / " + details.get(0).getAuthorImage() + " / " + details.get(0).getAuthorDescription());
		WallpaperUtils.logDebug("sample", "count - used " + details.get(0).getUsedCount() + " saved " + details.get(0).getSavedCount() + " shared " + details.get(0).getSharedCount());
		WallpaperUtils.logDebug("sample", "createdate : " + details.get(0).getCreateDate());
		WallpaperUtils.logDebug("sample", "modifytime : " + details.get(0).getModifyTime());
		WallpaperUtils.logDebug("sample", "image size : " + details.get(0).getWidth() + " / " + details.get(0).getHeight());
		WallpaperUtils.logDebug("sample", "filesize : " + details.get(0).getFileSize());
	    WallpaperUtils.logDebug("sample", "imageurl : " + details.get(0).getImageUrl());
	    WallpaperUtils.logDebug("sample", "image1280 : " + details.get(0).getImage1280());
        WallpaperUtils.logDebug("sample", "image1920 : " + details.get(0).getImage1920());
        WallpaperUtils.logDebug("sample", "image2560 : " + details.get(0).getImage2560());
        WallpaperUtils.logDebug("sample", "image3840 : " + details.get(0).getImage3840());
	    
		ArrayList<WallpaperDetail.FilterParam> categoryIdData = details.get(0).getCategories();
	    ArrayList<WallpaperDetail.FilterParam> tagIdData = details.get(0).getTags();
	    ArrayList<WallpaperDetail.FilterParam> colorIdData = details.get(0).getColors();
	    
		for(int i=0;i<categoryIdData.size();i++){
			WallpaperUtils.logDebug("sample", "categoryIdData : " + categoryIdData.get(i).getId() + " / " + categoryIdData.get(i).getName());
		}
		
		for(int i=0;i<tagIdData.size();i++){
			WallpaperUtils.logDebug("sample", "tagIdData : " + tagIdData.get(i).getId() + " / " + tagIdData.get(i).getName());
		}
		
		for(int i=0;i<colorIdData.size();i++){
			WallpaperUtils.logDebug("sample", "colorIdData : " + colorIdData.get(i).getId() + " / " + colorIdData.get(i).getName());
		}
	}
	
	//찜 목록 디버깅
	private void logFavorites(){
		// Debug dump of the favourite ids; a null list shows a toast.
		ArrayList<WallpaperInfo> nArr = DbHelper.getFavorites(getApplicationContext());
		
		if(nArr == null){
			WallpaperUtils.showToast(getApplicationContext(), "Favorite 목록 조회 실패");
		}
		else{
			for(int i=0;i<nArr.size();i++){
				WallpaperUtils.logInfo("sample", "id : " + nArr.get(i).getId());
			}
		}
	}
	
	/**
	 * Reads the id and chooses a path. A null id finishes the activity, although onCreate still
	 * runs to its end. An id with the solid mark shows the colour. Any other id sizes the preview
	 * from the intent extras and starts DetailLoadTask, which can run only once.
	 */
	private void loadWallpaper(){
		wallpaperId = getWallpaperId();
		if(wallpaperId == null) {
			finish();
		}
		else {
			//단색 모드인지 확인
			if(wallpaperId.contains(SOLID_ID_MARK) == true){
				isSolidMode = true;
				showSolidMode();					
			}
			else {
				updateScreenInfo(true); //이미지 메타정보 값에 따라 사이즈 조절
				WallpaperUtils.logDebug("sample", "setWallpaperID : " + wallpaperId);
				
				loadTask.execute();
			}
		}
	}
	
	//추천목록 사진에 찜 하트 아이콘 설정(로컬 DB 기반)
	private void updateRecommendHearts(){
		// Shows each built recommendation heart whose id is in the local favourites. The compact
		// cap matches createRecommendList, and the loop stops at the first heart not yet built, so
		// onResume can call it before any load.
		int nNewRow = recommendations.size();
		if(WallpaperUtils.isCompactDevice(getApplicationContext()) && nNewRow >= 2) nNewRow = 2;
		for(int i=0;i<nNewRow;i++){
			ImageView item = recommendHearts[i];
			
			if(item == null) break; //초기화 되지 않은 경우
			
			if(DbHelper.isFavorite(getApplicationContext(), recommendations.get(i).getId()) == true){
				item.setVisibility(View.VISIBLE);
			}
			else{
				item.setVisibility(View.GONE);
			}
		}
	}
	
	//UI 동작 method
	private void initListeners(){
		// Wires the header buttons, the action buttons and scroll tracking. The backLayout
		// listener does nothing but consume taps on that area.
		ViewGroup termsTouchLayout = (ViewGroup) findViewById(R.id.backLayout);
		termsTouchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
			}
		});
		
		// One listener for the header and action buttons. Back may show an interstitial and then
		// finishes, favourite toggles, and every other id goes to onActionClick.
		View.OnClickListener oclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view){
				if(view.getId() == R.id.back){
					if(showAdOnBack == true){
						showInterstitial();
					}
					
					finish();
				}
				else if(view.getId() == R.id.detailFavorite){
					// Toggles, then writes. updateFavorite re-reads the DB through
					// updateFavoriteButton, so a failed write returns the icon to the stored
					// state.
					if(isFavorite == true){
						isFavorite = false;						
					}
					else{
						isFavorite = true;						
					}
					
					//DB 처리(false 삭제)
					updateFavorite(isFavorite);
				}
				else{
					onActionClick(view.getId());
				}
			}
		};
		
		backButton.setOnClickListener(oclickListener);		
		shareButton.setOnClickListener(oclickListener);
		favoriteButton.setOnClickListener(oclickListener);
		
		setWallpaperButton.setOnClickListener(oclickListener);
		setContactsButton.setOnClickListener(oclickListener);
		saveWallpaperButton.setOnClickListener(oclickListener);

		View image1 = findViewById(R.id.setwallpaperImage1);
		image1.setOnClickListener(oclickListener);	
		
		// Pressed feedback for the first action image uses an opaque dark red tint, while the
		// other two use translucent black. Returning false keeps the click listener working.
		image1.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WallpaperUtils.logDebug("sample", "asdafasdfsdfdsf");
				ImageView view = (ImageView) v;
				if(view.getDrawable() == null){
					return false;
				}
				WallpaperUtils.logDebug("sample", "asdafasdfsdfdsf2");
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0xff770000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});
		
		View image2 = findViewById(R.id.setwallpaperImage2);
		image2.setOnClickListener(oclickListener);
		image2.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				if(view.getDrawable() == null){
					return false;
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});
		
		View image3 = findViewById(R.id.setwallpaperImage3);
		image3.setOnClickListener(oclickListener);
		image3.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				if(view.getDrawable() == null){
					return false;
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
				return false;
			}
		});	

		// Every scroll update recomputes the header, and negative positions from overscroll are
		// ignored. The call after it forces the expanded header at start.
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setScrollViewListener(new OnSlowScrollListener(){
            @Override
            public void onScrollChanged(SlowScrollView view, int x, int y, int oldx, int oldy) {
	            if(y<0)return;
	            updateTitleBar(false, y);
            }
        });
		
		updateTitleBar(true, 0); //force
	}
	
	/**
	 * Opens WallpaperViewActivity with the tag's type, id and raw name as search extras.
	 */
	private void setTagClick(TextView view, final String menuType, final String searchStr, final String searchType){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WallpaperViewActivity.class);
				intent.putExtra("tag_search_type", searchType);
				intent.putExtra("tag_search_id", menuType); // ID값
				intent.putExtra("tag_name", searchStr); //RAW 텍스트 Keyword값
				startActivity(intent);
		        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
			}
    	});
	}
	
	//화면 크기 등급 판정 및 미리보기 영역 크기 조절
	private void updateScreenInfo(boolean skipPresent) {
		// Sets the height tiers from the screen size and sizes previewImage before any image
		// arrives. In the first pass (skipPresent true), a landscape image gets a fixed height of
		// 1.3 times the screen width, for example 1080 × 1.3 = 1404 px. Otherwise the height keeps
		// the image's aspect ratio, taken from the intent extras.
		Point s = WallpaperUtils.getScreenSize(getApplicationContext());                    		    
		
		float deviceW = s.x;
		float deviceH = s.y;
		
		if(deviceH >= 1080){
			isHeight1080 = true;
		}
		else{
			isHeight1080 = false;
		}	
		
		if(deviceH >= 1720){
			isHeight1720 = true;
		}
		else{
			isHeight1720 = false;
		}
		
		if(deviceH >= 2360){
			isHeight2360 = true;
		}
		else{
			isHeight2360 = false;
		}
		
		if(deviceH >= 3640){
			isHeight3640 = true;
		}
		else{
			isHeight3640 = false;
		}

		// checkCenterCrop(true) ignores whether a center image exists, because the detail record
		// has not arrived yet.
		if(skipPresent == true && checkCenterCrop(true) == true){
			double dw = deviceW;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(float)(dw * 1.3));
			params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
			previewImage.setLayoutParams(params);
			return;
		}
		
		//원본 width, height 있을때만
		if(getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null){
			float w = Float.parseFloat(getIntent().getStringExtra("tag_width"));
			float h = Float.parseFloat(getIntent().getStringExtra("tag_height"));
			WallpaperUtils.logDebug("sample", "device - width : " + deviceW + " , height : " + deviceH);
			WallpaperUtils.logDebug("sample", "image before(json) - w : " + w + "x h : " + h);
			
			// Both branches scale the height by screen width over image width: 1920x1080 on a 1080
			// px screen gives 1080 × 1080 / 1920 = 607 px. An image narrower than the screen is
			// also set to FIT_CENTER.
			if(deviceW <= w){
				WallpaperUtils.logDebug("sample", "case1");
				
				float imgH = h * (deviceW / w);								
                
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)imgH);		                
				params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
				params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
				params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
				previewImage.setLayoutParams(params);
				WallpaperUtils.logDebug("sample", "reset preview layout height : " + imgH);
			}
			else{
				WallpaperUtils.logDebug("sample", "case2");
				previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				float imgH = h * (deviceW / w);
                
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)imgH);		                
				params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
				params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
				params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
				previewImage.setLayoutParams(params);
				WallpaperUtils.logDebug("sample", "reset preview layout height : " + imgH);
			}
		}
	}
	
	/**
	 * Hides every optional info view and clears tags; showDetailInfo then shows only what the
	 * record provides.
	 */
	public void hideInfo(){
		//정보 숨기기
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
		tags.clear();
	}
	
	/**
	 * Shows the loaded interstitial at most once while adShown stays true, recording the time with
	 * AdPolicy first. If the ad has not finished loading, nothing happens and adShown stays false,
	 * so a later call can still show it.
	 */
	public void showInterstitial(){
		//두번 표시 방지
		if(interstitialAd == null) return;
		if(adShown == true) return;
		
		if(interstitialAd.isLoaded()){
    		AdPolicy.markAdShown(getApplicationContext()); //광고 표시 시간 처리
    		interstitialAd.show();
    		
    		adShown = true;
    	}
	}
	
	/**
	 * Inserts the bitmap into the MediaStore images collection under the title Title and returns
	 * the Uri parsed from the string it reports.
	 */
	public Uri getImageUri(Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
	    String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}
	
	/**
	 * Every finish, including those from dialogs and load errors, plays the exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
	
	/**
	 * Creates the interstitial and starts loading it, once per instance and only when
	 * AppConfig.pendingFlag is set. Loading is asynchronous; showInterstitial checks isLoaded
	 * later.
	 */
	public void loadInterstitial(){
		if(interstitialAd != null) return;
		
		if(AppConfig.pendingFlag == false) return;
		
		interstitialAd = new InterstitialAd(this);
    	interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");	    	
    	AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);	               
	}
	
	/**
	 * Stores the filter choice, then runs the action directly below Android 6 or when both storage
	 * permissions are granted. Otherwise it requests them. When no rationale should be shown (a
	 * first request, or after the user chose not to be asked again), 0xF000 is added to the code;
	 * otherwise a toast explains first. For save (3) the codes are 0xF013 and 0x13.
	 */
	void checkPermissionAndRun(final int actionType, final int choice){
		filterChoice = choice;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			runAction(actionType, choice);
		}
		else if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			runAction(actionType, choice);
		}
		else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
			//0xF000 표시로 안내 없이 요청한 경우를 구분
			requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, actionType + 0xF000 + PERMISSION_REQUEST_CODE);
		}
		else {
			// 이전에 권한을 거부된 적이 있으면 안내 후 요청
			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.requestPermissionStorage));
			requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, actionType + PERMISSION_REQUEST_CODE);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK from the wallpaper or contact request shows the completion toast;
		// anything else just logs.
		if(resultCode == RESULT_OK) {
			if(requestCode == requestSetWallpaper) {
				WallpaperUtils.logDebug("sample", "배경화면 설정 성공");
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
			}
			else if(requestCode == requestSetContact) {
				WallpaperUtils.logDebug("sample", "연락처 사진 설정 성공");
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.setting_complete));
			}
		}
		else {
			WallpaperUtils.logDebug("sample", "cancel");
		}
	}

	/**
	 * Back is handled in this order: stop a running filter if the panel preview is not ready;
	 * finish at once, without an ad, while a download ring is shown; close the select panel if it
	 * is open; otherwise show the back ad if enabled and finish.
	 */
	@Override
	public void onBackPressed() {
		if(selectImageReady == false) {
			WallpaperUtils.logDebug("sample", "xx-qq1");
			stopFilter = true;
			if (filterThread != null) {
				WallpaperUtils.logDebug("sample", "xx-qq2");
				filterThread.interrupt();
				filterThread = null;

				WallpaperUtils.logDebug("sample", "xx-qq3");
			}
		}

		if(downloadProgress.getVisibility() == View.VISIBLE) {
			finish();
			return;
		}

		ViewGroup select = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilter);
		if(select.getVisibility() == View.VISIBLE){
			hideSelectMode();
			return;
		}
		
		if(showAdOnBack == true){
			showInterstitial();
		}

		finish();
	}

    /**
     * applyCropMode sets the crop flags before any size or URL decision. The ad settings are
     * copied before the back-ad counter below uses them. initViews and initListeners run before
     * loadWallpaper, which needs the views.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		previewBlocked = false;
		setContentView(R.layout.activity_detail_normal);
		
		//메모리 정리
		if(WallpaperUtils.isLowMemory() == true){
			com.bumptech.glide.c_2.d(getApplicationContext()).c();
			System.gc();
		}
		
		// Cache trimming failures are logged and ignored, so the screen still opens.
		try {
			FileUtils.trimCachedFiles(this);
		} catch(Exception ez){
			ez.printStackTrace();
		}
		
		applyCropMode();
		
		// The ad settings are copied into the static fields only when AppConfig.pendingFlag2 is
		// set.
		if(AppConfig.pendingFlag2 == true) {
			showAdOnBack = AppConfig.showAdOnBack;
			backAdFirstCount = AppConfig.adOnBackCount;
			backAdInterval = AppConfig.adOnBackCount2;
			adAfterSave = AppConfig.adAfterSaved;
			saveAdFirstCount = AppConfig.adAfterSavedCount;
			saveAdInterval = AppConfig.adAfterSavedCount2;
		}
		
		//배너 광고
		if(AppConfig.pendingFlag == true && AppConfig.showBannerAdDetailView == true){
			// The banner loads only when ads are enabled for this screen. Otherwise it is hidden
			// and adView is set to null, which onPause, onResume and onDestroy check.
			adView = (AdView) this.findViewById(R.id.adView);
    		AdRequest adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
		}
		else{
			adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
			adView = null;
		}
				
		deviceType = WallpaperUtils.getDeviceType(getApplicationContext());
		createLoadingDialog();
    	initViews();
	    initListeners();

		//AppConfig 정보 세팅
		AppConfig.loadSettings(getApplicationContext());
		AppConfig.loadPolicy(getApplicationContext());

	    loadWallpaper();

		//뒤로가기 광고 준비
		if(showAdOnBack == true && isSolidMode == false){
			// Solid colours do not advance the back-ad counter.
			int count = AppConfig.recentLimit + 1;
			AppConfig.recentLimit = count;
			
			if((count == backAdFirstCount || count % backAdInterval == 0) && AdPolicy.canShowAd(getApplicationContext()) == true){
				loadInterstitial();
			}
		}
				
		// The select panel's listeners and the hidden filter view exist only when the device
		// supports the filter view and AppConfig enables it; onActionClick uses the same test
		// before opening the panel.
		boolean okMode = WallpaperUtils.isFilterViewSupported(getApplicationContext());
		if(AppConfig.enablePreviewFilterView == true && okMode == true){
			ViewGroup selectBg = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
			selectBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					// Taps are ignored while a download ring is shown, so the panel stays until
					// the result handler hides it.
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}

					hideSelectMode();
				}
			});
			
			View image1 = findViewById(R.id.detail_selectmode_image1);
			image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}

					//필터 미적용 선택
					if(selectAction == 1){
						// The left image means no filter (choice 1) and the right one means filter
						// (choice 2); only selectAction 1 and 2 start an action.
						checkPermissionAndRun(actionSetWallpaper, 1);
					}
					else if(selectAction == 2){
						checkPermissionAndRun(actionSave, 1);
					}					
				}
			});	

			image1.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) v;

					if (view.getDrawable() == null) {
						return false;
					}

					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						view.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.getDrawable().clearColorFilter();
						view.invalidate();
					}
					return false;
				}
			});	
			
			View image2 = findViewById(R.id.detail_selectmode_image2);
			image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					if (downloadProgress.getVisibility() == View.VISIBLE) {
						return;
					}

					//필터 적용 선택
					if(selectAction == 1){
						checkPermissionAndRun(actionSetWallpaper, 2);
					}
					else if(selectAction == 2){
						checkPermissionAndRun(actionSave, 2);
					}
				}
			});
			
			image2.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView view = (ImageView) v;
					if(view.getDrawable() == null){
						return false;
					}
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						view.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						view.getDrawable().clearColorFilter();
						view.invalidate();
					}
					return false;
				}
			});	
			
			//필터 처리용 숨은 GPUImageView
			if(selectModeType == 2 && gpuMode == 1){
				// A 1x1 GPUImageView is added to topLayout so the filter has an attached view to
				// render through without being seen.
				hiddenGpuImageView = new GPUImageView(this);			
	        	hiddenGpuImageView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
	        	hiddenGpuImageView.setClickable(false);
	        	
				RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.topLayout);
				topLayout.addView(hiddenGpuImageView);
			}			
		}
		
		// Empty listeners on the info area and the select panel consume taps so they do not fall
		// through to views behind. A tap on the preview opens the full-size view (action 4)
		// through the permission check.
		if(tapActionsEnabled == true){
			ViewGroup info = (ViewGroup)findViewById(R.id.detailInfoLayout);
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){					
				}
			});
			
			ViewGroup select = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilter);
			select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){					
				}
			});
			
			//미리보기 클릭시 사진 보기(액션 4)
			if(isSolidMode == true){
				solidImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view){
						checkPermissionAndRun(4, 0);
					}
				});	
			}
			else{
				previewImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view){		
						// The preview tap waits for loading to finish and is dropped after a
						// failed load. Otherwise it tells the user whether data is still loading
						// or the network is down.
						if (loadingProgress.getVisibility() == View.VISIBLE) {
							return;
						}

						if(loadFailed == true) return;
						
						if(dataLoaded == true && selectImageReady == true){
							checkPermissionAndRun(4, 0);
							return;
						}
						
		    			if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
		    				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.wait_dataloading));
		    			}
						else{
							WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
						}
					}
				});		
			}
		}
	}
	
	/**
	 * Maps AppConfig.modeCropBig to the crop flags; tapActionsEnabled is true for each of the
	 * three known modes.
	 */
	void applyCropMode(){
		int mode = AppConfig.modeCropBig;
		if(mode == 1){
			cropAvailable = false;
	        keepFullView = true;
	        tapActionsEnabled = true;
		}
		else if(mode == 2){
			cropAvailable = true;
		    keepFullView = true;
		    tapActionsEnabled = true;
		}
		else if(mode == 3){
			cropAvailable = true;
			keepFullView = false;
		    tapActionsEnabled = true;
		}
	}
	
	//선택창 미리보기 이미지 생성(필터 적용 포함)
	void setSelectModeImage(final Bitmap bitmap, final String filePath){
		// Prepares the two select panel thumbnails from a bitmap or a file, then renders a
		// filtered version into the second one. Any failure before the filter step sets
		// selectImageReady so actions are not blocked. The stopFilter checks return without
		// setting it.
		boolean okMode = WallpaperUtils.isFilterViewSupported(getApplicationContext());
		if(AppConfig.enablePreviewFilterView == true && okMode == true){
			Bitmap thumb;
			if(bitmap != null){
				WallpaperUtils.logDebug("sample", "setSelectModeImage - use bitmap");
				// Both thumbnails are a 360x360 crop. A file is decoded with inSampleSize 2 and
				// retried with 3 if that fails, and the decoded bitmap is recycled after cropping.
				thumb = WallpaperUtils.cropBitmap(bitmap, 360, 360);
				if(thumb == null) {
					selectImageReady = true;
					WallpaperUtils.logInfo("sample", "err99-6");
					return;
				}
			}
			else{
				if(filePath == null){
					selectImageReady = true;
					WallpaperUtils.logInfo("sample", "err99-3");
					return;
				}
				WallpaperUtils.logDebug("sample", "setSelectModeImage - use file : " + filePath);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
								
				Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
				
				if(decoded == null){
					options.inSampleSize = 3;
					decoded = BitmapFactory.decodeFile(filePath, options);
					
					if(decoded == null) {
						selectImageReady = true;
						WallpaperUtils.logInfo("sample", "err99-1");
						return;
					}
				}					
				
				thumb = WallpaperUtils.cropBitmap(decoded, 360, 360);
				decoded.recycle();
				
				if(thumb == null) {
					selectImageReady = true;
					WallpaperUtils.logInfo("sample", "err99-2");
					return;
				}
			}
			
			if(stopFilter == true) {
				WallpaperUtils.logInfo("sample", "xx-break1");
				return;
			}
			
			//1번은 원본, 2번은 필터 적용 전까지 원본 표시
			ImageView item = (ImageView) findViewById(R.id.detail_selectmode_image1);
			if(item == null) {
				selectImageReady = true;
				WallpaperUtils.logInfo("sample", "err99-4");
				return;
			}
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.setImageBitmap(thumb);
			
			ImageView item2 = (ImageView) findViewById(R.id.detail_selectmode_image2);
			if(item2 == null) {
				selectImageReady = true;
				WallpaperUtils.logInfo("sample", "err99-5");
				return;
			}
			item2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item2.setImageBitmap(thumb);					
			
			if(stopFilter == true) {
				WallpaperUtils.logInfo("sample", "xx-break2");
				return;
			}
			
			// Filter rendering uses the hidden view from onCreate when gpuMode is 1, and the
			// gpuimage view in the layout for any other mode. A null view ends the preparation
			// with selectImageReady set.
			if(selectModeType != 1){
				WallpaperUtils.logDebug("sample", "setSelectModeImage - mode2");
				if(gpuMode == 1){
					WallpaperUtils.logDebug("sample", "setSelectModeImage - mode2-1");
					gpuImageView = hiddenGpuImageView;
				}
				else{
					WallpaperUtils.logDebug("sample", "setSelectModeImage - mode2-2");
					gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
				}
				
				GPUImageView view = gpuImageView;
				if(view == null) {
					WallpaperUtils.logInfo("sample", "xx-exit1");
					selectImageReady = true;
					return;
				}
				
				if(stopFilter == true) {
					WallpaperUtils.logInfo("sample", "xx-break3");
					return;
				}
				
				view.getGPUImage().D(jp.co.cyberagent.android.gpuimage.b_2.h_2.CENTER_CROP);
				
				if(gpuImageView == null) {
					WallpaperUtils.logInfo("sample", "xx-exit2");
					selectImageReady = true;
					return;
				}
				
				jp.co.cyberagent.android.gpuimage.m2.a_2.e_2 type = jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.I_BRANNAN;
				jp.co.cyberagent.android.gpuimage.e0 changeFilter = type != jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.ORIGINAL
						? jp.co.cyberagent.android.gpuimage.m2.a_2.b(getApplicationContext(), type)
						: new jp.co.cyberagent.android.gpuimage.e0();
				
				gpuImageView.setFilter(changeFilter);
				
				GPUImageView target = gpuImageView;
				if(target == null) {
					WallpaperUtils.logInfo("sample", "xx-exit3");
					selectImageReady = true;
					return;
				}
				
				if(stopFilter == true) {
					WallpaperUtils.logInfo("sample", "xx-break4");
					return;
				}
				
				// The bitmap path renders the full bitmap; the file path renders the 360x360
				// thumbnail.
				if(bitmap != null){
					target.setImage(bitmap);
				}
				else{
					if(filePath == null){
						selectImageReady = true;
						WallpaperUtils.logInfo("sample", "gpuimage processing - x is null");
						return;
					}
					target.setImage(thumb); 
				}
				
				filteredBitmap = null;
				
				if(gpuImageView == null) {
					WallpaperUtils.logInfo("sample", "xx-exit4");
					selectImageReady = true;
					return;
				}
				
				if(stopFilter == true) {
					WallpaperUtils.logInfo("sample", "xx-break5");
					return;
				}							
				
				//필터 결과 이미지는 백그라운드에서 가져옴
				filterThread = new Thread(new Runnable() {
				    // The thread checks stopFilter and interruption first and, in gpuMode 2, reads
				    // the filtered image itself. It then posts a runnable that, in gpuMode 1,
				    // reads the image on the main thread and puts it into the second thumbnail.
				    // filterThread is cleared when the work ends, so onBackPressed and onDestroy
				    // interrupt only a thread that is still referenced.
				    public void run() {
				    	try {
					    	WallpaperUtils.logDebug("sample", "gpuimage processing - a1");
				    		if(stopFilter || Thread.currentThread().isInterrupted() || gpuImageView == null) {
			    				WallpaperUtils.logInfo("sample", "xx-exit5");
			    				filterThread = null;
			    				return;
			    			}
			    			
			    			if(gpuMode == 2){
			    				if(gpuImageView.getCurrentImage() == null){
			    					WallpaperUtils.logInfo("sample", "gpuimage processing - 2 - getCurrentImage is null");
			    				}
			    				else{
			    					filteredBitmap = gpuImageView.getImage();
			    				}
			    			}
				    		
					    	runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					            	try {
						            	WallpaperUtils.logDebug("sample", "gpuimage processing - b1");
			            				Bitmap resultBitmap;
			            				if(filteredBitmap != null) {
			            					resultBitmap = filteredBitmap;
			            				}
			            				else {
			            					resultBitmap = null;
			            				}
										if(stopFilter || Thread.currentThread().isInterrupted() || gpuImageView == null) {
			    			    			WallpaperUtils.logInfo("sample", "xx-exit7");
			    			    			filteredBitmap = null;
			    			    			return;
			    			    		}
							    			
					            		if(gpuMode == 1){
					            			if(gpuImageView.getCurrentImage() == null){
						            			WallpaperUtils.logInfo("sample", "gpuimage processing - 1 - getCurrentImage is null");
					            			}
					            			else{
					            				WallpaperUtils.logDebug("sample", "gpuimage processing - b2");
					            				resultBitmap = gpuImageView.getImage();
					            				WallpaperUtils.logDebug("sample", "tested2 - width : " + resultBitmap.getWidth() + ", height : " + resultBitmap.getHeight());
					            			}
					            		}
					            		
					            		if(stopFilter || Thread.currentThread().isInterrupted() || gpuImageView == null) {
					            			WallpaperUtils.logInfo("sample", "xx-exit8");
					            			filteredBitmap = null;
					            			return;
					            		}
					            		
				            			if(resultBitmap == null){
				            				WallpaperUtils.logInfo("sample", "gpuimage processing - is null");
				            			}
				            			else{
					            			WallpaperUtils.logDebug("sample", "gpuimage processing - copy to view");
					            			ImageView item = (ImageView) findViewById(R.id.detail_selectmode_image2);
					            			if(item == null) {
					            				WallpaperUtils.logInfo("sample", "xx-exit9");
					            				filteredBitmap = null;
					            				selectImageReady = true;
					            				return;
					            			}
    		    		            		item.setImageBitmap(resultBitmap); //실제 뷰는 여기에서 바뀐다.
				            			}
				            			
				            			// Success and each caught exception end with
				            			// selectImageReady true and the thread reference cleared.
				            			filteredBitmap = null;
				            			selectImageReady = true;
						            	WallpaperUtils.logDebug("sample", "gpuimage processing - b2");
						            	filterThread = null;
				            		}
				            		catch(NoSuchElementException e) {
				            			e.printStackTrace();
		    			            	WallpaperUtils.logDebug("sample", "error - xxx fail23.");
		    			            	filteredBitmap = null;
		    			            	selectImageReady = true;
		    			            	filterThread = null;
				            		}
				            		catch(Exception e) {
				            			e.printStackTrace();
		    			            	WallpaperUtils.logDebug("sample", "error - xxx fail.");
		    			            	filteredBitmap = null;
		    			            	selectImageReady = true;
		    			            	filterThread = null;
				            		}
					            }
					        });
			    		}
				    	catch(OutOfMemoryError e) {
							e.printStackTrace();
							WallpaperUtils.logDebug("sample", "error - GPUImage fail. - OutOfMemory");
							selectImageReady = true;
						}
				    	catch(NoSuchElementException e) {
							e.printStackTrace();
							WallpaperUtils.logDebug("sample", "error - GPUImage fail. - NoSuchElementException");
							selectImageReady = true;
						}
				    	catch(Exception e) {
							e.printStackTrace();
							WallpaperUtils.logDebug("sample", "error - GPUImage fail.");
							selectImageReady = true;
						}
				    }
				});
		        filterThread.start();
			}
			return;
		}
		selectImageReady = true;
	}
	
	/**
	 * Asks the user to grant storage in system settings. The positive button opens this app's
	 * details page and falls back to the application list when that screen cannot be opened.
	 */
	public void showPermissionSettingDialog(Context context, String permissionTypeMsg) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.requestPermissionStorageSystemSetting))
	            .setCancelable(false)
	            .setNegativeButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
	            	}
	            });
	    builder.setPositiveButton( getString(R.string.dialog_setting) , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
                try{
					//App 정보 페이지로 이동
                	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                		    .setData(Uri.parse("package:" + getApplicationContext().getPackageName())); 
                	startActivityForResult(intent, REQUEST_APP_SETTINGS);
                }
                catch(ActivityNotFoundException e){
                    e.printStackTrace();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivityForResult(intent, REQUEST_APP_SETTINGS);
                }
			}
		});
	    builder.show();
	}
	
	/**
	 * Releases resources in order: banner, filter thread and bitmaps, cached bitmap, pending
	 * detail load, dialog and progress views, then recycles the view tree. super.onDestroy runs
	 * last.
	 */
	@Override
	protected void onDestroy() {
		WallpaperUtils.logDebug("sample", "qq-onDestroy");
		
		//광고 해제
		if(adView != null) {
			adView.destroy();
		}
		
		//필터 쓰레드 중단
		stopFilter = true;
		if (filterThread != null) {
			WallpaperUtils.logDebug("sample", "qq-interrupt");
			filterThread.interrupt();
			filterThread = null;
		}

		WallpaperUtils.logDebug("sample", "qq-2");
		
		if(filteredBitmap != null){
			filteredBitmap = null;
		}
		if(gpuImageView != null){
			gpuImageView = null;
		}
		if(hiddenGpuImageView != null){
			hiddenGpuImageView = null;
		}
		
		WallpaperUtils.logDebug("sample", "qq-3");
		
		if(loadedUrls != null){
			loadedUrls.clear();
		}
		
		if(this.cachedBitmap != null) {
			this.cachedBitmap.recycle();
			this.cachedBitmap = null;
		}
		
		WallpaperUtils.logDebug("sample", "qq-4");
		
		// Cancelling the AsyncTask stops onPostExecute from running on a destroyed screen.
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}

		WallpaperUtils.logDebug("sample", "qq-5");

		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		loadingProgress.setVisibility(View.GONE);
		downloadProgress.setVisibility(View.GONE);

        WallpaperUtils.logDebug("sample", "qq-6");

		ViewRecycler.recycleViewTree(getWindow().getDecorView());
		System.gc();
		WallpaperUtils.logDebug("sample", "qq-7");

		super.onDestroy();
	}
		
	@Override
	protected void onPause() {
		if(adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	//권한 요청 결과 - requestCode : (0xF000) + 16 + 액션 타입
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Unpacks the code built in checkPermissionAndRun. For 0xF013, 0xF013 & 0xF0 = 0x10 (16,
		// this screen's code) and 0xF013 & 0x0F = 3 (save). If all permissions are granted, the
		// action runs with the stored filterChoice. A denial with the 0xF000 marker shows a toast;
		// a denial without it opens the settings dialog.
		final int requestCodeX = requestCode & 0xF0;
		final int methodType = requestCode & 0x0F;

		WallpaperUtils.logDebug("sample", "권한 result - requestCodeX : " + requestCodeX + " , methodType : " + methodType);

		if (requestCodeX != PERMISSION_REQUEST_CODE) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		if (isAllGranted(grantResults)) {
			runAction(methodType, filterChoice);
		}
		else if ((requestCode & 0xF000) == 0xF000) {
			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.requestPermissionStorage));
		}
		else {
			showPermissionSettingDialog(getApplicationContext(), getString(R.string.requestPermissionStorageSystemSetting));
		}
	}

	/**
	 * Coming back to this screen closes the select panel and re-reads favourites, since a
	 * recommendation opened from here can change them.
	 */
	@Override
	protected void onResume() {
		if(adView != null) {
			adView.resume();
		}
		
		hideSelectMode();
		updateRecommendHearts(); //저장된 하트 아이콘 표시
		updateFavoriteButton();
		
		super.onResume();
	}

	/**
	 * Entry point for the action buttons. Before data and the panel preview are ready, it only
	 * shows a wait or network toast. For non-solid images with the filter view supported and the
	 * panel closed, it opens the panel with the selectAction and title for the tapped id.
	 * Otherwise it starts the action through the permission check, or shares directly.
	 */
	public void onActionClick(final int nId) {
		if(dataLoaded == true && selectImageReady == true){
			
			boolean okMode = WallpaperUtils.isFilterViewSupported(getApplicationContext());
			if(isSolidMode == false && AppConfig.enablePreviewFilterView == true && okMode == true && ((ViewGroup)findViewById(R.id.detailSelectModeNormalFilter)).getVisibility() == View.GONE){
				TextView modeText = (TextView)findViewById(R.id.detailSelectModeTitleText);
				if(nId == R.id.detailSetWallpaper || nId == R.id.setwallpaperImage1){
					selectAction = 1;
					modeText.setText(getString(R.string.detail_selectmode_title_1));
				}
				else if(nId == R.id.detailSetContacts || nId == R.id.setwallpaperImage2){
					selectAction = 0;
					modeText.setText("");
				}
				else if(nId == R.id.detailSaveWallpaper || nId == R.id.setwallpaperImage3){
					selectAction = 2;
					modeText.setText(getString(R.string.detail_selectmode_title_2));
				}
				else if(nId == R.id.detailShare){
					selectAction = 0;
					modeText.setText("");
				}			
				
				showSelectMode();
			}
			else{				
				switch(nId)	{
					case R.id.detailSetWallpaper:
						checkPermissionAndRun(actionSetWallpaper, 0);
						break;
						
					case R.id.setwallpaperImage1:
						checkPermissionAndRun(actionSetWallpaper, 0);
						break;
						
					case R.id.detailSetContacts:
						checkPermissionAndRun(actionSetContact, 0);
						break;
						
					case R.id.setwallpaperImage2:
						checkPermissionAndRun(actionSetContact, 0);
						break;
						
					case R.id.detailSaveWallpaper:
						checkPermissionAndRun(actionSave, 0);
						break;
		
					case R.id.setwallpaperImage3:
						checkPermissionAndRun(actionSave, 0);
						break;
						
					case R.id.detailShare:
						// Share needs the network, is counted, and starts download type 0 without
						// the permission check.
						if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
							increaseCount("sharedcount");
							downloadWallpaper(actionShare);
						}
						else{
							WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
						}
						break;

				}
			}
		}
		else{
			if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.wait_dataloading));
			}
			else{
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
			}
		}
	}

	//액션 실행 - choice : 0 기본, 1 필터 미적용, 2 필터 적용
	void runAction(final int nId, final int choice){
		// Runs an action after the permission check. choice 0 keeps the device's filter support, 1
		// forces no filter and 2 forces the filter. With the filter view, set wallpaper, set
		// contact and save open the filter screen with tag_detail_type 2, 3 and 1; without it they
		// start download types 2, 3 and 1. Action 4 opens the full-size photo screen when online.
		boolean okMode = WallpaperUtils.isFilterViewSupported(getApplicationContext());
		
		switch(choice)	{
			case 0:
				break;
				
			case 1:
				okMode = false;
				break;
				
			case 2:
				okMode = true;
				break;
		}
		
		if((nId == actionSetWallpaper || nId == actionSetContact || nId == actionSave) && isSolidMode == false){
			boolean filterEnabled = AppConfig.enablePreviewFilterView;
		}
		
		if(nId == actionSetWallpaper){
			if(isSolidMode == false && AppConfig.enablePreviewFilterView == true && okMode == true){
				com.bumptech.glide.c_2.d(getApplicationContext()).c();
				System.gc();
				Intent intent = new Intent(activity, WallpaperDetailFilterviewActivity.class);
				
				// The filter screen is told to use the cropped image only when full view is off
				// and center crop applies.
				if(keepFullView == true){				
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				else if(isCenterCropMode() == true){
					intent.putExtra("tag_detail_cropbigmode", "true");
				}
				else{
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				
				intent.putExtra("tag_detail_type", 2);
				intent.putExtra("tag_detail_id", getWallpaperId());
					
				intent.putExtra("tag_width", getIntent().getStringExtra("tag_width"));
				intent.putExtra("tag_height", getIntent().getStringExtra("tag_height"));
			    
				startActivity(intent); 
					
				WallpaperUtils.logDebug("sample", "wallpaper id : " + getWallpaperId());
			}
			else{
				// Only set wallpaper and save send a count; set contact downloads without one.
				increaseCount("usedcount");
				startDownloadChecked(2);
			}				
		}
		else if(nId == actionSetContact){
			if(isSolidMode == false && AppConfig.enablePreviewFilterView == true && okMode == true){
				com.bumptech.glide.c_2.d(getApplicationContext()).c();
				System.gc();
				
				Intent intent = new Intent(activity, WallpaperDetailFilterviewActivity.class);
				
				if(keepFullView == true){				
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				else if(isCenterCropMode() == true){
					intent.putExtra("tag_detail_cropbigmode", "true");
				}
				else{
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				
				intent.putExtra("tag_detail_type", 3);
				intent.putExtra("tag_detail_id", getWallpaperId());
				
				intent.putExtra("tag_width", getIntent().getStringExtra("tag_width"));
				intent.putExtra("tag_height", getIntent().getStringExtra("tag_height"));
			    
				startActivity(intent); 
				
				WallpaperUtils.logDebug("sample", "wallpaper id : " + getWallpaperId());
			}
			else{
				startDownloadChecked(3);
			}				
		}
		else if(nId == actionSave){
			if(isSolidMode == false && AppConfig.enablePreviewFilterView == true && okMode == true){
				com.bumptech.glide.c_2.d(getApplicationContext()).c();
				System.gc();
				Intent intent = new Intent(activity, WallpaperDetailFilterviewActivity.class);
				
				if(keepFullView == true){				
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				else if(isCenterCropMode() == true){
					intent.putExtra("tag_detail_cropbigmode", "true");
				}
				else{
					intent.putExtra("tag_detail_cropbigmode", "false");
				}
				
				intent.putExtra("tag_detail_type", 1);
				intent.putExtra("tag_detail_id", getWallpaperId());
				
				intent.putExtra("tag_width", getIntent().getStringExtra("tag_width"));
				intent.putExtra("tag_height", getIntent().getStringExtra("tag_height"));
			    
				startActivity(intent); 
				
				WallpaperUtils.logDebug("sample", "wallpaper id : " + getWallpaperId());
			}
			else{
				// Non-solid saves need the network and are counted; solid saves are built on the
				// device.
				if(isSolidMode == false){
					if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
						increaseCount("savedcount");
						downloadWallpaper(1);					
					}
					else{
						WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
					}
				}
				else{
					downloadWallpaper(1);
				}
			}
		}
		else if(nId == 4){
			//사진 크게 보기
			if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
				com.bumptech.glide.c_2.d(getApplicationContext()).c();
				System.gc();
				Intent intent = new Intent(activity, WallpaperDetailPhotoviewActivity.class);
				intent.putExtra("tag_detail_id", getWallpaperId());
				
				startActivity(intent); 
				
				WallpaperUtils.logDebug("sample", "wallpaper id : " + getWallpaperId());
			}
			else{
				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
			}
		}
	}
	
	/**
	 * Re-reads the favourite state for the current id and picks the icon: white variants while the
	 * title background is hidden over the image, dark ones once the header has turned black.
	 */
	void updateFavoriteButton(){
		isFavorite = isFavoriteId(wallpaperId);
		
		ImageView item = (ImageView)findViewById(R.id.detailTitleBg);
		if(item.getVisibility() == View.GONE){ //타이틀 배경이 없는 경우
			if(isFavorite == true){
				favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
			}
			else{
				favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
			}
		}
		else{
			if(isFavorite == true){
				favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
			}
			else{
				favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
			}			
		}
	}

	//스크롤 위치에 따라 상단 타이틀바 변경
	void updateTitleBar(boolean basicMode, final int y){
		Resources r = getResources();
		
		float px48f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, r.getDisplayMetrics());		
    
        float vHeight = previewImage.getHeight();
        
        if(resizePreviewOnScroll == true){
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)vHeight); 
			params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
			params.bottomMargin = (int) getResources().getDimension(R.dimen.magin_0) - y;
			previewImage.setLayoutParams(params);	
        }
        
        RelativeLayout tl = (RelativeLayout) findViewById(R.id.topLayout);
        ImageView bg = (ImageView) findViewById(R.id.detailTitleBg);
        TextView t = (TextView) findViewById(R.id.detailTitleText);
        Button b = (Button)findViewById(R.id.back);      
        
        boolean changeMode;
        if(resizePreviewOnScroll == true){
        	//하단 여백도 스크롤만큼 줄어들므로 두 번 반영
        	float fy = y;
        	changeMode = vHeight <= fy + px48f + fy;
        }
        else{
        	changeMode = vHeight <= y + px48f;
        }
        
        // Collapsed state: a 48 dp black bar, a dark back button, and the title background and
        // text shown.
        if(basicMode == false && changeMode == true){        	
        	tl.getLayoutParams().height = (int) px48f;
    		tl.requestLayout();	               		
            
            tl.setBackgroundColor(0xff000000);
            
            b.setBackgroundResource(R.drawable.btn_back48_selector);
            
            bg.setVisibility(View.VISIBLE);
            t.setVisibility(View.VISIBLE);            	
        }
        else{            	            	
    		float defSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66f, r.getDisplayMetrics());            	
        	tl.getLayoutParams().height = (int) defSize;
    		tl.requestLayout();	            		
    		    		
    		tl.setBackgroundResource(0);
    		
    		b.setBackgroundResource(R.drawable.btn_back48_white_selector);	    		
    		
    		bg.setVisibility(View.GONE);
            t.setVisibility(View.GONE);
        }
        
        //찜 표시 처리
        updateFavoriteButton();
	}
	
	//실제 이미지 크기에 맞춰 미리보기 높이 조절
	void resizePreviewToImage(Bitmap inBm, final String filePath){
		// In center-crop mode, sizes the preview from the real image, reading either a bitmap's
		// size or only the file bounds (inJustDecodeBounds decodes no pixels). Outside center-crop
		// mode, a landscape image is resized again from the intent extras by
		// updateScreenInfo(false), and a portrait image keeps its first size.
		Point s = WallpaperUtils.getScreenSize(getApplicationContext());                    		    
		
		float deviceW = s.x;
		float deviceH = s.y;
		
		if(isCenterCropMode() == false){
			if(checkCenterCrop(true) == true) {
				updateScreenInfo(false);
			}
			return;
		}
		
		float w;
		int h;
		
		if(inBm != null) {
			w = inBm.getWidth();
			h = inBm.getHeight();
		}
		else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;	  			
  			BitmapFactory.decodeFile(filePath, options);
  			
  			w = options.outWidth;
			h = options.outHeight;
		}
		float fh = h;
		
		WallpaperUtils.logDebug("sample", "device - width : " + deviceW + " , height : " + deviceH);
		WallpaperUtils.logDebug("sample", "image before(file) - w : " + w + "x h : " + fh);
		
		WallpaperUtils.logDebug("sample", "case9");
		previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// Uses the same width scaling as updateScreenInfo: a 1280x1600 crop on a 1080 px screen
		// gives 1600 × 1080 / 1280 = 1350 px.
		float imgH = fh * (deviceW / w);
        
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)imgH);		                
		params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
		params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
		previewImage.setLayoutParams(params);
		WallpaperUtils.logDebug("sample", "reset preview layout height : " + imgH);		
	}
	
	//미리보기 로딩 실패시 기본 크기
	void setEmptyPreview() {    
		// Fallback height of 170 dp, with FIT_CENTER, for the empty thumbnail after a failed
		// preview.
		previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		float imgH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170f, getResources().getDisplayMetrics());                
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)imgH); 
		p.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
		p.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
		p.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
		previewImage.setLayoutParams(p);
	}

	//상세 정보 로딩
	class DetailLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Loads the detail record. doInBackground runs the request off the main thread and returns
		 * a status string: result_ok, network_error, decode_error or JSON_PARSER_ERROR.
		 * onPostExecute, on the main thread, turns that status into views, a preview load or an
		 * error exit.
		 */
		private DetailLoadTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	    	loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			if(loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}
			
			loadingProgress.setVisibility(View.GONE);
			
	    	// The parsed list is copied into details. A successful parse with no items means the
	    	// wallpaper was deleted.
	    	if(result.equals("result_ok")) {   
	    		details = (ArrayList<WallpaperDetail>) parser.getItems().clone();	
	    			    		
	    		//삭제된 이미지
	    		if(details.size() == 0){
	    			loadFailed = true;
	    			showDeletedDialog();
	    			return;
	    		}
	    		
				updateFavoriteButton();
    			favoriteButton.setVisibility(View.VISIBLE);

				showDetailInfo(details.get(0));

				//중앙 자르기 이미지 존재 여부
				String centerData = details.get(0).getThumbnailSmallCenter();
				// A non-empty small center thumbnail shows that center-cropped files exist, which
				// isCenterCropMode needs from here on.
				if(centerData != null && centerData.length() != 0){
					hasCenterImage = true;
				}
				else{
					hasCenterImage = false;
				}
    			
    			// Preview URL by device class. High-resolution devices with enableUpLargeBigDevice
    			// use one size up (thumbnail, large thumbnail or the 1280 image); other devices
    			// use the small, normal or large thumbnail. Center-crop mode takes the matching
    			// center variant.
    			String imgUrl;
    			if(AppConfig.enableUpLargeBigDevice == true && WallpaperUtils.isHighResDevice(getApplicationContext())){
					if(deviceType.equals("sd_device")){
    					imgUrl = details.get(0).getThumbnail();
    				}
    				else if(deviceType.equals("hd_device")){
    					imgUrl = details.get(0).getThumbnailLarge();
    				}
    				else if(deviceType.equals("fullhd_device")){
    					imgUrl = details.get(0).getImage1280();
    				}
    				else{	
    					imgUrl = details.get(0).getImage1280();
    				}
    				
    				if(isCenterCropMode() == true){
	    				if(deviceType.equals("sd_device")){
	    					imgUrl = details.get(0).getThumbnailCenter();
	    				}
	    				else if(deviceType.equals("hd_device")){
	    					imgUrl = details.get(0).getThumbnailLargeCenter();
	    				}
	    				else if(deviceType.equals("fullhd_device")){
	    					imgUrl = details.get(0).getImage1280CenterPreview();
	    				}
	    				else{	
	    					imgUrl = details.get(0).getImage1280CenterPreview();
	    				}	    					
	    			}
    	    	}
    	    	else{
    	    		if(deviceType.equals("sd_device")){
    					imgUrl = details.get(0).getThumbnailSmall();
    				}
    				else if(deviceType.equals("hd_device")){
    					imgUrl = details.get(0).getThumbnail();
    				}
    				else if(deviceType.equals("fullhd_device")){
    					imgUrl = details.get(0).getThumbnailLarge();
    				}
    				else{
    					imgUrl = details.get(0).getThumbnailLarge();
    				}
    				
    				if(isCenterCropMode() == true){
	    				if(deviceType.equals("sd_device")){
	    					imgUrl = details.get(0).getThumbnailSmallCenter();
	    				}
	    				else if(deviceType.equals("hd_device")){
	    					imgUrl = details.get(0).getThumbnailCenter();
	    				}
	    				else if(deviceType.equals("fullhd_device")){
	    					imgUrl = details.get(0).getThumbnailLargeCenter();
	    				}
	    				else{	
	    					imgUrl = details.get(0).getThumbnailLargeCenter();
	    				}	    					
	    			}
    			}
    			
    			//캐시 파일 크기 등급
    			String imgCacheSize = "FULLHD";
    			// Cache tier of a file that can replace the network preview, one step higher on
    			// high-resolution devices: sd HD, hd FULLHD, fullhd QHD, others 4K. Otherwise the
    			// tiers are SD, HD, FULLHD and QHD.
    			if(AppConfig.enableUpLargeBigDevice == true && WallpaperUtils.isHighResDevice(getApplicationContext())){
    				if(deviceType.equals("sd_device")){
    					imgCacheSize = "HD";
    				}
    				else if(deviceType.equals("hd_device")){
    					imgCacheSize = "FULLHD";
    				}
    				else if(deviceType.equals("fullhd_device")){
    					imgCacheSize = "QHD";
    				}
    				else{
    					imgCacheSize = "4K";
    				}
    	    	}
    	    	else{
    	    		if(deviceType.equals("sd_device")){
    					imgCacheSize = "SD";
    				}
    				else if(deviceType.equals("hd_device")){
    					imgCacheSize = "HD";
    				}
    				else if(deviceType.equals("fullhd_device")){
    					imgCacheSize = "FULLHD";
    				}
    				else{
    					imgCacheSize = "QHD";
    				}
    			}
    	    	
    			// A cached file is shown directly, through a FileProvider content Uri on Android 7
    			// and later and a file Uri below that. The preview is sized, the select panel
    			// prepared, and the recommendations built once for the URL.
    			String filePath = WallpaperUtils.findCachedFile(getApplicationContext(), isCenterCropMode(), details.get(0).getId(), imgCacheSize);
    			if(filePath != null){
    				WallpaperUtils.logDebug("sample", "detail preview - 캐시된 파일 발견 : " + filePath);
    				
    				Uri imageURL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(activity.getBaseContext(),
					"com.solrezo.wallpapers.fileprovider", new File(filePath)) : Uri.fromFile(new File(filePath));
	    	    			            
	    			resizePreviewToImage(null, filePath);
			        
    				if(previewBlocked == false) previewImage.setImageURI(imageURL);
    				
    				setSelectModeImage(null, filePath);
    				
    				loadingProgress.setVisibility(View.GONE);
    				
    				if(loadedUrls.contains(imgUrl) == false){
    					loadedUrls.add(imgUrl);
    					
    					authorLinkText.setEnabled(true);
    					
    					createRecommendList();
    				}
    			}
    			else{
    				WallpaperUtils.logDebug("sample", "detail preview - thumbUrl : " + imgUrl);
    				
    				if(previewBlocked == false) {
    					final String thumbUrl = imgUrl;
						final long startTime = System.currentTimeMillis();
						loadingProgress.setVisibility(View.VISIBLE);
				    	
				    	// A new request queue is created for each load and stopped once it answers.
				    	final RequestQueue requestQueue = Volley.newRequestQueue(activity);
						// A maximum width and height of 0 ask Volley for the decoded bitmap
						// without downscaling, in ARGB_8888. The response path mirrors the
						// cached-file path, using the bitmap instead of a file.
						ImageRequest request = new ImageRequest(thumbUrl,
 				        new Response.Listener<Bitmap>() {
 				            @Override
 				            public void onResponse(Bitmap bitmap) {
								requestQueue.stop();
								resizePreviewToImage(bitmap, null);
								
								if(previewBlocked == false) previewImage.setImageBitmap(bitmap);

								setSelectModeImage(bitmap, null);

								loadingProgress.setVisibility(View.GONE);
								
								if(loadedUrls.contains(thumbUrl) == false){
									loadedUrls.add(thumbUrl);
									
									authorLinkText.setEnabled(true);
									
									createRecommendList();
								}
 				            }
 				        }, 0, 0, previewImage.getScaleType(), Bitmap.Config.ARGB_8888,
 				        new Response.ErrorListener() {
 				            // A failed preview shows the empty thumbnail and sets loadFailed so
 				            // preview taps stop. It still builds the recommendations and, when
 				            // online, logs the failure in the background before showing the toast.
 				            @Override
 				            public void onErrorResponse(VolleyError error) {
							   requestQueue.stop();
							   previewImage.setImageResource(R.drawable.thumb_empty);

							   loadFailed = true;

							   setEmptyPreview();

							   loadingProgress.setVisibility(View.GONE);

							   createRecommendList();

							   if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true) {
								   //서버 오류 로그
								   new Thread(new Runnable() {
									   public void run() {
										   String imageId = details.get(0).getId();
										   if(AppConfig.serverLogEnabled5 == true){
											   HttpClientUtils.requestPostWithFallback("http://dev.sample.example/api/wallpapers/logerrdata.php?url=" + AppConfig.serverPrefix + "&image=" + imageId + "&errtype=detail&errno=2&wifi=" + (WallpaperUtils.isWifi(getApplicationContext()) ? "WIFI" : "MOBILE") + "&ver=1");
										   }
									   }
								   }).start();
							   }

							   if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true) {
								   WallpaperUtils.showToast(getApplicationContext(), getString(R.string.error_dataloading));
							   }
							   else {
								   WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
							   }
 				            }
 				        });

			    		requestQueue.add(request);
    				}
    			}
    			
    			// dataLoaded is set here, before the preview request answers. selectImageReady
    			// still holds actions back until the panel preview is ready.
    			updateFavoriteButton();
    			
    			dataLoaded = true;
	    	}
	    	else {
	    		// Any other status marks the load as failed, shows a network, load or JSON error
	    		// toast, and finishes; decode_error and JSON_PARSER_ERROR share the JSON toast.
	    		loadFailed = true;
	    		
	    		if(result.equals("network_error")){
	    			if(WallpaperUtils.isNetworkConnected(getApplicationContext()) == true){
		    			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.fail_load_msg));
	    			}
	    			else{	    				
	    				WallpaperUtils.showToast(getApplicationContext(), getString(R.string.network_error_msg));
	    			}	    			
	    			
	    			finish();
	    		}
	    		else{
	    			WallpaperUtils.showToast(getApplicationContext(), getString(R.string.json_error_msg));
	    			finish();          		
	    		}

	    		WallpaperUtils.logDebug("sample", "에러 발생 - " + result);
	    		
    			dataLoaded = false;
	    	}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread. The request asks for Korean or English text and, on
			// large screens, four recommendations. For id 123 on a Korean phone, the query part is
			// ?lang=kor&id=123.
			dataLoaded = false;
			
	    	StringBuilder sb = new StringBuilder();
	    	
	    	sb.append(AppConfig.serverUrl);
	    	sb.append("getdetail.php");
	    	
	    	if(WallpaperUtils.isKorean(getApplicationContext())) sb.append("?lang=kor");
	    	else sb.append("?lang=eng");	    	
	    	sb.append("&id=" + wallpaperId);
	    	
	    	if(WallpaperUtils.isLargeScreen(activity)) sb.append("&maxcntrecommend=4"); //큰 화면은 추천목록 4개
	    	responseText = HttpClientUtils.requestPostWithFallback(sb.toString());
					
	        // The HTTP helper's error string, and any body containing network_error, both count as
	        // network failures.
	        if (responseText.equals("error")) {
	            return "network_error";
	        }
		    if(responseText.contains("network_error")) {
	        	return "network_error";
		    }
		    
		    try {
				// The body is decoded with the key held by the application object before parsing;
				// any exception becomes decode_error.
				responseText = ResponseDecoder.decode(responseText, application.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
				return "decode_error";
			}
		    
		    if (parser.parseFullItems(responseText)) {
				return "result_ok";
		    }
		    return "JSON_PARSER_ERROR";
		}	
	}
}
