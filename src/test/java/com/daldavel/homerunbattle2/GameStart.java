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
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLineProfile;
import com.nhncorp.mobilesec.litmus.Litmus;
import com.nhncorp.mobilesec.litmus.LitmusUpdater;

import engine.EngineGlue;
import enginestub.NativeLog;

import galvira.GalviRaGlue;

import gameserver.GameServer;

import java.io.File;

import jni.Natives;
import jni.TextCanvas;
import jp.quatenex.SJLGHB2.R;

import litmusserver.PatternServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.GameTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import socialplatform.LoginTest;
import socialplatform.SocialPlatformGlue;
import testsupport.Platform;

/**
 * The start: Robolectric, standing in for the device, launches the game's MainActivity as Android
 * does; then this plays the engine's side for a short session, with the game-server stand-in
 * started on 127.0.0.1, and prints what came back.
 * Run with: mvn -B test -Dtest=GameStart
 */
@RunWith(GameTestRunner.class)
public class GameStart {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		String found = null;
		for (String strLine : NativeLog.lines()) {
			found = strLine.startsWith(strName + "(") ? strLine : found;
		}
		return found;
	}

	@Test
	public void start() throws Exception {
		new File("/data/data/jp.quatenex.SJLGHB2").mkdirs();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen " + a.m_iScreenWidth + "x" + a.m_iScreenHeight + ", density " + Natives.getDensity()
				+ ", device type " + a.m_iDeviceType + ", font scale " + a.m_fFontScale
				+ ", language " + Natives.getCurrentLanguageCode() + "-" + Natives.getCurrentCountryCode()
				+ ", connection " + Natives.CheckActiveConnection() + ", RAM " + Natives.readTotalRam() + " MB"
				+ ", CPU " + Natives.readCPUClock() + " BogoMIPS, local time " + Natives.getDateLocal());

		// the engine's side
		Natives.CreateProgress(true);
		idle();
		System.out.println("progress window shown: " + (a.findViewById(R.id.progress).getVisibility() == View.VISIBLE));
		Natives.RemoveProgress();
		idle();
		Natives.ShowSystemPopup(1536, "A new version is out");
		idle();
		System.out.println("system popup: " + dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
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
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int[] event = WrapperActivity.wrapperEventHandler.popEvent();
		System.out.println("key event for the engine: type " + event[0] + ", key " + event[1]);

		GameServer server = new GameServer();
		long time = System.currentTimeMillis() / 1000;
		GalviRaGlue.ConnectBySync(server.url("/stage"), "{\"stage\":3,\"score\":12}", 1, "1.2", time);
		GalviRaGlue.ConnectByAsync(server.url("/ranking"), "{\"top\":10}", 2, "1.2", time);
		GalviRaGlue.ConnectBySync(server.url("/echo?notice=today"), null, 3, "1.2", time);
		server.stop();

		// anti-cheat init against the pattern stand-in (patterns.example: see src/test/hosts)
		PatternServer patterns = new PatternServer();
		patterns.publish("1", new JSONObject("{\"root\":{\"package\":[\"eu.chainfire.supersu\"]},\"cheatapps\":[]}"));
		System.out.println("Litmus init returned " + new Litmus().LitmusInit(a) + ", pattern version " + LitmusUpdater.stateId);
		patterns.stop();

		// social and store (issue 9)
		Platform.start();
		SocialPlatformGlue.Create();
		LoginTest.lineLogin(SocialPlatformGlue.SP_EVENT_Login, "line-user-start");
		long memberNo = HSPCore.getInstance().getMemberNo();
		System.out.println("LINE login: member " + memberNo + ", mapped to LINE " + HSPLine.isAccountAuthorized());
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
			System.out.println("LINE message to " + message[0] + ": " + java.util.Arrays.asList(message).subList(1, 5).toString().replace("\n", " / "));
		}
		SocialPlatformGlue.PostTimeline(7, 8, -1, "web", "app", "12 homers", "http://img.example/t.png", 64, 64);
		System.out.println("timeline posts " + HSPLine.sTimeline.size() + ", " + last("CallEvent"));
		SocialPlatformGlue.PurchaseItem("gem100");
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
		System.out.println("100x80 PNG resized to " + ((int[]) SocialPlatformGlue.ImageResizing(png.toByteArray())).length + " pixels");

		System.out.println("the engine stand-in received:");
		for (String strLine : NativeLog.lines()) {
			System.out.println("  " + strLine);
		}
	}
}
