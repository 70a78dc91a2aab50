/*
 * Connects an Android client to the login server: each request method fills an XDR request with
 * device identifiers and call data, sends it through HsplsMessageExecutor, and turns the answer or
 * any thrown exception into a HandleResponse. initialize performs the handshake. It fetches the
 * server public key, registers a client session key and sets the executor's initialized flag,
 * which destroy later checks. Successful IdP, OAuth-login and mapping answers carry the next
 * auto-login auth data, which saveLoginAuthData writes to a login preference as JSON; idpAutoLogin
 * reads it back through loadLoginAuthData, and logout, resetDevice and withdrawAccount overwrite
 * it. Login state, member info and nickname are not held here but read from the executor, while
 * the biData map is shared across calls and gets its network type refreshed before each send.
 */
package com.ixrorio.hspls.api;

import android.content.Context;
import android.os.Build;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.SilosConstants;
import com.ixrorio.hspls.model.MemberInfo;
import com.ixrorio.hspls.model.OAuthData;
import com.ixrorio.hspls.model.SessionKeyInfo;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004.*;
import com.ixrorio.hspls.model.XDR.XDRException;
import com.ixrorio.hspls.util.ByteUtil;
import com.ixrorio.hspls.util.DeviceInfoUtil;
import com.ixrorio.hspls.util.PreferenceUtil;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Every method that sends a request catches all exceptions, so callers get a HandleResponse (or a
 * string from getSessionAuthData) instead of a thrown error. A retCode_ of 0 is treated as success
 * throughout, and only then is stored auto-login data replaced by login and mapping calls.
 */
public class SilosConnectorApi {
    private static final String TAG = "SilosConnectorApi";
    /**
     * Key added to biData by the login-type methods; each of them overwrites it just before
     * sending, so its value is the network type read for the latest request.
     */
    private static final String NETWORKING_TYPE = "NETWORKING_TYPE";
    private static final String HSP_VERSION = "HSP_VERSION";
    private static final String GAME_CLIENT_VERSION = "GAME_CLIENT_VERSION";
    private static final String MARKET_CODE = "MARKET_CODE";
    /**
     * osType_ code placed in every request that has that field.
     */
    private static final int ANDROID = 2;
    /**
     * Keys for the extraData_ map of IdP-aware requests; only idpAutoLogin adds the access-token
     * entry, while checkLoginStatus and loginByOAuth send the other four.
     */
    private static final String IDP_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String IDP_CLIENT_ID = "CLIENT_ID";
    private static final String IDP_NICKNAME = "NICKNAME";
    private static final String IDP_PHOTO_URL = "PHOTO_URL";
    private static final String IDP_USER_ID = "USER_ID";
    /**
     * Preference JSON keys; the data key is this prefix joined with the numeric id, so id 42 is
     * stored under "ADATA_42" and found through the id kept under "LAST".
     */
    private static final String PREFERENCE_AUTHDATA = "ADATA_";
    private static final String PREFERENCE_LASTLOGIN = "LAST";

    private final Context mContext;
    private final int mGameNo;
    /**
     * Computed once in the constructor through getUdid and sent as machineID_; it is separate from
     * udid_, which is read again from getDeviceId for each request.
     */
    private final String mDeviceId;
    private final String mServiceDomain;
    private final HsplsMessageExecutor mMessageExecutor;

    /**
     * Sent as biData_ by deviceLogin, idpLogin, idpAutoLogin, loginByOAuth and mapByOAuth: three
     * version and market entries fixed at construction, plus NETWORKING_TYPE written by those
     * methods.
     */
    private final HashMap<String, String> biData;


    public SilosConnectorApi(final Context context,
                             final String serviceDomain,
                             final int serviceId,
                             final String hspLsHost,
                             final int hspLsPort,
                             final String gameClientVersion,
                             final String marketCode,
                             final String hspVersion) {
        mContext = context;
        mServiceDomain = serviceDomain;
        mGameNo = serviceId;
        mDeviceId = DeviceInfoUtil.getUdid(context);
        Log.d(TAG, "SilosConnectorApi() v1.5 : " + mGameNo + " : " + mDeviceId);
        // The executor is built with the same device id that requests carry as machineID_; every
        // request and every state getter below goes through it.
        mMessageExecutor = HsplsMessageExecutor.getInstance(mContext, hspLsHost, hspLsPort, mDeviceId);

        // Filled once here; later calls only replace the NETWORKING_TYPE entry, so the version and
        // market values stay as passed in.
        biData = new HashMap<String, String>();
        biData.put(GAME_CLIENT_VERSION, gameClientVersion);
        biData.put(MARKET_CODE, marketCode);
        biData.put(HSP_VERSION, hspVersion);
    }

    /**
     * Runs the two-step handshake: server public key first, then client session key registration.
     * The executor is flagged initialized only if neither step returned an error. The returned
     * response reports the public-key answer, whose code is 0 by the time it is built.
     */
    public HandleResponse initialize() {
        Log.d(TAG, "initialize()");
        HandleResponse response;

        try {
            // HSPLSXDRGetServerPublicKey
            ProfilingManager.startTimeMeasure("HSPLSXDRGetServerPublicKey");
            HSPLSXDRGetServerPublicKeyReq_v1_004 req = new HSPLSXDRGetServerPublicKeyReq_v1_004();
            HSPLSXDRGetServerPublicKeyAns_v1_004 ans = mMessageExecutor.getServerPublicKey(req);
            ProfilingManager.endTimeMeasure("HSPLSXDRGetServerPublicKey");

            // A failing public-key step stops before any session key is registered, leaving the
            // executor uninitialized.
            if (ans.retCode_ != 0) {
                response = new HandleResponse(ans.retCode_, ans.retString_);
                return response;
            }

            // HSPLSXDRRegClientSessionKey
            ProfilingManager.startTimeMeasure("HSPLSXDRRegClientSessionKey");
            HSPLSXDRRegClientSessionKeyReq_v1_004 regReq = new HSPLSXDRRegClientSessionKeyReq_v1_004();
            // A null key means no session key could be produced for this device; that is reported
            // as ErrorCommon without sending the registration request.
            SessionKeyInfo keyInfo = mMessageExecutor.getSessionKey(mDeviceId);
            if (keyInfo == null) {
                response = new HandleResponse(SilosConstants.ErrorCommon, SilosConstants.ErrorCommonString);
                return response;
            }
            regReq.clientSessonKey_.key_ = keyInfo.getKeyVector();
            regReq.clientSessonKey_.iv_ = keyInfo.getIvVector();
            regReq.serviceDomain_ = mServiceDomain;
            regReq.serviceID_ = mGameNo;
            regReq.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            regReq.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            regReq.osType_ = ANDROID;
            regReq.machineID_ = mDeviceId;

            HSPLSXDRRegClientSessionKeyAns_v1_004 regAns = mMessageExecutor.registClientSessionKey(regReq);
            ProfilingManager.endTimeMeasure("HSPLSXDRRegClientSessionKey");
            // Only a non-null answer with a nonzero code stops the flow; a null answer goes on to
            // mark the executor initialized.
            if (regAns != null) {
                if (regAns.retCode_ != 0) {
                    response = new HandleResponse(regAns.retCode_, regAns.retString_);
                    return response;
                }
            }

            // Set only after both steps passed; destroy uses this flag to decide whether a session
            // delete request is needed.
            mMessageExecutor.setInitialized(true);

            // Fetched for logging only; the value does not change the response.
            String defaultNickname = this.getDefaultNickname();
            Log.d(TAG, "defaultNickname: " + defaultNickname);

            response = new HandleResponse(ans.retCode_, ans.retString_);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Exceptions from any step, including the key lookup, are mapped to an error code by
            // getErrorMessage.
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Logs in by device identity alone. Unlike the IdP and OAuth logins it saves no auto-login
     * auth data, and the result data is the member number from the answer.
     */
    public HandleResponse deviceLogin() {
        Log.i(TAG, "deviceLogin()");
        HandleResponse response;

        try {
            response = new HandleResponse();

            // HSPLSXDRDeviceLogIn
            HSPLSXDRDeviceLogInReq_v1_004 req = new HSPLSXDRDeviceLogInReq_v1_004();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            // Refreshes the shared map's network type before it is attached to the request.
            biData.put(NETWORKING_TYPE, DeviceInfoUtil.getNetworkType(mContext));
            req.biData_ = biData;

            HSPLSXDRDeviceLogInAns_v1_004 ans = mMessageExecutor.deviceLogIn(req);
            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            // memberInfo_ is read whatever retCode_ is; a null there would throw and be reported
            // as ErrorCommon through the catch.
            response.setResultData(ans.memberInfo_.memberNo_);

            // Reached only when the answer was received and read without an exception.
            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    // IdP Login.
    public HandleResponse idpLogin(String IDPUserID, String IDPUserNo, String IDPTicket) {
        Log.i(TAG, "idpLogin()");

        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRIDPLogInReq_v1_004 req = new HSPLSXDRIDPLogInReq_v1_004();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            req.IDPCode_ = getIdProvider();
            req.IDPUserID_ = IDPUserID;
            req.IDPTicket_ = IDPTicket;
            req.IDPUserNo_ = IDPUserNo;
            biData.put(NETWORKING_TYPE, DeviceInfoUtil.getNetworkType(mContext));
            req.biData_ = biData;

            HSPLSXDRIDPLogInAns_v1_004 ans = mMessageExecutor.idpLogIn(req);
            // Only a successful answer replaces the stored auto-login record; a failure keeps the
            // previous one for the next idpAutoLogin.
            if (ans.retCode_ == 0) {
                saveLoginAuthData(ans.nextAutoLogInAuthDataID_, ans.nextAutoLogInAuthData_);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Auto-login: adds the saved auth-data id and bytes from loadLoginAuthData to the device
     * fields and optional IdP data, then saves the next auth data the server returns on success. A
     * null idpData sends no extra entries.
     */
    public HandleResponse idpAutoLogin(final LoginService.IdpData idpData) {
        Log.i(TAG, "idpAutoLogin: " + idpData);
        HandleResponse response;

        try {
            response = new HandleResponse();

            ProfilingManager.startTimeMeasure("HSPLSXDRIDPAutoLogIn");
            HSPLSXDRIDPAutoLogInReq_v1_004_1 req = new HSPLSXDRIDPAutoLogInReq_v1_004_1();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            biData.put(NETWORKING_TYPE, DeviceInfoUtil.getNetworkType(mContext));
            req.biData_ = biData;

            // This is the only request that also sends the IdP access token in extraData_.
            if (idpData != null) {
                req.extraData_.put(IDP_USER_ID, idpData.getUserId());
                req.extraData_.put(IDP_NICKNAME, idpData.getNickname());
                req.extraData_.put(IDP_PHOTO_URL, idpData.getProfileImageUrl());
                req.extraData_.put(IDP_CLIENT_ID, idpData.getClientId());
                req.extraData_.put(IDP_ACCESS_TOKEN, idpData.getAccessToken());
            }

            // Must run before the send. If no record is stored or it cannot be parsed, the request
            // still goes out without saved auth data, and the boolean result is not checked.
            loadLoginAuthData(req);
            HSPLSXDRIDPAutoLogInAns_v1_004_1 ans = mMessageExecutor.idpAutoLogin(req);
            if (ans.retCode_ == 0) {
                saveLoginAuthData(ans.nextAutoLogInAuthDataID_, ans.nextAutoLogInAuthData_);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
            // The timing ends only on the path without an exception.
            ProfilingManager.endTimeMeasure("HSPLSXDRIDPAutoLogIn");
        } catch (final Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Sends OAuth credentials with the full set of device fields to import an account. The member
     * number becomes the result data, and no auto-login data is saved.
     */
    public HandleResponse importByOAuth(OAuthProvider provider, OAuthData oAuthData) {
        Log.i(TAG, "importByOAuth()");
        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRImportByOAuthReq_v1_004 req = new HSPLSXDRImportByOAuthReq_v1_004();
            HSPLSXDROAuthData_v1_004 xdrOAuthData = new HSPLSXDROAuthData_v1_004();
            // Copies all twelve OAuth fields into the XDR structure; exportByOAuth, loginByOAuth
            // and mapByOAuth repeat the same copy. A null oAuthData throws here and is returned as
            // ErrorCommon.
            xdrOAuthData.oauthConsumerKey_ = oAuthData.oauthConsumerKey_;
            xdrOAuthData.oauthNonce_ = oAuthData.oauthNonce_;
            xdrOAuthData.oauthSignature_ = oAuthData.oauthSignature_;
            xdrOAuthData.oauthSignatureMethod_ = oAuthData.oauthSignatureMethod_;
            xdrOAuthData.oauthTimestamp_ = oAuthData.oauthTimestamp_;
            xdrOAuthData.oauthToken_ = oAuthData.oauthToken_;
            xdrOAuthData.oauthVerifier_ = oAuthData.oauthVerifier_;
            xdrOAuthData.oauthVersion_ = oAuthData.oauthVersion_;
            xdrOAuthData.oauthConsumerKeySecret_ = oAuthData.oauthConsumerKeySecret_;
            xdrOAuthData.oauthTokenSecret_ = oAuthData.oauthTokenSecret_;
            xdrOAuthData.oauthRefreshToken_ = oAuthData.oauthRefreshToken_;
            xdrOAuthData.oauthTokenExpireTime_ = oAuthData.oauthTokenExpireTime_;

            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            // The enum position is the wire code, for example Google is sent as 4.
            req.oAuthProvider_ = provider.ordinal();
            req.oAuthData_ = xdrOAuthData;

            HSPLSXDRImportByOAuthAns_v1_004 ans = mMessageExecutor.importByOAuth(req);
            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Maps the device to an IdP account. The request carries only machine id, MAC, udid and the
     * IdP fields: no operator, model, OS or biData.
     */
    public HandleResponse mappingDeviceToIdpId(String IDPUserID, String IDPUserNo, String ticket){
        Log.i(TAG, "mappingDeviceToIdpId()");
        HandleResponse response;

        try {
            response = new HandleResponse();

            HSPLSXDRMapppingDeviceToIdpIdReq_v1_004 req = new HSPLSXDRMapppingDeviceToIdpIdReq_v1_004();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.IDPCode_ = getIdProvider();
            req.IDPUserID_ = IDPUserID;
            req.IDPUserNo_ = IDPUserNo;
            req.IDPTicket_ = ticket;

            HSPLSXDRMapppingDeviceToIdpIdAns_v1_004 ans = mMessageExecutor.mapppingDeviceToIdpId(req);
            // As in idpLogin, only a successful answer replaces the stored auto-login record.
            if (ans.retCode_ == 0) {
                saveLoginAuthData(ans.nextAutoLogInAuthDataID_, ans.nextAutoLogInAuthData_);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }


    /**
     * Sends only the provider code and OAuth data, with no device identifiers. The result carries
     * no member number, and nothing is saved.
     */
    public HandleResponse exportByOAuth(OAuthProvider provider, OAuthData oAuthData) {
        Log.i(TAG, "exportByOAuth()");
        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRExportByOAuthReq_v1_004 req = new HSPLSXDRExportByOAuthReq_v1_004();
            HSPLSXDROAuthData_v1_004 xdrOAuthData = new HSPLSXDROAuthData_v1_004();
            xdrOAuthData.oauthConsumerKey_ = oAuthData.oauthConsumerKey_;
            xdrOAuthData.oauthNonce_ = oAuthData.oauthNonce_;
            xdrOAuthData.oauthSignature_ = oAuthData.oauthSignature_;
            xdrOAuthData.oauthSignatureMethod_ = oAuthData.oauthSignatureMethod_;
            xdrOAuthData.oauthTimestamp_ = oAuthData.oauthTimestamp_;
            xdrOAuthData.oauthToken_ = oAuthData.oauthToken_;
            xdrOAuthData.oauthVerifier_ = oAuthData.oauthVerifier_;
            xdrOAuthData.oauthVersion_ = oAuthData.oauthVersion_;
            xdrOAuthData.oauthConsumerKeySecret_ = oAuthData.oauthConsumerKeySecret_;
            xdrOAuthData.oauthTokenSecret_ = oAuthData.oauthTokenSecret_;
            xdrOAuthData.oauthRefreshToken_ = oAuthData.oauthRefreshToken_;
            xdrOAuthData.oauthTokenExpireTime_ = oAuthData.oauthTokenExpireTime_;

            req.oAuthProvider_ = provider.ordinal();
            req.oAuthData_ = xdrOAuthData;

            HSPLSXDRExportByOAuthAns_v1_004 ans = mMessageExecutor.exportByOAuth(req);
            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.d(TAG, e.getLocalizedMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Clears the stored auto-login record once an answer arrives, whatever its retCode_. If the
     * call throws, the record is left in place.
     */
    public HandleResponse logout() {
        Log.i(TAG, "logout()");
        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRLogOutReq_v1_004 req = new HSPLSXDRLogOutReq_v1_004();
            Log.i(TAG, "logout Connect");
            HSPLSXDRLogOutAns_v1_004 ans = mMessageExecutor.logout(req);

            // Runs after the server call returns and before the result fields are read.
            saveLoginAuthData(0, null);
            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Resets the device on the server and clears the stored auto-login record only when retCode_
     * is 0.
     */
    public HandleResponse resetDevice() {
        Log.i(TAG, "resetDevice()");
        HandleResponse response;

        try {
            response = new HandleResponse();

            HSPLSXDRResetDeviceReq_v1_004 req = new HSPLSXDRResetDeviceReq_v1_004();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);

            HSPLSXDRResetDeviceAns_v1_004 ans = mMessageExecutor.resetDevice(req);
            if (ans.retCode_ == 0) {
                saveLoginAuthData(0, null);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Asks the server for login status, optionally with IdP extra data (no access token). The
     * result data is a boolean, not a member number.
     */
    public HandleResponse checkLoginStatus(final LoginService.IdpData idpData) {
        Log.i(TAG, "checkLoginStatus: " + idpData);
        HandleResponse response;

        try {
            response = new HandleResponse();

            HSPLSXDRCheckLogInStatusReq_v1_004_1 req = new HSPLSXDRCheckLogInStatusReq_v1_004_1();
            if (idpData != null) {
                req.extraData_.put(IDP_USER_ID, idpData.getUserId());
                req.extraData_.put(IDP_NICKNAME, idpData.getNickname());
                req.extraData_.put(IDP_PHOTO_URL, idpData.getProfileImageUrl());
                req.extraData_.put(IDP_CLIENT_ID, idpData.getClientId());
            }

            HSPLSXDRCheckLogInStatusAns_v1_004_1 ans = mMessageExecutor.checkLoginStatus(req);
            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            // Read from the executor after the call, not from a field of the answer.
            response.setResultData(this.isLoggedIn());
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Fetches the session ticket. Returns an empty string rather than null when not logged in,
     * when the executor returns null, or on any exception.
     */
    public String getSessionAuthData() {
        Log.i(TAG, "getSessionAuthData()");
        String sessionAuthData = null;

        try {
            // When not logged in, no request is sent at all.
            if (this.isLoggedIn()) {
                HSPLSXDRSessionAuthData_v1_003 req = new HSPLSXDRSessionAuthData_v1_003();
                sessionAuthData = mMessageExecutor.getHSPTicket(req);
                // The ticket value is never logged; only whether it was null.
                Log.i(TAG, "HSP Ticket = " + (sessionAuthData == null ? "null" : "****"));
            }

            if (sessionAuthData == null) {
                sessionAuthData = "";
            }
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            sessionAuthData = "";
        }

        return sessionAuthData;
    }

    /**
     * Deletes the server session and tears down the executor only if initialize had succeeded.
     * Otherwise it reports code 0 with an empty string and sends nothing.
     */
    public HandleResponse destroy() {
        Log.i(TAG, "destroy()");
        HandleResponse response;

        try {
            response = new HandleResponse();

            if (mMessageExecutor.isInitialized()) {
                HSPLSXDRDeleteSessionReq_v1_004 req = new HSPLSXDRDeleteSessionReq_v1_004();
                HSPLSXDRDeleteSessionAns_v1_004 ans = mMessageExecutor.deleteSession(req);
                // deleteSession runs before the executor's destroy, and the result fields are set
                // only after both return; an exception from either goes to the catch.
                mMessageExecutor.destroy();

                response.setResultCode(ans.retCode_);
                response.setResultString(ans.retString_);
            } else {
                response.setResultCode(0);
                response.setResultString("");
            }
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * OAuth login that combines the copied OAuth fields, device fields, biData and optional IdP
     * extra data without the access token. It saves the next auto-login data on success and
     * returns the member number.
     */
    public HandleResponse loginByOAuth(OAuthProvider provider, OAuthData oAuthData, final LoginService.IdpData idpData) {
        Log.i(TAG, "loginByOAuth: " + idpData);
        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRLogInByOAuthReq_v1_004_1 req = new HSPLSXDRLogInByOAuthReq_v1_004_1();
            HSPLSXDROAuthData_v1_004 xdrOAuthData = new HSPLSXDROAuthData_v1_004();
            xdrOAuthData.oauthConsumerKey_ = oAuthData.oauthConsumerKey_;
            xdrOAuthData.oauthNonce_ = oAuthData.oauthNonce_;
            xdrOAuthData.oauthSignature_ = oAuthData.oauthSignature_;
            xdrOAuthData.oauthSignatureMethod_ = oAuthData.oauthSignatureMethod_;
            xdrOAuthData.oauthTimestamp_ = oAuthData.oauthTimestamp_;
            xdrOAuthData.oauthToken_ = oAuthData.oauthToken_;
            xdrOAuthData.oauthVerifier_ = oAuthData.oauthVerifier_;
            xdrOAuthData.oauthVersion_ = oAuthData.oauthVersion_;
            xdrOAuthData.oauthConsumerKeySecret_ = oAuthData.oauthConsumerKeySecret_;
            xdrOAuthData.oauthTokenSecret_ = oAuthData.oauthTokenSecret_;
            xdrOAuthData.oauthRefreshToken_ = oAuthData.oauthRefreshToken_;
            xdrOAuthData.oauthTokenExpireTime_ = oAuthData.oauthTokenExpireTime_;

            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            req.oAuthProvider_ = provider.ordinal();
            req.oAuthData_ = xdrOAuthData;
            biData.put(NETWORKING_TYPE, DeviceInfoUtil.getNetworkType(mContext));
            req.biData_ = biData;

            if (idpData != null) {
                req.extraData_.put(IDP_USER_ID, idpData.getUserId());
                req.extraData_.put(IDP_NICKNAME, idpData.getNickname());
                req.extraData_.put(IDP_PHOTO_URL, idpData.getProfileImageUrl());
                req.extraData_.put(IDP_CLIENT_ID, idpData.getClientId());
            }

            HSPLSXDRLogInByOAuthAns_v1_004_1 ans = mMessageExecutor.loginByOAuth(req);
            if (ans.retCode_ == 0) {
                saveLoginAuthData(ans.nextAutoLogInAuthDataID_, ans.nextAutoLogInAuthData_);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Same request shape as loginByOAuth minus extraData_, used to map an OAuth account. Success
     * replaces the stored auto-login record.
     */
    public HandleResponse mapByOAuth(OAuthProvider provider, OAuthData oAuthData) {
        Log.i(TAG, "mapByOAuth()");
        HandleResponse response;
        try {
            response = new HandleResponse();

            HSPLSXDRMappingByOAuthReq_v1_004 req = new HSPLSXDRMappingByOAuthReq_v1_004();
            HSPLSXDROAuthData_v1_004 xdrOAuthData = new HSPLSXDROAuthData_v1_004();
            xdrOAuthData.oauthConsumerKey_ = oAuthData.oauthConsumerKey_;
            xdrOAuthData.oauthNonce_ = oAuthData.oauthNonce_;
            xdrOAuthData.oauthSignature_ = oAuthData.oauthSignature_;
            xdrOAuthData.oauthSignatureMethod_ = oAuthData.oauthSignatureMethod_;
            xdrOAuthData.oauthTimestamp_ = oAuthData.oauthTimestamp_;
            xdrOAuthData.oauthToken_ = oAuthData.oauthToken_;
            xdrOAuthData.oauthVerifier_ = oAuthData.oauthVerifier_;
            xdrOAuthData.oauthVersion_ = oAuthData.oauthVersion_;
            xdrOAuthData.oauthConsumerKeySecret_ = oAuthData.oauthConsumerKeySecret_;
            xdrOAuthData.oauthTokenSecret_ = oAuthData.oauthTokenSecret_;
            xdrOAuthData.oauthRefreshToken_ = oAuthData.oauthRefreshToken_;
            xdrOAuthData.oauthTokenExpireTime_ = oAuthData.oauthTokenExpireTime_;

            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);
            req.telecom_ = DeviceInfoUtil.getOperatorName(mContext);
            req.deviceModel_ = Build.MODEL;
            req.deviceOS_ = Build.VERSION.RELEASE;
            req.osType_ = ANDROID;
            req.oAuthProvider_ = provider.ordinal();
            req.oAuthData_ = xdrOAuthData;
            biData.put(NETWORKING_TYPE, DeviceInfoUtil.getNetworkType(mContext));
            req.biData_ = biData;

            HSPLSXDRMappingByOAuthAns_v1_004 ans = mMessageExecutor.mapByOAuth(req);
            if (ans.retCode_ == 0) {
                saveLoginAuthData(ans.nextAutoLogInAuthDataID_, ans.nextAutoLogInAuthData_);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
            response.setResultData(ans.memberInfo_.memberNo_);

            DeviceInfoUtil.loadMacAddressFromDevice(mContext);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    /**
     * Withdraws the account for this device; the stored auto-login record is cleared only when
     * retCode_ is 0.
     */
    public HandleResponse withdrawAccount() {
        Log.i(TAG, "withdrawAccount()");
        HandleResponse response;

        try {
            response = new HandleResponse();

            HSPLSXDRWithdrawAccountReq_v1_004 req = new HSPLSXDRWithdrawAccountReq_v1_004();
            req.machineID_ = mDeviceId;
            req.mac_ = DeviceInfoUtil.getMacAddress(mContext);
            req.udid_ = DeviceInfoUtil.getDeviceId(mContext);

            HSPLSXDRWithdrawAccountAns_v1_004 ans = mMessageExecutor.withdrawAccount(req);
            if (ans.retCode_ == 0) {
                saveLoginAuthData(0, null);
            }

            response.setResultCode(ans.retCode_);
            response.setResultString(ans.retString_);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = getErrorMessage(e);
        }

        return response;
    }

    // public : extra getters
    public boolean isLoggedIn() {
        return mMessageExecutor.isLoggedIn();
    }

    public MemberInfo getLoginMemberInfo() {
        return mMessageExecutor.getMemberInfo();
    }

    public boolean isInitialized() {
        return mMessageExecutor.isInitialized();
    }

    /**
     * Returns the login type the executor stored as recommended by the server.
     */
    public int getLoginType() {
        return mMessageExecutor.getLoginTypeRecommandedByServer();
    }

    public String getLastLoginId() {
        return mMessageExecutor.getLastLoginId();
    }

    public String getDefaultNickname() {
        return mMessageExecutor.getDefaultNickname();
    }

    /**
     * Static form of the getUdid call the constructor uses for mDeviceId, usable before any
     * instance exists.
     */
    public static String getUdid(final Context context) {
        return DeviceInfoUtil.getUdid(context);
    }

    // private

    private int getIdProvider() {
        // Supplies IDPCode_ for idpLogin and mappingDeviceToIdpId from the executor's stored code.
        return mMessageExecutor.getIdPCode();
    }

    /**
     * Maps an exception to an error code by type and uses its message as the result string, which
     * is null for exceptions created without a message.
     */
    private HandleResponse getErrorMessage(final Exception e) {
        HandleResponse res = new HandleResponse();

        // Order matters: SocketTimeoutException and EOFException both extend IOException. A
        // timeout checked after the IOException branch would be reported as ErrorConnectionFail
        // instead of ErrorTimeOut.
        if (e instanceof SocketTimeoutException) {
            res.setResultCode(SilosConstants.ErrorTimeOut);
        } else if (e instanceof EOFException) {
            res.setResultCode(SilosConstants.ErrorCommon);
        } else if (e instanceof IOException) {
            res.setResultCode(SilosConstants.ErrorConnectionFail);
        } else if (e instanceof XDRException) {
            res.setResultCode(SilosConstants.ErrorInvalidXdrOperation);
        } else {
            // Runtime errors such as a NullPointerException from a missing answer field end up
            // here as ErrorCommon.
            res.setResultCode(SilosConstants.ErrorCommon);
        }

        res.setResultString(e.getMessage());

        return res;
    }

    // Stored JSON: "LAST" holds the last auth data id, "ADATA_<id>" holds the auth data as hex
    private boolean loadLoginAuthData(final HSPLSXDRIDPAutoLogInReq_v1_004_1 req) {
        boolean loaded = false;
        try {
            // Uses the same executor file prefix as saveLoginAuthData, so it reads exactly what
            // the last save wrote.
            String json = PreferenceUtil.getLoginPreference(mContext, mMessageExecutor.getFilePrefix(), Context.MODE_PRIVATE);
            if (json != null && json.length() > 0) {
                Log.d(TAG, "json String length : " + json.length());

                JSONObject jo = new JSONObject(json);
                if (jo != null && jo.length() > 0) {
                    // getLong throws if "LAST" is absent, and getString throws if the matching
                    // data key is absent; both land in the catch and give false.
                    long autoLogInAuthDataId = jo.getLong(PREFERENCE_LASTLOGIN);
                    String autoLogInAuthData = jo.getString(PREFERENCE_AUTHDATA + autoLogInAuthDataId);
                    // After a (0, null) save the stored data is empty, so this check keeps an
                    // empty record from being sent.
                    if (autoLogInAuthData != null && autoLogInAuthData.length() > 0) {
                        Log.i(TAG, "autoLogInAuthDataId: " + autoLogInAuthDataId);
                        Log.i(TAG, "autoLogInAuthData length: " + autoLogInAuthData.length());

                        req.autoLogInAuthDataID_ = autoLogInAuthDataId;
                        // Radix 16 reverses the hex text written by saveLoginAuthData; for example
                        // "0a1f" becomes the bytes 0x0a and 0x1f.
                        req.autoLogInAuthData_ = ByteUtil.toVector(ByteUtil.toBytes(autoLogInAuthData, 16));

                        loaded = true;
                    } else {
                        Log.i(TAG, "autoLogInAuthData(" + mGameNo + ") is null");
                    }
                } else {
                    Log.i(TAG, "JSONObject(" + mGameNo + ") is null");
                }
            } else {
                Log.i(TAG, "Json String(" + mGameNo + ") is null");
            }
        } catch (Exception e) {
            // Logged only at debug level. If the decode fails after the id was set on req, that id
            // stays on the request.
            Log.d(TAG, e.getLocalizedMessage(), e);
        }
        return loaded;
    }

    /**
     * Overwrites the whole login preference with a fresh JSON object, so only one id/data pair is
     * ever kept: the "LAST" id plus "ADATA_<id>". Example: id 42 with bytes 0x0a 0x1f is stored as
     * {"LAST":42,"ADATA_42":"0a1f"}. Callers pass (0, null) on logout, reset and withdraw to
     * replace the saved record: null is saved as empty data, which loadLoginAuthData then does
     * not load.
     */
    private void saveLoginAuthData(final long nextAutoLogInAuthDataID_, final Vector nextAutoLogInAuthData_) {
        try {
            // Turns the vector into bytes and then into hex text, the form loadLoginAuthData
            // decodes with radix 16.
            String prefData = ByteUtil.toHexString(ByteUtil.toByte(nextAutoLogInAuthData_));

            JSONObject jo = new JSONObject();
            jo.put(PREFERENCE_LASTLOGIN, nextAutoLogInAuthDataID_);
            // The data key is built from the same id stored under "LAST", so the loader can find
            // it from that id.
            jo.put(PREFERENCE_AUTHDATA + nextAutoLogInAuthDataID_, prefData);
            // Written to the same file prefix the loader reads.
            PreferenceUtil.setLoginPreference(mContext, jo.toString(), mMessageExecutor.getFilePrefix(), Context.MODE_PRIVATE);
        } catch (final Exception e) {
            // A save failure is only logged and does not change the response the calling method
            // returns.
            Log.e(TAG, e.toString(), e);
        }
    }

    // inner class
    public enum OAuthProvider {
        Twitter, mixi, FaceBook, Yahoo, Google, Ixrorio, Naver, Line, Kakao
    }
}
