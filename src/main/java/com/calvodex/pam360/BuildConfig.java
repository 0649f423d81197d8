package com.calvodex.pam360;

/** The build's facts that the app reads; the version matches src/main/AndroidManifest.xml. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calvodex.pam360";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
