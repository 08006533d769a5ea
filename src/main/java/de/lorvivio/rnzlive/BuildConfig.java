package de.lorvivio.rnzlive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "de.lorvivio.rnzlive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normalStationary";
  public static final int VERSION_CODE = 1802131505;
  public static final String VERSION_NAME = "2023.8.41";
  // Field from product flavor: normal
  public static final String FLAVOR_version = "normal";
  // Field from product flavor: stationary
  public static final String FLAVOR_upload = "stationary";
}
