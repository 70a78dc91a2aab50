package galvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldavel.homerunbattle2.MainActivity;

import enginestub.NativeLog;

import gameserver.GameServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class GalviRaGlueTest {
	GameServer server;
	/**
	 * In seconds, as the glue and GetSecretKey take it.
	 */
	long time = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() throws Exception {
		// The game's data directory must exist before the activity is set up.
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		Robolectric.buildActivity(MainActivity.class).setup();
		// NativeLog is static, so calls from earlier tests are cleared.
		NativeLog.clear();
		server = new GameServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** The one ProcessEvent the engine got for this id: { id, code, data }. */
	static Object[] event(int id) {
		Object[] found = null;
		for (Object[] call : NativeLog.calls("ProcessEvent")) {
			if ((Integer) call[0] == id) {
				assertNull("one event per request", found);
				found = call;
			}
		}
		return found;
	}

	static void assertEvent(int id, int code, String data) {
		Object[] e = event(id);
		assertEquals(code, e[1]);
		// The data is bytes or null; decoded here for comparison.
		assertEquals(data, e[2] == null ? null : new String((byte[]) e[2]));
	}

	@Test
	public void postSyncGoesOutEncryptedAndReplyIsDecoded() {
		// The time is passed on to GetSecretKey unchanged.
		GalviRaGlue.ConnectBySync(server.url("/play"), "{\"score\":3}", 7, "1.2", time);
		assertEvent(7, 200, "echo:{\"score\":3}");
		// the request key came from the engine with the request's time
		List<Object[]> keys = NativeLog.calls("GetSecretKey");
		assertEquals(time, keys.get(0)[0]);
	}

	@Test
	public void postAsyncDeliversThroughHandler() {
		GalviRaGlue.ConnectByAsync(server.url("/play"), "ranking", 8, "1.2", time + 1);
		assertEvent(8, 200, "echo:ranking");
	}

	@Test
	public void getPassesPlainReplyOfOlderApiVersion() {
		// A GET with no body. The reply carries no 1.2 API version, so it is passed through as is
		// and no key is requested.
		GalviRaGlue.ConnectBySync(server.url("/echo?notice=1"), null, 9, "1.2", time);
		assertEvent(9, 200, "notice=1");
		assertEquals(0, NativeLog.calls("GetSecretKey").size());
	}

	/** A one-shot server that answers 200 with these header lines and body; its URL. */
	static String reply(String rest) throws Exception {
		// Port 0 picks a free port on loopback. The socket accepts one connection and then closes.
		ServerSocket once = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (ServerSocket ss = once; Socket s = ss.accept()) {
				// Reads the request once, up to 64 KiB, before writing the reply.
				s.getInputStream().read(new byte[65536]);
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + rest).getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		return "http://127.0.0.1:" + once.getLocalPort() + "/";
	}

	@Test
	public void chunkedReplyOfUnknownLengthIsRead() throws Exception {
		// No Content-Length: the two chunks, 5 + 6 = 11 bytes, must be joined until the zero
		// chunk.
		GalviRaGlue.ConnectBySync(reply("Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n"), null, 10, "1.2", time);
		assertEvent(10, 200, "hello world");
	}

	@Test
	public void errorPaths() throws Exception {
		GalviRaGlue.ConnectBySync(server.url("/missing"), null, 1, "1.2", time);
		// An HTTP error code is passed through with null data. /echo with no body gives −6.
		assertEvent(1, 404, null);
		GalviRaGlue.ConnectBySync(server.url("/echo"), null, 2, "1.2", time);
		assertEvent(2, -6, null);

		// a 1.2 reply that is not Base64, or Base64 that the key does not decrypt
		GalviRaGlue.ConnectByAsync(reply("HB-APIVER: 1.2\r\nContent-Length: 11\r\n\r\nnot*base64!"), "x", 3, "1.2", time);
		// Both a body that is not Base64 and one that does not decrypt give −7.
		assertEvent(3, -7, null);
		GalviRaGlue.ConnectBySync(reply("HB-APIVER: 1.2\r\nContent-Length: 24\r\n\r\nAAAAAAAAAAAAAAAAAAAAAA=="), "x", 6, "1.2", time);
		assertEvent(6, -7, null);

		String gone = server.url("/play");
		server.stop();
		GalviRaGlue.ConnectBySync(gone, "x", 4, "1.2", time);
		// A refused connection gives −15.
		assertEvent(4, -15, null);

		// Null data gives −1.
		GalviRaGlue.ProcessData(null, 5);
		assertEvent(5, -1, null);
	}
}
