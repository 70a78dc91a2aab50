package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.login.HSPSilosService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's profile client (a remote service): the profile of the logged-in
 * member, with its photo URL as the profile side holds it (sPhotoUrls by member number).
 */
public class HSPMyProfile {
	public static final int NOT_LOGGED_IN = 0x4002;
	public static final Map<Long, String> sPhotoUrls = new HashMap<Long, String>();

	private final long mMemberNo;
	private final String mNickname;

	public interface HSPLoadMyProfileCB {
		void onMyProfileLoad(HSPMyProfile profile, HSPResult result);
	}

	private HSPMyProfile(long memberNo, String nickname) {
		mMemberNo = memberNo;
		mNickname = nickname;
	}

	public static void loadMyProfile(HSPLoadMyProfileCB callback) {
		long memberNo = HSPSilosService.getMemberNo();
		if (memberNo <= 0) {
			callback.onMyProfileLoad(null, HSPResult.getResult("PROFILE", NOT_LOGGED_IN));
		} else {
			callback.onMyProfileLoad(new HSPMyProfile(memberNo, HSPSilosService.getMemberNickname()), HSPResult.getSuccessResult("PROFILE"));
		}
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public String getNickname() {
		return mNickname;
	}

	/** The same photo in either size here; null when the member has none. */
	public String getProfileImageURL(boolean small) {
		synchronized (sPhotoUrls) {
			return sPhotoUrls.get(mMemberNo);
		}
	}
}
