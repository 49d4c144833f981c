// Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): registering kits does nothing,
// so nothing is collected or reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
