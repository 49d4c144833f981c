/*
 * Turns a JSON array response body into a list of WallpaperDetail objects, one per array element,
 * and moves image URLs onto a configured image server when AppConfig.serverPrefix is non-empty.
 * Each parse method clears the one shared list and walks the array in order. For each element it
 * copies nested fields into a fresh WallpaperDetail, storing absent or JSON-null values as empty
 * strings, and appends the result. The parse methods differ only in which sections of each element
 * they read. Image URLs are rewritten after a section's fields are set, by reading each one back
 * and passing the non-empty ones through the static rewrite helper. Callers run a parse method,
 * check its boolean, then read the list through the getter.
 */
package com.utils;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import etc.tool.WallpaperUtils;

/**
 * Parse first, then read. A later parse on the same instance replaces the earlier contents inside
 * the same list object, so a reference a caller kept from getItems sees the new entries too.
 */
public class ResponseParser {


    /**
     * Parsed entries in the order of the source array. The constructor creates this list, and
     * afterwards the parse methods only clear and refill it; the value they hand to setItems is
     * this same list.
     */
    private ArrayList<WallpaperDetail> items;


    // Moves the URL onto the configured image server, keeping scheme, path and query.
    public static String rewriteImageUrl(String originalUrl) {
        // With no prefix configured, the URL comes back untouched, so passing any URL is harmless.
        // The parse methods still test the prefix themselves before calling, which avoids the call
        // when nothing would change.
        if (AppConfig.serverPrefix.length() == 0)
            return originalUrl;

        // Any exception from parsing or string building is caught and the input URL is returned
        // unchanged. One example is an opaque URL whose getPath is null, which makes contains
        // throw.
        try {
            // Uri.parse does not validate its input. A malformed string still yields a Uri, but
            // some of its parts may be null.
            Uri uri = Uri.parse(originalUrl);
            String scheme = uri.getScheme();
            String host = uri.getAuthority();
            String path = uri.getPath();
            String query = uri.getQuery();

            // Only square-crop thumbnail paths get their file ending swapped. A path ending in
            // "/thumbnail/cropsquare/abc.340.jpg" becomes ".../abc.380.webp". A path such as
            // "/detail/abc.340.jpg" is left alone because it lacks the cropsquare segment.
            if (path.contains("/thumbnail/cropsquare/")) {
                // String.replace swaps every occurrence of the literal, not only a trailing one.
                // When the literal is absent, the path comes back unchanged.
                path = path.replace(".340.jpg", ".380.webp");
            }


            String result = scheme + "://" + AppConfig.serverPrefix + path;
            // A null or empty query adds no trailing question mark.
            if (query != null && query.length() != 0) {
                result += "?" + query;
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return originalUrl;
        }
    }

    private void setItems(ArrayList<WallpaperDetail> items) {
        this.items = items;
    }

    /**
     * Starts with an empty list, so getItems never returns null, even before any parse has run.
     */
    public ResponseParser() {
        items = new ArrayList<WallpaperDetail>();
    }

    /**
     * Reads the richest form of each entry: identity, license, author, counts, dates, thumbnails,
     * image size, detail-preview and download URLs, category, tag and color filters, and
     * recommended and editor-choice entries. Returns true only when the whole array parsed. On a
     * JSONException it logs and returns false, and items keeps the entries appended before the
     * failing element. Only JSONException is caught; other runtime exceptions reach the caller.
     */
    public boolean parseFullItems(String responseBody) {
        try {
            // Cleared before anything is parsed, so a response that fails at the first step leaves
            // items empty rather than still holding the previous result.
            items.clear();

            // A body that is not a JSON array, such as an object, empty text or malformed text,
            // throws here. The method then returns false with items empty.
            JSONArray itemsJson = new JSONArray(responseBody);

            for (int i = 0; i < itemsJson.length(); i++) {
                // Every element must be a JSON object. A non-object element throws and stops the
                // whole parse, not just that entry.
                JSONObject itemJson = itemsJson.getJSONObject(i);

                WallpaperDetail details = new WallpaperDetail();

                // This isNull-then-getString pattern is used throughout. isNull is true for both a
                // missing key and an explicit JSON null, and either case stores "". getString
                // coerces numbers and booleans to text, so a numeric id of 42 is stored as "42".
                details.setWallpaperType(itemJson.isNull("type") ? "" : itemJson.getString("type"));
                details.setWallpaperId(itemJson.isNull("id") ? "" : itemJson.getString("id"));
                details.setWallpaperName(itemJson.isNull("title") ? "" : itemJson.getString("title"));

                // When license is present it must be an object, because getJSONObject throws on
                // any other type and that aborts the parse. When license is absent or null, these
                // setters are not called, so the fields keep whatever WallpaperDetail's
                // constructor gave them.
                if (!itemJson.isNull("license")) {
                    details.setLicenseType(itemJson.getJSONObject("license").isNull("type") ? "" : itemJson.getJSONObject("license").getString("type"));
                    details.setLicenseLink(itemJson.getJSONObject("license").isNull("link") ? "" : itemJson.getJSONObject("license").getString("link"));
                }

                // Same optional-section rule as license: the five author fields are set only when
                // author is present, and then each one falls back to "" individually.
                if (!itemJson.isNull("author")) {
                    details.setAuthorName(itemJson.getJSONObject("author").isNull("name") ? "" : itemJson.getJSONObject("author").getString("name"));
                    details.setAuthorWebpageUrl(itemJson.getJSONObject("author").isNull("webpageurl") ? "" : itemJson.getJSONObject("author").getString("webpageurl"));
                    details.setAuthorLocation(itemJson.getJSONObject("author").isNull("location") ? "" : itemJson.getJSONObject("author").getString("location"));
                    details.setAuthorJob(itemJson.getJSONObject("author").isNull("job") ? "" : itemJson.getJSONObject("author").getString("job"));
                    details.setAuthorSourceLinkUrl(itemJson.getJSONObject("author").isNull("sourcelinkurl") ? "" : itemJson.getJSONObject("author").getString("sourcelinkurl"));
                }

                // The used, saved and shared counts are kept as text exactly as received. A JSON
                // number 1200 is stored as "1200", with no numeric parsing.
                if (!itemJson.isNull("count")) {
                    details.setUsedCount(itemJson.getJSONObject("count").isNull("used") ? "" : itemJson.getJSONObject("count").getString("used"));
                    details.setSavedCount(itemJson.getJSONObject("count").isNull("saved") ? "" : itemJson.getJSONObject("count").getString("saved"));
                    details.setSharedCount(itemJson.getJSONObject("count").isNull("shared") ? "" : itemJson.getJSONObject("count").getString("shared"));
                }

                // Creation date and modify timestamp are top-level values stored as raw strings,
                // with no date parsing or validation.
                details.setCreateDate(itemJson.isNull("createdate") ? "" : itemJson.getString("createdate"));
                details.setModifyTimestamp(itemJson.isNull("modifytimestamp") ? "" : itemJson.getString("modifytimestamp"));

                // All nine thumbnail URLs are read first and rewritten in a separate pass below.
                if (!itemJson.isNull("thumbnail")) {
                    details.setCrop180Url(itemJson.getJSONObject("thumbnail").isNull("crop180url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop180url"));
                    details.setCrop240Url(itemJson.getJSONObject("thumbnail").isNull("crop240url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop240url"));
                    details.setCrop360Url(itemJson.getJSONObject("thumbnail").isNull("crop360url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop360url"));
                    details.setCrop480Url(itemJson.getJSONObject("thumbnail").isNull("crop480url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop480url"));
                    details.setSmallUrl(itemJson.getJSONObject("thumbnail").isNull("smallurl") ? "" : itemJson.getJSONObject("thumbnail").getString("smallurl"));
                    details.setMediumUrl(itemJson.getJSONObject("thumbnail").isNull("mediumurl") ? "" : itemJson.getJSONObject("thumbnail").getString("mediumurl"));
                    details.setLargeUrl(itemJson.getJSONObject("thumbnail").isNull("largeurl") ? "" : itemJson.getJSONObject("thumbnail").getString("largeurl"));
                    details.setLarge480Url(itemJson.getJSONObject("thumbnail").isNull("large480url") ? "" : itemJson.getJSONObject("thumbnail").getString("large480url"));
                    details.setLarge1080Url(itemJson.getJSONObject("thumbnail").isNull("large1080url") ? "" : itemJson.getJSONObject("thumbnail").getString("large1080url"));


                    // The rewrite pass reads each field back from details, so it has to come after
                    // the setters above. Empty strings mean the key was absent or null. Skipping
                    // them keeps those fields empty instead of sending them through the rewrite.
                    if (AppConfig.serverPrefix.length() != 0) {
                        if (details.getCrop180Url().length() != 0)
                            details.setCrop180Url(rewriteImageUrl(details.getCrop180Url()));
                        if (details.getCrop240Url().length() != 0)
                            details.setCrop240Url(rewriteImageUrl(details.getCrop240Url()));
                        if (details.getCrop360Url().length() != 0)
                            details.setCrop360Url(rewriteImageUrl(details.getCrop360Url()));
                        if (details.getCrop480Url().length() != 0)
                            details.setCrop480Url(rewriteImageUrl(details.getCrop480Url()));
                        if (details.getSmallUrl().length() != 0)
                            details.setSmallUrl(rewriteImageUrl(details.getSmallUrl()));
                        if (details.getMediumUrl().length() != 0)
                            details.setMediumUrl(rewriteImageUrl(details.getMediumUrl()));
                        if (details.getLargeUrl().length() != 0)
                            details.setLargeUrl(rewriteImageUrl(details.getLargeUrl()));
                        if (details.getLarge480Url().length() != 0)
                            details.setLarge480Url(rewriteImageUrl(details.getLarge480Url()));
                        if (details.getLarge1080Url().length() != 0)
                            details.setLarge1080Url(rewriteImageUrl(details.getLarge1080Url()));
                    }


                }

                // Only this section is guarded by the image key. Inside it, image_detailpreview
                // and image_download are read with getJSONObject and no null check. An entry that
                // has image but lacks either of them throws JSONException, and the whole call
                // returns false.
                if (!itemJson.isNull("image")) {
                    JSONObject imageObj = itemJson.getJSONObject("image");
                    // imagesize is optional within image. If it is missing, width and height are
                    // not set, while the rest of the image section is still read.
                    if (!imageObj.isNull("imagesize")) {
                        details.setImageWidth(imageObj.getJSONObject("imagesize").isNull("width") ? "" : imageObj.getJSONObject("imagesize").getString("width"));
                        details.setImageHeight(imageObj.getJSONObject("imagesize").isNull("height") ? "" : imageObj.getJSONObject("imagesize").getString("height"));
                    }
                    // The file size is read as text, with the same "" fallback as every other
                    // field.
                    details.setImageFileSize(itemJson.getJSONObject("image").isNull("imagefilesize") ? "" : itemJson.getJSONObject("image").getString("imagefilesize"));
                    details.setDetail480CropUrl(itemJson.getJSONObject("image").isNull("detail480cropurl") ? "" : itemJson.getJSONObject("image").getString("detail480cropurl"));
                    details.setDetail720CropUrl(itemJson.getJSONObject("image").isNull("detail720cropurl") ? "" : itemJson.getJSONObject("image").getString("detail720cropurl"));
                    details.setDetail1080CropUrl(itemJson.getJSONObject("image").isNull("detail1080cropurl") ? "" : itemJson.getJSONObject("image").getString("detail1080cropurl"));
                    details.setDetail1280CropUrl(itemJson.getJSONObject("image").isNull("detail1280cropurl") ? "" : itemJson.getJSONObject("image").getString("detail1280cropurl"));


                    // The preview object must hold both pass1 and pass2. Each pass is read for the
                    // same ten keys: five full detail URLs and five crop detail URLs, at widths
                    // from 960 to 3840. A missing pass throws.
                    JSONObject detailJsonObj = itemJson.getJSONObject("image_detailpreview");
                    details.setPass1Detail960Url(detailJsonObj.getJSONObject("pass1").isNull("detail960url") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail960url"));
                    details.setPass1Detail1280Url(detailJsonObj.getJSONObject("pass1").isNull("detail1280url") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail1280url"));
                    details.setPass1Detail1920Url(detailJsonObj.getJSONObject("pass1").isNull("detail1920url") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail1920url"));
                    details.setPass1Detail2560Url(detailJsonObj.getJSONObject("pass1").isNull("detail2560url") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail2560url"));
                    details.setPass1Detail3840Url(detailJsonObj.getJSONObject("pass1").isNull("detail3840url") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail3840url"));
                    details.setPass1Detail960CropUrl(detailJsonObj.getJSONObject("pass1").isNull("detail960cropurl") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail960cropurl"));
                    details.setPass1Detail1280CropUrl(detailJsonObj.getJSONObject("pass1").isNull("detail1280cropurl") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail1280cropurl"));
                    details.setPass1Detail1920CropUrl(detailJsonObj.getJSONObject("pass1").isNull("detail1920cropurl") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail1920cropurl"));
                    details.setPass1Detail2560CropUrl(detailJsonObj.getJSONObject("pass1").isNull("detail2560cropurl") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail2560cropurl"));
                    details.setPass1Detail3840CropUrl(detailJsonObj.getJSONObject("pass1").isNull("detail3840cropurl") ? "" : detailJsonObj.getJSONObject("pass1").getString("detail3840cropurl"));
                    details.setPass2Detail960Url(detailJsonObj.getJSONObject("pass2").isNull("detail960url") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail960url"));
                    details.setPass2Detail1280Url(detailJsonObj.getJSONObject("pass2").isNull("detail1280url") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail1280url"));
                    details.setPass2Detail1920Url(detailJsonObj.getJSONObject("pass2").isNull("detail1920url") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail1920url"));
                    details.setPass2Detail2560Url(detailJsonObj.getJSONObject("pass2").isNull("detail2560url") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail2560url"));
                    details.setPass2Detail3840Url(detailJsonObj.getJSONObject("pass2").isNull("detail3840url") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail3840url"));
                    details.setPass2Detail960CropUrl(detailJsonObj.getJSONObject("pass2").isNull("detail960cropurl") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail960cropurl"));
                    details.setPass2Detail1280CropUrl(detailJsonObj.getJSONObject("pass2").isNull("detail1280cropurl") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail1280cropurl"));
                    details.setPass2Detail1920CropUrl(detailJsonObj.getJSONObject("pass2").isNull("detail1920cropurl") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail1920cropurl"));
                    details.setPass2Detail2560CropUrl(detailJsonObj.getJSONObject("pass2").isNull("detail2560cropurl") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail2560cropurl"));
                    details.setPass2Detail3840CropUrl(detailJsonObj.getJSONObject("pass2").isNull("detail3840cropurl") ? "" : detailJsonObj.getJSONObject("pass2").getString("detail3840cropurl"));
                    // Eleven download URLs come from image_download: the original plus five sizes
                    // in full form and five in crop form.
                    details.setImageUrl(itemJson.getJSONObject("image_download").isNull("imageurl") ? "" : itemJson.getJSONObject("image_download").getString("imageurl"));
                    details.setImage960Url(itemJson.getJSONObject("image_download").isNull("image960url") ? "" : itemJson.getJSONObject("image_download").getString("image960url"));
                    details.setImage1280Url(itemJson.getJSONObject("image_download").isNull("image1280url") ? "" : itemJson.getJSONObject("image_download").getString("image1280url"));
                    details.setImage1920Url(itemJson.getJSONObject("image_download").isNull("image1920url") ? "" : itemJson.getJSONObject("image_download").getString("image1920url"));
                    details.setImage2560Url(itemJson.getJSONObject("image_download").isNull("image2560url") ? "" : itemJson.getJSONObject("image_download").getString("image2560url"));
                    details.setImage3840Url(itemJson.getJSONObject("image_download").isNull("image3840url") ? "" : itemJson.getJSONObject("image_download").getString("image3840url"));
                    details.setImage960CropUrl(itemJson.getJSONObject("image_download").isNull("image960cropurl") ? "" : itemJson.getJSONObject("image_download").getString("image960cropurl"));
                    details.setImage1280CropUrl(itemJson.getJSONObject("image_download").isNull("image1280cropurl") ? "" : itemJson.getJSONObject("image_download").getString("image1280cropurl"));
                    details.setImage1920CropUrl(itemJson.getJSONObject("image_download").isNull("image1920cropurl") ? "" : itemJson.getJSONObject("image_download").getString("image1920cropurl"));
                    details.setImage2560CropUrl(itemJson.getJSONObject("image_download").isNull("image2560cropurl") ? "" : itemJson.getJSONObject("image_download").getString("image2560cropurl"));
                    details.setImage3840CropUrl(itemJson.getJSONObject("image_download").isNull("image3840cropurl") ? "" : itemJson.getJSONObject("image_download").getString("image3840cropurl"));


                    // Rewrites the image-section URLs one field at a time, skipping empty ones. As
                    // with thumbnails, this runs after all the setters so that each getter returns
                    // the raw value just read.
                    if (AppConfig.serverPrefix.length() != 0) {
                        if (details.getDetail480CropUrl().length() != 0)
                            details.setDetail480CropUrl(rewriteImageUrl(details.getDetail480CropUrl()));
                        if (details.getDetail720CropUrl().length() != 0)
                            details.setDetail720CropUrl(rewriteImageUrl(details.getDetail720CropUrl()));
                        if (details.getDetail1080CropUrl().length() != 0)
                            details.setDetail1080CropUrl(rewriteImageUrl(details.getDetail1080CropUrl()));
                        if (details.getDetail1280CropUrl().length() != 0)
                            details.setDetail1280CropUrl(rewriteImageUrl(details.getDetail1280CropUrl()));
                        if (details.getPass1Detail960Url().length() != 0)
                            details.setPass1Detail960Url(rewriteImageUrl(details.getPass1Detail960Url()));
                        if (details.getPass1Detail1280Url().length() != 0)
                            details.setPass1Detail1280Url(rewriteImageUrl(details.getPass1Detail1280Url()));
                        if (details.getPass1Detail1920Url().length() != 0)
                            details.setPass1Detail1920Url(rewriteImageUrl(details.getPass1Detail1920Url()));
                        if (details.getPass1Detail2560Url().length() != 0)
                            details.setPass1Detail2560Url(rewriteImageUrl(details.getPass1Detail2560Url()));
                        if (details.getPass1Detail3840Url().length() != 0)
                            details.setPass1Detail3840Url(rewriteImageUrl(details.getPass1Detail3840Url()));
                        if (details.getPass1Detail960CropUrl().length() != 0)
                            details.setPass1Detail960CropUrl(rewriteImageUrl(details.getPass1Detail960CropUrl()));
                        if (details.getPass1Detail1280CropUrl().length() != 0)
                            details.setPass1Detail1280CropUrl(rewriteImageUrl(details.getPass1Detail1280CropUrl()));
                        if (details.getPass1Detail1920CropUrl().length() != 0)
                            details.setPass1Detail1920CropUrl(rewriteImageUrl(details.getPass1Detail1920CropUrl()));
                        if (details.getPass1Detail2560CropUrl().length() != 0)
                            details.setPass1Detail2560CropUrl(rewriteImageUrl(details.getPass1Detail2560CropUrl()));
                        if (details.getPass1Detail3840CropUrl().length() != 0)
                            details.setPass1Detail3840CropUrl(rewriteImageUrl(details.getPass1Detail3840CropUrl()));
                        if (details.getPass2Detail960Url().length() != 0)
                            details.setPass2Detail960Url(rewriteImageUrl(details.getPass2Detail960Url()));
                        if (details.getPass2Detail1280Url().length() != 0)
                            details.setPass2Detail1280Url(rewriteImageUrl(details.getPass2Detail1280Url()));
                        if (details.getPass2Detail1920Url().length() != 0)
                            details.setPass2Detail1920Url(rewriteImageUrl(details.getPass2Detail1920Url()));
                        if (details.getPass2Detail2560Url().length() != 0)
                            details.setPass2Detail2560Url(rewriteImageUrl(details.getPass2Detail2560Url()));
                        if (details.getPass2Detail3840Url().length() != 0)
                            details.setPass2Detail3840Url(rewriteImageUrl(details.getPass2Detail3840Url()));
                        if (details.getPass2Detail960CropUrl().length() != 0)
                            details.setPass2Detail960CropUrl(rewriteImageUrl(details.getPass2Detail960CropUrl()));
                        if (details.getPass2Detail1280CropUrl().length() != 0)
                            details.setPass2Detail1280CropUrl(rewriteImageUrl(details.getPass2Detail1280CropUrl()));
                        if (details.getPass2Detail1920CropUrl().length() != 0)
                            details.setPass2Detail1920CropUrl(rewriteImageUrl(details.getPass2Detail1920CropUrl()));
                        if (details.getPass2Detail2560CropUrl().length() != 0)
                            details.setPass2Detail2560CropUrl(rewriteImageUrl(details.getPass2Detail2560CropUrl()));
                        if (details.getPass2Detail3840CropUrl().length() != 0)
                            details.setPass2Detail3840CropUrl(rewriteImageUrl(details.getPass2Detail3840CropUrl()));
                        if (details.getImageUrl().length() != 0)
                            details.setImageUrl(rewriteImageUrl(details.getImageUrl()));
                        if (details.getImage960Url().length() != 0)
                            details.setImage960Url(rewriteImageUrl(details.getImage960Url()));
                        if (details.getImage1280UrlAlt().length() != 0)
                            details.setImage1280Url(rewriteImageUrl(details.getImage1280UrlAlt()));
                        if (details.getImage1920Url().length() != 0)
                            details.setImage1920Url(rewriteImageUrl(details.getImage1920Url()));
                        if (details.getImage2560Url().length() != 0)
                            details.setImage2560Url(rewriteImageUrl(details.getImage2560Url()));
                        if (details.getImage3840Url().length() != 0)
                            details.setImage3840Url(rewriteImageUrl(details.getImage3840Url()));
                        if (details.getImage960CropUrl().length() != 0)
                            details.setImage960CropUrl(rewriteImageUrl(details.getImage960CropUrl()));
                        if (details.getImage1280CropUrl().length() != 0)
                            details.setImage1280CropUrl(rewriteImageUrl(details.getImage1280CropUrl()));
                        if (details.getImage1920CropUrl().length() != 0)
                            details.setImage1920CropUrl(rewriteImageUrl(details.getImage1920CropUrl()));
                        if (details.getImage2560CropUrl().length() != 0)
                            details.setImage2560CropUrl(rewriteImageUrl(details.getImage2560CropUrl()));
                        if (details.getImage3840CropUrl().length() != 0)
                            details.setImage3840CropUrl(rewriteImageUrl(details.getImage3840CropUrl()));
                    }
                }

                // The category, tag and color arrays each hold objects with id and name. Every
                // pair is handed to WallpaperDetail in array order, with a missing id or name
                // passed as "". An empty array adds nothing, and a non-object element throws.
                if (!itemJson.isNull("categoryid")) {
                    JSONArray categoryArray = itemJson.getJSONArray("categoryid");
                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(j);

                        details.addCategoryFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }

                // Tags use the same id and name handling as categories, but feed the tag filter
                // list.
                if (!itemJson.isNull("tagid")) {
                    JSONArray tagArray = itemJson.getJSONArray("tagid");
                    for (int j = 0; j < tagArray.length(); j++) {
                        JSONObject categoryObj = tagArray.getJSONObject(j);

                        details.addTagFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }

                // Colors use the same id and name handling, feeding the color filter list.
                if (!itemJson.isNull("colorid")) {
                    JSONArray colorArray = itemJson.getJSONArray("colorid");
                    for (int j = 0; j < colorArray.length(); j++) {
                        JSONObject categoryObj = colorArray.getJSONObject(j);

                        details.addColorFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }


                // Each recommended entry passes its type, its id and the whole JSON object to
                // WallpaperDetail, which reads any further fields itself. What gets stored depends
                // on that method.
                if (!itemJson.isNull("recommend")) {
                    JSONArray recommendArray = itemJson.getJSONArray("recommend");
                    for (int j = 0; j < recommendArray.length(); j++) {
                        JSONObject recommendObj = recommendArray.getJSONObject(j);

                        String type = recommendObj.isNull("type") ? "" : recommendObj.getString("type");
                        String id = recommendObj.isNull("id") ? "" : recommendObj.getString("id");
                        details.parseImageEntry(type, id, recommendObj);
                    }
                }


                // Editor-choice entries have the same type and id shape, but go to
                // parseSecondaryEntry, so the two groups are filled through separate calls.
                if (!itemJson.isNull("editorchoice")) {
                    JSONArray recommendArray = itemJson.getJSONArray("editorchoice");
                    for (int j = 0; j < recommendArray.length(); j++) {
                        JSONObject recommendObj = recommendArray.getJSONObject(j);

                        String type = recommendObj.isNull("type") ? "" : recommendObj.getString("type");
                        String id = recommendObj.isNull("id") ? "" : recommendObj.getString("id");
                        details.parseSecondaryEntry(type, id, recommendObj);
                    }
                }


                // An entry is appended only after all its sections have parsed, so items never
                // holds a half-filled entry. A failure drops the current element and every element
                // after it.
                items.add(details);
            }

            setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
            // Logs a fixed tag and message. The exception's details appear only in the printed
            // stack trace.
            WallpaperUtils.logError("wallpaperapp", "JSONException");
            return false;
        }

        // Reached only when every element parsed. An empty array returns true and leaves items
        // empty.
        return true;
    }


    /**
     * Returns the live internal list, not a copy. The next parse on this instance clears and
     * refills this same object.
     */
    public ArrayList<WallpaperDetail> getItems() {
        return items;
    }

    /**
     * Reads entries that carry a googleplay section, together with the common identity, license,
     * author, count and date fields. It also reads five thumbnail URLs, the image size, six
     * full-size download URLs and the three filter arrays. It reads no crop thumbnails, no preview
     * or crop download URLs, and no recommend or editor-choice arrays. Clearing, failure handling
     * and the return value work as in parseFullItems.
     */
    public boolean parseGooglePlayItems(String responseBody) {
        try {
            items.clear();

            // A non-array body throws here, giving false with items already cleared.
            JSONArray itemsJson = new JSONArray(responseBody);

            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject itemJson = itemsJson.getJSONObject(i);

                WallpaperDetail details = new WallpaperDetail();

                // googleplay itself is optional, but when it is present its screenshots key is
                // required. getJSONArray throws if screenshots is missing or null, and the whole
                // call returns false.
                if (!itemJson.isNull("googleplay")) {
                    details.setPlaySourceUpdateDate(itemJson.getJSONObject("googleplay").isNull("sourceupdatedate") ? "" : itemJson.getJSONObject("googleplay").getString("sourceupdatedate"));
                    details.setPlayPackageName(itemJson.getJSONObject("googleplay").isNull("packagename") ? "" : itemJson.getJSONObject("googleplay").getString("packagename"));
                    details.setPlayIconLink(itemJson.getJSONObject("googleplay").isNull("iconlink") ? "" : itemJson.getJSONObject("googleplay").getString("iconlink"));
                    details.setPlayYoutubeLink(itemJson.getJSONObject("googleplay").isNull("youtubelink") ? "" : itemJson.getJSONObject("googleplay").getString("youtubelink"));
                    JSONArray jsonArray = itemJson.getJSONObject("googleplay").getJSONArray("screenshots");
                    // A fresh list is built for each entry, so no two entries share one list.
                    ArrayList<String> screens = new ArrayList<String>();
                    // Each element goes through getString, so numeric elements are coerced to
                    // text. Array order is preserved.
                    for (int a = 0; a < jsonArray.length(); a++) {
                        screens.add(jsonArray.getString(a));
                    }

                    details.setKeywordList(screens);
                    // The remaining googleplay values follow the usual rule: missing or null
                    // becomes "", and numbers such as size, rate or price become text.
                    details.setPlayDescription(itemJson.getJSONObject("googleplay").isNull("description") ? "" : itemJson.getJSONObject("googleplay").getString("description"));
                    details.setPlayPackageSize(itemJson.getJSONObject("googleplay").isNull("packagesize") ? "" : itemJson.getJSONObject("googleplay").getString("packagesize"));
                    details.setPlayRate(itemJson.getJSONObject("googleplay").isNull("rate") ? "" : itemJson.getJSONObject("googleplay").getString("rate"));
                    details.setPlayAuthorEmail(itemJson.getJSONObject("googleplay").isNull("authoremail") ? "" : itemJson.getJSONObject("googleplay").getString("authoremail"));
                    details.setPlayPrice(itemJson.getJSONObject("googleplay").isNull("price") ? "" : itemJson.getJSONObject("googleplay").getString("price"));
                    details.setDisplayName(itemJson.getJSONObject("googleplay").isNull("titlekor") ? "" : itemJson.getJSONObject("googleplay").getString("titlekor"));
                    details.setPlayDescriptionKor(itemJson.getJSONObject("googleplay").isNull("descriptionkor") ? "" : itemJson.getJSONObject("googleplay").getString("descriptionkor"));

                }


                // The identity fields are read after the googleplay section. They use different
                // setters, so the order of these two blocks does not affect the result.
                details.setWallpaperType(itemJson.isNull("type") ? "" : itemJson.getString("type"));
                details.setWallpaperId(itemJson.isNull("id") ? "" : itemJson.getString("id"));
                details.setWallpaperName(itemJson.isNull("title") ? "" : itemJson.getString("title"));

                if (!itemJson.isNull("license")) {
                    details.setLicenseType(itemJson.getJSONObject("license").isNull("type") ? "" : itemJson.getJSONObject("license").getString("type"));
                    details.setLicenseLink(itemJson.getJSONObject("license").isNull("link") ? "" : itemJson.getJSONObject("license").getString("link"));
                }

                if (!itemJson.isNull("author")) {
                    details.setAuthorName(itemJson.getJSONObject("author").isNull("name") ? "" : itemJson.getJSONObject("author").getString("name"));
                    details.setAuthorWebpageUrl(itemJson.getJSONObject("author").isNull("webpageurl") ? "" : itemJson.getJSONObject("author").getString("webpageurl"));
                    details.setAuthorLocation(itemJson.getJSONObject("author").isNull("location") ? "" : itemJson.getJSONObject("author").getString("location"));
                    details.setAuthorJob(itemJson.getJSONObject("author").isNull("job") ? "" : itemJson.getJSONObject("author").getString("job"));
                    details.setAuthorSourceLinkUrl(itemJson.getJSONObject("author").isNull("sourcelinkurl") ? "" : itemJson.getJSONObject("author").getString("sourcelinkurl"));
                }

                if (!itemJson.isNull("count")) {
                    details.setUsedCount(itemJson.getJSONObject("count").isNull("used") ? "" : itemJson.getJSONObject("count").getString("used"));
                    details.setSavedCount(itemJson.getJSONObject("count").isNull("saved") ? "" : itemJson.getJSONObject("count").getString("saved"));
                    details.setSharedCount(itemJson.getJSONObject("count").isNull("shared") ? "" : itemJson.getJSONObject("count").getString("shared"));
                }

                details.setCreateDate(itemJson.isNull("createdate") ? "" : itemJson.getString("createdate"));
                details.setModifyTimestamp(itemJson.isNull("modifytimestamp") ? "" : itemJson.getString("modifytimestamp"));

                // Only five thumbnail URLs are read here; the crop thumbnail fields are left unset
                // in this form.
                if (!itemJson.isNull("thumbnail")) {
                    details.setSmallUrl(itemJson.getJSONObject("thumbnail").isNull("smallurl") ? "" : itemJson.getJSONObject("thumbnail").getString("smallurl"));
                    details.setMediumUrl(itemJson.getJSONObject("thumbnail").isNull("mediumurl") ? "" : itemJson.getJSONObject("thumbnail").getString("mediumurl"));
                    details.setLargeUrl(itemJson.getJSONObject("thumbnail").isNull("largeurl") ? "" : itemJson.getJSONObject("thumbnail").getString("largeurl"));
                    details.setLarge480Url(itemJson.getJSONObject("thumbnail").isNull("large480url") ? "" : itemJson.getJSONObject("thumbnail").getString("large480url"));
                    details.setLarge1080Url(itemJson.getJSONObject("thumbnail").isNull("large1080url") ? "" : itemJson.getJSONObject("thumbnail").getString("large1080url"));


                    // Same rewrite-after-read pass as in the full parse, limited to the five
                    // thumbnails read above.
                    if (AppConfig.serverPrefix.length() != 0) {
                        if (details.getSmallUrl().length() != 0)
                            details.setSmallUrl(rewriteImageUrl(details.getSmallUrl()));
                        if (details.getMediumUrl().length() != 0)
                            details.setMediumUrl(rewriteImageUrl(details.getMediumUrl()));
                        if (details.getLargeUrl().length() != 0)
                            details.setLargeUrl(rewriteImageUrl(details.getLargeUrl()));
                        if (details.getLarge480Url().length() != 0)
                            details.setLarge480Url(rewriteImageUrl(details.getLarge480Url()));
                        if (details.getLarge1080Url().length() != 0)
                            details.setLarge1080Url(rewriteImageUrl(details.getLarge1080Url()));
                    }
                }

                // image_download is read without a guard, as in the full parse, so an entry with
                // image but without image_download throws. Only the original and the five
                // full-size download URLs are read.
                if (!itemJson.isNull("image")) {
                    JSONObject imageObj = itemJson.getJSONObject("image");
                    if (!imageObj.isNull("imagesize")) {
                        details.setImageWidth(imageObj.getJSONObject("imagesize").isNull("width") ? "" : imageObj.getJSONObject("imagesize").getString("width"));
                        details.setImageHeight(imageObj.getJSONObject("imagesize").isNull("height") ? "" : imageObj.getJSONObject("imagesize").getString("height"));
                    }
                    details.setImageFileSize(itemJson.getJSONObject("image").isNull("imagefilesize") ? "" : itemJson.getJSONObject("image").getString("imagefilesize"));


                    details.setImageUrl(itemJson.getJSONObject("image_download").isNull("imageurl") ? "" : itemJson.getJSONObject("image_download").getString("imageurl"));
                    details.setImage960Url(itemJson.getJSONObject("image_download").isNull("image960url") ? "" : itemJson.getJSONObject("image_download").getString("image960url"));
                    details.setImage1280Url(itemJson.getJSONObject("image_download").isNull("image1280url") ? "" : itemJson.getJSONObject("image_download").getString("image1280url"));
                    details.setImage1920Url(itemJson.getJSONObject("image_download").isNull("image1920url") ? "" : itemJson.getJSONObject("image_download").getString("image1920url"));
                    details.setImage2560Url(itemJson.getJSONObject("image_download").isNull("image2560url") ? "" : itemJson.getJSONObject("image_download").getString("image2560url"));
                    details.setImage3840Url(itemJson.getJSONObject("image_download").isNull("image3840url") ? "" : itemJson.getJSONObject("image_download").getString("image3840url"));


                    // Rewrites the six download URLs, skipping empty ones so they stay empty.
                    if (AppConfig.serverPrefix.length() != 0) {
                        if (details.getImageUrl().length() != 0)
                            details.setImageUrl(rewriteImageUrl(details.getImageUrl()));
                        if (details.getImage960Url().length() != 0)
                            details.setImage960Url(rewriteImageUrl(details.getImage960Url()));
                        if (details.getImage1280UrlAlt().length() != 0)
                            details.setImage1280Url(rewriteImageUrl(details.getImage1280UrlAlt()));
                        if (details.getImage1920Url().length() != 0)
                            details.setImage1920Url(rewriteImageUrl(details.getImage1920Url()));
                        if (details.getImage2560Url().length() != 0)
                            details.setImage2560Url(rewriteImageUrl(details.getImage2560Url()));
                        if (details.getImage3840Url().length() != 0)
                            details.setImage3840Url(rewriteImageUrl(details.getImage3840Url()));
                    }
                }

                // The category, tag and color arrays are handled exactly as in the full parse,
                // including throwing on non-object elements.
                if (!itemJson.isNull("categoryid")) {
                    JSONArray categoryArray = itemJson.getJSONArray("categoryid");
                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(j);

                        details.addCategoryFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }

                if (!itemJson.isNull("tagid")) {
                    JSONArray tagArray = itemJson.getJSONArray("tagid");
                    for (int j = 0; j < tagArray.length(); j++) {
                        JSONObject categoryObj = tagArray.getJSONObject(j);

                        details.addTagFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }

                if (!itemJson.isNull("colorid")) {
                    JSONArray colorArray = itemJson.getJSONArray("colorid");
                    for (int j = 0; j < colorArray.length(); j++) {
                        JSONObject categoryObj = colorArray.getJSONObject(j);

                        details.addColorFilter(categoryObj.isNull("id") ? "" : categoryObj.getString("id"),
                                categoryObj.isNull("name") ? "" : categoryObj.getString("name"));
                    }
                }


                // An entry is appended only once all its sections succeed. A failure leaves the
                // entries already in items in place.
                items.add(details);
            }

            setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
            WallpaperUtils.logError("wallpaperapp", "JSONException");
            return false;
        }

        // True only after the whole array parsed; an empty array yields true and an empty list.
        return true;
    }


    /**
     * Reads a lighter list form. From the top level it takes type, id, name and totalcount. It
     * also reads an optional googleplay package name and price, nine thumbnail URLs, counts, and
     * an imagesize object. Here imagesize sits directly on the entry, not under image as in the
     * other two methods. Clearing, failure handling and the return value work as in
     * parseFullItems.
     */
    public boolean parseSimpleItems(String responseBody) {
        try {
            items.clear();

            JSONArray itemsJson = new JSONArray(responseBody);

            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject itemJson = itemsJson.getJSONObject(i);

                WallpaperDetail details = new WallpaperDetail();

                details.setWallpaperType(itemJson.isNull("type") ? "" : itemJson.getString("type"));
                details.setWallpaperId(itemJson.isNull("id") ? "" : itemJson.getString("id"));
                // In this form the name value goes to setCategoryName, and the totalcount value is
                // stored through setDisplayName as text. No title is read, so the wallpaper name
                // is not set.
                details.setCategoryName(itemJson.isNull("name") ? "" : itemJson.getString("name"));
                details.setDisplayName(itemJson.isNull("totalcount") ? "" : itemJson.getString("totalcount"));

                // Only the package name and price are read here. This googleplay section therefore
                // has no required keys and cannot throw for a missing screenshots array.
                if (!itemJson.isNull("googleplay")) {
                    details.setPlayPackageName(itemJson.getJSONObject("googleplay").isNull("packagename") ? "" : itemJson.getJSONObject("googleplay").getString("packagename"));
                    details.setPlayPrice(itemJson.getJSONObject("googleplay").isNull("price") ? "" : itemJson.getJSONObject("googleplay").getString("price"));
                }


                // Reads the same nine thumbnail URLs as the full parse, with each absent one
                // stored as "".
                if (!itemJson.isNull("thumbnail")) {
                    details.setCrop180Url(itemJson.getJSONObject("thumbnail").isNull("crop180url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop180url"));
                    details.setCrop240Url(itemJson.getJSONObject("thumbnail").isNull("crop240url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop240url"));
                    details.setCrop360Url(itemJson.getJSONObject("thumbnail").isNull("crop360url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop360url"));
                    details.setCrop480Url(itemJson.getJSONObject("thumbnail").isNull("crop480url") ? "" : itemJson.getJSONObject("thumbnail").getString("crop480url"));
                    details.setSmallUrl(itemJson.getJSONObject("thumbnail").isNull("smallurl") ? "" : itemJson.getJSONObject("thumbnail").getString("smallurl"));
                    details.setMediumUrl(itemJson.getJSONObject("thumbnail").isNull("mediumurl") ? "" : itemJson.getJSONObject("thumbnail").getString("mediumurl"));
                    details.setLargeUrl(itemJson.getJSONObject("thumbnail").isNull("largeurl") ? "" : itemJson.getJSONObject("thumbnail").getString("largeurl"));
                    details.setLarge480Url(itemJson.getJSONObject("thumbnail").isNull("large480url") ? "" : itemJson.getJSONObject("thumbnail").getString("large480url"));
                    details.setLarge1080Url(itemJson.getJSONObject("thumbnail").isNull("large1080url") ? "" : itemJson.getJSONObject("thumbnail").getString("large1080url"));


                    // Same rewrite pass as in the full parse, run after all nine setters so that
                    // each getter returns the raw value.
                    if (AppConfig.serverPrefix.length() != 0) {
                        if (details.getCrop180Url().length() != 0)
                            details.setCrop180Url(rewriteImageUrl(details.getCrop180Url()));
                        if (details.getCrop240Url().length() != 0)
                            details.setCrop240Url(rewriteImageUrl(details.getCrop240Url()));
                        if (details.getCrop360Url().length() != 0)
                            details.setCrop360Url(rewriteImageUrl(details.getCrop360Url()));
                        if (details.getCrop480Url().length() != 0)
                            details.setCrop480Url(rewriteImageUrl(details.getCrop480Url()));
                        if (details.getSmallUrl().length() != 0)
                            details.setSmallUrl(rewriteImageUrl(details.getSmallUrl()));
                        if (details.getMediumUrl().length() != 0)
                            details.setMediumUrl(rewriteImageUrl(details.getMediumUrl()));
                        if (details.getLargeUrl().length() != 0)
                            details.setLargeUrl(rewriteImageUrl(details.getLargeUrl()));
                        if (details.getLarge480Url().length() != 0)
                            details.setLarge480Url(rewriteImageUrl(details.getLarge480Url()));
                        if (details.getLarge1080Url().length() != 0)
                            details.setLarge1080Url(rewriteImageUrl(details.getLarge1080Url()));
                    }


                }

                // The counts are optional and are kept as text when present.
                if (!itemJson.isNull("count")) {
                    details.setUsedCount(itemJson.getJSONObject("count").isNull("used") ? "" : itemJson.getJSONObject("count").getString("used"));
                    details.setSavedCount(itemJson.getJSONObject("count").isNull("saved") ? "" : itemJson.getJSONObject("count").getString("saved"));
                    details.setSharedCount(itemJson.getJSONObject("count").isNull("shared") ? "" : itemJson.getJSONObject("count").getString("shared"));
                }

                // Width and height are read from the entry's own imagesize object. Both stay unset
                // when imagesize is missing or null.
                if (!itemJson.isNull("imagesize")) {
                    details.setImageWidth(itemJson.getJSONObject("imagesize").isNull("width") ? "" : itemJson.getJSONObject("imagesize").getString("width"));
                    details.setImageHeight(itemJson.getJSONObject("imagesize").isNull("height") ? "" : itemJson.getJSONObject("imagesize").getString("height"));
                }

                // Appended only after the whole element parsed, keeping the source order.
                items.add(details);
            }

            setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
            WallpaperUtils.logError("wallpaperapp", "JSONException");
            return false;
        }

        // Reached only without a JSONException. An empty array returns true with items empty.
        return true;
    }
}
