package com.daldavel.homerunbattle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperEventHandler;
import com.flurry.android.FlurryAgent;

import enginestub.NativeLog;

import java.io.File;
import java.security.Permission;

import jni.CustomWebView;
import jni.Natives;
import jp.quatenex.SJLGHB2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.GameTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(GameTestRunner.class)
public class MainActivityTest {
	static final String DATA_DIR = "/data/data/jp.quatenex.SJLGHB2";
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Creates the device folders, clears the records and launches the game as Android does. */
	static ActivityController<MainActivity> launch() {
		new File(DATA_DIR).mkdirs();
		NativeLog.clear();
		FlurryAgent.sessions.clear();
		WrapperEventHandler.wrapperEventHandler.removeAll();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Before
	public void setUp() {
		// An accelerometer is registered before every launch, so the activity has a sensor to
		// listen to.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void launchPassesLandscapeScreenToEngineAndCleansCaches() {
		File cache = new File(DATA_DIR + "/C2S_Res/old.dat");
		// A stale file under C2S_Res, whose folder launch must delete.
		cache.getParentFile().mkdirs();
		try {
			cache.createNewFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		activity = launch().get();
		assertEquals(1, NativeLog.calls("OnCreated").size());
		Object[] args = NativeLog.calls("OnCreated").get(0);
		// the portrait default display is handed over with the long side first
		assertEquals(470, args[0]);
		assertEquals(320, args[1]);
		assertEquals(-1, args[2]);
		assertEquals(MainActivity.DEVICE_TYPE_BASE, activity.m_iDeviceType);
		assertEquals(1.0f, activity.m_fFontScale, 0.001f);
		// 512 * 256 = 131072 pixels on this screen. The tablet test expects 512 * 512.
		assertEquals(512 * 256, Natives.pixels.length);
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertFalse(cache.getParentFile().exists());
		assertTrue(WrapperActivity.wrapperRenderer != null && WrapperActivity.wrapperJinterface.m_kView == WrapperActivity.wrapperView);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void launchOnTabScreenPicksTabletTypeAndBigBuffer() {
		activity = launch().get();
		assertEquals(MainActivity.DEVICE_TYPE_GALAXY_TAB, activity.m_iDeviceType);
		// 1280x800 dp at mdpi selects the tab device type with font scale 2.5.
		assertEquals(2.5f, activity.m_fFontScale, 0.001f);
		assertEquals(512 * 512, Natives.pixels.length);
		assertTrue(Natives.IsTablet() && Natives.IsGT() && !Natives.IsGalaxyNote());
	}

	@Test
	public void lifecycleReachesWrapperObjects() throws Exception {
		controller = launch();
		activity = controller.get();
		SensorManager sm = WrapperActivity.sensorManager;
		// Sensor listening starts and stops some time after the lifecycle call, so each check
		// waits 600 ms.
		Thread.sleep(600);
		assertTrue(shadowOf(sm).hasListener(WrapperActivity.gyroManager));
		assertEquals("resumed", WrapperActivity.mModuleManager.m_strLastEvent);

		controller.pause();
		assertTrue(WrapperEventHandler.wrapperEventHandler.m_bHoldEvent);
		assertTrue(WrapperActivity.wrapperRenderer.m_bPaused);
		assertEquals("paused", WrapperActivity.mModuleManager.m_strLastEvent);
		Thread.sleep(600);
		assertFalse(shadowOf(sm).hasListener(WrapperActivity.gyroManager));

		// A session is started so that stop has one to end. The last entry must then be "end".
		FlurryAgent.onStartSession(activity, "key");
		controller.stop();
		assertEquals("end", FlurryAgent.sessions.get(FlurryAgent.sessions.size() - 1));
		controller.restart().resume();
		assertFalse(WrapperEventHandler.wrapperEventHandler.m_bHoldEvent);
		assertFalse(WrapperActivity.wrapperRenderer.m_bPaused);

		// onDestroy ends the process 450 ms later: keep this JVM alive through it
		SecurityManager keep = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(keep);
		try {
			controller.pause().stop().destroy();
			assertEquals("destroyed", WrapperActivity.mModuleManager.m_strLastEvent);
			assertNull(WrapperActivity.mModuleManager.m_kActivity);
			assertNull(WrapperActivity.soundManager.m_kSoundPool);
			// Waits past the 450 ms exit while the manager is still installed.
			Thread.sleep(700);
		} finally {
			// Always removed again, or every later test would run under this manager.
			System.setSecurityManager(null);
		}
	}

	/**
	 * Returns the event queued by the release, or null when the key was kept from the engine.
	 */
	static int[] keyUp(MainActivity a, int keyCode) {
		a.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return WrapperEventHandler.wrapperEventHandler.popEvent();
	}

	@Test
	public void keysBackConsumedVolumeKeptWebViewClosedByBack() {
		activity = launch().get();
		WrapperEventHandler h = WrapperEventHandler.wrapperEventHandler;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(KeyEvent.KEYCODE_BACK, h.popEvent()[1]);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A volume key release queues nothing for the engine.
		assertNull(keyUp(activity, KeyEvent.KEYCODE_VOLUME_DOWN));

		// without a web view, BACK up reaches the game
		assertEquals(WrapperEventHandler.EVENT_KEY_UP, keyUp(activity, KeyEvent.KEYCODE_BACK)[0]);

		Natives.ShowWebView("http://127.0.0.1:9/page", "a=1");
		// With the web view open, this release closes it and is eaten instead of being queued.
		assertNull(keyUp(activity, KeyEvent.KEYCODE_MENU));
		assertNull(activity.findViewById(R.id.gcwebview));
		assertEquals(1, NativeLog.calls("ForceResume").size());
		// exactly one release was eaten
		assertEquals(KeyEvent.KEYCODE_BACK, keyUp(activity, KeyEvent.KEYCODE_BACK)[1]);
		assertEquals(1, NativeLog.calls("ForceResume").size());
	}

	@Test
	public void webViewShownOncePostsToUrl() {
		activity = launch().get();
		Natives.ShowWebView("http://127.0.0.1:9/page", "a=1");
		// The second call finds a web view already shown, so only one is added.
		Natives.ShowWebView("http://127.0.0.1:9/other", "b=2");
		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
		int shown = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			shown += main.getChildAt(i).getId() == R.id.gcwebview ? 1 : 0;
		}
		assertEquals(1, shown);
		WebView web = (WebView) activity.findViewById(R.id.gcwv);
		assertTrue(shadowOf(web).getWebViewClient() instanceof CustomWebView);
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void progressWindowCentredOrBottomRightThenRemoved() {
		activity = launch().get();
		View progress = activity.findViewById(R.id.progress);
		View progressView = activity.findViewById(R.id.progressView);
		// false places the window at the bottom right. true centres it.
		Natives.CreateProgress(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// getRules holds 0 for an unset rule and a non-zero value for a set one.
		int[] rules = ((RelativeLayout.LayoutParams) progressView.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		assertEquals(0, rules[RelativeLayout.CENTER_IN_PARENT]);

		Natives.CreateProgress(true);
		shadowOf(Looper.getMainLooper()).idle();
		rules = ((RelativeLayout.LayoutParams) progressView.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.CENTER_IN_PARENT] != 0);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

		Natives.RemoveProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void closeShowsEngineTextDialogsAndOkFinishes() {
		activity = launch().get();
		// Indexed by Close id. Ids 5 and 6 show no dialog, as checked below.
		String[] keys = { "hsp_err_connection_fail", "hsp_err_exist_sno", "hsp_err_cannot_found_account",
				"hsp_err_id_was_banned", "hsp_err_connection_fail", null, null, "hsp_err_server_name" };
		for (int id : new int[] { 0, 1, 2, 3, 4, 7 }) {
			activity.Close(id);
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dlg.isShowing());
			// Each title reads "text:" followed by the string key for that id.
			assertEquals("text:" + keys[id], shadowOf(dlg).getTitle().toString());
			assertFalse(shadowOf(dlg).isCancelable());
			assertEquals(R.drawable.alert_dialog_icon, shadowOf(dlg).getIconId());
			dlg.dismiss();
		}
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		activity.Close(5);
		activity.Close(6);
		// Close(5) and Close(6) show nothing, so the latest dialog is still the same object.
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());

		activity.Close(3);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Dialog button handlers run through the main looper. Idling makes sure they have run before
	 * the next check.
	 */
	static void click(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog popup(int type, String text) {
		Natives.ShowSystemPopup(type, text);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		return dlg;
	}

	@Test
	public void systemPopupsButtonsAndActions() {
		activity = launch().get();
		AlertDialog dlg = popup(1536, "new version");
		assertEquals("new version", shadowOf(dlg).getTitle().toString());
		assertEquals("Update", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Continue", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, NativeLog.calls("ContinueLogin").size());
		assertFalse(activity.isFinishing());

		// An unknown type gets an "Alert" title, and its positive button leaves the game running.
		dlg = popup(9999, "ignored");
		assertEquals("Alert", shadowOf(dlg).getTitle().toString());
		click(dlg, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());

		dlg = popup(2008, "must update");
		assertEquals("Quit", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dlg, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// Each of these types finishes the activity, so every pass launches a fresh one.
		for (int type : new int[] { 2007, 3100, 3101 }) {
			activity = launch().get();
			dlg = popup(type, "bye " + type);
			assertEquals("bye " + type, shadowOf(dlg).getTitle().toString());
			assertEquals("OK", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			click(dlg, DialogInterface.BUTTON_POSITIVE);
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void createShortcutBroadcastsNameAndIcon() {
		activity = launch().get();
		activity.createShortcut();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("SJLGHB2", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("jp.quatenex.SJLGHB2:drawable/hb2icon", icon.resourceName);
		Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
		// duplicate=false asks the launcher not to add a second shortcut with this name.
		assertFalse(sent.getBooleanExtra("duplicate", true));
		assertNotNull(activity);
	}
}
