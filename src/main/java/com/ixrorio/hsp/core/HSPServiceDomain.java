package com.ixrorio.hsp.core;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/**
 * The service the game belongs to, as the launching server names it.
 */
public final class HSPServiceDomain {
	private HSPServiceDomain() {
	}

	private static boolean is(String domain) {
		// The constant is the receiver, so a missing domain gives false instead of throwing. Case
		// is ignored, so "line" matches.
		return domain.equalsIgnoreCase(LncInfoManager.getServiceDomain());
	}

	public static boolean isLineGame() {
		return is("LINE");
	}

	public static boolean isKakaoGame() {
		return is("KAKAO");
	}

	public static boolean isGBGame() {
		return is("GB");
	}
}
