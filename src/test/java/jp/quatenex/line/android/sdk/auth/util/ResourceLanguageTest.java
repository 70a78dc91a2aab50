package jp.quatenex.line.android.sdk.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.Locale;

import jp.quatenex.line.android.sdk.auth.bo.SimpleProgressAsyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import testsupport.GameTestRunner;

/** ResourceLanguage.init is called here as the platform's LINE login service will call it. */
@RunWith(GameTestRunner.class)
public class ResourceLanguageTest {
	/**
	 * The default locale is JVM-wide, so it is captured here and put back after each test.
	 */
	final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	static String pathFor(Locale locale) {
		Locale.setDefault(locale);
		return ResourceLanguage.getPath();
	}

	@Test
	public void stringsComeFromCurrentLanguageThenDefault() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Locale.setDefault(Locale.KOREA);
		// init reads the file of the default locale at the time it is called, so the locale is set
		// first.
		ResourceLanguage.init(activity);
		assertEquals("불러오는 중...", ResourceLanguage.getString("linesdk_loading"));
		// missing from values-ko: the default file's text, its \n made a line break
		assertEquals("Could not log in with LINE.\nPlease try again.", ResourceLanguage.getString(ResourceLanguage.KEY_ERROR_LOGIN_FAIL));
		// An unknown key gives an empty string, not null.
		assertEquals("", ResourceLanguage.getString("linesdk_unknown"));

		// the language changed to one without a file: the default's text
		Locale.setDefault(Locale.US);
		ResourceLanguage.init(activity);
		assertEquals("Loading...", ResourceLanguage.getString("linesdk_loading"));
	}

	@Test
	public void tagsWithoutNameDoNotStopTheOtherStrings() {
		// values-ja (test file): a string with a nested <b>, then a plural, then a plain string
		Locale.setDefault(Locale.JAPAN);
		ResourceLanguage.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("読み込み中...", ResourceLanguage.getString("linesdk_loading"));
	}

	@Test
	public void pathFollowsLocale() {
		// Chinese without a region goes to zh-rCN and Hong Kong to zh-rTW. A locale without a
		// language uses the default values folder.
		assertEquals("languages/values-ko/strings.xml", pathFor(Locale.KOREAN));
		assertEquals("languages/values-zh-rCN/strings.xml", pathFor(Locale.SIMPLIFIED_CHINESE));
		assertEquals("languages/values-zh-rCN/strings.xml", pathFor(Locale.CHINESE));
		assertEquals("languages/values-zh-rTW/strings.xml", pathFor(Locale.TRADITIONAL_CHINESE));
		assertEquals("languages/values-zh-rTW/strings.xml", pathFor(new Locale("zh", "HK")));
		assertEquals("languages/values/strings.xml", pathFor(Locale.ROOT));
	}

	@Test
	public void progressTaskShowsLoadingDialogUntilDone() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Locale.setDefault(Locale.US);
		ResourceLanguage.init(activity);
		SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(activity, true) {
			@Override
			protected Boolean doInBackground(Void... params) {
				return Boolean.TRUE;
			}
		};
		// The dialog is up as soon as execute returns, showing the localized loading text.
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", shadowOf((ProgressDialog) dialog).getMessage());

		// get waits for the background result. The dismissal runs on the main looper, which is
		// idled before the check.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
