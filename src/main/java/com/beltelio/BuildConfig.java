package com.beltelio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.beltelio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.2.75";
  public static final Integer MAX_COUNT = 12;
  public static final Integer MID_COUNT = 6;
  public static final Integer MIN_COUNT = 2;
}
