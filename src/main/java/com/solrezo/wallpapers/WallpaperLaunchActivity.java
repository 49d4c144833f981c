package com.solrezo.wallpapers;

import android.app.Activity;
import android.os.Bundle;

import app.config.AppConfig;
import com.utils.AdPolicy;

/**
 * The app's start: counts the launch (the tabs' start-up prompts read it) and opens the main
 * screen on AppConfig.launchInitPage.
 */
public class WallpaperLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPolicy.increaseLaunchCount(getApplicationContext());
        WallpaperMainActivity.startWithInitPage("launcher", this, AppConfig.launchInitPage);
        finish();
    }
}
