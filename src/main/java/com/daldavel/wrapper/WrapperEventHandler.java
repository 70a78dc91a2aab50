package com.daldavel.wrapper;

import java.util.LinkedList;

/**
 * Queues the input events for the engine. While events are held (activity paused, purchase
 * running) the engine takes none; they are released when the hold is cleared.
 */
public class WrapperEventHandler {
	public static final int EVENT_KEY_DOWN = 1;
	public static final int EVENT_KEY_UP = 2;

	public static WrapperEventHandler wrapperEventHandler = new WrapperEventHandler();

	public boolean m_bMultiTouch = false;
	/**
	 * volatile because it is written without the lock.
	 */
	public volatile boolean m_bHoldEvent = false;
	public int m_iPointCount = 0;
	private final LinkedList<int[]> m_kEvents = new LinkedList<int[]>();

	public void initialize(boolean bMultiTouch) {
		m_bMultiTouch = bMultiTouch;
		// Drops events left from an earlier session.
		removeAll();
	}

	public void setHoldEvent(boolean bHold) {
		m_bHoldEvent = bHold;
	}

	public void ResetPointCount() {
		m_iPointCount = 0;
	}

	public synchronized void getKeyDown(int keyCode) {
		// Each event is { type, keyCode }, taken first in, first out.
		m_kEvents.add(new int[] { EVENT_KEY_DOWN, keyCode });
	}

	public synchronized void getKeyUp(int keyCode) {
		m_kEvents.add(new int[] { EVENT_KEY_UP, keyCode });
	}

	public synchronized void removeAll() {
		m_kEvents.clear();
	}

	/**
	 * The engine takes the next event { type, keyCode } with this; null when none is queued or
	 * events are held.
	 */
	public synchronized int[] popEvent() {
		// A hold keeps the queue intact; the queued events come out in order once it clears.
		return m_bHoldEvent ? null : m_kEvents.poll();
	}
}
