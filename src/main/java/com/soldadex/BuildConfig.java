package com.soldadex;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
