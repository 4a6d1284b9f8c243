package com.telmedor.tdtjs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
