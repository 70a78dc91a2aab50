/*
 * Holds a channel ID and secret read from a parsed JSON map under the keys channelId and
 * channelSecret; instances come only from createIntance.
 */
package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.util.Log;

import java.util.Map;

public class LncIdpInfo {
	private static final String TAG = "LncIdpInfo";
	
	private final String id;
	private final String secret;
	@SuppressWarnings("unused")
	private String reserved;
	
	private LncIdpInfo(Map<String, Object> jsonMap) {
		id = (String)jsonMap.get("channelId");
		secret = (String)jsonMap.get("channelSecret");
	}
	
	/**
	 * Construction errors, such as a null map or a non-String value, are logged and returned as
	 * null.
	 */
	static LncIdpInfo createIntance(Map<String, Object> jsonMap) {
		try {
			return new LncIdpInfo(jsonMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return null;
	}
	
	public String getId() {
		return id;
	}
	
	public String getSecret() {
		return secret;
	}
}
