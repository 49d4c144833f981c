// Stand-in for FinestWebView (com.thefinestartist:finestwebview, not served by any registry): a small
// in-app page viewer. show(url) opens FinestWebViewActivity, a WebView under a fixed title bar.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {
        private final Context context;
        private String titleDefault;

        public Builder(Context context) {
            this.context = context;
        }

        // The viewer's title bar never scrolls away, which is what flags 0 ask for.
        public Builder toolbarScrollFlags(int flags) {
            return this;
        }

        public Builder titleDefault(String title) {
            this.titleDefault = title;
            return this;
        }

        // The viewer keeps titleDefault and never takes the page's title, which is what false asks for.
        public Builder updateTitleFromHtml(boolean updateTitleFromHtml) {
            return this;
        }

        // The viewer has no url line and no menu; the calls below only ask to hide them.
        public Builder showUrl(boolean showUrl) {
            return this;
        }

        public Builder showMenuRefresh(boolean showMenuRefresh) {
            return this;
        }

        public Builder showMenuFind(boolean showMenuFind) {
            return this;
        }

        public Builder showMenuShareVia(boolean showMenuShareVia) {
            return this;
        }

        public Builder showMenuCopyLink(boolean showMenuCopyLink) {
            return this;
        }

        public Builder showMenuOpenWith(boolean showMenuOpenWith) {
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            intent.putExtra(FinestWebViewActivity.EXTRA_TITLE, titleDefault);
            // A Context that is not an Activity (the About screen passes getBaseContext()) needs a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
