/*
 * Drives a pattern update in a fixed order: a subclass checks whether the stored state matches the
 * requested version, downloads and saves fresh data only when it doesn't, then loads the stored
 * state. The public entry points write the server URL, context and optional version into static
 * fields that the subclass hooks read, so every instance shares them. They return 2 when the state
 * is current or was just saved, 1 when the download failed but stored state still loaded, and 0 on
 * a null argument or a failed load. fetchUrl is the shared HTTP helper.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*
 * <pre>
 * Litmus 패턴 업데이트의 기본 기능을 묶어 놓은 클래스 
 * </pre>
 */
public abstract class LitmusBase {
	
	public static final String INIT_URL = "http://pattern.example/litmus/pattern.nhn";
	public static final int INITFAIL = 0;	
	public static final String URL = "url";
	public static final String VER = "ver";
	protected static Context appContext;
	protected static String serverUrl;
	protected static String version;
	protected static boolean updated;	
	
	protected abstract boolean checkStateFile();
	protected abstract boolean matchesStateFile(String versionStr);
	protected abstract boolean downloadAndSave();
	protected abstract boolean loadState();
	
	/** u == url(target server) */
	public int doUpdate(Context c, String u) {		

		if (u == null) {
			return INITFAIL;
		}
		int result = 2;

		serverUrl = u;
		appContext = c;
		updated = false;

		// The && short-circuits, so downloadAndSave runs only when the stored version doesn't
		// match, and a failed download still falls through to loadState, which may load the older
		// file.
		if (!checkStateFile() && !downloadAndSave()) {
			// DOWNLOAD FAILED OR UNVERIFIED
			result = 1;
		}

		if (!loadState()) {
			return INITFAIL;
		}

		return result;
	}
	
	/** u == url(target server), vs == version String(버전문자열) */
	public int doUpdate(Context c, String u, String vs) {		

		if (u == null) {
			return INITFAIL;
		}
		if (vs == null) {
            return INITFAIL;
        }

		int result = 2;

		serverUrl = u;
		appContext = c;
		updated = false;
		
		// Only the comparison uses vs; downloadAndSave reads the static version field, which this
		// overload leaves as an earlier call set it.
		if (!matchesStateFile(vs) && !downloadAndSave()) {
			// DOWNLOAD FAILED OR UNVERIFIED
			result = 1;
		}

		if (!loadState()) {
			return INITFAIL;
		}

		return result;
	}

	public int init(Context c, String u) {
		
		if (u == null) {
			return INITFAIL;
		}

		int result = 2;

		serverUrl = u;
		appContext = c;

		if (!checkStateFile() && !downloadAndSave()) {
			// DOWNLOAD FAILED OR UNVERIFIED
			result = 1;
		}

		if (!loadState()) {
			return INITFAIL;
		}

		return result;
		
	}
	
	public int init(Context c, String u, String v) {
        
        if (u == null) {
            return INITFAIL;
        }
        
        if (v == null) {
            return INITFAIL;
        }

        int result = 2;

        serverUrl = u;
        // Stored before the check because downloadAndSave writes this value as the state file's
        // version header.
        version = v;
        appContext = c;

        if (!matchesStateFile(version) && !downloadAndSave()) {
            // DOWNLOAD FAILED OR UNVERIFIED
            result = 1;
        }

        if (!loadState()) {
            return INITFAIL;
        }

        return result;
        
    }	

	protected static String fetchUrl(String url) {

		String data = null;
		HttpGet httprequest = new HttpGet(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();	

		// Both timeouts are 5000 ms; a non-200 status or any exception yields null, and the
		// connection manager is shut down on every path.
		httpclient.getParams().setParameter("http.protocol.expect-continue", false);
		httpclient.getParams().setParameter("http.connection.timeout", 5000);
		httpclient.getParams().setParameter("http.socket.timeout", 5000);

		try {        	
			HttpResponse response = httpclient.execute(httprequest);
			if (response.getStatusLine().getStatusCode() != 200) {
				return data;
			}
			HttpEntity entity = response.getEntity();
			data = EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			return data;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return data;
	}
}
