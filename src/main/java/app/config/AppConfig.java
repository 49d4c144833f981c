/*
 * Central static configuration for the wallpaper client: API host and endpoint names, query-string
 * fragments, preference file names and keys, key names for server and local DB data, and mutable
 * runtime settings. Methods here persist some settings through SharedPreferences and read them
 * back. loadServerUrl and loadDataServer rebuild serverUrl and serverPrefix from stored host
 * names, after isServiceHost has checked them. loadAdConfig and saveAdConfig copy the ad, log and
 * display settings between the static fields and the pref_app_config file as "1"/"0" or decimal
 * strings. initStorage picks the directory behind externalStoragePath. Every field is static, so
 * all callers share one copy of each value.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.solrezo.wallpapers.R;
import etc.tool.WallpaperUtils;

public class AppConfig {
	
	/**
	 * Both base URLs hold the same string; serverUrl below is built from devApiHost rather than
	 * from either of them.
	 */
	public static final String apiBaseUrl = "http://dev.wallhost.example/api/wallpapers/";
	public static final String apiBaseUrlAlt = "http://dev.wallhost.example/api/wallpapers/";
	
	
	/**
	 * devApiHost is the host loadServerUrl falls back to when the stored host is missing or fails
	 * isServiceHost; devDataHost is not read by any method in this class.
	 */
	public final static String devApiHost = "devapi0.wallhost.example";
	public final static String devDataHost = "devdata0.wallhost.example";
	
	public final static String serviceKey = "YOUR_SERVICE_KEY";
	public static String serverUrl = "http://" +  devApiHost + "/api/wallpapers/";

	/**
	 * Evaluated once, when the class loads, from the external storage root; initStorage may later
	 * point both fields at a cache directory. The path form ends in "/" so a file name can be
	 * concatenated onto it.
	 */
	public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String externalStoragePath = externalStorageDir + "/";
	
	
	/**
	 * Endpoint script names, appended after serverUrl's trailing slash to form each request URL.
	 */
	public static final String getCategoryListPath = "getcategorylist.php";	// 카테고리
	public static final String getColorListPath = "getcolorlist.php";		// 컬러
	public static final String getTagListPath = "gettaglist.php";			// 태그
	public static final String getListPath = "getlist.php";					// 리스트(검색)
	public static final String getDetailPath = "getdetail.php";				// 상세
	public static final String countApiPath = "count.php";					// 카운트 증가
	
	
	// 쿼리파라메터
	public final static String typeQueryParam = "?type=";
	
	/**
	 * These fragments start with "&", so they only work after a query string has been opened with
	 * "?", for example getListPath + typeQueryParam + t + startQueryParam + 0 + countQueryParam +
	 * 20.
	 */
	public final static String authorQueryParam = "&author=";
	public final static String byAuthorQueryParam = "&byauthor=";
	public final static String tagQueryParam = "&tag=";
	public final static String keywordQueryParam = "&keyword=";
	public final static String categoryQueryParam = "&category=";
	public final static String colorQueryParam = "&color=";
	
	/**
	 * idQueryParam also begins with "&" and therefore needs a preceding "?" fragment such as
	 * typeQueryParam.
	 */
	public final static String idQueryParam = "&id=";
	
	/**
	 * startQueryParam and countQueryParam are a pair: start is an offset and count is the number
	 * of rows asked for.
	 */
	public final static String startQueryParam = "&start=";
	public final static String countQueryParam = "&count=";
	
	/**
	 * Each language fragment begins with "?" and so opens a query string by itself. It cannot be
	 * placed after typeQueryParam in the same URL.
	 */
	public final static String langQueryKor = "?lang=kor";
	public final static String langQueryEng = "?lang=eng";
	public final static String langQuerySpanish = "?lang=es";
	public final static String langQueryTr = "?lang=tr";
	
	/**
	 * sortQueryParam also opens with "?". The sort* strings below are the values that follow it.
	 */
	public final static String sortQueryParam = "?sort=";
	/**
	 * zeroText is the string "0". It has the same value as zeroFlag further down.
	 */
	public final static String zeroText = "0";
	
	public final static String sortPopular = "popular";
	public final static String sortPopularDay = "popularday";
	public final static String sortPopularWeek = "popularweek";
	public final static String sortPopularMonth = "popularmonth";
	public final static String sortNewest = "newest";
	public final static String sortRandom = "random";
	
	
	// 이미지 타입
	public final static String typeKey = "type";
	
	// 컨텐츠, 이미지 타입
	public final static String contentTypeWallpaper = "CONTENTTYPE_wallpaper";
	/**
	 * Content-type strings used to tell wallpapers, solid colours and live wallpapers apart.
	 */
	public final static String contentTypeSolid = "CONTENTTYPE_solid";
	public final static String contentTypeLiveWallpaper = "CONTENTTYPE_live_wallpaper";
	
	/**
	 * The small and large column counts are equal, as are the two spacing values, so both size
	 * variants currently lay out the same.
	 */
	public final static int thumbnailColumnsSmall = 18;
	public final static int thumbnailColumnsLarge = 18;
	
	public final static int gridSpacingSmall = 24;
	public final static int gridSpacingLarge = 24;

	// 기기 설정 공유 preference 파일
	public final static String prefAppServer = "pref_app_server";
	public final static String keyAppServerPrefix = "key_app_server_prefix";
	
	// 기기 설정 데이터 서버 공유 preference 파일
	public final static String prefAppDataServer = "pref_app_data_server";
	/**
	 * The host stored under this key is validated and copied into serverPrefix by loadDataServer.
	 */
	public final static String keyAppDataServerPrefix = "key_app_data_server_prefix";
	/**
	 * Stays "" unless loadDataServer found a stored host that passed the length and isServiceHost
	 * checks, so readers must handle the empty case.
	 */
	public static String serverPrefix = "";
	
	// 기기 설정 공유 preference 파일, 광고정보
	public final static String prefAppConfig = "pref_app_config";
	
	// 기기 설정 공유 preference 파일, 전면광고 실행 정보
	public final static String prefAppAdLastFullAd = "pref_app_ad_lastfullad";
	/**
	 * lastFullAdDate is replaced by loadLastFullAd with the stored value. The stored fallback
	 * includes a time part that this initial value lacks.
	 */
	public final static String keyAppAdLastFullAdPrefix = "key_app_ad_lastfullad_prefix";
	public static String lastFullAdDate = "2016-01-01";
	
	// 기기 설정 공유 preference 파일, 카운트 저장
	public final static String prefAppRunning = "pref_app_running";
	/**
	 * Preference file and key names for a running count; no method in this class reads or writes
	 * them.
	 */
	public final static String keyAppRunningCount = "key_app_running_count";
	
	// 기기 설정 공유 preference 파일, 앱 종료시 광고 조건 확인
	public static boolean showAdOnBack	  			= false;
	/**
	 * Built-in defaults. loadAdConfig overwrites them, and each field's current value is used as
	 * its own fallback when the preference key is absent.
	 */
	public static int adOnBackCount					= 10;
	public static int adOnBackCount2				= 30;

	// 기기 설정 공유 preference 파일, 파일 저장후 광고 조건 확인
	public static boolean adAfterSaved	  			= true;
	/**
	 * Thresholds for the after-save ad; saveCount is counted against them.
	 */
	public static int adAfterSavedCount				= 1;
	public static int adAfterSavedCount2			= 2;
	// Saves in this run (detail page and filter screen), counted against adAfterSavedCount/adAfterSavedCount2.
	public static int saveCount = 0;

	// 기기 설정 공유 preference 파일, 네이티브 광고 설정
	public static boolean showNativeAd	  			= false;
	/**
	 * Native ad layout numbers, persisted as decimal strings under the
	 * "AD_v1_ADServerShowNativeAD..." keys. Loading throws NumberFormatException if a stored value
	 * is not a valid integer.
	 */
	public static int nativeAdSize					= 1;
	public static int nativeAdGap					= 8;
	public static int nativeAdMax	  				= 2;
	public static int nativeAdFirstPos	  			= 2;
	public static int nativeAdFirstSize	  			= 1;
	public static int nativeAdFirstPos2	  			= 2;
	public static int nativeAdFirstSize2	  			= 1;
	/**
	 * The flags on these lines are persisted as "1"/"0". Any other stored text loads as false.
	 */
	public static boolean showMainBottomBannerAd	= true;
	public static boolean nativeAdAfterSaved		= false;
	public static boolean nativeAdAfterSet			= false;
	
	// 기기 설정 공유 preference 파일, 리뷰 요청
	public final static String prefReviewCheck = "pref_review_chk";
	/**
	 * Each preference file on these lines holds a single key. The file name and key must be used
	 * together, as the load and save methods here do for their own files.
	 */
	public final static String keyReviewCheck = "key_review_chk";

	// 기기 설정 공유 preference 파일, 리뷰 요청
	public final static String prefEventReview = "pref_event_review";
	public final static String keyEventReview = "key_event_review";

	// 기기 설정 공유 preference 파일, 외부접근 허용 검사
	public final static String prefAccessPermissionCheck = "pref_accesspermission_chk";
	public final static String keyAccessPermissionCheck = "key_accesspermission_chk";
	
	// 기기 설정 공유 preference 파일, 개인정보 동의 검사
	public final static String prefPrivacyAgreeCheck = "pref_privacyagree_chk";
	public final static String keyPrivacyAgreeCheck = "key_privacyagree_chk";

	// 기기 설정 공유 preference 파일, 개인정보 동의 검사(14세 미만)
	public final static String prefAdult14AgreeCheck = "pref_adult14agree_chk";
	public final static String keyAdult14AgreeCheck = "key_adult14agree_chk";

	/**
	 * Both values are 0 until some caller assigns them.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Plain runtime flags. They are not persisted, so they reset on each process start.
	 */
	public static boolean pendingFlag = false;
	public static boolean pendingFlag2 = false;
	// Detail pager opens counted for the back-button interstitial (adOnBackCount/adOnBackCount2).
	public static int recentLimit = 0;

	/**
	 * bannerAdFlag is runtime-only and is not written to preferences.
	 */
	public static boolean bannerAdFlag = false;

	// 광고 지역 제어
	public static boolean showBannerAdMainView = false;
	/**
	 * Per-screen banner switches, loaded from and saved to the "AD_v1_ADServerShowBannerAD..."
	 * keys.
	 */
	public static boolean showBannerAdListView = true;
	public static boolean showBannerAdDetailView = true;
	public static boolean showBannerAdFilterView = false;

	// 서버 로그 설정
	public static boolean serverLogEnabled1 = true;
	/**
	 * Six log switches, mapped one to one onto "LOG_v1_ServerLog1" through "LOG_v1_ServerLog6".
	 */
	public static boolean serverLogEnabled2 = true;
	public static boolean serverLogEnabled3 = true;
	public static boolean serverLogEnabled4 = true;
	public static boolean serverLogEnabled5 = true;
	public static boolean serverLogEnabled6 = true;

	/**
	 * Fixed limits. They are compile-time constants, so javac copies their values into any code
	 * that reads them.
	 */
	public static final int maxRetries  = 3;
	public static final int maxRunningCount  = 7;
	public static final int maxRowLimit  = 500;
	public static final int defaultRowLimit  = 500;

	/**
	 * wallpapersPrefix is a fixed string prefix; cachedWallpapersPrefix below starts with a
	 * different string.
	 */
	public static final String wallpapersPrefix = "SOLREZO_WALLPAPERS_";

	/**
	 * These static final booleans are compile-time constants, so code that reads them must be
	 * recompiled when they change.
	 */
	public static final boolean enableLegacyApi = false;
	public static final boolean enableOfflineMode = false;
	public static final boolean enableCache = false;
	public static final boolean enableImageCache = true;

	public static final boolean enableAutoUpdate = true;
	public static final boolean enableCrashReport = false;
	public static final boolean enableTracking = false;
	public static final boolean enableDebugLog = false;

	// 프리로딩 설정
	public static boolean preloadEnabled = false;
	/**
	 * preloadEnabled is stored under "ETC_v1_Preloading" and preloading under
	 * "ETC_v1_Preloading2". preloading2 is neither saved nor loaded here.
	 */
	public static boolean preloading = false;
	public static boolean preloading2 = false;

	// 기본 인기 정렬기준
	public static int popularDefaultSort = 1;
	/**
	 * Integer sort codes persisted under "ETC_v1_PopularDefaultSort" and
	 * "ETC_v1_PopularDefault2Sort".
	 */
	public static int popularDefault2Sort = 2;

	// Big Cropping Mode
	public static int modeCropBig = 1;
	/**
	 * modeCropBig is stored as an integer string; enableUpLargeBigDevice is stored as "1"/"0".
	 */
	public static boolean enableUpLargeBigDevice = true;

	// 기본 이미지 뷰 페이져 사용
	public static int enableDetailPager = 1;

	// 런치 시작 페이지 설정
	public static int launchInitPage = 1;

	// 기본 정렬
	public static int default1Sort = 4;
	/**
	 * Integer sort codes persisted under "ETC_v1_Default1Sort" and "ETC_v1_Default2Sort".
	 */
	public static int default2Sort = 3;

	// 상세 프리뷰 2pass 스케일 로딩 최적화 옵션
	public static boolean optDetailPreview2PassLoading = true;

	// 필터 화면 미리보기 사용
	public static boolean enablePreviewFilterView = true;

	// 이미지 URL 키
	public static final String smallThumbnailUrlKey = "small_thumbnail_url";
	/**
	 * Key names under which each thumbnail size's URL is looked up.
	 */
	public static final String mediumThumbnailUrlKey = "medium_thumbnail_url";
	public static final String largeThumbnailUrlKey = "large_thumbnail_url";
	public static final String large480ThumbnailUrlKey = "large_480_thumbnail_url";
	public static final String large1080ThumbnailUrlKey = "large_1080_thumbnail_url";
	public static final String crop240ThumbnailUrlKey = "crop240_thumbnail_url";
	public static final String crop360ThumbnailUrlKey = "crop360_thumbnail_url";
	public static final String crop480ThumbnailUrlKey = "crop480_thumbnail_url";

	/**
	 * Key names for the full image URL at each size.
	 */
	public static final String smallUrlKey = "smallurl";
	public static final String mediumUrlKey = "mediumurl";
	public static final String largeUrlKey = "largeurl";
	public static final String large480UrlKey = "large480url";
	public static final String large1080UrlKey = "large1080url";

	/**
	 * Key names for the detail preview and the cropped image URLs.
	 */
	public static final String detailPreviewKey = "image_detailpreview";
	public static final String crop180UrlKey = "crop180url";
	public static final String crop240UrlKey = "crop240url";
	public static final String crop360UrlKey = "crop360url";
	public static final String crop480UrlKey = "crop480url";

	/**
	 * Key names for the detail crop URL at each width.
	 */
	public static final String detail480CropUrlKey = "detail480cropurl";
	public static final String detail720CropUrlKey = "detail720cropurl";
	public static final String detail960CropUrlKey = "detail960cropurl";
	public static final String detail1080CropUrlKey = "detail1080cropurl";
	public static final String detail1280CropUrlKey = "detail1280cropurl";
	/**
	 * This holds the same string as detail1280CropUrlKey, so both constants address the same
	 * entry.
	 */
	public static final String detail1280CropUrlKeyAlt = "detail1280cropurl";
	public static final String detail1920CropUrlKey = "detail1920cropurl";
	public static final String detail2560CropUrlKey = "detail2560cropurl";
	public static final String detail3840CropUrlKey = "detail3840cropurl";

	/**
	 * Key names for the uncropped detail image URL at each width.
	 */
	public static final String detail960UrlKey = "detail960url";
	public static final String detail1280UrlKey = "detail1280url";
	public static final String detail1920UrlKey = "detail1920url";
	public static final String detail2560UrlKey = "detail2560url";
	public static final String detail3840UrlKey = "detail3840url";

	/**
	 * Key names for the uncropped image URL at each width.
	 */
	public static final String image960UrlKey = "image960url";
	public static final String image1280UrlKey = "image1280url";
	public static final String image1920UrlKey = "image1920url";
	public static final String image2560UrlKey = "image2560url";
	public static final String image3840UrlKey = "image3840url";

	/**
	 * Key names for the cropped image URL at each width.
	 */
	public static final String image960CropUrlKey = "image960cropurl";
	public static final String image1280CropUrlKey = "image1280cropurl";
	public static final String image1920CropUrlKey = "image1920cropurl";
	public static final String image2560CropUrlKey = "image2560cropurl";
	public static final String image3840CropUrlKey = "image3840cropurl";

	// 출처 확인, PEXELS
	public static final String pexelsSource = "pexels";

	// 마켓 확인, PLAY_STORE
	public static final String playStoreMarket = "PLAY_STORE";
	/**
	 * marketName holds the same string as playStoreMarket, so comparisons against either give the
	 * same result.
	 */
	public static final String marketName = "PLAY_STORE";

	// 라이센스 정보
	public static final String licensePublic = "public";
	/**
	 * License strings. licenseKey is the key name; the other constants are values stored under it.
	 */
	public static final String licenseKey = "license";
	public static final String licenseCc = "cc";
	public static final String licenseCcSa = "cc-sa";
	public static final String licenseCc0 = "cc0";

	// 언어설정 관련
	public static final String tagNameKor = "name";
	/**
	 * tagNameKor and packageNameKor both equal "name", the same string as nameKey, so all three
	 * address one field.
	 */
	public static final String titleKor = "titlekor";
	public static final String descriptionKor = "descriptionkor";
	public static final String packageNameKor = "name";

	// 테그 검색중 관련
	public static final String tagSearchType = "tag_search_type";
	/**
	 * Names for passing the current tag search (type, id, keyword) between screens.
	 */
	public static final String tagSearchId = "tag_search_id";
	public static final String tagSearchKeyword = "tag_search_keyword";

	// 테그 상세보기 관련
	public static final String tagDetailId = "tag_detail_id";
	/**
	 * Names for passing the detail view's item, image size and saved-file state between screens.
	 */
	public static final String tagDetailType = "tag_detail_type";
	public static final String tagSolidColor = "tag_solid_color";
	public static final String tagBackViewCount = "tag_backviewcount";
	public static final String tagDetailCropBigMode = "tag_detail_cropbigmode";
	public static final String tagName = "tag_name";
	public static final String tagSavedFilePath = "tag_savedfilepath";
	public static final String tagImageWorkType = "tag_imageworktype";
	public static final String tagContentsType = "tag_contents_type";
	public static final String tagWidth = "tag_width";
	public static final String tagHeight = "tag_height";

	// 이미지 타입 구분용
	public static final String zeroFlag = "0";
	/**
	 * Prefixes that label image resolution classes; zeroFlag is the string "0".
	 */
	public static final String hdPrefix = "HD_";
	public static final String fhdPrefix = "FHD_";
	public static final String qhdPrefix = "QHD_";
	public static final String fourKPrefix = "4K_";
	public static final String sdPrefix = "SD_";

	// 데이터 컬럼명 관리용(서버 데이터)
	public static final String itemIdKey = "id";
	/**
	 * Column names of the server data. Each constant must match the server's field name exactly,
	 * including case.
	 */
	public static final String authorKey = "author";
	public static final String categoryIdKey = "categoryid";
	public static final String tagIdKey = "tagid";
	public static final String colorIdKey = "colorid";
	public static final String titleKey = "title";
	public static final String linkKey = "link";
	public static final String imageUrlKey = "imageurl";
	public static final String createDateKey = "createdate";
	public static final String packageSizeKey = "packagesize";

	/**
	 * More server field names for media, size and usage counters.
	 */
	public static final String webPageUrlKey = "webpageurl";
	public static final String imageKey = "image";
	public static final String thumbnailKey = "thumbnail";
	public static final String screenshotsKey = "screenshots";
	public static final String imageTypeKey = "image_type";
	public static final String imageDownloadKey = "image_download";
	public static final String imageFileSizeKey = "imagefilesize";
	public static final String imageSizeKey = "imagesize";
	public static final String widthKey = "width";
	public static final String heightKey = "height";
	public static final String countKey = "count";
	public static final String totalCountKey = "totalcount";
	public static final String usedCountKey = "usedcount";
	public static final String savedCountKey = "savedcount";
	public static final String sharedCountKey = "sharedcount";

	/**
	 * Server field names for the recommendation and editor's-choice markers.
	 */
	public static final String recommendKey = "recommend";
	public static final String editorChoiceKey = "editorchoice";

	public static final String nameKey = "name";
	/**
	 * UsedKey is capitalised, unlike its neighbours, but its value is the lowercase "used".
	 */
	public static final String UsedKey = "used";
	public static final String savedKey = "saved";
	public static final String sharedKey = "shared";
	public static final String copyrightKey = "copyright";

	public static final String packageNameKey = "packagename";
	/**
	 * Server field names for app listing details. updateDateKey reads the field "modifytimestamp".
	 */
	public static final String googlePlayKey = "googleplay";
	public static final String jobKey = "job";
	public static final String locationKey = "location";
	public static final String languageKey = "language";
	public static final String iconLinkKey = "iconlink";
	public static final String youtubeLinkKey = "youtubelink";
	public static final String priceKey = "price";
	public static final String authorEmailKey = "authoremail";
	public static final String updateDateKey = "modifytimestamp";
	public static final String rateKey = "rate";

	public static final String sdDeviceKey = "sd_device";
	/**
	 * Server field names for per-device-class data.
	 */
	public static final String hdDeviceKey = "hd_device";
	public static final String fullHdDeviceKey = "fullhd_device";
	public static final String qhdDeviceKey = "qhd_device";

	/**
	 * Server field names for an image's height and width.
	 */
	public static final String imageHeightKey = "image_height";
	public static final String imageWidthKey = "image_width";

	public static final String sourceUpdateDateKey = "sourceupdatedate";
	/**
	 * Server field names for the source's update date and link.
	 */
	public static final String sourceLinkUrlKey = "sourcelinkurl";

	public static final String descriptionKey = "description";
	/**
	 * pass1Key and pass2Key are the key names "pass1" and "pass2".
	 */
	public static final String pass1Key = "pass1";
	public static final String pass2Key = "pass2";

	// 내부 DB 관련 정보
	public static final String wallpapersDbFile = "wallpapers.sqlite";
	/**
	 * File names of the two local SQLite databases.
	 */
	public static final String countHistoryDbFile = "counthistory.sqlite";

	/**
	 * Table names in the local databases.
	 */
	public static final String countHistoryTable = "counthistory";
	public static final String favoriteWallpaperTable = "favoritewallpaper";

	// 내부 DB 컬럼명 관리용
	public static final String idKey = "id";
	/**
	 * wallpaperTypeKey equals "type", the same string as typeKey above.
	 */
	public static final String wallpaperTypeKey = "type";
	public static final String wallpaperIdKey = "wallpaper_id";
	public static final String imageIdKey = "image_id";

	/**
	 * A non-final, mutable array, so any caller can replace it or change its elements.
	 */
	public static String trialLabels [] =  {"demo","trial","평가","트라이얼"};

	/**
	 * A fixed string prefix, distinct from wallpapersPrefix.
	 */
	public static final String cachedWallpapersPrefix = "SOLREZO_CACHED_WALLPAPERS_";



	/**
	 * Accepts a host only if it ends with ".wallhost.example" and every character is an ASCII
	 * letter, digit, '.' or '-'. For example, "api2.wallhost.example" passes, while "" and
	 * "x/y.wallhost.example" fail. The argument must not be null.
	 */
	private static boolean isServiceHost(String host) {
		if (!host.endsWith(".wallhost.example")) {
			return false;
		}
		// The whole string is scanned, suffix included, and the first disallowed character returns
		// false.
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-';
			if (!allowed) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 서버설정 복원
	 */
	public static void loadServerUrl(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. getString returns "" when the key was never written.
		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppServer, 0);
		String appServerPrefix;
		appServerPrefix = shPref.getString(AppConfig.keyAppServerPrefix, "");

		// A host longer than 30 characters is blanked. The blank then fails isServiceHost below,
		// so it ends up on the fallback.
		if (appServerPrefix.length() > 30) {
			appServerPrefix = "";
		}
		// Any rejected or missing value becomes devApiHost, so serverUrl always holds a host that
		// passed these checks.
		if (!isServiceHost(appServerPrefix)) {
			appServerPrefix = AppConfig.devApiHost;
		}

		// The rebuilt URL keeps the "/api/wallpapers/" path and trailing slash that the endpoint
		// names rely on.
		AppConfig.serverUrl = "http://" + appServerPrefix + "/api/wallpapers/";
	}

	/**
	 * 서버설정 저장
	 */
	public static void saveServer(Context context, String appServerPrefix) {

		// appServerPrefix must be non-null, because length() is called on it before any other
		// check.
		if (appServerPrefix.length() > 30) {
			appServerPrefix = "";
		}
		// An invalid host is stored as "", which loadServerUrl later replaces with devApiHost.
		if (!isServiceHost(appServerPrefix)) {
			appServerPrefix = "";
		}

		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppServer, 0);
		SharedPreferences.Editor shPrefEditor = shPref.edit();

		shPrefEditor.putString(AppConfig.keyAppServerPrefix, appServerPrefix);
		// commit() writes synchronously; its boolean result is not checked.
		shPrefEditor.commit();

	}

	/**
	 * 데이터 서버 복원
	 */
	public static void loadDataServer(Context context) {
		// Reads the data host that saveDataServer stored.
		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppDataServer, 0);
		String appServerPrefix;
		appServerPrefix = shPref.getString(AppConfig.keyAppDataServerPrefix, "");

		// A null or empty value both end as "", and "" also fails isServiceHost, so the result
		// stays "".
		if (appServerPrefix == null || appServerPrefix.length() == 0) {
			appServerPrefix = "";
		}
		if (appServerPrefix.length() > 30) {
			appServerPrefix = "";
		}
		// Unlike loadServerUrl, there is no default host here; an invalid value leaves
		// serverPrefix empty.
		if (!isServiceHost(appServerPrefix)) {
			appServerPrefix = "";
		}

		// Only this method assigns serverPrefix in this class.
		AppConfig.serverPrefix = appServerPrefix;
	}

	/**
	 * 데이터 서버 저장
	 */
	public static void saveDataServer(Context context, String appServerPrefix) {

		// appServerPrefix must be non-null. Over-long or invalid hosts are stored as "".
		if (appServerPrefix.length() > 30) {
			appServerPrefix = "";
		}
		if (!isServiceHost(appServerPrefix)) {
			appServerPrefix = "";
		}

		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppDataServer, 0);
		SharedPreferences.Editor shPrefEditor = shPref.edit();

		shPrefEditor.putString(AppConfig.keyAppDataServerPrefix, appServerPrefix);
		// Synchronous write; the result is ignored.
		shPrefEditor.commit();
	}

	/**
	 * 전면광고 실행일시 복원
	 */
	public static void loadLastFullAd(Context context) {
		// Reads the last full-screen ad timestamp as a string. No parsing happens here.
		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppAdLastFullAd, 0);
		String lastfulladValue;
		lastfulladValue = shPref.getString(AppConfig.keyAppAdLastFullAdPrefix, "2016-01-01 00:00");

		// An explicitly stored empty string gets the same default as a missing key.
		if (lastfulladValue == null || lastfulladValue.length() == 0) {
			lastfulladValue = "2016-01-01 00:00";
		}

		// The loaded value goes through WallpaperUtils.logDebug under the "wallhost" tag before it
		// is assigned.
		WallpaperUtils.logDebug("wallhost", "lastfulladValue : " + lastfulladValue);
		AppConfig.lastFullAdDate = lastfulladValue;
	}

	/**
	 * 광고 설정값 복원
	 */
	public static void loadAdConfig(Context context) {

		// Values are stored as strings. Each getString uses the field's current value, encoded the
		// same way, as its default, so a missing key leaves the field unchanged.
		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppConfig, 0);
		// Booleans are encoded "1"/"0"; any stored text other than "1" reads as false.
		AppConfig.showAdOnBack = shPref.getString("AD_v1_ADServerShowADOnBack", (AppConfig.showAdOnBack ? "1" : "0")).equals("1");
		// Integer.parseInt throws NumberFormatException on a non-numeric stored value. That aborts
		// the method, leaving the earlier fields updated and the later ones untouched.
		AppConfig.adOnBackCount = Integer.parseInt(shPref.getString("AD_v1_ADServerShowADOnBackCond", Integer.toString(AppConfig.adOnBackCount)));
		AppConfig.adOnBackCount2 = Integer.parseInt(shPref.getString("AD_v1_ADServerShowADOnBackCond2", Integer.toString(AppConfig.adOnBackCount2)));

		AppConfig.adAfterSaved = shPref.getString("AD_v1_ADServerShowADAfterSaved", (AppConfig.adAfterSaved ? "1" : "0")).equals("1");
		AppConfig.adAfterSavedCount = Integer.parseInt(shPref.getString("AD_v1_ADServerShowADAfterSavedCond", Integer.toString(AppConfig.adAfterSavedCount)));
		AppConfig.adAfterSavedCount2 = Integer.parseInt(shPref.getString("AD_v1_ADServerShowADAfterSavedCond2", Integer.toString(AppConfig.adAfterSavedCount2)));

		AppConfig.showNativeAd = shPref.getString("AD_v1_ADServerShowNativeAD", (AppConfig.showNativeAd ? "1" : "0")).equals("1");
		AppConfig.nativeAdSize = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADSize", Integer.toString(AppConfig.nativeAdSize)));
		AppConfig.nativeAdGap = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADGap", Integer.toString(AppConfig.nativeAdGap)));
		AppConfig.nativeAdMax = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADMax", Integer.toString(AppConfig.nativeAdMax)));
		AppConfig.nativeAdFirstPos = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADFirstPos", Integer.toString(AppConfig.nativeAdFirstPos)));
		AppConfig.nativeAdFirstSize = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADFirstSize", Integer.toString(AppConfig.nativeAdFirstSize)));
		AppConfig.nativeAdFirstPos2 = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADFirstPos2", Integer.toString(AppConfig.nativeAdFirstPos2)));
		AppConfig.nativeAdFirstSize2 = Integer.parseInt(shPref.getString("AD_v1_ADServerShowNativeADFirstSize2", Integer.toString(AppConfig.nativeAdFirstSize2)));
		AppConfig.showMainBottomBannerAd = shPref.getString("AD_v1_ADServerShowMainBottomBannerAD", (AppConfig.showMainBottomBannerAd ? "1" : "0")).equals("1");

		AppConfig.nativeAdAfterSaved = shPref.getString("AD_v1_ADServerShowNativeADActivityAfterSaved", (AppConfig.nativeAdAfterSaved ? "1" : "0")).equals("1");
		AppConfig.nativeAdAfterSet = shPref.getString("AD_v1_ADServerShowNativeADActivityAfterSet", (AppConfig.nativeAdAfterSet ? "1" : "0")).equals("1");

		AppConfig.showBannerAdMainView = shPref.getString("AD_v1_ADServerShowBannerADMainView", (AppConfig.showBannerAdMainView ? "1" : "0")).equals("1");
		AppConfig.showBannerAdListView = shPref.getString("AD_v1_ADServerShowBannerADListView", (AppConfig.showBannerAdListView ? "1" : "0")).equals("1");
		AppConfig.showBannerAdDetailView = shPref.getString("AD_v1_ADServerShowBannerADDetailView", (AppConfig.showBannerAdDetailView ? "1" : "0")).equals("1");
		AppConfig.showBannerAdFilterView = shPref.getString("AD_v1_ADServerShowBannerADFilterView", (AppConfig.showBannerAdFilterView ? "1" : "0")).equals("1");
		
		AppConfig.serverLogEnabled1 = shPref.getString("LOG_v1_ServerLog1", (AppConfig.serverLogEnabled1 ? "1" : "0")).equals("1");
		AppConfig.serverLogEnabled2 = shPref.getString("LOG_v1_ServerLog2", (AppConfig.serverLogEnabled2 ? "1" : "0")).equals("1");
		AppConfig.serverLogEnabled3 = shPref.getString("LOG_v1_ServerLog3", (AppConfig.serverLogEnabled3 ? "1" : "0")).equals("1");
		AppConfig.serverLogEnabled4 = shPref.getString("LOG_v1_ServerLog4", (AppConfig.serverLogEnabled4 ? "1" : "0")).equals("1");
		AppConfig.serverLogEnabled5 = shPref.getString("LOG_v1_ServerLog5", (AppConfig.serverLogEnabled5 ? "1" : "0")).equals("1");
		AppConfig.serverLogEnabled6 = shPref.getString("LOG_v1_ServerLog6", (AppConfig.serverLogEnabled6 ? "1" : "0")).equals("1");
		
		// "ETC_v1_" keys hold display and loading options in the same file as the ad settings.
		AppConfig.launchInitPage = Integer.parseInt(shPref.getString("ETC_v1_LaunchInitPage", Integer.toString(AppConfig.launchInitPage)));
		AppConfig.preloadEnabled = shPref.getString("ETC_v1_Preloading", (AppConfig.preloadEnabled ? "1" : "0")).equals("1");
		AppConfig.preloading = shPref.getString("ETC_v1_Preloading2", (AppConfig.preloading ? "1" : "0")).equals("1");

		AppConfig.popularDefaultSort = Integer.parseInt(shPref.getString("ETC_v1_PopularDefaultSort", Integer.toString(AppConfig.popularDefaultSort)));
		AppConfig.popularDefault2Sort = Integer.parseInt(shPref.getString("ETC_v1_PopularDefault2Sort", Integer.toString(AppConfig.popularDefault2Sort)));
		AppConfig.modeCropBig = Integer.parseInt(shPref.getString("ETC_v1_ModeCropBig", Integer.toString(AppConfig.modeCropBig)));
		AppConfig.enableUpLargeBigDevice = shPref.getString("ETC_v1_EnableUpLargeBigDevice", (AppConfig.enableUpLargeBigDevice ? "1" : "0")).equals("1");
		AppConfig.enableDetailPager = Integer.parseInt(shPref.getString("ETC_v1_EnableDetailPager", Integer.toString(AppConfig.enableDetailPager)));

		AppConfig.default1Sort = Integer.parseInt(shPref.getString("ETC_v1_Default1Sort", Integer.toString(AppConfig.default1Sort)));
		AppConfig.default2Sort = Integer.parseInt(shPref.getString("ETC_v1_Default2Sort", Integer.toString(AppConfig.default2Sort)));
		AppConfig.optDetailPreview2PassLoading = shPref.getString("ETC_v1_OptDetailPreview2PassLoading", (AppConfig.optDetailPreview2PassLoading ? "1" : "0")).equals("1");
		AppConfig.enablePreviewFilterView = shPref.getString("ETC_v1_enablePreviewFilterView", (AppConfig.enablePreviewFilterView ? "1" : "0")).equals("1");
	}

	/**
	 * 광고 설정값 저장
	 */
	public static void saveAdConfig(Context context) {

		// Writes each setting in the same encoding and under the same key that loadAdConfig reads.
		SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppConfig, 0);
		SharedPreferences.Editor shPrefEditor = shPref.edit();

		shPrefEditor.putString("AD_v1_ADServerShowADOnBack", AppConfig.showAdOnBack ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowADOnBackCond", Integer.toString(AppConfig.adOnBackCount));
		shPrefEditor.putString("AD_v1_ADServerShowADOnBackCond2", Integer.toString(AppConfig.adOnBackCount2));

		shPrefEditor.putString("AD_v1_ADServerShowADAfterSaved", AppConfig.adAfterSaved ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowADAfterSavedCond", Integer.toString(AppConfig.adAfterSavedCount));
		shPrefEditor.putString("AD_v1_ADServerShowADAfterSavedCond2", Integer.toString(AppConfig.adAfterSavedCount2));

		shPrefEditor.putString("AD_v1_ADServerShowNativeAD", AppConfig.showNativeAd ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowNativeADSize", Integer.toString(AppConfig.nativeAdSize));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADGap", Integer.toString(AppConfig.nativeAdGap));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADMax", Integer.toString(AppConfig.nativeAdMax));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADFirstPos", Integer.toString(AppConfig.nativeAdFirstPos));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADFirstSize", Integer.toString(AppConfig.nativeAdFirstSize));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADFirstPos2", Integer.toString(AppConfig.nativeAdFirstPos2));
		shPrefEditor.putString("AD_v1_ADServerShowNativeADFirstSize2", Integer.toString(AppConfig.nativeAdFirstSize2));
		shPrefEditor.putString("AD_v1_ADServerShowMainBottomBannerAD", AppConfig.showMainBottomBannerAd ? "1" : "0");

		shPrefEditor.putString("AD_v1_ADServerShowNativeADActivityAfterSaved", AppConfig.nativeAdAfterSaved ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowNativeADActivityAfterSet", AppConfig.nativeAdAfterSet ? "1" : "0");

		shPrefEditor.putString("AD_v1_ADServerShowBannerADMainView", AppConfig.showBannerAdMainView ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowBannerADListView", AppConfig.showBannerAdListView ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowBannerADDetailView", AppConfig.showBannerAdDetailView ? "1" : "0");
		shPrefEditor.putString("AD_v1_ADServerShowBannerADFilterView", AppConfig.showBannerAdFilterView ? "1" : "0");
		
		shPrefEditor.putString("LOG_v1_ServerLog1", AppConfig.serverLogEnabled1 ? "1" : "0");
		shPrefEditor.putString("LOG_v1_ServerLog2", AppConfig.serverLogEnabled2 ? "1" : "0");
		shPrefEditor.putString("LOG_v1_ServerLog3", AppConfig.serverLogEnabled3 ? "1" : "0");
		shPrefEditor.putString("LOG_v1_ServerLog4", AppConfig.serverLogEnabled4 ? "1" : "0");
		shPrefEditor.putString("LOG_v1_ServerLog5", AppConfig.serverLogEnabled5 ? "1" : "0");
		shPrefEditor.putString("LOG_v1_ServerLog6", AppConfig.serverLogEnabled6 ? "1" : "0");

		shPrefEditor.putString("ETC_v1_LaunchInitPage", Integer.toString(AppConfig.launchInitPage));
		shPrefEditor.putString("ETC_v1_Preloading", AppConfig.preloadEnabled ? "1" : "0");
		shPrefEditor.putString("ETC_v1_Preloading2", AppConfig.preloading ? "1" : "0");

		shPrefEditor.putString("ETC_v1_PopularDefaultSort", Integer.toString(AppConfig.popularDefaultSort));
		shPrefEditor.putString("ETC_v1_PopularDefault2Sort", Integer.toString(AppConfig.popularDefault2Sort));
		shPrefEditor.putString("ETC_v1_ModeCropBig", Integer.toString(AppConfig.modeCropBig));
		shPrefEditor.putString("ETC_v1_EnableUpLargeBigDevice", AppConfig.enableUpLargeBigDevice ? "1" : "0");
		shPrefEditor.putString("ETC_v1_EnableDetailPager", Integer.toString(AppConfig.enableDetailPager));

		shPrefEditor.putString("ETC_v1_Default1Sort", Integer.toString(AppConfig.default1Sort));
		shPrefEditor.putString("ETC_v1_Default2Sort", Integer.toString(AppConfig.default2Sort));
		shPrefEditor.putString("ETC_v1_OptDetailPreview2PassLoading", AppConfig.optDetailPreview2PassLoading ? "1" : "0");
		shPrefEditor.putString("ETC_v1_enablePreviewFilterView", AppConfig.enablePreviewFilterView ? "1" : "0");

		// commit() is synchronous, so the reload on the next line sees the values just written.
		shPrefEditor.commit();

		// The reload round-trips every field through its stored string form.
		AppConfig.loadAdConfig(context);
	}

	/**
	 * 저장 경로 확인
	 */

	public static void initStorage(Context context) {
		// 저장공간 확보
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// A mounted external storage wins. Otherwise the app's external cache directory is used,
		// then the internal cache directory if getExternalCacheDir() returns null.
		if(sdCardExist) {
			externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			if (context.getExternalCacheDir() != null) {
				externalStorageDir = context.getExternalCacheDir().getAbsolutePath();
			} else {
				externalStorageDir = context.getCacheDir().getAbsolutePath();
			}
			// The toast is shown only on the fallback paths, using the application context.
			WallpaperUtils.showCenteredToast(context.getApplicationContext(), context.getString(R.string.needSDcard));
		}
		// Recomputed here so it stays in step with externalStorageDir whichever branch ran.
		externalStoragePath = externalStorageDir + "/";
	}
}
