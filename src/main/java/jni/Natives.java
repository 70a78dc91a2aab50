/*
 * Static helpers paired with the native entry points declared here. They map store-type codes to
 * IDs, codes and store pages, and measure and draw text into a shared pixel array. They also wrap
 * org.json lookups behind Object-typed handles, read device facts from /proc and system services,
 * and forward UI work to MainActivity.mainactivity, which must be set before any call that touches
 * it. The JSON helpers cast their Object arguments inside and turn a JSONException into null or -1
 * instead of throwing. Text flows through createFont, then getTextWidth and getTextHeight to size
 * a TextCanvas, then drawTextToCanvas, then getCanvasData.
 */
package jni;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;
import android.util.FloatMath;

import com.daldavel.homerunbattle2.MainActivity;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Natives {
	/**
	 * Store-type codes matched by GetAppStoreID, GetAppStoreAID, GetAppStoreARMID,
	 * GetAppStoreGameCode, ShowUpdateAppPage and ShowReviewPage; the values must stay distinct,
	 * since each is used as a case label in those switches.
	 */
	public static final int		APPSTORE_SKT			= 0;					// SKT
	public static final int		APPSTORE_KT				= 1;					// KT
	public static final int		APPSTORE_LG				= 2;					// LG
	public static final int		APPSTORE_GOOGLE			= 3;					// GOOGLE
	public static final int		APPSTORE_SAMSUNG_LOCAL	= 4;					// Samsung
	public static final int		APPSTORE_SAMSUNG_GLOBAL	= 5;					// Samsung 글로벌
	public static final int		APPSTORE_SAMSUNG_CES	= 6;					// Samsung CES
	public static final int		APPSTORE_GOOGLE_CHINA	= 7;					// GOOGLE
	public static final int		APPSTORE_SKT_FREE		= 8;					// SKT FREE
	public static final int		APPSTORE_LG_FREE		= 9;					// LG FREE
	public static final int		APPSTORE_KT_FREE		= 10;					// KT FREE

	/**
	 * Value 12 sits above APPSTORE_NHN_LINE (11). No switch here has a case for it, so each lookup
	 * returns its default (an empty string, or game code 1069) and both page methods do nothing.
	 */
	public static final int		APPSTORE_GOOGLE_KAKAO	= 12;

	/**
	 * Only GetAppStoreID has a case for this code; the other lookups return their defaults and
	 * neither page method handles it.
	 */
	public static final int		APPSTORE_NHN_LINE		= 11;

	/**
	 * Returns null instead of throwing when no SHA1 provider exists, so callers must allow for a
	 * null result.
	 */
	public static String calcSHA1(String str) {
		String ret = null;
		try {
			ret = sha1(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;

	}

	public static String sha1(String input) throws NoSuchAlgorithmException {
		MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		// The input is turned into bytes with the platform default charset before hashing.
		byte[] result = mDigest.digest(input.getBytes());
		String strHex = new String();
		for (int i = 0; i < result.length; i++) {
			// Two lowercase hex digits per digest byte give a 40-character string; %02x prints a
			// negative byte in its unsigned form, so byte -1 becomes ff.
			strHex += String.format("%02x", result[i]);
		}
		return strHex;
	}

	/**
	 * Maps a store-type code to a package-style ID string, which ShowReviewPage builds into store
	 * URIs; an unmatched code, including APPSTORE_GOOGLE_KAKAO, returns an empty string.
	 */
	public static String GetAppStoreID(int iAppStoreType) {
		switch (iAppStoreType) {
		case APPSTORE_SKT:
			return "com.daldavel.homerunbattle2.normal.paidfull.tstore.kr.android.common";
		case APPSTORE_KT:
			return "com.daldavel.homerunbattle2.normal.paidfull.olleh.kr.android.common";
		case APPSTORE_LG:
			return "com.daldavel.homerunbattle2.normal.paidfull.oz.kr.android.common";
		case APPSTORE_GOOGLE:
			return "com.daldavel.homerunbattle2.normal.freefull.google.global.android.common";
		case APPSTORE_GOOGLE_CHINA:
			return "com.daldavel.homerunbattle2.normal.freefull.google.cn.android.common";
		case APPSTORE_SAMSUNG_LOCAL:
			return "com.daldavel.homerunbattle2.l.tryandbuy.samsungapps.kr.android.samsung";
		case APPSTORE_SAMSUNG_GLOBAL:
			return "com.daldavel.homerunbattle2.l.tryandbuy.samsungapps.global.android.samsung";
		case APPSTORE_SAMSUNG_CES:
			return "com.daldavel.homerunbattle2.normal.demo.ces.global.android.samsung";
		case APPSTORE_SKT_FREE:
			return "com.daldavel.homerunbattle2.normal.freefull.tstore.kr.android.common";
		case APPSTORE_LG_FREE:
			return "com.daldavel.homerunbattle2.normal.freefull.oz.kr.android.common";
		case APPSTORE_KT_FREE:
			return "com.daldavel.homerunbattle2.normal.freefull.olleh.kr.android.common";

		case APPSTORE_NHN_LINE:
			return "jp.nhncorp.SJLGHB2";

		}
		return "";
	}

	/**
	 * Within this class the result feeds the PID extra in the two LG branches of
	 * ShowUpdateAppPage; unmatched codes and the cases listed with an empty string both come back
	 * empty.
	 */
	public static String GetAppStoreAID(int iAppStoreType) {
		switch (iAppStoreType) {
		case APPSTORE_SKT:
			return "OA00266842";
		case APPSTORE_KT:
			return "8100E8D7";
		case APPSTORE_LG:
			return "Q02010122421";
		case APPSTORE_GOOGLE:
			return "";
		case APPSTORE_SAMSUNG_LOCAL:
			return "";
		case APPSTORE_SAMSUNG_GLOBAL:
			return "";
		case APPSTORE_SAMSUNG_CES:
			return "";
		case APPSTORE_SKT_FREE:
			return "OA00284274";
		case APPSTORE_LG_FREE:
			return "Q02010152482";
		case APPSTORE_KT_FREE:
			return "810101D4";
		}

		return "";
	}

	/**
	 * Only the two LG codes have a value; every other code returns an empty string.
	 */
	public static String GetAppStoreARMID(int iAppStoreType) {
		switch (iAppStoreType) {
		case APPSTORE_LG:
			return "AQ00111434";
		case APPSTORE_LG_FREE:
			return "AQ00111454";
		}
		return "";
	}

	/**
	 * Declared native, so the body lives in a native library, and calling it before that library
	 * is loaded throws UnsatisfiedLinkError.
	 */
	public static native void ContinueLogin();

	public static native void ForceResume();

	/**
	 * Returns Object rather than String, so the caller casts the result.
	 */
	public static native Object GetTextString(int iGroup, int iIndex);

	public static native void OnCreated(int iWidth, int iHeight, int iState, boolean backupData);

	public static void showSignUp(boolean show) {

	}

	public static void showLogIn(boolean show, String account) {

	}

	public static void openURL(String strURL) {
		// Starts an ACTION_VIEW intent for the parsed URI on whatever thread calls it;
		// ShowReviewPage calls this directly for the KT and LG codes without runOnUiThread.
		MainActivity.mainactivity.startActivity(new Intent(
				Intent.ACTION_VIEW, Uri.parse(strURL)));
	}

	public static float getDensity() {
		// Display density scale factor, for example 1.5 or 2.0, used to turn density-independent
		// sizes into pixels.
		return MainActivity.mainactivity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Shared output buffer for getCanvasData. It starts null and must hold an int array of at
	 * least bitmap width times height before that method runs; each call overwrites the last
	 * contents.
	 */
	public static int[] pixels = null;

	public static void createFont(Paint mLabelPaint, int iType, int iSize) {

		// Size is scaled by the activity's font scale and truncated: iSize 20 with m_fFontScale
		// 1.5 gives 30, and with 1.33 gives 26.
		mLabelPaint.setTextSize((int) (iSize * MainActivity.mainactivity.m_fFontScale));
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(255, 0, 0, 0);
		int iStyle = Typeface.NORMAL;
		// iType 1 selects bold and 2 italic; any other value keeps NORMAL. The colour is always
		// opaque black and the alignment is left, which matches drawTextToCanvas drawing at x 0.
		switch (iType) {
		case 1:
			iStyle = Typeface.BOLD;
			break;
		case 2:
			iStyle = Typeface.ITALIC;
			break;
		}
		// A null family name gives the default typeface in the chosen style.
		mLabelPaint.setTypeface(Typeface.create((String) null, iStyle));
		mLabelPaint.setTextAlign(Paint.Align.LEFT);
	}

	public static void drawTextToCanvas(TextCanvas canvas, Paint textPaint,
			String strData, int width, int height) {

		// Create runs first, before drawText below draws through canvas.mCanvas.
		canvas.Create(width, height);
		
		// The baseline y is ceil(-ascent) - 1: an ascent of -22.3 gives ceil 23, so the baseline
		// is at y 22.
		canvas.mCanvas.drawText(strData, 0.0f, (int) FloatMath.ceil(-textPaint.ascent()) - 1, textPaint);
	}

	public static int getTextWidth(Paint textPaint, String strData) {
		// The measured advance is rounded up: 57.2 pixels becomes 58.
		return (int) FloatMath.ceil(textPaint.measureText(strData));
	}

	public static int getTextHeight(Paint textPaint) {
		// Ascent and descent are each rounded up before adding: ascent -22.3 and descent 5.1 give
		// 23 + 6 = 29.
		return (int) FloatMath.ceil(-textPaint.ascent()) + (int) FloatMath.ceil(textPaint.descent());
	}

	public static Object getCanvasData(TextCanvas canvas) {		
		
		// Copies the bitmap row by row into pixels, with a stride equal to its width, so pixel (x,
		// y) lands at index y * width + x. The array returned is the shared static field, not a
		// fresh copy.
		canvas.s_kBitmapCach.getPixels(pixels, 0, canvas.s_kBitmapCach.getWidth(), 0, 0, canvas.s_kBitmapCach.getWidth(), canvas.s_kBitmapCach.getHeight());
		
		
		return pixels;
	}

	public static void Break(String strAssert) {

		
	}

	// ---------------------------------------------------------------------------------------------------------
	//
	/**
	 * 현재 접속된 네트워크의 타입을 얻어오기 위한 함수.
	 * 
	 * @return 1:wifi 연결 0:모바일 연결 2:WiMAX 또는 유선 랜선 연결 -1:접속되지 않음
	 */
	public static int CheckActiveConnection() {

		// Types are checked in fixed order, Wi-Fi, then mobile, then WiMAX, then Ethernet, and the
		// first that is available and connected wins; a device on both Wi-Fi and mobile reports 1.
		ConnectivityManager classCM = (ConnectivityManager) MainActivity.mainactivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo classInfo = null;
		// getNetworkInfo can return null for a type the device lacks, and the null test treats
		// that as not connected.
		classInfo = classCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean bWifiConnected = (classInfo != null && classInfo.isAvailable() && classInfo
				.isConnected());
		if (bWifiConnected)
			return 1;
		classInfo = classCM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean bMobileConnected = (classInfo != null
				&& classInfo.isAvailable() && classInfo.isConnected());
		if (bMobileConnected)
			return 0;
		classInfo = classCM.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean bWimaxConnected = (classInfo != null
				&& classInfo.isAvailable() && classInfo.isConnected());
		if (bWimaxConnected)
			return 2;
		// Ethernet shares return value 2 with WiMAX, so callers cannot tell the two apart.
		classInfo = classCM
				.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		boolean bEthernetConnected = (classInfo != null
				&& classInfo.isAvailable() && classInfo.isConnected());
		if (bEthernetConnected)
			return 2;
		return -1;
	};

	// ---------------------------------------------------------------------------------------------------------
	//
	/**
	 * c로부터 받아온 JSONArray string을 이용하여 JSONArray객체를 생성한다.
	 */
	public static Object CreateJSONArray(String strData) {
		// A parse failure is swallowed and null is returned. Callers must check for null before
		// passing the result to the JSONArray_ helpers, which would throw NullPointerException on
		// it.
		JSONArray jJSONArray = null;
		try {
			jJSONArray = new JSONArray(strData);
		} catch (JSONException e) {
		}
		return jJSONArray;
	}

	/**
	 * 매개변수로 받은 JSONArray객체의 index에 대응하는 int값을 읽어들인다. 실패하면 -1을 반환한다.
	 */
	public static int JSONArray_GetInt(Object jJSONArray, int iIndex) {
		JSONArray jCurrent = (JSONArray) jJSONArray;
		// -1 is both the failure value and a legal stored value, so a missing or non-numeric
		// element looks the same as a real -1. Numeric strings that org.json can coerce are
		// accepted, and doubles are truncated.
		int iRet = -1;
		try {
			iRet = jCurrent.getInt(iIndex);
		} catch (JSONException e) {
		}
		return iRet;
	}

	/**
	 * 매개변수로 받은 JSONArray객체의 index에 대응하는 string값을 읽어들인다.
	 */
	public static Object JSONArray_GetString(Object jJSONArray, int iIndex) {
		JSONArray jCurrent = (JSONArray) jJSONArray;
		// Any present non-null element comes back in string form, so a number 5 becomes "5"; an
		// out-of-range index or a JSON null yields null.
		Object kRet = null;
		try {
			kRet = jCurrent.getString(iIndex);
		} catch (JSONException e) {
		}
		return kRet;
	}

	/**
	 * 매개변수로 받은 JSONArray객체의 index에 대응하는 JSONArray객체를 얻어오는데 사용한다.
	 */
	public static Object JSONArray_GetJSONArray(Object jJSONArray, int iIndex) {
		JSONArray jCurrent = (JSONArray) jJSONArray;
		// Null when the index is out of range or the element is not an array.
		Object kRet = null;
		try {
			kRet = jCurrent.getJSONArray(iIndex);
		} catch (JSONException e) {
		}
		return kRet;
	}

	/**
	 * 매개변수로 받은 JSONArray객체의 index에 대응하는 JSONObject객체를 얻어오는데 사용한다.
	 */
	public static Object JSONArray_GetJSONObject(Object jJSONArray, int iIndex) {

		JSONArray jCurrent = (JSONArray) jJSONArray;
		// Null when the index is out of range or the element is not an object.
		Object kRet = null;
		try {
			kRet = jCurrent.getJSONObject(iIndex);
		} catch (JSONException e) {
		}
		return kRet;
	}

	/**
	 * 매개변수로 받은 JSONArray객체의 크기를 확인하여 반환한다.
	 */
	public static int JSONArray_GetLength(Object jJSONArray) {
		// Unlike the other helpers this catches nothing: a null handle throws
		// NullPointerException, and a non-array throws ClassCastException.
		JSONArray jCurrent = (JSONArray) jJSONArray;
		return jCurrent.length();
	}

	// ---------------------------------------------------------------------------------------------------------
	//
	/**
	 * c로부터 받아온 JSONObject string을 이용하여 JSONObject 객체를 생성한다.
	 */
	public static Object CreateJSONObject(String strData) {
		// Unlike CreateJSONArray this prints the parse error's stack trace, but it too returns
		// null on failure.
		JSONObject jJSONObject = null;
		try {
			jJSONObject = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jJSONObject;
	}

	/**
	 * 매개변수로 받은 JSONObject 객체의 키값에 대응하는 int값을 읽어들인다. 실패하면 -1을 반환한다.
	 */
	public static int JSONObject_GetInt(Object jJSONObject, String szKey) {
		JSONObject jCurrent = (JSONObject) jJSONObject;
		// A missing key, a JSON null, or a value that cannot be coerced to a number all return -1,
		// the same as a stored -1.
		int iRet = -1;
		try {
			iRet = jCurrent.getInt(szKey);
		} catch (JSONException e) {
		}
		return iRet;
	}

	/**
	 * 매개변수로 받은 JSONObject 객체의 키값에 대응하는 long값을 읽어들인다. 실패하면 -1을 반환한다.
	 */
	public static long JSONObject_GetLong(Object jJSONObject, String szKey) {
		JSONObject jCurrent = (JSONObject) jJSONObject;
		// Same -1 failure rule as JSONObject_GetInt, but a value such as 3000000000, beyond int
		// range, comes back intact.
		long lRet = -1;
		try {
			lRet = jCurrent.getLong(szKey);
		} catch (JSONException e) {
		}
		return lRet;
	}

	/**
	 * 매개변수로 받은 JSONObject 객체의 키값에 대응하는 string값을 읽어들인다.
	 */
	public static Object JSONObject_GetString(Object jJSONObject, String szKey) {
		JSONObject jCurrent = (JSONObject) jJSONObject;
		// Returns the string form of any present non-null value, or null for a missing key.
		Object kRet = null;
		try {
			kRet = jCurrent.getString(szKey);
		} catch (JSONException e) {
		}
		return kRet;
	}

	/**
	 * 매개변수로 받은 JSONObject 객체의 KEY값에 대응하는 JSONArray객체를 얻어오는데 사용한다.
	 */
	public static Object JSONObject_GetJSONArray(Object jJSONObject, String szKey) {
		JSONObject jCurrent = (JSONObject) jJSONObject;
		// Null when the key is absent or its value is not an array.
		Object kRet = null;
		try {
			kRet = jCurrent.getJSONArray(szKey);
		} catch (JSONException e) {
		}
		return kRet;
	}

	/**
	 * 매개변수로 받은 JSONObject 객체의 KEY값에 대응하는 JSONObject객체를 얻어오는데 사용한다.
	 */
	public static Object JSONObject_GetJSONObject(Object jJSONObject,
			String szKey) {
		JSONObject jCurrent = (JSONObject) jJSONObject;
		// Null when the key is absent or its value is not an object.
		Object kRet = null;
		try {
			kRet = jCurrent.getJSONObject(szKey);
		} catch (JSONException e) {
		}
		return kRet;
	}

	// ---------------------------------------------------------------------------------------------------------
	//
	/**
	 * Progress창을 생성한다.
	 * 
	 * @return void
	 */
	public static void CreateProgress(boolean bCenter) {

		// The description object carries the centring flag to the handler, which receives it as
		// msg.obj.
		ProgressDesc kDesc = new ProgressDesc();
		kDesc.bCenter = bCenter;
		Message msg = new Message();
		// what is a bitwise OR of an action flag and the progress-window flag, and RemoveProgress
		// pairs the same window flag with CLOSE_WINDOW. sendMessage only queues the message, so
		// the window is shown later, on the handler's thread.
		msg.what = MainActivity.SHOW_WINDOW | MainActivity.PROGRESS_WINDOW;
		msg.obj = kDesc;
		MainActivity.mainactivity.m_kHandler.sendMessage(msg);

	}

	/**
	 * Progress창을 제거한다.
	 * 
	 * @return void
	 */
	public static void RemoveProgress() {

		// Posts to the same handler as CreateProgress, so a remove sent right after a create is
		// handled after the pending show.
		MainActivity.mainactivity.m_kHandler
				.sendEmptyMessage(MainActivity.CLOSE_WINDOW | MainActivity.PROGRESS_WINDOW);

	}

	/**
	 * 텍스트 입력 이벤트는 제공하지 않는다.
	 * 
	 * @return 항상 null
	 */
	public static Object GetTextEvent() {
		return null;
	}

	/**
	 * 현재 기기가 태블릿인지 아닌지 판별해 준다.
	 * 
	 * @return
	 */
	public static boolean IsTablet() {
		// Tests one bit of the activity's device-type mask; other bits, such as
		// DEVICE_TYPE_GALAXY_TAB, do not affect the result.
		return (MainActivity.mainactivity.m_iDeviceType & MainActivity.DEVICE_TYPE_TABLET) != 0;
	}

	//

	/**
	 * 갤럭시탭 시리즈인지 구분한다.
	 * 
	 * @return
	 */
	public static boolean IsGT() {
		// Tests only the DEVICE_TYPE_GALAXY_TAB bit, independently of IsTablet.
		return (MainActivity.mainactivity.m_iDeviceType & MainActivity.DEVICE_TYPE_GALAXY_TAB) != 0;
	}

	public static boolean IsGalaxyNote() {
		// The Galaxy Note bit is tested independently of the tablet bits.
		return (MainActivity.mainactivity.m_iDeviceType & MainActivity.DEVICE_TYPE_GALAXY_NOTE) != 0;
	}

	/**
	 * Reads only the first line of /proc/meminfo and returns its number in megabytes, or 0 when
	 * the file cannot be opened or read.
	 */
	public static int readTotalRam() {
		RandomAccessFile reader = null;
		String load = null;
		int iLast = 0;
		int tm = 0;

		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return tm;
		}
		try {
			load = reader.readLine();
			// Splitting on " kB" drops the unit. Splitting the rest on single spaces leaves empty
			// fields from the padding, so the last field is taken: "MemTotal:        1849344 kB"
			// yields "1849344".
			iLast = load.split(" kB")[0].split(" ").length - 1;
			tm = Integer.parseInt(load.split(" kB")[0].split(" ")[iLast]);
			// The integer division truncates before any rounding: 1849344 / 1024 gives 1806, and
			// 1849000 / 1024 gives 1805.
			tm = Math.round(tm / 1024);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Close runs after an IOException as well as after success.
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tm;
	}

	/**
	 * Scans /proc/cpuinfo for the first line whose key matches BogoMIPS in any letter case and
	 * returns its value, or 0 when the file is missing or no such line exists.
	 */
	public static float readCPUClock() {
		RandomAccessFile reader = null;
		String load = null;
		float tm = 0;
		String[] aFields;
		try {
			reader = new RandomAccessFile("/proc/cpuinfo", "r");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return tm;
		}
		try {
			load = reader.readLine();
			while (load != null) {
				// The separator is a tab, a colon and a space, so a line of BogoMIPS, a tab, then
				// ": 38.40" splits into the key and "38.40", giving 38.4.
				aFields = load.split("\t: ");
				if (aFields.length > 1
						&& aFields[0].equalsIgnoreCase("BogoMIPS")) {

					tm = Float.parseFloat(aFields[1]);
					// Setting load to null ends the loop at the first match, so only the first
					// matching line is used.
					load = null;
				} else {
					load = reader.readLine();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tm;
	}

	public static void appExit() {

		// Finishes the activity; the two KT update branches call this right after starting the
		// update service.
		MainActivity.mainactivity.finish();

	}

	public static void removeAllTouchEvent() {

		MainActivity.mainactivity.wrapperEventHandler.removeAll();

	}

	public static void startService() {

	}

	public static void stopService() {

	}


	public static void OpenAppStoreDialog(String strItemID, String strTID,
			int iKind) {

	}

	public static void UpdateBlockList(String[] aBlockProcessList,
			String[] aBlockInstallList) {
	}

	public static void checkBlockInstallList() {
	}

	/**
	 * The two KT codes start an update service and then finish the activity, and the two LG codes
	 * open an update activity. The other listed codes fall back to ShowReviewPage; any further
	 * code, such as APPSTORE_SAMSUNG_CES, does nothing.
	 */
	public static void ShowUpdateAppPage(int iSelectedAppStore) {
		switch (iSelectedAppStore) {
		case APPSTORE_KT: {
			// The work is posted with runOnUiThread, so this can be called from any thread; the
			// intent is built and the activity finished inside the Runnable.
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					final Intent intent = new Intent(
							"com.kt.olleh.intent.action.UPDATE");
					// The extras name the update type and this app's own package name.
					intent.putExtra("type", "APP");
					intent.putExtra("package_name",
							MainActivity.mainactivity.getPackageName());
					MainActivity.mainactivity.startService(intent);
					// appExit runs as soon as startService returns, without waiting for the
					// update.
					appExit();
				}
			});
			break;
		}
		case APPSTORE_LG: {

			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					PackageManager pm = MainActivity.mainactivity
							.getPackageManager();
					Intent intent;
					// setClassName below overrides the component either way, so a null package
					// manager or launch intent only means starting from a blank Intent.
					if (pm == null) {
						intent = null;
					} else {
						intent = pm.getLaunchIntentForPackage("android.lgt.appstore");
					}

					if (intent == null) {
						intent = new Intent();
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.setClassName("android.lgt.appstore", "android.lgt.appstore.ExternalUpdate");
					// PID comes from GetAppStoreAID for the same store code, so the two tables
					// must agree.
					intent.putExtra("PID", Natives.GetAppStoreAID(Natives.APPSTORE_LG));
					MainActivity.mainactivity.startActivity(intent);
				}
			});
			break;
		}
		case APPSTORE_KT_FREE: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					final Intent intent = new Intent(
							"com.kt.olleh.intent.action.UPDATE");
					intent.putExtra("type", "APP");
					intent.putExtra("package_name",
							MainActivity.mainactivity.getPackageName());
					MainActivity.mainactivity.startService(intent);
					appExit();
				}
			});
			break;
		}
		case APPSTORE_LG_FREE: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					PackageManager pm = MainActivity.mainactivity
							.getPackageManager();
					Intent intent;
					if (pm == null) {
						intent = null;
					} else {
						intent = pm.getLaunchIntentForPackage("android.lgt.appstore");
					}

					if (intent == null) {
						intent = new Intent();
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.setClassName("android.lgt.appstore", "android.lgt.appstore.ExternalUpdate");
					// Apart from this PID lookup, the branch matches the APPSTORE_LG one.
					intent.putExtra("PID", Natives.GetAppStoreAID(Natives.APPSTORE_LG_FREE));
					MainActivity.mainactivity.startActivity(intent);
				}
			});
			break;
		}
		// These codes have no separate update path and open the product page instead.
		case APPSTORE_SKT:
		case APPSTORE_SKT_FREE:
		case APPSTORE_GOOGLE:
		case APPSTORE_GOOGLE_CHINA:
		case APPSTORE_SAMSUNG_GLOBAL:
		case APPSTORE_SAMSUNG_LOCAL: {
			ShowReviewPage(iSelectedAppStore);
			break;
		}
		}

	}

	/**
	 * The two SKT codes launch a store activity with a byte-array URI extra, and the KT and LG
	 * codes open a web URL. The APPSTORE_GOOGLE* and APPSTORE_SAMSUNG_* codes build a URI from
	 * GetAppStoreID; any other code does nothing.
	 */
	public static void ShowReviewPage(int iSelectedAppStore) {
		switch (iSelectedAppStore) {
		case APPSTORE_SKT: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					PackageManager pm = MainActivity.mainactivity.getPackageManager();
					Intent intent;
					if (pm == null) {
						intent = null;
					} else {
						intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
					}

					if (intent == null) {
						intent = new Intent();
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.setClassName("com.skt.skaf.A000Z00040",
							"com.skt.skaf.A000Z00040.A000Z00040");
					// The action, requester and URI extra are all set explicitly; the URI extra is
					// passed as bytes from getBytes in the default charset, not as a String.
					intent.setAction("COLLAB_ACTION");
					intent.putExtra("com.skt.skaf.COL.URI",
							"PRODUCT_VIEW/0000266842/0".getBytes());
					intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					MainActivity.mainactivity.startActivity(intent);
				}
			});
			break;
		}
		case APPSTORE_SKT_FREE: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					PackageManager pm = MainActivity.mainactivity
							.getPackageManager();
					Intent intent;
					if (pm == null) {
						intent = null;
					} else {
						intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
					}

					if (intent == null) {
						intent = new Intent();
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.setClassName("com.skt.skaf.A000Z00040",
							"com.skt.skaf.A000Z00040.A000Z00040");
					intent.setAction("COLLAB_ACTION");
					// Only the embedded product number differs from the APPSTORE_SKT branch.
					intent.putExtra("com.skt.skaf.COL.URI",
							"PRODUCT_VIEW/0000284274/0".getBytes());
					intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					MainActivity.mainactivity.startActivity(intent);
				}
			});
			break;
		}
		case APPSTORE_KT: {
			// These web branches call openURL on the calling thread, not inside runOnUiThread like
			// the intent branches.
			openURL("http://m.publisher.example/r?c=2141");
			break;
		}
		case APPSTORE_KT_FREE: {
			openURL("http://m.publisher.example/r?c=2128");
			break;
		}
		case APPSTORE_LG: {
			openURL("http://m.publisher.example/r?c=2140");
			break;
		}
		case APPSTORE_LG_FREE: {
			openURL("http://m.publisher.example/r?c=2129");
			break;
		}
		case APPSTORE_GOOGLE: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ GetAppStoreID(Natives.APPSTORE_GOOGLE)));
					MainActivity.mainactivity.startActivity(intent);
				}
			});

			break;
		}
		case APPSTORE_GOOGLE_CHINA: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ GetAppStoreID(Natives.APPSTORE_GOOGLE_CHINA)));
					MainActivity.mainactivity.startActivity(intent);
				}
			});
			break;
		}
		case APPSTORE_SAMSUNG_LOCAL: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					// The URI is formatted from GetAppStoreID, and the NEW_TASK and CLEAR_TOP
					// flags are added before starting; the global branch below differs only in its
					// store code.
					intent.setData(Uri.parse(String
							.format("samsungapps://ProductDetail/%s",
									GetAppStoreID(APPSTORE_SAMSUNG_LOCAL))));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.mainactivity.startActivity(intent);
				}
			});

			break;
		}
		case APPSTORE_SAMSUNG_GLOBAL: {
			MainActivity.mainactivity.runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.setData(Uri.parse(String
							.format("samsungapps://ProductDetail/%s",
									GetAppStoreID(APPSTORE_SAMSUNG_GLOBAL))));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.mainactivity.startActivity(intent);
				}
			});

			break;
		}
		}
	}

	/**
	 * Returns a fixed integer per store code, and 1069 for any code without a case, including
	 * APPSTORE_NHN_LINE and APPSTORE_GOOGLE_KAKAO.
	 */
	public static int GetAppStoreGameCode(int iSelectedAppStore) {
		switch (iSelectedAppStore) {
		case APPSTORE_KT: {
			return 1277;
		}
		case APPSTORE_KT_FREE: {
			return 2055;
		}
		case APPSTORE_LG: {
			return 1278;
		}
		case APPSTORE_LG_FREE: {
			return 2056;
		}
		case APPSTORE_SKT: {
			return 1276;
		}
		case APPSTORE_SKT_FREE: {
			return 2048;
		}
		case APPSTORE_GOOGLE: {
			return 2019;
		}
		case APPSTORE_GOOGLE_CHINA: {
			return 2042;
		}
		case APPSTORE_SAMSUNG_GLOBAL: {
			return 1333;
		}
		case APPSTORE_SAMSUNG_LOCAL: {
			return 1325;
		}
		case APPSTORE_SAMSUNG_CES: {
			return 1360;
		}
		}
		return 1069;
	}

	public static void ShowWebView(String strURL, String strPostData)
	{
		// Passes both arguments unchanged to CustomWebView.Show.
		CustomWebView.Show( strURL, strPostData );
	}

	public static boolean IsDebuggable() {
		return MainActivity.mainactivity.IsDebuggable();
	}

	
	public static void Vibrate(int iDuration) {
		Vibrator v = (Vibrator) MainActivity.mainactivity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator.vibrate takes milliseconds and the int is widened to long, so 200 vibrates for
		// 200 ms.
		v.vibrate(iDuration);
	}
	
	public static void ShowSystemPopup(int type, String szMessage) {
		MainActivity.mainactivity.ShowPopup(type, szMessage);
	}

	
	/**
	 * Computes a CRC32 over every byte of the package file at getPackageCodePath, returning 0 when
	 * the file cannot be opened or a read fails.
	 */
	public static long GetPackageCRC() {

		String apkPath = MainActivity.mainactivity.getPackageCodePath();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(apkPath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return 0;
		}

		CRC32 chk = new CRC32();
		
		CheckedInputStream cis = new CheckedInputStream(fis, chk);
		// CheckedInputStream updates the CRC with every byte it reads, so the loop body stays
		// empty and simply drains the stream until read returns -1; the buffer size only sets how
		// many bytes each read pulls.
		byte[] buff = new byte[80];

		try {
			while (cis.read(buff) >= 0) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				cis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return 0;
		}

		// The value is read only after the stream reached its end, so it covers the whole file.
		long chksum = chk.getValue();
		try {
			cis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chksum;
	}

	public static long GetCustomData0() {
		return 0;
	}

	public static long GetCustomData1() {
		return 0;
	}

	public static void FlurryAnalyticsStartSession(String strAPIKey,
			String strVersion) {
		// Before the session starts, the setters turn location reporting off, set a 1000 ms
		// continue-session window, set the version name and turn on capture of uncaught
		// exceptions.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setContinueSessionMillis(1000);
		FlurryAgent.setVersionName(strVersion);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(MainActivity.mainactivity, strAPIKey);
	}

	public static void FlurryAnalyticsLogEvent(String strEvent, String strValue,
			String strName) {
		// Builds a one-entry map whose key is strValue and whose value is strName, so
		// FlurryAnalyticsLogEvent("buy", "item", "bat") logs event buy with item=bat.
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(strValue, strName);

		FlurryAgent.logEvent(strEvent, articleParams);
	}

	public static String getCurrentCountryCode() {
		final Locale clsLoCale = MainActivity.mainactivity.getResources().getConfiguration().locale;
		// Falls back to US when the locale has no country, as with a language-only locale such as
		// "en".
		if (clsLoCale.getCountry() == null || clsLoCale.getCountry().length() == 0) {
			return "US";
		} else {
			return clsLoCale.getCountry();
		}
	}

	public static String getCurrentLanguageCode() {
		final Locale clsLoCale = MainActivity.mainactivity.getResources().getConfiguration().locale;
		String strRet = null;
		final String strZH = new String("zh");
		final String strZHO = new String("zho");
		// Both the two- and three-letter Chinese language codes match, and the ISO3 country then
		// picks the script: TWN gives zh-Hant, CHN gives zh-Hans, and any other country, such as
		// HKG, leaves the result null.
		if (strZH.equals(clsLoCale.getLanguage()) || strZHO.equals(clsLoCale.getLanguage())) {
			final String strTWN = new String("TWN");
			if (strTWN.equalsIgnoreCase(clsLoCale.getISO3Country()) == true) {
				strRet = new String("zh-Hant");
			}
			if (strRet == null) {
				final String strCHN = new String("CHN");
				if (strCHN.equalsIgnoreCase(clsLoCale.getISO3Country()) == true) {
					strRet = new String("zh-Hans");
				}
			}
		} else {
			// Other languages return getLanguage unchanged, for example ko for a Korean locale.
			strRet = clsLoCale.getLanguage();
		}

		return strRet;
	}

	public static String getDateLocal() {

		// The calendar takes the activity's locale and the default time zone, and holds the
		// current time.
		Calendar cal = Calendar.getInstance(MainActivity.mainactivity.getResources().getConfiguration().locale);
		// Calendar.MONTH counts from 0, hence the + 1. Every field is zero-padded, and HOUR_OF_DAY
		// gives a 24-hour clock, so nine in the evening prints as 21.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

}
