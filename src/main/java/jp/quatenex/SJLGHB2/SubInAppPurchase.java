/*
 * Extends the purchase wrapper, and its constructor leaves setup to the wrapper's no-argument
 * constructor.
 */
package jp.quatenex.SJLGHB2;

import android.app.Activity;

import com.daldavel.wrapper.WrapperInAppPurchase;

public class SubInAppPurchase extends WrapperInAppPurchase {

	public SubInAppPurchase(Activity activity) {
	}
}
