package com.belnetor.ai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnetor.ai";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 230;
  public static final String VERSION_NAME = "1.1.30";
  public static final String UTSVersion = "31393143343934";
  public static final String OAK = "YOUR_APP_KEY";
}
