package socialplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.R;
import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.litmus.LitmusService;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline2;

import enginestub.NativeLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import litmusserver.PatternServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameTestRunner;
import testsupport.Platform;

@RunWith(GameTestRunner.class)
public class LoginTest {
	public static final int DEFAULT = SocialPlatformGlue.LoginProcessType_Default;
	/**
	 * Flags combine with |; this set asks for the server state, the server name and the
	 * after-login step together.
	 */
	public static final int LOGIN_VIEWS = SocialPlatformGlue.LoginProcessType_CheckServerState
			| SocialPlatformGlue.LoginProcessType_GetServerName | SocialPlatformGlue.LoginProcessType_AfterLogin;

	/**
	 * Polls for up to 10 s. The platform answers from its own threads, so checks wait rather than
	 * assert once.
	 */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		return Platform.waitFor(condition, 10000);
	}

	/** The engine's record of one native, as { args... } per call. */
	public static List<Object[]> calls(String name) {
		return NativeLog.calls(name);
	}

	public static boolean called(String name, Object... args) {
		// Arguments are compared with Arrays.equals, so called("CallEvent", 5, 1) matches only a
		// call logged as exactly {5, 1}.
		for (Object[] call : NativeLog.calls(name)) {
			if (java.util.Arrays.equals(call, args)) {
				return true;
			}
		}
		return false;
	}

	/** The view shown last by the platform's launcher, once it shows the tagged view. */
	public static Dialog viewWith(final String tag) throws InterruptedException {
		assertTrue("no view with " + tag, waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.getWindow().getDecorView().findViewWithTag(tag) != null;
		}));
		return ShadowDialog.getLatestDialog();
	}

	public static void click(Dialog dialog, String tag) {
		View view = dialog.getWindow().getDecorView().findViewWithTag(tag);
		view.performClick();
		// Idles the main looper so work posted by the click has run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First start of a new device: the welcome view, guest play, the terms, then the device login. */
	public static void guestLogin(int event, int authType) throws InterruptedException {
		SocialPlatformGlue.Login(event, authType);
		Dialog welcome = viewWith("hsp.auth.line.welcome.guest.play.button");
		click(welcome, "hsp.auth.line.welcome.guest.play.button");
		// The alert that follows guest play is answered with its negative button before the terms
		// view appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(viewWith("hsp.auth.line.game.terms.allow.button"), "hsp.auth.line.game.terms.allow.button");
		// A login counts as finished once the engine logged CallEvent with the event id and 1.
		assertTrue(waitFor(() -> called("CallEvent", event, 1)));
	}

	/** MainActivity.Close(id) showed its error dialog. */
	public static boolean closed(int id) throws InterruptedException {
		return waitFor(() -> {
			try {
				// Activity keeps showDialog dialogs in its private mManagedDialogs field, keyed by
				// id.
				Field dialogs = Activity.class.getDeclaredField("mManagedDialogs");
				dialogs.setAccessible(true);
				SparseArray<?> shown = (SparseArray<?>) dialogs.get(MainActivity.mainactivity);
				return shown != null && shown.get(id) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The alert shown with the message of the string id, once it shows. */
	public static AlertDialog alertSays(int message) throws InterruptedException {
		String text = MainActivity.mainactivity.getString(message);
		// The alert is matched by the resource's text, so wording changes in the strings follow
		// automatically.
		assertTrue(text, waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** An app on the device (its APK holds its name); gives the APK's MD5, with no Litmus state kept. */
	public static String installApp(String pkg) throws Exception {
		new File("/data/data/jp.quatenex.SJLGHB2/lit_state.k").delete();
		File apk = new File(System.getProperty("java.io.tmpdir"), pkg + ".apk");
		// The APK's bytes are just the package name, so the MD5 below, taken of the same bytes, is
		// the APK's hash.
		Files.write(apk.toPath(), pkg.getBytes());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(MainActivity.mainactivity.getPackageManager()).installPackage(info);
		// Signum 1 keeps the digest positive, and %032x pads it with leading zeros to 32 hex
		// digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pkg.getBytes())));
	}

	static boolean logged(String tag, String text) {
		// Platform log tags carry the "HSP." prefix.
		return ShadowLog.getLogsForTag("HSP." + tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The LINE app is on the device. */
	public static void installLine() {
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.quatenex.line.android";
		line.activityInfo.name = "jp.quatenex.line.android.AuthActivity";
		// Something resolving the APPAUTH action is enough for the LINE app to count as installed.
		shadowOf(MainActivity.mainactivity.getPackageManager()).addResolveInfoForIntent(
				new Intent("jp.quatenex.line.android.intent.action.APPAUTH"), line);
	}

	/** The LINE app answers the game's request: the user allowed, the request token is token. */
	public static void lineAllows(String token) throws InterruptedException {
		Intent[] toLine = new Intent[1];
		// Waits for the game's request to LINE, then echoes its authScheme and otpId back with
		// status 0.
		assertTrue(waitFor(() -> (toLine[0] = shadowOf(MainActivity.mainactivity).getNextStartedActivity()) != null));
		// Creating AuthResultActivity with the answer intent is what delivers it to the login.
		Robolectric.buildActivity(LineLoginService.AuthResultActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(toLine[0].getStringExtra("authScheme") + "://authorize?status=0&otpId="
						+ toLine[0].getStringExtra("otpId") + "&requestToken=" + token))).create();
	}

	/** A login through the welcome or login view: LINE connect, the terms, the LINE app. */
	public static Dialog lineLogin(int event, String token) throws InterruptedException {
		SocialPlatformGlue.Login(event, DEFAULT);
		Dialog view = viewWith("hsp.auth.line.welcome.line.connect.button");
		click(view, "hsp.auth.line.welcome.line.connect.button");
		click(viewWith("hsp.auth.line.game.terms.allow.button"), "hsp.auth.line.game.terms.allow.button");
		lineAllows(token);
		// Returns the welcome or login view, so callers can check its buttons.
		return view;
	}

	/** Runs an account operation of HSPCore and gives its result. */
	public static HSPResult account(java.util.function.Consumer<HSPCore.HSPAccountCB> operation) throws InterruptedException {
		HSPResult[] result = new HSPResult[1];
		// The callback may fire on another thread, hence the wait for the result.
		operation.accept(r -> result[0] = r);
		assertTrue(waitFor(() -> result[0] != null));
		return result[0];
	}

	public static boolean loggedIn() throws InterruptedException {
		Boolean[] status = new Boolean[1];
		HSPCore.getInstance().checkLoginStatus(s -> status[0] = s);
		assertTrue(waitFor(() -> status[0] != null));
		return status[0];
	}

	@Test
	public void guestThenDeviceLoginGoesOnline() throws Exception {
		Platform.launchGame();
		assertTrue(SocialPlatformGlue.Create());
		guestLogin(5, DEFAULT);
		long memberNo = HSPCore.getInstance().getMemberNo();
		assertTrue(memberNo > 0);
		assertTrue(Platform.mashup.isOnline(memberNo));
		// The session key is the ticket the login server issued to this member.
		assertEquals(memberNo, Platform.silos.memberOfTicket(SocialPlatformGlue.GetSessionKey()));

		// the next start of the same device logs in by device, with no view
		Platform.launchGame();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(7, LOGIN_VIEWS);
		assertTrue(waitFor(() -> called("CallEvent", 7, 1)));
		assertEquals(memberNo, HSPCore.getInstance().getMemberNo());
		// The first SetServerAddress call carries the game server's root URL.
		assertEquals(Platform.game.url("/"), calls("SetServerAddress").get(0)[0]);
	}

	@Test
	public void lineMemberLogsInAutomaticallyThenThroughTheLoginView() throws Exception {
		Platform.launchGame();
		installLine();
		SocialPlatformGlue.Create();
		lineLogin(5, "rt-auto");
		assertTrue(waitFor(() -> called("CallEvent", 5, 1)));
		long memberNo = HSPCore.getInstance().getMemberNo();
		assertTrue(HSPLine.isAccountAuthorized());

		// the next start: the IdP auto login with the data kept from the LINE login, no view
		ShadowLog.clear();
		Platform.launchGame();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(6, DEFAULT);
		assertTrue(waitFor(() -> called("CallEvent", 6, 1)));
		// This login shows no view, so the path it took is checked through the log.
		assertTrue(logged("HSPSilosService", "loginType=3"));
		assertEquals(memberNo, HSPCore.getInstance().getMemberNo());

		// logged out, the member is offline; the next start shows the login view (no guest play)
		assertTrue(account(HSPCore.getInstance()::logout).isSuccess());
		assertFalse(Platform.mashup.isOnline(memberNo));
		assertFalse(loggedIn());
		Platform.launchGame();
		SocialPlatformGlue.Create();
		Dialog view = lineLogin(7, "rt-auto");
		assertEquals(View.GONE, view.getWindow().getDecorView().findViewWithTag("hsp.auth.line.welcome.guest.play.button").getVisibility());
		assertTrue(waitFor(() -> called("CallEvent", 7, 1)));
		assertEquals(memberNo, HSPCore.getInstance().getMemberNo());
		assertTrue(Platform.mashup.isOnline(memberNo));
	}

	@Test
	public void guestMapsToLineThenResetsTheDevice() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		guestLogin(5, DEFAULT);
		long memberNo = HSPCore.getInstance().getMemberNo();

		// a device login that asks for the mapping: the LINE app, then ProcessingEvent(2)
		Platform.launchGame();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(6, DEFAULT | SocialPlatformGlue.LoginProcessType_ShowAuth);
		lineAllows("rt-map");
		// The mapping keeps the guest's member number.
		assertTrue(waitFor(() -> called("ProcessingEvent", 6, 2)));
		assertTrue(called("ClearEvent", 6));
		assertEquals(memberNo, HSPCore.getInstance().getMemberNo());
		assertTrue(HSPLine.isAccountAuthorized());
		assertTrue(loggedIn());

		// the reset: the observer queues the logout for the engine; the server forgets the device
		assertTrue(account(HSPCore.getInstance()::resetAccount).isSuccess());
		assertTrue(called("CallEvent", SocialPlatformGlue.SP_EVENT_Logout, 1));
		// The flag stays set until the next login consumes it.
		assertTrue(SocialPlatformGlue.s_bQueuedLogout);
		assertFalse(loggedIn());
		assertFalse(Platform.mashup.isOnline(memberNo));

		// the game logs in again: the welcome view; the user closes it, the queued logout clears the event
		SocialPlatformGlue.Login(8, DEFAULT);
		Dialog welcome = viewWith("hsp.auth.line.welcome.guest.play.button");
		welcome.findViewById(R.id.hsp_topbar_button).performClick();
		assertTrue(waitFor(() -> called("ClearEvent", 8)));
		// Closing the view must not report a failed login as CallEvent(8, 0). The queued logout
		// clears the event instead and resets the flag.
		assertFalse(called("CallEvent", 8, 0));
		assertFalse(SocialPlatformGlue.s_bQueuedLogout);
	}

	@Test
	public void withdrawnLineMemberIsRefused() throws Exception {
		Platform.launchGame();
		installLine();
		SocialPlatformGlue.Create();
		lineLogin(5, "rt-gone");
		assertTrue(waitFor(() -> called("CallEvent", 5, 1)));
		// Login data is JSON under "login". LAST holds the last login's key, and ADATA_ followed
		// by that key holds its data.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("hspls_10178_login", 0).getString("login", null);
		assertTrue(new JSONObject(saved).getLong("LAST") > 0);

		assertTrue(account(HSPCore.getInstance()::withdrawAccount).isSuccess());
		saved = RuntimeEnvironment.getApplication().getSharedPreferences("hspls_10178_login", 0).getString("login", null);
		// Withdrawal empties the data of the last login but keeps LAST.
		assertEquals("", new JSONObject(saved).getString("ADATA_" + new JSONObject(saved).getLong("LAST")));

		// LINE answers for the withdrawn member: the server refuses it (0x81000005 -> Close(2))
		Platform.launchGame();
		SocialPlatformGlue.Create();
		lineLogin(6, "rt-gone");
		assertTrue(closed(2));
		assertFalse(called("CallEvent", 6, 1));
	}

	@Test
	public void failuresReachTheGame() throws Exception {
		// no game-server address: Close(7), and no login starts on the closing game
		Platform.start();
		// Taken out of the shared launching info and put back in finally, so later tests see the
		// servers again.
		Object servers = Platform.launching.info.remove("serverInfos");
		try {
			Platform.launchGame();
			SocialPlatformGlue.Create();
			SocialPlatformGlue.Login(7, LOGIN_VIEWS);
			assertTrue(closed(7));
			assertTrue(calls("SetServerAddress").isEmpty());
			// This 1.5 s wait must time out: no welcome view appears on a closing game.
			assertFalse(Platform.waitFor(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("hsp.auth.line.welcome.guest.play.button") != null, 1500));
		} finally {
			Platform.launching.info.put("serverInfos", servers);
		}

		// the launching server is down: 4097 -> Close(4), also where the login waits for the server state
		for (int authType : new int[] { DEFAULT, LOGIN_VIEWS }) {
			Platform.launchGame();
			Platform.stopLaunching();
			try {
				SocialPlatformGlue.Create();
				SocialPlatformGlue.Login(8, authType);
				assertTrue(closed(4));
			} finally {
				// Restarted in finally so the following steps have a launching server again.
				Platform.start();
			}
		}

		// not rooted, but a cheat app where the launching flags allow no play with one: the log
		// agreement, the alert, then 4107 -> Close(0)
		PatternServer patterns = new PatternServer();
		// Set on the launching info before the game launches, and removed in finally.
		Platform.launching.info.put("useRootingDetection", "Y");
		Platform.launching.info.put("useHackingDetection", "Y");
		try {
			Platform.launchGame();
			// The cheat-app entry carries the APK's MD5 exactly as installApp returned it.
			patterns.publish("1", new JSONObject("{cheatapps:[['com.example.speedhack','" + installApp("com.example.speedhack") + "',[]]]}"));
			SocialPlatformGlue.Create();
			SocialPlatformGlue.Login(9, DEFAULT);
			AlertDialog agreement = alertSays(R.string.hsp_litmus_log_agreement_message);
			agreement.onBackPressed();
			assertTrue("back leaves the log agreement up", agreement.isShowing());
			agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			alertSays(R.string.hsp_litmus_find_cheating).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(closed(0));
		} finally {
			Platform.launching.info.remove("useRootingDetection");
			Platform.launching.info.remove("useHackingDetection");
			patterns.stop();
		}
	}

	/** checkHackingTool on an emulator with a shell of adbd: each bit runs its own check only. */
	@Test
	public void hackingToolChecksRunOnlyForTheirBits() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		// The instance is cached in the static field litmus. Clearing it before and after gives
		// this test a fresh one and leaves none behind.
		Field cached = LitmusService.class.getDeclaredField("litmus");
		cached.setAccessible(true);
		cached.set(null, null);
		PatternServer patterns = new PatternServer();
		// exec -a names the shell process adbd and its child sh; sleep 600 keeps both alive for
		// the test.
		Process adbd = new ProcessBuilder("bash", "-c", "exec -a adbd bash -c 'exec -a sh sleep 600 & wait'").start();
		try {
			patterns.publish("1", new JSONObject("{}"));
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setDeviceId("000000000000000");
			shadowOf(tm).setSubscriberId("310260000000000");
			shadowOf(tm).setNetworkOperatorName("Android");
			// Polled until non-zero, since early calls can give 0. After that each bit is asked
			// once.
			assertTrue(waitFor(() -> LitmusService.checkHackingTool(0x20) != 0));
			assertEquals(0x20, LitmusService.checkHackingTool(0x20));
			assertEquals(0x10, LitmusService.checkHackingTool(0x10));
			// No cheat app is published, so this bit gives 0 even on this device.
			assertEquals("no cheat app", 0, LitmusService.checkHackingTool(2));
		} finally {
			// Descendants are killed first so the sleeping child does not outlive its parent.
			adbd.descendants().forEach(ProcessHandle::destroyForcibly);
			adbd.destroyForcibly().waitFor();
			patterns.stop();
			cached.set(null, null);
		}
	}

	@Test
	public void heartbeatRunsWhileOnlineAndMashupAnswersRequests() throws Exception {
		Platform.start();
		// An interval of 1 makes beats frequent enough to count within the 10 s waits.
		Platform.launching.info.put("heartBeatInterval", 1);
		try {
			ActivityController<MainActivity> game = Platform.launchGame();
			SocialPlatformGlue.Create();
			guestLogin(5, DEFAULT);
			long memberNo = HSPCore.getInstance().getMemberNo();
			assertTrue(waitFor(() -> Platform.mashup.heartBeats(memberNo) >= 2));

			// in the background the member is offline and sends no beats; back in front, online again
			game.pause();
			assertTrue(waitFor(() -> !Platform.mashup.isOnline(memberNo)));
			int beats = Platform.mashup.m_iHeartBeatsReceived;
			// 1.5 s without a new beat shows the beats have stopped.
			Thread.sleep(1500);
			assertEquals(beats, Platform.mashup.m_iHeartBeatsReceived);
			game.resume();
			assertTrue(waitFor(() -> HSPInternalState.isOnline() && Platform.mashup.heartBeats(memberNo) >= 1));

			// a request gets the server's answer; a response hooker takes the answers of its id
			ReqSetOnline2 online = new ReqSetOnline2();
			// makeHeader fills the header, including the transaction id the answer must echo.
			HSPMashupService.makeHeader(online.header);
			online.extraDataInfo = "{}";
			List<Object[]> replies = new ArrayList<Object[]>();
			HSPMashupService.request(null, online.Save(), (context, result, data) -> replies.add(new Object[] { result, data }));
			assertTrue(waitFor(() -> replies.size() == 1));
			AnsSetOnline2 answer = new AnsSetOnline2();
			answer.Load((byte[]) replies.get(0)[1], 0);
			assertEquals(0, answer.header.status);
			assertEquals(online.header.transactionId, answer.header.transactionId);
			AtomicInteger hooked = new AtomicInteger();
			HSPMashupService.putResponseHooker(AnsSetOnline2.nMsgID, (msgId, message) -> hooked.set(msgId));
			// This time the hooker takes the answer, so the callback gets 4098 instead of the
			// data.
			HSPMashupService.request(null, online.Save(), 500, (context, result, data) -> replies.add(new Object[] { result, data }));
			assertTrue(waitFor(() -> replies.size() == 2));
			// Removed so other requests with this id reach their callbacks again.
			HSPMashupService.removeResponseHooker(AnsSetOnline2.nMsgID);
			assertEquals(AnsSetOnline2.nMsgID, hooked.get());
			assertEquals(4098, ((HSPResult) replies.get(1)[0]).getCode());

			// logged out: offline, no more beats
			assertTrue(account(HSPCore.getInstance()::logout).isSuccess());
			assertFalse(Platform.mashup.isOnline(memberNo));
			beats = Platform.mashup.m_iHeartBeatsReceived;
			Thread.sleep(1500);
			assertEquals(beats, Platform.mashup.m_iHeartBeatsReceived);
		} finally {
			Platform.launching.info.remove("heartBeatInterval");
		}
	}

	@Test
	public void authPagesNameTheLoginServerAndTheLastLoginId() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		guestLogin(5, DEFAULT);
		String pages = "http://127.0.0.1:18601/hsp/";
		assertEquals(pages + "welcome.nhn?gid=SJLGHB2", AuthPageUrlUtil.getWelcomePageUrl());
		String nickname = HSPSilosService.getMemberNickname();
		// The nickname is Base64-encoded without line breaks, then URL-encoded because Base64 can
		// contain +, / and =.
		assertEquals(pages + "mappingDeviceToHID.nhn?gbnUI=2012&malias="
				+ URLEncoder.encode(Base64.encodeToString(nickname.getBytes(), Base64.NO_WRAP), "UTF-8") + "&gid=SJLGHB2",
				AuthPageUrlUtil.getMappingPageUrl(nickname));

		// an HSP id logs in: the pages name it
		assertTrue(HSPSilosService.idpLogin("player@example.com", "77", "idp-ticket").isSuccess());
		String id = URLEncoder.encode(Base64.encodeToString("player@example.com".getBytes(), Base64.NO_WRAP), "UTF-8");
		assertEquals(pages + "login.nhn?gid=SJLGHB2&id=" + id + "&readonly=N", AuthPageUrlUtil.getLoginPageUrl());
		assertEquals(pages + "authIdentity.nhn?m=loginform&id=" + id, AuthPageUrlUtil.getAuthIndentityPageUrl());
	}

	@Test
	public void loginAlertHoldsTheLoginUntilItsButton() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		// showLoginAlert is private and blocks until the alert's button is pressed, so it runs on
		// its own daemon thread, which cannot keep the JVM alive if it stays stuck.
		Method show = HSPSilosService.class.getDeclaredMethod("showLoginAlert", Activity.class, HSPResult.class);
		show.setAccessible(true);
		Thread login = new Thread(() -> {
			try {
				show.invoke(null, MainActivity.mainactivity, HSPResult.getResult("LOGINSERVICE", 0x81000005));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		login.setDaemon(true);
		login.start();
		AlertDialog alert = alertSays(R.string.hsp_auth_login_hid_alert_withdraw);
		// the back key leaves the alert, and the login waits for its button
		alert.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isShowing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The thread can end only once the button has been pressed.
		assertTrue(waitFor(() -> !login.isAlive()));
	}
}
