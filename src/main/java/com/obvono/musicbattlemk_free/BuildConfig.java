package com.obvono.musicbattlemk_free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
