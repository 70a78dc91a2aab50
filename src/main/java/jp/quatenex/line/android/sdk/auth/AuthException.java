package jp.quatenex.line.android.sdk.auth;

/**
 * LINE 인증 오류
 */
public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Type {
        ILLEGAL_PARAMETER, UNKNOWN_ERROR
    }

    private final Type type;

    public AuthException(final Type type) {
        super(type.name());
        this.type = type;
    }

    public final Type getType() {
        return type;
    }
}
