package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.lnc.LncStateManager;
import com.ixrorio.hsp.core.HSPResHandler;

/**
 * The game's service as the launching server describes it: its servers and its launching state.
 */
public class HSPServiceProperties {

	public interface HSPLoadServicePropertiesCB {
		void onServicePropertiesLoad(HSPResult result);
	}

	public enum HSPServerName {
		/**
		 * The key is the name under serverInfos in the launching answer.
		 */
		HSP_SERVERNAME_GAMESVR("GAMESVR");

		private final String mKey;

		HSPServerName(String key) {
			mKey = key;
		}
	}

	public static class HSPLaunchingState {
		private final String mState;

		/**
		 * Keeps the state read at getLaunchingState; a later load does not change this object.
		 */
		HSPLaunchingState(String state) {
			mState = state;
		}

		/** 0 when the service runs normally, else 0x2001.. by state. */
		public int getResultCode() {
			// A state outside LncStateManager.STATES, "00" included, gives 0.
			return LncStateManager.getResultCode(mState);
		}
	}

	/** Asks the launching server again; the callback runs on the UI thread. */
	public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
		HSPLaunchingService.loadLaunchingInfo(new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				callback.onServicePropertiesLoad(result);
			}
		});
	}

	/** Null when the launching server handed out no such server. */
	public String getServerAddress(HSPServerName name) {
		return LncInfoManager.getServerAddress(name.mKey);
	}

	public HSPLaunchingState getLaunchingState() {
		// Reads the answer loaded at this moment; before any load the state is "00".
		return new HSPLaunchingState(LncInfoManager.getState());
	}
}
