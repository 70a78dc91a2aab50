package com.jalladex.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import base.util.ConfigStore;
import base.util.NotificationHelper;

import com.jalladex.adcache.AdManager;
import com.jalladex.adcache.AdManagerTest;
import com.jalladex.adwall.AdNotifyInfo;
import com.jalladex.adwall.AdWallDatabase;
import com.jalladex.adwall.DownloadItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class TReceiverTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Delivers as Android does to the manifest's receiver (Robolectric registers manifest receivers
	 * without their data schemes, so it would not match a package: intent).
	 */
	void deliver(Intent intent) {
		// Checks that the manifest routes the intent to TReceiver, then calls it directly.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(TReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new TReceiver().onReceive(app, intent);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The states the SDK broadcast for that package. */
	List<Integer> statesBroadcast(String pkg) {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The action is the package name with the suffix appended directly, with no separator.
			if (intent.getAction().equals(app.getPackageName() + "action_ad_state_changed")) {
				DownloadItem item = (DownloadItem) intent.getSerializableExtra("adwallstateinfo");
				if (item.packageName.equals(pkg)) {
					states.add(item.state);
				}
			}
		}
		return states;
	}

	@Test
	public void tappedNotificationIsCancelledAndItsAdOpened() throws Exception {
		// the notification as ShowAdNotificationThread shows it
		AdNotifyInfo info = new AdNotifyInfo();
		// The same id shows the notification and is the one that must be gone after the tap.
		info.id = 7;
		info.content.name = "游戏";
		info.content.url = "http://ads.example/7.apk";
		Intent infoIntent = new Intent(app.getPackageName() + ".action.SonOfABitch");
		infoIntent.putExtra("adinfo", info);
		AdManager.notification = new NotificationHelper(app, info.id, info.content.name, 2, infoIntent);
		AdManager.notification.show(info.content.name, "intro", 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7));

		// Sending the content intent stands for a tap. The ad is opened from a background thread,
		// so it is joined before the started activity is read.
		shadowOf(nm).getNotification(7).contentIntent.send();
		idle();
		assertNull(shadowOf(nm).getNotification(7));
		AdManagerTest.join("com.jalladex.notice.NotificationThread");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ads.example/7.apk", opened.getDataString());
	}

	@Test
	public void wallAppInstalledIsCreditedOnceAndRolledBackWhenRemoved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdManagerTest.writeCache(app, AdManagerTest.ad(1, "app.other", 1, 4, 0, "other")
				+ AdManagerTest.ad(5, "app.wall", 2, 4, 1, "wall"));
		ConfigStore prefs = new ConfigStore(app, "ad");
		prefs.putInt("coins", 10);
		// The installed version equals the wall ad's (2). app.game matches no cached ad, so it
		// must leave no item.
		AdManagerTest.install("app.wall", 2);
		AdManagerTest.install("app.game", 1);

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.wall"));
		deliver(added);
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.game")));
		idle();
		AdWallDatabase db = new AdWallDatabase(app);
		assertEquals(4, db.getState("http://ads.example/5.apk"));
		// The install moves the balance from 10 to 15, stores state 4 and broadcasts it once.
		assertEquals(15, prefs.getInt("coins", 0));
		assertEquals("[4]", statesBroadcast("app.wall").toString());
		assertTrue(db.getItems("app.game").isEmpty());
		// the same version again earns nothing
		deliver(added);
		idle();
		assertEquals(15, prefs.getInt("coins", 0));

		// Removal deletes the package's items, puts the ad back to state 3 and broadcasts that
		// state.
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:app.wall")));
		idle();
		assertTrue(db.getItems("app.wall").isEmpty());
		assertEquals(3, db.getState("http://ads.example/5.apk"));
		assertEquals("[4, 3]", statesBroadcast("app.wall").toString());
		// Waits for the install thread so it cannot run into the next test.
		AdManagerTest.join("com.jalladex.adwall.NotifyInstallThread");
	}
}
