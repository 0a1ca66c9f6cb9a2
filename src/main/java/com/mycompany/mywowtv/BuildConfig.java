package com.mycompany.mywowtv;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mycompany.mywowtv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wowtv";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.0.16";
    public static final String APP_ID = "wowtv";
    public static final String APP_URL = "http://ver.streamapp.example/apps/";
    public static final String APP_IMG_URL = "http://ver.streamapp.example/apps/Images/";
    public static final boolean DEBUG = false;
}
