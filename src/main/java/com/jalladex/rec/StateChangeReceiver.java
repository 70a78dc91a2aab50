package com.jalladex.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalladex.adwall.DownloadItem;
import com.jalladex.listener.IntentListener;

public class StateChangeReceiver extends BroadcastReceiver {//Catch change broadcast and pass down to listener
	private IntentListener listener = null;

	public StateChangeReceiver(IntentListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set ad state
	 */
	public static DownloadItem setAdState(DownloadItem item, int state){
		item.state = state;
		return item;
	}
	
	/**
	 * Broadcast ad state
	 */
	public static void broadcastAdState(final Context context, DownloadItem item){
		final String action = context.getPackageName() + "action_ad_state_changed";
		Intent intent = new Intent(action);
		intent.putExtra("adwallstateinfo", item);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String stateAction = context.getPackageName() + "action_ad_state_changed";
		if(intent.getAction().equals(stateAction) && listener != null){
			listener.onIntent(intent);
		}
	}

}
