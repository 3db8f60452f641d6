package com.teldavik.qmxxlcwb.by.zimon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
