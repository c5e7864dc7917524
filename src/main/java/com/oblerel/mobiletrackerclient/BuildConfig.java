package com.oblerel.mobiletrackerclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
