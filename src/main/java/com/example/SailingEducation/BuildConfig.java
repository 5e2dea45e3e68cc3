package com.example.SailingEducation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.SailingEducation";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2830";
  public static final int VERSION_CODE = 6;
}
