package com.ixrorio.hsp;

/**
 * Result of an SDK operation: the domain that produced it, its code and an optional detail. Code 0
 * is success; 1 (success, and the session was logged out) counts as success too.
 */
public class HSPResult {
	private final String mDomain;
	private final int mCode;
	private final String mDetail;

	private HSPResult(String domain, int code, String detail) {
		mDomain = domain;
		mCode = code;
		mDetail = detail;
	}

	public static HSPResult getSuccessResult(String domain) {
		return new HSPResult(domain, 0, null);
	}

	public static HSPResult getResult(String domain, int code) {
		return new HSPResult(domain, code, null);
	}

	public static HSPResult getResult(String domain, int code, String detail) {
		return new HSPResult(domain, code, detail);
	}

	public boolean isSuccess() {
		// Code 1 is a success too, so test isSuccess rather than getCode() == 0.
		return mCode == 0 || mCode == 1;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		// The code prints in hex: 4100 shows as 0x1004.
		return "HSPResult[" + mDomain + ", 0x" + Integer.toHexString(mCode) + (mDetail != null ? ", " + mDetail : "") + "]";
	}
}
