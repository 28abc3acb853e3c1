package com.beltetro.pelvania;

/**
 * Automatically generated file - DO NOT MODIFY.
 * Used to expose build-time settings and metadata (e.g. BuildConfig.DEBUG)
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.beltetro.pelvania";

  public static final String BUILD_TYPE = "release";

  public static final long VERSION_CODE = 1;

  public static final String VERSION_NAME = "2.3.23";
}
