package com.solrezo.wallpapers;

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
}
