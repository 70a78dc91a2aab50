package com.ixrorio.hsp.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery;

/**
 * Stand-in for the platform's billing client (a store service). It answers unpaid: a purchase
 * fails as canceled, unless a test's own call sets the store to pay (setPaid). A paid item waits
 * in HSPItemDelivery. As the store's own screen does, it answers later, on the UI thread.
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

	public static void purchase(Activity activity, final String itemCode, final PurchaseCB callback) {
		sOpen = true;
		final boolean paid = sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					HSPItemDelivery.addItem(itemCode, 1);
					callback.onPurchase(HSPResult.getSuccessResult("PAYMENT"), itemCode);
				} else {
					callback.onPurchase(HSPResult.getResult("PAYMENT", PURCHASE_CANCELED), null);
				}
			}
		});
	}

	public static boolean isOpen() {
		return sOpen;
	}

	public static void closePaymentService() {
		sOpen = false;
	}
}
