package com.Meldavia.ProLock;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
