package app.model;

import app.config.AppConfig;

import com.utils.ResponseParser;

import etc.tool.WallpaperUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat holder for one wallpaper's detail. Scalar fields start null and are stored exactly as set.
 * The filter and thumbnail lists start empty and only grow, while keywordList stays null until
 * setKeywordList assigns one.
 */
public class WallpaperDetail {
	private String detailUrl;
	private String shareUrlFull;
	private String previewUrl;
	private String shareLabel;

	private String fullImageUrl;
	private String fullImageAlt;
	private String imageHeight;
	private String largeImageUrl;
	private String thumbnailUrl;
	private String crop180Url;
	private String imageUrl;
	private String smallImageUrl;
	private String categoryImage;
	private String originalImageUrl;
	private String mediumImageUrl;
	private String bannerImageUrl;
	private String shortTitle;
	private String titleText;
	private String largeUrl;
	private String thumbnailAlt;
	private String titleShort;
	private String bannerText;

	private String sizeLabel;
	private String dimension;
	private String resolution;
	private String orientation;

	private String category;
	private String imageWidth;
	private String description;
	private String language;
	private String author;
	private String displayName;
	private String wallpaperKey;
	private String nextPage;
	private String thumbnailPath;
	private String downloadLabel;
	private String colorHex;
	private String categoryName;
	private String tagsJson;
	private String lastUpdate;
	private String fileFormat;
	private String galleryId;
	private String colorName;
	private String colorCode;
	private String licenseName;
	private String licenseUrl;
	private String sectionTitle;
	private String sectionDesc;
	private String downloadUrl;
	private String sourceUrl;

	/**
	 * Flags are plain strings, and no set of allowed values is enforced here.
	 */
	private String favoriteFlag;
	private String sharedFlag;
	private String listNext;
	private String mediumUrl;
	private String sortOrder;

	/**
	 * viewCount and likeCount are text, so compare them as numbers only after parsing: as strings
	 * "10" sorts before "9".
	 */
	private String viewCount;
	private String likeCount;

	private String createdAt;
	private String modifiedAt;
	private String lastModifiedBy;
	private String large480Url;
	private String large1080Url;
	private String smallUrl;
	private String fileSize;
	private String ownerName;
	private String wallpaperName;

	/**
	 * Each list receives FilterParams in call order. Duplicates are kept, and nothing here removes
	 * an entry.
	 */
	private ArrayList<FilterParam> categoryFilters = new ArrayList<FilterParam>();
	private ArrayList<FilterParam> tagFilters = new ArrayList<FilterParam>();
	private ArrayList<FilterParam> colorFilters = new ArrayList<FilterParam>();

	/**
	 * Unlike the lists around it, this is not initialised, so getKeywordList returns null until a
	 * list is set.
	 */
	private ArrayList<String> keywordList;
	/**
	 * Filled only by parseImageEntry and parseSecondaryEntry respectively. An entry is added only
	 * after its parse finishes without a JSONException.
	 */
	private ArrayList<ThumbnailEntry> imageEntries = new ArrayList<>();
	private ArrayList<ThumbnailEntry> secondaryEntries = new ArrayList<>();
	private String rating;
	private String tagLine;
	private String blurhash;
	private String attribution;
	private String largeThumbUrl;
	private String crop240Url;
	private String crop360Url;
	private String crop480Url;
	private String mimeType;

	public String getTitleText() {
		return titleText;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setSizeLabel(String sizeLabel) {
		this.sizeLabel = sizeLabel;
	}

	public String getLanguage() {
		return language;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getTagsJson() {
		return tagsJson;
	}

	public String getWallpaperKey() {
		return wallpaperKey;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getFavoriteFlag() {
		return favoriteFlag;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getSharedFlag() {
		return sharedFlag;
	}

	public String getShareUrlFull() {
		return shareUrlFull;
	}

	public void setLikeCount(String orAdd) {
		this.likeCount = orAdd;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

	public String getGalleryId() {
		return galleryId;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public String getShareLabel() {
		return shareLabel;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLargeThumbUrl(String largeThumbUrl) {
		this.largeThumbUrl = largeThumbUrl;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDownloadLabel() {
		return downloadLabel;
	}

	public void setListNext(String listNext) {
		this.listNext = listNext;
	}

	public void setTagLine(String tagLine) {
		this.tagLine = tagLine;
	}

	public String getLargeUrl() {
		return largeUrl;
	}

	public void setThumbnailAlt(String thumbnailAlt) {
		this.thumbnailAlt = thumbnailAlt;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * Reads the same field as getLarge1080UrlAlt, so both follow setLarge1080Url.
	 */
	public String getLarge1080Url() {
		return large1080Url;
	}

	/**
	 * Key and value are stored as passed, with no encoding or null check. The three add methods
	 * differ only in the suffix (&category=, &color=, &tag=) and in the list each one feeds.
	 */
	public void addCategoryFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&category=");
		categoryFilters.add(filterParam);
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getLarge1080UrlAlt() {
		return large1080Url;
	}

	public void addColorFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&color=");
		colorFilters.add(filterParam);
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getLarge480Url() {
		return large480Url;
	}

	public void setMediumImageUrl(String mediumImageUrl) {
		this.mediumImageUrl = mediumImageUrl;
	}

	public void setSectionDesc(String sectionDesc) {
		this.sectionDesc = sectionDesc;
	}

	public String getCategory() {
		return category;
	}

	public void setCrop180Url(String crop180Url) {
		this.crop180Url = crop180Url;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public String getAuthor() {
		return author;
	}

	public void setCrop240Url(String crop240Url) {
		this.crop240Url = crop240Url;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMediumUrl() {
		return mediumUrl;
	}

	public void setCrop360Url(String crop360Url) {
		this.crop360Url = crop360Url;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public void setCrop480Url(String crop480Url) {
		this.crop480Url = crop480Url;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getColorHex() {
		return colorHex;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

	public void setBlurhash(String blurhash) {
		this.blurhash = blurhash;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setFullImageAlt(String fullImageAlt) {
		this.fullImageAlt = fullImageAlt;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public String getBannerText() {
		return bannerText;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	/**
	 * Builds one ThumbnailEntry from jsonImg and appends it to imageEntries. parseSecondaryEntry
	 * repeats this logic line for line but appends to secondaryEntries, so a change to the keys
	 * read or to the rewrite rule must go into both. jsonImg must not be null.
	 */
	public void parseImageEntry(String key, String category, JSONObject jsonImg) {
		ThumbnailEntry thumbnailEntry = new ThumbnailEntry();
		String tmp = "";
		JSONObject jsonChild;

		// Key and category are set before parsing, but they are lost together with the entry if
		// parsing throws.
		thumbnailEntry.setEntryKey(key);
		thumbnailEntry.setEntryCategory(category);

		try {
			// isNull is true both for an absent key and for JSON null. In either case the block is
			// skipped, and width and height stay null rather than "".
			if (!jsonImg.isNull("image")) {
				// If "image", "imagesize" or "thumbnail" is present but not an object,
				// getJSONObject throws. That drops the whole entry, including the fields already
				// read.
				jsonChild = jsonImg.getJSONObject("image");
				if (!jsonChild.isNull("imagesize")) {
					// An absent or JSON-null size key becomes "". A partial imagesize therefore
					// yields, for example, width "1920" and height "".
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
				// Without a "thumbnail" object none of the nine URL setters run, so those getters
				// return null for this entry. With one, every missing key becomes "". Callers can
				// therefore see null, "" or a URL.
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

				// Rewriting runs only when AppConfig.serverPrefix is non-empty, and only after all
				// nine URLs are read. Empty URLs are skipped, so "" stays "". The length() calls
				// rely on each URL being non-null, which holds because the reads above default to
				// "". A NullPointerException here would not be caught by the JSONException
				// handler.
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
			// On any JSONException the method logs and returns before the add. The list never
			// holds a half-filled entry, and the caller gets no sign of the failure.
			e.printStackTrace();
			WallpaperUtils.logError("solrezo", "JSONException");
			return;
		}
		// Reached only on success. The entry is added even when jsonImg had neither "image" nor
		// "thumbnail", which leaves all its sizes and URLs null.
		imageEntries.add(thumbnailEntry);
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setFullImageUrl(String fullImageUrl) {
		this.fullImageUrl = fullImageUrl;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * Stores the caller's list by reference, so later changes to it are visible here. Null is
	 * accepted.
	 */
	public void setKeywordList(ArrayList<String> keywordList) {
		this.keywordList = keywordList;
	}

	public String getSizeLabel() {
		return sizeLabel;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setCategoryImage(String categoryImage) {
		this.categoryImage = categoryImage;
	}

	public String getColorName() {
		return colorName;
	}

	/**
	 * Same parsing as parseImageEntry. The only difference is that the result goes to
	 * secondaryEntries.
	 */
	public void parseSecondaryEntry(String key, String category, JSONObject jsonImg) {
		ThumbnailEntry thumbnailEntry = new ThumbnailEntry();
		String tmp = "";
		JSONObject jsonChild;

		thumbnailEntry.setEntryKey(key);
		thumbnailEntry.setEntryCategory(category);

		try {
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
			e.printStackTrace();
			WallpaperUtils.logError("solrezo", "JSONException");
			return;
		}
		// Appends in call order, and duplicate keys are not checked.
		secondaryEntries.add(thumbnailEntry);
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setTitleShort(String titleShort) {
		this.titleShort = titleShort;
	}

	public void addTagFilter(String key, String value) {
		FilterParam filterParam = new FilterParam();
		filterParam.setParamKey(key);
		filterParam.setParamValue(value);
		filterParam.setParamSuffix("&tag=");
		tagFilters.add(filterParam);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setWallpaperName(String wallpaperName) {
		this.wallpaperName = wallpaperName;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getListNext() {
		return listNext;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getThumbnailAlt() {
		return thumbnailAlt;
	}

	public String getLargeThumbUrl() {
		return largeThumbUrl;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setWallpaperKey(String wallpaperKey) {
		this.wallpaperKey = wallpaperKey;
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in this object.
	 * getColorFilters and getTagFilters behave the same way.
	 */
	public ArrayList<FilterParam> getCategoryFilters() {
		return categoryFilters;
	}

	public String getDimension() {
		return dimension;
	}

	public void setTagsJson(String tagsJson) {
		this.tagsJson = tagsJson;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public ArrayList<FilterParam> getColorFilters() {
		return colorFilters;
	}

	public String getTagLine() {
		return tagLine;
	}

	public void setFavoriteFlag(String favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	public String getResolution() {
		return resolution;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setShareUrlFull(String shareUrlFull) {
		this.shareUrlFull = shareUrlFull;
	}

	public String getCrop180Url() {
		return crop180Url;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSharedFlag(String sharedFlag) {
		this.sharedFlag = sharedFlag;
	}

	public String getCrop240Url() {
		return crop240Url;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getCrop360Url() {
		return crop360Url;
	}

	public String getSectionDesc() {
		return sectionDesc;
	}

	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}

	public String getCrop480Url() {
		return crop480Url;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setShareLabel(String shareLabel) {
		this.shareLabel = shareLabel;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getFullImageAlt() {
		return fullImageAlt;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setDownloadLabel(String downloadLabel) {
		this.downloadLabel = downloadLabel;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getRating() {
		return rating;
	}

	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}

	public String getFullImageUrl() {
		return fullImageUrl;
	}

	public String getBlurhash() {
		return blurhash;
	}

	public void setLarge1080Url(String large1080Url) {
		this.large1080Url = large1080Url;
	}

	/**
	 * Reads fullImageUrl, the same field as getFullImageUrl.
	 */
	public String getFullImageUrlAlt() {
		return fullImageUrl;
	}

	public String getAttribution() {
		return attribution;
	}

	public void setLarge480Url(String large480Url) {
		this.large480Url = large480Url;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * Live list whose entries appear in the order their parses succeeded. Changes the caller makes
	 * affect this object.
	 */
	public ArrayList<ThumbnailEntry> getImageEntries() {
		return imageEntries;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Live list of secondary entries, in the order their parses succeeded.
	 */
	public ArrayList<ThumbnailEntry> getSecondaryEntries() {
		return secondaryEntries;
	}

	public ArrayList<String> getKeywordList() {
		return keywordList;
	}

	public void setMediumUrl(String mediumUrl) {
		this.mediumUrl = mediumUrl;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public String getCategoryImage() {
		return categoryImage;
	}

	public void setBannerImageUrl(String bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
	}

	public String getTitleShort() {
		return titleShort;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<FilterParam> getTagFilters() {
		return tagFilters;
	}

	public void setBannerText(String bannerText) {
		this.bannerText = bannerText;
	}

	/**
	 * Reads titleText, the same field as getTitleText.
	 */
	public String getTitleTextAlt() {
		return titleText;
	}

	public String getWallpaperName() {
		return wallpaperName;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Inner, non-static class. Each instance keeps a reference to the WallpaperDetail that created
	 * it, and outside code needs an enclosing instance to construct one. Every field is null until
	 * set.
	 */
	public class ThumbnailEntry {
		String entryKey;
		String entryCategory;
		/**
		 * Width and height hold the text the response gave, so parse them before using them as
		 * numbers.
		 */
		private String imageWidth;
		private String imageHeight;
		/**
		 * Each crop and resize URL is null, "" or a URL, depending on what the parse methods found
		 * for this entry.
		 */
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

		public void setImageWidth(String columns) {
			this.imageWidth = columns;
		}
	}

	/**
	 * Also an inner class tied to its enclosing WallpaperDetail. When built by the add methods,
	 * paramSuffix is one of their three literals. Nothing in this class joins key, value and
	 * suffix.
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
