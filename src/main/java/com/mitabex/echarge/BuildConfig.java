package com.mitabex.echarge;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mitabex.echarge";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 12305;
    public static final String VERSION_NAME = "1.23.5";
}
