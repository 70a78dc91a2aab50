/*
 * Calls owner._CheckRoot every intervalSeconds until CheckRootClass.rootRetryStopped is set. It
 * posts what = Litmus.CHECK_ROOT with true under Litmus.LITMUS_KEY only on detection; a negative
 * result sends nothing.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class RootCheckReporter implements Runnable {
	private CheckRootClass owner;
	private final Context context; // 호출 Context
	private final Handler handler; // 호출 Handler
	private final int intervalSeconds; // 체크간격

	RootCheckReporter(CheckRootClass owner, Context context, Handler handler, int intervalSeconds) {
		this.owner = owner;
		this.context = context;
		this.handler = handler;
		this.intervalSeconds = intervalSeconds;
	}

	@Override
	public final void run() {
		try {
			while (!CheckRootClass.rootRetryStopped) {
				if (owner._CheckRoot(this.context)) {
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putBoolean(Litmus.LITMUS_KEY, true);
					msg.what = Litmus.CHECK_ROOT;
					msg.setData(data);
					handler.sendMessage(msg);
				}
				// Because the try wraps the whole loop, an interrupt during this sleep ends
				// monitoring quietly, without waiting for rootRetryStopped.
				Thread.sleep(intervalSeconds * 1000);
			}
		} catch (InterruptedException e) {
			// nothing
		}
	}
}
