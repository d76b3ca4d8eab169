package com.youku.usercenter.passport;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the resources were compiled in debug or release mode. */
  public static final boolean DEBUG = false;
  /**
   * The application id is a unique identifier for your application. In the Android
   * ecosystem, application id's are specified using Java-style packages and
   * will usually mirror your source code package name. The ID is used by Android
   * tools, such as the Google Play store, and it must be unique across all packages
   * installed on the same device.
   */
  public static final String APPLICATION_ID = "com.youku.usercenter.passport";
  /**
   * The build type is typically what differentiates builds. A basic build type 
   * is to compile with debug information. A release build has special processing steps
   * that you need in order to release your app.
   */
  public static final String BUILD_TYPE = "release";
  /**
   * A product flavor must be one of the values specified when creating them
   * in android { productFlavors { ...} }
   */
  public static final String FLAVOR = "youku";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "2.1.9";
}
