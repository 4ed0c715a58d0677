package com.valvira.panda;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvira.panda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official2";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String CONF_SER = "official2";
  public static final String CHANNEL_NAME = "official2";
  public static final int AD_TYPE = 1;
}
