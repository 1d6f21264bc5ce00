package com.evlemex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
