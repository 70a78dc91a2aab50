package com.ixrorio.hspls.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004.HSPLSXDRGetServerPublicKeyAns_v1_004;
import com.ixrorio.hspls.model.XDR.IMessage;
import com.ixrorio.hspls.util.ByteUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
		// 0 for a device the server does not know yet, 1 once the device has logged in.
		assertEquals("new device: welcome page", 0, api.getLoginType());

		response = api.deviceLogin();
		assertEquals(0, response.getResultCode());
		long memberNo = (Long) response.getResultData();
		assertTrue(api.isLoggedIn());
		assertEquals(memberNo, api.getLoginMemberInfo().getMemberNo());
		// The session auth data is the ticket that the server maps back to the member.
		assertEquals(memberNo, server.memberOfTicket(api.getSessionAuthData()));

		// a new session: the server knows the device's member now, nobody is logged in yet
		assertEquals(0, api.initialize().getResultCode());
		assertEquals("device login", 1, api.getLoginType());
		assertFalse(api.isLoggedIn());
		// A new initialize drops the login, and the session auth data becomes an empty string.
		assertEquals("", api.getSessionAuthData());
	}

	/** Reads an answer whose first two bytes come at once, the next up to end 200 ms later, then the end. */
	private IMessage readAnswer(byte[] data, int end) throws Exception {
		// Uses the SilosServer address only to get an executor. The answer is read from the local
		// socket pair below, and the executor is destroyed in finally.
		HsplsMessageExecutor executor = HsplsMessageExecutor.getInstance(activity, "127.0.0.1", server.port(), "device");
		// Port 0 takes any free port; a backlog of 1 is enough for the single client.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
				Socket peer = listener.accept()) {
			// Five seconds, so a read that never ends fails the test.
			socket.setSoTimeout(5000);
			peer.getOutputStream().write(data, 0, 2);
			// Waits until the first two bytes have arrived, so the read starts with only part of
			// the message available.
			while (socket.getInputStream().available() < 2) {
				Thread.sleep(10);
			}
			new Thread(() -> {
				try {
					Thread.sleep(200);
					peer.getOutputStream().write(data, 2, end - 2);
					// Ending the output gives the reader end of stream right after the last byte
					// written.
					peer.shutdownOutput();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			return executor.readBuffer(socket);
		} finally {
			executor.destroy();
		}
	}

	@Test
	public void answerIsReadWholeOrNotAtAll() throws Exception {
		HSPLSXDRGetServerPublicKeyAns_v1_004 sent = new HSPLSXDRGetServerPublicKeyAns_v1_004();
		sent.retString_ = "ok";
		sent.publicKey_ = ByteUtil.toVector(new byte[] { 1, 2, 3 });
		byte[] data = sent.Save();
		// the identifier arrives in two parts
		HSPLSXDRGetServerPublicKeyAns_v1_004 answer = (HSPLSXDRGetServerPublicKeyAns_v1_004) readAnswer(data, data.length);
		assertEquals("ok", answer.retString_);
		assertEquals(sent.publicKey_, answer.publicKey_);
		// the connection ends inside the key
		assertNull(readAnswer(data, data.length - 2));
	}
}
