package jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.daldavel.homerunbattle2.MainActivity;
import com.flurry.android.FlurryAgent;

import engine.EngineGlue;

import java.io.File;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.GameTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(GameTestRunner.class)
public class NativesTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		// Created before the activity is built; this is the same package directory that
		// ConvertPath returns when storage is unmounted.
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void drawnTextReachesCanvasPixels() {
		Paint paint = new Paint();
		// Style 1 must give a bold typeface, and the last argument becomes the text size, 20 here.
		Natives.createFont(paint, 1, 20);
		assertEquals(20f, paint.getTextSize(), 0.01f);
		assertTrue(paint.getTypeface().isBold());
		int w = Natives.getTextWidth(paint, "Home run");
		int h = Natives.getTextHeight(paint);
		// The longer string must measure wider, and the line height must be at least the font
		// size.
		assertTrue(w > Natives.getTextWidth(paint, "Home") && h >= 20);
		TextCanvas canvas = new TextCanvas();
		Natives.drawTextToCanvas(canvas, paint, "Home run", w, h);
		int[] pixels = (int[]) Natives.getCanvasData(canvas);
		// getCanvasData returns the shared Natives.pixels array itself, which == checks by
		// identity.
		assertTrue(pixels == Natives.pixels);
		// The cached bitmap's width is the row stride, so pixel (x, y) sits at y*stride+x; with
		// stride 256, (3, 2) is index 515.
		int stride = TextCanvas.s_kBitmapCach.getWidth();
		int inked = 0;
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < stride; x++) {
				if (Color.alpha(pixels[y * stride + x]) != 0) {
					inked++;
					// text is opaque black and stays inside the measured box
					assertTrue(x <= w && y < h);
					// The low 24 bits are RGB, so every inked pixel must be pure black whatever
					// its alpha.
					assertEquals(0, pixels[y * stride + x] & 0xffffff);
				}
			}
		}
		// Requiring more than 20 inked pixels stops a blank canvas from passing the per-pixel
		// checks with nothing to check.
		assertTrue(inked > 20);
	}

	@Test
	public void jsonHelpersReadValuesAndMisses() {
		// One document exercises every accessor: an int, a long above 2^31-1 (12345678901), a
		// string, a nested object and an array of mixed types.
		Object obj = Natives.CreateJSONObject("{\"n\":7,\"l\":12345678901,\"s\":\"x\",\"a\":[1,\"two\",[3],{\"k\":4}],\"o\":{\"k\":5}}");
		assertEquals(7, Natives.JSONObject_GetInt(obj, "n"));
		assertEquals(12345678901L, Natives.JSONObject_GetLong(obj, "l"));
		assertEquals("x", Natives.JSONObject_GetString(obj, "s"));
		assertEquals(5, Natives.JSONObject_GetInt(Natives.JSONObject_GetJSONObject(obj, "o"), "k"));
		Object arr = Natives.JSONObject_GetJSONArray(obj, "a");
		assertEquals(4, Natives.JSONArray_GetLength(arr));
		assertEquals(1, Natives.JSONArray_GetInt(arr, 0));
		assertEquals("two", Natives.JSONArray_GetString(arr, 1));
		assertEquals(3, Natives.JSONArray_GetInt(Natives.JSONArray_GetJSONArray(arr, 2), 0));
		assertEquals(4, Natives.JSONObject_GetInt(Natives.JSONArray_GetJSONObject(arr, 3), "k"));
		// misses
		assertEquals(-1, Natives.JSONObject_GetInt(obj, "s"));
		assertEquals(-1, Natives.JSONObject_GetLong(obj, "none"));
		assertNull(Natives.JSONObject_GetString(obj, "none"));
		assertNull(Natives.JSONObject_GetJSONArray(obj, "o"));
		assertNull(Natives.JSONObject_GetJSONObject(obj, "a"));
		assertEquals(-1, Natives.JSONArray_GetInt(arr, 9));
		assertNull(Natives.JSONArray_GetString(arr, 9));
		assertNull(Natives.JSONArray_GetJSONArray(arr, 0));
		assertNull(Natives.JSONArray_GetJSONObject(arr, 0));
		assertNull(Natives.CreateJSONObject("{broken"));
		assertNull(Natives.CreateJSONArray("[1,"));
		assertEquals(2, Natives.JSONArray_GetLength(Natives.CreateJSONArray("[1,2]")));
	}

	@Test
	public void deviceQueries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network gives 1; once both Wi-Fi and mobile info are cleared the
		// result is -1.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		assertEquals(1, Natives.CheckActiveConnection());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(-1, Natives.CheckActiveConnection());

		assertTrue(Natives.readTotalRam() > 0);
		assertTrue(Natives.readCPUClock() > 0);
		assertEquals(1.0f, Natives.getDensity(), 0.001f);
		assertFalse(Natives.IsTablet() || Natives.IsGT() || Natives.IsGalaxyNote());
		// m_iDeviceType drives these queries: the Galaxy Note type is not a tablet, while the
		// tablet type counts for both IsTablet and IsGT.
		activity.m_iDeviceType = MainActivity.DEVICE_TYPE_GALAXY_NOTE;
		assertTrue(Natives.IsGalaxyNote() && !Natives.IsTablet());
		activity.m_iDeviceType = MainActivity.DEVICE_TYPE_TABLET;
		assertTrue(Natives.IsTablet() && Natives.IsGT());

		// Local time as yyyy-MM-dd HH:mm:ss, 19 characters.
		assertTrue(Natives.getDateLocal().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// sha1 gives lowercase hex, 40 characters for the 160-bit digest; calcSHA1 must return the
		// same.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Natives.sha1("abc"));
		assertEquals(Natives.sha1("abc"), Natives.calcSHA1("abc"));
		assertFalse(Natives.IsDebuggable());

		CRC32 crc = new CRC32();
		// The expected CRC-32 covers the whole file at the package code path.
		crc.update(java.nio.file.Files.readAllBytes(new File(activity.getPackageCodePath()).toPath()));
		assertEquals(crc.getValue(), Natives.GetPackageCRC());

		Natives.Vibrate(120);
		// The vibrator shadow records the duration passed to Vibrate, in milliseconds.
		assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	/**
	 * Chinese maps to a script subtag by region: TW gives zh-Hant and CN gives zh-Hans. Other
	 * languages give the bare code.
	 */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChineseLanguageCode() {
		assertEquals("zh-Hant", Natives.getCurrentLanguageCode());
		assertEquals("TW", Natives.getCurrentCountryCode());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChineseLanguageCode() {
		assertEquals("zh-Hans", Natives.getCurrentLanguageCode());
	}

	@Test
	@Config(qualifiers = "ko")
	public void otherLanguageCodeAndMissingCountry() {
		assertEquals("ko", Natives.getCurrentLanguageCode());
		// With no region in the qualifiers the country code falls back to US.
		assertEquals("US", Natives.getCurrentCountryCode());
	}

	/**
	 * Runs queued main-looper work first so posted starts are recorded. Each call takes one
	 * started intent off the queue, and null means none is left.
	 */
	static Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void storePagesStartEachStoresIntent() {
		Natives.ShowReviewPage(Natives.APPSTORE_GOOGLE);
		assertEquals("market://details?id=" + Natives.GetAppStoreID(Natives.APPSTORE_GOOGLE), nextStarted().getDataString());

		Natives.ShowUpdateAppPage(Natives.APPSTORE_SKT);
		Intent skt = nextStarted();
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", skt.getComponent().getClassName());
		assertEquals("COLLAB_ACTION", skt.getAction());
		// This extra is compared as a byte array, not a String.
		assertArrayEquals("PRODUCT_VIEW/0000266842/0".getBytes(), skt.getByteArrayExtra("com.skt.skaf.COL.URI"));

		Natives.ShowUpdateAppPage(Natives.APPSTORE_LG_FREE);
		Intent lg = nextStarted();
		assertEquals("android.lgt.appstore.ExternalUpdate", lg.getComponent().getClassName());
		assertEquals("Q02010152482", lg.getStringExtra("PID"));

		Natives.ShowReviewPage(Natives.APPSTORE_SAMSUNG_GLOBAL);
		Intent samsung = nextStarted();
		assertEquals("samsungapps://ProductDetail/" + Natives.GetAppStoreID(Natives.APPSTORE_SAMSUNG_GLOBAL), samsung.getDataString());
		// This store's intent also carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((samsung.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Natives.ShowReviewPage(Natives.APPSTORE_KT);
		assertEquals("http://m.publisher.example/r?c=2141", nextStarted().getDataString());

		// the game's own store (-1) and stores without a page start nothing
		Natives.ShowUpdateAppPage(activity.GetSelectedAppStore());
		Natives.ShowReviewPage(Natives.APPSTORE_NHN_LINE);
		// One null covers both calls above: neither left an intent.
		assertNull(nextStarted());

		Natives.openURL("http://127.0.0.1:9/notice");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

		assertEquals("jp.nhncorp.SJLGHB2", Natives.GetAppStoreID(Natives.APPSTORE_NHN_LINE));
		// Stores without an id give an empty string, not null.
		assertEquals("", Natives.GetAppStoreID(Natives.APPSTORE_GOOGLE_KAKAO));
		assertEquals("8100E8D7", Natives.GetAppStoreAID(Natives.APPSTORE_KT));
		assertEquals("", Natives.GetAppStoreAID(Natives.APPSTORE_GOOGLE));
		assertEquals("AQ00111434", Natives.GetAppStoreARMID(Natives.APPSTORE_LG));
		assertEquals("", Natives.GetAppStoreARMID(Natives.APPSTORE_KT));
		assertEquals(2019, Natives.GetAppStoreGameCode(Natives.APPSTORE_GOOGLE));
		assertEquals(1069, Natives.GetAppStoreGameCode(-1));
	}

	@Test
	public void analyticsSessionAndEvents() {
		// The recorded sessions and events live in static lists, so they are emptied first and the
		// indexes below start at 0.
		FlurryAgent.sessions.clear();
		FlurryAgent.events.clear();
		Natives.FlurryAnalyticsStartSession("api-key", "2.0");
		assertEquals("start api-key 2.0", FlurryAgent.sessions.get(0));
		// Starting a session also turns off location reporting and sets a 1000 ms continue-session
		// window.
		assertFalse(FlurryAgent.reportLocation);
		assertEquals(1000, FlurryAgent.continueSessionMillis);
		Natives.FlurryAnalyticsLogEvent("homerun", "distance", "120");
		assertEquals("homerun", FlurryAgent.events.get(0)[0]);
		assertEquals("120", ((Map<?, ?>) FlurryAgent.events.get(0)[1]).get("distance"));
		// Pausing and stopping the activity ends the session, recorded second as "end".
		controller.pause().stop();
		assertEquals("end", FlurryAgent.sessions.get(1));
	}

	@Test
	public void preferencesAndPaths() {
		// A key never set reads as null.
		assertNull(EngineGlue.GetPrefString("never"));
		EngineGlue.SetPrefString("token", "abc");
		assertEquals("abc", EngineGlue.GetPrefString("token"));
		// The value is stored in the shared preferences named by s_strPrefKey.
		assertEquals("abc", activity.getSharedPreferences(EngineGlue.s_strPrefKey, 0).getString("token", null));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives the external files directory. The input's leading / is kept, hence
		// files//save.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/jp.quatenex.SJLGHB2/files//save",
				EngineGlue.ConvertPath("/save"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage gives the internal data directory, and there the / does not double.
		assertEquals(Environment.getDataDirectory().getAbsolutePath() + "/data/jp.quatenex.SJLGHB2/save", EngineGlue.ConvertPath("/save"));
	}
}
