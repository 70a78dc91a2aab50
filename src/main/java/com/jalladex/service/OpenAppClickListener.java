/*
 * Opens MainActivity with the extra from=fromFloating when the strip's push/close area is tapped,
 * then hides the strip.
 */
package com.jalladex.service;

import android.content.Intent;
import android.view.View;

import com.jalladex.act.MainActivity;

final class OpenAppClickListener implements View.OnClickListener {
	OpenAppClickListener(BWS service) {
		this.service = service;
	}
	
	final BWS service;

	public final void onClick(View view) {
		Intent intent = new Intent(service.getApplicationContext(),MainActivity.class).putExtra("from", "fromFloating");
		// 1.如果一个Activity在Activity栈中已经存在，则在栈中把它上面那个Activity杀死，也就是把存在的这个启动到栈顶
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 2.为Activity指定Task
		// NEW_TASK is required because the activity is started from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		service.startActivity(intent);
		// Hiding goes through message 3 so that isVisible is cleared as well, which stops rotation
		// from redrawing the strip.
		service.uiHandler.obtainMessage(3).sendToTarget();
	}
}
