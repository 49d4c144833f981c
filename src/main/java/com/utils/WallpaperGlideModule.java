package com.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideRequests from it, and Glide
 * then hands out GlideRequests, the type GlideHelper.with casts to.
 */
@GlideModule
public final class WallpaperGlideModule extends AppGlideModule {
}
