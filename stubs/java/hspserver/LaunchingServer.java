package hspserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * Stand-in for the login platform's launching server, on 127.0.0.1 (HTTP).
 * GET /getLaunchingInfos.json?gameNo=..&lcnt=.. answers, as JSON, the game's launching info the
 * server holds (info: service domain, server addresses, state, detection flags, idpInfo...), its
 * own currentTime, and lncNotices: the notices posted after the lcnt the client sends back.
 * A request without gameNo, or for another game, is 404.
 */
public class LaunchingServer {
	public final Map<String, Object> info = new LinkedHashMap<String, Object>();
	private final List<Map<String, Object>> mNotices = new ArrayList<Map<String, Object>>();
	private final int mGameNo;
	private final HttpServer mServer;
	public int requests = 0;

	public LaunchingServer(int port, int gameNo) throws IOException {
		mGameNo = gameNo;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/getLaunchingInfos.json", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** A notice posted now; it goes to clients whose last answer is older. */
	public synchronized void postNotice(String title, String message) {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("title", title);
		notice.put("message", message);
		notice.put("time", System.currentTimeMillis());
		mNotices.add(notice);
	}

	private static Map<String, String> query(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		requests++;
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		int status;
		if (!String.valueOf(mGameNo).equals(params.get("gameNo"))) {
			status = 404;
			body = "unknown game".getBytes();
		} else {
			String lcnt = params.get("lcnt");
			long since = lcnt == null || lcnt.isEmpty() ? 0 : Long.parseLong(lcnt);
			long now = System.currentTimeMillis();
			Map<String, Object> answer = new LinkedHashMap<String, Object>(info);
			List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> notice : mNotices) {
				if ((Long) notice.get("time") > since) {
					notices.add(notice);
				}
			}
			answer.put("lncNotices", notices);
			answer.put("currentTime", now);
			status = 200;
			body = JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
