package com.ixrorio.hsp;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's settings for this game, read from res/xml/hsp_launching_zone.xml: one
 * {@code <item name="...">value</item>} per setting. Times are in seconds.
 */
public class HSPConfiguration {
	private static final String TAG = "HSPConfiguration";
	private final Map<String, String> mItems = new HashMap<String, String>();

	HSPConfiguration(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.hsp_launching_zone);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only item tags count; others are skipped.
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					// A missing name attribute stores the value under a null key; a repeated name
					// keeps the last value.
					String name = parser.getAttributeValue(null, "name");
					// nextText moves to the end tag, so next continues after the item.
					mItems.put(name, parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			// On a parse error the items read so far are kept.
			Log.e(TAG, "cannot read the configuration", e);
		} finally {
			parser.close();
		}
	}

	public String getConfigurationItem(String name) {
		return mItems.get(name);
	}

	private long getLong(String name) {
		String value = mItems.get(name);
		// A missing item gives 0; a non-numeric one throws NumberFormatException.
		return value == null ? 0 : Long.parseLong(value);
	}

	public String getAddressLaunching() {
		return mItems.get("ADDRESS_LAUNCHING");
	}

	public long getLncRefreshTimeInterval() {
		return getLong("LNC_REFRESH_TIME_INTERVAL");
	}

	public String getMarketCode() {
		return mItems.get("MARKET_CODE");
	}

	public String getLocale() {
		return mItems.get("LOCALE");
	}

	public long getTimeoutTCP() {
		return getLong("TIMEOUT_TCP");
	}

	public long getHeartBeatTimeInterval() {
		return getLong("HEARTBEAT_TIME_INTERVAL");
	}

	public boolean isEnforcedDeviceLogin() {
		// Only "true" in any case counts; missing or other text is false.
		return "true".equalsIgnoreCase(mItems.get("ENFORCED_DEVICE_LOGIN"));
	}

	public boolean isShowUiWelcomeMessage() {
		return "true".equalsIgnoreCase(mItems.get("SHOW_UI_WELCOME_MESSAGE"));
	}
}
