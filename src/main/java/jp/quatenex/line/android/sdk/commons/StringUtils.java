package jp.quatenex.line.android.sdk.commons;

public final class StringUtils {

    private StringUtils() {
    }

    /** null 또는 빈 문자열이면 true */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }
}
