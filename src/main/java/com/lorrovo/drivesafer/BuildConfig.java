package com.lorrovo.drivesafer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
