package com.jalladex.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import base.file.download.AdStateStore;

import com.jalladex.adwall.AdWallDatabase;
import com.jalladex.adwall.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class AdManagerTest {
	static final String AD_ACTION = "jp.quatenex.SJLGHB2.action.SonOfABitch";
	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Saved here because localTime changes the default time zone; tearDown puts it back.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** One <advertisement> of the ad server's list. */
	public static String ad(int id, String pkg, int version, int sdk, int banner, String name) {
		// The url, describe and coin are all made from the id, so ad 6 has describe "d6" and url
		// .../6.apk.
		return "<advertisement><id>" + id + "</id><name>" + name + "</name><describe>d" + id + "</describe><url>http://ads.example/"
				+ id + ".apk</url><packagename>" + pkg + "</packagename><versioncode>" + version + "</versioncode><sdkcode>"
				+ sdk + "</sdkcode><ifbanner>" + banner + "</ifbanner><coin>" + id + "</coin></advertisement>";
	}

	/** Leaves the list where AdWallListThread caches the server's reply. */
	public static void writeCache(Context ctx, String ads) throws Exception {
		AdManager manager = new AdManager(ctx);
		new File(manager.cacheDir).mkdirs();
		FileOutputStream out = new FileOutputStream(manager.cacheFile);
		// Scrambled as AdManager reads its cache. The list below is built from this file alone.
		out.write(AdManager.scramble("<list><dateline>1400000000</dateline>" + ads + "</list>").getBytes("UTF-8"));
		out.close();
	}

	/** Waits for the SDK's running threads of that class. */
	public static void join(String threadClass) throws InterruptedException {
		// Finds the threads by class name and waits up to 20 s for each.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(threadClass)) {
				t.join(20000);
			}
		}
	}

	public static void install(String pkg, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static List<String> names(List<DownloadItem> items) {
		List<String> names = new ArrayList<String>();
		for (DownloadItem item : items) {
			// Written as name:sortValue:state, so one string checks the order, the sort value and
			// the state together.
			names.add(item.name + ":" + item.sortValue + ":" + item.state);
		}
		return names;
	}

	@Test
	public void adWallListComesFromCacheSortedByInstallWithStoredStates() throws Exception {
		install("app.same", 5);
		install("app.older", 3);
		install("app.newer", 9);
		// Sort values from the installed versions: app.none is not installed (0); app.older is 3 <
		// 4 offered (1); app.newer is 9 > 8 offered (2); app.same is 5 = 5 (3). Ad 5 needs SDK 99
		// and is dropped.
		writeCache(ctx, ad(1, "app.none", 1, 4, 0, "免费游戏") + ad(2, "app.same", 5, 4, 0, "same")
				+ ad(3, "app.older", 4, 4, 0, "update") + ad(4, "app.newer", 8, 4, 0, "newer")
				+ ad(5, "app.future", 1, 99, 0, "future") + ad(6, "app.down", 1, 4, 0, "￥down"));
		// the download manager's states: 2 for ad 6; ad 2 downloaded (3) and installed through the wall (4)
		AdStateStore downloads = new AdStateStore(ctx);
		ContentValues values = new ContentValues();
		values.put("url", "http://ads.example/6.apk");
		values.put("state", 2);
		downloads.getWritableDatabase().insert("download", null, values);
		values.put("url", "http://ads.example/2.apk");
		values.put("state", 3);
		downloads.getWritableDatabase().insert("download", null, values);
		downloads.close();
		// The wall's own state 4 for ad 2 wins over the download manager's 3.
		DownloadItem installed = new DownloadItem();
		installed.url = "http://ads.example/2.apk";
		installed.packageName = "app.same";
		installed.versionCode = 5;
		installed.state = 4;
		new AdWallDatabase(ctx).add(installed);

		final List<List<DownloadItem>> cached = new ArrayList<List<DownloadItem>>();
		final List<List<DownloadItem>> fetched = new ArrayList<List<DownloadItem>>();
		new AdManager(ctx).loadAds(new AdWallListener() {
			public void onUrlLoaded(ArrayList<DownloadItem> ads) {
				fetched.add(ads);
			}

			public void onCacheLoaded(ArrayList<DownloadItem> ads) {
				cached.add(ads);
			}
		});
		join("com.jalladex.adcache.AdWallListThread");

		assertEquals(1, cached.size());
		// not installed, update, older offered, same version; the SDK 99 ad is left out
		assertEquals("[免费游戏:0:0, ￥down:0:2, update:1:0, newer:2:0, same:3:4]", names(cached.get(0)).toString());
		assertEquals("d6", cached.get(0).get(1).describe);
		// the ad server is out of reach: no second list, and the cache stays as it was
		assertEquals(0, fetched.size());
		// All 6 ads are still in the cache; the SDK filter applies only to the list handed to the
		// listener.
		assertEquals(6, new AdManager(ctx).readCachedAds().size());
	}

	@Test
	public void topBannersAreAtMostFiveNotInstalledSorted() {
		ArrayList<DownloadItem> ads = new ArrayList<DownloadItem>();
		// Banner ids 0 to 6 with these sort values. Id 9 is not a banner and is put first.
		int[] sorts = { 2, 0, 3, 1, 0, 2, 1 };
		for (int i = 0; i < sorts.length; i++) {
			DownloadItem item = new DownloadItem();
			item.id = i;
			item.ifBanner = 1;
			item.sortValue = sorts[i];
			ads.add(item);
		}
		DownloadItem plain = new DownloadItem();
		plain.id = 9;
		ads.add(0, plain);

		ArrayList top = AdManager.filterTopAds(ads);
		String ids = "";
		for (Object item : top) {
			ids += ((DownloadItem) item).id;
		}
		// Sorted by sort value in list order and cut to five: 1(0), 4(0), 3(1), 6(1), 0(2). Id
		// 5(2) and id 2(3) fall off, and id 9 is left out.
		assertEquals("14360", ids);
	}

	/** Chooses the time zone that makes the local time now hour:minute. */
	static long localTime(int hour, int minute) {
		long now = Calendar.getInstance().getTimeInMillis();
		long day = 24 * 3600 * 1000L;
		// now % day is the UTC time of day. If it is 10:00 UTC, 20:00 needs +10 h, and 23:30 needs
		// +13.5 h, which is wrapped to −10.5 h below. The offset stays in (−12 h, 12 h].
		long offset = ((hour * 60 + minute) * 60000L - now % day) % day;
		if (offset > day / 2) {
			offset -= day;
		} else if (offset <= -day / 2) {
			offset += day;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
		return now;
	}

	/** Takes the next alarm the SDK arms. */
	static ShadowAlarmManager.ScheduledAlarm waitForAlarm(Context ctx) throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// Polls up to 2000 × 10 ms = 20 s, idling the main looper so the SDK's work can arm the
		// alarm.
		for (int i = 0; i < 2000 && alarms.peekNextScheduledAlarm() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// getNextScheduledAlarm removes the alarm, so the next wait sees only a newly armed one.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AD_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		return alarm;
	}

	@Test
	public void dailyAdAlarmFollowsTheEveningWindow() throws Exception {
		long day = 24 * 3600 * 1000L;
		// connectivity: in the window, a time between now and 22:59
		long now = localTime(20, 0);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm(ctx);
		// From 20:00 the window runs to 22:59, which is 2 h 59 min later.
		assertTrue(alarm.getTriggerAtMs() >= now && alarm.getTriggerAtMs() <= now + (2 * 60 + 59) * 60000L);

		// the alarm fires: no ad can be fetched, so the next one is armed
		alarm.operation.send();
		alarm = waitForAlarm(ctx);
		assertTrue(alarm.getTriggerAtMs() >= now && alarm.getTriggerAtMs() <= now + (2 * 60 + 59) * 60000L);

		AdManager manager = new AdManager(ctx);
		// before the window: now; after it: this time tomorrow
		now = localTime(12, 0);
		manager.scheduleNextAd();
		// The 5000 ms delta allows for the time taken between localTime and arming the alarm.
		assertEquals(now, waitForAlarm(ctx).getTriggerAtMs(), 5000);
		now = localTime(23, 30);
		manager.scheduleNextAd();
		assertEquals(now + day, waitForAlarm(ctx).getTriggerAtMs(), 5000);
		// already notified today: tomorrow, even inside the window
		now = localTime(20, 0);
		// A "lasttime" of today marks today as already notified.
		manager.prefs.putLong("lasttime", now);
		manager.scheduleNextAd();
		assertEquals(now + day, waitForAlarm(ctx).getTriggerAtMs(), 5000);
	}
}
