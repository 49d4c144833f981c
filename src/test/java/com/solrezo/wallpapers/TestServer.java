package com.solrezo.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.WallpaperApiServer;

/** Starts the API server stand-in once per test JVM and points the app's host names at it. */
public final class TestServer {

    private TestServer() {
    }

    public static void start() {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        WallpaperApiServer server = WallpaperApiServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Declares OpenGL ES 2 on the device, as phones do: GPUImage and the detail page ask for it. */
    public static void declareOpenGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Runs the main looper while the app's background work (AsyncTasks, Volley, downloads) goes on,
     * until the condition holds; fails after about thirty seconds (a slow machine).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }
}
