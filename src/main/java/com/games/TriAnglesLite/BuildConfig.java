package com.games.TriAnglesLite;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.games.TriAnglesLite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 331;
  public static final String VERSION_NAME = "3.3.1";
  public static final boolean IS_PRO = false;
}
