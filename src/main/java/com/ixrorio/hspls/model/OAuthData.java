package com.ixrorio.hspls.model;

/**
 * OAuth credentials of a login, copied field by field into HSPLSXDROAuthData_v1_004.
 */
public class OAuthData {
    /**
     * Field names match HSPLSXDROAuthData_v1_004 one for one, so add any new field to both. Any
     * field may be null.
     */
    public String oauthConsumerKey_;
    public String oauthNonce_;
    public String oauthSignature_;
    public String oauthSignatureMethod_;
    public String oauthTimestamp_;
    public String oauthToken_;
    public String oauthVerifier_;
    public String oauthVersion_;
    public String oauthConsumerKeySecret_;
    public String oauthTokenSecret_;
    public String oauthRefreshToken_;
    public String oauthTokenExpireTime_;
}
