package com.ixrorio.hsp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the HSP SDK for one game: its number, id and version, its configuration, and the
 * observers of logout and account reset.
 */
public class HSPCore {
	private static HSPCore sInstance = null;

	private final Activity mActivity;
	private final int mGameNo;
	private final String mGameId;
	private final String mGameVersion;
	private final HSPConfiguration mConfiguration;
	private final List<HSPBeforeLogoutListener> mBeforeLogoutListeners = new ArrayList<HSPBeforeLogoutListener>();
	private final List<HSPBeforeResetAccountListener> mBeforeResetAccountListeners = new ArrayList<HSPBeforeResetAccountListener>();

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
	}

	/** Null until createInstance. */
	public static HSPCore getInstance() {
		return sInstance;
	}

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
