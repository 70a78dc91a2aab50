package com.jalladex.act;

import android.app.Activity;

/**
 * Only its class is referenced (TopActivityChecker leaves the strip as it is over it); nothing in
 * the code says what it shows.
 */
public class ShortcutActivity extends Activity {
}
