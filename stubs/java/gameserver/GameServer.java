package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server that galvira.GalviRaGlue talks to, on 127.0.0.1 (plain HTTP/1.1,
 * one connection at a time, header names sent exactly as the client reads them).
 * POST: checks HB-VERIFY, decrypts the Base64 AES body with the key of its HB-TIME, and answers
 * "echo:" + the message, encrypted under its own HB-TIME with HB-APIVER 1.2 (403 when the verify
 * header is wrong, 400 when the body does not decrypt).
 * GET /echo?text: answers the text plain with HB-APIVER 1.0; other paths are 404.
 * The key rule is the engine stand-in's GetSecretKey (stubs/native/game.c).
 */
public class GameServer implements Runnable {
	public static final String VERIFY_SALT = "<VERIFY_SALT>";
	private final ServerSocket m_kSocket;
	private final Thread m_kThread;

	public GameServer() throws IOException {
		m_kSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		m_kThread = new Thread(this, "game-server");
		m_kThread.setDaemon(true);
		m_kThread.start();
	}

	public String url(String strPath) {
		return "http://127.0.0.1:" + m_kSocket.getLocalPort() + strPath;
	}

	/** Returns once the port is closed. */
	public void stop() throws IOException, InterruptedException {
		m_kSocket.close();
		m_kThread.join();
	}

	@Override
	public void run() {
		while (!m_kSocket.isClosed()) {
			try (Socket kClient = m_kSocket.accept()) {
				handle(kClient);
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	static String secretKey(long lTime) {
		return "engine-key-" + lTime;
	}

	static String hex(byte[] aBytes) {
		StringBuilder kText = new StringBuilder();
		for (byte b : aBytes) {
			kText.append(String.format("%02x", b));
		}
		return kText.toString();
	}

	static byte[] crypt(int iMode, byte[] aInput, long lTime) throws GeneralSecurityException {
		String strKey = hex(MessageDigest.getInstance("MD5").digest(secretKey(lTime).getBytes())).substring(0, 16);
		Cipher kCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		kCipher.init(iMode, new SecretKeySpec(strKey.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
		return kCipher.doFinal(aInput);
	}

	private static String readLine(DataInputStream kIn) throws IOException {
		ByteArrayOutputStream kLine = new ByteArrayOutputStream();
		for (int c; (c = kIn.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				kLine.write(c);
			}
		}
		return kLine.toString(StandardCharsets.ISO_8859_1);
	}

	private void handle(Socket kClient) throws IOException {
		DataInputStream kIn = new DataInputStream(kClient.getInputStream());
		String[] aRequest = readLine(kIn).split(" ");
		Map<String, String> kHeaders = new HashMap<String, String>();
		for (String strLine; !(strLine = readLine(kIn)).isEmpty();) {
			int i = strLine.indexOf(':');
			kHeaders.put(strLine.substring(0, i).trim().toLowerCase(), strLine.substring(i + 1).trim());
		}
		byte[] aBody = new byte[Integer.parseInt(kHeaders.getOrDefault("content-length", "0"))];
		kIn.readFully(aBody);
		OutputStream kOut = kClient.getOutputStream();

		if ("POST".equals(aRequest[0])) {
			answerPost(kOut, kHeaders, aBody);
		} else if (aRequest[1].startsWith("/echo")) {
			int iQuery = aRequest[1].indexOf('?');
			send(kOut, 200, "1.0", 0, iQuery < 0 ? new byte[0] : aRequest[1].substring(iQuery + 1).getBytes(StandardCharsets.UTF_8));
		} else {
			send(kOut, 404, null, 0, "not found".getBytes());
		}
	}

	private void answerPost(OutputStream kOut, Map<String, String> kHeaders, byte[] aBody) throws IOException {
		long lTime = Long.parseLong(kHeaders.get("hb-time"));
		try {
			byte[] aMessage = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(aBody), lTime);
			String strVerify = hex(MessageDigest.getInstance("SHA1").digest(
					(new String(aMessage) + kHeaders.get("hb-apiver") + (lTime % 10000) + VERIFY_SALT).getBytes()));
			if (!strVerify.equals(kHeaders.get("hb-verify"))) {
				send(kOut, 403, null, 0, "verify failed".getBytes());
				return;
			}
			long lNow = System.currentTimeMillis() / 1000;
			byte[] aAnswer = ("echo:" + new String(aMessage, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			send(kOut, 200, "1.2", lNow, Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, aAnswer, lNow)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			send(kOut, 400, null, 0, "bad body".getBytes());
		}
	}

	private static void send(OutputStream kOut, int iStatus, String strVersion, long lTime, byte[] aBody) throws IOException {
		StringBuilder kHead = new StringBuilder("HTTP/1.1 " + iStatus + " " + (iStatus == 200 ? "OK" : "Error") + "\r\n");
		if (strVersion != null) {
			kHead.append("HB-APIVER: ").append(strVersion).append("\r\nHB-TIME: ").append(lTime).append("\r\n");
		}
		kHead.append("Content-Type: text/html\r\nContent-Length: ").append(aBody.length).append("\r\nConnection: close\r\n\r\n");
		kOut.write(kHead.toString().getBytes(StandardCharsets.ISO_8859_1));
		kOut.write(aBody);
		kOut.flush();
	}
}
