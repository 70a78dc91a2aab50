package com.ixrorio.hsp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP calls of the SDK's REST servers.
 */
public final class HttpUtil {
	/**
	 * 20 s, applied to connecting and to each read separately.
	 */
	private static final int TIMEOUT = 20000;

	public enum ResponseType {
		STRING
	}

	public static class HttpResult {
		private final int mStatusCode;
		private final Object mContent;

		HttpResult(int statusCode, Object content) {
			mStatusCode = statusCode;
			mContent = content;
		}

		public int getStatusCode() {
			return mStatusCode;
		}

		/** The body as text. */
		public Object getContent() {
			return mContent;
		}
	}

	private HttpUtil() {
	}

	public static HttpResult queryRESTUrlWithGET(String url, Map<String, String> headers, ResponseType type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = connection.getResponseCode();
			// HttpURLConnection throws from getInputStream on 4xx and 5xx, so their body is read
			// from getErrorStream. That stream may be null, giving empty content.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// Decoded as UTF-8 whatever charset the response names.
			return new HttpResult(status, body.toString("UTF-8"));
		} finally {
			// Releases the connection also when reading fails.
			connection.disconnect();
		}
	}
}
