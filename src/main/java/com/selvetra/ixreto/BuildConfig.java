package com.selvetra.ixreto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalsavel.hr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 2002150;
  public static final String VERSION_NAME = "2.2.15.111";
  public static final boolean TEST_ENV = false;
  public static final int LOG_LEVEL = 5;
}
