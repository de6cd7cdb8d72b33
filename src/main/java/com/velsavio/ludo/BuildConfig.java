package com.velsavio.ludo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.velsavio.ludo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final int VERSION_CODE = 128;
    public static final String VERSION_NAME = "8.2.1";
    public static final String NATIVE_LIBRARY_NAME = "game-LUDO-GooglePlay-Gold-Release-Module-128";
}
