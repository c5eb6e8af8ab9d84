package com.pritavan.ypp.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pritavan.ypp.sdk";
  public static final String BUILD_TYPE = "prod";
  public static final String YB_DB_BUILD_VERSION = "7.02";
}
