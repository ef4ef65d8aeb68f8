package com.ralrilia.cooking.madness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrilia.cooking.madness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hykb";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "1.139.0";
  public static final String FullVersionName = "no version";
}
