package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's blocking work (network, login) off the UI thread.
 */
public final class HSPThreadPoolManager {
	/**
	 * A cached pool starts a thread whenever none is idle, so tasks run concurrently in no set
	 * order.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private HSPThreadPoolManager() {
	}

	public static void execute(Runnable task) {
		sExecutor.execute(task);
	}
}
