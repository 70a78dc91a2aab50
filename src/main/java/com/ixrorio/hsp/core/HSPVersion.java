package com.ixrorio.hsp.core;

import android.content.res.XmlResourceParser;

import com.ixrorio.hsp.R;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Version of the SDK, from res/xml/hspsdk_version.xml ({@code <hspsdk version="..."/>}).
 */
public final class HSPVersion {
	private static final String TAG = "HSPVersion";
	private static String sVersion = null;

	private HSPVersion() {
	}

	public static synchronized String getHSPPlatformVersion() {
		// Read once and kept. When the attribute is missing or parsing fails it stays null, and
		// the next call parses again.
		if (sVersion == null) {
			XmlResourceParser parser = ResourceUtil.getContext().getResources().getXml(R.xml.hspsdk_version);
			try {
				// Stops at the first hspsdk start tag; later ones are not read.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && sVersion == null; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "hspsdk".equals(parser.getName())) {
						sVersion = parser.getAttributeValue(null, "version");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			} finally {
				// Releases the resource parser even when parsing throws.
				parser.close();
			}
		}
		return sVersion;
	}
}
