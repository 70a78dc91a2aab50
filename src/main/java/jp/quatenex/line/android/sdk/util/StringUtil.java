package jp.quatenex.line.android.sdk.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** strings.xml 텍스트의 "\n" 표기를 Android 리소스처럼 실제 줄바꿈으로 바꾼다 */
    public static String toNewLineProperty(final String str) {
        // Only the two-character backslash-n sequence is replaced. A null str throws
        // NullPointerException.
        return str.replace("\\n", "\n");
    }
}
