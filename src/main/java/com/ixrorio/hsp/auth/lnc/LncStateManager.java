package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Tells whether the launching state lets the game log in, and shows the state's alert when the
 * service does not run normally.
 */
public class LncStateManager {
	private static final String TAG = "LncStateManager";
	/** The states with an alert, in the order of their result codes 0x2001.. */
	static final List<String> STATES = Arrays.asList("01", "02", "03", "04", "08", "10", "20", "91", "92", "98", "99");

	/** 0 for the normal state, else 0x2001 + the state's place in STATES. */
	public static int getResultCode(String state) {
		int index = STATES.indexOf(state);
		// For example "08" is at place 4, giving 0x2005; "00" or an unknown state gives 0.
		return index < 0 ? 0 : 0x2001 + index;
	}

	public boolean checkLncState(Activity activity) {
		String state = LncInfoManager.getState();
		Log.d(TAG, "state: " + state + " loginable: " + LncInfoManager.isLoginable());
		// A state outside STATES shows no alert.
		if (STATES.contains(state)) {
			String name = "hsp.lnc.status.alert." + state;
			// Only state "10" has two texts, chosen by the playable flag.
			if ("10".equals(state)) {
				name += LncInfoManager.isPlayable() ? ".playable" : ".not.playable";
			}
			String message = ResourceUtil.getString(name);
			if (LncInfoManager.getStateMessage() != null) {
				message += "\n" + LncInfoManager.getStateMessage();
			}
			LncAlert.showAndWait(activity, ResourceUtil.getString("hsp.common.alert.title"), message);
		}
		// The alert does not decide: only loginable does, read after the user has closed the
		// alert.
		return LncInfoManager.isLoginable();
	}
}
