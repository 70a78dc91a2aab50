package com.ixrorio.hsp.itemdelivery.model;

/**
 * Stand-in (see HSPItemDelivery): one item waiting to be delivered to the game.
 */
public class ItemInfo {
	private final long mItemSequence;
	private final String mItemId;
	private final int mQuantity;

	public ItemInfo(long itemSequence, String itemId, int quantity) {
		mItemSequence = itemSequence;
		mItemId = itemId;
		mQuantity = quantity;
	}

	public long getItemSequence() {
		return mItemSequence;
	}

	public String getItemId() {
		return mItemId;
	}

	public int getQuantity() {
		return mQuantity;
	}
}
