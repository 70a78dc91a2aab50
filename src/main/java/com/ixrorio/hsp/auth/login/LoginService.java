/*
 * Defines the base login API around one process-wide LoginService instance, which a subclass
 * registers through setLoginService and callers fetch through getLoginService. Subclasses must
 * supply appLogin, login and getUserId. The two-argument appLogin and appMapping both go to the
 * abstract appLogin with LOGIN or MAPPING. Unless overridden, mappingToAccount, logout and
 * resetAccount return the "SERVICEDOMAIN" result 4109, waitLoginResult does nothing, and
 * getIdpData returns null.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;

/**
 * Game client can login to the HSP server through this service.
 */
public abstract class LoginService {

	/**
	 * Static, with no synchronization. getLoginService returns null until a subclass calls
	 * setLoginService, and a later call replaces the earlier instance.
	 */
	private static LoginService loginService;

	/**
	 * The lock is static and so shared by every instance, while isLoginProcessing belongs to each
	 * instance. This class only reads the flag, through isLoginProcessing().
	 */
	protected static Object lock = new Object();
	protected boolean isLoginProcessing = false;

	protected static void setLoginService(LoginService service) {
		loginService = service;
	}

	public static LoginService getLoginService() {
		return loginService;
	}

	/**
	 * Auth type used in {@link #appLogin(Activity, HSPAuthType, HSPResHandler)}
	 */
	public static enum HSPAuthType {
		LOGIN , MAPPING
	}

	/**
	 * to manage auth info of IDP to send to server.
	 */
	public static class IdpData {
		/**
		 * Fields start at -1 and empty strings rather than null, so the getters and toString give
		 * non-null text until a caller assigns null.
		 */
		public int resultCode = -1;
		public String userId = "";
		public String nickname = "";
		public String profileImageUrl = "";
		public String clientId = "";
		public String accessToken = "";

		public int getResultCode() {
			return this.resultCode;
		}

		public String getUserId() {
			return this.userId;
		}

		public String getNickname() {
			return this.nickname;
		}

		public String getProfileImageUrl() {
			return this.profileImageUrl;
		}

		public String getClientId() {
			return this.clientId;
		}

		public String getAccessToken() {
			return this.accessToken;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// The output includes the access token.
			sb.append("resultCode=").append(this.resultCode).append(",userId=").append(this.userId).append(",nickname=")
					.append(this.nickname).append(",profileImageUrl=").append(this.profileImageUrl)
					.append(",clientId=").append(this.clientId).append(",accessToken=").append(this.accessToken);
			return sb.toString();
		}
	}

	public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler handler);

	public void appLogin(Activity activity, HSPResHandler handler) {
		this.appLogin(activity, HSPAuthType.LOGIN, handler);
	}

	public void appMapping(Activity activity, HSPResHandler handler) {
		this.appLogin(activity, HSPAuthType.MAPPING, handler);
	}

	public HSPResult mappingToAccount() {
		return HSPResult.getResult("SERVICEDOMAIN", 4109);
	}
	
	public HSPResult logout() {
		return HSPResult.getResult("SERVICEDOMAIN", 4109);
	}
	
	public HSPResult resetAccount() {
		return HSPResult.getResult("SERVICEDOMAIN", 4109);
	}

	public boolean isLoginProcessing() {
		return this.isLoginProcessing;
	}

	public void waitLoginResult() {
	}

	public abstract String getUserId();

	public abstract HSPResult login(Activity activity, boolean isManualLogin);
	
	public IdpData getIdpData() {
		return null;
	}
}
