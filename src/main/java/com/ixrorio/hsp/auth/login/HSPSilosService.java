/*
 * Static front end over one SilosConnectorApi: initialize builds it from HSPCore settings, and the
 * login, mapping, OAuth, logout and withdraw calls each check that it is ready, turn its
 * HandleResponse into an HSPResult through getHSPResult and, for login-type calls, pass the
 * outcome to setLoginResult. silosLogin uses the manual flag, the two LncInfoManager flags and the
 * stored login type to choose between IdP auto login, device login and a web auth view.
 * launchAuthView opens a view and waits on mManualLoginlock until setLoginResult, called from a
 * login call or from the view's close listener, releases it. The result is then read and cleared
 * by getLoginResult.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.SilosConstants;
import com.ixrorio.hspls.api.SilosConnectorApi;
import com.ixrorio.hspls.model.MemberInfo;
import com.ixrorio.hspls.model.OAuthData;

public final class HSPSilosService {

	private static final String TAG = "HSPSilosService";
	
	/**
	 * Shared connector. It stays null until initialize runs, and each accessor goes through
	 * checkSilosConnector before touching it.
	 */
	private static SilosConnectorApi mSilosConnectorApi;
	
	private HSPSilosService() {
		/** no instance */
	}
	
	/**
	 * Returns false when initialize has not run or the connector reports it is not initialized.
	 * Callers then fall back to null, -1, an empty string or the 4101 result.
	 */
	private static boolean checkSilosConnector() {
		boolean result = true;
		
		if (mSilosConnectorApi == null || mSilosConnectorApi.isInitialized() == false) {
			result = false;
			Log.w(TAG, "Silos Connector is not initialized");
		}
		
		return result;
	}
	
	public static String getUdid(Context context) {
		return SilosConnectorApi.getUdid(context);
	}
	
	/**
	 * Null when the connector is not ready; otherwise whatever the connector holds for the
	 * logged-in member.
	 */
	private static MemberInfo getMemberInfo() {
		MemberInfo memberInfo = null;
		
		if (checkSilosConnector()) {
			memberInfo = mSilosConnectorApi.getLoginMemberInfo();
		}
		
		return memberInfo;
	}
	
	/**
	 * -1 is the sentinel for no member info; getMemberAge uses the same convention.
	 */
	public static long getMemberNo() {
		long memberNo = -1;
		
		MemberInfo memberInfo = getMemberInfo();
		if (memberInfo != null) {
			memberNo = memberInfo.getMemberNo();
		}
		
		return memberNo;
	}
	
	public static int getMemberAge() {
		int age = -1;
		
		MemberInfo memberInfo = getMemberInfo();
		if (memberInfo != null) {
			age = memberInfo.getAge();
		}
		
		return age;
	}
	
	public static String getMemberIDPUserID() {
		String idpUserID = null;
		
		MemberInfo memberInfo = getMemberInfo();
		if (memberInfo != null) {
			idpUserID = memberInfo.getIdpUserId();
		}
		
		return idpUserID;
	}

	public static String getMemberNickname() {
		String nickname = null;
		
		MemberInfo memberInfo = getMemberInfo();
		if (memberInfo != null) {
			nickname = memberInfo.getNickname();
		}
		
		return nickname;
	}
	
	/**
	 * Builds a new OAuthInfo from the member's OAuth user id and provider on each call, or returns
	 * null without member info.
	 */
	public static OAuthInfo getOAuthInfo() {
		OAuthInfo oAuthInfo = null;
		
		MemberInfo memberInfo = getMemberInfo();
		if(memberInfo != null) {
			oAuthInfo = new OAuthInfo(memberInfo.getOAuthUserId(), memberInfo.getOAuthProvider());
		}
		
		return oAuthInfo;
	}
	
	public static String getLastLoginId() {
		String lastLoginId = null;
		
		if (checkSilosConnector()) {
			lastLoginId = mSilosConnectorApi.getLastLoginId();
		}
		
		return lastLoginId;
	}

	public static String getSessionAuthData() {
		// Unlike the sibling getters, this one defaults to an empty string rather than null.
		String sessionAuthData = "";
		
		if (checkSilosConnector()) {
			sessionAuthData = mSilosConnectorApi.getSessionAuthData();
		}
		
		return sessionAuthData;
	}

	public static String getDefaultNickname() {
		String defaultNickname = null;
		
		if (checkSilosConnector()) {
			defaultNickname = mSilosConnectorApi.getDefaultNickname();
		}
		
		return defaultNickname;
	}
	
	/**
	 * Replaces any existing connector unconditionally, passing game number, game version and
	 * market code from HSPCore plus the LNC service domain.
	 */
	static HSPResult initialize(String silosIp, int silosPort) {
		Log.d(TAG, "initialize silosIP : " + silosIp + " silosPort : " + silosPort);
		
		HSPCore core = HSPCore.getInstance();
	    mSilosConnectorApi = new SilosConnectorApi(ResourceUtil.getContext(), 
	    										   LncInfoManager.getServiceDomain(), 
	    										   core.getGameNo(), 
	    										   silosIp, 
	    										   silosPort, 
	    										   core.getGameVersion(), 
	    										   core.getConfiguration().getMarketCode(), 
	    										   HSPUtil.getHSPVersion());
	    
	    // Success here is what later makes isInitialized true, which checkSilosConnector relies
	    // on.
	    HandleResponse response = mSilosConnectorApi.initialize();
	    
	    return getHSPResult(response);
	}
	
	static HSPResult deviceLogin() {
		Log.d(TAG, "deviceLogin");
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.deviceLogin();
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}
		
		// Hands the outcome to a launchAuthView that may be waiting. Only the first result after
		// initLoginResult is kept; later ones are logged as errors.
		setLoginResult(result);
		
		return result;
	}
	
	public static HSPResult idpLogin(String IDPUserID, String IDPUserNo, String IDPTicket) {
		Log.d(TAG, "idpLogin: " + IDPUserID + " : " + IDPUserNo);
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.idpLogin(IDPUserID, IDPUserNo, IDPTicket);
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}

		setLoginResult(result);
		
		return result;
	}
	
	static HSPResult mappingDeviceToIdpId(String IDPUserID, String IDPUserNo, String ticket) {
		Log.d(TAG, "mappingDeviceToIdpId()");
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.mappingDeviceToIdpId(IDPUserID, IDPUserNo, ticket);
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}
		
		setLoginResult(result);
		
		return result;
	}
	
	public static HSPResult loginByOAuth(OAuthProviderData oAuthProvider, OAuthData oAuthData) {
		Log.d(TAG, "loginByOAuth: " + oAuthProvider);
		
		HSPResult result;
		if (checkSilosConnector()) {
			// For Kakao games the LoginService IdP data must carry a non-negative result code. A
			// negative code, meaning a failure or cancel, is returned as a LOGINSERVICE result
			// without calling the connector.
			if (HSPServiceDomain.isKakaoGame()) {
				LoginService.IdpData idpData = LoginService.getLoginService().getIdpData();
				
				if (idpData.getResultCode() >= 0) {
					// success
					HandleResponse response = mSilosConnectorApi.loginByOAuth(getOAuthProvider(oAuthProvider), oAuthData, idpData);
					result = getHSPResult(response);
				} else {
					// fail or cancel
					result = HSPResult.getResult("LOGINSERVICE", idpData.getResultCode());
				}
			} else {
				HandleResponse response = mSilosConnectorApi.loginByOAuth(getOAuthProvider(oAuthProvider), oAuthData, null);
				result = getHSPResult(response);	
			}
		} else {
			result = getNotInitializedResult();
		}
		
		setLoginResult(result);
		
		return result;
	}
	
	public static HSPResult mapByOAuth(OAuthProviderData oAuthProvider, OAuthData oAuthData) {
		Log.d(TAG, "mapByOAuth() : " + oAuthProvider);
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.mapByOAuth(getOAuthProvider(oAuthProvider), oAuthData);
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}
		
		setLoginResult(result);
		
		return result;
	}
	
	static HSPResult importByOAuth(OAuthProviderData oAuthProvider, OAuthData oAuthData) {
		Log.d(TAG, "importByOAuth() : " + oAuthProvider);
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.importByOAuth(getOAuthProvider(oAuthProvider), oAuthData);
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}
		
		setLoginResult(result);
		
		return result;
	}
	
	static HSPResult exportByOAuth(OAuthProviderData oAuthProvider, OAuthData oAuthData) {
		Log.d(TAG, "exportByOAuth() : " + oAuthProvider);
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.exportByOAuth(getOAuthProvider(oAuthProvider), oAuthData);
			result = getHSPResult(response);
		}
		else {
			result = getNotInitializedResult();
		}
		
		// logout mashup
		if (result.getCode() == SilosConstants.ResultSuccessAndLogout) {
			HSPResult logoutResult = HSPMashupService.logout();
			
			if (logoutResult.isSuccess()) {
				HSPInternalState.setCurrentState(
						HSPInternalState.HSP_STATE_INITIALIZED);
			} else {
				HSPInternalState.setCurrentState(
						HSPInternalState.HSP_STATE_INVALID);
			}
			
			setLoginResult(logoutResult);
		} else {
			setLoginResult(result);
		}
		
		return result;
	}
	
	static HSPResult logout() {
		Log.d(TAG, "logout()");
		
		HSPResult result;
		if(checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.logout();
			result = getHSPResult(response);
			
			// For Kakao games a successful Silos logout is followed by a LoginService logout,
			// whose result replaces the Silos one.
			if (HSPServiceDomain.isKakaoGame() && result.isSuccess()) {
				result = LoginService.getLoginService().logout();
			}
		} else {
			result = getNotInitializedResult();
		}

		return result;
	}
	
	static HSPResult resetDevice() {
		Log.d(TAG, "resetDevice()");
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.resetDevice();
			result = getHSPResult(response);
		} else {
			result = getNotInitializedResult();
		}
		
		return result;
	}
	
	static HSPResult withdrawAccount() {
		Log.d(TAG, "withdrawAccount()");
		
		HSPResult result;
		if (checkSilosConnector()) {
			HandleResponse response = mSilosConnectorApi.withdrawAccount();
			result = getHSPResult(response);
			
			// Same chaining as logout: a successful Kakao withdrawal also resets the LoginService
			// account, and that result is returned.
			if (HSPServiceDomain.isKakaoGame() && result.isSuccess()) {
				result = LoginService.getLoginService().resetAccount();
			}
		} else {
			result = getNotInitializedResult();
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the connector answers with code 0 and Boolean data true. Any failure,
	 * including a negative Kakao IdP code, yields false.
	 */
	static boolean checkLoggedIn() {
		Log.d(TAG, "checkLoggedIn()");
		
		boolean checkLoggedIn = false;
		
		if (checkSilosConnector()) {
			if (HSPServiceDomain.isKakaoGame()) {
				LoginService.IdpData idpData = LoginService.getLoginService().getIdpData();
				if (idpData.getResultCode() >= 0) {
					HandleResponse response = mSilosConnectorApi.checkLoginStatus(idpData);
					if (response.getResultCode() == 0) {
						checkLoggedIn = (Boolean)response.getResultData();
					}	
				}
			} else {
				HandleResponse response = mSilosConnectorApi.checkLoginStatus(null);
				if (response.getResultCode() == 0) {
					checkLoggedIn = (Boolean)response.getResultData();
				}	
			}
		}
		
		return checkLoggedIn;
	}
	
	static HSPResult login(Activity activity, boolean manualLogin) {
		return LoginService.getLoginService().login(activity, manualLogin);
	}

	/**
	 * Example: manualLogin true, enforced false, loginType 0 opens the WELCOME view. With
	 * loginType 3 and a punished-user auto login failure, an alert is shown, then the LOGIN view
	 * if holdIdpLogin is set, otherwise WELCOME.
	 */
	public static HSPResult silosLogin(Activity activity, boolean manualLogin) {
		
		HSPResult result;
		if (checkSilosConnector()) {
			boolean enforcedIdpLogin = LncInfoManager.isEnforcedIdpLogin();
			boolean holdIdpLogin = LncInfoManager.isHoldIdpLogin();
			int loginType = mSilosConnectorApi.getLoginType();
			Log.i(TAG, "silosLogin(manualLogin=" + manualLogin +
					",enforcedIdpLogin=" + enforcedIdpLogin + 
					",holdIdpLogin=" + holdIdpLogin +
					",loginType=" + loginType + ")");

			if (manualLogin) {
				if (enforcedIdpLogin) {
					// With enforced IdP login, only type 3 tries auto login; types 0 to 2 go
					// straight to the login page, so device login is never attempted.
					switch (loginType) {
						case 3:
							result = idpAutoLogin(activity);
							if (result.isSuccess() == false) {
								int resultCode = result.getCode();
								if (resultCode == SilosConstants.ErrorPunishedUser ||
									resultCode == SilosConstants.ErrorWithdrawnUser) {
									// Only punished and withdrawn users get an alert; other auto
									// login failures fall through to the view silently.
									showLoginAlert(activity, result);
								}
								result = launchAuthView(AuthViewType.LOGIN);
							}
							break;
							
						case 0:
						case 1:
						case 2:
							result = launchAuthView(AuthViewType.LOGIN);
							break;
							
						default:
							Log.e(TAG, "Invalid loginType : " + loginType);
							// 4105 is the result for a login type outside 0 to 3.
							result = HSPResult.getResult("LOGINSERVICE", 4105);
							break;
					}
				} else {
					switch (loginType) {
					case 3:
						result = idpAutoLogin(activity);
						if (result.isSuccess() == false) {
							int resultCode = result.getCode();
							if (resultCode == SilosConstants.ErrorPunishedUser ||
								resultCode == SilosConstants.ErrorWithdrawnUser) {
								showLoginAlert(activity, result);
							}

							if (holdIdpLogin) {
								result = launchAuthView(AuthViewType.LOGIN);
							} else {
								result = launchAuthView(AuthViewType.WELCOME);
							}
						}
						break;
					case 2:
						result = launchAuthView(AuthViewType.LOGIN);
						break;
					case 0:
						result = launchAuthView(AuthViewType.WELCOME);
						break;
					case 1: {
						// Calls the connector directly rather than deviceLogin(), so no
						// setLoginResult happens. A failure only shows an alert; no view is
						// opened.
						HandleResponse response = mSilosConnectorApi.deviceLogin();
						result = getHSPResult(response);
						if (result.isSuccess() == false) {
							showLoginAlert(activity, result);
						}
						break;
					}
					default:
						Log.e(TAG, "Invalid loginType : " + loginType);
						result = HSPResult.getResult("LOGINSERVICE", 4105);
						break;
					}
				}
			} else {
				// Non-manual login never opens a view: it tries only IdP auto login, or device
				// login when not enforced, and otherwise returns 4105 for the logged out or reset
				// device states.
				if (enforcedIdpLogin) {
					switch (loginType) {
					case 3:
						result = idpAutoLogin(activity);
						break;
					
					default:
						Log.d(TAG, "logged out/reset device : login type = " + loginType);
						result = HSPResult.getResult("LOGINSERVICE", 4105);
						break;
					}
				} else {
					switch (loginType) {
					case 3:
						result = idpAutoLogin(activity);
						break;
					case 1:
						HandleResponse response = mSilosConnectorApi.deviceLogin();
						result = getHSPResult(response);
						break;
					
					default:
						Log.d(TAG, "logged out/reset device : login type = " + loginType);
						result = HSPResult.getResult("LOGINSERVICE", 4105);
						break;
					}
				}
			}
		} else {
			result = getNotInitializedResult();
		}
		
		return result;
	}
	
	/**
	 * Same Kakao gate as loginByOAuth: a negative IdP result code is returned as is; otherwise the
	 * connector gets the IdP data, or null outside Kakao.
	 */
	private static HSPResult idpAutoLogin(Activity activity) {
		
		HSPResult result;
		
		if (HSPServiceDomain.isKakaoGame()) {
			LoginService.IdpData idpData = LoginService.getLoginService().getIdpData();
			
			if (idpData.getResultCode() >= 0) {
				// success
				HandleResponse response = mSilosConnectorApi.idpAutoLogin(idpData);
				result = getHSPResult(response);
			} else {
				// fail or cancel
				result = HSPResult.getResult("LOGINSERVICE", idpData.getResultCode());
			}
		} else {
				HandleResponse response = mSilosConnectorApi.idpAutoLogin(null);
				result = getHSPResult(response);
		}
		
		return result;
	}
	
	/**
	 * Line games map through LoginService; all other domains open the Silos mapping view.
	 */
	static HSPResult mappingToAccount() {
		HSPResult result;
		if (HSPServiceDomain.isLineGame()) {
			result = LoginService.getLoginService().mappingToAccount();
		} else {
			result = silosMappingToAccount();
		}
		
		return result;
	}

	
	public static HSPResult silosMappingToAccount() {
		Log.d(TAG, "silosMappingToAccount()");
		
		HSPResult result;
		if (checkSilosConnector()) {
			result = launchAuthView(AuthViewType.MAPPING);
		} else {
			result = getNotInitializedResult();
		}
		
		return result;
	}
	
	private static HSPResult getNotInitializedResult() {
		return HSPResult.getResult("LOGINSERVICE", 4101);
	}
	
	/** Maps Silos connector result codes to HSP result codes. */
	private static HSPResult getHSPResult(HandleResponse response) {
		int code;
		
	    // Only timeout (to 4098) and connection failure (to 4097) change value. The three user
	    // errors keep their Silos codes, and any other code passes through unchanged together with
	    // the response string.
	    switch (response.getResultCode()) {
		    case SilosConstants.ErrorTimeOut:
		    	code = 4098;
		    	break;
		    case SilosConstants.ErrorWithdrawnUser:
		    	code = SilosConstants.ErrorWithdrawnUser;
		    	break;
		    case SilosConstants.ErrorPunishedUser:
		    	code = SilosConstants.ErrorPunishedUser;
		    	break;
		    case SilosConstants.ErrorSnoIsAlreadyExists:
		    	code = SilosConstants.ErrorSnoIsAlreadyExists;
		    	break;
		    case SilosConstants.ErrorConnectionFail:
		    	code = 4097;
		    	break;
		    
	    	default:
	    		code = response.getResultCode();
	    		break;    	    	
	    }
	    
	    return HSPResult.getResult("LOGINSERVICE", code, response.getResultString());
	}
	
	/**
	 * Returns null for any provider not listed here, and that null is passed on to the connector.
	 */
	private static SilosConnectorApi.OAuthProvider getOAuthProvider(OAuthProviderData oAuthProviderData) {
		SilosConnectorApi.OAuthProvider oAuthProvider = null;
		
		if (oAuthProviderData == OAuthProviderData.TWITTER) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.Twitter;
		} else if (oAuthProviderData == OAuthProviderData.MIXI) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.mixi;
		} else if (oAuthProviderData == OAuthProviderData.FACEBOOK) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.FaceBook;
		} else if (oAuthProviderData == OAuthProviderData.GOOGLE) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.Google;
		} else if (oAuthProviderData == OAuthProviderData.IXRORIO) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.Ixrorio;
		} else if (oAuthProviderData == OAuthProviderData.LINE) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.Line;
		} else if (oAuthProviderData == OAuthProviderData.KAKAO) {
			oAuthProvider = SilosConnectorApi.OAuthProvider.Kakao;
		}
		
		return oAuthProvider;
	}
	
	/**
	 * Handoff between launchAuthView, which waits on the lock, and setLoginResult, which stores
	 * the first result and releases it.
	 */
	private static MutexLock mManualLoginlock;
	private static HSPResult mManualLoginResult;

	/**
	 * A fresh lock and a cleared result for each view launch, so a result left over from an
	 * earlier direct login call cannot satisfy the new wait.
	 */
	private static synchronized void initLoginResult() {
		mManualLoginResult = null;
		mManualLoginlock = MutexLock.createLock();
	}
	
	private static synchronized void setLoginResult(HSPResult result) {
		Log.i(TAG, "setLoginResult: " + result);

		// First result wins. A null result leaves the field null but still releases the lock,
		// which is how the close listener wakes the waiter during Line or Kakao processing.
		if (mManualLoginResult == null) {
			mManualLoginResult = result;
			// The lock is null when no view is waiting, for example after getLoginResult cleared
			// it. Direct login calls then only store the result.
			if (mManualLoginlock != null) {
				mManualLoginlock.unlock();
			}
		} else {
			Log.e(TAG, "setLoginResult> already login result exists: " + mManualLoginResult);
		}
	}
	
	/**
	 * Consumes the handoff: returns the stored result, or 4098 if none arrived, and resets both
	 * fields so the next launch starts clean.
	 */
	private static synchronized HSPResult getLoginResult() {
		Log.i(TAG, "getLoginResult: " + mManualLoginResult);

		HSPResult result;
		if (mManualLoginResult == null) {
			result = HSPResult.getResult("LOGINSERVICE", 4098);
		} else {
			result = mManualLoginResult;
		}
		
		mManualLoginResult = null;
		mManualLoginlock = null;
		
		return result;
	}
	
	/**
	 * Sets up the lock before registering the close listener and launching the view, so a result
	 * posted while the view is open is never dropped; then waits for it.
	 */
	private static HSPResult launchAuthView(final AuthViewType type) {
		Log.i(TAG, "launchAuthView: " + type);
		final HSPUiUri uri;
		
		if (type == AuthViewType.WELCOME) {
			uri = HSPUiFactory.getUiUri("auth.welcome");
			uri.setParameter("weburl", AuthPageUrlUtil.getWelcomePageUrl());
			uri.setParameter("nickname", HSPSilosService.getDefaultNickname());
		} else if (type == AuthViewType.LOGIN) {
			uri = HSPUiFactory.getUiUri("auth.login");
			uri.setParameter("weburl", AuthPageUrlUtil.getLoginPageUrl());
			uri.setParameter("_closecurrentview", "true");
		} else if (type == AuthViewType.MAPPING) {
			uri = HSPUiFactory.getUiUri("auth.mapping");
			uri.setParameter("weburl", AuthPageUrlUtil.getMappingPageUrl(HSPSilosService.getMemberNickname()));
			uri.setParameter("_closecurrentview", "true");
		} else {
			Log.e(TAG, "Invaild Auth View Type: " + type);
			return HSPResult.getResult("LOGINSERVICE", 4105);
		}
		
		initLoginResult();

		ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
			@Override
			public void onCloseView(HSPUiUri uiUri) {
				// A null URI or the same URI instance (reference equality) counts as this view
				// closing.
				if (uiUri == null || uiUri == uri) {
					Log.d(TAG, "CloseViewEvent.onCloseView: " + uiUri);
					
					// Removes itself so the listener handles only one close.
					ViewEventManager.removeCloseViewEventListener(this);
				
					// Nothing is posted unless HSPInternalState is locked. While a Line or Kakao
					// login is still processing, a null result is posted just to wake the waiter.
					if (HSPInternalState.isLock()) {
						HSPResult result = null;
						if( (HSPServiceDomain.isLineGame() || HSPServiceDomain.isKakaoGame()) &&
								LoginService.getLoginService().isLoginProcessing() ) {
							// line or kakao login processing. don't need to set loginResult here.
						} else {
							// 16389 is the result when the view closes without a login result.
							result = HSPResult.getResult("LOGINSERVICE", 16389);
						}
						
						setLoginResult(result);
					}
				}
			}
		});
		
		HSPUiLauncher.getInstance().launch(uri);		
		
		// Waits until setLoginResult releases the lock, either from a login call made by the view
		// or from the close listener.
		if (mManualLoginlock != null) {
			mManualLoginlock.lock();
		} else {
			Log.e(TAG, "ManualLoginlock is not initialized");
		}
		
		// A null result after waking means the close listener posted null during Line or Kakao
		// processing, so the wait continues on LoginService. getLoginResult then returns whatever
		// arrived, or 4098.
		if (mManualLoginResult == null) {
			if (HSPServiceDomain.isLineGame() || HSPServiceDomain.isKakaoGame()) {
				LoginService.getLoginService().waitLoginResult();
			}
		}
		
		return getLoginResult();
	}
	
	private enum AuthViewType {
		WELCOME,
		LOGIN,
		MAPPING,
	}
	
	/**
	 * Shows the error message for the result on the UI thread and waits on alertLock until the
	 * user taps the button. Does nothing when activity is null.
	 */
	private static void showLoginAlert(final Activity activity, HSPResult result) {
		Log.d(TAG, "showLoginAlert : " + result);
		
		final String message = HSPResultUtil.getErrorMessage(result);
		if (activity != null) {
			final MutexLock alertLock = MutexLock.createLock();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
					alert.setMessage(message);
					// Not cancelable, so the back key cannot dismiss the dialog without the button
					// handler releasing alertLock.
					alert.setCancelable(false);
					alert.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertLock.unlock();
							dialog.dismiss();
						}
					});
					alert.show();
				}
			});
			alertLock.lock();
		}
	}
}
