package com.crashlytics.android;

import android.content.Context;

import d.a.a.a.q.b.l;

class c_2 implements CrashlyticsInitProvider.a_2 {
    @Override
    public boolean a(Context context)
    {
        // This returns e() on whatever l.a gives for this context, and no state is kept here.
        return l.a(context).e();
    }
}
