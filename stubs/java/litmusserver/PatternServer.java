package litmusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Litmus pattern server (com.nhncorp.mobilesec.litmus: Litmus.fetchPattern and
 * LitmusUpdater). HTTPS on 127.0.0.1:443, where the code's https://patterns.example is pointed by
 * the hosts setting; its certificate is the build's keystore (javax.net.ssl.keyStore).
 * GET /litmus/pattern: the descriptor {"ver","url"} of the last published pattern, "none" before any.
 * GET /litmus/data?dataId=ver: that pattern as the client verifies it, Base64 of the pairwise-XOR-ed
 * text [["CRC32 of the payload without backslashes, 10 digits"],payload]; "none" for an unknown id.
 */
public class PatternServer {
	private final HttpsServer m_kServer;
	private final Map<String, String> m_kData = new HashMap<String, String>();
	private String m_strVersion = "none";

	public PatternServer() throws IOException, GeneralSecurityException {
		m_kServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		m_kServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		m_kServer.createContext("/litmus/", this::handle);
		m_kServer.start();
	}

	/** Serves the rules (a JSON object or array) as pattern version strVersion (at most 10 bytes). */
	public synchronized void publish(String strVersion, Object kRules) {
		String strPayload = kRules.toString();
		CRC32 kCrc = new CRC32();
		kCrc.update(strPayload.replace("\\", "").getBytes());
		String strText = String.format("[[\"%010d\"],%s]", kCrc.getValue(), strPayload);
		// the client decodes in pairs: an odd length gets a trailing blank
		byte[] aText = (strText.length() % 2 == 0 ? strText : strText + " ").getBytes();
		for (int i = 1; i < aText.length; i += 2) {
			aText[i] ^= aText[i - 1];
		}
		m_kData.put(strVersion, Base64.getEncoder().encodeToString(aText));
		m_strVersion = strVersion;
	}

	public void stop() {
		m_kServer.stop(0);
	}

	private synchronized void handle(HttpExchange kExchange) throws IOException {
		String strPath = kExchange.getRequestURI().getPath();
		String strQuery = kExchange.getRequestURI().getQuery();
		String strBody = null;
		if (strPath.equals("/litmus/pattern")) {
			strBody = "{\"ver\":\"" + m_strVersion + "\",\"url\":\"https://127.0.0.1/litmus/data?dataId=" + m_strVersion + "\"}";
		} else if (strPath.equals("/litmus/data") && strQuery != null && strQuery.startsWith("dataId=")) {
			strBody = m_kData.getOrDefault(strQuery.substring(7), "none");
		}
		byte[] aBody = (strBody == null ? "not found" : strBody).getBytes();
		kExchange.sendResponseHeaders(strBody == null ? 404 : 200, aBody.length);
		try (OutputStream kOut = kExchange.getResponseBody()) {
			kOut.write(aBody);
		}
	}
}
