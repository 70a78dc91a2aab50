package com.ixrorio.hsp.core;

import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.util.Log;

/**
 * Sets the SDK up for the game's service once the launching server has first answered.
 */
public final class HSPInitializer {
	private static final String TAG = "HSPInitializer";

	private HSPInitializer() {
	}

	/**
	 * Runs after the launching server has answered, because the service domain comes from its
	 * info. Any domain other than LINE ends with no login service.
	 */
	public static void lncInitialize() {
		Log.d(TAG, "lncInitialize");
		// The login service of the game's service domain; LineLoginService registers itself.
		if (HSPServiceDomain.isLineGame()) {
			new LineLoginService();
		} else {
			Log.e(TAG, "no login service for this service domain");
		}
	}
}
