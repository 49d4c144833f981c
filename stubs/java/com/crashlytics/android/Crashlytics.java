// Stand-in for Fabric Crashlytics (com.crashlytics.android, not served by any registry): a kit that does
// nothing; no crash is recorded or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
