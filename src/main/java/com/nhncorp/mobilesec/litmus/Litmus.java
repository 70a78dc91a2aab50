/*
 * Loads detection rules from a remote pattern feed and runs root, game-cheat, AVD, ADB, BlueStacks
 * and Mobizen checks through LitmusChecks. LitmusInit must run first, because it stores the
 * context and builds the LitmusUpdater whose rule lists most checks read. Each check has a
 * blocking form that returns the result. It also has a Handler form that runs the same check on a
 * new thread and posts a Message whose what is the matching CHECK_ code and whose data holds the
 * result under LITMUS_KEY. Root and game-cheat checks also have start and stop calls for repeated
 * monitoring.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Litmus {
	/**
	 * Greedy match from a '{' to the last '}' on the same line, because '.' does not cross line
	 * breaks; this lifts the JSON object out of any text around it in the fetched body.
	 */
	public static final String reg_lit = "\\{.*\\}";

	public static final int CHECK_GAMECHEAT = 11000;
	public static final int CHECK_ROOT = 11001;
	public static final int CHECK_AVD = 11002;
	public static final int CHECK_ADB = 11003;
	public static final int CHECK_BLUESTACKS = 11004;
	public static final int CHECK_MOBIZEN = 11005;

	public static final int MOBIZEN_USB = 1;
	public static final int MOBIZEN_OTHER = 2;

	/**
	 * Bundle key under which every Handler-form check stores its result.
	 */
	public static final String LITMUS_KEY = "result";

	Context context;
	LitmusUpdater config;

	public static int getVersion() {
		return 14;
	}

	/**
	 * Bit flags for LogSettings.setLogFlags, combined with OR; OPT_ALL works out to 0x1FE.
	 */
	public static class Log_Opt {
		public static final int DEFAULT = 0x00000000;
		public static final int OPT_LITVER = 0x00000002;
		public static final int OPT_APPNAME = 0x00000004;
		public static final int OPT_PATVER = 0x00000008;
		public static final int OPT_PACKAGENAME = 0x00000010;
		public static final int OPT_OSVER = 0x00000020;
		public static final int OPT_CONTRYCODE = 0x00000040;
		public static final int OPT_DEVICEMODEL = 0x00000080;
		public static final int OPT_ID = 0x00000100;
		public static final int OPT_ALL = (OPT_LITVER | OPT_PATVER
				| OPT_PACKAGENAME | OPT_APPNAME | OPT_OSVER | OPT_CONTRYCODE
				| OPT_DEVICEMODEL | OPT_ID);
	}

	/**
	 * Bit flags for LogSettings.setTypeFlags, one bit per check kind; OPT_ALL works out to 0x3F.
	 */
	public static class Log_Func_Opt {
		public static final int DEFAULT = 0x00000000;
		public static final int OPT_CHECK_ROOT = 0x00000001;
		public static final int OPT_CHECK_CHEAT = 0x00000002;
		public static final int OPT_CHECK_AVD = 0x00000004;
		public static final int OPT_CHECK_ADB = 0x00000008;
		public static final int OPT_CHECK_BLUESTACKS = 0x00000010;
		public static final int OPT_CHECK_MOBIZEN = 0x00000020;
		public static final int OPT_ALL = (OPT_CHECK_ROOT | OPT_CHECK_CHEAT
				| OPT_CHECK_AVD | OPT_CHECK_ADB | OPT_CHECK_BLUESTACKS | OPT_CHECK_MOBIZEN);
	}

	public static void setLogOpt(int loggingOption) {
		LogSettings.setLogFlags(loggingOption);
	}

	public static void setFuncLogOpt(int functionLoggingOption) {
		LogSettings.setTypeFlags(functionLoggingOption);
	}

	/**
	 * Returns 0 when the fetch fails, when no brace-delimited object is found, or when the JSON
	 * lacks ver or url; otherwise it returns config.init's result. For a body like
	 * cb({"ver":"3","url":"u"}); the match is {"ver":"3","url":"u"}.
	 */
	public int LitmusInit(Context context) {
		String ver = "";
		String url = "";
		this.context = context;
		// config is replaced before the fetch, so even when init returns 0 the checks read an
		// empty fresh LitmusUpdater.
		config = new LitmusUpdater();

		// 설정 정보 받아오기
		String data = Litmus.fetchPattern();

		// 받아온 정보 파싱
		Pattern pattern = Pattern.compile(reg_lit);
		if (data != null) {
			Matcher m = pattern.matcher(data);
			if (m.find()) {
				String litData = m.group();
				try {
					JSONObject json = new JSONObject(litData);
					// getString throws JSONException for a missing key, which leads to the 0
					// return.
					ver = json.getString("ver");
					url = json.getString("url");
				} catch (JSONException e) {
					return 0;
				}
				// 최신 패턴으로 업데이트
				return config.init(context, url, ver);
			}
		}

		return 0;
	}

	/*
	 * Root Checker
	 */
	public boolean CheckRoot() {
		return LitmusChecks.checkRoot(context, config.getRootRules());
	}

	/**
	 * Starts a new thread on every call; the handler gets what = CHECK_ROOT with a boolean under
	 * LITMUS_KEY, delivered on its Looper's thread.
	 */
	public void CheckRoot(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean(LITMUS_KEY, LitmusChecks.checkRoot(context, config.getRootRules()));
				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_ROOT;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Hands repeated root monitoring to LitmusChecks with the root rules; repeatTime and handler
	 * pass through unchanged.
	 */
	public boolean CheckRootStart(Handler handler, int repeatTime) {
		return LitmusChecks.startMonitoring(context, repeatTime, handler, config.getRootRules());
	}

	public boolean CheckRootStop() {
		return LitmusChecks.stopRootMonitoring();
	}

	/*
	 * GameCheat Checker
	 */
	public Bundle CheckGameCheat() {
		return LitmusChecks.checkGameCheat(context, config.getCheatApps());
	}

	/**
	 * The cheat Bundle is nested under LITMUS_KEY, not merged in, so receivers read it with
	 * getBundle(LITMUS_KEY).
	 */
	public void CheckGameCheat(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putBundle(LITMUS_KEY, LitmusChecks.checkGameCheat(context, config.getCheatApps()));

				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_GAMECHEAT;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public boolean CheckGameCheatStart(Handler handler, int repeatTime) {
		return LitmusChecks.startMonitoring(context, repeatTime, handler, config.getCheatApps());
	}

	public boolean CheckGameCheatStop() {
		return LitmusChecks.stopGameCheatMonitoring();
	}

	/*
	 * AVD Checker
	 */
	public boolean CheckAvd() {
		return LitmusChecks.checkAvd(context);
	}

	public void CheckAvd(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean(LITMUS_KEY, LitmusChecks.checkAvd(context));

				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_AVD;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * ADB Checker
	 */
	public boolean CheckAdb() {
		return LitmusChecks.checkAdb(context);
	}

	public void CheckAdb(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean(LITMUS_KEY, LitmusChecks.checkAdb(context));

				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_ADB;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * BlueStacks Checker
	 */
	public boolean CheckBlueStacks() {
		return LitmusChecks.checkBlueStacks(context, config.getBluestacksApps());
	}

	public void CheckBlueStacks(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean(LITMUS_KEY, LitmusChecks.checkBlueStacks(context, config.getBluestacksApps()));

				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_BLUESTACKS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * Mobizen Checker
	 */
	public int CheckMobizen() {
		return LitmusChecks.checkMobizen(context, config.getMobizenApps());
	}

	/**
	 * The result is an int, read with getInt(LITMUS_KEY), unlike the boolean checks.
	 */
	public void CheckMobizen(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				result.putInt(LITMUS_KEY, LitmusChecks.checkMobizen(context, config.getMobizenApps()));

				Message msg = new Message();
				msg.setData(result);
				msg.what = CHECK_MOBIZEN;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns the body as UTF-8 only for status 200; any other status or any exception gives null,
	 * which LitmusInit treats as failure. Connect and socket timeouts of 5000 ms each bound the
	 * wait.
	 */
	private static String fetchPattern() {
		String finalResult = null;
		HttpGet request = new HttpGet("https://patterns.example/litmus/pattern");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.protocol.expect-continue", false);
		httpClient.getParams().setParameter("http.connection.timeout", 5000);
		httpClient.getParams().setParameter("http.socket.timeout", 5000);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200)
				finalResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			finalResult = null;
		} finally {
			// Runs on every outcome; the client is created per call, so shutting down its
			// connection manager releases its connections.
			httpClient.getConnectionManager().shutdown();
		}

		return finalResult;
	}
}
