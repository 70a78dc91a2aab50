package com.ixrorio.hsp.auth.login.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.OAuthInfo;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.model.OAuthData;

import java.util.Locale;
import java.util.UUID;

import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask.A2ALoginResult;
import jp.quatenex.line.android.sdk.auth.bo.LineConnector;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;
import jp.quatenex.line.android.sdk.auth.util.ResourceLanguage;

/**
 * Login service of a LINE game. The login itself is the one the Silos server decides
 * (HSPSilosService.silosLogin); a LINE login or mapping starts the LINE app, which answers through
 * AuthResultActivity, and the request token it returns logs in (or maps) by OAuth.
 */
public class LineLoginService extends LoginService {
	private static final String TAG = "LineLoginService";
	private static final String LINE_PACKAGE = "jp.quatenex.line.android";
	/**
	 * The activity action the LINE app must handle; canAuthorize looks for it.
	 */
	private static final String LINE_AUTH_ACTION = "jp.quatenex.line.android.intent.action.APPAUTH";

	private HSPAuthType mAuthType;
	private HSPResHandler mHandler;
	private HSPResult mResult;

	public LineLoginService() {
		setLoginService(this);
	}

	/** No e-mail login: a LINE account signs in through the LINE app only. */
	public static boolean isEnableEmailLogin() {
		return false;
	}

	/** True when the LINE app is there to authorize the game. */
	public static boolean canAuthorize() {
		return !ResourceUtil.getContext().getPackageManager().queryIntentActivities(new Intent(LINE_AUTH_ACTION), 0).isEmpty();
	}

	/** Opens the LINE app's page in the store. */
	public static void launchStore() {
		try {
			ResourceUtil.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINE_PACKAGE)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no store", e);
		}
	}

	/** The scheme LINE answers to (AuthResultActivity's intent filter in the manifest). */
	static String getAuthScheme(Context context) {
		// Intent-filter schemes match case-sensitively, hence lower case: package com.Game.App
		// gives com.game.app.lineauth.
		return context.getPackageName().toLowerCase(Locale.US) + ".lineauth";
	}

	@Override
	public HSPResult login(Activity activity, boolean isManualLogin) {
		return HSPSilosService.silosLogin(activity, isManualLogin);
	}

	@Override
	public String getUserId() {
		OAuthInfo oAuthInfo = HSPSilosService.getOAuthInfo();
		return oAuthInfo == null ? null : oAuthInfo.getUserId();
	}

	/**
	 * Starts the LINE app for the game's LINE channel. The result goes to handler (may be null):
	 * that of the OAuth login or mapping, or 16389 when the user cancels in LINE.
	 */
	@Override
	public void appLogin(Activity activity, HSPAuthType authType, HSPResHandler handler) {
		Log.d(TAG, "appLogin: " + authType);
		ResourceLanguage.init(activity);
		// Set under the lock before LINE starts, so even a quick answer finds them; mResult is
		// cleared so mappingToAccount never returns an earlier result.
		synchronized (lock) {
			isLoginProcessing = true;
			mAuthType = authType;
			mHandler = handler;
			mResult = null;
		}

		try {
			LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("line");
			if (idpInfo == null) {
				// Caught below, which ends the login with 61441.
				throw new IllegalStateException("no LINE channel in the launching info");
			}
			// The one-time password stays here; LINE hands back only its id.
			LineConnector.startLine(activity, getAuthScheme(activity), idpInfo.getId(), UUID.randomUUID().toString(),
					UUID.randomUUID().toString(), null);
		} catch (Exception e) {
			Log.e(TAG, "cannot start LINE", e);
			finishLogin(HSPResult.getResult("LOGINSERVICE", 61441, e.toString()));
		}
	}

	/** LINE's answer to appLogin. */
	void onLineResult(Context context, Intent intent) {
		LineAuthInfo authInfo = LineConnector.getLineAuthInfo(intent);
		// Saved by startLine before LINE opened; cleared right after reading, so each saved value
		// serves one answer.
		SharedPreferences saved = LineConnector.getSavedInfoPreStartLine(context);
		String otpId = LineConnector.getSavedOtpId(saved);
		String otp = LineConnector.getSavedOtp(saved);
		LineConnector.clearSavedInfo(context);
		Log.d(TAG, "onLineResult: " + authInfo);

		// With no login waiting, the answer is dropped and no handler is called.
		if (!isLoginProcessing()) {
			Log.w(TAG, "no LINE login waits for this answer");
		} else if (authInfo.getA2ALoginResult() == A2ALoginResult.SUCCESS && authInfo.getOtpId().equals(otpId)) {
			final OAuthData oAuthData = new OAuthData();
			oAuthData.oauthToken_ = authInfo.getRequestToken();
			oAuthData.oauthVerifier_ = otp;
			// The server calls run on the pool, off the UI thread that AuthResultActivity calls
			// from.
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					HSPResult result;
					// A null authType, as from LineGameTermsView, logs in.
					if (mAuthType == HSPAuthType.MAPPING) {
						result = HSPSilosService.mapByOAuth(OAuthProviderData.LINE, oAuthData);
					} else {
						result = HSPSilosService.loginByOAuth(OAuthProviderData.LINE, oAuthData);
					}
					// The server's answer has settled the login that waited for the auth views.
					HSPUiLauncher.getInstance().closeAllViews();
					finishLogin(result);
				}
			});
		} else if (authInfo.getA2ALoginResult() == A2ALoginResult.CANCEL) {
			finishLogin(HSPResult.getResult("LOGINSERVICE", 16389));
		} else {
			finishLogin(HSPResult.getResult("LOGINSERVICE", 61441, authInfo.toString()));
		}
	}

	private void finishLogin(HSPResult result) {
		HSPResHandler handler;
		// Result, handler and flag change together, and notifyAll releases waitLoginResult.
		synchronized (lock) {
			mResult = result;
			handler = mHandler;
			// Cleared so a later answer cannot reach the same handler twice.
			mHandler = null;
			isLoginProcessing = false;
			lock.notifyAll();
		}
		DialogManager.hideProgressDialog();
		// Called outside the lock, so handler code never holds up a waiter.
		HandlerDelegator.delegateEventHolder(handler, null, result);
	}

	/** Maps the logged-in account to the user's LINE account; blocks until LINE and the server answer. */
	@Override
	public HSPResult mappingToAccount() {
		// No handler: the result is read from mResult after the wait. Not for the UI thread, which
		// LINE's answer needs to arrive.
		appLogin(ResourceUtil.getActivity(), HSPAuthType.MAPPING, null);
		waitLoginResult();
		synchronized (lock) {
			// Null when the wait was interrupted before an answer.
			return mResult;
		}
	}

	/** Returns once no LINE login is in progress. */
	@Override
	public void waitLoginResult() {
		synchronized (lock) {
			// Returns at once when no login is in progress; the loop also absorbs spurious
			// wakeups.
			while (isLoginProcessing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Log.e(TAG, "waitLoginResult interrupted", e);
					return;
				}
			}
		}
	}

	/**
	 * Receives LINE's answer (<package>.lineauth://...?status=&otpId=&requestToken=) and hands it
	 * to the registered LineLoginService.
	 */
	public static class AuthResultActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The service the constructor registered; any other login service leaves the answer
			// unused.
			LoginService service = getLoginService();
			if (service instanceof LineLoginService) {
				((LineLoginService) service).onLineResult(this, getIntent());
			}
			// Finished in every case, so this activity never stays on screen.
			finish();
		}
	}
}
