package com.ixrorio.hsp.payment;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery;

/**
 * Stand-in for the platform's billing client (a store service). It answers unpaid: a purchase
 * fails as canceled, unless a test's own call sets the store to pay (setPaid). A paid item waits
 * in HSPItemDelivery.
 */
public final class HSPPayment {
	public static final int PURCHASE_CANCELED = 0x5001;
	private static boolean sPaid = false;
	private static boolean sOpen = false;

	public interface PurchaseCB {
		void onPurchase(HSPResult result, Object purchaseData);
	}

	private HSPPayment() {
	}

	/** Only for a test: whether the store answers paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void purchase(Activity activity, String itemCode, PurchaseCB callback) {
		sOpen = true;
		if (sPaid) {
			HSPItemDelivery.addItem(itemCode, 1);
			callback.onPurchase(HSPResult.getSuccessResult("PAYMENT"), itemCode);
		} else {
			callback.onPurchase(HSPResult.getResult("PAYMENT", PURCHASE_CANCELED), null);
		}
	}

	public static boolean isOpen() {
		return sOpen;
	}

	public static void closePaymentService() {
		sOpen = false;
	}
}
