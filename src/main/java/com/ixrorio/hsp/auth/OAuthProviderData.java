package com.ixrorio.hsp.auth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fixed set of OAuth providers, looked up by name or numeric code; codes are not contiguous (3 is
 * unused).
 */
public final class OAuthProviderData {
	// Must be initialized before the provider constants, which register themselves here
	private static final Map<String, OAuthProviderData> sProviderMap = new HashMap<String, OAuthProviderData>();
	
	/** Twitter OAuth Provider */ 
	public static final OAuthProviderData TWITTER = new OAuthProviderData("twitter", 0);
	/** MIXI OAuth Provider */ 
	public static final OAuthProviderData MIXI = new OAuthProviderData("mixi", 1);
	/** Facebook OAuth Provider */ 
	public static final OAuthProviderData FACEBOOK = new OAuthProviderData("facebook", 2);
	/** Google OAuth Provider */ 
	public static final OAuthProviderData GOOGLE = new OAuthProviderData("google", 4);
	/** Ixrorio OAuth Provider */ 
	public static final OAuthProviderData IXRORIO = new OAuthProviderData("ixrorio", 5);
	/** Naver OAuth Provider */ 
	public static final OAuthProviderData NAVER = new OAuthProviderData("naver", 6);
	/** Line OAuth Provider */ 
	public static final OAuthProviderData LINE = new OAuthProviderData("line", 7);
	/** Kakao OAuth Provider */ 
	public static final OAuthProviderData KAKAO = new OAuthProviderData("kakao", 8);
	
	private final String mName;
	private final int mCode;
	
	/**
	 * Names are stored lower-cased, so lookups by name are case-insensitive and a later provider
	 * with the same name replaces the earlier map entry.
	 */
	private OAuthProviderData(final String name, int code) {
		mName = name.toLowerCase();
		mCode = code;
		sProviderMap.put(mName, this);
	}
	
	/**
	 * Provider name에 해당하는 OAuthProviderData 객체를 반환한다. 해당되는 객체가 없다면 null을 반환한다.
	 * @param name 소셜 OAuth provider 이름 
	 * @return 정해진 {@link com.ixrorio.hsp.auth.OAuthProviderData} 객체
	 * @see com.ixrorio.hsp.auth.OAuthProviderData#getOAuthProvider(int)
	 */
	public static OAuthProviderData getOAuthProvider(final String name) {
		// A null name returns null rather than throwing on toLowerCase.
		if(name == null) {
			return null;
		}
		
		synchronized (sProviderMap) {
			return sProviderMap.get(name.toLowerCase());
		}
	}
	
	/**
	 * Provider code에 해당하는 OAuthProviderData 객체를 반환한다. 해당되는 객체가 없다면 null을 반환한다.
	 * @param code 소셜 OAuth provider 코드
	 * @return 정해진 {@link com.ixrorio.hsp.auth.OAuthProviderData} 객체
	 * @see com.ixrorio.hsp.auth.OAuthProviderData#getOAuthProvider(String)
	 */
	public static OAuthProviderData getOAuthProvider(int code) {
		// Linear scan over all providers; if two shared a code, whichever the HashMap yields first
		// would be returned.
		synchronized (sProviderMap) {
			final Iterator<OAuthProviderData> it = sProviderMap.values().iterator();
			
			OAuthProviderData providerData;
			while (it.hasNext()) {
				providerData = it.next();
				if (providerData.getCode() == code) {
					return providerData;
				}
			}
		}
		return null;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getCode() {
		return mCode;
	}

}
