package com.quavivan.app.tendo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmeno.longtuong3q";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wlsg";
  public static final int VERSION_CODE = 1006022;
  public static final String VERSION_NAME = "1.6.22";
}
