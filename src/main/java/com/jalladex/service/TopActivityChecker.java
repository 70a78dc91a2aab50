/*
 * Polls the top running task every 500 ms on uiHandler and shows or hides the strip to match.
 * Another app on top hides the strip and arms a five-minute stop on delayHandler once.
 * MainActivity or BuyActivity on top hides the strip and cancels the stop, and any other activity
 * of this app except ShortcutActivity shows it and cancels the stop. The poll reposts itself until
 * onDestroy removes it.
 */
package com.jalladex.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jalladex.act.BuyActivity;
import com.jalladex.act.MainActivity;
import com.jalladex.act.ShortcutActivity;

/* 定义任务：检测当前运行Activity的类名 */
final class TopActivityChecker implements Runnable {
	TopActivityChecker(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final void run() {
		/* 检测顶层Activity的包名与类名 */
		ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is examined.
		ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
		if (!componentName.getPackageName().equals(service.getApplicationContext().getPackageName())) {
			service.uiHandler.obtainMessage(3).sendToTarget();
			if (!service.isTimeoutScheduled) {
				service.delayHandler.postDelayed(service.stopRunnable, 1000 * 60 * 5);
				service.isTimeoutScheduled = true;
				System.out.println("start:" + ++BWS.startCount);
			}
			// 5分钟后没有跳转到本应用则停止
		} else if (MainActivity.class.getName().equals(componentName.getClassName()) || BuyActivity.class.getName().equals(componentName.getClassName())) {
			service.uiHandler.obtainMessage(3).sendToTarget();
			if (service.isTimeoutScheduled) {
				service.delayHandler.removeCallbacks(service.stopRunnable);
				service.isTimeoutScheduled = false;
				System.out.println("stop:" + BWS.startCount);
			}
		} else if (!componentName.getClassName().equals(ShortcutActivity.class.getName())) {
			service.uiHandler.obtainMessage(2).sendToTarget();
			if (service.isTimeoutScheduled) {
				service.delayHandler.removeCallbacks(service.stopRunnable);
				service.isTimeoutScheduled = false;
				System.out.println("stop:" + BWS.startCount);
			}
		}
		// Reposted on every path, including the ShortcutActivity case, so polling continues.
		service.uiHandler.postDelayed(service.topActivityChecker, 500);
	}
}
