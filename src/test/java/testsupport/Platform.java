package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPInternalState;

import enginestub.NativeLog;

import gameserver.GameServer;

import hspserver.LaunchingServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mashupserver.MashupServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import silosserver.SilosServer;

import socialplatform.SocialPlatformGlue;

/**
 * The login platform's stand-in servers, started once for the whole run as real servers run, and
 * the game started anew on top of them. The launching server (port 18601 of the configuration)
 * hands out the others' addresses.
 */
public final class Platform {
	public static final String LINE_CHANNEL = "1400012345";
	public static LaunchingServer launching;
	public static SilosServer silos;
	public static MashupServer mashup;
	public static GameServer game;

	private Platform() {
	}

	/**
	 * The silos, mashup and game servers are made once and survive stopLaunching. The mashup
	 * server needs silos, so silos is made first.
	 */
	public static synchronized void start() throws Exception {
		if (silos == null) {
			silos = new SilosServer();
			mashup = new MashupServer(silos);
			game = new GameServer();
		}
		if (launching != null) {
			return;
		}
		// The launching server comes last, since its info holds the other servers' addresses.
		// 18601 must match the configured port, and loginServerUrl points back to it.
		launching = new LaunchingServer(18601, 10178);
		launching.info.put("serviceDomain", "LINE");
		launching.info.put("silosServerUrl", "127.0.0.1:" + silos.port());
		launching.info.put("mrsServerUrl", mashup.mrsAddress());
		launching.info.put("loginServerUrl", "http://127.0.0.1:18601");
		Map<String, Object> servers = new HashMap<String, Object>();
		servers.put("GAMESVR", game.url("/"));
		launching.info.put("serverInfos", servers);
		Map<String, Object> line = new HashMap<String, Object>();
		line.put("channelId", LINE_CHANNEL);
		line.put("channelSecret", "secret");
		Map<String, Object> idpInfo = new HashMap<String, Object>();
		idpInfo.put("line", line);
		launching.info.put("idpInfo", idpInfo);
	}

	/** The launching server goes down; start() brings it back. */
	public static synchronized void stopLaunching() {
		launching.stop();
		launching = null;
	}

	/**
	 * The game's process starts: no platform instance yet, the internal state as at a start, no
	 * launching info fetched, no logout queued, the engine stand-in's record empty, and MainActivity
	 * launched.
	 */
	public static ActivityController<MainActivity> launchGame() throws Exception {
		start();
		// Clearing the static instance makes the next access build a new one, as in a fresh
		// process.
		Field instance = HSPCore.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INITIALIZED);
		Launching.setInfo(null);
		// A logout queued in an earlier test would otherwise run in this one.
		SocialPlatformGlue.s_bQueuedLogout = false;
		NativeLog.clear();
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the UI thread's messages until the condition holds; false after the timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked at least once, even with a timeout of 0.
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The pause lets background threads, such as server replies, make progress between
			// idles.
			Thread.sleep(20);
		}
	}
}
