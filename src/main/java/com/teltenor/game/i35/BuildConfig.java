package com.teltenor.game.i35;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
