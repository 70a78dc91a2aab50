package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.Log;

/**
 * The SDK's way into the login: HSPCore's account calls run here, off the UI thread, and each
 * reports its one result to its handler.
 */
public final class HSPLoginService {
	private static final String TAG = "HSPLoginService";

	private HSPLoginService() {
	}

	/**
	 * Locks the internal state and runs the login chain; a login while another one runs fails at
	 * once with 4100.
	 */
	public static void login(Activity activity, boolean isManualLogin, HSPResHandler handler) {
		if (!HSPInternalState.lock()) {
			Log.w(TAG, "login is already in progress");
			HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("LOGINSERVICE", 4100));
			return;
		}
		HSPThreadPoolManager.execute(new LoginExecutor(activity, isManualLogin, handler));
	}

	public static String getLastLoginId() {
		return HSPSilosService.getLastLoginId();
	}

	/** A device login; its result also releases a login waiting on an auth view. */
	public static HSPResult deviceLogin() {
		return HSPSilosService.deviceLogin();
	}

	public static void requestMappingToAccount(final HSPResHandler handler) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HandlerDelegator.delegateEventHolder(handler, null, HSPSilosService.mappingToAccount());
			}
		});
	}
}
