package com.ixrorio.hsp.mashup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.mashup.lighthouse.koush.WebSocketConnectionManager;
import com.ixrorio.hsp.mashup.mrs.MrsConnectionManager;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeartBeat2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline4;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline4;

import mashupserver.MashupServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class ConnectionManagerTest {
	MashupServer server;

	@Before
	public void setUp() throws Exception {
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		Robolectric.buildActivity(MainActivity.class).setup();
		// as SocialPlatformGlue.Create does (the engine stand-in's GetVersion is 1.0.0)
		HSPCore.createInstance(MainActivity.mainactivity, 10178, "SJLGHB2", "1.0.0");
		server = new MashupServer(null);
	}

	@After
	public void tearDown() throws Exception {
		// Stopped after each test so its sockets do not leak into the next.
		server.stop();
	}

	/** An unanswered heartbeat: syncCall gives null after its timeout, the server got it. */
	void heartBeatTimesOut(ConnectionManager manager, long memberNo) throws Exception {
		ReqHeartBeat2 beat = new ReqHeartBeat2();
		beat.header.memberNo = memberNo;
		// The server counts the beat but does not answer it, so syncCall gives null after 300 ms.
		assertNull(manager.syncCall(beat.Save(), 300));
		assertEquals(1, server.heartBeats(memberNo));
		// After disconnect the manager reports itself not connected.
		manager.disconnect();
		assertFalse(manager.isConnected());
	}

	@Test
	public void mrsAnswersSyncCall() throws Exception {
		ConnectionManager manager = new MrsConnectionManager(server.mrsAddress());
		ReqSetOnline2 online = new ReqSetOnline2();
		online.header.memberNo = 11;
		// The transaction id comes back unchanged in the answer, which is how a reply is matched
		// to its call.
		online.header.transactionId = 77;
		AnsSetOnline2 answer = new AnsSetOnline2();
		answer.Load(manager.syncCall(online.Save(), 5000), 0);
		assertEquals(0, answer.header.status);
		assertEquals(77, answer.header.transactionId);
		assertTrue(server.isOnline(11));
		assertTrue(manager.isConnected());
		heartBeatTimesOut(manager, 11);
	}

	@Test
	public void webSocketAnswersSyncCall() throws Exception {
		ConnectionManager manager = new WebSocketConnectionManager(server.lightHouseUrl());
		ReqSetOnline4 online = new ReqSetOnline4();
		online.header.transactionId = 78;
		// ReqSetOnline4 carries the member number in its body, while ReqSetOnline2 carries it in
		// the header.
		online.memberNo = 12;
		AnsSetOnline4 answer = new AnsSetOnline4();
		answer.Load(manager.syncCall(online.Save(), 5000), 0);
		assertEquals(0, answer.header.status);
		assertEquals(78, answer.header.transactionId);
		assertTrue(server.isOnline(12));
		assertTrue(manager.isConnected());
		heartBeatTimesOut(manager, 12);
	}
}
