/*
 * Runs one login as a queue of commands and reports a single HSPResult to the handler. The current
 * HSPInternalState picks the starting commands. Each command returns null to let the queue go on,
 * or a result to stop it. Some commands append follow-up commands to the shared list, so a path
 * such as launching info, then Silos login, then Mashup login unfolds one step at a time. Commands
 * also set mServiceUnavailable, and after the loop that flag decides whether a failure leaves the
 * state UNAVAILABLE or INVALID. Neither the list nor the flag is ever reset.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.litmus.LitmusService;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

final class LoginExecutor implements Runnable {
	private static final String TAG = "LoginExecutor";
	/**
	 * Work queue that run() consumes from the front. Commands append to it while run() is still
	 * looping, which is why it is a field shared with the inner classes and not a local variable.
	 */
	private final List<Command> mCommandList = new ArrayList<Command>();
	
	private final Activity mActivity;
	private final boolean mManualLogin;
	private final HSPResHandler mHandler;
	/**
	 * Set to true only by GetLncInfoCommand: when launching info can't be fetched, when the
	 * launching server refuses login, or when Litmus detects something. run() reads it once, after
	 * the loop.
	 */
	private boolean mServiceUnavailable;
	
	public LoginExecutor(Activity activity, boolean isManualLogin, HSPResHandler handler) {
		mActivity = activity;
		mManualLogin = isManualLogin;
		mHandler = handler;
		mServiceUnavailable = false;
	}
	
	@Override
	public void run() {
		HSPInternalState state = HSPInternalState.getCurrentState();
		Log.d(TAG, "LoginExecutor: state = " +  state + " manual login: " + mManualLogin);

		// With launching info already online, only Silos login is queued. Otherwise launching info
		// is fetched first, and the second command depends on how far an earlier login got:
		// MASHUP_OFFLINE resumes Mashup, MASHUP_ONLINE only rechecks Silos, and any other state
		// does a full Silos login.
		if (state == HSPInternalState.HSP_STATE_LNC_ONLINE) {
			mCommandList.add(new SilosLoginCommand());
		} else {
			mCommandList.add(new GetLncInfoCommand());
			if (state == HSPInternalState.HSP_STATE_MASHUP_OFFLINE) {
				mCommandList.add(new MashupResumeCommand());
			} else if (state == HSPInternalState.HSP_STATE_MASHUP_ONLINE) {
				mCommandList.add(new CheckLoginStatusCommand());
			}else {
				mCommandList.add(new SilosLoginCommand());
			}
		}

		HSPResult result = null;
		
		// run commands until one of them returns a result or the queue is empty
		while (mCommandList.isEmpty() == false && result == null) {
			try {
				// Removing index 0 makes the queue first-in first-out, so commands appended during
				// execute() run after those already queued. Any Throwable, errors included,
				// becomes a result with code 61441 carrying its message, and that ends the loop.
				result = mCommandList.remove(0).execute();
			} catch (Throwable t) {
				Log.e(TAG, t.toString(), t);
				result = HSPResult.getResult("LOGINSERVICE", 61441, t.getLocalizedMessage());
			}
		}
		
		// Each command turns its own success into null, so a non-null result here is always a
		// failure. An empty queue with a null result means every step passed; the successful
		// commands have already set the state, so it is left alone.
		if (result == null) {
			result = HSPResult.getSuccessResult("LOGINSERVICE");
		} else {
			// check if service is available. if it is blocked, -> UNAVAILABLE
			if( mServiceUnavailable == true ) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_UNAVAILABLE);
			}
			// -> INVALID state
			else {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INVALID);
			}
		}
		
		// The handler gets the result in both cases, with null as the second argument.
		HandlerDelegator.delegateEventHolder(mHandler, null, result);
	}

	// =========================================================================
	// Command
	// =========================================================================
	
	private interface Command {
		HSPResult execute();
	}
	
	// =========================================================================
	// GetLncInfoCommand
	// =========================================================================
	private class GetLncInfoCommand implements Command {
		/**
		 * Fetches launching info, shows any launching notice, then checks whether the launching
		 * server allows login and runs Litmus detection. Only a clean pass sets LNC_ONLINE and
		 * returns null, so the next queued command runs.
		 */
		@Override
		public HSPResult execute() {
			Log.d(TAG, "GetLncInfoCommand");

			HSPResult result = null;
			
			ProfilingManager.startTimeMeasure("Get LNC in Login");
			boolean isSuccess = HSPLaunchingService.getLaunchingInfoMap(false);
			ProfilingManager.endTimeMeasure("Get LNC in Login");

			// There are three failure outcomes: the fetch fails (4097), the server is not
			// loginable (code taken from the launching state in the service properties), or Litmus
			// detects (4107). All three mark the service unavailable.
			if (isSuccess == false) {
				
				Log.e(TAG,"Get Launching Server Info failed");

				// Fail to retrieve LNC information
				mServiceUnavailable = true; 
				result = HSPResult.getResult("LOGINSERVICE", 4097);
			}
			else {
				// The notice is shown before the loginable check, so it appears even when login is
				// then refused.
				HSPLaunchingService.showLaunchingNotice(mActivity);
				
				boolean isLoginable = HSPLaunchingService.checkLanuchingState(mActivity);
				
				if( isLoginable ) {
					ProfilingManager.startTimeMeasure("Litmus in Login");
					boolean isDetect = LitmusService.detect(mActivity);
					ProfilingManager.endTimeMeasure("Litmus in Login");
					
					if( isDetect ) {
						Log.e(TAG,"Litmus detects Cheating/Rooting");
						
						mServiceUnavailable = true;
						result = HSPResult.getResult("LOGINSERVICE", 4107);
					} else {
						HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_LNC_ONLINE);
					}
				}
				else {
					Log.e(TAG,"Launching Server is not Loginable");

					mServiceUnavailable = true; 
					result = HSPResult.getResult("LOGINSERVICE", HSPCore.getInstance().getServiceProperties().getLaunchingState().getResultCode());
				}
			} 
			
			return result;
		}
	}
	
	// =========================================================================
	// SilosLoginCommand
	// =========================================================================
	private class SilosLoginCommand implements Command {
		/**
		 * Reads a "host:port" address from LncInfoManager and initializes Silos with it. It then
		 * logs in by device or through the normal login, depending on configuration. On success it
		 * sets HSPLS_ONLINE, queues MashupLoginCommand and returns null.
		 */
		@Override
		public HSPResult execute() {
			Log.d(TAG, "SilosLoginCommand");
			ProfilingManager.startTimeMeasure("SilosLoginCommand");

			HSPResult result = null;
			
			String HSPLS_URL = LncInfoManager.getSilosServerUrl();
			Log.i(TAG, "Silos server url=" + HSPLS_URL);

			if (HSPLS_URL == null) {
				Log.e(TAG, "SILOS Server Url is null");

				result = HSPResult.getResult("LOGINSERVICE", 61446);
			} else {
				// parse host name and port 
				int colon_index = HSPLS_URL.indexOf(':');
				// There must be at least one character on each side of the first colon. "h:1"
				// passes, while ":80" (index 0), "host:" (colon at the last index) and an address
				// with no colon (-1) all fail with 61446. For "a:b:c" the port text is "b:c", so
				// Integer.valueOf throws and the catch below returns 61446.
				if (colon_index <= 0 || (colon_index >= HSPLS_URL.length() - 1)) {
					Log.e(TAG, "Invalid SILOS Server url: " + HSPLS_URL);

					result = HSPResult.getResult("LOGINSERVICE", 61446);
				} else {
					try {
						String host = HSPLS_URL.substring(0, colon_index);
						int port = Integer.valueOf(HSPLS_URL.substring(colon_index + 1));

						result = HSPSilosService.initialize(host, port);
						Log.d(TAG, "SilosService initialize : " + result.getCode());
						if (result.isSuccess()) {
							if (HSPCore.getInstance().getConfiguration().isEnforcedDeviceLogin()) {
								// enforce device login
								result = HSPSilosService.deviceLogin();
							} else {
								// try login				
								result = HSPSilosService.login(mActivity, mManualLogin);
							}
							if (result.isSuccess()) {
								HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_HSPLS_ONLINE);
								
								mCommandList.add(new MashupLoginCommand());
								result = null;
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						
						result = HSPResult.getResult("LOGINSERVICE", 61446, e.getLocalizedMessage());
					} finally {
						ProfilingManager.endTimeMeasure("SilosLoginCommand");
					}
				}
			}
			
			return result;
		}
	}
	
	// =========================================================================
	// MashupLoginCommand
	// =========================================================================
	private class MashupLoginCommand implements Command {
		/**
		 * Runs only after Silos login, because it reads the member number from HSPSilosService. A
		 * non-success result from Mashup initialize or login is returned unchanged. There is no
		 * catch, so exceptions reach run() and become 61441. On every path through run() this is
		 * the last queued command, so returning null leads to the success result.
		 */
		@Override
		public HSPResult execute() {
			Log.d(TAG, "MashupLoginCommand");
			ProfilingManager.startTimeMeasure("MashupLoginCommand");

			HSPResult result = null;

			try {
				long memberNo = HSPSilosService.getMemberNo();
				Log.d(TAG, "MemberNo: " + memberNo);
				// HSPSilosService gives -1 when Silos has no member; Mashup is then not started.
				if (memberNo <= 0) {
					result = HSPResult.getResult("LOGINSERVICE", 4105);
				} else {
					result = HSPMashupService.initialize(mActivity.getApplicationContext());
					Log.d(TAG, "Mashup Init : " + result);
					if( result.isSuccess() ) {
						result = HSPMashupService.login();
						Log.d(TAG, "Mashup Login : " + result);
						
						if( result.isSuccess() ) {
							HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
							if (HSPCore.getInstance().getConfiguration().isShowUiWelcomeMessage()) {
								BridgeToast.showToast(mActivity);
							}
							result = null;
						}
					}
				}
			} finally { 
				ProfilingManager.endTimeMeasure("MashupLoginCommand");
			}

			return result;
		}
	}
	
	// =========================================================================
	// MashupResumeCommand
	// =========================================================================
	private class MashupResumeCommand implements Command {
		/**
		 * If Silos still reports logged in, only the Mashup login is redone. Otherwise a full
		 * Silos login is queued, and that in turn queues the Mashup login.
		 */
		@Override
		public HSPResult execute() {
			Log.d(TAG, "MashupResumeCommand");
			
			HSPResult result = null;

			// check silos state
			if (HSPSilosService.checkLoggedIn()) {
				result = HSPMashupService.login();
				Log.d(TAG, "MashupService resume : " + result);

				if (result.isSuccess() == false) { 
					return result;
				} else {
					HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
					result = null;
				}
			} else {
				mCommandList.add(new SilosLoginCommand());
			}

			return result;
		}
	}
	
	// =========================================================================
	// CheckLoginStatusCommand
	// =========================================================================
	private class CheckLoginStatusCommand implements Command {
		/**
		 * Unlike the resume path, a logged-in Silos is enough here: the state becomes
		 * MASHUP_ONLINE with no Mashup call. Otherwise it falls back to a full Silos login.
		 */
		@Override
		public HSPResult execute() {
			HSPResult result = null;

			Log.d(TAG, "CheckLoginStatusCommand");
			
			boolean isLoggedIn = HSPSilosService.checkLoggedIn();
			if (isLoggedIn) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
				result = null;
			} else {
				mCommandList.add(new SilosLoginCommand());
			}
			return result;
		}
	}
}
