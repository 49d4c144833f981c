package com.solrezo.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import androidx.multidex.MultiDexApplication;

import app.model.WallpaperDetail;
import etc.tool.WallpaperUtils;

import java.util.ArrayList;

public class WallpaperApplication extends MultiDexApplication {

    public static void preloadAsyncTask(Context context) {
        try {
            // Class.forName initializes AsyncTask, so its static setup runs on the thread calling
            // onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    // array list to hold passed in activities
    private ArrayList<Activity> activities;

    // called when any activity passes in the global state anything extending
    // activity
    public void addActivity(Activity act) {
        // activities is null until onCreate runs, so calls before then throw. The same activity
        // can be added twice.
        activities.add(act);
    }

    /**
     * Finishes every tracked activity newest first, clears caches, then ends the process.
     */
    public void exitApp(Activity callAct) {
        // iterate through the activities and call finish on each
        int lastActivity = 0;
        int index = 0;
        // A throwing finish() is ignored but the entry is still removed, so the list always
        // shrinks and the loop ends.
        while (activities.size() != lastActivity) {

            // set last position
            index = activities.size() - 1;

            // try to call finish on last
            try {
                activities.get(index).finish();
            } catch (Exception e) {
                // do nothing
            }

            // remove the last item
            activities.remove(index);
        }
        // Must come before killProcess, since nothing after that call runs.
        WallpaperUtils.clearAllCaches(getApplicationContext(), false);
        // finally close out the last activity and turn off the current JVM
        androidx.core.app.ActivityCompat.finishAffinity(callAct);
        Process.killProcess(Process.myPid());
    }

    public void finishTwoActivities() {

        // iterate through the activities and call finish on each
        int lastActivity = 0;
        int index = 0;
        int count = 0;
        // Stops after two removals, or earlier if fewer are tracked. An empty list does nothing.
        while (activities.size() != lastActivity) {

            // set last position
            index = activities.size() - 1;

            // try to call finish on last
            try {
                activities.get(index).finish();
            } catch (Exception e) {
                // do nothing
            }

            // remove the last item
            activities.remove(index);

            count++;

            if (count >= 2) {
                break;
            }
        }
    }

    public void finishAllButRoot() {

        // iterate through the activities and call finish on each
        int lastActivity = 1;
        int index = 0;
        // Pops newest first until at most one entry, the first added, remains.
        while (activities.size() > lastActivity) {

            // set last position
            index = activities.size() - 1;

            // try to call finish on last
            try {
                activities.get(index).finish();
            } catch (Exception e) {
                // do nothing
            }

            // remove the last item
            activities.remove(index);
        }
    }

    private String secretKey = "YOUR_SECRET_KEY";
    private String userToken;

    private String userName;
    private String userEmail;
    private boolean loggedIn = false;

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserToken() {
        return userToken;
    }

    private ArrayList<WallpaperDetail> wallpapers;

    /**
     * Returned by reference, so callers share and can change the stored list. It is null until
     * set.
     */
    public ArrayList<WallpaperDetail> getWallpapers() {
        return this.wallpapers;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setWallpapers(ArrayList<WallpaperDetail> wallpapers) {
        this.wallpapers = wallpapers;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preloadAsyncTask(getApplicationContext());

        activities = new ArrayList<Activity>();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
