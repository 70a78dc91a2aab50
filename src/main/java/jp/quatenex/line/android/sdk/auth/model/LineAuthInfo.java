/*
 * Parses the query string of a login redirect URI into status, otpId and requestToken, then
 * derives an A2A login result and, when the outcome is not success or cancel, an AuthException
 * from them. The constructor reads each name=value pair first and only then calls
 * setResultAndException, so the result always reflects the final field values. If any step of
 * parsing throws, all three fields are cleared before deriving, which yields FAILURE with
 * ILLEGAL_PARAMETER. The getters expose the parsed and derived values, and setException lets a
 * caller replace the derived exception afterwards.
 */
package jp.quatenex.line.android.sdk.auth.model;

import android.net.Uri;
import android.util.Log;

import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.AuthException.Type;
import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask;
import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask.A2ALoginResult;
import jp.quatenex.line.android.sdk.commons.StringUtils;

public class LineAuthInfo {

    private String status;
    private String requestToken;
    private String otpId;
    private LineA2ALoginTask.A2ALoginResult a2aLoginResult;
    private AuthException exception;


    public LineAuthInfo(final Uri uri) {
        try {
            String query = uri.getQuery();
            // A null query makes split throw, and the catch below turns that into
            // ILLEGAL_PARAMETER. getQuery has already URL-decoded the whole query, and the values
            // get no further decoding.
            String[] nvSetArray = query.split("&");
            for (String nvSet : nvSetArray) {
                // A pair without '=' gives -1 here, so substring(0, -1) throws and the catch below
                // discards every field parsed so far, not just this pair.
                final int eqIndex = nvSet.indexOf("=");
                final String name = nvSet.substring(0, eqIndex);
                final String value;
                if (name == null) {
                    continue;
                } else if (nvSet.length() <= (eqIndex + 1)) {
                    value = null;
                } else {
                    value = nvSet.substring(eqIndex + 1);
                }

                // Names are matched exactly and other names are ignored; a repeated name keeps its
                // last value, so "status=0&status=1" leaves status "1".
                if (name.equals("status")) {
                    status = value;
                } else if (name.equals("otpId")) {
                    otpId = value;
                } else if (name.equals("requestToken")) {
                    requestToken = value;
                }
            }
            setResultAndException();
        } catch (final Exception e) {
            if (Log.isLoggable("LineSDK", Log.DEBUG)) {
                Log.d("LineSDK", "failed parse uri.", e);
            }
            // Clears values set before the failure, so a half-parsed query never counts as a
            // partial success.
            status = null;
            requestToken = null;
            otpId = null;
            setResultAndException();
        }
    }

    /**
     * Both status and otpId must pass StringUtils.isEmpty before status is read; requestToken is
     * not checked. Status "0" gives SUCCESS and "1" gives CANCEL, both with no exception; another
     * integer such as "2" gives UNKNOWN with UNKNOWN_ERROR; a non-numeric status such as "ok"
     * makes parseInt throw and gives FAILURE with ILLEGAL_PARAMETER.
     */
    private final void setResultAndException() {
        if (StringUtils.isEmpty(status) || StringUtils.isEmpty(otpId)) {
            a2aLoginResult = A2ALoginResult.FAILURE;
            exception = new AuthException(Type.ILLEGAL_PARAMETER);
            return;
        }

        try {
            switch (Integer.parseInt(status)) {
            case 0:
                a2aLoginResult = A2ALoginResult.SUCCESS;
                exception = null;
                break;
            case 1:
                a2aLoginResult = A2ALoginResult.CANCEL;
                exception = null;
                break;
            default:
                a2aLoginResult = A2ALoginResult.UNKNOWN;
                exception = new AuthException(Type.UNKNOWN_ERROR);
                break;
            }
        } catch (final Exception e) {
            a2aLoginResult = A2ALoginResult.FAILURE;
            exception = new AuthException(Type.ILLEGAL_PARAMETER);
        }
    }


    public final String getStatus() {
        return status;
    }

    public final String getRequestToken() {
        return requestToken;
    }

    public final String getOtpId() {
        return otpId;
    }

    public final A2ALoginResult getA2ALoginResult() {
        return a2aLoginResult;
    }

    public final AuthException getAuthException() {
        return exception;
    }

    /**
     * Replaces only the exception; the login result derived in the constructor stays as it was.
     */
    public final void setException(final AuthException exception) {
        this.exception = exception;
    }


    @Override
    public String toString() {
        // The exception is left out of this text.
        return "LineAuthInfo [a2aLoginResult=" + a2aLoginResult + ", status=" + status + ", otpId=" + otpId
                + ", requestToken=" + requestToken + "]";
    }

}
