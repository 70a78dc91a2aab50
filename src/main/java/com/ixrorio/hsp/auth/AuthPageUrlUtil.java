/*
 * Builds the login server's web page URLs (welcome, login, device mapping, identity) by appending
 * query parameters to the address from LncInfoManager. Each builder returns null when that address
 * is empty. The welcome, login and identity pages add an id parameter from getLastLoginId only
 * when a previous login exists. Every built URL is written to the debug log.
 */
package com.ixrorio.hsp.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

/**
 * @hide
 */
public final class AuthPageUrlUtil {

	private static final String TAG = "AuthPageUrlUtil";
	
	private AuthPageUrlUtil() {
		
	}
	
	// Welcome page URL; null when no login server is known
	public static String getWelcomePageUrl() {
		if (TextUtils.isEmpty(LncInfoManager.getLoginServerUrl())) {
			return null;
		}
		String url = LncInfoManager.getLoginServerUrl() + "/hsp/welcome.nhn?gid=" + HSPCore.getInstance().getGameID();
		// Null when there is no previous login, in which case the id parameter is left out
		// entirely rather than sent empty.
		String hid = getLastLoginId();
		
		if (!StringUtil.isEmpty(hid)) {
			url += "&id=" + hid;
		}
		
		Log.d(TAG, "getWelcomePageUrl: " + url);
		return url;
	}

	// Login page URL; null when no login server is known
	public static String getLoginPageUrl() {
		if (TextUtils.isEmpty(LncInfoManager.getLoginServerUrl())) {
			return null;
		}
		String url = LncInfoManager.getLoginServerUrl() + "/hsp/login.nhn?gid=" + HSPCore.getInstance().getGameID();
		String hid = getLastLoginId();
		if (!StringUtil.isEmpty(hid)) {
			url += "&id=" + hid;
		}
		// Appended on every call after the optional id, so the query order is gid, then id if
		// present, then readonly.
		url += "&readonly=N";

		Log.d(TAG, "getLoginPageUrl: " + url);
		return url;
	}

	// Mapping Device page URL; null when no login server is known
	public static String getMappingPageUrl(final String nickName) {
		String url = null;
		String loginServerUrl = LncInfoManager.getLoginServerUrl();
		if (!TextUtils.isEmpty(loginServerUrl)) {
			// nickName must be non-null once a login server is set, since getBytes is called on
			// it; NO_WRAP keeps line breaks out of the encoded value.
			String base64NickName = Base64.encodeToString(nickName.getBytes(), Base64.NO_WRAP);
			Log.d(TAG,"Nickname : " + nickName);
			// The Base64 text is URL-encoded because Base64 output can contain +, / and =, which
			// would otherwise be read as query syntax.
			url = loginServerUrl + "/hsp/mappingDeviceToHID.nhn?gbnUI=2012&malias=" + StringUtil.getUrlEncodedString(base64NickName) + "&gid=" + StringUtil.getUrlEncodedString(HSPCore.getInstance().getGameID());
			Log.d(TAG, "getMappingPageUrl: " + url);
		}
		return url;
	}
	
	// Identity page URL; null when no login server is known
	public static String getAuthIndentityPageUrl() {
		if (TextUtils.isEmpty(LncInfoManager.getLoginServerUrl())) {
			return null;
		}
		// Unlike the other pages, no gid is sent; m=loginform starts the query so the id can
		// follow with &.
		String url = LncInfoManager.getLoginServerUrl() + "/hsp/authIdentity.nhn?m=loginform";
		String hid = getLastLoginId();
		
		if (!StringUtil.isEmpty(hid)) {
			url += "&id=" + hid;
		}
		
		Log.d(TAG, "getAuthIndentityPage: " + url);
		
		return url;
	}
	
	private static String getLastLoginId() {
		String hid = null;
		// The raw ID is Base64-encoded and then URL-encoded, so callers append the result directly
		// after "&id=".
		String lastLoginId = HSPLoginService.getLastLoginId();
		if (TextUtils.isEmpty(lastLoginId) == false) {
			String base64LastLoginId = Base64.encodeToString(lastLoginId.getBytes(), Base64.NO_WRAP);
			hid = StringUtil.getUrlEncodedString(base64LastLoginId);
		}
		return hid;
	}

}
