package com.welsaza.tv;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.welsaza.tv";

  public static final String BUILD_TYPE = "release";

  public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";

  public static final String TRAKT_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID";

  public static final String TRAKT_CLIENT_SECRET = "YOUR_TRAKT_CLIENT_SECRET";

  public static final int[] OS_KEY = new int[]{0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0};

  public static final String DROPBOX_APP_KEY = "";

  public static final String DROPBOX_DEV_TOKEN = "''";

  public static final int VERSION_CODE = 17;

  public static final String VERSION_NAME = "1.6.3";
}
