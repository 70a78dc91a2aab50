/*
 * Polls owner.CheckGameCheat every intervalSeconds until CheckGameCheatClass.retryStopped is set,
 * and posts each non-null result to the handler nested under Litmus.LITMUS_KEY with what =
 * Litmus.CHECK_GAMECHEAT.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class GameCheatReporter implements Runnable {
	private CheckGameCheatClass owner;
	private final Context context; // 호출 Context
	private final Handler handler; // 호출 Handler
	private final int intervalSeconds; // 체크간격


	GameCheatReporter(CheckGameCheatClass owner, Context context, Handler handler, int intervalSeconds) {
		this.owner = owner;
		this.context = context;
		this.handler = handler;
		this.intervalSeconds = intervalSeconds;
		// Reset on the starting thread, so a stop issued before the thread begins holds.
		CheckGameCheatClass.retryStopped = false;
	}

	@Override
	public final void run() {
		Bundle result = null;
		while (!CheckGameCheatClass.retryStopped) {

			result = owner.CheckGameCheat(this.context);
			if (result != null) {
				Bundle data = new Bundle();
				data.putBundle(Litmus.LITMUS_KEY, result);
				Message msg = new Message();
				msg.what = Litmus.CHECK_GAMECHEAT;
				msg.setData(data);
				handler.sendMessage(msg);
			}

			// intervalSeconds * 1000 is in int milliseconds, so 5 gives 5000. An interrupt only
			// cuts the current sleep short, and the loop goes on until retryStopped is set.
			try {
				Thread.sleep(this.intervalSeconds * 1000);
			} catch (InterruptedException e) {
				// nothing
			}
		}

	}
}
