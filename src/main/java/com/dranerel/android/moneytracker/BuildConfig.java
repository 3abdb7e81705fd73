package com.dranerel.android.moneytracker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
