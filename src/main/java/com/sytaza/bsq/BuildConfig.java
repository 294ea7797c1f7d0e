package com.sytaza.bsq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytaza.bsq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
  public static final String ADS_APP_ID = "YOUR_ADS_APP_ID";
  public static final String ADS_SPLASH_ID = "YOUR_ADS_SPLASH_ID";
  public static final String ADS_FULL_ID = "YOUR_ADS_FULL_ID";
  public static final String ADS_REWARD_ID = "YOUR_ADS_REWARD_ID";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String CHANNEL = "normal";
}
