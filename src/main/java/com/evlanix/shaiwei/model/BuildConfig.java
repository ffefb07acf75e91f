package com.evlanix.shaiwei.model;

public final class BuildConfig {
    public static final boolean DEBUG = true;

    public static final String HOST_NAME = "www.foodshare.example";
}
