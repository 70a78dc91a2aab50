package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;

import hspserver.LaunchingServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.GameTestRunner;
import testsupport.Launching;
import testsupport.Platform;

@RunWith(GameTestRunner.class)
public class HSPPlumbingTest {
	@Before
	public void setUp() {
		// Made before the activity is set up; mkdirs leaves an existing directory as it is.
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Needs MainActivity.mainactivity, which only exists after the activity above is set up.
		HSPCore.createInstance(MainActivity.mainactivity, 10178, "SJLGHB2", "1.0.0");
		ResourceUtil.initialize(MainActivity.mainactivity);
	}

	@Test
	public void resultCodesZeroAndOneAreSuccess() {
		assertTrue(HSPResult.getSuccessResult("LOGINSERVICE").isSuccess());
		assertTrue(HSPResult.getResult("LOGINSERVICE", 1).isSuccess());
		// 0x81000005 has the sign bit set, so as an int it is negative. A code other than 0 or 1
		// is a failure and keeps its exact value.
		HSPResult failure = HSPResult.getResult("LOGINSERVICE", 0x81000005, "withdrawn");
		assertFalse(failure.isSuccess());
		assertEquals(0x81000005, failure.getCode());
		assertFalse(HSPResult.getResult("MASHUP", -1).isSuccess());
	}

	@Test
	public void loginLocksStateAndASecondLoginIsRefused() {
		// Starts from an unlocked state, so lock() takes the lock and returns true.
		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INITIALIZED);
		assertTrue(HSPInternalState.lock());
		assertTrue(HSPInternalState.isLock());
		final List<HSPResult> results = new ArrayList<HSPResult>();
		HSPLoginService.login(MainActivity.mainactivity, true, new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				results.add(result);
			}
		});
		// The login answers through the main looper, so the looper is idled before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// A login made while the state is locked is answered with 4100 (0x1004), and the lock
		// stays held.
		assertEquals(4100, results.get(0).getCode());
		assertTrue(HSPInternalState.isLock());

		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
		assertFalse(HSPInternalState.isLock());
		assertTrue(HSPInternalState.isOnline());
		assertTrue(HSPInternalState.lock());
		// Puts back the initialized, unlocked state so later tests do not start locked.
		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INITIALIZED);
	}

	@Test
	public void mutexLockWaitsForReleaseAndKeepsAnEarlyOne() throws Exception {
		// The releaser sleeps 200 ms before unlocking. The 150 ms bound below leaves slack for
		// timer granularity.
		final MutexLock lock = MutexLock.createLock();
		Thread releaser = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				lock.setData("answer", Boolean.TRUE);
				lock.unlock();
			}
		};
		long start = System.currentTimeMillis();
		releaser.start();
		lock.lock();
		assertTrue(System.currentTimeMillis() - start >= 150);
		assertEquals(Boolean.TRUE, lock.getData("answer"));

		// An unlock that comes before lock() is kept, so lock() returns at once. No data was set,
		// so the lookup gives null.
		MutexLock early = MutexLock.createLock();
		early.unlock();
		early.lock();
		assertNull(early.getData("answer"));
	}

	@Test
	public void launchingMapIsCachedRefreshedAndSendsBackItsTime() throws Exception {
		Platform.start();
		LaunchingServer server = Platform.launching;
		// Counted from here, so requests made by earlier tests do not matter.
		int requests = server.requests;
		server.postNotice("Event", "Double coins today");
		assertTrue(HSPLaunchingService.getLaunchingInfoMap(true));
		assertEquals("Double coins today", LncInfoManager.getNotices().get(LncInfoManager.getNotices().size() - 1).get("message"));
		// false keeps the cached map, so the server's request count rises by one only.
		assertTrue(HSPLaunchingService.getLaunchingInfoMap(false));
		assertEquals("within the refresh interval the map is kept", requests + 1, server.requests);
		assertEquals("LINE", LncInfoManager.getServiceDomain());
		assertTrue(LncInfoManager.getCurrentTime() > 0);

		// the server's time went back with the next request: the notice is not sent again
		assertTrue(HSPLaunchingService.getLaunchingInfoMap(true));
		assertEquals(requests + 2, server.requests);
		assertEquals(0, LncInfoManager.getNotices().size());

		Platform.stopLaunching();
		try {
			// With the launching server stopped, the fetch fails and the service domain is
			// cleared.
			assertFalse(HSPLaunchingService.getLaunchingInfoMap(true));
			assertNull(LncInfoManager.getServiceDomain());
		} finally {
			// Restarted in finally so later tests have a launching server even when an assertion
			// fails.
			Platform.start();
		}
	}

	@Test
	public void launchingStateGivesItsResultCode() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("state", "04");
		info.put("loginable", "N");
		Launching.setInfo(info);
		HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
		// "04" gives 0x2004, any unknown state such as "99" gives 0x200B, and "00" or no info
		// gives 0.
		assertEquals(0x2004, properties.getLaunchingState().getResultCode());
		assertFalse(LncInfoManager.isLoginable());
		// The map is changed after setInfo; the next lookups see the change because the same map
		// is read again.
		info.put("state", "99");
		assertEquals(0x200B, properties.getLaunchingState().getResultCode());
		info.put("state", "00");
		assertEquals(0, properties.getLaunchingState().getResultCode());
		Launching.setInfo(null);
		assertEquals(0, properties.getLaunchingState().getResultCode());
		assertTrue(LncInfoManager.isLoginable());
	}
}
