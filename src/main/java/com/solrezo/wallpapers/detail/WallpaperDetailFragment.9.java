package com.solrezo.wallpapers.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import app.network.core.HttpRequestQueue;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.utils.ResponseParser;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;
import codec.text.ResponseDecoder;
import app.config.AppConfig;
import app.model.WallpaperDetail;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WallpaperDetailFragment extends Fragment {

    private static WallpaperApplication application;

    private boolean imageLocked;
    private ImageView imageView;
    ArrayList<WallpaperDetail> wallpaperList;
    HttpRequestQueue requestQueue = null;
    List<String> queuedStrings = Collections.synchronizedList(new LinkedList<>());
    private final int mModeLock;
    boolean isDataUpdated;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;

    private ResponseParser listCache;

    private int startIndex;
    private int pageCount;
    private boolean isEndReached;
    private boolean isNoMore;
    boolean bBreak;
    boolean auxiliaryFlag;

    /**
     * Fetches the next page of the list. doInBackground runs on a worker thread and only builds
     * the request, decodes and parses; all view and list updates happen in onPostExecute on the
     * main thread.
     */
    private class LoadMoreTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            WallpaperUtils.logDebug("wallhub", "more-onPreExecute");

            super.onPreExecute();

            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... param) {

            WallpaperUtils.logDebug("wallhub", "more-doInBackground");

            StringBuilder morePostParams = new StringBuilder();
            morePostParams.append(AppConfig.serverUrl);
            morePostParams.append("getlist.php");
            morePostParams.append(D().getString("searchPreURL"));
            morePostParams.append("&start=" + startIndex);
            morePostParams.append("&count=" + pageCount);
            WallpaperUtils.logInfo("wallhub", "more url : " + morePostParams.toString());

            String response = HttpClientUtils.requestPostWithFallback(morePostParams.toString());

            // Any response containing "error" anywhere, including "network_error", is reported as
            // network_error before any decoding is tried.
            if (response.contains("error")) {

                return "network_error";
            } else if (response.contains("network_error")) {

                return "network_error";

            } else {
                String decodedResponse = "";
                try {
                    // A decoding exception yields decode_error. onPostExecute sends this to the
                    // generic failure branch, which shows no toast.
                    decodedResponse = ResponseDecoder.decode(response, application.getSecretKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                boolean isSuccess = listCache.parseSimpleItems(decodedResponse);

                if (isSuccess)
                    return "result_ok";
                else            // 파싱 오류
                    return "JSON_PARSER_ERROR";
            }
        }


        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            WallpaperUtils.logDebug("wallhub", "more-onPostExecute");
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);

            // Every early exit and every failure clears isEndReached; only the last-page path
            // below leaves it as it was.
            if (bBreak == true) {
                stopRefreshing();
                isEndReached = false;
                return;
            }

            if (i0() == null) {
                stopRefreshing();
                isEndReached = false;
                return;
            }

            if (result.equals("result_ok")) {
                WallpaperUtils.logDebug("wallhub", "more-ok");

                // A parse that succeeds but yields zero items is handled as a failure. No toast is
                // shown here because result is result_ok.
                if (listCache.getItems().size() == 0) {
                    isEndReached = false;

                    if (result.equals("network_error")) {
                        if (WallpaperUtils.isNetworkConnected(y().getApplicationContext()))
                            WallpaperUtils.showLongCenteredToast(y().getApplicationContext(), b0(R.string.fail_load_msg));
                        else
                            WallpaperUtils.showLongCenteredToast(y().getApplicationContext(), b0(R.string.network_error_msg));
                    }
                    WallpaperUtils.logError("wallhub", "에러 발생. " + result);
                    onLoadMoreFailed();
                    stopRefreshing();
                } else {
                    D().putInt("more", 0);
                    // Clearing searchPreURL means later requests from this task build the URL
                    // without the stored query part.
                    D().putString("searchPreURL", "");
                    D().putString("tag_detail_id", listCache.getItems().get(0).getThumbnailPath());
                    D().putString("tag_width", listCache.getItems().get(0).getCategoryId());
                    D().putString("tag_height", listCache.getItems().get(0).getGalleryTitle());
                    wallpaperList.clear();
                    wallpaperList.add(listCache.getItems().get(0));

                    // This cast throws ClassCastException for any other object type.
                    WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) y();
                    activity.appendItems(listCache.getItems());

                    // A short page marks the end. For example, with pageCount 20, a reply of 7
                    // items sets isNoMore and disables further loading, while a full 20 keeps it
                    // enabled.
                    if (listCache.getItems().size() < pageCount) {
                        isNoMore = true;
                    } else {
                        isEndReached = false;
                    }
                    activity.setMoreAvailable(!isNoMore);
                    // Emptied after being handed on, so the next parse starts from an empty list.
                    listCache.getItems().clear();
                    isDataUpdated = true;

                    onLoadMoreSucceeded();

                    stopRefreshing();
                }
            } else {
                isEndReached = false;

                if (result.equals("network_error")) {
                    if (WallpaperUtils.isNetworkConnected(y().getApplicationContext()))
                        WallpaperUtils.showLongCenteredToast(y().getApplicationContext(), b0(R.string.fail_load_msg));
                    else
                        WallpaperUtils.showLongCenteredToast(y().getApplicationContext(), b0(R.string.network_error_msg));
                }
                WallpaperUtils.logError("wallhub", "에러 발생. " + result);
                onLoadMoreFailed();

                stopRefreshing();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
