package com.nhncorp.mobilesec.litmus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import litmusserver.LogServer;
import litmusserver.PatternServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameTestRunner;

@RunWith(GameTestRunner.class)
public class LitmusTest {
	/**
	 * Deleted before each test, so every init starts without saved patterns.
	 */
	static final File STATE = new File("/data/data/jp.quatenex.SJLGHB2/lit_state.k");
	Context context;
	PatternServer patterns;
	List<Process> processes = new ArrayList<Process>();
	HandlerThread handlerThread;
	BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		STATE.getParentFile().mkdirs();
		STATE.delete();
		context = RuntimeEnvironment.getApplication();
		// The log options are static and one test changes them, so each test resets them.
		Litmus.setLogOpt(Litmus.Log_Opt.DEFAULT);
		Litmus.setFuncLogOpt(Litmus.Log_Func_Opt.DEFAULT);
		patterns = new PatternServer();
	}

	@After
	public void tearDown() throws Exception {
		patterns.stop();
		for (Process p : processes) {
			// Children are killed first, because destroying the bash parent alone would leave them
			// running.
			p.descendants().forEach(ProcessHandle::destroyForcibly);
			p.destroyForcibly().waitFor();
		}
		if (handlerThread != null) {
			handlerThread.quit();
		}
	}

	/** Publishes the rules as pattern "1" and runs the init as the game does. */
	Litmus init(String rules) throws Exception {
		patterns.publish("1", new JSONObject(rules));
		Litmus litmus = new Litmus();
		// 2 means the patterns were fetched from the server. 1 means they came from the state
		// file, 0 that neither was available.
		assertEquals(2, litmus.LitmusInit(context));
		return litmus;
	}

	/** Installs a package whose APK holds the given text; returns the APK's md5. */
	String install(String pkg, String apkText) throws Exception {
		File apk = new File(System.getProperty("java.io.tmpdir"), pkg + ".apk");
		Files.write(apk.toPath(), apkText.getBytes());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "App " + pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
		// MD5 of the APK bytes as 32 lowercase hex digits; %032x keeps leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apkText.getBytes())));
	}

	static String name(ProcessHandle h) {
		try {
			// argv[0] is the first NUL-separated field of cmdline. A process that has already
			// exited reads as "".
			return new String(Files.readAllBytes(Paths.get("/proc/" + h.pid() + "/cmdline"))).split("\0")[0];
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Runs a process of this machine as one of the device's (the checks read /proc): the script
	 * names it and its children by argv[0]; returns once they run under the given names.
	 */
	void device(String script, String... names) throws Exception {
		Process p = new ProcessBuilder("bash", "-c", script).start();
		processes.add(p);
		// The process and its descendants must carry exactly these names in this order. It waits
		// up to 250 × 20 ms = 5 s.
		for (int i = 0; !Arrays.asList(names).equals(Stream.concat(Stream.of(p.toHandle()), p.descendants())
				.map(LitmusTest::name).collect(Collectors.toList())); i++) {
			assertTrue("processes " + Arrays.toString(names) + " started", i < 250);
			Thread.sleep(20);
		}
	}

	Handler handler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("litmus-test");
			handlerThread.start();
		}
		return new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles the original once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	Message message() throws InterruptedException {
		Message msg = messages.poll(5, TimeUnit.SECONDS);
		assertTrue("message posted", msg != null);
		return msg;
	}

	/** Stops a monitor (1 s interval) and checks that it posts nothing once its round is over. */
	void assertStops(boolean stopped) throws InterruptedException {
		// 2 s lets a round already in flight post. After clearing, 1.5 s, longer than the 1 s
		// interval, must stay silent.
		assertTrue(stopped);
		Thread.sleep(2000);
		messages.clear();
		Thread.sleep(1500);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void initDownloadsVerifiesAndKeepsPatterns() throws Exception {
		assertEquals("nothing published, no state file", 0, new Litmus().LitmusInit(context));

		install("com.example.rootkit", "rootkit");
		Litmus litmus = init("{root:{package:['com.example.rootkit']}}");
		// The state file starts with the pattern version, space-padded within its first 10 bytes.
		assertEquals("1", new String(Files.readAllBytes(STATE.toPath()), 0, 10).trim());
		assertTrue(litmus.CheckRoot());

		// pattern data not to be had: the state file's rules stay in force
		patterns.stop();
		patterns = new PatternServer();
		litmus = new Litmus();
		assertEquals(1, litmus.LitmusInit(context));
		assertTrue(litmus.CheckRoot());

		patterns.stop();
		// With no server reachable, init returns 0 even though a state file exists.
		assertEquals("no descriptor", 0, new Litmus().LitmusInit(context));
		patterns = new PatternServer();
	}

	@Test
	public void rootCheckFindsRulePackages() throws Exception {
		// the device's zygote: the check compares parents with it
		device("exec -a zygote sleep 600", "zygote");
		Litmus litmus = init("{root:{package:['com.example.rootkit','com.example.su']}}");
		assertFalse(litmus.CheckRoot());

		install("com.example.su", "su");
		assertTrue(litmus.CheckRoot());
		litmus.CheckRoot(handler());
		Message msg = message();
		assertEquals(Litmus.CHECK_ROOT, msg.what);
		assertTrue(msg.getData().getBoolean(Litmus.LITMUS_KEY));

		// Interval 1 s: two reports are awaited before stopping.
		assertTrue(litmus.CheckRootStart(handler(), 1));
		for (int i = 0; i < 2; i++) {
			msg = message();
			assertEquals(Litmus.CHECK_ROOT, msg.what);
			assertTrue(msg.getData().getBoolean(Litmus.LITMUS_KEY));
		}
		assertStops(litmus.CheckRootStop());
	}

	@Test
	public void monitorsWithoutRulesDoNotStart() throws Exception {
		// Without rules the check is false, the monitors refuse to start and stopping returns
		// false.
		Litmus litmus = init("{}");
		assertFalse(litmus.CheckRoot());
		assertFalse(litmus.CheckRootStart(handler(), 1));
		assertFalse(litmus.CheckRootStop());
		assertFalse(litmus.CheckGameCheatStart(handler(), 1));
		assertFalse(litmus.CheckGameCheatStop());
	}

	@Test
	public void gameCheatNeedsApkDigestAndEveryKeywordProcess() throws Exception {
		String md5 = install("com.example.speedhack", "speed hack");
		install("com.example.clone", "clone with other content");
		// The clone lists the speedhack digest but its own APK differs. The speedhack rule needs
		// both keyword processes.
		Litmus litmus = init("{cheatapps:[['com.example.speedhack','" + md5 + "',['speedhackd','hook-agent']],"
				+ "['com.example.clone','" + md5 + "',['speedhackd']]]}");
		device("exec -a speedhackd sleep 600", "speedhackd");
		assertNull("one keyword process missing, clone's APK differs", litmus.CheckGameCheat());

		device("exec -a hook-agent sleep 600", "hook-agent");
		Bundle found = litmus.CheckGameCheat();
		assertEquals(Arrays.asList("App com.example.speedhack"), found.getStringArrayList("AppName"));
		assertEquals(Arrays.asList("com.example.speedhack"), found.getStringArrayList("PackageName"));
		assertEquals(Arrays.asList(md5), found.getStringArrayList("MD5"));

		litmus.CheckGameCheat(handler());
		Message msg = message();
		assertEquals(Litmus.CHECK_GAMECHEAT, msg.what);
		assertEquals(found.getStringArrayList("MD5"), msg.getData().getBundle(Litmus.LITMUS_KEY).getStringArrayList("MD5"));

		assertTrue(litmus.CheckGameCheatStart(handler(), 1));
		for (int i = 0; i < 2; i++) {
			msg = message();
			assertEquals(Litmus.CHECK_GAMECHEAT, msg.what);
			assertEquals(found.getStringArrayList("PackageName"), msg.getData().getBundle(Litmus.LITMUS_KEY).getStringArrayList("PackageName"));
		}
		assertStops(litmus.CheckGameCheatStop());
	}

	@Test
	public void avdCheckKnowsTheEmulatorsTelephonyIdentity() throws Exception {
		Litmus litmus = init("{}");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("000000000000000");
		shadowOf(tm).setSubscriberId("310260000000000");
		shadowOf(tm).setNetworkOperatorName("Android");
		// With these telephony values CheckAvd is true; changing only the device id makes it
		// false.
		assertTrue(litmus.CheckAvd());
		shadowOf(tm).setDeviceId("358240051111110");
		assertFalse(litmus.CheckAvd());
	}

	@Test
	public void adbCheckFindsShellOfAdbd() throws Exception {
		Litmus litmus = init("{}");
		assertFalse(litmus.CheckAdb());
		// Only an adbd process with a child named sh counts.
		device("exec -a adbd bash -c 'exec -a sh sleep 600 & wait'", "adbd", "sh");
		assertTrue(litmus.CheckAdb());
	}

	@Test
	public void blueStacksCheckNeedsDigestsAndProcesses() throws Exception {
		String md5 = install("com.example.player", "player");
		// The digest is given in uppercase, so the comparison must ignore case.
		Litmus litmus = init("{bluestacks:[{package:[{package:'com.example.player',md5:'" + md5.toUpperCase() + "'}],"
				+ "process:['player-frontend']}]}");
		assertFalse("process not running", litmus.CheckBlueStacks());
		device("exec -a player-frontend sleep 600", "player-frontend");
		assertTrue(litmus.CheckBlueStacks());
		// Reinstalling with other content changes the digest, and the rule no longer matches.
		install("com.example.player", "player, other build");
		assertFalse("other APK", litmus.CheckBlueStacks());
	}

	@Test
	public void mobizenCheckTellsUsbFromOtherRules() throws Exception {
		// A matching type-0 rule gives MOBIZEN_USB, type 1 gives MOBIZEN_OTHER and no match gives
		// −1. USB wins when both match.
		Litmus litmus = init("{mobizen:[{package:[{package:'com.example.mirror.usb',md5:'a'}],process:['mirror-usb'],type:0},"
				+ "{package:[{package:'com.example.mirror',md5:'b'}],process:['mirror-agent'],type:1}]}");
		assertEquals(-1, litmus.CheckMobizen());
		install("com.example.mirror", "mirror");
		device("exec -a mirror-agent sleep 600", "mirror-agent");
		assertEquals(Litmus.MOBIZEN_OTHER, litmus.CheckMobizen());
		install("com.example.mirror.usb", "mirror usb");
		device("exec -a mirror-usb sleep 600", "mirror-usb");
		assertEquals(Litmus.MOBIZEN_USB, litmus.CheckMobizen());
	}

	static String field(Map<String, String> form, String name) {
		// Each form field is Base64 of XorCipher output.
		return new String(XorCipher.xor(Base64.getDecoder().decode(form.get(name))));
	}

	@Test
	public void detectionIsLoggedWhenItsTypeIsOn() throws Exception {
		LogServer log = new LogServer();
		try {
			install("com.example.su", "su");
			Litmus litmus = init("{root:{package:['com.example.su']}}");
			// A detection is logged only when the general option and that check's function option
			// are both on.
			Litmus.setLogOpt(Litmus.Log_Opt.OPT_ALL);
			Litmus.setFuncLogOpt(Litmus.Log_Func_Opt.OPT_CHECK_CHEAT);
			assertTrue(litmus.CheckRoot());
			assertTrue(log.forms.isEmpty());

			Litmus.setFuncLogOpt(Litmus.Log_Func_Opt.OPT_CHECK_ROOT);
			assertTrue(litmus.CheckRoot());
			Map<String, String> form = log.forms.get(0);
			assertEquals("1", field(form, "TYPE"));
			assertEquals("14", field(form, "LITVER"));
			assertEquals("1", field(form, "PATVER"));
			assertEquals("jp.quatenex.SJLGHB2", field(form, "PACKAGENAME"));

			// an app report with no package list: its field is sent empty
			Litmus.setFuncLogOpt(Litmus.Log_Func_Opt.OPT_CHECK_CHEAT);
			// Each list item is sent followed by "^". In AppName it arrives percent-encoded as
			// %5E, in Md5 it does not.
			LogSettings.sendAppReport(context, 2, new ArrayList(Arrays.asList("Hack")), null, new ArrayList(Arrays.asList("0a")));
			form = log.forms.get(1);
			assertEquals("2", field(form, "TYPE"));
			assertEquals("Hack%5E", field(form, "AppName"));
			assertEquals("", field(form, "PackageName"));
			assertEquals("0a^", field(form, "Md5"));
		} finally {
			log.stop();
		}
	}

	@Test
	public void gameCheatKillsOnlyProcessesNamedByKeyword() throws Exception {
		String md5 = install("com.example.speedhack", "speed hack");
		Litmus litmus = init("{cheatapps:[['com.example.speedhack','" + md5 + "',['gamespeeder','gamespeederd','speederd']]]}");
		device("exec -a gamespeeder-ui sleep 600", "gamespeeder-ui");
		device("exec -a gamespeederd sleep 600", "gamespeederd");
		Process ui = processes.get(0), agent = processes.get(1);
		assertEquals(Arrays.asList("com.example.speedhack"), litmus.CheckGameCheat().getStringArrayList("PackageName"));

		// checked before any kill: "gamespeeder" and "speederd" name no process, so neither records a pid
		// (no 0 for the own process group, no second gamespeederd one)
		Field pids = CheckGameCheatClass.class.getDeclaredField("pidsToKill");
		pids.setAccessible(true);
		assertEquals(Arrays.asList((int) agent.pid()), pids.get(null));
		// Only the pid of the process named exactly "gamespeederd" is killed. "gamespeeder-ui"
		// matches no keyword and stays alive.
		assertEquals(0, new CheckGameCheatClass().KillGameCheat());
		assertTrue(agent.waitFor(5, TimeUnit.SECONDS));
		assertTrue(ui.isAlive());
	}
}
