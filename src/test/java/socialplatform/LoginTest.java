package socialplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.line.LineLoginService;

import enginestub.NativeLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.GameTestRunner;
import testsupport.Platform;

@RunWith(GameTestRunner.class)
public class LoginTest {
	/** The engine's record of one native, as { args... } per call. */
	static List<Object[]> calls(String name) {
		return NativeLog.calls(name);
	}

	static boolean called(String name, Object... args) {
		for (Object[] call : NativeLog.calls(name)) {
			if (java.util.Arrays.equals(call, args)) {
				return true;
			}
		}
		return false;
	}

	/** The view shown last by the platform's launcher, once it shows the tagged view. */
	static Dialog viewWith(final String tag) throws InterruptedException {
		assertTrue("no view with " + tag, Platform.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.getWindow().getDecorView().findViewWithTag(tag) != null;
		}, 10000));
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, String tag) {
		View view = dialog.getWindow().getDecorView().findViewWithTag(tag);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First start of a new device: the welcome view, guest play, the terms, then the device login. */
	static void guestLogin(int event) throws InterruptedException {
		SocialPlatformGlue.Login(event, SocialPlatformGlue.LoginProcessType_Default);
		Dialog welcome = viewWith("hsp.auth.line.welcome.guest.play.button");
		click(welcome, "hsp.auth.line.welcome.guest.play.button");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(viewWith("hsp.auth.line.game.terms.allow.button"), "hsp.auth.line.game.terms.allow.button");
		assertTrue(Platform.waitFor(() -> called("CallEvent", event, 1), 10000));
	}

	/**
	 * A LINE login from the welcome view: LINE connect, the terms, then the LINE app (installed
	 * here) answers as the LINE user named by token; the Silos stand-in maps that user to a member.
	 */
	public static void lineLogin(int event, String token) throws InterruptedException {
		ResolveInfo lineApp = new ResolveInfo();
		lineApp.activityInfo = new ActivityInfo();
		lineApp.activityInfo.packageName = "jp.quatenex.line.android";
		lineApp.activityInfo.name = "jp.quatenex.line.android.AuthActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("jp.quatenex.line.android.intent.action.APPAUTH"), lineApp);
		SocialPlatformGlue.Login(event, SocialPlatformGlue.LoginProcessType_Default);
		click(viewWith("hsp.auth.line.welcome.line.connect.button"), "hsp.auth.line.welcome.line.connect.button");
		click(viewWith("hsp.auth.line.game.terms.allow.button"), "hsp.auth.line.game.terms.allow.button");
		Intent toLine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("jp.quatenex.line.android.intent.action.APPAUTH", toLine.getAction());
		Robolectric.buildActivity(LineLoginService.AuthResultActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(toLine.getStringExtra("authScheme") + "://authorize?status=0&otpId=" + toLine.getStringExtra("otpId")
						+ "&requestToken=" + token))).create();
		assertTrue(Platform.waitFor(() -> called("CallEvent", event, 1), 10000));
	}

	@Test
	public void guestThenDeviceLoginGoesOnline() throws Exception {
		Platform.launchGame();
		assertTrue(SocialPlatformGlue.Create());
		guestLogin(5);
		long memberNo = HSPCore.getInstance().getMemberNo();
		assertTrue(memberNo > 0);
		assertTrue(Platform.mashup.isOnline(memberNo));
		assertEquals(memberNo, Platform.silos.memberOfTicket(SocialPlatformGlue.GetSessionKey()));

		// the next start of the same device logs in by device, with no view
		Platform.launchGame();
		SocialPlatformGlue.Create();
		SocialPlatformGlue.Login(7, SocialPlatformGlue.LoginProcessType_CheckServerState
				| SocialPlatformGlue.LoginProcessType_GetServerName | SocialPlatformGlue.LoginProcessType_AfterLogin);
		assertTrue(Platform.waitFor(() -> called("CallEvent", 7, 1), 10000));
		assertEquals(memberNo, HSPCore.getInstance().getMemberNo());
		assertEquals(Platform.game.url("/"), calls("SetServerAddress").get(0)[0]);
	}
}
