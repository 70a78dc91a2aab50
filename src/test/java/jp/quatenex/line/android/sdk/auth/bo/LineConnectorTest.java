package jp.quatenex.line.android.sdk.auth.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.bo.LineA2ALoginTask.A2ALoginResult;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameTestRunner;

/** The LINE app is the other side: Robolectric records the intent startLine starts, the test hands back its answer. */
@RunWith(GameTestRunner.class)
public class LineConnectorTest {
	/**
	 * Records the listener's calls in order: the intent before the start, then "post".
	 */
	final List<Object> events = new ArrayList<Object>();
	final LoginListener listener = new LoginListener() {
		public void onPreStartLine(Intent intent) {
			events.add(intent);
		}

		public void onPostStartLine() {
			events.add("post");
		}
	};

	@After
	public void resetConfig() {
		// LineSdkConfig holds static state, so every test ends with it back at defaults.
		setConfig(null, null, false, false);
	}

	static void setConfig(String gateway, String host, boolean debug, boolean progress) {
		LineSdkConfig.setChannelGatewayHost(gateway);
		LineSdkConfig.setChannelHost(host);
		LineSdkConfig.setDebug(debug);
		LineSdkConfig.setUseProgress(progress);
	}

	@Test
	public void startLineSendsAuthIntentAndKeepsInfoUntilCleared() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		setConfig("gw.line.test", "ch.line.test", true, true);
		LineConnector.startLine(activity, "hb2auth", "1500", "otp-7", "secret", listener);

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.quatenex.line.android.intent.action.APPAUTH", sent.getAction());
		assertEquals("1500", sent.getStringExtra("channelId"));
		assertEquals("otp-7", sent.getStringExtra("otpId"));
		assertEquals("jp.quatenex.SJLGHB2", sent.getStringExtra("appPackage"));
		assertEquals("hb2auth", sent.getStringExtra("authScheme"));
		// Only the otp id travels in the intent; the otp itself is kept in the saved preferences.
		assertFalse(sent.hasExtra("otp"));
		assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
		// onPreStartLine receives the very intent that was started, then onPostStartLine follows.
		assertEquals(2, events.size());
		assertSame(sent, events.get(0));
		assertEquals("post", events.get(1));

		// after the process died and came back: defaults, then the saved state
		SharedPreferences sp = LineConnector.getSavedInfoPreStartLine(RuntimeEnvironment.getApplication());
		assertEquals("1500", LineConnector.getSavedChannelId(sp));
		assertEquals("otp-7", LineConnector.getSavedOtpId(sp));
		assertEquals("secret", LineConnector.getSavedOtp(sp));
		assertEquals(Activity.class.getName(), LineConnector.getSavedActivityClassName(sp));
		// The config is reset first, so the values read after restoreSdkConfig can only come from
		// the saved state.
		resetConfig();
		LineConnector.restoreSdkConfig(sp);
		assertEquals("gw.line.test", LineSdkConfig.getChannelGatewayHost());
		assertEquals("ch.line.test", LineSdkConfig.getChannelHost());
		assertTrue(LineSdkConfig.isDebug());
		assertTrue(LineSdkConfig.isUseProgress());

		// Clearing drops the saved otp id and otp.
		LineConnector.clearSavedInfo(activity);
		assertNull(LineConnector.getSavedOtpId(sp));
		assertNull(LineConnector.getSavedOtp(sp));
		// nothing saved: the current config stays
		setConfig("gw2", "ch2", true, false);
		LineConnector.restoreSdkConfig(sp);
		assertEquals("gw2", LineSdkConfig.getChannelGatewayHost());
		assertEquals("ch2", LineSdkConfig.getChannelHost());
		assertTrue(LineSdkConfig.isDebug());
	}

	@Test
	public void startFailureIsRethrownAfterListenerIsTold() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// no LINE app installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try {
			LineConnector.startLine(activity, "hb2auth", "1500", "otp-7", "secret", listener);
			fail();
		} catch (ActivityNotFoundException expected) {
		}
		// onPostStartLine still runs before the exception propagates, so the listener sees both
		// calls.
		assertEquals(2, events.size());
		assertEquals("post", events.get(1));
	}

	static LineAuthInfo answer(String uri) {
		// LINE answers with a VIEW intent on the auth scheme, carrying the result in the query.
		return LineConnector.getLineAuthInfo(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	static void assertResult(String uri, A2ALoginResult result, AuthException.Type error) {
		LineAuthInfo info = answer(uri);
		assertEquals(uri, result, info.getA2ALoginResult());
		assertEquals(uri, error, info.getAuthException() == null ? null : info.getAuthException().getType());
	}

	@Test
	public void lineAnswerGivesResultByStatus() {
		// Status 0 is success with token and otp id. Status 1 is a cancel with no error. Any other
		// number is UNKNOWN with UNKNOWN_ERROR.
		LineAuthInfo ok = answer("hb2auth://authorize?status=0&otpId=otp-7&requestToken=tok9");
		assertEquals(A2ALoginResult.SUCCESS, ok.getA2ALoginResult());
		assertNull(ok.getAuthException());
		assertEquals("tok9", ok.getRequestToken());
		assertEquals("otp-7", ok.getOtpId());
		assertResult("hb2auth://authorize?otpId=otp-7&status=1", A2ALoginResult.CANCEL, null);
		assertResult("hb2auth://authorize?status=42&otpId=otp-7", A2ALoginResult.UNKNOWN, AuthException.Type.UNKNOWN_ERROR);
	}

	@Test
	public void malformedLineAnswerIsIllegalParameter() {
		AuthException.Type illegal = AuthException.Type.ILLEGAL_PARAMETER;
		// A missing otpId, an empty or non-numeric status, or no query at all gives FAILURE with
		// ILLEGAL_PARAMETER.
		assertResult("hb2auth://authorize?status=0", A2ALoginResult.FAILURE, illegal);
		assertResult("hb2auth://authorize?otpId=otp-7&status=", A2ALoginResult.FAILURE, illegal);
		assertResult("hb2auth://authorize?status=ok&otpId=otp-7", A2ALoginResult.FAILURE, illegal);
		assertResult("hb2auth://authorize", A2ALoginResult.FAILURE, illegal);
		// a pair without "=" spoils the whole answer
		LineAuthInfo info = answer("hb2auth://authorize?otpId=otp-7&status=0&junk");
		assertEquals(A2ALoginResult.FAILURE, info.getA2ALoginResult());
		assertNull(info.getOtpId());
	}
}
