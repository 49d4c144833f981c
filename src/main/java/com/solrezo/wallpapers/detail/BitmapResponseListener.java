/*
 * Takes the result of a detail image request and shows it in the activity, running the activity's
 * prepareBitmap and handleBitmap steps and hiding the progress view. On the first non-null result
 * for an image key it fades the image in, marks the key as loaded, enables the action button and
 * may start a timing-log thread. A null bitmap starts an error-logging thread instead.
 */
package com.solrezo.wallpapers.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.config.Config;

import c.a.a.o;
import c.a.a.p;

import etc.tool.Utils;

    /** Shows the loaded detail image and starts the speed and error logging. */
    class BitmapResponseListener implements p.b_2<Bitmap> {

        final WallpaperDetailNormalActivity activity;
        final o queue;
        final String imageKey;
        final long startTime;
        final String imagePath;

        BitmapResponseListener(WallpaperDetailNormalActivity activity, o queue, String imageKey, long startTime, String imagePath) {
            this.activity = activity;
            this.queue = queue;
            this.imageKey = imageKey;
            this.startTime = startTime;
            this.imagePath = imagePath;
        }

        @Override
        public void b(Bitmap bitmap) {
            // The destroyed flag is checked again after each activity call, so the remaining steps
            // stop as soon as it is set.
            if (this.activity.destroyed) {
                return;
            }
            this.activity.prepareBitmap(bitmap, null);
            this.activity.imageView.setImageBitmap(bitmap);
            this.activity.loading = false;
            if (this.activity.destroyed) {
                return;
            }
            this.activity.handleBitmap(bitmap, null);
            if (this.activity.destroyed) {
                return;
            }
            ImageView imageView = this.activity.imageView;
            this.activity.progressView.setVisibility(View.GONE);
            // A null bitmap still clears loading and hides the progress view before the error task
            // starts.
            if (bitmap != null) {
                this.queue.f().clear();
                // loadedImages records each key once, so the fade-in, button enabling and speed
                // logging happen only on the first load of a key. Later loads of the same key only
                // show the image.
                if (!this.activity.loadedImages.contains(this.imageKey)) {
                    Utils.fadeIn(imageView, 155);
                    this.activity.loadedImages.add(this.imageKey);
                    this.activity.actionButton.setEnabled(true);
                    if (Config.logSpeed || Config.logErrors) {
                        // DetailLoadTask makes network calls, so it runs on its own thread and
                        // reads startTime and imagePath from this listener.
                        new Thread(new DetailLoadTask(this)).start();
                    }
                }
            } else {
                new Thread(new ErrorLogTask(this)).start();
            }
            // Runs after both the success path and the failure path.
            this.activity.updateViews();
        }
    }
