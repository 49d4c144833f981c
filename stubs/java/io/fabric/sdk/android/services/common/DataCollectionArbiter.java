// Stand-in for Fabric's DataCollectionArbiter (io.fabric.sdk.android, not served by any registry):
// the stand-in collects no data, so it never asks for automatic initialisation.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class DataCollectionArbiter {

    private DataCollectionArbiter() {
    }

    public static DataCollectionArbiter getInstance(Context context) {
        return new DataCollectionArbiter();
    }

    public boolean shouldAutoInitialize() {
        return false;
    }
}
