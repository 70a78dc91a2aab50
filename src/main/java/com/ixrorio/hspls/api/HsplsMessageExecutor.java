package com.ixrorio.hspls.api;

import android.content.Context;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.model.MemberInfo;
import com.ixrorio.hspls.model.SessionKeyInfo;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004.*;
import com.ixrorio.hspls.model.XDR.IMessage;
import com.ixrorio.hspls.model.XDR.XDRException;
import com.ixrorio.hspls.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Sends one Silos message at a time over the connection and reads its answer, and keeps what the
 * answers told: the server's key, the login type it recommends, the member logged in.
 * A call waits for the answer's first bytes up to the socket timeout (SocketTimeoutException),
 * then SilosClient.readBuffer picks the answer's class by its identifier. A call that fails
 * drops the connection, so a late answer is never taken for the next call's.
 */
public class HsplsMessageExecutor extends SilosClient {
    private static final String TAG = "HsplsMessageExecutor";

    /**
     * Shared by all callers. getInstance and destroy change it only while holding the class lock.
     */
    private static HsplsMessageExecutor sInstance = null;

    private final String mHost;
    private final int mPort;
    private final String mDeviceId;

    /**
     * Set only through setInitialized and cleared by destroy.
     */
    private boolean mInitialized = false;
    private byte[] mServerPublicKey = null;
    private int mLoginType = 0;
    private String mLastLoginId = null;
    private String mDefaultNickname = null;
    private int mIdPCode = 0;
    /**
     * Keeps this default until a successful key registration. For example, serviceID_ 7 then gives
     * "hspls_7".
     */
    private String mFilePrefix = "hspls";
    private boolean mLoggedIn = false;
    private MemberInfo mMemberInfo = null;

    private HsplsMessageExecutor(Context context, String host, int port, String deviceId) {
        super(context, host, port);
        mHost = host;
        mPort = port;
        mDeviceId = deviceId;
    }

    /**
     * One executor per server and device: the same server gives the same executor (and
     * connection) until it is destroyed; another server replaces it.
     */
    public static synchronized HsplsMessageExecutor getInstance(Context context, String host, int port, String deviceId) {
        // The context is not compared, so the same server keeps the executor built with the first
        // context. On a mismatch, destroy clears sInstance, so the next check builds a new
        // executor.
        if (sInstance != null && !(sInstance.mHost.equals(host) && sInstance.mPort == port && sInstance.mDeviceId.equals(deviceId))) {
            sInstance.destroy();
        }
        if (sInstance == null) {
            sInstance = new HsplsMessageExecutor(context, host, port, deviceId);
        }
        return sInstance;
    }

    /**
     * Synchronized, so one request and its answer own the connection at a time. State updates
     * after call() take the lock again separately.
     */
    private synchronized <T> T call(IMessage req, Class<T> answerClass) throws IOException, XDRException {
        try {
            byte[] data;
            try {
                data = req.Save();
            } catch (XDR.XDRException e) {
                // The serializer's XDR.XDRException is rewrapped as this package's XDRException,
                // and only its message is kept.
                throw new XDRException(e.getMessage());
            }
            client.send(data);
            Socket socket = client.getSocket();
            // Polls until 4 bytes are buffered or the socket timeout passes.
            waitForAnswer(socket);
            IMessage ans = readBuffer(socket);
            // A null answer or one of another class is an error, so a stray reply never reaches
            // the caller as this call's answer.
            if (!answerClass.isInstance(ans)) {
                throw new XDRException(req.GetName() + ": unexpected answer " + (ans == null ? "none" : ans.GetName()));
            }
            return answerClass.cast(ans);
        } catch (IOException e) {
            client.destroy();
            throw e;
        } catch (XDRException e) {
            client.destroy();
            throw e;
        }
    }

    private static void waitForAnswer(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        // A socket timeout of 0 gives no wait: the call fails at once unless 4 bytes are already
        // buffered.
        long end = System.currentTimeMillis() + socket.getSoTimeout();
        while (in.available() < 4) {
            if (System.currentTimeMillis() >= end) {
                throw new SocketTimeoutException("no answer from the login server");
            }
            try {
                // available() never blocks, so the deadline is checked every 10 ms.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes an IOException, so call() drops the connection as for any
                // other I/O failure.
                throw new InterruptedIOException(e.toString());
            }
        }
    }

    private synchronized void setLogin(int retCode, HSPLSXDRMemberInfo_v1_004 info) {
        // Only success records the member, so a failed login keeps the earlier state.
        if (retCode == 0) {
            mLoggedIn = true;
            mMemberInfo = new MemberInfo(info.memberNo_, info.age_, info.IDPUserID_, info.nickname_, info.oAuthUserID_, info.oAuthProvider_);
            // A null or empty IdP id leaves the last login id unchanged.
            if (info.IDPUserID_ != null && info.IDPUserID_.length() > 0) {
                mLastLoginId = info.IDPUserID_;
            }
        }
    }

    private synchronized void setLogout(int retCode) {
        // Only success clears the member. After a failed logout the executor still counts as
        // logged in.
        if (retCode == 0) {
            mLoggedIn = false;
            mMemberInfo = null;
        }
    }

    // key exchange

    public HSPLSXDRGetServerPublicKeyAns_v1_004 getServerPublicKey(HSPLSXDRGetServerPublicKeyReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRGetServerPublicKeyAns_v1_004 ans = call(req, HSPLSXDRGetServerPublicKeyAns_v1_004.class);
        // The key is kept only on success, so a failure leaves any earlier key in place.
        if (ans.retCode_ == 0) {
            mServerPublicKey = ByteUtil.toByte(ans.publicKey_);
        }
        return ans;
    }

    /**
     * A new random AES key and IV for this session; the key is sealed with the server's RSA public
     * key. Null before the server's key is known or when it cannot be used.
     */
    public SessionKeyInfo getSessionKey(String deviceId) {
        // deviceId is only logged, and the key does not depend on it.
        Log.d(TAG, "getSessionKey: " + deviceId);
        if (mServerPublicKey == null) {
            return null;
        }
        try {
            SecureRandom random = new SecureRandom();
            // A 16-byte key gives AES-128. 16 bytes is also the AES block size, hence the IV
            // length.
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(key);
            random.nextBytes(iv);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(mServerPublicKey)));
            // A new key and IV on every call. Nothing here keeps them, so the caller must register
            // this very pair.
            return new SessionKeyInfo(ByteUtil.toVector(rsa.doFinal(key)), ByteUtil.toVector(iv));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    /** A registered key starts a new session: nobody is logged in on it yet. */
    public HSPLSXDRRegClientSessionKeyAns_v1_004 registClientSessionKey(HSPLSXDRRegClientSessionKeyReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRRegClientSessionKeyAns_v1_004 ans = call(req, HSPLSXDRRegClientSessionKeyAns_v1_004.class);
        if (ans.retCode_ == 0) {
            // One lock for the whole update, so readers never see old and new session fields
            // mixed.
            synchronized (this) {
                mLoginType = ans.loginType_;
                mLastLoginId = ans.lastLogInID_;
                mDefaultNickname = ans.defaultNickname_;
                mIdPCode = ans.IDPCode_;
                mFilePrefix = "hspls_" + req.serviceID_;
                mLoggedIn = false;
                mMemberInfo = null;
            }
        }
        return ans;
    }

    // logins

    public HSPLSXDRDeviceLogInAns_v1_004 deviceLogIn(HSPLSXDRDeviceLogInReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRDeviceLogInAns_v1_004 ans = call(req, HSPLSXDRDeviceLogInAns_v1_004.class);
        // setLogin reads memberInfo_ only when retCode_ is 0.
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRIDPLogInAns_v1_004 idpLogIn(HSPLSXDRIDPLogInReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRIDPLogInAns_v1_004 ans = call(req, HSPLSXDRIDPLogInAns_v1_004.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRIDPAutoLogInAns_v1_004_1 idpAutoLogin(HSPLSXDRIDPAutoLogInReq_v1_004_1 req) throws IOException, XDRException {
        HSPLSXDRIDPAutoLogInAns_v1_004_1 ans = call(req, HSPLSXDRIDPAutoLogInAns_v1_004_1.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRImportByOAuthAns_v1_004 importByOAuth(HSPLSXDRImportByOAuthReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRImportByOAuthAns_v1_004 ans = call(req, HSPLSXDRImportByOAuthAns_v1_004.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRExportByOAuthAns_v1_004 exportByOAuth(HSPLSXDRExportByOAuthReq_v1_004 req) throws IOException, XDRException {
        // Export changes no local login state.
        return call(req, HSPLSXDRExportByOAuthAns_v1_004.class);
    }

    public HSPLSXDRLogInByOAuthAns_v1_004_1 loginByOAuth(HSPLSXDRLogInByOAuthReq_v1_004_1 req) throws IOException, XDRException {
        HSPLSXDRLogInByOAuthAns_v1_004_1 ans = call(req, HSPLSXDRLogInByOAuthAns_v1_004_1.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRMappingByOAuthAns_v1_004 mapByOAuth(HSPLSXDRMappingByOAuthReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRMappingByOAuthAns_v1_004 ans = call(req, HSPLSXDRMappingByOAuthAns_v1_004.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    public HSPLSXDRMapppingDeviceToIdpIdAns_v1_004 mapppingDeviceToIdpId(HSPLSXDRMapppingDeviceToIdpIdReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRMapppingDeviceToIdpIdAns_v1_004 ans = call(req, HSPLSXDRMapppingDeviceToIdpIdAns_v1_004.class);
        setLogin(ans.retCode_, ans.memberInfo_);
        return ans;
    }

    // logout, reset, withdraw, session

    public HSPLSXDRLogOutAns_v1_004 logout(HSPLSXDRLogOutReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRLogOutAns_v1_004 ans = call(req, HSPLSXDRLogOutAns_v1_004.class);
        setLogout(ans.retCode_);
        return ans;
    }

    public HSPLSXDRResetDeviceAns_v1_004 resetDevice(HSPLSXDRResetDeviceReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRResetDeviceAns_v1_004 ans = call(req, HSPLSXDRResetDeviceAns_v1_004.class);
        // Reset, withdraw and session delete end the local login just as logout does.
        setLogout(ans.retCode_);
        return ans;
    }

    public HSPLSXDRWithdrawAccountAns_v1_004 withdrawAccount(HSPLSXDRWithdrawAccountReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRWithdrawAccountAns_v1_004 ans = call(req, HSPLSXDRWithdrawAccountAns_v1_004.class);
        setLogout(ans.retCode_);
        return ans;
    }

    public HSPLSXDRDeleteSessionAns_v1_004 deleteSession(HSPLSXDRDeleteSessionReq_v1_004 req) throws IOException, XDRException {
        HSPLSXDRDeleteSessionAns_v1_004 ans = call(req, HSPLSXDRDeleteSessionAns_v1_004.class);
        setLogout(ans.retCode_);
        return ans;
    }

    /** The server's answer also sets the local login flag. */
    public HSPLSXDRCheckLogInStatusAns_v1_004_1 checkLoginStatus(HSPLSXDRCheckLogInStatusReq_v1_004_1 req) throws IOException, XDRException {
        HSPLSXDRCheckLogInStatusAns_v1_004_1 ans = call(req, HSPLSXDRCheckLogInStatusAns_v1_004_1.class);
        synchronized (this) {
            // Any non-zero code clears the flag. mMemberInfo is left as it was.
            mLoggedIn = ans.retCode_ == 0;
        }
        return ans;
    }

    /** The logged-in member's HSP ticket, or null when the server gives none. */
    public String getHSPTicket(HSPLSXDRSessionAuthData_v1_003 req) throws IOException, XDRException {
        HSPLSXDRSessionAuthData_v1_003 ans = call(req, HSPLSXDRSessionAuthData_v1_003.class);
        return ans.retCode_ == 0 ? ans.ticket_ : null;
    }

    /** Closes the connection and forgets the session; getInstance then makes a new executor. */
    @Override
    public void destroy() {
        // The class lock is released before this object's lock is taken. Only getInstance nests
        // them, always class lock first.
        synchronized (HsplsMessageExecutor.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        synchronized (this) {
            super.destroy();
            // Server key, login type, last id, nickname, IdP code and prefix survive. Only
            // connection, init and login state are reset.
            mInitialized = false;
            mLoggedIn = false;
            mMemberInfo = null;
        }
    }

    // state

    public synchronized void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized boolean isLoggedIn() {
        return mLoggedIn;
    }

    public synchronized MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    /** 0 welcome page, 1 device login, 2 login page, 3 IdP auto-login. */
    public synchronized int getLoginTypeRecommandedByServer() {
        return mLoginType;
    }

    public synchronized String getLastLoginId() {
        return mLastLoginId;
    }

    public synchronized String getDefaultNickname() {
        return mDefaultNickname;
    }

    public synchronized int getIdPCode() {
        return mIdPCode;
    }

    /** Names the preferences of this game's saved login (see PreferenceUtil). */
    public synchronized String getFilePrefix() {
        return mFilePrefix;
    }
}
