package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.solrezo.wallpapers.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.utils.ResponseParser;
import etc.tool.HttpClientUtils;
import etc.tool.WallpaperUtils;
import app.config.AppConfig;
import app.model.WallpaperDetail;
import security.decode.ResponseDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Detail page for one wallpaper inside the pager activity. It holds the cover, the filter previews
 * and the recommendations, and it gates the bottom menu on four load flags.
 */
public class WallpaperDetailFragment extends Fragment {
    private static final String ID_SEPARATOR = "#";
    private static WallpaperApplication application;
    ProgressBar progressBar;
    String cachePath;
    Activity hostActivity;

    private boolean isDataLoaded = false;
    boolean isDataLoaded2;
    boolean isDataLoaded25Image;
    RequestQueue adapter = null;
    ImageRequest imageLoader = null;
    List<String> loadedThumbUrls = Collections.synchronizedList(new LinkedList<>());
    TextView authorLinkText;
    private ImageView backgroundImage;
    boolean dataLoaded;
    Fragment parentFragment;
    boolean loadEnabled = true;
    boolean allowCenterCrop = true;
    private final int initialMode;
    private int mModeLock;
    private boolean imageLocked;
    private ImageLoadTask loadTask;
    private String pendingPath;
    ArrayList<WallpaperDetail> wallpaperList;
    private ResponseParser detailParser;
    private ImageView[] recommendImages;
    ImageView coverImage;
    private Button favoriteButton;
    Dialog dialog;

    GPUImageView gpuImageView;

    Bitmap blankBitmap;

    Bitmap blurBitmap;

    Bitmap fullBitmap;

    private Bitmap cachedBitmap;

    private boolean hasPendingRequest;

    boolean autoSetWallpaper;

    private String wallpaperId;

    boolean bFailedLoad = false;

    boolean canShowCenter;
    private boolean mIsFavoriteChanged;

    boolean bBreak;

    boolean bitmapPreviewShown;

    boolean recommendLoaded;


    /**
     * 바텀 시트 하단 메뉴 버튼 클릭 처리
     * 메뉴 뷰 ID에 따라 이미지 저장/바로 설정/설정 모드 등 분기
     *
     * @param viewId 클릭된 메뉴 버튼의 뷰 ID
     */
    public void onBottomMenuClicked(int viewId) {
        WallpaperUtils.logDebug("wallapp", "processBottomMenuEvent");


        // A page opened with "more" set to 1 never runs a menu action. It only shows a message and
        // returns.
        if (getArguments().getInt("more", 0) == 1) {
            if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            } else {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            }
            return;
        }

        // Actions run only when all four load flags are set or the favorite state has changed.
        // Otherwise the user sees a wait message when online, or a network error when offline, and
        // nothing else happens.
        if (mIsFavoriteChanged || (isDataLoaded && isDataLoaded25Image && isDataLoaded2 && dataLoaded)) {
        } else {
            if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            } else {
                WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            }
            return;
        }

        boolean bFlag = WallpaperUtils.isSupportedDevice(getActivity().getApplicationContext());
        // With the filter preview enabled, the first tap only opens the mode selector and records
        // mModeLock (1 set wallpaper, 2 save, 0 contacts or share). The action below runs only on
        // a tap made while the selector is already visible.
        if (mIsFavoriteChanged == false && AppConfig.enablePreviewFilterView && bFlag) {
            ViewGroup set_mine_ll1 = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
            if (set_mine_ll1.getVisibility() == View.GONE) {
                TextView detailSelectModeTitleText = (TextView) getView().findViewById(R.id.detailSelectModeTitleText);
                if (viewId == R.id.detailSetWallpaper || viewId == R.id.setwallpaperImage1) {
                    mModeLock = 1;
                    detailSelectModeTitleText.setText(getString(R.string.detail_selectmode_title_1));
                } else if (viewId == R.id.detailSetContacts || viewId == R.id.setwallpaperImage2) {
                    mModeLock = 0;
                    detailSelectModeTitleText.setText("");
                } else if (viewId == R.id.detailSaveWallpaper || viewId == R.id.setwallpaperImage3) {
                    mModeLock = 2;
                    detailSelectModeTitleText.setText(getString(R.string.detail_selectmode_title_2));
                } else if (viewId == R.id.detailShare) {
                    mModeLock = 0;
                    detailSelectModeTitleText.setText("");
                }

                showSelectModeFilter();
                return;
            }
        }
        showFilterBlackTouch();
        // The first argument follows the button: 1 for either set-wallpaper button, 2 for
        // contacts, 3 for save.
        switch (viewId) {
            case R.id.setwallpaperImage1:
                requestStoragePermission(1, 0);
                break;
            case R.id.setwallpaperImage2:
            case R.id.detailSetContacts:
                requestStoragePermission(2, 0);
                break;
            case R.id.setwallpaperImage3:
            case R.id.detailSaveWallpaper:
                requestStoragePermission(3, 0);
                break;
            case R.id.detailSetWallpaper:
                requestStoragePermission(1, 0);
                break;
            case R.id.detailShare:

                // Share needs the network. Only then is the share count sent and the image loaded
                // with mode 0.
                if (WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    countView("sharedcount");
                    loadWallpaperImage(0);
                } else {

                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
                break;
        }

    }

    public void onFilterChanged(String action, String extra) {

    }

    /**
     * Stops any running load, releases every bitmap held by the page and clears the load flags.
     * isDataLoaded2 stays true after a reset.
     */
    public void resetDetailViews() {
        if (loadThread != null) {
            WallpaperUtils.logDebug("wallapp", "qq-interrupt");
            loadThread.interrupt();
            loadThread = null;
        }
        isDataLoaded2 = true;

        // Failures while clearing views are logged and swallowed, so the URL list, the cached
        // bitmap and the flags below are still reset.
        try{
            if (getView() != null) {
                ImageView target = (ImageView) getView().findViewById(R.id.detail_selectmode_image1);
                target.setImageBitmap(null);
                target.setImageResource(android.R.color.transparent);
                target.setImageDrawable(null);
                target.destroyDrawingCache();
                target = (ImageView) getView().findViewById(R.id.detail_selectmode_image2);
                target.setImageBitmap(null);
                target.setImageResource(android.R.color.transparent);
                target.setImageDrawable(null);
                target.destroyDrawingCache();
                if (gpuImageView != null) {
                    gpuImageView.setImage(blankBitmap);
                }
                WallpaperUtils.logDebug("wallapp", "ttt1");
                // The views above are cleared, and the GPU view is pointed at blankBitmap, before
                // these bitmaps are recycled. That way no view is left drawing a recycled bitmap.
                // Keep this order.
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                WallpaperUtils.logDebug("wallapp", "ttt2");
                if (fullBitmap != null) {
                    fullBitmap.recycle();
                    fullBitmap = null;
                }
                WallpaperUtils.logDebug("wallapp", "ttt3");
                dataLoaded = false;
            }

            if (getView() != null) {
                coverImage.setImageBitmap(null);
                coverImage.setImageResource(android.R.color.transparent);
                coverImage.setImageDrawable(null);
                coverImage.destroyDrawingCache();
                isDataLoaded = false;
                isDataLoaded25Image = false;
            }

            if (getView() != null) {
                if (recommendImages != null) {
                    // This assumes recommendImages holds at least 8 slots. A shorter array throws,
                    // and the catch below skips the rest of this block.
                    for (int i = 0; i < 8; i++) {
                        if (recommendImages[i] != null) {
                            recommendImages[i].setImageBitmap(null);
                            recommendImages[i].setImageResource(android.R.color.transparent);
                            recommendImages[i].setImageDrawable(null);
                            recommendImages[i].destroyDrawingCache();
                        }
                    }
                }
                recommendLoaded = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loadedThumbUrls != null) {
            loadedThumbUrls.clear();
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        coverImage.setImageResource(R.drawable.thumb_empty);

        // bBreak makes a running ImageLoadTask discard its result in onPostExecute.
        bBreak = true;
        isDataLoaded = false;
        isDataLoaded25Image = false;
        isDataLoaded2 = true;
        dataLoaded = false;
        recommendLoaded = false;
        hasPendingRequest = false;

    }

    /**
     * resetDetailViews interrupts this thread and drops the reference.
     */
    private Thread loadThread;

    /**
     * Fetches the detail record for wallpaperId, then decodes and parses it off the main thread
     * before filling the page. The result is "result_ok" or an error code, and any value other
     * than "result_ok" is handled as a failure.
     */
    class ImageLoadTask extends AsyncTask<String, Void, String> {
        private ImageLoadTask() {

        }


        @Override
        protected String doInBackground(String... strings) {


            // This runs on the background thread.
            isDataLoaded = false;

            StringBuilder sb = new StringBuilder();

            // For example, lang=eng and id 42 on a phone give serverUrl +
            // getdetail.php?lang=eng&id=42&maxcntrecommend=6. Large screens ask for 4
            // recommendations instead of 6.
            sb.append(AppConfig.serverUrl).append("getdetail.php");

            if (WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                sb.append("?lang=kor");
            } else {
                sb.append("?lang=eng");
            }

            sb.append("&id="+wallpaperId);

            if (WallpaperUtils.isLargeScreenLayout(hostActivity)) {
                sb.append("&maxcntrecommend=4");
            } else {
                sb.append("&maxcntrecommend=6");
            }

            pendingPath = HttpClientUtils.requestPostWithFallback(sb.toString());
            // "error" must match the whole body, while "network_error" may appear anywhere in it.
            // Both stop before decoding.
            if (pendingPath.equals("error")) {
                return "error";
            }
            if (pendingPath.contains("network_error")) {
                return "network_error";
            }

            // A decode exception becomes "decode_error", which onPostExecute reports with the JSON
            // error message.
            try {
                pendingPath = ResponseDecoder.decode(pendingPath, application.getSecretKey());
            } catch (Exception e) {
                e.printStackTrace();
                return "decode_error";
            }
            if (detailParser.parseFullItems(pendingPath)) {
                return "result_ok";
            } else {
                return "JSON_PARSER_ERROR";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A reset sets bBreak, so a result that arrives after the page was reset is dropped
            // here. Only the refresh spinner is stopped, and no views or flags are touched.
            if (bBreak) {
                stopRefreshing();
                return;
            }
            if (getView() == null) {
                stopRefreshing();
                return;
            }

            if (s.equals("result_ok")) {
                // The clone is a shallow copy, so later changes to the parser's list do not alter
                // wallpaperList.
                wallpaperList = (ArrayList<WallpaperDetail>) detailParser.getItems().clone();

                // An empty result is handled as a failed load: the default layout is shown, the
                // favorite entry is removed and the indicators are hidden.
                if (wallpaperList.size() == 0) {
                    bFailedLoad = true;


                    setPreviewDefaultLayout();

                    deleteFavorite();


                    if (dialog != null) {
                        if (dialog.isShowing() && !hostActivity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    stopRefreshing();
                    return;
                }

                setPreviewLayoutTop();
                favoriteButton.setVisibility(View.VISIBLE);
                bindWallpaperInfo(wallpaperList.get(0));

                String sourceValue = wallpaperList.get(0).getSourceUrl();
                // Center mode is offered only when the first item has a non-empty source URL.
                if (sourceValue == null || sourceValue.length() == 0) {
                    canShowCenter = false;
                } else {
                    canShowCenter = true;
                }


                // 로컬 캐시 확인
                String loadPath = getOriginalImageUrl();
                // When a local file exists it is shown instead of downloading. The network branch
                // runs only when findLocalFilePath returns null.
                cachePath = findLocalFilePath();
                if (cachePath != null) {
                    refreshCachedPreview();
                    // The page can be reset, or its view destroyed, while these steps run. So
                    // bBreak and the view are checked again after each step, and every exit
                    // dismisses the dialog and stops both indicators.
                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }

                    authorLinkText.setEnabled(true);
                    createRecommendLayout();
                    bFailedLoad = false;
                    isDataLoaded25Image = true;
                    if (getArguments() != null) {
                        WallpaperUtils.logError("wallapp", "set true - isDataLoaded25Image : " + getArguments().getInt("index",0));
                    } else {
                        WallpaperUtils.logError("wallapp", "set true - isDataLoaded25Image");
                    }



                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }

                    WallpaperDetailNormalPagerActivity ts = (WallpaperDetailNormalPagerActivity)getActivity();
                    ts.onPauseHook();


                    if (bBreak || getView() == null) {
                        if (dialog != null) {
                            if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        stopRefreshing();
                        return;
                    }


                    // When autoSetWallpaper is on, the select-mode image is filled only for the
                    // page currently selected in the pager.
                    if (  autoSetWallpaper == false || ts.isSelectedFragment(parentFragment)) {
                        setSelectModeImage(null, WallpaperDetailFragment.this.cachePath);
                    }

                    // loadedThumbUrls holds each URL at most once.
                    if (!loadedThumbUrls.contains(loadPath)) {
                        loadedThumbUrls.add(loadPath);
                    }
                    if (dialog != null) {
                        if (dialog.isShowing() && !hostActivity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                    progressBar.setVisibility(View.GONE);

                    stopRefreshing();
                    ts.pauseOtherFragmentsOnce(parentFragment);
                } else {

                    // Without a cached file the image is downloaded. If imageLocked is set, no
                    // request starts, and only the layout and isDataLoaded below are updated.
                    WallpaperUtils.logDebug("wallapp", "detail preview - thumbUrl : " + loadPath);

                    //로딩인디게이터 설정
                    if (imageLocked == false) {
                        long requestTime = System.currentTimeMillis();

                        // 로딩 인디게이터 표시
                        if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing() == false) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        // Any earlier request is cancelled and its queue stopped before a new
                        // queue is created, so a cancelled request does not deliver a bitmap.
                        try {
                            // 기존 이미지 로더 정리
                            if (imageLoader != null) {
                                imageLoader.cancel();
                                imageLoader = null;
                            }
                            if (adapter != null) {
                                adapter.stop();
                                adapter = null;
                            }

                            // RequestQueue 초기화
                            if (adapter == null) {
                                adapter = Volley.newRequestQueue(getActivity());
                            }

                            // A max width and height of 0 make Volley decode the image at full
                            // size. setShouldCache(false) below keeps the response out of Volley's
                            // cache.
                            imageLoader = new ImageRequest(loadPath,
                                    new BitmapLoadListener(this,loadPath,requestTime,loadPath),
                                    0, 0, coverImage.getScaleType(), Bitmap.Config.ARGB_8888,
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The request is cleared first, so a later load does
                                            // not try to cancel a finished one.
                                            imageLoader = null;
                                            stopRefreshing();
                                            if (getView() == null)
                                                return;

                                            // 이미지 로딩 실패 시 로컬 fallback 이미지 표시
                                            coverImage.setImageResource(R.drawable.thumb_empty);

                                            bFailedLoad = true;

                                            setPreviewDefaultLayout();



                                            if (dialog != null) {
                                                if (dialog.isShowing() && !hostActivity.isFinishing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                            progressBar.setVisibility(View.GONE);
                                            createRecommendLayout();

                                            // 로딩 실패 시 서버 로그 전송 (네트워크가 정상일 때만)
                                            if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                                                // The failure report is sent only when online, on
                                                // its own thread because the HTTP call blocks. It is
                                                // skipped if the view is gone or the list is empty.
                                                new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        if (getView() == null)
                                                            return;
                                                        if (wallpaperList == null || wallpaperList.size() == 0) {
                                                            return;
                                                        }
                                                        WallpaperDetail detail = wallpaperList.get(0);
                                                        String thumbUrl = detail.getThumbnailPath();
                                                        if (AppConfig.serverLogEnabled5) {
                                                            // 상세 화면 이미지 로딩 실패 로그 전송
                                                            StringBuilder logBuilder = new StringBuilder();
                                                            logBuilder.append("http://dev.wallpaperapp.example/api/wallpapers/logerrdata.php?")
                                                                    .append("url=").append(AppConfig.serverPrefix)
                                                                    .append("&image=").append(thumbUrl)
                                                                    .append("&errtype=detail")
                                                                    .append("&errno=2")
                                                                    .append("&wifi=")
                                                                    .append(WallpaperUtils.isWifiConnected(getActivity().getApplicationContext()) ? "WIFI" : "MOBILE")
                                                                    .append("&ver=1");
                                                            HttpClientUtils.requestPostWithFallback(logBuilder.toString());
                                                        }
                                                }
                                                }).start();
                                            }

                                            // Toasts appear only for the page being viewed, so
                                            // pages loading in the background stay silent.
                                            if (isCurrentPage()) {
                                                if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                                                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.error_dataloading));
                                                } else {
                                                    WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                                                }
                                            }
                                        }
                                    });
                            imageLoader.setShouldCache(false);
                            adapter.add(imageLoader);
                        } catch (OutOfMemoryError e) {
                            // OutOfMemoryError is not an Exception, so it needs its own catch. It
                            // is passed to the activity's onOutOfMemory.
                            stopRefreshing();
                            ((WallpaperDetailNormalPagerActivity) getActivity()).onOutOfMemory();
                            WallpaperUtils.logError("wallapp", "err xxp1-1");
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            stopRefreshing();
                            WallpaperUtils.logError("wallapp", "err xxp1-2");
                            e.printStackTrace();
                            return;
                        }
                    }
                }


                // Both branches reach this point. isDataLoaded marks the detail data as parsed
                // even while the cover image is still downloading.
                setPreviewLayoutTop();

                isDataLoaded = true;
                if (getArguments() != null) {
                    WallpaperUtils.logError("wallapp", "set true - isDataLoaded : " + getArguments().getInt("index",0));
                } else {
                    WallpaperUtils.logError("wallapp", "set true - isDataLoaded");
                }

            } else {
                // Any result other than "result_ok" lands here. "network_error" shows a network or
                // load-failure message, and every other code, including "decode_error" and
                // "JSON_PARSER_ERROR", shows the JSON error message.
                if (getView() == null) {
                    // 프래그먼트 뷰가 이미 해제됨
                    return;
                }
                if (dialog != null) {
                    if (dialog.isShowing() && !hostActivity.isFinishing())
                        dialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
                stopRefreshing();
                coverImage.setImageResource(R.drawable.thumb_empty);

                bFailedLoad = true;

                onDataChangedFailure();

                if (s.equals("network_error")) {
                    if (isCurrentPage()) {
                        if( WallpaperUtils.isNetworkConnected(getActivity().getApplicationContext()) ) {
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        } else {
                            WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                        }
                    }
                } else {
                    if (isCurrentPage()) {
                        WallpaperUtils.showLongCenteredToast(getActivity().getApplicationContext(), getString(R.string.json_error_msg));
                    }
                }

                WallpaperUtils.logDebug("wallapp", "에러 발생 - " + s);
                isDataLoaded = false;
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
        protected void onPreExecute() {
            super.onPreExecute();
            if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing() == false) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // 전달받은 미리보기 비트맵은 한 번만 표시
            if (bitmapPreviewShown == false) {
                // The "bitmapbytes" preview is shown once per fragment. bitmapPreviewShown is set
                // even when no bytes were passed, but not when decoding throws, so a failed decode
                // is tried again on the next load.
                Bitmap bitmap = null;
                try {
                    byte[] filteredBytes = getArguments().getByteArray("bitmapbytes");
                    if (filteredBytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length);
                    }
                    if (bitmap != null) {
                        WallpaperUtils.logDebug("wallapp", "###pp-p28-bitmap");
                        coverImage.setImageBitmap(bitmap);
                        WallpaperUtils.fadeIn(coverImage, 500);
                    }
                    bitmapPreviewShown = true;
                } catch (Exception ignored) {

                }
            }

            // 프리뷰 먼저 표시 (로컬 캐시 우선)
            cachePath = findLocalFilePath();
            // A cached file lets the preview appear before the request starts. Center mode is
            // allowed here until onPostExecute recomputes it from the source URL.
            if (cachePath != null) {
                canShowCenter = true;
                refreshCachedPreview();
            }
        }
    }

}
