package com.ixrorio.hsp.line;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.OAuthInfo;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's LINE social-graph client (a remote service of the LINE side): the
 * LINE friends of the member are what this side holds (sFriends), and the app-link messages and
 * timeline posts it receives are kept (sMessages, sTimeline). It works only for a member whose
 * account is mapped to LINE, as the service would.
 */
public final class HSPLine {
	/** The LINE app on the device. */
	public static final String LINE_PACKAGE = "jp.quatenex.line.android";
	public static final int NOT_AUTHORIZED = 0x4001;

	public static final List<HSPLineProfile> sFriends = Collections.synchronizedList(new ArrayList<HSPLineProfile>());
	public static final List<Object[]> sMessages = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<Object[]> sTimeline = Collections.synchronizedList(new ArrayList<Object[]>());

	public interface HSPQueryLineFriendsCB {
		void onFriendsReceive(List<HSPLineProfile> friends, int totalCount, HSPResult result);
	}

	public interface HSPSendAppLinkMessageCB {
		void onMessageSend(HSPResult result);
	}

	public interface HSPRegisterLineTimelineActivityCB {
		void onLineTimelineActivityRegistered(HSPResult result);
	}

	private HSPLine() {
	}

	private static HSPResult result() {
		return isAccountAuthorized() ? HSPResult.getSuccessResult("LINE") : HSPResult.getResult("LINE", NOT_AUTHORIZED);
	}

	/** True when the logged-in member's account is mapped to LINE. */
	public static boolean isAccountAuthorized() {
		OAuthInfo info = HSPSilosService.getOAuthInfo();
		return info != null && info.getProviderId() == OAuthProviderData.LINE.getCode();
	}

	public static boolean isInstalled() {
		try {
			ResourceUtil.getContext().getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchLine() {
		Context context = ResourceUtil.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(LINE_PACKAGE);
		if (intent != null) {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** One page of friends, from offset; the count given back is the number of all friends. */
	public static void queryLineFriends(int offset, int count, HSPQueryLineFriendsCB callback) {
		HSPResult result = result();
		List<HSPLineProfile> page = new ArrayList<HSPLineProfile>();
		synchronized (sFriends) {
			if (result.isSuccess()) {
				page.addAll(sFriends.subList(Math.min(offset, sFriends.size()), Math.min(offset + count, sFriends.size())));
			}
			callback.onFriendsReceive(result.isSuccess() ? page : null, sFriends.size(), result);
		}
	}

	public static void sendAppLinkMessageWithMid(List<String> mids, String message, Map<String, String> params, String subTitle,
			String altMessage, String linkTitle, String linkUrl, String iconUrl, HSPSendAppLinkMessageCB callback) {
		HSPResult result = result();
		if (result.isSuccess()) {
			sMessages.add(new Object[] { new ArrayList<String>(mids), message, subTitle, altMessage, linkTitle });
		}
		callback.onMessageSend(result);
	}

	public static void registerLineTimelineActivity(long templateId, List<Long> objectIds, Map<String, String> dynamicObjects,
			String textWeb, String textApp, String description, String appLinkWebUrl, String appLinkAppUrl, String androidMarketUrl,
			String iosAppStoreUrl, String thumbnailUrl, int width, int height, HSPRegisterLineTimelineActivityCB callback) {
		HSPResult result = result();
		if (result.isSuccess()) {
			sTimeline.add(new Object[] { templateId, new ArrayList<Long>(objectIds), dynamicObjects, textWeb, textApp, description,
					thumbnailUrl, width, height });
		}
		callback.onLineTimelineActivityRegistered(result);
	}
}
