/*
 * Measures a finished detail load by taking the time elapsed since the listener's startTime and
 * the size of the file at imagePath. From these it works out a size-per-second speed, which it
 * logs locally and, when speed logging is on, sends as a GET request. A size of 0 or -1 counts as
 * a failed load and is reported as error number 1 instead.
 */
package com.solrezo.wallpapers.detail;

import app.config.Config;
import app.model.Wallpaper;

import com.utils.FileUtils;

import etc.tool.NetUtils;
import etc.tool.Utils;

    /** Logs the download speed of the detail image, or a load error when its size is unknown. */
    class DetailLoadTask implements Runnable {

        final BitmapResponseListener listener;

        DetailLoadTask(BitmapResponseListener listener) {
            this.listener = listener;
        }

        @Override // java.lang.Runnable
        public void run() {
            long currentTimeMillis = System.currentTimeMillis();
            BitmapResponseListener parent = this.listener;
            long elapsed = currentTimeMillis - parent.startTime;
            long size = FileUtils.getFileSize(parent.imagePath);
            // If error logging is off, a size of -1 or 0 sends nothing.
            if (size == -1 || size == 0) {
                // The image name comes from the first wallpaper in the activity's list, not from
                // imageKey.
                String image = ((Wallpaper) parent.activity.wallpapers.get(0)).getImageName();
                if (Config.logErrors) {
                    NetUtils.get("http://dev.pixlo.example/api/wallpapers/logerrdata.php?url=" + Config.serverUrl + "&image=" + image + "&errtype=detail&errno=1&wifi=" + (Utils.isWifi(parent.activity.getApplicationContext()) ? "WIFI" : "MOBILE") + "&ver=1");
                    return;
                }
                return;
            }
            String image2 = ((Wallpaper) parent.activity.wallpapers.get(0)).getImageName();
            // Elapsed milliseconds are converted to seconds before the division, so a size of
            // 500000 over 2000 ms gives 500000 / 2.0 = 250000 per second.
            int speed = (int) (((double) size) / (((double) elapsed) / 1000.0d));
            Utils.log("pixlo", "speed(detail) : " + image2 + ", time : " + elapsed + ", speed : " + speed);
            if (Config.logSpeed) {
                // Both time and size are cast to int for the query, and the network type is sent
                // as WIFI or MOBILE.
                NetUtils.get("http://dev.pixlo.example/api/wallpapers/logspeeddetail.php?url=" + Config.serverUrl + "&image=" + image2 + "&time=" + String.valueOf((int) elapsed) + "&size=" + String.valueOf((int) size) + "&wifi=" + (Utils.isWifi(parent.activity.getApplicationContext()) ? "WIFI" : "MOBILE") + "&ver=1");
            }
        }
    }
