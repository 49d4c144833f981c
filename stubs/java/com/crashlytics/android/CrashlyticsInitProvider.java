// Stand-in for Fabric Crashlytics' CrashlyticsInitProvider (not served by any registry): only the
// EnabledCheckStrategy type the library copy c_2 implements; no provider is registered or run.
package com.crashlytics.android;

import android.content.Context;

public class CrashlyticsInitProvider {

    public interface EnabledCheckStrategy {
        boolean isCrashlyticsEnabled(Context context);
    }
}
