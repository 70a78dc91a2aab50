package com.ixrorio.hsp.auth.login.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameTestRunner;
import testsupport.Launching;

@RunWith(GameTestRunner.class)
public class LineLoginServiceTest {
	private Activity activity;
	private LineLoginService service;
	private final List<HSPResult> results = new ArrayList<HSPResult>();

	/** The LINE channel as the launching server's idpInfo gives it. */
	public static void setLineChannel(String channelId) {
		Map<String, Object> line = new HashMap<String, Object>();
		line.put("channelId", channelId);
		// Fixed secret; the tests check only the channel id.
		line.put("channelSecret", "secret");
		Map<String, Object> idpInfo = new HashMap<String, Object>();
		idpInfo.put("line", line);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("serviceDomain", "LINE");
		info.put("idpInfo", idpInfo);
		Launching.setInfo(info);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceUtil.initialize(activity);
		setLineChannel("1400012345");
		service = new LineLoginService();
		// Cleared so silosCalled sees only the calls made by this test.
		ShadowLog.clear();
	}

	/** Starts a LINE login and answers it with status as the LINE app does, at the scheme it was given. */
	private HSPResult lineLoginAnswered(String status) {
		service.appLogin(activity, new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] data) {
				results.add(result);
			}
		});
		Intent toLine = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.quatenex.line.android.intent.action.APPAUTH", toLine.getAction());
		assertEquals("1400012345", toLine.getStringExtra("channelId"));
		assertTrue(service.isLoginProcessing());

		// Built from the authScheme and otpId the service put in its intent, the way the LINE app
		// replies.
		Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(toLine.getStringExtra("authScheme")
				+ "://authorize?status=" + status + "&otpId=" + toLine.getStringExtra("otpId") + "&requestToken=rt1"));
		// Checks that the manifest routes the reply to AuthResultActivity before the activity is
		// created directly with it.
		ResolveInfo receiver = activity.getPackageManager().resolveActivity(answer, 0);
		assertEquals(LineLoginService.AuthResultActivity.class.getName(), receiver.activityInfo.name);
		Robolectric.buildActivity(LineLoginService.AuthResultActivity.class, answer).create();

		// Blocks until the reply is handled. The handler is then reached through the main looper,
		// so the looper is idled.
		service.waitLoginResult();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isLoginProcessing());
		assertEquals(1, results.size());
		return results.get(0);
	}

	/** True when HSPSilosService logged a call starting with call. */
	public static boolean silosCalled(String call) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSP.HSPSilosService")) {
			if (item.msg.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lineSuccessLogsInByOAuth() {
		HSPResult result = lineLoginAnswered("0");
		assertTrue(silosCalled("loginByOAuth"));
		// Status "0" logs in by OAuth and must not give 16389 (0x4005).
		assertNotEquals(16389, result.getCode());
	}

	@Test
	public void lineCancelReportsFailure() {
		HSPResult result = lineLoginAnswered("1");
		assertFalse(silosCalled("loginByOAuth"));
		assertFalse(result.isSuccess());
		// Status "1" skips the OAuth login and fails with 16389.
		assertEquals(16389, result.getCode());
	}
}
