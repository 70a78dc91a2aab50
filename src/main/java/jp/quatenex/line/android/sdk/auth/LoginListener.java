package jp.quatenex.line.android.sdk.auth;

import android.content.Intent;

/**
 * LINE 로그인 진행을 통지받는 listener
 */
public interface LoginListener {

    /** LINE을 실행하기 직전, 실행할 intent와 함께 */
    void onPreStartLine(Intent intent);

    /** LINE 실행 시도 직후 (실패한 경우에도) */
    void onPostStartLine();
}
