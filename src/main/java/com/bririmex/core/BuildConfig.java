package com.bririmex.core;

final public class BuildConfig {
  public static final boolean IS_WINDOWS = false; // NOLINT
  public static final boolean DEBUG = false; // NOLINT
  public static final String APPLICATION_ID = "com.bririmex.core"; // NOLINT
  public static final String BUILD_TYPE = "release"; // NOLINT
  public static final String FLAVOR = "android"; // NOLINT
  public static final int VERSION_CODE = 100; // NOLINT
  public static final String VERSION_NAME = ""; // NOLINT
}
