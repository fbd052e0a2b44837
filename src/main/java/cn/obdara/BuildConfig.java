package cn.obdara;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
