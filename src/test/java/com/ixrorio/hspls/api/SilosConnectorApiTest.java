package com.ixrorio.hspls.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hspls.HandleResponse;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import silosserver.SilosServer;
import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class SilosConnectorApiTest {
	SilosServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		Robolectric.buildActivity(MainActivity.class).setup();
		// as SocialPlatformGlue.Create does (the engine stand-in's GetVersion is 1.0.0)
		HSPCore.createInstance(MainActivity.mainactivity, 10178, "SJLGHB2", "1.0.0");
		activity = MainActivity.mainactivity;
		server = new SilosServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void handshakeDeviceLoginAndTicket() {
		SilosConnectorApi api = new SilosConnectorApi(activity, "LINE", 10178, "127.0.0.1", server.port(), "1.0", "GOOGLE", "1.0");
		HandleResponse response = api.initialize();
		assertEquals(0, response.getResultCode());
		assertTrue(api.isInitialized());
		assertEquals("new device: welcome page", 0, api.getLoginType());

		response = api.deviceLogin();
		assertEquals(0, response.getResultCode());
		long memberNo = (Long) response.getResultData();
		assertTrue(api.isLoggedIn());
		assertEquals(memberNo, api.getLoginMemberInfo().getMemberNo());
		assertEquals(memberNo, server.memberOfTicket(api.getSessionAuthData()));

		// a new session: the server knows the device's member now, nobody is logged in yet
		assertEquals(0, api.initialize().getResultCode());
		assertEquals("device login", 1, api.getLoginType());
		assertFalse(api.isLoggedIn());
		assertEquals("", api.getSessionAuthData());
	}
}
