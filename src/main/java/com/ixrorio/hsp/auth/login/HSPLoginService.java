package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.mashup.HSPMashupService;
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
		// When the lock fails, nothing is started and the handler gets 4100 at once.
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

	public static void logout(HSPResHandler handler) {
		leave(handler, 0);
	}

	/** The server forgets this device: its next login is a new device's. */
	public static void resetDevice(HSPResHandler handler) {
		// Same path as logout, with the Silos reset in place of the logout.
		leave(handler, 1);
	}

	/** The saved auto-login data is cleared with the account. */
	public static void withdrawAccount(HSPResHandler handler) {
		leave(handler, 2);
	}

	/** Success while the login server has the member logged in, else 4105. */
	public static void checkLoginStatus(final HSPResHandler handler) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HandlerDelegator.delegateEventHolder(handler, null, HSPSilosService.checkLoggedIn()
						? HSPResult.getSuccessResult("LOGINSERVICE") : HSPResult.getResult("LOGINSERVICE", 4105));
			}
		});
	}

	/**
	 * The member leaves: the Mashup server is told while the member is still known, then the login
	 * server; the SDK is then as before its first login (INVALID when either side failed).
	 */
	private static void leave(final HSPResHandler handler, final int how) {
		// how: 0 logout, 1 resetDevice, any other value withdrawAccount.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				// The Mashup server goes first; its failure does not stop the login-server call.
				HSPResult mashup = HSPMashupService.logout();
				HSPResult result = how == 0 ? HSPSilosService.logout()
						: how == 1 ? HSPSilosService.resetDevice() : HSPSilosService.withdrawAccount();
				Log.d(TAG, "leave " + how + ": " + result + ", mashup " + mashup);
				// Either failure leaves the state INVALID, but the handler gets only the login
				// server's result, so a success can arrive while the state is INVALID.
				HSPInternalState.setCurrentState(result.isSuccess() && mashup.isSuccess()
						? HSPInternalState.HSP_STATE_INITIALIZED : HSPInternalState.HSP_STATE_INVALID);
				HandlerDelegator.delegateEventHolder(handler, null, result);
			}
		});
	}
}
