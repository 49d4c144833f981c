package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solrezo.wallpapers.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.AppConfig;

/**
 * Start-up prompts and the full-screen ad rule. The launch count, the rated flag and the flag of
 * the popup for Korean users live in the preference files AppConfig names; a full-screen ad is
 * allowed once per calendar day, kept as "yyyy-MM-dd" in AppConfig.prefAppAdLastFullAd.
 */
public class AdPolicy {

    /**
     * Called once per app start, so the first start reads 1.
     */
    public static void increaseLaunchCount(Context context) {
        SharedPreferences shPref = context.getSharedPreferences(AppConfig.prefAppRunning, 0);
        SharedPreferences.Editor shPrefEditor = shPref.edit();
        shPrefEditor.putInt(AppConfig.keyAppRunningCount, shPref.getInt(AppConfig.keyAppRunningCount, 0) + 1);
        shPrefEditor.commit();
    }

    public static int getLaunchCount(Context context) {
        return context.getSharedPreferences(AppConfig.prefAppRunning, 0).getInt(AppConfig.keyAppRunningCount, 0);
    }

    public static void resetLaunchCount(Context context) {
        SharedPreferences.Editor shPrefEditor = context.getSharedPreferences(AppConfig.prefAppRunning, 0).edit();
        shPrefEditor.putInt(AppConfig.keyAppRunningCount, 0);
        shPrefEditor.commit();
    }

    /**
     * True once the user rated the app or asked not to be asked again.
     */
    public static boolean isRated(Context context) {
        return context.getSharedPreferences(AppConfig.prefReviewCheck, 0).getBoolean(AppConfig.keyReviewCheck, false);
    }

    public static void markRated(Context context) {
        SharedPreferences.Editor shPrefEditor = context.getSharedPreferences(AppConfig.prefReviewCheck, 0).edit();
        shPrefEditor.putBoolean(AppConfig.keyReviewCheck, true);
        shPrefEditor.commit();
    }

    public static boolean isDomesticPopupShown(Context context) {
        return context.getSharedPreferences(AppConfig.prefEventReview, 0).getBoolean(AppConfig.keyEventReview, false);
    }

    /**
     * The popup for Korean users: an invitation to review the app, shown once.
     */
    public static void showDomesticPopup(final Activity activity) {
        SharedPreferences.Editor shPrefEditor = activity.getSharedPreferences(AppConfig.prefEventReview, 0).edit();
        shPrefEditor.putBoolean(AppConfig.keyEventReview, true);
        shPrefEditor.commit();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.event_review_msg)
                .setPositiveButton(R.string.review_request_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markRated(activity.getApplicationContext());
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.dialog_close, null)
                .show();
    }

    /**
     * The rate prompt. Rating or "don't ask again" stops later prompts; "close" only dismisses it.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.review_request_msg)
                .setPositiveButton(R.string.review_request_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markRated(activity.getApplicationContext());
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.dialog_close, null)
                .setNegativeButton(R.string.review_request_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markRated(activity.getApplicationContext());
                    }
                })
                .show();
    }

    private static void openStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * True when no full-screen ad was shown today.
     */
    public static boolean canShowInterstitial(Context context) {
        AppConfig.loadLastFullAd(context);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return !today.equals(AppConfig.lastFullAdDate);
    }

    public static void onInterstitialShown(Context context) {
        SharedPreferences.Editor shPrefEditor = context.getSharedPreferences(AppConfig.prefAppAdLastFullAd, 0).edit();
        shPrefEditor.putString(AppConfig.keyAppAdLastFullAdPrefix, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        shPrefEditor.commit();
        AppConfig.loadLastFullAd(context);
    }
}
