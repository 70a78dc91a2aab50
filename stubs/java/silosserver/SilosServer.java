package silosserver;

import com.ixrorio.hspls.SilosConstants;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004.*;
import com.ixrorio.hspls.model.XDR.IMessage;
import com.ixrorio.hspls.util.ByteUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Silos login server of the HSP platform (com.ixrorio.hspls): TCP on 127.0.0.1,
 * the XDR messages of HSPLSXDRClientAppMessage_v1_004, each request answered on its connection
 * (the answer's id is the request's + 1; the ticket message answers with itself).
 * It keeps the members it registered (device, IdP and OAuth ids, nickname, withdrawal), each
 * device's member and auto-login data, and per connection the session: the client's AES key
 * (opened with the server's RSA key) and the member logged in. A ticket is an HMAC under the
 * session key, kept so the Mashup stand-in can check it (memberOfTicket).
 * Login type offered to a device: 0 unknown or logged-out device member (welcome page), 1 device
 * member (device login), 2 member with an IdP/OAuth id and no auto-login data (login page),
 * 3 auto-login data issued (IdP auto-login). An OAuth user is named by its oauthToken_ (no
 * provider is asked). Failures use SilosConstants; a request that needs the session key or a
 * login it lacks gets ErrorInvalidData.
 */
public class SilosServer implements Runnable {
	private final ServerSocket m_kSocket;
	private final Thread m_kThread;
	private final List<Socket> m_kClients = new ArrayList<Socket>();
	private final KeyPair m_kKeys;
	private final SecureRandom m_kRandom = new SecureRandom();
	private final Map<Integer, Class<?>> m_kClasses = new HashMap<Integer, Class<?>>();
	private final List<Member> m_kMembers = new ArrayList<Member>();
	private final Map<String, Device> m_kDevices = new HashMap<String, Device>();
	private final Map<String, Long> m_kTickets = new HashMap<String, Long>();
	private final Map<String, Integer> m_kIdpCodes = new HashMap<String, Integer>();
	private long m_lNextMemberNo = 100000001L;
	private long m_lNextAuthId = 1;

	static class Member {
		long lNo;
		String strNickname;
		int iIdpCode;
		String strIdpUserId = "";
		String strIdpUserNo = "";
		int iOAuthProvider = -1;
		String strOAuthUserId = "";
		boolean bWithdrawn;
	}

	static class Device {
		Member kMember;
		long lAuthId;
		byte[] aAuthData;
		boolean bLoggedOut;
	}

	static class Session {
		byte[] aKey;
		String strMachineId;
		Member kMember;
	}

	/** On an ephemeral port (see port()). */
	public SilosServer() throws Exception {
		this(0);
	}

	public SilosServer(int iPort) throws Exception {
		for (Class<?> kClass : HSPLSXDRClientAppMessage_v1_004.class.getClasses()) {
			m_kClasses.put(kClass.getField("nMsgID").getInt(null), kClass);
		}
		KeyPairGenerator kGenerator = KeyPairGenerator.getInstance("RSA");
		kGenerator.initialize(2048);
		m_kKeys = kGenerator.generateKeyPair();
		m_kSocket = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
		m_kThread = new Thread(this, "silos-server");
		m_kThread.setDaemon(true);
		m_kThread.start();
	}

	public int port() {
		return m_kSocket.getLocalPort();
	}

	/** Closes the port and every connection; returns once the port is closed. */
	public void stop() throws IOException, InterruptedException {
		m_kSocket.close();
		synchronized (m_kClients) {
			for (Socket kClient : m_kClients) {
				kClient.close();
			}
		}
		m_kThread.join();
	}

	/** The member a ticket was given to, or -1. */
	public synchronized long memberOfTicket(String strTicket) {
		Long kNo = m_kTickets.get(strTicket);
		return kNo == null ? -1 : kNo;
	}

	@Override
	public void run() {
		while (!m_kSocket.isClosed()) {
			try {
				final Socket kClient = m_kSocket.accept();
				synchronized (m_kClients) {
					m_kClients.add(kClient);
				}
				Thread kThread = new Thread(new Runnable() {
					public void run() {
						serve(kClient);
					}
				}, "silos-client");
				kThread.setDaemon(true);
				kThread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket kClient) {
		Session kSession = new Session();
		try {
			DataInputStream kIn = new DataInputStream(kClient.getInputStream());
			OutputStream kOut = kClient.getOutputStream();
			while (true) {
				Class<?> kClass = m_kClasses.get(kIn.readInt());
				if (kClass == null) {
					break;
				}
				IMessage kRequest = (IMessage) kClass.newInstance();
				kRequest.SetSubMessageFlag(true);
				kRequest.Load(kIn);
				IMessage kAnswer;
				synchronized (this) {
					kAnswer = answer(kSession, kRequest);
				}
				kOut.write(kAnswer.Save());
				kOut.flush();
			}
		} catch (Exception e) {
			// the client went away, or sent what this server does not read
		}
		try {
			kClient.close();
		} catch (IOException e) {
			// closed already
		}
		synchronized (m_kClients) {
			m_kClients.remove(kClient);
		}
	}

	private IMessage answer(Session kSession, IMessage kRequest) throws Exception {
		if (kRequest instanceof HSPLSXDRGetServerPublicKeyReq_v1_004) {
			HSPLSXDRGetServerPublicKeyAns_v1_004 kAnswer = new HSPLSXDRGetServerPublicKeyAns_v1_004();
			kAnswer.publicKey_ = ByteUtil.toVector(m_kKeys.getPublic().getEncoded());
			return kAnswer;
		}
		if (kRequest instanceof HSPLSXDRRegClientSessionKeyReq_v1_004) {
			return register(kSession, (HSPLSXDRRegClientSessionKeyReq_v1_004) kRequest);
		}
		IMessage kAnswer = (IMessage) m_kClasses.get(kRequest.GetID() + (kRequest instanceof HSPLSXDRSessionAuthData_v1_003 ? 0 : 1)).newInstance();
		if (kSession.aKey == null) {
			return fail(kAnswer, SilosConstants.ErrorInvalidData);
		}
		Device kDevice = m_kDevices.get(kSession.strMachineId);
		if (kDevice == null) {
			kDevice = new Device();
			m_kDevices.put(kSession.strMachineId, kDevice);
		}
		Member kMember = kSession.kMember;

		if (kRequest instanceof HSPLSXDRDeviceLogInReq_v1_004) {
			if (kDevice.kMember == null) {
				kDevice.kMember = newMember(null);
			}
			return login(kSession, kDevice, kDevice.kMember, kAnswer, false);
		}
		if (kRequest instanceof HSPLSXDRIDPLogInReq_v1_004) {
			HSPLSXDRIDPLogInReq_v1_004 kReq = (HSPLSXDRIDPLogInReq_v1_004) kRequest;
			if (kReq.IDPUserID_.isEmpty() || kReq.IDPTicket_.isEmpty()) {
				return fail(kAnswer, SilosConstants.ErrorInvalidData);
			}
			Member kIdpMember = findIdp(kReq.IDPCode_, kReq.IDPUserID_);
			if (kIdpMember == null) {
				kIdpMember = newMember(kReq.IDPUserID_);
				setIdp(kIdpMember, kReq.IDPCode_, kReq.IDPUserID_, kReq.IDPUserNo_);
			}
			return login(kSession, kDevice, kIdpMember, kAnswer, true);
		}
		if (kRequest instanceof HSPLSXDRIDPAutoLogInReq_v1_004_1) {
			HSPLSXDRIDPAutoLogInReq_v1_004_1 kReq = (HSPLSXDRIDPAutoLogInReq_v1_004_1) kRequest;
			if (kDevice.aAuthData == null || kDevice.lAuthId != kReq.autoLogInAuthDataID_
					|| !Arrays.equals(kDevice.aAuthData, ByteUtil.toByte(kReq.autoLogInAuthData_))) {
				return fail(kAnswer, SilosConstants.ErrorInvalidData);
			}
			setNickname(kDevice.kMember, kReq.extraData_);
			return login(kSession, kDevice, kDevice.kMember, kAnswer, true);
		}
		if (kRequest instanceof HSPLSXDRLogInByOAuthReq_v1_004_1) {
			HSPLSXDRLogInByOAuthReq_v1_004_1 kReq = (HSPLSXDRLogInByOAuthReq_v1_004_1) kRequest;
			Member kOAuthMember = findOAuth(kReq.oAuthProvider_, kReq.oAuthData_.oauthToken_);
			if (kOAuthMember == null) {
				if (kReq.oAuthData_.oauthToken_.isEmpty()) {
					return fail(kAnswer, SilosConstants.ErrorInvalidData);
				}
				kOAuthMember = newMember(null);
				kOAuthMember.iOAuthProvider = kReq.oAuthProvider_;
				kOAuthMember.strOAuthUserId = kReq.oAuthData_.oauthToken_;
			}
			setNickname(kOAuthMember, kReq.extraData_);
			return login(kSession, kDevice, kOAuthMember, kAnswer, true);
		}
		if (kRequest instanceof HSPLSXDRImportByOAuthReq_v1_004) {
			HSPLSXDRImportByOAuthReq_v1_004 kReq = (HSPLSXDRImportByOAuthReq_v1_004) kRequest;
			Member kOAuthMember = findOAuth(kReq.oAuthProvider_, kReq.oAuthData_.oauthToken_);
			if (kOAuthMember == null) {
				return fail(kAnswer, SilosConstants.ErrorOpenIdDoesNotTiedToSno);
			}
			return login(kSession, kDevice, kOAuthMember, kAnswer, false);
		}
		if (kRequest instanceof HSPLSXDRDeleteSessionReq_v1_004) {
			kSession.aKey = null;
			kSession.kMember = null;
			return kAnswer;
		}
		if (kRequest instanceof HSPLSXDRResetDeviceReq_v1_004) {
			m_kDevices.remove(kSession.strMachineId);
			kSession.kMember = null;
			return kAnswer;
		}

		// the rest needs a login
		if (kMember == null) {
			return fail(kAnswer, SilosConstants.ErrorInvalidData);
		}
		if (kRequest instanceof HSPLSXDRMappingByOAuthReq_v1_004 || kRequest instanceof HSPLSXDRExportByOAuthReq_v1_004) {
			int iProvider = (Integer) get(kRequest, "oAuthProvider_");
			String strUser = ((HSPLSXDROAuthData_v1_004) get(kRequest, "oAuthData_")).oauthToken_;
			Member kOther = findOAuth(iProvider, strUser);
			if (strUser.isEmpty() || (kOther != null && kOther != kMember)) {
				return fail(kAnswer, kOther != null ? SilosConstants.ErrorSnoIsAlreadyExists : SilosConstants.ErrorInvalidData);
			}
			kMember.iOAuthProvider = iProvider;
			kMember.strOAuthUserId = strUser;
			return kRequest instanceof HSPLSXDRExportByOAuthReq_v1_004 ? kAnswer : login(kSession, kDevice, kMember, kAnswer, true);
		}
		if (kRequest instanceof HSPLSXDRMapppingDeviceToIdpIdReq_v1_004) {
			HSPLSXDRMapppingDeviceToIdpIdReq_v1_004 kReq = (HSPLSXDRMapppingDeviceToIdpIdReq_v1_004) kRequest;
			Member kOther = findIdp(kReq.IDPCode_, kReq.IDPUserID_);
			if (kReq.IDPUserID_.isEmpty() || kReq.IDPTicket_.isEmpty() || (kOther != null && kOther != kMember)) {
				return fail(kAnswer, kOther != null ? SilosConstants.ErrorSnoIsAlreadyExists : SilosConstants.ErrorInvalidData);
			}
			setIdp(kMember, kReq.IDPCode_, kReq.IDPUserID_, kReq.IDPUserNo_);
			return login(kSession, kDevice, kMember, kAnswer, true);
		}
		if (kRequest instanceof HSPLSXDRLogOutReq_v1_004) {
			kDevice.aAuthData = null;
			kDevice.bLoggedOut = true;
			kSession.kMember = null;
			return kAnswer;
		}
		if (kRequest instanceof HSPLSXDRWithdrawAccountReq_v1_004) {
			kMember.bWithdrawn = true;
			for (Iterator<Device> i = m_kDevices.values().iterator(); i.hasNext();) {
				if (i.next().kMember == kMember) {
					i.remove();
				}
			}
			kSession.kMember = null;
			return kAnswer;
		}
		if (kRequest instanceof HSPLSXDRSessionAuthData_v1_003) {
			HSPLSXDRSessionAuthData_v1_003 kAuth = (HSPLSXDRSessionAuthData_v1_003) kAnswer;
			Mac kMac = Mac.getInstance("HmacSHA256");
			kMac.init(new SecretKeySpec(kSession.aKey, "HmacSHA256"));
			kAuth.memberNo_ = kMember.lNo;
			kAuth.ticket_ = ByteUtil.toHexString(kMac.doFinal((kMember.lNo + ":" + m_kRandom.nextLong()).getBytes("UTF-8")));
			m_kTickets.put(kAuth.ticket_, kMember.lNo);
			return kAuth;
		}
		// HSPLSXDRCheckLogInStatusReq_v1_004_1: logged in
		return kAnswer;
	}

	private IMessage register(Session kSession, HSPLSXDRRegClientSessionKeyReq_v1_004 kReq) {
		HSPLSXDRRegClientSessionKeyAns_v1_004 kAnswer = new HSPLSXDRRegClientSessionKeyAns_v1_004();
		kSession.aKey = null;
		kSession.kMember = null;
		try {
			Cipher kRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			kRsa.init(Cipher.DECRYPT_MODE, m_kKeys.getPrivate());
			kSession.aKey = kRsa.doFinal(ByteUtil.toByte(kReq.clientSessonKey_.key_));
		} catch (Exception e) {
			return fail(kAnswer, SilosConstants.ErrorInvalidData);
		}
		kSession.strMachineId = kReq.machineID_;
		Device kDevice = m_kDevices.get(kReq.machineID_);
		Member kMember = kDevice == null ? null : kDevice.kMember;
		if (kMember == null) {
			kAnswer.loginType_ = 0;
		} else if (kDevice.aAuthData != null) {
			kAnswer.loginType_ = 3;
		} else if (!kMember.strIdpUserId.isEmpty() || !kMember.strOAuthUserId.isEmpty()) {
			kAnswer.loginType_ = 2;
		} else {
			kAnswer.loginType_ = kDevice.bLoggedOut ? 0 : 1;
		}
		kAnswer.lastLogInID_ = kMember == null ? "" : kMember.strIdpUserId;
		kAnswer.defaultNickname_ = kMember == null ? "guest" + m_lNextMemberNo : kMember.strNickname;
		Integer kCode = m_kIdpCodes.get(kReq.serviceDomain_);
		if (kCode == null) {
			kCode = m_kIdpCodes.size() + 1;
			m_kIdpCodes.put(kReq.serviceDomain_, kCode);
		}
		kAnswer.IDPCode_ = kCode;
		return kAnswer;
	}

	private Member newMember(String strNickname) {
		Member kMember = new Member();
		kMember.lNo = m_lNextMemberNo++;
		kMember.strNickname = strNickname == null ? "guest" + kMember.lNo : strNickname;
		m_kMembers.add(kMember);
		return kMember;
	}

	private Member findIdp(int iCode, String strUserId) {
		for (Member kMember : m_kMembers) {
			if (kMember.iIdpCode == iCode && kMember.strIdpUserId.equals(strUserId)) {
				return kMember;
			}
		}
		return null;
	}

	private Member findOAuth(int iProvider, String strUserId) {
		for (Member kMember : m_kMembers) {
			if (kMember.iOAuthProvider == iProvider && kMember.strOAuthUserId.equals(strUserId)) {
				return kMember;
			}
		}
		return null;
	}

	private static void setIdp(Member kMember, int iCode, String strUserId, String strUserNo) {
		kMember.iIdpCode = iCode;
		kMember.strIdpUserId = strUserId;
		kMember.strIdpUserNo = strUserNo;
	}

	private static void setNickname(Member kMember, Map<String, String> kExtra) {
		String strNickname = kExtra.get("NICKNAME");
		if (strNickname != null && !strNickname.isEmpty()) {
			kMember.strNickname = strNickname;
		}
	}

	/** Logs the member in on this session and device, and hands out new auto-login data if asked. */
	private IMessage login(Session kSession, Device kDevice, Member kMember, IMessage kAnswer, boolean bAutoLogin) throws Exception {
		if (kMember.bWithdrawn) {
			return fail(kAnswer, SilosConstants.ErrorWithdrawnUser);
		}
		kDevice.kMember = kMember;
		kDevice.bLoggedOut = false;
		if (bAutoLogin) {
			kDevice.lAuthId = m_lNextAuthId++;
			kDevice.aAuthData = new byte[32];
			m_kRandom.nextBytes(kDevice.aAuthData);
			set(kAnswer, "nextAutoLogInAuthDataID_", kDevice.lAuthId);
			set(kAnswer, "nextAutoLogInAuthData_", ByteUtil.toVector(kDevice.aAuthData));
		}
		kSession.kMember = kMember;
		HSPLSXDRMemberInfo_v1_004 kInfo = (HSPLSXDRMemberInfo_v1_004) get(kAnswer, "memberInfo_");
		kInfo.memberNo_ = kMember.lNo;
		kInfo.IDPUserID_ = kMember.strIdpUserId;
		kInfo.nickname_ = kMember.strNickname;
		kInfo.oAuthUserID_ = kMember.strOAuthUserId;
		kInfo.oAuthProvider_ = kMember.iOAuthProvider;
		return kAnswer;
	}

	private static IMessage fail(IMessage kAnswer, int iCode) {
		try {
			set(kAnswer, "retCode_", iCode);
			set(kAnswer, "retString_", "error " + Integer.toHexString(iCode));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return kAnswer;
	}

	/** Fields of the messages' shared (package-private) parts. */
	private static Field field(Object kMessage, String strName) throws NoSuchFieldException {
		Field kField = kMessage.getClass().getField(strName);
		kField.setAccessible(true);
		return kField;
	}

	private static Object get(Object kMessage, String strName) throws Exception {
		return field(kMessage, strName).get(kMessage);
	}

	private static void set(Object kMessage, String strName, Object kValue) throws Exception {
		field(kMessage, strName).set(kMessage, kValue);
	}
}
