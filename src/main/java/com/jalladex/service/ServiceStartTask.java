/*
 * Runs on the service's single worker thread for each start. It decides from the stored start
 * count whether to show the strip and load ads, then schedules the purchase screen either by start
 * count or by accumulated run time. Both results are scheduled as uiHandler messages, 1 for the
 * load and 5 for the purchase screen.
 */
package com.jalladex.service;

import android.content.Intent;

final class ServiceStartTask implements Runnable {
	ServiceStartTask(BWS service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	final BWS service;
	Intent intent;

	public final void run() {
		/* 根据delaysecs与maxdelaycounts配置调度广告加载与悬浮框显示 */

		service.delayCounts = service.config.getInt("delaycounts", 0);
		/* 已移除广告时不加载 */
		if(!service.config.getBoolean("remove", false)){
		if (service.maxDelayCounts > 0 || service.delaySecs > 0) {
			service.showOrUpdateView();
			// Ads load only once delayCounts reaches maxDelayCounts. When the two are exactly
			// equal, the load waits delaySecs (30 seconds by default); when delayCounts is past
			// the limit, the load happens at once.
			if (service.delayCounts >= service.maxDelayCounts) {
				if (service.delayCounts == service.maxDelayCounts) {
					// Math.max keeps a negative configured delay from producing a negative delay.
					service.uiHandler.sendEmptyMessageDelayed(1, Math.max(service.delaySecs * 1000, 0));
				} else
					service.uiHandler.sendEmptyMessage(1);
			}
		}
		}
		/* 按次数计算的购买策略 */
		if (service.buyDelaySecs== 0){
			System.out.println(service.delayCounts+" "+service.buyMaxDelayCounts);
			if (service.delayCounts >= service.buyMaxDelayCounts) {
				// A null intent, as after a system restart, skips the purchase screen.
				if (service.delayCounts >= service.buyMaxDelayCounts && !service.config.getBoolean("hasbuy", false) && intent != null) {
					service.uiHandler.sendEmptyMessageDelayed(5, 1500);
				}
			}
			
		}else{//计算时间的购买策略

			//已经运行的时间
			if(service.startTimeMillis != 0){
				service.endTimeMillis = System.currentTimeMillis();
				service.config.putInt("runsecs", service.config.getInt("runsecs", 0) + (int)((service.endTimeMillis - service.startTimeMillis)/1000));
			}
			
			service.startTimeMillis = System.currentTimeMillis();
			service.runSecs = service.config.getInt("runsecs", 0);
			if (service.runSecs >= service.buyDelaySecs) {//运行的时间已经超过规定的时间，就需要运行购买按钮
				if (!service.config.getBoolean("hasbuy", false) && intent != null) {
					service.uiHandler.sendEmptyMessage(5);
				}
			}else{//要在规定的时间间隔后显示购买就在延时已经运行的时间运行
				if (!service.config.getBoolean("hasbuy", false) && intent != null) {
					// Example: with buyDelaySecs 30 and runSecs 12, the purchase screen is delayed
					// by 18 seconds.
					service.uiHandler.sendEmptyMessageDelayed(5, (service.buyDelaySecs-service.runSecs)*1000);
				}
			}				
		}
	}
}
