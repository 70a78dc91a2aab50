package com.ixrorio.hspls;

/**
 * Result of one Silos call: the server's (or the connector's) code and text, and the call's data
 * (member number, login flag).
 */
public class HandleResponse {
    private int resultCode;
    private String resultString;
    /**
     * Null unless set. Its type depends on the call, such as a member number or a login flag.
     */
    private Object resultData;

    public HandleResponse() {
        // A fresh response means success with empty text until a caller records a failure.
        this(SilosConstants.ResultSuccess, "");
    }

    public HandleResponse(int resultCode, String resultString) {
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }
}
