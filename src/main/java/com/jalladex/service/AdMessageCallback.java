/*
 * Runs the service's UI-thread messages. Message 1 loads ads unless the 'remove' flag is set, 2
 * and 3 show and hide the strip, 4 shows the ad at index arg1 and schedules the next rotation, and
 * 5 opens the purchase screen. The tasks and listeners that share the BWS instance send these
 * messages.
 */
package com.jalladex.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import util.image.ImageLoader;
import base.util.RandomUtil;
import com.jalladex.act.BuyActivity;
import com.jalladex.act.MainActivity;
import com.jalladex.adwall.AdWallItem;

final class AdMessageCallback implements Handler.Callback {
	AdMessageCallback(BWS service) {
		this.service = service;
	}

	final BWS service;

	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		/* 向服务器请求广告 */
		case 1:
			if(!service.config.getBoolean("remove", false))
				service.adManager.loadAds(new AdListenerAdapter(service));
			break;
		/* 显示窗口 */
		case 2:
			service.floatView.setVisibility(LinearLayout.VISIBLE);
			service.isVisible = true;
			break;
		/* 隐藏窗口 */
		case 3:
			service.floatView.setVisibility(LinearLayout.INVISIBLE);
			service.isVisible = false;
			break;
		/* 轮换广告 */
		case 4: {
			int animationCount = 2;
			if (service.isVisible) {
				// A draw of 0 selects the input-method animation; any other value selects the
				// translucent one.
				int animation = RandomUtil.randomInt(0, animationCount);
				if(animation==0) {
					service.layoutParams.windowAnimations = android.R.style.Animation_InputMethod;
				}else {
					service.layoutParams.windowAnimations = android.R.style.Animation_Translucent;
				}
				// Removing the view clears isViewAdded, so showOrUpdateView below adds it again
				// with the new animation instead of only updating it.
				service.hideView();
				AdWallItem item = (AdWallItem) service.adItems.get(msg.arg1);
				service.floatView.setVisibility(LinearLayout.VISIBLE);
				ImageLoader.load(item.icon, service.iconView, service.floatView);
				service.titleView.setText(item.name);
				service.subtitleView.setText(item.describe);
				service.showOrUpdateView();
			}
			// Rescheduled even while hidden, so the index keeps advancing every 15 seconds until
			// removeCallbacks stops the chain.
			service.uiHandler.postDelayed(service.rotateRunnable, 15 * 1000);
			break;
		}
		/* 启动购买界面 */
		case 5: {
			ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
			// The purchase screen opens only when the top task belongs to this app and its top
			// activity is not MainActivity.
			if(componentName.getPackageName().equals(service.getPackageName())&&!componentName.getClassName().equals(MainActivity.class.getName())){//如果顶层应用是本应用就启动
				service.startActivity(new Intent(service, BuyActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));	
			}
			break;
		}
		}
		// Returning false lets the Handler also pass the message to its own handleMessage.
		return false;
	}
}
