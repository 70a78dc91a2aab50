package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * Shows the notices of the launching server's answer, one after the other.
 */
public class LncNoticeManager {
	private static final String TAG = "LncNoticeManager";

	public void showLncNoticeDialog(Activity activity) {
		// Each alert blocks until it is closed, so this must run off the UI thread.
		for (Map<String, Object> notice : LncInfoManager.getNotices()) {
			Log.d(TAG, "notice: " + notice);
			LncAlert.showAndWait(activity, (String) notice.get("title"), (String) notice.get("message"));
		}
	}
}
