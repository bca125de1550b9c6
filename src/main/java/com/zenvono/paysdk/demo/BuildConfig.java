package com.zenvono.paysdk.demo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daxianghuyu.msg.baidu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5360;
  public static final String VERSION_NAME = "5.3.6";
  public static final String GAME_BASE_URL = "https://h5game.paysdk.example/bridge/";
  public static final boolean LOAD_FROM_ASSETS = true;
  public static final String SDKDIR = "anfengdatabase";
}
