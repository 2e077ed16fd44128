package com.briteria.shop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briteria.shop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mi";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0.1";
  public static final boolean RELEASE_ONLINE = true;
}
