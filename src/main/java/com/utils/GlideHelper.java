package com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static wrappers around Glide. The with methods cast to GlideRequests, which only succeeds when
 * Glide's request managers are GlideRequests instances.
 */
public final class GlideHelper {

    /**
     * @param context any context belonging to your activity
     * @return the Glide instance
     * @see Glide#get(Context)
     */
    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * @param context any context belonging to your activity
     * @return disk cache directory, or null if not found.
     * @see Glide#getPhotoCacheDir(Context)
     */
    @Nullable
    public static File cacheDirLocation(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Similar to {@link #cacheDirLocation(Context)}, but allows client to provide
     * named folder for storing disk cache.
     *
     * @param context  any context belonging to your activity
     * @param cacheDir name for the folder
     * @return disk cache directory, or null if not found.
     * @see Glide#getPhotoCacheDir(Context, String)
     */
    @Nullable
    public static File cacheDirLocation(@NonNull Context context, @NonNull String cacheDir) {
        return Glide.getPhotoCacheDir(context, cacheDir);
    }

    /**
     * Initializes Glide with the given builder.
     *
     * @param context context to do the initialization
     * @param builder the builder to use for Glide initialization
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setup(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Glide keeps one process-wide instance, so this must run before the first get or with
        // call.
        Glide.init(context, builder);
    }

    /**
     * Initializes Glide with the given instance.
     *
     * @param glide the Glide instance to use
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setupDeprecated(Glide glide) {
        Glide.init(glide);
    }

    /**
     * @see Glide#tearDown()
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Releases the process-wide instance so a later setup call can install a new one.
        Glide.tearDown();
    }

    /**
     * @see Glide#with(Activity)
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        // The request is tied to this activity's lifecycle and is paused or cleared with it.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * @see Glide#with(android.app.Fragment)
     */
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // An application context gives requests that follow the application lifecycle, not that of
        // a screen.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * @see Glide#with(View)
     */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        // Glide scopes the request to the fragment or activity that holds this view.
        return (GlideRequests) Glide.with(view);
    }

    /**
     * @param fragment the support-lib fragment to use to manage this request
     * @return context/fragment scoped request manager.
     * @see Glide#with(androidx.fragment.app.Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see Glide#with(FragmentActivity)
     */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Only static members, so instances are not created.
     */
    private GlideHelper() {
    }
}
