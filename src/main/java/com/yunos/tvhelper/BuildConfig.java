package com.yunos.tvhelper;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taobao.motou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2100103403;
  public static final String VERSION_NAME = "1.3.4(2100103403)";
  // Fields from build type: release
  public static final boolean DEBUG_MODE = false;
  public static final int APP_ENV = 3;
  public static final int TVH_SERVER_VER = 500100;
}
