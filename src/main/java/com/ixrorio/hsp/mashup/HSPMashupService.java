/*
 * Manages one shared connection to a mashup server, picking at initialize time a WebSocket manager
 * when a lighthouse URL is configured and an MRS manager otherwise. login sends a set-online
 * request over that connection and, on success, starts a Timer that sends heartbeats. suspend and
 * logout send set-offline and stop the heartbeat, and logout also disconnects. request runs a
 * caller's payload on the thread pool and hands the result and reply bytes to a handler. Every
 * request header is filled by makeHeader, and login, suspend and logout return 4101 until
 * initialize has run.
 */
package com.ixrorio.hsp.mashup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.mashup.lighthouse.koush.WebSocketConnectionManager;
import com.ixrorio.hsp.mashup.mrs.MrsConnectionManager;
import com.ixrorio.hsp.util.AndroidVersionUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.TimeZoneUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeartBeat2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOffline;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline4;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOffline;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline4;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class HSPMashupService {
	private static final String TAG = "HSPMashupService";

	/**
	 * Set once in initialize and not cleared in this class; a non-null value turns later
	 * initialize calls into immediate successes.
	 */
	private static ConnectionManager sConnectionManager = null;

	/**
	 * Set and cleared together by startHeartBeatTask and stopHeartBeatTask under the class lock,
	 * so a non-null task always has a live timer beside it.
	 */
	private static TimerTask sHeartBeatTask = null;
	private static Timer sHeartBeatTimer = null;

	/**
	 * Chooses the connection type, the online request version (4 if true, 2 if false), whether
	 * makeHeader fills authTicket, and whether request logs in again when disconnected.
	 */
	private static boolean sIsLighthouse;

	/**
	 * msgId 별로 응답을 가로채는 hooker 목록.
	 */
	private static final Map<Integer, ResponseHooker> sResponseHookerMap = new LinkedHashMap<Integer, ResponseHooker>();

	private HSPMashupService() {
	}

	/**
	 * Synchronized so concurrent first calls create a single manager. Any exception during setup
	 * is logged and reported as 4101.
	 */
	public static synchronized HSPResult initialize(Context context) {
		Log.d(TAG, "initialize");

		HSPResult result = null;

		if (sConnectionManager != null)
			return HSPResult.getSuccessResult("MASHUP");

		try {
			sIsLighthouse = LncInfoManager.getLightHouseUrl() != null;

			if (sIsLighthouse) {
				sConnectionManager = new WebSocketConnectionManager();
			} else {
				sConnectionManager = new MrsConnectionManager();
			}

			// The connectivity receiver is registered only below Honeycomb; on newer versions no
			// disconnect on network loss is wired up here.
			if (!AndroidVersionUtil.isHoneyCombAndAbove()) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						boolean noConnectivity = intent.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY,
								false);
						if (noConnectivity) {
							Log.d(TAG, "disconnect for NO_CONNECTIVITY");
							// After this, lighthouse-mode requests see isConnected false and call
							// login before sending.
							sConnectionManager.disconnect();
						}
					}
				};

				context.registerReceiver(receiver, intentFilter);
			}

			result = HSPResult.getSuccessResult("MASHUP");
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);

			result = HSPResult.getResult("MASHUP", 4101);
		}

		return result;
	}

	public static HSPResult login() {
        Log.d(TAG, "login()");

		if (sConnectionManager == null) {
			Log.e(TAG, "connection manager is not initialized");
			return HSPResult.getResult("MASHUP", 4101);
		}

		// Lighthouse servers get the version 4 online request, others version 2; both start the
		// heartbeat on success.
		return sIsLighthouse ? requestOnline4() : requestOnline2();
	}

	public static HSPResult suspend() {
		Log.d(TAG, "suspend()");

		if (sConnectionManager == null) {
			Log.e(TAG, "connection manager is not initialized");
			return HSPResult.getResult("MASHUP", 4101);
		}

		return requestOffline();
	}

	public static HSPResult logout() {
        Log.d(TAG, "logout()");

        if (sConnectionManager == null) {
			Log.e(TAG, "connection manager is not initialized");
			return HSPResult.getResult("MASHUP", 4101);
		}

        HSPResult result = null;

		// disconnect sits in finally so the connection is closed even if requestOffline throws;
		// otherwise the set-offline result is returned.
		try {
            result = requestOffline();
		} finally {
            sConnectionManager.disconnect();
		}

		return result;
	}

	public static void makeHeader(ReqHeader reqHeader) {
		makeHeader(reqHeader, (short) 1);
	}

	/**
	 * Fills the fields every request shares. authTicket is left unset in lighthouse mode, which is
	 * why requestOnline4 assigns it itself. reserved carries a JSON object whose single key is
	 * "timezone".
	 */
	public static void makeHeader(ReqHeader reqHeader, short verProtocol) {
		reqHeader.verMajor = 1;
		reqHeader.verMinor = 3;
		reqHeader.verProtocol = verProtocol;
		reqHeader.osNo = 2;
		reqHeader.gameNo = HSPCore.getInstance().getGameNo();
		reqHeader.transactionId = getTransactionId();
		reqHeader.memberNo = HSPCore.getInstance().getMemberNo();

		if (!sIsLighthouse) {
			reqHeader.authTicket = HSPCore.getInstance().getTicket();
		}

		JSONObject obj = new JSONObject();
		obj.put("timezone", TimeZoneUtil
				.getUTCTimeZoneString());
		reqHeader.reserved = obj.toJSONString();
	}

	/**
	 * Computed once when the class loads, converting the configured TCP timeout from seconds to
	 * milliseconds, e.g. 30 becomes 30000, so HSPCore must be configured before this class is
	 * first used.
	 */
	private static final long sDefaultTimeout = HSPCore.getInstance()
			.getConfiguration().getTimeoutTCP() * 1000L;

	public static void request(final Object context, final byte[] data,
			final HSPResHandler resHandler) {
		request(context, data, sDefaultTimeout, resHandler);
	}

	/**
	 * Returns at once; the outcome arrives through HandlerDelegator from a pool thread. A null
	 * reply or any exception gives 4098, and success passes the raw reply bytes along.
	 */
	public static void request(final Object context, final byte[] sendData,
			final long timeout, final HSPResHandler resHandler) {
		HSPThreadPoolManager.execute(new Runnable() {
			public void run() {
				Log.d(TAG, "request");

				HSPResult result = null;
				boolean isSuccess = true;
				byte[] recData = null;

				try {
					// In lighthouse mode a dropped connection is restored lazily; if login fails,
					// its result is delivered with no data and nothing is sent.
					if (sIsLighthouse && !sConnectionManager.isConnected()) {
						HSPResult loginResult = login();
						if (!loginResult.isSuccess()) {
							HandlerDelegator.delegateEventHolder(resHandler,
									context, loginResult, null);
							return;
						}
					}

                    recData = sConnectionManager.syncCall(sendData, timeout);

					if (recData == null)
						isSuccess = false;
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
					isSuccess = false;
				}

				if (!isSuccess)
					result = HSPResult.getResult("MASHUP", 4098);
				else
					result = HSPResult.getSuccessResult("MASHUP");

				HandlerDelegator.delegateEventHolder(resHandler, context,
						result, recData);
			}
		});
	}

	/**
	 * A null reply counts as a timeout (4098), any encode or decode exception gives 4097, and
	 * otherwise the server's header status becomes the result code. Success restarts the
	 * heartbeat.
	 */
	private static HSPResult requestOnline2() {
        Log.d(TAG, "requestOnline2");

		AnsSetOnline2 ansOnline = new AnsSetOnline2();
		ReqSetOnline2 reqOnline = new ReqSetOnline2();
		makeHeader(reqOnline.header);

		reqOnline.extraDataInfo = getBiData();

		try {
			byte[] sendData = reqOnline.Save();
			byte[] receiveData = sConnectionManager.syncCall(sendData,
					sDefaultTimeout);
			if (receiveData == null) {
				Log.e(TAG, "HSP Server timeout login failed");
				return HSPResult.getResult("MASHUP", 4098);
			}
			ansOnline.Load(receiveData, 0);
			Log.d(TAG, "ansOnline.header.status : "
					+ Integer.toHexString(ansOnline.header.status));
		} catch (Exception e) {
			Log.e(TAG, "login failed", e);
			return HSPResult.getResult("MASHUP", 4097);
		}

		HSPResult result = HSPResult.getResult("MASHUP",
				ansOnline.header.status);
		if (result.isSuccess()) {
			startHeartBeatTask();
		}
		return result;
	}

	/**
	 * Same flow as requestOnline2, but the body repeats member, game and OS numbers and the ticket
	 * is set explicitly, since makeHeader skips it in lighthouse mode.
	 */
	private static HSPResult requestOnline4() {
        Log.d(TAG, "requestOnline4");

		AnsSetOnline4 ansOnline = new AnsSetOnline4();
		ReqSetOnline4 reqOnline = new ReqSetOnline4();
		makeHeader(reqOnline.header);

        reqOnline.header.authTicket = HSPCore.getInstance().getTicket();
        reqOnline.extraDataInfo = getBiData();
        reqOnline.endpoint = "client";
        reqOnline.memberNo = HSPCore.getInstance().getMemberNo();
        reqOnline.osNo = 2;
		reqOnline.gameNo = HSPCore.getInstance().getGameNo();

		try {
			byte[] sendData = reqOnline.Save();
			byte[] receiveData = sConnectionManager.syncCall(sendData,
					sDefaultTimeout);
			if (receiveData == null) {
				Log.e(TAG, "HSP Server timeout login failed");
				return HSPResult.getResult("MASHUP", 4098);
			}
			ansOnline.Load(receiveData, 0);
			Log.d(TAG, "ansOnline.header.status : "
					+ Integer.toHexString(ansOnline.header.status));
		} catch (Exception e) {
			Log.e(TAG, "login failed", e);
			return HSPResult.getResult("MASHUP", 4097);
		}

		HSPResult result = HSPResult.getResult("MASHUP",
				ansOnline.header.status);

		if (result.isSuccess()) {
			startHeartBeatTask();
		}

		return result;
	}

	private static HSPResult requestOffline() {

		HSPResult result = null;

		// With no connection there is nothing to tell the server, so the heartbeat is stopped and
		// success is returned locally.
		if (!sConnectionManager.isConnected()) {
			// stop HeartBeat
			stopHeartBeatTask();
			result = HSPResult.getSuccessResult("MASHUP");
		} else {
			ReqSetOffline reqSetOffline = new ReqSetOffline();
			AnsSetOffline ansSetOffline = new AnsSetOffline();

			makeHeader(reqSetOffline.header);

			try {
				byte[] sendData = reqSetOffline.Save();
				byte[] receiveData = sConnectionManager.syncCall(sendData,
						sDefaultTimeout);
				if (receiveData == null) {
					Log.e(TAG, "HSP Server timeout logout failed");
					return HSPResult.getResult("MASHUP", 4098);
				}
				ansSetOffline.Load(receiveData, 0);
				Log.d(TAG, "ansSetOffline.header.status : "
						+ ansSetOffline.header.status);
			} catch (Exception e) {
				Log.e(TAG, "suspend failed", e);
				return HSPResult.getResult("MASHUP", 4097);
			}

			result = HSPResult.getResult("MASHUP",
					ansSetOffline.header.status);

			// On a failing server status the heartbeat keeps running.
			if (result.isSuccess()) {
				// stop HeartBeat
				stopHeartBeatTask();
			}
		}

		return result;
	}

	/**
	 * Callback for replies matched by message id through handleResponseHooker.
	 */
	public interface ResponseHooker {
		public void onReceiveResponse(int msgId, byte[] message);
	}

	/**
	 * 응답을 가로채야 하는 경우에 사용 한다.
	 */
	public static void putResponseHooker(int msgId, ResponseHooker hooker) {
		synchronized (sResponseHookerMap) {
			sResponseHookerMap.put(msgId, hooker);
		}
	}

	public static void removeResponseHooker(int msgId) {
		synchronized (sResponseHookerMap) {
			sResponseHookerMap.remove(msgId);
		}
	}

	
	/**
	 * Returns true only when a hooker is registered for msgId, after calling it. The callback runs
	 * while the map lock is held, so put and remove calls from other threads wait until it
	 * returns.
	 */
	public static boolean handleResponseHooker(int msgId, byte[] message) {
		boolean handled = false;
		
		synchronized (sResponseHookerMap) {
			if (sResponseHookerMap.containsKey(msgId)) {
				sResponseHookerMap.get(msgId).onReceiveResponse(msgId, message);
				handled = true;
			}
		}
		
		return handled;
	}

	/**
	 * XOR of bits from two random UUIDs gives a 64-bit id; values are random, not sequential, and
	 * not checked for repeats.
	 */
	private static synchronized long getTransactionId() {
		return UUID.randomUUID().getLeastSignificantBits()
				^ UUID.randomUUID().getMostSignificantBits();
	}

	/**
	 * LinkedHashMap keeps keys in insertion order, so the JSON string always starts with
	 * "os_no":"2" and ends with marketcode.
	 */
	private static String getBiData() {
		Map<String, String> biData = new LinkedHashMap<String, String>();

		biData.put("os_no", Integer.toString(2));
		biData.put("telecom_cd", NetworkUtil.getNetworkOperatorName());
		biData.put("game_ver",
				HSPCore.getInstance().getGameVersion());
		biData.put("platform_sdk_ver", HSPUtil.getHSPVersion());
		biData.put("devicemodel", android.os.Build.MODEL);
		biData.put("countrycode", LocaleUtil.getCountry());
		biData.put("marketcode",
				HSPCore.getInstance().getConfiguration().getMarketCode());

		return JSONValue.toJSONString(biData);
	}

	/**
	 * Runs on the Timer's own thread once per period. When the SDK reports online, the heartbeat
	 * is sent without waiting for a reply; otherwise the timer is stopped and the connection
	 * dropped.
	 */
	private static class HeartBeatTimerTask extends TimerTask {
		@Override
		public void run() {

			ReqHeartBeat2 reqHeartBeat = new ReqHeartBeat2();
			makeHeader(reqHeartBeat.header);
			reqHeartBeat.extraDataInfo = getBiData();
			Log.d(TAG, "HeartBeatTimerTask gameNo : "
					+ reqHeartBeat.header.gameNo);
			Log.d(TAG, "HeartBeatTimerTask memberNo : "
					+ reqHeartBeat.header.memberNo);

			// The header and BI data are built before this check, so they are prepared even on the
			// tick that ends the heartbeat.
			if (HSPInternalState.isOnline()) {
				try {
					byte[] message = reqHeartBeat.Save();
					if (sConnectionManager != null) {
						sConnectionManager.asyncCall(message);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			} else {
				Log.d(TAG, "HeartBeatTimerTask DISCONNECT");

				// Cancelling the timer from inside its own task lets this run finish but schedules
				// no further ticks.
				stopHeartBeatTask();
				sConnectionManager.disconnect();
			}
		}
	};

	/**
	 * Stopping any existing task first keeps at most one heartbeat timer alive. The first tick
	 * fires one full period after scheduling, not immediately.
	 */
	private static synchronized void startHeartBeatTask() {
		if (sHeartBeatTask != null) {
			stopHeartBeatTask();
		}

		int heartBeatPeriod = getHeartBeatPeriod();
		Log.v(TAG, "startHeartBeatTask: " + heartBeatPeriod);

		sHeartBeatTask = new HeartBeatTimerTask();
		sHeartBeatTimer = new Timer();
		sHeartBeatTimer.schedule(sHeartBeatTask, heartBeatPeriod,
				heartBeatPeriod);
	}

	private static synchronized void stopHeartBeatTask() {
		Log.v(TAG, "stopHeartBeatTask");
		if (sHeartBeatTask != null) {
			sHeartBeatTimer.cancel();

			sHeartBeatTimer = null;
			sHeartBeatTask = null;
		}
	}

	/**
	 * A positive interval from LncInfoManager wins; otherwise the configured interval is used,
	 * both in seconds, e.g. 60 gives 60000 ms, while 0 from LncInfoManager with a configured 30
	 * gives 30000 ms.
	 */
	private static int getHeartBeatPeriod() {
		int period = LncInfoManager.getHeartBeatInterval();
		return period > 0 ? period * 1000 : (int) HSPCore
				.getInstance().getConfiguration().getHeartBeatTimeInterval() * 1000;
	}
}
