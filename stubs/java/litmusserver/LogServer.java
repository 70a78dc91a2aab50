package litmusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Litmus log server (com.nhncorp.mobilesec.litmus.LogSettings posts its forms to
 * http://log-server.example/litmus/log.nhn, pointed at 127.0.0.1:80 by the hosts setting). Keeps
 * every form it receives, field by field, and answers 200.
 */
public class LogServer {
	public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer m_kServer;

	public LogServer() throws IOException {
		m_kServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		m_kServer.createContext("/litmus/log.nhn", this::handle);
		m_kServer.start();
	}

	public void stop() {
		m_kServer.stop(0);
	}

	private void handle(HttpExchange kExchange) throws IOException {
		Map<String, String> kForm = new LinkedHashMap<String, String>();
		String strBody = new String(kExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String strPair : strBody.split("&")) {
			int i = strPair.indexOf('=');
			if (!strPair.isEmpty()) {
				kForm.put(URLDecoder.decode(i < 0 ? strPair : strPair.substring(0, i), "UTF-8"),
						i < 0 ? null : URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
			}
		}
		forms.add(kForm);
		kExchange.sendResponseHeaders(200, -1);
		kExchange.close();
	}
}
