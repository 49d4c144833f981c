package com.utils;

import android.app.Activity;

/**
 * The main screen makes one per onCreate and calls nothing on it, so it holds no behaviour.
 */
public class ToolHelper {

    public ToolHelper(Activity activity) {
    }
}
