package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Repeats the cheat check every intervalSeconds until stopped is set. It sends what = 2
 * with the result as the message data itself.
 */
final class GameCheatLoop implements Runnable {
	private CheckGameCheatClass owner;
	private final Context context; // 호출 Context
	private final Handler handler; // 호출 Handler
	private final int intervalSeconds; // 체크간격

	GameCheatLoop(CheckGameCheatClass owner, Context context, Handler handler, int intervalSeconds) {
		this.owner = owner;
		this.context = context;
		this.handler = handler;
		this.intervalSeconds = intervalSeconds;
		// Clears the shared stop flag on the starting thread, so a stop request made before the
		// new thread runs holds.
		CheckGameCheatClass.stopped = false;
	}

	@Override
	public final void run() {
		while (!CheckGameCheatClass.stopped) {
			Bundle result = owner.CheckGameCheat(this.context);
			if (result != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.setData(result);
				this.handler.sendMessage(msg);
			}
			try {
				// An interrupt does not end the loop. Only the static flag stops it.
				Thread.sleep(this.intervalSeconds * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
