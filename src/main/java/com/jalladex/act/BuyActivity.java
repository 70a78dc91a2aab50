package com.jalladex.act;

import android.app.Activity;

/**
 * The purchase screen. Only its class is referenced (started by BWS, told apart by
 * TopActivityChecker); nothing in the code says what it shows.
 */
public class BuyActivity extends Activity {
}
