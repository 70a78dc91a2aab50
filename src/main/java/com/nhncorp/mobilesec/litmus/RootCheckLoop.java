/*
 * Calls owner.CheckRoot every intervalSeconds until CheckRootClass.rootStopped is set, and sends
 * an empty message with what = 1 each time it returns true. The catch sits outside the loop, so an
 * interrupt during the sleep ends polling.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Handler;

final class RootCheckLoop implements Runnable {
	private CheckRootClass owner;
	private final Context context; // 호출 Context
	private final Handler handler; // 호출 Handler
	private final int intervalSeconds; // 체크간격

	RootCheckLoop(CheckRootClass owner, Context context, Handler handler, int intervalSeconds) {
		this.owner = owner;
		this.context = context;
		this.handler = handler;
		this.intervalSeconds = intervalSeconds;
	}

	@Override
	public final void run() {
		try {
			while (!CheckRootClass.rootStopped) {
				if (owner.CheckRoot(this.context))
					handler.sendEmptyMessage(1);
				Thread.sleep(this.intervalSeconds * 1000);
			}
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
