package com.lanvelor.chat.ui.lib;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
