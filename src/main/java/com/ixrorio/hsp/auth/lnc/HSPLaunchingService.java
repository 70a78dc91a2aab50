package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.os.Build;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPInitializer;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.TimestampUtil;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HSP Launching server의 api를 호출하고 제한,점검,패치 팝업창을 제공하는 클래스
 * @hide
 */

public class HSPLaunchingService {
	
	private static final String TAG = "HSPLaunchingService";
	private static Map<String, Object> mLaunchingInfoMap;
	private static String mLncRequestUrl;
	private static long lncLastUpdated = 0; // updated time in msec
	
	private HSPLaunchingService() {
		
	}
	
	/**
	 * 서버 점검(Launching) 상태를 서버에 요청한다.
	 * 
	 * @param rspHandler
	 */
	public static void loadLaunchingInfo(final HSPResHandler rspHandler) {
		// Runs the blocking HTTP call off the caller's thread and always reports to rspHandler,
		// with code 4098 on failure.
		HSPThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = getLaunchingInfoMap(true);

				HSPResult result;
				if (isSuccess) {
					result = HSPResult.getSuccessResult("LAUNCHINGSERVICE");
				} else {
					result = HSPResult.getResult("LAUNCHINGSERVICE",
							4098);
				}
				HandlerDelegator.delegateEventHolder(rspHandler, null, result);
			}
		});
	}
	
	/**
	 * Synchronized with the loader so readers never see a map mid-replacement; may be null before
	 * the first success.
	 */
	public static synchronized Map<String, Object> getLaunchingInfoMap() {
		return mLaunchingInfoMap;
	}
	
	/**
	 * Load launching.<br>
	 * 1. If HSP fail to get cached data or forceRefresh is {@code true}, make a request to launching server.
	 * 2. Check LNC refresh time interval.
	 * <br>
	 * 성공하면 true, 실패하면 false를 반환
	 * 
	 * @param forceRefresh
	 * @return
	 */
	public static synchronized boolean getLaunchingInfoMap(final boolean forceRefresh) {
		
		String launchingServerUrl = HSPCore.getInstance().getConfiguration().getAddressLaunching();		
		
		if(StringUtil.isEmpty(launchingServerUrl)) {
			Log.e(TAG, "HSPCore.getInstance().getConfiguration().getAddressLaunching() is null");
			return false;
		}
		
		// Configured interval is in seconds, e.g. 300 becomes 300000 ms; the 1000L keeps the
		// multiply in long.
		long lncRefreshTimeMillis = HSPCore.getInstance().getConfiguration().getLncRefreshTimeInterval() * 1000L; // to Millis
		
		boolean isGetLaunchingServer = false;
		
		long currentTime = System.currentTimeMillis();

		// Fetches when nothing is cached, when forced, or when the refresh interval is zero or
		// negative (caching disabled); otherwise reuses the map until the interval elapses.
		if(mLaunchingInfoMap == null || forceRefresh || lncRefreshTimeMillis <= 0) {
			isGetLaunchingServer = true;
		} else {
			
			if((currentTime - lncLastUpdated) <= lncRefreshTimeMillis) {
				isGetLaunchingServer = false;
			} else {
				isGetLaunchingServer = true; // Refresh timeout
			}
		}
		
		if(isGetLaunchingServer) {
		
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
	
			paramMap.put("gameNo", String.valueOf(HSPCore.getInstance().getGameNo()));
			paramMap.put("gameClientVersion", HSPCore.getInstance().getGameVersion());
			paramMap.put("platformSdkVersion", HSPVersion.getHSPPlatformVersion());
			paramMap.put("osType", Integer.toString(2));
			paramMap.put("osVersion", Build.VERSION.RELEASE);
			paramMap.put("udid", HSPUtil.getUniqueDeviceID());
			paramMap.put("deviceModel", Build.MODEL);
			paramMap.put("market", HSPCore.getInstance().getConfiguration().getMarketCode());
			paramMap.put("lcnt", TimestampUtil.loadLncNoticeTimestamp());
			paramMap.put("language", LocaleUtil.getLanguage());
			paramMap.put("locale", HSPCore.getInstance().getConfiguration().getLocale());
			
			// A failed request overwrites the cache with null, so the method returns false and the
			// next call fetches again.
			mLaunchingInfoMap = getLaunchingInfoMap(launchingServerUrl, paramMap);
			
			if(mLaunchingInfoMap != null) {
				// lncLastUpdated stays 0 until the first successful fetch, so lncInitialize runs
				// once per process.
				if(lncLastUpdated == 0) {
					// Initialize only one time.
					HSPInitializer.lncInitialize();
				}
				
				lncLastUpdated = currentTime;
				
				long serverCurrentTime = LncInfoManager.getCurrentTime();
				// The server time is saved only when positive and is sent back as "lcnt" on the
				// next request.
				if(serverCurrentTime > 0) {
					TimestampUtil.saveLncNoticeTimestamp(serverCurrentTime);
				}
			}
			
			
		} else {
			Log.i(TAG, "Return alreay loaded launching info: " + mLaunchingInfoMap);
		}
		
		return mLaunchingInfoMap != null;

	}

	/**
	 * 현재 점검 상태를 알려주는 서버(Launching server)API를 실제로 호출하는 함수
	 * 
	 * @param launchingServerUrl
	 *            launching server API base URL
	 * @param paramMap
	 * 			  요청 url에 들어갈 파라미터들을 담은 맵
	 * @return
	 *         최신 launching 정보
	 */
	private static Map<String, Object> getLaunchingInfoMap(final String launchingServerUrl, final Map<String, String> paramMap) {

		// The endpoint is appended directly, so the configured base address must end with '/'.
		mLncRequestUrl = StringUtil.makeRequestURLString(launchingServerUrl
				+ "getLaunchingInfos.json", paramMap);
		Log.i(TAG, "HTTP request url = " + mLncRequestUrl);

		try {
			HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(mLncRequestUrl,
					null, HttpUtil.ResponseType.STRING);

			// Only HTTP 200 counts; any other status, null result or exception returns null. The
			// parsed map is wrapped unmodifiable because it is shared through the static cache.
			if (result != null && result.getStatusCode() == HttpURLConnection.HTTP_OK) {
				String responseJson = (String) result.getContent();
				Log.w(TAG, responseJson);

				Map<String, Object> lncMap = Collections
						.unmodifiableMap(SimpleJsonParser.json2Map(responseJson));
				Log.i(TAG, "Lnc: " + lncMap);
				return lncMap;
			}
		} catch (Exception e) {
			Log.w(TAG, "Fail to get launching server data", e);
		}

		return null;
	}

	static String getLncRequestUrl() {
		return mLncRequestUrl;
	}

	/**
	 * Show launching notice pop-up when needed.
	 * show alert dialog
	 * if result is needed, use only checkLanuchingState
	 * 
	 * @param activity
	 */
	public static void showLaunchingNotice(final Activity activity) {
		LncNoticeManager manager = new LncNoticeManager();
		manager.showLncNoticeDialog(activity);
	}
	
	public static boolean checkLanuchingState(final Activity activity) {
		LncStateManager lncStateManager = new LncStateManager();
		return lncStateManager.checkLncState(activity);
	}
}
