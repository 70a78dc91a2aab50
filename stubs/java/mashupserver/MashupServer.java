package mashupserver;

import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeartBeat2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOffline;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline4;
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOffline;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import silosserver.SilosServer;

/**
 * Stand-in for the HSP Mashup (presence) server that com.ixrorio.hsp.mashup talks to, on
 * 127.0.0.1 ephemeral ports, with both transports: MRS (TCP, each XDR message framed by its
 * 4-byte length) and LightHouse (WebSocket, one binary frame per message).
 * SetOnline2 / SetOnline4 put the member online when its number is valid and, if a Silos stand-in
 * is given, the header's ticket is one that server gave to that member; HeartBeat2 counts an
 * online member's beats and is not answered; SetOffline takes the member offline. Answers carry
 * the request's transactionId and status 0, STATUS_BAD_TICKET or STATUS_NOT_ONLINE.
 */
public class MashupServer {
	public static final int STATUS_BAD_TICKET = 0x00020001;
	public static final int STATUS_NOT_ONLINE = 0x00020002;

	private final SilosServer m_kSilos;
	private final Map<Long, Integer> m_kOnline = new HashMap<Long, Integer>();
	private final ServerSocket m_kMrsSocket;
	private final Thread m_kMrsThread;
	private final List<Socket> m_kMrsClients = new ArrayList<Socket>();
	private final WebSocketServer m_kWebSocket;
	/** Every HeartBeat2 received, from online members or not. */
	public volatile int m_iHeartBeatsReceived = 0;

	/** kSilos: the login server whose tickets are checked, or null to check none. */
	public MashupServer(SilosServer kSilos) throws IOException, InterruptedException {
		m_kSilos = kSilos;
		m_kMrsSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		m_kMrsThread = new Thread(new Runnable() {
			public void run() {
				acceptMrs();
			}
		}, "mashup-mrs");
		m_kMrsThread.setDaemon(true);
		m_kMrsThread.start();

		final CountDownLatch kStarted = new CountDownLatch(1);
		m_kWebSocket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onStart() {
				kStarted.countDown();
			}

			@Override
			public void onOpen(WebSocket kConnection, ClientHandshake kHandshake) {
			}

			@Override
			public void onClose(WebSocket kConnection, int iCode, String strReason, boolean bRemote) {
			}

			@Override
			public void onMessage(WebSocket kConnection, String strMessage) {
			}

			@Override
			public void onMessage(WebSocket kConnection, ByteBuffer kMessage) {
				byte[] aRequest = new byte[kMessage.remaining()];
				kMessage.get(aRequest);
				byte[] aAnswer = answer(aRequest);
				if (aAnswer != null) {
					kConnection.send(aAnswer);
				}
			}

			@Override
			public void onError(WebSocket kConnection, Exception e) {
			}
		};
		m_kWebSocket.setReuseAddr(true);
		m_kWebSocket.start();
		if (!kStarted.await(10, TimeUnit.SECONDS)) {
			throw new IOException("WebSocket server did not start");
		}
	}

	/** host:port of the MRS transport. */
	public String mrsAddress() {
		return "127.0.0.1:" + m_kMrsSocket.getLocalPort();
	}

	/** URL of the LightHouse transport. */
	public String lightHouseUrl() {
		return "ws://127.0.0.1:" + m_kWebSocket.getPort() + "/";
	}

	public synchronized boolean isOnline(long lMemberNo) {
		return m_kOnline.containsKey(lMemberNo);
	}

	/** Heartbeats received from an online member since it came online. */
	public synchronized int heartBeats(long lMemberNo) {
		Integer kBeats = m_kOnline.get(lMemberNo);
		return kBeats == null ? 0 : kBeats;
	}

	/** Closes both transports and every MRS connection; returns once they are closed. */
	public void stop() throws IOException, InterruptedException {
		m_kMrsSocket.close();
		synchronized (m_kMrsClients) {
			for (Socket kClient : m_kMrsClients) {
				kClient.close();
			}
		}
		m_kMrsThread.join();
		m_kWebSocket.stop(1000);
	}

	private void acceptMrs() {
		while (!m_kMrsSocket.isClosed()) {
			try {
				final Socket kClient = m_kMrsSocket.accept();
				synchronized (m_kMrsClients) {
					m_kMrsClients.add(kClient);
				}
				Thread kThread = new Thread(new Runnable() {
					public void run() {
						serveMrs(kClient);
					}
				}, "mashup-mrs-client");
				kThread.setDaemon(true);
				kThread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serveMrs(Socket kClient) {
		try {
			DataInputStream kIn = new DataInputStream(kClient.getInputStream());
			DataOutputStream kOut = new DataOutputStream(kClient.getOutputStream());
			while (true) {
				byte[] aRequest = new byte[kIn.readInt()];
				kIn.readFully(aRequest);
				byte[] aAnswer = answer(aRequest);
				if (aAnswer != null) {
					kOut.writeInt(aAnswer.length);
					kOut.write(aAnswer);
					kOut.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		try {
			kClient.close();
		} catch (IOException e) {
			// closed already
		}
		synchronized (m_kMrsClients) {
			m_kMrsClients.remove(kClient);
		}
	}

	/** The answer to one request, or null for none. */
	synchronized byte[] answer(byte[] aRequest) {
		try {
			int iMsgId = ByteBuffer.wrap(aRequest).getInt();
			if (iMsgId == ReqSetOnline2.nMsgID) {
				ReqSetOnline2 kReq = new ReqSetOnline2();
				kReq.Load(aRequest, 0);
				AnsSetOnline2 kAns = new AnsSetOnline2();
				setOnline(kReq.header, kReq.header.memberNo, kAns.header);
				return kAns.Save();
			}
			if (iMsgId == ReqSetOnline4.nMsgID) {
				ReqSetOnline4 kReq = new ReqSetOnline4();
				kReq.Load(aRequest, 0);
				AnsSetOnline4 kAns = new AnsSetOnline4();
				setOnline(kReq.header, kReq.memberNo, kAns.header);
				return kAns.Save();
			}
			if (iMsgId == ReqHeartBeat2.nMsgID) {
				ReqHeartBeat2 kReq = new ReqHeartBeat2();
				kReq.Load(aRequest, 0);
				m_iHeartBeatsReceived++;
				Integer kBeats = m_kOnline.get(kReq.header.memberNo);
				if (kBeats != null) {
					m_kOnline.put(kReq.header.memberNo, kBeats + 1);
				}
				return null;
			}
			if (iMsgId == ReqSetOffline.nMsgID) {
				ReqSetOffline kReq = new ReqSetOffline();
				kReq.Load(aRequest, 0);
				AnsSetOffline kAns = new AnsSetOffline();
				kAns.header.transactionId = kReq.header.transactionId;
				kAns.header.status = m_kOnline.remove(kReq.header.memberNo) != null ? 0 : STATUS_NOT_ONLINE;
				return kAns.Save();
			}
		} catch (Exception e) {
			// not a message of this server
		}
		return null;
	}

	private void setOnline(ReqHeader kHeader, long lMemberNo, AnsHeader kAnswer) {
		kAnswer.transactionId = kHeader.transactionId;
		if (lMemberNo <= 0 || (m_kSilos != null && m_kSilos.memberOfTicket(kHeader.authTicket) != lMemberNo)) {
			kAnswer.status = STATUS_BAD_TICKET;
		} else {
			m_kOnline.put(lMemberNo, 0);
			kAnswer.status = 0;
		}
	}
}
