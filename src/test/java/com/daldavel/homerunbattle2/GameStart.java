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

		System.out.println("the engine stand-in received:");
		for (String strLine : NativeLog.lines()) {
			System.out.println("  " + strLine);
		}
	}
}
