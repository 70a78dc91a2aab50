package com.daldavel.homerunbattle2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.daldavel.wrapper.WrapperActivity;
import com.flurry.android.FlurryAgent;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLineProfile;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetOnline2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetOnline2;
import com.nhncorp.mobilesec.litmus.Litmus;
import com.nhncorp.mobilesec.litmus.LitmusUpdater;

import engine.EngineGlue;
import enginestub.NativeLog;

import galvira.GalviRaGlue;

import gameserver.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jni.Natives;
import jni.TextCanvas;
import jp.quatenex.SJLGHB2.R;

import litmusserver.PatternServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import socialplatform.LoginTest;
import socialplatform.SocialPlatformGlue;
import testsupport.GameTestRunner;
import testsupport.Platform;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric, standing in for the device, launches the game's MainActivity as Android
 * does; then this plays the engine's side for a short session, with the game-server stand-in
 * started on 127.0.0.1, and prints what came back.
 * Run with: mvn -B test -Dtest=GameStart
 */
@RunWith(GameTestRunner.class)
public class GameStart {
	/**
	 * Runs every task queued on the main looper, so posted UI work has happened before it is
	 * checked.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Describes the newest alert as its quoted title plus the labels of its visible positive and
	 * negative buttons.
	 */
	static String dialog() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		String text = "\"" + shadowOf(dlg).getTitle() + "\"";
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			if (dlg.getButton(which).getVisibility() == View.VISIBLE) {
				text += " [" + dlg.getButton(which).getText() + "]";
			}
		}
		return text;
	}

	/** The engine stand-in's last call of a native, as a line. */
	static String last(String strName) {
		// Stays null when the native was never called.
		String found = null;
		for (String strLine : NativeLog.lines()) {
			// The scan keeps going to the end, so the latest matching line wins. The "(" keeps a
			// name from matching a longer name that shares its prefix.
			found = strLine.startsWith(strName + "(") ? strLine : found;
		}
		return found;
	}

	@Test
	public void start() throws Exception {
		// Prepares the app's data folder before the activity is built, as MainActivityTest.launch
		// does.
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen " + a.m_iScreenWidth + "x" + a.m_iScreenHeight + ", density " + Natives.getDensity()
				+ ", device type " + a.m_iDeviceType + ", font scale " + a.m_fFontScale
				+ ", language " + Natives.getCurrentLanguageCode() + "-" + Natives.getCurrentCountryCode()
				+ ", connection " + Natives.CheckActiveConnection() + ", RAM " + Natives.readTotalRam() + " MB"
				+ ", CPU " + Natives.readCPUClock() + " BogoMIPS, local time " + Natives.getDateLocal());

		// the engine's side
		Natives.CreateProgress(true);
		// The progress window changes through the main looper, so it only shows after idle.
		idle();
		System.out.println("progress window shown: " + (a.findViewById(R.id.progress).getVisibility() == View.VISIBLE));
		Natives.RemoveProgress();
		idle();
		Natives.ShowSystemPopup(1536, "A new version is out");
		idle();
		System.out.println("system popup: " + dialog());
		// The negative button of popup type 1536 continues the login without finishing the
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Close(0) shows a non-cancelable error dialog instead of finishing at once.
		a.Close(0);
		System.out.println("error dialog: " + dialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Natives.ShowWebView("http://127.0.0.1:9/notice", "page=1");
		System.out.println("web view open: " + (a.findViewById(R.id.gcwv) != null));
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		System.out.println("after BACK, web view open: " + (a.findViewById(R.id.gcwv) != null));
		Paint paint = new Paint();
		Natives.createFont(paint, 0, 24);
		TextCanvas canvas = new TextCanvas();
		Natives.drawTextToCanvas(canvas, paint, "PLAY BALL", Natives.getTextWidth(paint, "PLAY BALL"), Natives.getTextHeight(paint));
		// Counts non-zero pixels. Zero would mean the text drew nothing into the canvas.
		int inked = 0;
		for (int pixel : (int[]) Natives.getCanvasData(canvas)) {
			inked += pixel != 0 ? 1 : 0;
		}
		System.out.println("text \"PLAY BALL\": " + Natives.getTextWidth(paint, "PLAY BALL") + "x" + Natives.getTextHeight(paint)
				+ " px, " + inked + " pixels drawn");
		Object json = Natives.CreateJSONObject("{\"stage\":3,\"team\":\"blue\"}");
		System.out.println("JSON stage " + Natives.JSONObject_GetInt(json, "stage") + ", team " + Natives.JSONObject_GetString(json, "team"));
		EngineGlue.SetPrefString("last_stage", "3");
		System.out.println("pref last_stage = " + EngineGlue.GetPrefString("last_stage") + ", save path " + EngineGlue.ConvertPath("/save.dat"));
		Natives.FlurryAnalyticsStartSession("start-key", "1.0");
		Natives.FlurryAnalyticsLogEvent("stage_clear", "stage", "3");
		System.out.println("analytics sessions " + FlurryAgent.sessions + ", events " + FlurryAgent.events.size());
		// BACK down is queued for the engine. popEvent returns it as [event type, key code].
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int[] event = WrapperActivity.wrapperEventHandler.popEvent();
		System.out.println("key event for the engine: type " + event[0] + ", key " + event[1]);

		GameServer server = new GameServer();
		// Seconds since the epoch, passed with each request.
		long time = System.currentTimeMillis() / 1000;
		GalviRaGlue.ConnectBySync(server.url("/stage"), "{\"stage\":3,\"score\":12}", 1, "1.2", time);
		GalviRaGlue.ConnectByAsync(server.url("/ranking"), "{\"top\":10}", 2, "1.2", time);
		GalviRaGlue.ConnectBySync(server.url("/echo?notice=today"), null, 3, "1.2", time);
		server.stop();

		// anti-cheat init against the pattern stand-in (patterns.example: see src/test/hosts)
		PatternServer patterns = new PatternServer();
		// Pattern set "1" lists one root package and an empty cheat-app list.
		patterns.publish("1", new JSONObject("{\"root\":{\"package\":[\"eu.chainfire.supersu\"]},\"cheatapps\":[]}"));
		System.out.println("Litmus init returned " + new Litmus().LitmusInit(a) + ", pattern version " + LitmusUpdater.stateId);
		patterns.stop();

		// the login platform
		List<String> record = new ArrayList<String>(NativeLog.lines());
		ActivityController<MainActivity> game = Platform.launchGame();
		// A short heartbeat interval, so the 2.5 s sleep below has heartbeats to count.
		Platform.launching.info.put("heartBeatInterval", 1);
		SocialPlatformGlue.Create();
		LoginTest.installLine();
		LoginTest.guestLogin(11, LoginTest.LOGIN_VIEWS);
		long member = HSPCore.getInstance().getMemberNo();
		System.out.println("guest login (welcome view, guest play, terms): CallEvent(11, 1), member " + member + ", game server "
				+ LoginTest.calls("SetServerAddress").get(0)[0] + ", online " + Platform.mashup.isOnline(member)
				+ ", session key of member " + Platform.silos.memberOfTicket(SocialPlatformGlue.GetSessionKey()));
		System.out.println("auth pages: " + AuthPageUrlUtil.getWelcomePageUrl() + " " + AuthPageUrlUtil.getLoginPageUrl() + " "
				+ AuthPageUrlUtil.getMappingPageUrl(HSPSilosService.getMemberNickname()) + " " + AuthPageUrlUtil.getAuthIndentityPageUrl());
		Thread.sleep(2500);
		System.out.print("heartbeats " + Platform.mashup.heartBeats(member));
		game.pause();
		// The member goes offline some time after the pause, so this waits instead of checking at
		// once.
		LoginTest.waitFor(() -> !Platform.mashup.isOnline(member));
		System.out.print("; in the background online " + Platform.mashup.isOnline(member));
		game.resume();
		LoginTest.waitFor(() -> HSPInternalState.isOnline());
		System.out.println(", back in front online " + Platform.mashup.isOnline(member));
		ReqSetOnline2 online = new ReqSetOnline2();
		HSPMashupService.makeHeader(online.header);
		// Registered before the request so the AnsSetOnline2 answer reaches it. It is removed
		// after the 1 s wait, so the next request runs without it.
		HSPMashupService.putResponseHooker(AnsSetOnline2.nMsgID, (id, message) -> System.out.println("response hooker: message 0x" + Integer.toHexString(id)));
		HSPMashupService.request(null, online.Save(), 500, (context, result, data) -> System.out.println("hooked request: " + result));
		Thread.sleep(1000);
		HSPMashupService.removeResponseHooker(AnsSetOnline2.nMsgID);
		HSPMashupService.request(null, online.Save(), (context, result, data) -> System.out.println("Mashup request: " + result + ", "
				+ data.length + " bytes of answer 0x" + Integer.toHexString(java.nio.ByteBuffer.wrap(data).getInt())));
		SocialPlatformGlue.Login(12, LoginTest.DEFAULT | SocialPlatformGlue.LoginProcessType_ShowAuth);
		LoginTest.lineAllows("rt-start");
		LoginTest.waitFor(() -> LoginTest.called("ProcessingEvent", 12, 2));
		System.out.println("mapping to LINE: ProcessingEvent(12, 2) " + LoginTest.called("ProcessingEvent", 12, 2) + ", LINE authorized "
				+ HSPLine.isAccountAuthorized() + ", logged in " + LoginTest.loggedIn());
		System.out.println("logout: " + LoginTest.account(HSPCore.getInstance()::logout) + ", online " + Platform.mashup.isOnline(member)
				+ ", logged in " + LoginTest.loggedIn());
		LoginTest.lineLogin(13, "rt-start");
		System.out.println("login view, LINE: CallEvent(13, 1) " + LoginTest.waitFor(() -> LoginTest.called("CallEvent", 13, 1)));
		record.addAll(NativeLog.lines());
		Platform.launchGame();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(14, LoginTest.DEFAULT);
		System.out.println("next start, IdP auto login: CallEvent(14, 1) " + LoginTest.waitFor(() -> LoginTest.called("CallEvent", 14, 1))
				+ ", member " + HSPCore.getInstance().getMemberNo());
		System.out.println("withdraw: " + LoginTest.account(HSPCore.getInstance()::withdrawAccount) + ", saved login data "
				+ a.getSharedPreferences("hspls_10178_login", 0).getString("login", null));
		LoginTest.lineLogin(15, "rt-start");
		System.out.println("the withdrawn member's LINE login: Close(2) " + LoginTest.closed(2));
		record.addAll(NativeLog.lines());
		Platform.launchGame();
		SocialPlatformGlue.Create();
		LoginTest.guestLogin(16, LoginTest.DEFAULT);
		System.out.println("reset: " + LoginTest.account(HSPCore.getInstance()::resetAccount) + ", CallEvent(Logout, 1) "
				+ LoginTest.called("CallEvent", SocialPlatformGlue.SP_EVENT_Logout, 1) + ", queued " + SocialPlatformGlue.s_bQueuedLogout);
		SocialPlatformGlue.Login(17, LoginTest.DEFAULT);
		LoginTest.viewWith("hsp.auth.line.welcome.guest.play.button").findViewById(R.id.hsp_topbar_button).performClick();
		System.out.println("welcome view closed by the user: ClearEvent(17) " + LoginTest.waitFor(() -> LoginTest.called("ClearEvent", 17)));
		// Without serverInfos there is no game-server address, and this login is expected to end
		// in Close(7). The entry is put back below.
		Object servers = Platform.launching.info.remove("serverInfos");
		SocialPlatformGlue.Login(18, LoginTest.LOGIN_VIEWS);
		System.out.println("no game-server address: Close(7) " + LoginTest.closed(7) + " " + dialog() + ", a login view after it: "
				+ Platform.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("hsp.auth.line.welcome.guest.play.button") != null, 1500));
		Platform.launching.info.put("serverInfos", servers);
		HSPSilosService.idpLogin("player@example.com", "77", "idp-ticket");
		System.out.println("after an HSP id login: " + AuthPageUrlUtil.getLoginPageUrl());
		record.addAll(NativeLog.lines());
		Platform.launchGame();
		// With the launching server stopped, the login below is expected to end in Close(4).
		// Platform.start brings the server back.
		Platform.stopLaunching();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(19, LoginTest.LOGIN_VIEWS);
		System.out.println("launching server down, login after the server state: Close(4) " + LoginTest.closed(4));
		Platform.start();
		patterns = new PatternServer();
		Platform.launching.info.put("useRootingDetection", "Y");
		Platform.launching.info.put("useHackingDetection", "Y");
		record.addAll(NativeLog.lines());
		Platform.launchGame();
		// The org.json parser accepts the unquoted key and the single-quoted strings used here.
		patterns.publish("1", new JSONObject("{cheatapps:[['com.example.speedhack','" + LoginTest.installApp("com.example.speedhack") + "',[]]]}"));
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(20, LoginTest.DEFAULT);
		// The log agreement is accepted first. Only then is the cheat alert waited for.
		LoginTest.alertSays(R.string.hsp_litmus_log_agreement_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog cheat = LoginTest.alertSays(R.string.hsp_litmus_find_cheating);
		System.out.print("a cheat app: log agreement given, alert " + dialog() + " \"" + a.getString(R.string.hsp_litmus_find_cheating) + "\"");
		cheat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println(", then Close(0) " + LoginTest.closed(0));
		patterns.stop();
		record.addAll(NativeLog.lines());

		// social and store
		Platform.launching.info.remove("useRootingDetection");
		Platform.launching.info.remove("useHackingDetection");
		Platform.launchGame();
		SocialPlatformGlue.Create();
		// the device's HSP-id member logs in by itself, logs out, and a LINE member logs in
		SocialPlatformGlue.Login(21, LoginTest.DEFAULT);
		LoginTest.waitFor(() -> LoginTest.called("CallEvent", 21, 1));
		LoginTest.account(HSPCore.getInstance()::logout);
		LoginTest.lineLogin(SocialPlatformGlue.SP_EVENT_Login, "line-user-start");
		LoginTest.waitFor(() -> LoginTest.called("CallEvent", SocialPlatformGlue.SP_EVENT_Login, 1));
		long memberNo = HSPCore.getInstance().getMemberNo();
		System.out.println("LINE login: member " + memberNo + ", mapped to LINE " + HSPLine.isAccountAuthorized());
		// Stored before GetCurrentUser, whose reply is printed together with the last
		// DownloadProfileImage call.
		HSPMyProfile.sPhotoUrls.put(memberNo, "{\"pho\":\"http://img.example/me.png\"}");
		SocialPlatformGlue.GetCurrentUser(SocialPlatformGlue.SP_EVENT_GetCurrentUser);
		System.out.println("current user: " + last("SetUserData") + ", " + last("DownloadProfileImage"));
		for (int i = 0; i < 3; i++) {
			HSPLine.sFriends.add(new HSPLineProfile("mid" + i, 2000 + i, "friend" + i, "http://img.example/f" + i + ".png"));
		}
		SocialPlatformGlue.GetFriendList(SocialPlatformGlue.SP_EVENT_GetFriendList, 1);
		System.out.println("friends: " + NativeLog.calls("AddFriend").size() + " added, last " + last("AddFriend") + ", " + last("CallEvent"));
		SocialPlatformGlue.SendMessageToFriend("mid0", "Beat my score", "Home run!", "Stage 3", "Play", "12 homers");
		SocialPlatformGlue.SendMessageToFriends(new String[] { "mid1", "mid2" }, "Beat my score", "Home run!", "Stage 3", "Play", null);
		for (Object[] message : HSPLine.sMessages) {
			// subList(1, 5) prints fields 1 to 4 of each message, with newlines flattened to " /
			// ".
			System.out.println("LINE message to " + message[0] + ": " + java.util.Arrays.asList(message).subList(1, 5).toString().replace("\n", " / "));
		}
		SocialPlatformGlue.PostTimeline(7, 8, -1, "web", "app", "12 homers", "http://img.example/t.png", 64, 64);
		System.out.println("timeline posts " + HSPLine.sTimeline.size() + ", " + last("CallEvent"));
		SocialPlatformGlue.PurchaseItem("gem100");
		// Read before idle(). The printed value shows whether engine events are held until the
		// main looper has run.
		System.out.println("events held during the purchase: " + WrapperActivity.wrapperEventHandler.m_bHoldEvent);
		idle();
		System.out.println("purchase: " + last("onFinishPurchase") + ", events held after: " + WrapperActivity.wrapperEventHandler.m_bHoldEvent);
		SocialPlatformGlue.ClosePaymentService();
		SocialPlatformGlue.RequestDerivery();
		SocialPlatformGlue.FinishDerivery();
		System.out.println("item delivery: " + last("OnDerivery"));
		SocialPlatformGlue.OpenURL("http://127.0.0.1:9/event", "Event");
		idle();
		System.out.println("web page view: \"" + ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hsp_topbar_title)).getText()
				+ "\" showing " + ShadowDialog.getLatestDialog().isShowing());
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(100, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// The input is 100x80. A pixel count of 8000 would mean it was left at its size.
		System.out.println("100x80 PNG resized to " + ((int[]) SocialPlatformGlue.ImageResizing(png.toByteArray())).length + " pixels");
		record.addAll(NativeLog.lines());

		System.out.println("the engine stand-in received:");
		for (String strLine : record) {
			System.out.println("  " + strLine);
		}
	}
}
