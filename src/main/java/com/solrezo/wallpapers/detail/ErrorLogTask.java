/*
 * Reports a load that returned a null bitmap. When error logging is on, it sends error number 3
 * with the first wallpaper's image name and the network type; otherwise it sends nothing.
 */
package com.solrezo.wallpapers.detail;

import app.config.Config;
import app.model.Wallpaper;

import etc.tool.NetUtils;
import etc.tool.Utils;

    /** Logs a failed detail image load. */
    class ErrorLogTask implements Runnable {

        final BitmapResponseListener listener;

        ErrorLogTask(BitmapResponseListener listener) {
            this.listener = listener;
        }

        @Override // java.lang.Runnable
        public void run() {
            String image = ((Wallpaper) this.listener.activity.wallpapers.get(0)).getImageName();
            if (Config.logErrors) {
                NetUtils.get("http://dev.pixlo.example/api/wallpapers/logerrdata.php?url=" + Config.serverUrl + "&image=" + image + "&errtype=detail&errno=3&wifi=" + (Utils.isWifi(this.listener.activity.getApplicationContext()) ? "WIFI" : "MOBILE") + "&ver=1");
            }
        }
    }
