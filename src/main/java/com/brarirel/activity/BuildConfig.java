package com.brarirel.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
