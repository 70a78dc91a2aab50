package jp.quatenex.line.android.sdk.auth.bo;

/**
 * LINE 앱 간(app-to-app) 로그인
 */
public final class LineA2ALoginTask {

    /** LINE에서 돌아온 앱 간 로그인의 결과 */
    public enum A2ALoginResult {
        SUCCESS, CANCEL, FAILURE, UNKNOWN
    }

    private LineA2ALoginTask() {
    }
}
