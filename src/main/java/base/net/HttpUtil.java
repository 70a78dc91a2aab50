package base.net;

import base.util.MessageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP GETs.
 */
public final class HttpUtil {
    /**
     * The reply body, or null when the request fails.
     */
    public static InputStream openStream(String url) {
        try {
            // Non-200 replies and network errors both end here as null, logged with the URL.
            return get(url).getContent();
        } catch (Exception e) {
            MessageUtil.log(HttpUtil.class, "openStream " + url + ": " + e);
            return null;
        }
    }

    public static String fetchString(String url) throws IOException {
        // UTF-8 applies only when the reply names no charset.
        return EntityUtils.toString(get(url), "UTF-8");
    }

    private static HttpEntity get(String url) throws IOException {
        // A new client per request; no connection is reused across calls.
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // Any other status, even another 2xx, becomes an IOException with the status line.
            throw new IOException(response.getStatusLine().toString());
        }
        return response.getEntity();
    }
}
