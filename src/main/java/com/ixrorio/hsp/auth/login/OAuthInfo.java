package com.ixrorio.hsp.auth.login;

/**
 * 
 * OAuthInfo class. 
 *
 */
public final class OAuthInfo
{
    // OAuth User ID
    private final String mOAuthUserId;
    
    // OAuth provider ID
    private final int mOAuthProviderId;

    // constructor
    OAuthInfo(String oAuthUserId, int oAuthProviderId) {
        mOAuthUserId = oAuthUserId;
        mOAuthProviderId = oAuthProviderId;
    }

    /**
     * retrieve oauth user id of current user.
     */
    public String getUserId() {
        return mOAuthUserId;
    }

	/**
     * retrieve oauth provider id of current user.
     */
    public int getProviderId() {
        return mOAuthProviderId;
    }
}
