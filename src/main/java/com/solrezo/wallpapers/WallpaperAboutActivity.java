/*
 * Builds the about screen. onCreate creates an AboutPage view with version, clear-cache, privacy,
 * email, store and share entries and adds it into the aboutpage container. Each entry has its own
 * click listener, and the back button closes the activity. The activity_about layout must contain
 * views with the ids back and aboutpage, because both are cast and used without checks.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import etc.tool.WallpaperUtils;
import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class WallpaperAboutActivity extends Activity {

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_about);
        // Kept as a field so the listener built at the end of onCreate can be attached to it.
        backButton = (Button) findViewById(R.id.back);

        Element privacyItem = new Element();
        privacyItem.setTitle(getString(R.string.menu_privacy));
        privacyItem.setOnClickListener(new View.OnClickListener() {
            // The builder hides the URL and turns off title updates from the page and the refresh,
            // find, share, copy-link and open-with menu entries, so only the policy shows under
            // the menu_privacy title.
            @Override
            public void onClick(View v) {
                // Opens the privacy policy in an in-app web view
                new com.thefinestartist.finestwebview.FinestWebView.Builder(getBaseContext())
                        .toolbarScrollFlags(0)
                        .titleDefault(getString(R.string.menu_privacy))
                        .updateTitleFromHtml(false)
                        .showUrl(false)
                        .showMenuRefresh(false)
                        .showMenuFind(false)
                        .showMenuShareVia(false)
                        .showMenuCopyLink(false)
                        .showMenuOpenWith(false)
                        .show("http://www.wallpapers.example/docs/privacy/wallpapersqhd.php");
            }
        });

        // Starts empty so the title still builds when the lookup fails; the item then reads
        // "Version : " with nothing after it.
        String appVersion = "";
        try {
            // Reads versionName for this app's own package; flag 0 requests no extra package
            // details.
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays empty.
        }

        Element versionItem = new Element();
        versionItem.setTitle("Version : " + appVersion);

        Element clearCacheItem = new Element();
        clearCacheItem.setTitle(getString(R.string.menu_clearcache));
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true here, while WallpaperApplication's exit path calls the same method
                // with false; a centered toast then confirms the clear.
                WallpaperUtils.clearAllCaches(getApplicationContext(), true);
                WallpaperUtils.showCenteredToast(getApplicationContext(), getString(R.string.clearcache));
            }
        });

        Element shareItem = new Element();
        shareItem.setTitle(getString(R.string.menu_share));
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or starting the chooser is swallowed, so a failure
                // leaves the screen unchanged with no message.
                try {
                    Intent sharingIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    // The shared text has three lines: the share message, the app name, then the
                    // app link.
                    String shareBod = getString(R.string.menu_sharemsg) + "\n";
                    shareBod = shareBod + getBaseContext().getString(R.string.app_name) + "\n";
                    shareBod = shareBod + "http://share.wallpapers.example/app";

                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            shareBod);

                    // The chooser lets the user pick the target app and is titled with the
                    // menu_sharevia string.
                    startActivity(Intent.createChooser(sharingIntent,
                            getString(R.string.menu_sharevia)));
                } catch (Exception e) {
                }
            }
        });

        // Entries appear in the order they are added: version, clear cache, privacy, email, store
        // link, share. isRTL(false) keeps a left-to-right layout.
        View aboutView = new AboutPage(this)
                .isRTL(false)
                .setImage(R.drawable.icon_256)
                .setDescription(getBaseContext().getString(R.string.app_name))
                .addItem(versionItem)
                .addItem(clearCacheItem)
                .addItem(privacyItem)
                .addEmail("admin@wallpapers.example")
                .addPlayStore("com.solrezo.wallpapers")
                .addItem(shareItem)
                .create();

        // The light grey 0xffeeeeee background is set on the container, not on the page view.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.aboutpage);
        layout.addView(aboutView);
        layout.setBackgroundColor(0xffeeeeee);

        View.OnClickListener btn_click = new View.OnClickListener() {
            public void onClick(View v) {
                // Dispatches on the view id, and only back is handled; finish() closes this
                // activity.
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                }
            }

        };
        backButton.setOnClickListener(btn_click);
    }
}
