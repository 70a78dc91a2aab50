package com.ixrorio.hsp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the HSP SDK for one game: its number, id and version, its configuration, and the
 * observers of logout and account reset. While the game's activity is paused its member is offline
 * on the Mashup server.
 */
public class HSPCore {
	/**
	 * Set once by createInstance and never cleared.
	 */
	private static HSPCore sInstance = null;

	private final Activity mActivity;
	private final int mGameNo;
	private final String mGameId;
	private final String mGameVersion;
	private final HSPConfiguration mConfiguration;
	private final HSPServiceProperties mServiceProperties = new HSPServiceProperties();
	private final List<HSPBeforeLogoutListener> mBeforeLogoutListeners = new ArrayList<HSPBeforeLogoutListener>();
	private final List<HSPBeforeResetAccountListener> mBeforeResetAccountListeners = new ArrayList<HSPBeforeResetAccountListener>();

	public interface HSPLoginCB {
		void onLogin(HSPResult result, boolean isPlayable);
	}

	public interface HSPRequestMappingToAccountCB {
		void onIdpIDMap(HSPResult result);
	}

	/** Result of logout, resetAccount and withdrawAccount. */
	public interface HSPAccountCB {
		void onAccount(HSPResult result);
	}

	public interface HSPCheckLoginStatusCB {
		void onCheckLoginStatus(boolean isLoggedIn);
	}

	public interface HSPBeforeLogoutListener {
		void onBeforeLogout();
	}

	public interface HSPBeforeResetAccountListener {
		void onBeforeResetAccount();
	}

	private HSPCore(Activity activity, int gameNo, String gameId, String gameVersion) {
		mActivity = activity;
		mGameNo = gameNo;
		mGameId = gameId;
		mGameVersion = gameVersion;
		mConfiguration = new HSPConfiguration(activity);
		ResourceUtil.initialize(activity);
		// These callbacks hear every activity of the application, so each one checks that the
		// activity is mActivity.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPaused(Activity paused) {
				if (paused == mActivity) {
					suspend();
				}
			}

			@Override
			public void onActivityResumed(Activity resumed) {
				// Only a member that suspend took offline is brought back here; any other state
				// starts no login on resume.
				if (resumed == mActivity && HSPInternalState.getCurrentState() == HSPInternalState.HSP_STATE_MASHUP_OFFLINE) {
					// the login finds the member offline and only brings it online again (no view)
					HSPLoginService.login(mActivity, false, null);
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle b) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** The game went to the background: an online member goes offline on the Mashup server. */
	private static void suspend() {
		// Runs on the pool so the Mashup call stays off the UI thread, where lifecycle callbacks
		// arrive.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				// A pause while the member is not online leaves the state as it is.
				if (HSPInternalState.isOnline()) {
					HSPMashupService.suspend();
					HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_MASHUP_OFFLINE);
				}
			}
		});
	}

	/** Null until createInstance. */
	public static HSPCore getInstance() {
		return sInstance;
	}

	/**
	 * Always returns true; a second call keeps the first instance and ignores its arguments.
	 */
	public static synchronized boolean createInstance(Activity activity, int gameNo, String gameId, String gameVersion) {
		if (sInstance == null) {
			sInstance = new HSPCore(activity, gameNo, gameId, gameVersion);
		}
		return true;
	}

	public int getGameNo() {
		return mGameNo;
	}

	public String getGameID() {
		return mGameId;
	}

	public String getGameVersion() {
		return mGameVersion;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	public HSPServiceProperties getServiceProperties() {
		return mServiceProperties;
	}

	/** -1 while no member is logged in. */
	public long getMemberNo() {
		return HSPSilosService.getMemberNo();
	}

	/** The session ticket of the logged-in member, "" before login. */
	public String getTicket() {
		return HSPSilosService.getSessionAuthData();
	}

	/** Logs in; the callback runs on the UI thread with the result. */
	public void login(Activity activity, boolean isManualLogin, final HSPLoginCB callback) {
		// callback is called without a null check; isPlayable is read when the result arrives,
		// from the launching answer current then.
		HSPLoginService.login(activity, isManualLogin, new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				callback.onLogin(result, LncInfoManager.isPlayable());
			}
		});
	}

	/** Maps the logged-in member to its identity provider's account (LINE). */
	public void requestMappingToAccount(final HSPRequestMappingToAccountCB callback) {
		HSPLoginService.requestMappingToAccount(new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				callback.onIdpIDMap(result);
			}
		});
	}

	/** Logs the member out; the before-logout listeners hear of it first. */
	public void logout(HSPAccountCB callback) {
		// Listeners run on the caller's thread and finish before the logout is started.
		for (HSPBeforeLogoutListener listener : listeners(mBeforeLogoutListeners)) {
			listener.onBeforeLogout();
		}
		HSPLoginService.logout(handler(callback));
	}

	/** Resets this device's account (the next login is a new device's); the before-reset listeners hear of it first. */
	public void resetAccount(HSPAccountCB callback) {
		// Same order as logout: every listener returns before the device is reset.
		for (HSPBeforeResetAccountListener listener : listeners(mBeforeResetAccountListeners)) {
			listener.onBeforeResetAccount();
		}
		HSPLoginService.resetDevice(handler(callback));
	}

	/** Withdraws the member's account; the saved auto-login data goes with it. */
	public void withdrawAccount(HSPAccountCB callback) {
		HSPLoginService.withdrawAccount(handler(callback));
	}

	/** Asks the login server whether the member is still logged in. */
	public void checkLoginStatus(final HSPCheckLoginStatusCB callback) {
		HSPLoginService.checkLoginStatus(new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				callback.onCheckLoginStatus(result.isSuccess());
			}
		});
	}

	/**
	 * Shared by logout, resetAccount and withdrawAccount; callback must not be null.
	 */
	private static HSPResHandler handler(final HSPAccountCB callback) {
		return new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				callback.onAccount(result);
			}
		};
	}

	/** A copy, so a listener may remove itself while it is told. */
	private synchronized <T> List<T> listeners(List<T> listeners) {
		// Synchronized on this, like add and remove, so the copy never sees a half-done change.
		return new ArrayList<T>(listeners);
	}

	public synchronized void addBeforeLogoutListener(HSPBeforeLogoutListener listener) {
		mBeforeLogoutListeners.add(listener);
	}

	public synchronized void removeBeforeLogoutListener(HSPBeforeLogoutListener listener) {
		mBeforeLogoutListeners.remove(listener);
	}

	public synchronized void addBeforeResetAccountListener(HSPBeforeResetAccountListener listener) {
		mBeforeResetAccountListeners.add(listener);
	}

	public synchronized void removeBeforeResetAccountListener(HSPBeforeResetAccountListener listener) {
		mBeforeResetAccountListeners.remove(listener);
	}
}
