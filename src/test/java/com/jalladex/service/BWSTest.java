package com.jalladex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import base.util.ConfigStore;

import com.jalladex.act.BuyActivity;
import com.jalladex.act.MainActivity;
import com.jalladex.adcache.AdManagerTest;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class BWSTest {
	/**
	 * The top activity the service treats as the game; the strip shows only over it.
	 */
	static final String GAME = "com.daldavel.homerunbattle2.MainActivity";
	Application app = RuntimeEnvironment.getApplication();
	ConfigStore config = new ConfigStore(app, "ad");

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Fakes the running-task list, so the service sees this component on top.
	 */
	void top(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the service and waits for its start task to hand its last message (5) to the UI thread. */
	static BWS start(ServiceController<BWS> controller) throws InterruptedException {
		BWS service = controller.create().startCommand(0, 1).get();
		// Waits up to 2000 × 10 ms = 20 s for the start task to post message 5, then runs it.
		for (int i = 0; i < 2000 && !service.uiHandler.hasMessages(5); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void stripShowsTopBannersOverTheGameOnly() throws Exception {
		String ads = "";
		for (int id = 1; id <= 7; id++) {
			ads += AdManagerTest.ad(id, "app.ad" + id, 1, 4, 1, "ad" + id);
		}
		AdManagerTest.writeCache(app, ads);
		// fourth start: ads after delaysecs (30), and the purchase screen by start count (3)
		config.putInt("delaycounts", 3);
		config.putInt("buydelaysecs", 0);
		top(app.getPackageName(), GAME);
		BWS service = start(Robolectric.buildService(BWS.class, new Intent(app, BWS.class)));
		assertTrue(service.isViewAdded);
		// The strip is attached at start but stays hidden until ads are loaded.
		assertEquals(View.INVISIBLE, service.floatView.getVisibility());

		// With buydelaysecs 0, the purchase screen appears within the first 1.5 s of looper time.
		idleFor(1500);
		assertEquals(BuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After the 30 s delay the list is loaded on a background thread. It is joined, then 600
		// ms lets the strip update.
		idleFor(30000);
		AdManagerTest.join("com.jalladex.adcache.AdWallListThread");
		idleFor(600);
		// Of the seven cached ads, five are loaded into the strip.
		assertEquals(5, service.adItems.size());
		assertEquals(View.VISIBLE, service.floatView.getVisibility());
		assertEquals("ad2", service.titleView.getText().toString());
		assertEquals("d2", service.subtitleView.getText().toString());
		// After 15 s the strip moves on to the next ad.
		idleFor(15000);
		assertEquals("ad3", service.titleView.getText().toString());

		// a tap opens the shown ad, the button the ad wall
		service.floatView.performClick();
		assertEquals("http://ads.example/3.apk", shadowOf(app).getNextStartedActivity().getDataString());
		// a reload with no banner left keeps the shown ad, and a tap still opens it
		AdManagerTest.writeCache(app, AdManagerTest.ad(8, "app.ad8", 1, 4, 0, "ad8"));
		// Message 1 reloads the list. The new cache has no ad the strip can use, so the shown ad
		// must stay.
		service.uiHandler.sendEmptyMessage(1);
		idleFor(0);
		AdManagerTest.join("com.jalladex.adcache.AdWallListThread");
		service.floatView.performClick();
		assertEquals("http://ads.example/3.apk", shadowOf(app).getNextStartedActivity().getDataString());
		// Child 3 of the strip is the button that opens the wall.
		LinearLayout button = (LinearLayout) service.floatView.getChildAt(3);
		button.performClick();
		Intent wall = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("fromFloating", wall.getStringExtra("from"));
		// Opening the wall hides the strip at once. With the game still on top it shows again
		// within 500 ms.
		idleFor(100);
		assertEquals(View.INVISIBLE, service.floatView.getVisibility());

		// the game again shows it; another app hides it and stops the service after five minutes
		idleFor(500);
		assertEquals(View.VISIBLE, service.floatView.getVisibility());
		top("com.other.app", "com.other.app.Main");
		idleFor(500);
		assertEquals(View.INVISIBLE, service.floatView.getVisibility());
		// 5 min − 1 s is not yet enough; the extra second reaches exactly five minutes.
		idleFor(5 * 60 * 1000 - 1000);
		assertFalse(shadowOf(service).isStoppedBySelf());
		idleFor(1000);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void purchaseScreenByRunTimeWhichDestroyAddsUp() throws Exception {
		// With ads removed there is no strip, but the purchase screen is still timed.
		config.putBoolean("remove", true);
		config.putInt("buydelaysecs", 60);
		config.putInt("runsecs", 20);
		top(app.getPackageName(), GAME);
		ServiceController<BWS> controller = Robolectric.buildService(BWS.class, new Intent(app, BWS.class));
		BWS service = start(controller);
		// ads removed: no strip
		assertFalse(service.isViewAdded);

		// The screen is due at buydelaysecs − runsecs = 60 − 20 = 40 s, so 39 s shows nothing.
		idleFor(39000);
		assertNull(shadowOf(app).getNextStartedActivity());
		idleFor(1000);
		assertEquals(BuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the run time is measured by the wall clock
		Thread.sleep(2100);
		controller.destroy();
		int added = config.getInt("runsecs", 0) - 20;
		assertTrue(added >= 2 && added <= 4);
	}
}
