package jp.quatenex.line.android.sdk.auth.bo;

import android.content.Intent;

import jp.quatenex.line.android.sdk.auth.LoginListener;

/**
 * LoginListener 통지 유틸리티 (listener가 없으면 아무것도 하지 않는다)
 */
final class LoginListenerHelper {

    private LoginListenerHelper() {
    }

    static void notifyPreStartLine(final LoginListener listener, final Intent intent) {
        if (listener != null) {
            listener.onPreStartLine(intent);
        }
    }

    static void notifyPostStartLine(final LoginListener listener) {
        if (listener != null) {
            listener.onPostStartLine();
        }
    }
}
