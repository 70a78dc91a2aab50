package com.ixrorio.hspls.model.XDR;

import XDR.Message;

import java.util.HashMap;
import java.util.Vector;

/**
 * Messages of the Silos login protocol between client and server. Every public nested class is
 * a message or struct with its own nMsgID (SilosClient maps an answer to its class by it).
 * Byte data travels as Vector of Byte; answers start with retCode_ (0 = success) and retString_.
 */
public class HSPLSXDRClientAppMessage_v1_004 {

	// structs

	public static class HSPLSXDRClientSessionKey_v1_004 extends Message implements IMessage {
		/**
		 * Requests take odd ids and their answers the next even one. Structs use a separate
		 * 0x534901xx range, and HSPLSXDRSessionAuthData_v1_003 uses one id both ways.
		 */
		public final static int nMsgID = 0x53490101;
		public Vector key_;
		public Vector iv_;
		public HSPLSXDRClientSessionKey_v1_004() { super(nMsgID, "key_ iv_"); }
	}

	public static class HSPLSXDRMemberInfo_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490102;
		public long memberNo_;
		public int age_;
		public String IDPUserID_, nickname_, oAuthUserID_;
		/**
		 * -1 rather than 0 in an instance not yet filled.
		 */
		public int oAuthProvider_ = -1;
		public HSPLSXDRMemberInfo_v1_004() { super(nMsgID, "memberNo_ age_ IDPUserID_ nickname_ oAuthUserID_ oAuthProvider_"); }
	}

	public static class HSPLSXDROAuthData_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490103;
		public String oauthConsumerKey_, oauthNonce_, oauthSignature_, oauthSignatureMethod_, oauthTimestamp_, oauthToken_,
				oauthVerifier_, oauthVersion_, oauthConsumerKeySecret_, oauthTokenSecret_, oauthRefreshToken_, oauthTokenExpireTime_;
		public HSPLSXDROAuthData_v1_004() {
			super(nMsgID, "oauthConsumerKey_ oauthNonce_ oauthSignature_ oauthSignatureMethod_ oauthTimestamp_ oauthToken_"
					+ " oauthVerifier_ oauthVersion_ oauthConsumerKeySecret_ oauthTokenSecret_ oauthRefreshToken_ oauthTokenExpireTime_");
		}
	}

	// common parts

	static abstract class Answer extends Message implements IMessage {
		public int retCode_;
		public String retString_;
		/**
		 * retCode_ and retString_ always come first, before the subclass's fields.
		 */
		Answer(int nMsgID, String fields) { super(nMsgID, "retCode_ retString_ " + fields); }
	}

	static abstract class MemberAnswer extends Answer {
		public HSPLSXDRMemberInfo_v1_004 memberInfo_ = new HSPLSXDRMemberInfo_v1_004();
		/**
		 * memberInfo_ comes last. A LoginAnswer's order is retCode_ retString_
		 * nextAutoLogInAuthDataID_ nextAutoLogInAuthData_ memberInfo_.
		 */
		MemberAnswer(int nMsgID, String fields) { super(nMsgID, fields + " memberInfo_"); }
	}

	/** A login answer also hands out the data of the device's next auto-login. */
	static abstract class LoginAnswer extends MemberAnswer {
		public long nextAutoLogInAuthDataID_;
		public Vector nextAutoLogInAuthData_;
		LoginAnswer(int nMsgID) { super(nMsgID, "nextAutoLogInAuthDataID_ nextAutoLogInAuthData_"); }
	}

	static abstract class DeviceRequest extends Message implements IMessage {
		public String machineID_, mac_, udid_, telecom_, deviceModel_, deviceOS_;
		public int osType_;
		/**
		 * The seven device fields lead every DeviceRequest, before the subclass's own.
		 */
		DeviceRequest(int nMsgID, String fields) { super(nMsgID, "machineID_ mac_ udid_ telecom_ deviceModel_ deviceOS_ osType_ " + fields); }
	}

	// key exchange

	public static class HSPLSXDRGetServerPublicKeyReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490001;
		/**
		 * Empty field list, so the request is its id alone.
		 */
		public HSPLSXDRGetServerPublicKeyReq_v1_004() { super(nMsgID, ""); }
	}

	/** publicKey_: the server's RSA public key, X.509 encoded. */
	public static class HSPLSXDRGetServerPublicKeyAns_v1_004 extends Answer {
		public final static int nMsgID = 0x53490002;
		public Vector publicKey_;
		public HSPLSXDRGetServerPublicKeyAns_v1_004() { super(nMsgID, "publicKey_"); }
	}

	/** clientSessonKey_.key_ is sealed with the server's public key; iv_ is plain. */
	public static class HSPLSXDRRegClientSessionKeyReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490003;
		public HSPLSXDRClientSessionKey_v1_004 clientSessonKey_ = new HSPLSXDRClientSessionKey_v1_004();
		public String serviceDomain_;
		public int serviceID_;
		public String mac_, udid_;
		public int osType_;
		public String machineID_;
		/**
		 * Not a DeviceRequest: machineID_ comes last, after osType_, and there is no telecom_,
		 * deviceModel_ or deviceOS_.
		 */
		public HSPLSXDRRegClientSessionKeyReq_v1_004() { super(nMsgID, "clientSessonKey_ serviceDomain_ serviceID_ mac_ udid_ osType_ machineID_"); }
	}

	/** The server's view of the registered device: login type to offer (0..3), its last IdP id, nickname, and the IdP code of the service domain. */
	public static class HSPLSXDRRegClientSessionKeyAns_v1_004 extends Answer {
		public final static int nMsgID = 0x53490004;
		public int loginType_;
		public String lastLogInID_, defaultNickname_;
		public int IDPCode_;
		public HSPLSXDRRegClientSessionKeyAns_v1_004() { super(nMsgID, "loginType_ lastLogInID_ defaultNickname_ IDPCode_"); }
	}

	// logins

	public static class HSPLSXDRDeviceLogInReq_v1_004 extends DeviceRequest {
		public final static int nMsgID = 0x53490005;
		public HashMap<String, String> biData_ = new HashMap<String, String>();
		public HSPLSXDRDeviceLogInReq_v1_004() { super(nMsgID, "biData_"); }
	}

	public static class HSPLSXDRDeviceLogInAns_v1_004 extends MemberAnswer {
		public final static int nMsgID = 0x53490006;
		/**
		 * Fields are retCode_ retString_ memberInfo_, with no next auto-login data, unlike a
		 * LoginAnswer.
		 */
		public HSPLSXDRDeviceLogInAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRIDPLogInReq_v1_004 extends DeviceRequest {
		public final static int nMsgID = 0x53490007;
		public int IDPCode_;
		/**
		 * The order is IDPUserID_ IDPTicket_ IDPUserNo_. The mapping request sends IDPUserNo_
		 * before IDPTicket_.
		 */
		public String IDPUserID_, IDPTicket_, IDPUserNo_;
		public HashMap<String, String> biData_ = new HashMap<String, String>();
		public HSPLSXDRIDPLogInReq_v1_004() { super(nMsgID, "IDPCode_ IDPUserID_ IDPTicket_ IDPUserNo_ biData_"); }
	}

	public static class HSPLSXDRIDPLogInAns_v1_004 extends LoginAnswer {
		public final static int nMsgID = 0x53490008;
		public HSPLSXDRIDPLogInAns_v1_004() { super(nMsgID); }
	}

	public static class HSPLSXDRIDPAutoLogInReq_v1_004_1 extends DeviceRequest {
		public final static int nMsgID = 0x53490009;
		public HashMap<String, String> biData_ = new HashMap<String, String>();
		public HashMap<String, String> extraData_ = new HashMap<String, String>();
		/**
		 * Same types as a LoginAnswer's next auto-login id and data: long and byte Vector.
		 */
		public long autoLogInAuthDataID_;
		public Vector autoLogInAuthData_;
		public HSPLSXDRIDPAutoLogInReq_v1_004_1() { super(nMsgID, "biData_ extraData_ autoLogInAuthDataID_ autoLogInAuthData_"); }
	}

	public static class HSPLSXDRIDPAutoLogInAns_v1_004_1 extends LoginAnswer {
		public final static int nMsgID = 0x5349000a;
		public HSPLSXDRIDPAutoLogInAns_v1_004_1() { super(nMsgID); }
	}

	// OAuth

	public static class HSPLSXDRImportByOAuthReq_v1_004 extends DeviceRequest {
		public final static int nMsgID = 0x5349000b;
		public int oAuthProvider_;
		public HSPLSXDROAuthData_v1_004 oAuthData_ = new HSPLSXDROAuthData_v1_004();
		public HSPLSXDRImportByOAuthReq_v1_004() { super(nMsgID, "oAuthProvider_ oAuthData_"); }
	}

	public static class HSPLSXDRImportByOAuthAns_v1_004 extends MemberAnswer {
		public final static int nMsgID = 0x5349000c;
		public HSPLSXDRImportByOAuthAns_v1_004() { super(nMsgID, ""); }
	}

	/**
	 * Not a DeviceRequest, so export sends no device fields.
	 */
	public static class HSPLSXDRExportByOAuthReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x5349000d;
		public int oAuthProvider_;
		public HSPLSXDROAuthData_v1_004 oAuthData_ = new HSPLSXDROAuthData_v1_004();
		public HSPLSXDRExportByOAuthReq_v1_004() { super(nMsgID, "oAuthProvider_ oAuthData_"); }
	}

	/**
	 * The only OAuth answer without memberInfo_, so the executor leaves login state alone.
	 */
	public static class HSPLSXDRExportByOAuthAns_v1_004 extends Answer {
		public final static int nMsgID = 0x5349000e;
		public HSPLSXDRExportByOAuthAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRLogInByOAuthReq_v1_004_1 extends DeviceRequest {
		public final static int nMsgID = 0x5349000f;
		public int oAuthProvider_;
		public HSPLSXDROAuthData_v1_004 oAuthData_ = new HSPLSXDROAuthData_v1_004();
		public HashMap<String, String> biData_ = new HashMap<String, String>();
		public HashMap<String, String> extraData_ = new HashMap<String, String>();
		public HSPLSXDRLogInByOAuthReq_v1_004_1() { super(nMsgID, "oAuthProvider_ oAuthData_ biData_ extraData_"); }
	}

	public static class HSPLSXDRLogInByOAuthAns_v1_004_1 extends LoginAnswer {
		public final static int nMsgID = 0x53490010;
		public HSPLSXDRLogInByOAuthAns_v1_004_1() { super(nMsgID); }
	}

	public static class HSPLSXDRMappingByOAuthReq_v1_004 extends DeviceRequest {
		public final static int nMsgID = 0x53490011;
		public int oAuthProvider_;
		public HSPLSXDROAuthData_v1_004 oAuthData_ = new HSPLSXDROAuthData_v1_004();
		public HashMap<String, String> biData_ = new HashMap<String, String>();
		public HSPLSXDRMappingByOAuthReq_v1_004() { super(nMsgID, "oAuthProvider_ oAuthData_ biData_"); }
	}

	public static class HSPLSXDRMappingByOAuthAns_v1_004 extends LoginAnswer {
		public final static int nMsgID = 0x53490012;
		public HSPLSXDRMappingByOAuthAns_v1_004() { super(nMsgID); }
	}

	// mapping, logout, reset, withdraw, session

	public static class HSPLSXDRMapppingDeviceToIdpIdReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490013;
		public String machineID_, mac_, udid_;
		public int IDPCode_;
		public String IDPUserID_, IDPUserNo_, IDPTicket_;
		/**
		 * Only three of the device fields, yet its answer is a full LoginAnswer.
		 */
		public HSPLSXDRMapppingDeviceToIdpIdReq_v1_004() { super(nMsgID, "machineID_ mac_ udid_ IDPCode_ IDPUserID_ IDPUserNo_ IDPTicket_"); }
	}

	public static class HSPLSXDRMapppingDeviceToIdpIdAns_v1_004 extends LoginAnswer {
		public final static int nMsgID = 0x53490014;
		public HSPLSXDRMapppingDeviceToIdpIdAns_v1_004() { super(nMsgID); }
	}

	public static class HSPLSXDRLogOutReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490015;
		public HSPLSXDRLogOutReq_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRLogOutAns_v1_004 extends Answer {
		public final static int nMsgID = 0x53490016;
		public HSPLSXDRLogOutAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRResetDeviceReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490017;
		public String machineID_, mac_, udid_;
		/**
		 * Same three device fields as the withdraw request.
		 */
		public HSPLSXDRResetDeviceReq_v1_004() { super(nMsgID, "machineID_ mac_ udid_"); }
	}

	public static class HSPLSXDRResetDeviceAns_v1_004 extends Answer {
		public final static int nMsgID = 0x53490018;
		public HSPLSXDRResetDeviceAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRWithdrawAccountReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x53490019;
		public String machineID_, mac_, udid_;
		public HSPLSXDRWithdrawAccountReq_v1_004() { super(nMsgID, "machineID_ mac_ udid_"); }
	}

	public static class HSPLSXDRWithdrawAccountAns_v1_004 extends Answer {
		public final static int nMsgID = 0x5349001a;
		public HSPLSXDRWithdrawAccountAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRDeleteSessionReq_v1_004 extends Message implements IMessage {
		public final static int nMsgID = 0x5349001b;
		public HSPLSXDRDeleteSessionReq_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRDeleteSessionAns_v1_004 extends Answer {
		public final static int nMsgID = 0x5349001c;
		public HSPLSXDRDeleteSessionAns_v1_004() { super(nMsgID, ""); }
	}

	public static class HSPLSXDRCheckLogInStatusReq_v1_004_1 extends Message implements IMessage {
		public final static int nMsgID = 0x5349001d;
		public HashMap<String, String> extraData_ = new HashMap<String, String>();
		public HSPLSXDRCheckLogInStatusReq_v1_004_1() { super(nMsgID, "extraData_"); }
	}

	/** retCode_ 0 while the session's member is logged in. */
	public static class HSPLSXDRCheckLogInStatusAns_v1_004_1 extends Answer {
		public final static int nMsgID = 0x5349001e;
		public HSPLSXDRCheckLogInStatusAns_v1_004_1() { super(nMsgID, ""); }
	}

	/** Sent empty to ask for the logged-in member's HSP ticket; the answer is the same message, filled. */
	public static class HSPLSXDRSessionAuthData_v1_003 extends Answer {
		public final static int nMsgID = 0x5349001f;
		public long memberNo_;
		public String ticket_;
		public HSPLSXDRSessionAuthData_v1_003() { super(nMsgID, "memberNo_ ticket_"); }
	}
}
