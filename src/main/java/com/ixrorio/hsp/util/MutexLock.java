package com.ixrorio.hsp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Makes one thread wait until another releases it, and carries data from the releasing side. An
 * unlock that comes before the lock is kept: the lock then returns at once.
 */
public final class MutexLock {
	/**
	 * Permits are counted, so two unlock() calls let two lock() calls through.
	 */
	private final Semaphore mSemaphore = new Semaphore(0);
	private final Map<String, Object> mData = new HashMap<String, Object>();

	private MutexLock() {
	}

	public static MutexLock createLock() {
		return new MutexLock();
	}

	/** Waits until unlock(). */
	public void lock() {
		// Interrupts are ignored, and the thread keeps waiting until an unlock() arrives.
		mSemaphore.acquireUninterruptibly();
	}

	public void unlock() {
		mSemaphore.release();
	}

	public synchronized void setData(String key, Object value) {
		mData.put(key, value);
	}

	public synchronized Object getData(String key) {
		return mData.get(key);
	}
}
