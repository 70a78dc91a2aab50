package com.ixrorio.hsp.itemdelivery;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.itemdelivery.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's item-delivery client (a remote service): the items bought through
 * HSPPayment wait here until the game confirms them with finishItemDelivery.
 */
public final class HSPItemDelivery {
	private static final List<ItemInfo> sPending = new ArrayList<ItemInfo>();
	private static long sNextSequence = 1;
	private static long sTransactionId = 0;

	public interface RequestItemDeliveryCallback {
		void onRequestItemDelivery(HSPResult result, long transactionId, List<ItemInfo> items, String seamlessCookie);
	}

	private HSPItemDelivery() {
	}

	/** Called by the payment side when an item was paid for. */
	public static synchronized void addItem(String itemId, int quantity) {
		sPending.add(new ItemInfo(sNextSequence++, itemId, quantity));
	}

	/** The waiting items, under a new transaction id. */
	public static void requestItemDelivery(RequestItemDeliveryCallback callback) {
		List<ItemInfo> items;
		long transactionId;
		synchronized (HSPItemDelivery.class) {
			items = new ArrayList<ItemInfo>(sPending);
			transactionId = ++sTransactionId;
		}
		callback.onRequestItemDelivery(HSPResult.getSuccessResult("ITEMDELIVERY"), transactionId, items, "tx-" + transactionId);
	}

	/** The game has the items of these sequences: they are delivered. */
	public static synchronized void finishItemDelivery(long transactionId, List<Long> itemSequences) {
		for (int i = sPending.size() - 1; i >= 0; i--) {
			if (itemSequences.contains(sPending.get(i).getItemSequence())) {
				sPending.remove(i);
			}
		}
	}
}
