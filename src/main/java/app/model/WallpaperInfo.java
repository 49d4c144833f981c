/*
 * Plain holder for one wallpaper's display strings: thirteen private fields, each with a getter
 * and a setter that store and return the value unchanged. No field has an initializer, so every
 * getter returns null until its setter runs, and no setter trims or validates its input.
 */
package app.model;

/**
 * Wallpaper information
 */
public class WallpaperInfo {
  private String fullUrl;                 // full image url
  private String originalUrl;             // original image url
  private String shareUrl;
  private String title;                   // image title
  private String ownerName;               // owner name
  /**
   * Kept as one string, so width and height are not available separately.
   */
  private String resolution;              // image resolution
  private String size;
  private String colors;                  // image colors
  /**
   * tags, like colors, is one string rather than a list; any splitting is left to callers.
   */
  private String tags;
  /**
   * No date parsing; the string is returned as stored.
   */
  private String createdDate;
  private String downloadCount;           // download count
  private String description;
  private String license;

  public String getFullUrl() {
    return fullUrl;
  }

  public void setFullUrl(String url) {
    this.fullUrl = url;
  }

  public String getOriginalUrl() {
    return originalUrl;
  }

  public void setOriginalUrl(String url) {
    this.originalUrl = url;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public void setShareUrl(String url) {
    this.shareUrl = url;
  }

  public String getLicense() {
    return license;
  }

  public void setLicense(String license) {
    this.license = license;
  }

  public String getTags() {
    return tags;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getColors() {
    return colors;
  }

  public void setColors(String colors) {
    this.colors = colors;
  }

  public String getDownloadCount() {
    return downloadCount;
  }

  /**
   * Stored as text; a caller that needs a number must parse it and handle null.
   */
  public void setDownloadCount(String downloadCount) {
    this.downloadCount = downloadCount;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
