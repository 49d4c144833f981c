package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.DataCollectionArbiter;

class c_2 implements CrashlyticsInitProvider.EnabledCheckStrategy {
    @Override
    public boolean isCrashlyticsEnabled(Context context)
    {
        // This returns shouldAutoInitialize() on the arbiter for this context, and no state is kept here.
        return DataCollectionArbiter.getInstance(context).shouldAutoInitialize();
    }
}
