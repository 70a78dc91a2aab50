package com.daldavel.wrapper;

/**
 * Base of a store's in-app purchase; the game's subclass follows the activity's start and destroy.
 */
public class WrapperInAppPurchase {
	/**
	 * Empty hooks, so the base acts as a store that does nothing.
	 */
	public WrapperInAppPurchase() {
	}

	public void onStart() {
	}

	public void onDestroy() {
	}
}
