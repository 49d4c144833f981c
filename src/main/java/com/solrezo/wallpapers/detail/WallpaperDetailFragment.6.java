package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.solrezo.wallpapers.R;
import com.google.android.gms.ads.InterstitialAd;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import app.config.AppConfig;
import app.model.FilterParam;
import com.utils.AdPolicy;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.e0;

/**
 * Detail page fragment; besides the info views, it builds a square select-mode preview and, except
 * when filterType is 1, a GPU-filtered copy of it.
 */
public class WallpaperDetailFragment extends Fragment {

    private RelativeLayout detailInfoLayout;

    private TextView mNameText;
    private TextView licenseText;

    private ImageView ccIcon;
    private ImageView ccSaIcon;

    private ImageLoadTask loadTask;

    private LinearLayout buttonLayout;

    private TextView authorNameText;
    TextView authorLinkText;
    private TextView descriptionText;

    private LinearLayout footerLayout;

    private ImageView mDeleteIcon;



    Activity hostActivity;

    int filterType;
    int errorCount;
    boolean allowCenterCrop = true;

    private boolean adShown = false;

    private boolean skipSelectMode;
    /**
     * Owned here: recycled before being replaced, and only after every view that showed it has
     * been cleared.
     */
    Bitmap fullBitmap;
    GPUImageView gpuImageView;

    GPUImageView gpuPreview;
    /**
     * Placeholder handed to views and the GPU view so they let go of fullBitmap or the filtered
     * image before those are recycled.
     */
    Bitmap blankBitmap;
    Bitmap blurBitmap;
    /**
     * Cancel flag, checked between stages, on the worker thread and in the UI callback; every exit
     * it causes sets isDataLoaded2 back to true.
     */
    boolean bBreak;
    private Thread loadThread;

    boolean dataLoaded;
    boolean isDataLoaded2;
    boolean recommendImagesShown;

    private InterstitialAd interstitialAd;

    private ArrayList<FilterParam> itemList;

    private String pendingPath;


    /**
     * Builds the select-mode preview from a ready bitmap or, if that is null, from the file path.
     * Both previews first show the plain center crop; the second is later replaced by the filtered
     * image, read back from the GPU view.
     */
    void setSelectModeImage(final Bitmap sampleBitmap, final String imageFilePath) {
        etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage");
        if (skipSelectMode) {
            dataLoaded = true;
            return;
        }

        // A run in progress has cleared this flag, so overlapping calls return here instead of
        // sharing fullBitmap and the worker thread.
        if (!isDataLoaded2) return;

        if (i0() == null) return;

        // Runs even when the preview is already loaded, before the dataLoaded check.
        if (!recommendImagesShown) showRecommendImages();
        if (dataLoaded) return;

        isDataLoaded2 = false;

        boolean isSupportedDevice = etc.tool.WallpaperUtils.isSupportedDevice(y().getApplicationContext());
        // When the mode is off or the device is not supported, the preview counts as loaded so it
        // is never attempted again.
        if (!AppConfig.selectModeEnabled || !isSupportedDevice) {
            isDataLoaded2 = true;
            dataLoaded = true;
            return;
        }

        if (sampleBitmap == null && imageFilePath == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-8");
            return;
        }

        // Passed as both width and height of the crop, so the preview is square: 320x320, or
        // 360x360 on a large screen layout.
        int loadImageSize = 320;
        if (etc.tool.WallpaperUtils.isLargeScreenLayout(hostActivity)) {
            loadImageSize = 360;
        }

        if (errorCount == 1) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2-1");
            gpuImageView = gpuPreview;

        } else {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2-2");
            gpuImageView = i0().findViewById(R.id.gpuimage);
        }

        ImageView zcv1 = (ImageView) i0().findViewById(R.id.detail_selectmode_image1);
        if (zcv1 != null) {
            zcv1.setImageBitmap(blankBitmap);
            zcv1.setImageBitmap(null);
            zcv1.setImageResource(android.R.color.transparent);
            zcv1.setImageDrawable(null);
            zcv1.destroyDrawingCache();
        }
        ImageView zcv2 = (ImageView) i0().findViewById(R.id.detail_selectmode_image2);
        if (zcv2 != null) {
            zcv2.setImageBitmap(blankBitmap);
            zcv2.setImageBitmap(null);
            zcv2.setImageResource(android.R.color.transparent);
            zcv2.setImageDrawable(null);
            zcv2.destroyDrawingCache();
        }
        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
        if (fullBitmap != null) {
            fullBitmap.recycle();
            fullBitmap = null;
        }

        dataLoaded = false;


        if (sampleBitmap != null) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - use bitmap");
            try {
                // OutOfMemoryError is caught on its own so the activity can react through
                // onOutOfMemory; other exceptions only end the run.
                fullBitmap = etc.tool.WallpaperUtils.centerCropBitmap(sampleBitmap, loadImageSize, loadImageSize);

            } catch (OutOfMemoryError e) {
                etc.tool.WallpaperUtils.logError("solrezo", "err xx1");
                e.printStackTrace();
                ((WallpaperDetailNormalPagerActivity) y()).onOutOfMemory();
                isDataLoaded2 = true;
                return;
            } catch (Exception e) {
                etc.tool.WallpaperUtils.logError("solrezo", "err xx2");
                e.printStackTrace();
                isDataLoaded2 = true;
                return;
            }

            if (fullBitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-6");
                return;
            }

        } else {
            if (imageFilePath == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-3");
                return;
            }
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - use file : " + imageFilePath);

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();

            try {
                options.inSampleSize = 2;

                bitmap = BitmapFactory.decodeFile(imageFilePath, options);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;

                try {
                    options.inSampleSize = 3;

                    bitmap = BitmapFactory.decodeFile(imageFilePath, options);

                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    bitmap = null;
                }
            }

            if (bitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-1");
                return;
            }

            fullBitmap = etc.tool.WallpaperUtils.centerCropBitmap(bitmap, loadImageSize, loadImageSize);
            // Only the cropped copy is kept; the decoded bitmap is released right after cropping.
            if (bitmap != null) bitmap.recycle();

            if (fullBitmap == null) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "err99-2");
                return;
            }
        }

        // Cancel check after the costly decode and crop, before anything is shown.
        if (bBreak) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-break1");
            return;
        }
        if (i0() == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-err-view is null");
            return;
        }
        ImageView zoomCv = (ImageView) i0().findViewById(R.id.detail_selectmode_image1);
        if (zoomCv == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-4");
            return;
        }
        zoomCv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomCv.setImageBitmap(fullBitmap);

        zoomCv = (ImageView) i0().findViewById(R.id.detail_selectmode_image2);
        if (zoomCv == null) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "err99-5");
            return;
        }
        zoomCv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomCv.setImageBitmap(fullBitmap);

        if (bBreak) {
            isDataLoaded2 = true;
            etc.tool.WallpaperUtils.logError("solrezo", "xx-break2");
            return;
        }

        // The GPU filter pass runs only when filterType is not 1.
        if (filterType != 1) {
            etc.tool.WallpaperUtils.logDebug("solrezo", "setSelectModeImage - mode2");

            if (gpuImageView == null) {
                if (i0() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit1");
                isDataLoaded2 = true;
                return;
            }

            if (bBreak) {
                if (i0() != null) if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break3");
                return;
            }

            gpuImageView.getGPUImage().D(jp.co.cyberagent.android.gpuimage.b_2.h_2.CENTER_CROP);
            jp.co.cyberagent.android.gpuimage.m2.a_2.e_2 ag = jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.I_BRANNAN;
            e0 f = null;
            if (ag != jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.ORIGINAL) {
                f = jp.co.cyberagent.android.gpuimage.m2.a_2.b(y().getApplicationContext(), ag);
            } else {
                f = new e0();
            }
            gpuImageView.setFilter(f);

            if (bBreak) {
                if (i0() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break4");
                return;
            }
            if (gpuImageView == null) {
                if (i0() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit4");
                isDataLoaded2 = true;
                return;
            }
            if (sampleBitmap != null) {
                gpuImageView.setImage(fullBitmap);

            } else {
                if (imageFilePath == null) {
                    isDataLoaded2 = true;
                    if (i0() != null)
                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                    etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - x is null");
                    return;
                }
                gpuImageView.setImage(fullBitmap);
            }

            // Releases a filtered image left from an earlier run before the new worker may assign
            // blurBitmap again.
            if (blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
            if (gpuImageView == null) {
                if (i0() != null)
                    if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit4");
                isDataLoaded2 = true;
                return;
            }

            if (bBreak) {
                isDataLoaded2 = true;
                etc.tool.WallpaperUtils.logError("solrezo", "xx-break5");
                return;
            }

            if (loadThread != null) {
                loadThread.interrupt();
                loadThread = null;
            }
            // Reads the filtered image, then copies it into the second preview on the UI thread.
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - a1");

                        if (fullBitmap == null || i0() == null || bBreak || Thread.currentThread().isInterrupted() || gpuImageView == null) {
                            if (i0() != null)
                                if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                            etc.tool.WallpaperUtils.logError("solrezo", "xx-exit5");
                            isDataLoaded2 = true;
                            loadThread = null;
                            return;
                        }

                        // With errorCount 2, the filtered image is read here, off the UI thread,
                        // and handed over through blurBitmap.
                        if (errorCount == 2) {
                            if (gpuImageView.getCurrentImage() == null) {
                                etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - 2 - getCurrentImage is null");
                            } else {
                                blurBitmap = gpuImageView.getImage();

                            }

                        }
                        // Views may be changed only on the UI thread, so the copy into the preview
                        // and all view resets are posted there.
                        y().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b1");

                                    Bitmap blurImage = null;

                                    // blurImage refers to the same bitmap as blurBitmap; it is not
                                    // a copy.
                                    if (blurBitmap != null) blurImage = blurBitmap;

                                    if (fullBitmap == null || i0() == null || bBreak || Thread.currentThread().isInterrupted() || gpuImageView == null) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logError("solrezo", "xx-exit7");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (i0() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }

                                    // If the fragment view or the GPU view is no longer on screen,
                                    // the result is discarded, and both blurBitmap and the GPU
                                    // image are released.
                                    if (!i0().isShown()) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "xxqqqq-3");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (i0() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }
                                    if (!gpuImageView.isShown()) {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "xxqqqq-2");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (i0() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        return;
                                    }


                                    // With errorCount 1, the filtered image is read here on the UI
                                    // thread, so an OutOfMemoryError is handled in this callback.
                                    if (errorCount == 1) {

                                        if (gpuImageView.getCurrentImage() == null) {
                                            etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - 1 - getCurrentImage is null");
                                        } else {
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b2");
                                            try {
                                                blurImage = gpuImageView.getImage();

                                            } catch (OutOfMemoryError e) {
                                                isDataLoaded2 = true;
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit111-OutOfMemory");
                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (i0() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);

                                                ((WallpaperDetailNormalPagerActivity) y()).onOutOfMemory();

                                                return;
                                            } catch (Exception e) {
                                                isDataLoaded2 = true;
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit112");
                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (i0() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);

                                                return;
                                            }
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "tested2 - width : " + blurImage.getWidth() + ", height : " + blurImage.getHeight());
                                        }

                                    }

                                    // The state is checked again because the fragment may have
                                    // been cancelled or its view torn down while this callback
                                    // waited in the UI queue.
                                    if (i0() != null && !bBreak && !Thread.currentThread().isInterrupted() && gpuImageView != null) {

                                        if (blurImage == null) {
                                            etc.tool.WallpaperUtils.logError("solrezo", "gpuimage processing - is null");

                                        } else {
                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - copy to view");
                                            ImageView zoomCv = (ImageView) i0().findViewById(R.id.detail_selectmode_image2);
                                            if (zoomCv == null) {
                                                etc.tool.WallpaperUtils.logError("solrezo", "xx-exit9");

                                                if (blurBitmap != null) {
                                                    blurBitmap.recycle();
                                                    blurBitmap = null;
                                                }
                                                if (i0() != null)
                                                    if (gpuImageView != null)
                                                        gpuImageView.setImage(blankBitmap);
                                                isDataLoaded2 = true;
                                                return;
                                            }
                                            // After this copy, the GPU view gets the blank bitmap
                                            // so it drops the full-size source.
                                            zoomCv.setImageBitmap(blurImage);
                                            if (i0() != null)
                                                if (gpuImageView != null)
                                                    gpuImageView.setImage(blankBitmap);

                                            // On the filter path, this is the only place that sets
                                            // dataLoaded to true; a call without a filtered image
                                            // leaves it false.
                                            dataLoaded = true;
                                            if (D() != null) {
                                                etc.tool.WallpaperUtils.logError("solrezo", "set true - isDataLoaded3 : " + D().getInt("index", 0));
                                            } else {
                                                etc.tool.WallpaperUtils.logError("solrezo", "set true - isDataLoaded3");
                                            }

                                            etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b3 - success");
                                        }

                                        // Runs after success as well as after a null result, so
                                        // blurBitmap never survives into the next run.
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (i0() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);

                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logDebug("solrezo", "gpuimage processing - b4");

                                        loadThread = null;
                                    } else {
                                        isDataLoaded2 = true;
                                        etc.tool.WallpaperUtils.logError("solrezo", "xx-exit8");
                                        if (blurBitmap != null) {
                                            blurBitmap.recycle();
                                            blurBitmap = null;
                                        }
                                        if (i0() != null)
                                            if (gpuImageView != null)
                                                gpuImageView.setImage(blankBitmap);
                                    }


                                } catch (NoSuchElementException e) {
                                    e.printStackTrace();
                                    etc.tool.WallpaperUtils.logDebug("solrezo", "error - xxx fail23.");
                                    if (blurBitmap != null) {
                                        blurBitmap.recycle();
                                        blurBitmap = null;
                                    }
                                    if (i0() != null)
                                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                                    isDataLoaded2 = true;
                                    loadThread = null;
                                    dataLoaded = false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    etc.tool.WallpaperUtils.logDebug("solrezo", "error - xxx fail.");
                                    if (blurBitmap != null) {
                                        blurBitmap.recycle();
                                        blurBitmap = null;
                                    }
                                    if (i0() != null)
                                        if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                                    isDataLoaded2 = true;
                                    loadThread = null;
                                    dataLoaded = false;
                                }
                            }

                        });

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail. - OutOfMemory");
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (i0() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        isDataLoaded2 = true;
                        dataLoaded = false;
                        ((WallpaperDetailNormalPagerActivity) y()).onOutOfMemory();
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (i0() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail. - NoSuchElementException");
                        isDataLoaded2 = true;
                        dataLoaded = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (blurBitmap != null) {
                            blurBitmap.recycle();
                            blurBitmap = null;
                        }
                        if (i0() != null)
                            if (gpuImageView != null) gpuImageView.setImage(blankBitmap);
                        etc.tool.WallpaperUtils.logDebug("solrezo", "error - GPUImage fail.");
                        isDataLoaded2 = true;
                        dataLoaded = false;
                    }
                }
            });

            // If start fails, no callback will ever reset the flags, so they are reset here.
            try {
                loadThread.start();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                etc.tool.WallpaperUtils.logDebug("solrezo", "error - thread fail - OutOfMemory");
                isDataLoaded2 = true;
                dataLoaded = false;
                ((WallpaperDetailNormalPagerActivity) y()).onOutOfMemory();

            } catch (Exception e) {
                e.printStackTrace();
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                etc.tool.WallpaperUtils.logDebug("solrezo", "error - thread fail");
                isDataLoaded2 = true;
                dataLoaded = false;
            }
        }
    }

    @Override
    public void R0() {
        super.R0();

    }

    /**
     * Hides all detail views and empties itemList. Every view field and itemList must already be
     * set, since none of them is null-checked.
     */
    public void hideViews() {
        detailInfoLayout.setVisibility(View.GONE);

        mNameText.setVisibility(View.GONE);

        licenseText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);

        buttonLayout.setVisibility(View.GONE);
        ccIcon.setVisibility(View.GONE);
        ccSaIcon.setVisibility(View.GONE);
        mDeleteIcon.setVisibility(View.GONE);

        authorNameText.setVisibility(View.GONE);
        authorLinkText.setVisibility(View.GONE);

        itemList.clear();
    }

    /**
     * Shows the interstitial at most once per fragment instance. If the ad is not loaded yet,
     * nothing is recorded and a later call can try again.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) return;
        if (adShown) return;

        if (interstitialAd.isLoaded()) {
            // The policy is told before show is called, and only when an ad is actually shown.
            AdPolicy.onInterstitialShown(y().getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }
}
