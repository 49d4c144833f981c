/*
 * Holds one wallpaper's detail record: dozens of string properties with plain getters and setters,
 * three lists of filter parameters, a keyword list and two lists of per-image entries built from
 * JSON. parseImageEntry and parseSecondaryEntry each turn one JSON object into a ThumbnailEntry,
 * reading the image size and nine thumbnail URLs, passing each non-empty URL through
 * ResponseParser.rewriteImageUrl when AppConfig.serverPrefix is non-empty, and appending the entry
 * to imageEntries or secondaryEntries respectively. The add*Filter methods append FilterParam
 * objects tagged with a fixed query fragment. The scalar string fields are filled only through
 * setters.
 */
package app.model;

import app.config.AppConfig;

import com.utils.ResponseParser;

import etc.tool.WallpaperUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperDetail {
	/**
	 * None of the String fields below has an initializer, so each getter returns null until its
	 * setter runs; no setter validates or trims its input.
	 */
	private String playPackageName;
	private String playYoutubeLink;
	private String detail1080CropUrl;
	private String image960Url;

	private String detail1280CropUrl;
	private String playDescriptionKor;
	private String imageHeight;
	private String authorSourceLinkUrl;
	private String playSourceUpdateDate;
	private String crop180Url;
	private String authorName;
	private String authorJob;
	private String sharedCount;
	private String playDescription;
	private String createDate;
	private String modifyTimestamp;
	private String imageFileSize;
	private String image1280Url;
	private String largeUrl;
	private String playAuthorEmail;
	private String playIconLink;
	private String playPackageSize;

	private String pass1Detail1280Url;
	private String pass2Detail1280CropUrl;
	private String pass2Detail1920CropUrl;
	private String pass2Detail2560CropUrl;

	private String licenseLink;
	private String imageWidth;
	private String image1280CropUrl;
	private String image1920CropUrl;
	private String licenseType;
	private String displayName;
	private String wallpaperType;
	private String pass2Detail3840CropUrl;
	private String wallpaperId;
	private String imageUrl;
	private String categoryName;
	private String usedCount;
	private String image1920Url;
	private String image2560Url;
	private String image3840Url;
	private String image960CropUrl;
	private String pass1Detail1920Url;
	private String pass1Detail2560Url;
	private String pass1Detail3840Url;
	private String pass1Detail960CropUrl;
	private String pass2Detail1920Url;
	private String pass2Detail2560Url;
	private String detail720CropUrl;
	private String detail480CropUrl;

	private String image2560CropUrl;
	private String image3840CropUrl;
	private String authorWebpageUrl;
	private String mediumUrl;
	private String authorLocation;

	private String pass1Detail2560CropUrl;
	private String pass1Detail3840CropUrl;

	private String pass1Detail1280CropUrl;
	private String pass1Detail1920CropUrl;
	private String lastModifiedBy;
	private String large480Url;
	private String large1080Url;
	private String smallUrl;
	private String pass2Detail960CropUrl;
	private String savedCount;
	private String wallpaperName;

	/**
	 * The three filter lists and the two entry lists start empty and are only appended to within
	 * this class; keywordList, by contrast, starts null.
	 */
	private ArrayList<FilterParam> categoryFilters = new ArrayList<FilterParam>();
	private ArrayList<FilterParam> tagFilters = new ArrayList<FilterParam>();
	private ArrayList<FilterParam> colorFilters = new ArrayList<FilterParam>();

	/**
	 * Null until setKeywordList runs; the setter keeps the caller's list object, so later changes
	 * the caller makes to that list show through getKeywordList.
	 */
	private ArrayList<String> keywordList;
	/**
	 * Filled by parseImageEntry, one element per call that finishes without a JSONException.
	 */
	private ArrayList<ThumbnailEntry> imageEntries = new ArrayList<>();
	/**
	 * Filled by parseSecondaryEntry under the same rule.
	 */
	private ArrayList<ThumbnailEntry> secondaryEntries = new ArrayList<>();
	private String pass2Detail960Url;
	private String pass2Detail1280Url;
	private String playPrice;
	private String playRate;
	private String pass1Detail960Url;
	private String crop240Url;
	private String crop360Url;
	private String crop480Url;
	private String pass2Detail3840Url;

	public String getImage1280Url() {
		return image1280Url;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setPass1Detail1280Url(String pass1Detail1280Url) {
		this.pass1Detail1280Url = pass1Detail1280Url;
	}

	public String getImage1920CropUrl() {
		return image1920CropUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setPass1Detail1920CropUrl(String pass1Detail1920CropUrl) {
		this.pass1Detail1920CropUrl = pass1Detail1920CropUrl;
	}

	public String getImage1920Url() {
		return image1920Url;
	}

	public String getWallpaperType() {
		return wallpaperType;
	}

	public void setPass1Detail1920Url(String pass1Detail1920Url) {
		this.pass1Detail1920Url = pass1Detail1920Url;
	}

	public String getImage2560CropUrl() {
		return image2560CropUrl;
	}

	/**
	 * Counts such as this one, savedCount and sharedCount are returned as the stored strings; none
	 * is parsed or checked here, so a caller doing arithmetic must parse and handle null.
	 */
	public String getUsedCount() {
		return usedCount;
	}

	public void setPass1Detail2560CropUrl(String pass1Detail2560CropUrl) {
		this.pass1Detail2560CropUrl = pass1Detail2560CropUrl;
	}

	public String getImage2560Url() {
		return image2560Url;
	}

	/**
	 * Detail-level width, changed only by setImageWidth; the parse methods write width into
	 * ThumbnailEntry objects, never into this field.
	 */
	public String getImageWidth() {
		return imageWidth;
	}

	public void setPass1Detail2560Url(String pass1Detail2560Url) {
		this.pass1Detail2560Url = pass1Detail2560Url;
	}

	public String getImage3840CropUrl() {
		return image3840CropUrl;
	}

	public String getPlayYoutubeLink() {
		return playYoutubeLink;
	}

	public void setPass1Detail3840CropUrl(String pass1Detail3840CropUrl) {
		this.pass1Detail3840CropUrl = pass1Detail3840CropUrl;
	}

	public String getImage3840Url() {
		return image3840Url;
	}

	public void setAuthorJob(String authorJob) {
		this.authorJob = authorJob;
	}

	public void setPass1Detail3840Url(String pass1Detail3840Url) {
		this.pass1Detail3840Url = pass1Detail3840Url;
	}

	public String getImage960CropUrl() {
		return image960CropUrl;
	}

	public void setAuthorLocation(String authorLocation) {
		this.authorLocation = authorLocation;
	}

	public void setPass1Detail960CropUrl(String pass1Detail960CropUrl) {
		this.pass1Detail960CropUrl = pass1Detail960CropUrl;
	}

	public String getImage960Url() {
		return image960Url;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setPass1Detail960Url(String pass1Detail960Url) {
		this.pass1Detail960Url = pass1Detail960Url;
	}

	public String getImageFileSize() {
		return imageFileSize;
	}

	public void setAuthorSourceLinkUrl(String authorSourceLinkUrl) {
		this.authorSourceLinkUrl = authorSourceLinkUrl;
	}

	public void setPass2Detail1280CropUrl(String pass2Detail1280CropUrl) {
		this.pass2Detail1280CropUrl = pass2Detail1280CropUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setAuthorWebpageUrl(String authorWebpageUrl) {
		this.authorWebpageUrl = authorWebpageUrl;
	}

	public void setPass2Detail1280Url(String pass2Detail1280Url) {
		this.pass2Detail1280Url = pass2Detail1280Url;
	}

	public String getLargeUrl() {
		return largeUrl;
	}

	public void setPlayAuthorEmail(String playAuthorEmail) {
		this.playAuthorEmail = playAuthorEmail;
	}

	public void setPass2Detail1920CropUrl(String pass2Detail1920CropUrl) {
		this.pass2Detail1920CropUrl = pass2Detail1920CropUrl;
	}

	/**
	 * Reads the same field as getLarge1080UrlAlt, so both follow setLarge1080Url.
	 */
	public String getLarge1080Url() {
		return large1080Url;
	}

	/**
	 * Appends a new FilterParam carrying the key, the value and the fixed fragment "&category=";
	 * repeated calls with the same key and value add duplicates, and list order is call order.
	 */
	public void addCategoryFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&category=");
		categoryFilters.add(filterParam);
	}

	public void setPass2Detail1920Url(String pass2Detail1920Url) {
		this.pass2Detail1920Url = pass2Detail1920Url;
	}

	public String getLarge1080UrlAlt() {
		return large1080Url;
	}

	/**
	 * Same as addCategoryFilter except for the fragment "&color=" and the target list
	 * colorFilters; for example addColorFilter("red", "1") yields key "red", value "1", suffix
	 * "&color=".
	 */
	public void addColorFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&color=");
		colorFilters.add(filterParam);
	}

	public void setPass2Detail2560CropUrl(String pass2Detail2560CropUrl) {
		this.pass2Detail2560CropUrl = pass2Detail2560CropUrl;
	}

	public String getLarge480Url() {
		return large480Url;
	}

	/**
	 * Date-like fields such as this one, modifyTimestamp and playSourceUpdateDate are stored as
	 * raw strings with no parsing or format check.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setPass2Detail2560Url(String pass2Detail2560Url) {
		this.pass2Detail2560Url = pass2Detail2560Url;
	}

	public String getLicenseLink() {
		return licenseLink;
	}

	public void setCrop180Url(String crop180Url) {
		this.crop180Url = crop180Url;
	}

	public void setPass2Detail3840CropUrl(String pass2Detail3840CropUrl) {
		this.pass2Detail3840CropUrl = pass2Detail3840CropUrl;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setCrop240Url(String crop240Url) {
		this.crop240Url = crop240Url;
	}

	public void setPass2Detail3840Url(String pass2Detail3840Url) {
		this.pass2Detail3840Url = pass2Detail3840Url;
	}

	public String getMediumUrl() {
		return mediumUrl;
	}

	public void setCrop360Url(String crop360Url) {
		this.crop360Url = crop360Url;
	}

	public void setPass2Detail960CropUrl(String pass2Detail960CropUrl) {
		this.pass2Detail960CropUrl = pass2Detail960CropUrl;
	}

	public String getModifyTimestamp() {
		return modifyTimestamp;
	}

	public void setCrop480Url(String crop480Url) {
		this.crop480Url = crop480Url;
	}

	public void setPass2Detail960Url(String pass2Detail960Url) {
		this.pass2Detail960Url = pass2Detail960Url;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setPlayDescription(String playDescription) {
		this.playDescription = playDescription;
	}

	public void setPlayPrice(String playPrice) {
		this.playPrice = playPrice;
	}

	public String getPlayPackageName() {
		return playPackageName;
	}

	public void setPlayDescriptionKor(String playDescriptionKor) {
		this.playDescriptionKor = playDescriptionKor;
	}

	public void setPlayRate(String playRate) {
		this.playRate = playRate;
	}

	public String getPlayPackageSize() {
		return playPackageSize;
	}

	public void setDetail1080CropUrl(String detail1080CropUrl) {
		this.detail1080CropUrl = detail1080CropUrl;
	}

	/**
	 * Builds one ThumbnailEntry from jsonImg and appends it to imageEntries, leaving this detail's
	 * own URL and size fields untouched. Example with an empty AppConfig.serverPrefix:
	 * {"image":{"imagesize":{"width":"1080"}},"thumbnail":{"smallurl":"s.jpg"}} gives width
	 * "1080", height "", smallUrl "s.jpg" and the other eight URLs "". Any JSONException discards
	 * the half-built entry, so the list gains nothing from that call.
	 */
	public void parseImageEntry(String key, String category, JSONObject jsonImg) {
		ThumbnailEntry thumbnailEntry = new ThumbnailEntry();
		String tmp = "";
		JSONObject jsonChild;

		// Key and category are stored before the try block, so an appended entry carries the
		// values passed in even when the JSON has neither image nor thumbnail.
		thumbnailEntry.setEntryKey(key);
		thumbnailEntry.setEntryCategory(category);

		try {
			// isNull is true both when the key is absent and when it holds JSON null; either case
			// skips this block and leaves width and height null rather than "".
			if (!jsonImg.isNull("image")) {
				jsonChild = jsonImg.getJSONObject("image");
				// imagesize is fetched again for each read; if image or imagesize exists but is
				// not an object, getJSONObject throws JSONException and the whole entry is
				// dropped.
				if (!jsonChild.isNull("imagesize")) {
					tmp = jsonChild.getJSONObject("imagesize").isNull("width") ? ""
							: jsonChild.getJSONObject("imagesize").getString("width");
					thumbnailEntry.setImageWidth(tmp);
					tmp = jsonChild.getJSONObject("imagesize").isNull("height") ? ""
							: jsonChild.getJSONObject("imagesize").getString("height");
					thumbnailEntry.setImageHeight(tmp);
				}
			}

			// crop size image
			if (!jsonImg.isNull("thumbnail")) {
				// This block runs only when thumbnail is present; otherwise all nine URL fields
				// stay null, not "", and the rewrite step below is skipped. Inside it an absent or
				// null key maps to "", so every URL here ends up non-null, which the length checks
				// below rely on.
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop180url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop180url");
				thumbnailEntry.setCrop180Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop240url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop240url");
				thumbnailEntry.setCrop240Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop360url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop360url");
				thumbnailEntry.setCrop360Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop480url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop480url");
				thumbnailEntry.setCrop480Url(tmp);

				// resize image
				tmp = jsonImg.getJSONObject("thumbnail").isNull("smallurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("smallurl");
				thumbnailEntry.setSmallUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("mediumurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("mediumurl");
				thumbnailEntry.setMediumUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("largeurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("largeurl");
				thumbnailEntry.setLargeUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("large480url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("large480url");
				thumbnailEntry.setLarge480Url(tmp);
				// large480url and large1080url are separate keys read into separate fields;
				// nothing copies one into the other when one is missing.
				tmp = jsonImg.getJSONObject("thumbnail").isNull("large1080url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("large1080url");
				thumbnailEntry.setLarge1080Url(tmp);

				// Rewriting runs only after all nine reads because it reads each value back
				// through the entry's getter and replaces it with the result; the length checks
				// leave empty strings as "" instead of passing them to rewriteImageUrl. With an
				// empty serverPrefix the URLs are stored exactly as received.
				if (AppConfig.serverPrefix.length() != 0) {
					if (thumbnailEntry.getCrop180Url().length() != 0) {
						thumbnailEntry.setCrop180Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop180Url()));
					}
					if (thumbnailEntry.getCrop240Url().length() != 0) {
						thumbnailEntry.setCrop240Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop240Url()));
					}
					if (thumbnailEntry.getCrop360Url().length() != 0) {
						thumbnailEntry.setCrop360Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop360Url()));
					}
					if (thumbnailEntry.getCrop480Url().length() != 0) {
						thumbnailEntry.setCrop480Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop480Url()));
					}
					if (thumbnailEntry.getSmallUrl().length() != 0) {
						thumbnailEntry.setSmallUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getSmallUrl()));
					}
					if (thumbnailEntry.getMediumUrl().length() != 0) {
						thumbnailEntry.setMediumUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getMediumUrl()));
					}
					if (thumbnailEntry.getLargeUrl().length() != 0) {
						thumbnailEntry.setLargeUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getLargeUrl()));
					}
					if (thumbnailEntry.getLarge480Url().length() != 0) {
						thumbnailEntry.setLarge480Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getLarge480Url()));
					}
					if (thumbnailEntry.getLarge1080Url().length() != 0) {
						thumbnailEntry
								.setLarge1080Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getLarge1080Url()));
					}
				}
			}
		} catch (JSONException e) {
			// Returning here skips the add below, so a malformed object leaves imageEntries
			// unchanged and the caller sees nothing besides the log output.
			e.printStackTrace();
			WallpaperUtils.logError("solrezo", "JSONException");
			return;
		}
		// Reached only when no exception was thrown; entries are appended without checking for an
		// earlier entry with the same key.
		imageEntries.add(thumbnailEntry);
	}

	public String getPass1Detail1280CropUrl() {
		return pass1Detail1280CropUrl;
	}

	public void setDetail1280CropUrl(String detail1280CropUrl) {
		this.detail1280CropUrl = detail1280CropUrl;
	}

	public void setSavedCount(String savedCount) {
		this.savedCount = savedCount;
	}

	public void setKeywordList(ArrayList<String> keywordList) {
		this.keywordList = keywordList;
	}

	public String getPass1Detail1280Url() {
		return pass1Detail1280Url;
	}

	public void setDetail480CropUrl(String detail480CropUrl) {
		this.detail480CropUrl = detail480CropUrl;
	}

	public String getPass1Detail1920CropUrl() {
		return pass1Detail1920CropUrl;
	}

	public void setDetail720CropUrl(String detail720CropUrl) {
		this.detail720CropUrl = detail720CropUrl;
	}

	public void setSharedCount(String sharedCount) {
		this.sharedCount = sharedCount;
	}

	public String getPass1Detail1920Url() {
		return pass1Detail1920Url;
	}

	/**
	 * Performs the same reads, defaults and rewrites as parseImageEntry; the only difference is
	 * that the result is appended to secondaryEntries. The two methods share no code, so editing
	 * one parser's field handling leaves the other unchanged.
	 */
	public void parseSecondaryEntry(String key, String category, JSONObject jsonImg) {
		ThumbnailEntry thumbnailEntry = new ThumbnailEntry();
		String tmp = "";
		JSONObject jsonChild;

		thumbnailEntry.setEntryKey(key);
		thumbnailEntry.setEntryCategory(category);

		try {
			// Same rules as in parseImageEntry: an absent or null image or imagesize leaves width
			// and height null.
			if (!jsonImg.isNull("image")) {
				jsonChild = jsonImg.getJSONObject("image");
				if (!jsonChild.isNull("imagesize")) {
					tmp = jsonChild.getJSONObject("imagesize").isNull("width") ? ""
							: jsonChild.getJSONObject("imagesize").getString("width");
					thumbnailEntry.setImageWidth(tmp);
					tmp = jsonChild.getJSONObject("imagesize").isNull("height") ? ""
							: jsonChild.getJSONObject("imagesize").getString("height");
					thumbnailEntry.setImageHeight(tmp);
				}
			}

			// crop size image
			if (!jsonImg.isNull("thumbnail")) {
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop180url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop180url");
				thumbnailEntry.setCrop180Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop240url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop240url");
				thumbnailEntry.setCrop240Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop360url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop360url");
				thumbnailEntry.setCrop360Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("crop480url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("crop480url");
				thumbnailEntry.setCrop480Url(tmp);

				// resize image
				tmp = jsonImg.getJSONObject("thumbnail").isNull("smallurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("smallurl");
				thumbnailEntry.setSmallUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("mediumurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("mediumurl");
				thumbnailEntry.setMediumUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("largeurl") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("largeurl");
				thumbnailEntry.setLargeUrl(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("large480url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("large480url");
				thumbnailEntry.setLarge480Url(tmp);
				tmp = jsonImg.getJSONObject("thumbnail").isNull("large1080url") ? ""
						: jsonImg.getJSONObject("thumbnail").getString("large1080url");
				thumbnailEntry.setLarge1080Url(tmp);

				// Both parse methods read AppConfig.serverPrefix at each call, so whether
				// rewriting happens depends on its value at the moment each entry is parsed.
				if (AppConfig.serverPrefix.length() != 0) {
					if (thumbnailEntry.getCrop180Url().length() != 0) {
						thumbnailEntry.setCrop180Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop180Url()));
					}
					if (thumbnailEntry.getCrop240Url().length() != 0) {
						thumbnailEntry.setCrop240Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop240Url()));
					}
					if (thumbnailEntry.getCrop360Url().length() != 0) {
						thumbnailEntry.setCrop360Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop360Url()));
					}
					if (thumbnailEntry.getCrop480Url().length() != 0) {
						thumbnailEntry.setCrop480Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getCrop480Url()));
					}
					if (thumbnailEntry.getSmallUrl().length() != 0) {
						thumbnailEntry.setSmallUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getSmallUrl()));
					}
					if (thumbnailEntry.getMediumUrl().length() != 0) {
						thumbnailEntry.setMediumUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getMediumUrl()));
					}
					if (thumbnailEntry.getLargeUrl().length() != 0) {
						thumbnailEntry.setLargeUrl(ResponseParser.rewriteImageUrl(thumbnailEntry.getLargeUrl()));
					}
					if (thumbnailEntry.getLarge480Url().length() != 0) {
						thumbnailEntry.setLarge480Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getLarge480Url()));
					}
					if (thumbnailEntry.getLarge1080Url().length() != 0) {
						thumbnailEntry
								.setLarge1080Url(ResponseParser.rewriteImageUrl(thumbnailEntry.getLarge1080Url()));
					}
				}
			}
		} catch (JSONException e) {
			// As in parseImageEntry, the error is logged and the entry dropped, leaving
			// secondaryEntries unchanged.
			e.printStackTrace();
			WallpaperUtils.logError("solrezo", "JSONException");
			return;
		}
		secondaryEntries.add(thumbnailEntry);
	}

	/**
	 * Stored as given; unlike the entry URLs, detail-level URLs never pass through rewriteImageUrl
	 * in this class.
	 */
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getAuthorJob() {
		return authorJob;
	}

	public String getPass1Detail2560CropUrl() {
		return pass1Detail2560CropUrl;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setPlaySourceUpdateDate(String playSourceUpdateDate) {
		this.playSourceUpdateDate = playSourceUpdateDate;
	}

	public String getAuthorLocation() {
		return authorLocation;
	}

	public String getPass1Detail2560Url() {
		return pass1Detail2560Url;
	}

	public void setPlayIconLink(String playIconLink) {
		this.playIconLink = playIconLink;
	}

	/**
	 * Same pattern with the fragment "&tag=" and the list tagFilters; a null key or value is
	 * stored as given, since FilterParam's setters do no checks.
	 */
	public void addTagFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&tag=");
		tagFilters.add(filterParam);
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getPass1Detail3840CropUrl() {
		return pass1Detail3840CropUrl;
	}

	public void setWallpaperId(String wallpaperId) {
		this.wallpaperId = wallpaperId;
	}

	public void setWallpaperName(String wallpaperName) {
		this.wallpaperName = wallpaperName;
	}

	public String getAuthorSourceLinkUrl() {
		return authorSourceLinkUrl;
	}

	public String getPass1Detail3840Url() {
		return pass1Detail3840Url;
	}

	public void setImage1280CropUrl(String image1280CropUrl) {
		this.image1280CropUrl = image1280CropUrl;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getAuthorWebpageUrl() {
		return authorWebpageUrl;
	}

	public String getPass1Detail960CropUrl() {
		return pass1Detail960CropUrl;
	}

	public void setImage1280Url(String image1280Url) {
		this.image1280Url = image1280Url;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPlayAuthorEmail() {
		return playAuthorEmail;
	}

	public String getPass1Detail960Url() {
		return pass1Detail960Url;
	}

	public void setImage1920CropUrl(String image1920CropUrl) {
		this.image1920CropUrl = image1920CropUrl;
	}

	public void setWallpaperType(String wallpaperType) {
		this.wallpaperType = wallpaperType;
	}

	/**
	 * Returns the list held by this object, not a copy, so a caller that adds or removes elements
	 * changes this detail's filters.
	 */
	public ArrayList<FilterParam> getCategoryFilters() {
		return categoryFilters;
	}

	public String getPass2Detail1280CropUrl() {
		return pass2Detail1280CropUrl;
	}

	public void setImage1920Url(String image1920Url) {
		this.image1920Url = image1920Url;
	}

	public void setUsedCount(String usedCount) {
		this.usedCount = usedCount;
	}

	/**
	 * Same live-list behaviour as getCategoryFilters.
	 */
	public ArrayList<FilterParam> getColorFilters() {
		return colorFilters;
	}

	public String getPass2Detail1280Url() {
		return pass2Detail1280Url;
	}

	public void setImage2560CropUrl(String image2560CropUrl) {
		this.image2560CropUrl = image2560CropUrl;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getPass2Detail1920CropUrl() {
		return pass2Detail1920CropUrl;
	}

	public void setImage2560Url(String image2560Url) {
		this.image2560Url = image2560Url;
	}

	public void setPlayYoutubeLink(String playYoutubeLink) {
		this.playYoutubeLink = playYoutubeLink;
	}

	/**
	 * Detail-level crop URL, distinct from the per-entry crop180Url that the parse methods fill
	 * and may rewrite; this one is returned exactly as set.
	 */
	public String getCrop180Url() {
		return crop180Url;
	}

	public String getPass2Detail1920Url() {
		return pass2Detail1920Url;
	}

	public void setImage3840CropUrl(String image3840CropUrl) {
		this.image3840CropUrl = image3840CropUrl;
	}

	public String getCrop240Url() {
		return crop240Url;
	}

	public String getPass2Detail2560CropUrl() {
		return pass2Detail2560CropUrl;
	}

	public void setImage3840Url(String image3840Url) {
		this.image3840Url = image3840Url;
	}

	public String getCrop360Url() {
		return crop360Url;
	}

	public String getPass2Detail2560Url() {
		return pass2Detail2560Url;
	}

	public void setImage960CropUrl(String image960CropUrl) {
		this.image960CropUrl = image960CropUrl;
	}

	public String getCrop480Url() {
		return crop480Url;
	}

	public String getPass2Detail3840CropUrl() {
		return pass2Detail3840CropUrl;
	}

	public void setImage960Url(String image960Url) {
		this.image960Url = image960Url;
	}

	public String getPlayDescription() {
		return playDescription;
	}

	public String getPass2Detail3840Url() {
		return pass2Detail3840Url;
	}

	public void setImageFileSize(String imageFileSize) {
		this.imageFileSize = imageFileSize;
	}

	public String getPlayDescriptionKor() {
		return playDescriptionKor;
	}

	public String getPass2Detail960CropUrl() {
		return pass2Detail960CropUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDetail1080CropUrl() {
		return detail1080CropUrl;
	}

	public String getPass2Detail960Url() {
		return pass2Detail960Url;
	}

	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}

	public String getDetail1280CropUrl() {
		return detail1280CropUrl;
	}

	public String getPlayPrice() {
		return playPrice;
	}

	public void setLarge1080Url(String large1080Url) {
		this.large1080Url = large1080Url;
	}

	/**
	 * Reads detail1280CropUrl, the same field as getDetail1280CropUrl.
	 */
	public String getDetail1280CropUrlAlt() {
		return detail1280CropUrl;
	}

	public String getPlayRate() {
		return playRate;
	}

	public void setLarge480Url(String large480Url) {
		this.large480Url = large480Url;
	}

	public String getDetail480CropUrl() {
		return detail480CropUrl;
	}

	/**
	 * Live list in the order the parse calls succeeded; empty, never null, when none succeeded.
	 */
	public ArrayList<ThumbnailEntry> getImageEntries() {
		return imageEntries;
	}

	public void setLicenseLink(String licenseLink) {
		this.licenseLink = licenseLink;
	}

	public String getDetail720CropUrl() {
		return detail720CropUrl;
	}

	public String getSavedCount() {
		return savedCount;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * Same behaviour as getImageEntries, for entries added by parseSecondaryEntry.
	 */
	public ArrayList<ThumbnailEntry> getSecondaryEntries() {
		return secondaryEntries;
	}

	/**
	 * Unlike the other list getters this one has no empty default, so callers iterating it must
	 * handle null.
	 */
	public ArrayList<String> getKeywordList() {
		return keywordList;
	}

	public void setMediumUrl(String mediumUrl) {
		this.mediumUrl = mediumUrl;
	}

	/**
	 * Like getImageWidth, only setImageHeight changes this value.
	 */
	public String getImageHeight() {
		return imageHeight;
	}

	public String getSharedCount() {
		return sharedCount;
	}

	public void setModifyTimestamp(String modifyTimestamp) {
		this.modifyTimestamp = modifyTimestamp;
	}

	public String getPlayIconLink() {
		return playIconLink;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Whatever setWallpaperId last stored; nothing in this class derives it from other fields.
	 */
	public String getWallpaperId() {
		return wallpaperId;
	}

	public String getPlaySourceUpdateDate() {
		return playSourceUpdateDate;
	}

	public void setPlayPackageName(String playPackageName) {
		this.playPackageName = playPackageName;
	}

	public String getImage1280CropUrl() {
		return image1280CropUrl;
	}

	public ArrayList<FilterParam> getTagFilters() {
		return tagFilters;
	}

	public void setPlayPackageSize(String playPackageSize) {
		this.playPackageSize = playPackageSize;
	}

	/**
	 * Reads image1280Url, the same field as getImage1280Url.
	 */
	public String getImage1280UrlAlt() {
		return image1280Url;
	}

	public String getWallpaperName() {
		return wallpaperName;
	}

	public void setPass1Detail1280CropUrl(String pass1Detail1280CropUrl) {
		this.pass1Detail1280CropUrl = pass1Detail1280CropUrl;
	}

	/**
	 * Per-image record built by the two parse methods. Being a non-static inner class, each
	 * instance holds a reference to its enclosing WallpaperDetail and can only be created through
	 * one, as the parse methods do with new ThumbnailEntry() inside an instance method. After a
	 * parse, the URL fields are non-null exactly when thumbnail was present, and width and height
	 * are non-null exactly when image.imagesize was present.
	 */
	public class ThumbnailEntry {
		/**
		 * Package-private, so code in app.model can read these two without the getters.
		 */
		String entryKey;
		String entryCategory;
		private String imageWidth;
		private String imageHeight;
		private String crop180Url;
		private String crop240Url;
		private String crop360Url;
		private String crop480Url;
		private String smallUrl;
		private String mediumUrl;
		private String largeUrl;
		private String large480Url;
		private String large1080Url;

		public String getCrop180Url() {
			return crop180Url;
		}

		public String getCrop240Url() {
			return crop240Url;
		}

		public String getCrop360Url() {
			return crop360Url;
		}

		public String getCrop480Url() {
			return crop480Url;
		}

		public String getImageHeight() {
			return imageHeight;
		}

		public String getEntryCategory() {
			return entryCategory;
		}

		public String getLargeUrl() {
			return largeUrl;
		}

		/**
		 * For this and the other URL getters, "" means the key was absent or null inside
		 * thumbnail, while null means thumbnail itself was absent.
		 */
		public String getLarge1080Url() {
			return large1080Url;
		}

		public String getLarge480Url() {
			return large480Url;
		}

		public String getMediumUrl() {
			return mediumUrl;
		}

		public String getSmallUrl() {
			return smallUrl;
		}

		public String getEntryKey() {
			return entryKey;
		}

		public String getImageWidth() {
			return imageWidth;
		}

		/**
		 * When rewriting is on this setter runs twice per parse, once with the raw value and once
		 * with the rewritten one, so the last write wins.
		 */
		public void setCrop180Url(String result) {
			this.crop180Url = result;
		}

		public void setCrop240Url(String result) {
			this.crop240Url = result;
		}

		public void setCrop360Url(String result) {
			this.crop360Url = result;
		}

		public void setCrop480Url(String result) {
			this.crop480Url = result;
		}

		public void setImageHeight(String imageHeight) {
			this.imageHeight = imageHeight;
		}

		public void setEntryCategory(String entryCategory) {
			this.entryCategory = entryCategory;
		}

		public void setLargeUrl(String largeUrl) {
			this.largeUrl = largeUrl;
		}

		public void setLarge1080Url(String large1080Url) {
			this.large1080Url = large1080Url;
		}

		public void setLarge480Url(String large480Url) {
			this.large480Url = large480Url;
		}

		public void setMediumUrl(String mediumUrl) {
			this.mediumUrl = mediumUrl;
		}

		public void setSmallUrl(String smallUrl) {
			this.smallUrl = smallUrl;
		}

		public void setEntryKey(String lastKey) {
			this.entryKey = lastKey;
		}

		/**
		 * Stores the raw JSON string, for example "1080"; no conversion to a number happens
		 * anywhere in this class.
		 */
		public void setImageWidth(String columns) {
			this.imageWidth = columns;
		}
	}

	/**
	 * Key, value and fixed-fragment triple created by the add*Filter methods; like ThumbnailEntry
	 * it is a non-static inner class tied to its enclosing WallpaperDetail. Its fields are
	 * package-private and start null, and the setters accept any value, including null.
	 */
	public class FilterParam {
		String paramKey;
		String paramValue;
		String paramSuffix;

		public String getParamKey() {
			return paramKey;
		}

		public String getParamValue() {
			return paramValue;
		}

		/**
		 * Holds one of "&category=", "&tag=" or "&color=" when the object was created by this
		 * class's add methods.
		 */
		public String getParamSuffix() {
			return paramSuffix;
		}

		public void setParamKey(String paramKey) {
			this.paramKey = paramKey;
		}

		public void setParamValue(String paramValue) {
			this.paramValue = paramValue;
		}

		public void setParamSuffix(String paramSuffix) {
			this.paramSuffix = paramSuffix;
		}
	}
}
