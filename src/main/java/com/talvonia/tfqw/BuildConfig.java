package com.talvonia.tfqw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
