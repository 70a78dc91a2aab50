/*
 * Sends a timed sequence of messages 1, 2 and 3 to worker.handler and sleeps between them on the
 * timer's own thread. Each 2 is followed 200 ms later by a 1, and a 3 is followed 1.5 seconds
 * later by a 1.
 */
package com.jalladex.service;

import java.util.TimerTask;

import base.util.RandomUtil;

final class BlinkTask extends TimerTask {
	BlinkTask(WS worker) {
		this.worker = worker;
	}

	final WS worker;

	public final void run() {
		// Any nonzero draw takes the repeated 2-then-1 branch; a zero takes the single 3 pause.
		if (RandomUtil.randomInt(0, 4) != 0) {
			// The bound is drawn again on every iteration, so the number of passes varies within
			// one run.
			for (int i = 0; i < RandomUtil.randomInt(1, 4); i++) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker.handler.obtainMessage(2).sendToTarget();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker.handler.obtainMessage(1).sendToTarget();
			}
		} else {
			worker.handler.obtainMessage(3).sendToTarget();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			worker.handler.obtainMessage(1).sendToTarget();

			// After the 3 pause, a draw of 0 adds one more 2-then-1 pair.
			if (RandomUtil.randomInt(0, 2) == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker.handler.obtainMessage(2).sendToTarget();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker.handler.obtainMessage(1).sendToTarget();
			}

		}
	}
}
