/*
 * Loads tables of localized strings from XML files on the class path and answers lookups by key.
 * init keeps the application context, loads the default table once and loads the table for the
 * current locale's language, whose path getPath builds. getString looks in the current table
 * first, then the default table, and returns an empty string when neither has the key. The tables
 * and the loaded language are static, so every caller shares them; before init both tables are
 * null and every lookup returns "". Errors while loading are swallowed, leaving the table null or
 * as it was.
 */
package jp.quatenex.line.android.sdk.auth.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import jp.quatenex.line.android.sdk.commons.StringUtils;
import jp.quatenex.line.android.sdk.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ResourceLanguage {
    /**
     * Fallback table, and also the path getPath returns when the locale has no language.
     */
    private static final String defaultPath = "languages/values/strings.xml";

    static HashMap<String, String> defaultMap = null;
    static HashMap<String, String> currentMap = null;
    static String currentLanguage = "";

    // error
    public static final String KEY_ERROR_LOGIN_FAIL = "linesdk_err_login_fail";

    static Context context;

    /**
     * Looks the file up through the class loader, not through the Android asset manager, and
     * returns null when no such resource exists.
     */
    public static InputStream getResourceAsStream(String fileName) {
        return ResourceLanguage.class.getClassLoader().getResourceAsStream(fileName);
    }

    public static void init(Context context) {
        ResourceLanguage.context = context.getApplicationContext();
        // The default table is loaded only once; if loading fails or the file is missing it stays
        // null and the next init tries again.
        if (defaultMap == null) {
            try {
                defaultMap = getStringMapFromAsset(defaultPath);
            } catch (IOException e) {
            } catch (XmlPullParserException e) {
            }
        }

        String language = Locale.getDefault().getLanguage();
        // The current map is reloaded when none is loaded or the device language changes. If
        // loading fails, currentLanguage keeps its old value, so the next init tries again.
        if (currentMap == null || !language.equals(currentLanguage)) {
            try {
                currentMap = getStringMapFromAsset(getPath());
                currentLanguage = language;
            } catch (IOException e) {
            } catch (XmlPullParserException e) {
            }
        }
    }

    /**
     * The language code becomes the folder suffix, and Chinese is split by country. For example
     * ja_JP gives "languages/values-ja/strings.xml", zh_CN and zh with no country give
     * "values-zh-rCN", and zh_TW or any other Chinese country gives "values-zh-rTW".
     */
    public static String getPath() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (StringUtils.isEmpty(language)) {
            return defaultPath;
        }

        if (language.equals("zh")) {
            String country = locale.getCountry();
            if (StringUtils.isEmpty(country)
                    || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                language = "zh-rCN";
            } else {
                language = "zh-rTW";
            }

        }
        if (Log.isLoggable("LineSDK", Log.DEBUG)) {
            Log.d("LineSDK", "LangeageUtil getPath : " + language);
        }
        return "languages/values-" + language + "/strings.xml";
    }

    /**
     * The fallback works key by key: a key missing from the current table but present in the
     * default table returns the default text.
     */
    public static String getString(String key) {
        String value = null;
        if (currentMap != null) {
            value = currentMap.get(key);
            if (value != null) {
                return value;
            }
        }

        if (defaultMap != null) {
            value = defaultMap.get(key);
            if (value != null) {
                return value;
            }
        }

        return "";
    }

    /**
     * Returns null without parsing when the resource is missing. Otherwise the stream is closed in
     * the finally block even when parsing throws. Text is taken only inside a string element, so
     * another element with a name attribute, such as an integer element, is stored with an empty
     * value passed through the conversion.
     */
    public static HashMap<String, String> getStringMapFromAsset(String path)
            throws IOException, XmlPullParserException {
        InputStream istr = getResourceAsStream(path);

        if (istr == null)
            return null;

        try {
            HashMap<String, String> result = new HashMap<String, String>();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(istr, "UTF-8");

            String currentTagName = "";

            String key = "";
            String value = "";

            // The parser is stepped by hand, with getEventType checked and next called once per
            // turn, until the end of the document.
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    // A nested start tag overwrites the outer key. For string name="a" holding
                    // "x", then b holding "y", then "z", the start of b sets the key to "", and
                    // its end tag resets everything, so "a" is never stored.
                    currentTagName = xpp.getName();
                    // A tag with no name attribute (a nested tag, a plural item, the root) stores
                    // nothing at its END_TAG.
                    key = xpp.getAttributeValue(null, "name");
                    if (key == null) {
                        key = "";
                    }
                } else if (xpp.getEventType() == XmlPullParser.TEXT) {
                    if (currentTagName.equals("string")) {
                        String text = xpp.getText();
                        // Empty text events are skipped, and a later text event replaces an
                        // earlier one, so only the last non-empty text before the end tag is kept.
                        if (text != null && text.length() > 0) {
                            value = text;
                        }
                    }
                } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                    if (key.length() > 0) {
                        // The value is converted with StringUtil.toNewLineProperty before it is
                        // stored, so lookups return the converted text.
                        value = StringUtil.toNewLineProperty(value);
                        result.put(key, value);
                    }
                    // These resets run at every end tag, whether or not anything was stored, so no
                    // state carries into the next element.
                    currentTagName = "";
                    key = "";
                    value = "";
                }

                xpp.next();
            }

            return result;
        } finally {
            istr.close();
        }
    }
}
