package jp.quatenex.SJLGHB2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
