package com.ixrorio.hsp.line;

/**
 * Stand-in (see HSPLine): one LINE friend of the logged-in member.
 */
public class HSPLineProfile {
	private final String mMid;
	private final long mMemberNo;
	private final String mDisplayName;
	private final String mPhotoUrl;

	public HSPLineProfile(String mid, long memberNo, String displayName, String photoUrl) {
		mMid = mid;
		mMemberNo = memberNo;
		mDisplayName = displayName;
		mPhotoUrl = photoUrl;
	}

	public String getMid() {
		return mMid;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	/** The photo URL (or a JSON value holding it); the small form is the same photo here. */
	public String getPhotoUrl(boolean small) {
		return mPhotoUrl;
	}
}
