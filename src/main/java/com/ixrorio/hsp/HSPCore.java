package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ResourceUtil;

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
	private final HSPServiceProperties mServiceProperties = new HSPServiceProperties();
	private final List<HSPBeforeLogoutListener> mBeforeLogoutListeners = new ArrayList<HSPBeforeLogoutListener>();
	private final List<HSPBeforeResetAccountListener> mBeforeResetAccountListeners = new ArrayList<HSPBeforeResetAccountListener>();

	public interface HSPLoginCB {
		void onLogin(HSPResult result, boolean isPlayable);
	}

	public interface HSPRequestMappingToAccountCB {
		void onIdpIDMap(HSPResult result);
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
