package com.solrezo.wallpapers;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.solrezo.wallpapers";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "2.93";
  public static final boolean DEBUG = false;
}
