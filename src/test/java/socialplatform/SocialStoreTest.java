package socialplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static socialplatform.LoginTest.called;
import static socialplatform.LoginTest.calls;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldavel.wrapper.WrapperEventHandler;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLineProfile;
import com.ixrorio.hsp.payment.HSPPayment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import jp.quatenex.SJLGHB2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import socialplatform.hsp.HSPFriendList;
import testsupport.GameTestRunner;
import testsupport.Platform;

/** The engine's social and store jobs through SocialPlatformGlue, once logged in. */
@RunWith(GameTestRunner.class)
public class SocialStoreTest {
	/**
	 * Runs every message queued on the main looper, so work the glue posts to the UI thread has
	 * finished before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lineMemberProfileFriendsMessagesAndTimeline() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		LoginTest.installLine();
		LoginTest.lineLogin(1, "line-user-social");
		// Login answers asynchronously; job 1 reporting 1 through CallEvent marks it finished.
		assertTrue(LoginTest.waitFor(() -> LoginTest.called("CallEvent", 1, 1)));
		assertTrue(HSPLine.isAccountAuthorized());
		long memberNo = HSPCore.getInstance().getMemberNo();

		// The photo URL is given wrapped in JSON under "pho"; DownloadProfileImage is expected to
		// get the bare URL.
		HSPMyProfile.sPhotoUrls.put(memberNo, "{\"pho\":\"http://img/me.png\"}");
		SocialPlatformGlue.GetCurrentUser(2);
		assertTrue(called("SetUserData", 2, 1, memberNo, "myprofile", HSPSilosService.getMemberNickname()));
		assertTrue(called("DownloadProfileImage", null, "http://img/me.png"));

		// 201 friends: a full page of 200, then one more
		HSPLine.sFriends.clear();
		// Friend 0 has a JSON-wrapped photo, friend 1 an empty mid and an empty photo, and the
		// rest plain URLs. 201 friends make the glue fetch a second page after the first 200.
		for (int i = 0; i < 201; i++) {
			HSPLine.sFriends.add(new HSPLineProfile(i == 1 ? "" : "u" + i, 1000 + i, "f" + i,
					i == 0 ? "{\"pho\":\"http://img/f0.png\"}" : i == 1 ? "" : "http://img/f" + i + ".png"));
		}
		SocialPlatformGlue.GetFriendList(3, 77);
		List<Object[]> friends = calls("AddFriend");
		assertEquals(201, friends.size());
		// Member numbers are 1000 + i, so friend 200 is 1200.
		assertArrayEquals(new Object[] { 77, 1000L, "f0", "u0" }, friends.get(0));
		// An empty mid reaches the engine as null.
		assertArrayEquals(new Object[] { 77, 1001L, "f1", null }, friends.get(1));
		assertArrayEquals(new Object[] { 77, 1200L, "f200", "u200" }, friends.get(200));
		assertTrue(called("DownloadProfileImage", "u0", "http://img/f0.png"));
		// An empty photo URL becomes a null URL with a null mid.
		assertTrue(called("DownloadProfileImage", null, null));
		assertTrue(called("DownloadProfileImage", "u200", "http://img/f200.png"));
		// Job 3 reports exactly once, although two pages were fetched.
		assertEquals(1, calls("CallEvent").stream().filter(c -> c[0].equals(3)).count());
		assertTrue(called("CallEvent", 3, 1));

		HSPLine.sMessages.clear();
		// The third argument comes first, then a newline and the second. The sixth is appended,
		// after another newline, only to the alternative message; when it is null (next call),
		// both texts are the same.
		SocialPlatformGlue.SendMessageToFriend("u5", "Beat my score", "Home run!", "sub", "Play", "12 homers");
		SocialPlatformGlue.SendMessageToFriends(new String[] { "u5", "u6" }, "Beat my score", "Home run!", "sub", "Play", null);
		assertArrayEquals(new Object[] { Arrays.asList("u5"), "Home run!\nBeat my score", "sub", "Home run!\nBeat my score\n12 homers",
				"Play" }, HSPLine.sMessages.get(0));
		assertArrayEquals(new Object[] { Arrays.asList("u5", "u6"), "Home run!\nBeat my score", "sub", "Home run!\nBeat my score",
				"Play" }, HSPLine.sMessages.get(1));

		HSPLine.sTimeline.clear();
		// Only 8 reaches the object ids; with -1 as the third argument, the dynamic objects stay
		// empty.
		SocialPlatformGlue.PostTimeline(7, 8, -1, "web", "app", "desc", "http://img/thumb.png", 64, 48);
		Object[] post = HSPLine.sTimeline.get(0);
		assertEquals(Arrays.asList(8L), post[1]);
		assertTrue(((java.util.Map<?, ?>) post[2]).isEmpty());
		assertTrue(called("CallEvent", SocialPlatformGlue.SP_EVENT_PostSNS, 1));
	}

	@Test
	public void withoutLineTheSocialJobsReportAtOnce() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.Create();
		LoginTest.guestLogin(1, LoginTest.DEFAULT);
		assertFalse(HSPLine.isAccountAuthorized());
		SocialPlatformGlue.GetCurrentUser(2);
		// Without LINE, the profile key is null in place of "myprofile".
		assertTrue(called("SetUserData", 2, 1, HSPCore.getInstance().getMemberNo(), null, HSPSilosService.getMemberNickname()));
		SocialPlatformGlue.GetFriendList(3, 77);
		// The friend job still reports success, only with no friends.
		assertTrue(called("CallEvent", 3, 1));
		assertTrue(calls("AddFriend").isEmpty());
		SocialPlatformGlue.PostTimeline(7, -1, -1, "web", "app", "desc", null, 0, 0);
		assertTrue(called("CallEvent", SocialPlatformGlue.SP_EVENT_PostSNS, 0));

		// a failed friend query, and a profile that cannot be loaded
		new HSPFriendList(3, 77, 0).onFriendsReceive(null, 0, HSPResult.getResult("LINE", HSPLine.NOT_AUTHORIZED));
		assertTrue(called("CallEvent", 3, 0));
		new socialplatform.hsp.HSPUser(2).onMyProfileLoad(null, HSPResult.getResult("PROFILE", HSPMyProfile.NOT_LOGGED_IN));
		assertTrue(called("CallEvent", 2, 0));
	}

	@Test
	public void purchaseHoldsEventsAndPaidItemsAreDelivered() throws Exception {
		Platform.launchGame();
		WrapperEventHandler events = WrapperEventHandler.wrapperEventHandler;
		// A null item starts no purchase: events are not held and nothing is reported.
		SocialPlatformGlue.PurchaseItem(null);
		idle();
		assertFalse(events.m_bHoldEvent);
		assertTrue(calls("onFinishPurchase").isEmpty());

		// the store answers unpaid; the engine's events wait until it has answered
		events.removeAll();
		SocialPlatformGlue.PurchaseItem("gem100");
		// A key pressed while the store has not answered is held back; it only comes out after
		// idle().
		events.getKeyDown(4);
		assertNull(events.popEvent());
		idle();
		assertFalse(events.m_bHoldEvent);
		assertArrayEquals(new int[] { WrapperEventHandler.EVENT_KEY_DOWN, 4 }, events.popEvent());
		assertArrayEquals(new Object[] { false }, calls("onFinishPurchase").get(0));
		// Nothing paid yet: the delivery reports false, -1 and nulls.
		SocialPlatformGlue.RequestDerivery();
		assertTrue(called("OnDerivery", false, -1L, null, null, null, null));

		HSPPayment.setPaid(true);
		try {
			SocialPlatformGlue.PurchaseItem("gem100");
			SocialPlatformGlue.PurchaseItem("coin5");
			idle();
		} finally {
			HSPPayment.setPaid(false);
		}
		assertTrue(called("onFinishPurchase", true));
		assertEquals(2, calls("onPurchaseStateChanged").size());
		SocialPlatformGlue.ClosePaymentService();
		assertFalse(HSPPayment.isOpen());

		SocialPlatformGlue.RequestDerivery();
		// Index 1: the unpaid request above made entry 0.
		Object[] delivery = calls("OnDerivery").get(1);
		assertEquals(true, delivery[0]);
		// The cookie is "tx-" followed by the transaction id.
		assertEquals("tx-" + delivery[1], delivery[2]);
		assertArrayEquals(new Object[] { "gem100", "coin5" }, (Object[]) delivery[3]);
		long[] seqs = (long[]) delivery[4];
		assertEquals(2, seqs.length);
		assertArrayEquals(new int[] { 1, 1 }, (int[]) delivery[5]);
		SocialPlatformGlue.FinishDerivery();
		// After FinishDerivery nothing is waiting, so the delivery is empty again.
		SocialPlatformGlue.RequestDerivery();
		assertArrayEquals(new Object[] { false, -1L, null, null, null, null }, calls("OnDerivery").get(2));
	}

	@Test
	public void openUrlShowsThePageAndImagesShrinkTo64() throws Exception {
		Platform.launchGame();
		SocialPlatformGlue.OpenURL("http://127.0.0.1/notice", "Notice");
		idle();
		Dialog page = ShadowDialog.getLatestDialog();
		assertEquals("Notice", ((TextView) page.findViewById(R.id.hsp_topbar_title)).getText().toString());
		// The WebView is the first child of the first child of the main content.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.hsp_main_content)).getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		page.dismiss();

		// Both formats must decode. 120x90 shrinks to 64 * 64 = 4096 pixels, so 4095 is the last.
		// JPEG is lossy, hence the tolerance of 2 on red.
		for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[] { Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG }) {
			Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
			image.eraseColor(Color.RED);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			image.compress(format, 100, bytes);
			int[] pixels = (int[]) SocialPlatformGlue.ImageResizing(bytes.toByteArray());
			assertEquals(64 * 64, pixels.length);
			assertEquals(255, Color.red(pixels[0]), 2);
			assertEquals(255, Color.alpha(pixels[4095]));
		}
		// Null input and bytes that are not an image both give null.
		assertNull(SocialPlatformGlue.ImageResizing(null));
		assertNull(SocialPlatformGlue.ImageResizing("not an image".getBytes()));
	}
}
