package com.jalladex.rec;

import base.util.MessageUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.jalladex.adcache.AdManager;
import com.jalladex.adwall.AdInstallRemover;
import com.jalladex.adwall.AdNotifyInfo;
import com.jalladex.adwall.PackageAddedHandler;
import com.jalladex.notice.NotificationThread;
import com.jalladex.shortcut.ShortcutHelper;

/**
 * Handles the SDK's own ad action, connectivity changes and package added/removed broadcasts.
 */
public class TReceiver extends BroadcastReceiver {

	public static String adActionName = null;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		if(adActionName == null){
			adActionName = context.getPackageName() + ".action.SonOfABitch";
		}
		ShortcutHelper.handleIntent(context, intent, null);

		String action = intent.getAction();
		if(action.equals(adActionName)){
			if(intent.hasExtra("adinfo")){//Broadcast by our notification
				AdNotifyInfo item = (AdNotifyInfo)intent.getSerializableExtra("adinfo");
				if(AdManager.notification != null){
					AdManager.notification.cancel();
					MessageUtil.log(getClass(), "cancel notification:adId--->" + item.id);
				}
				new NotificationThread(context, item).start();
			}else{//No ad info attached: fetch ads
				AdManager.fetchAdAsync(context);
			}
		}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			//检测上报安装请求
			AdManager.reportInstall(context, adActionName);
		}else if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)){//Detect installation/uninstallation of an application
			PackageAddedHandler adApkHandler = new PackageAddedHandler();//处理新安装的应用
			AdInstallRemover removeAd = new AdInstallRemover();//清除已卸载应用对应的广告
			String dataString = intent.getData().getSchemeSpecificPart();
			PackageManager pm = context.getPackageManager();
			if(dataString == null){
				int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
				dataString = pm.getNameForUid(uid);
			}
			
			dataString = dataString.replace("package:", "");
			PackageInfo info = null;
			try{
				info = pm.getPackageInfo(dataString, PackageManager.GET_ACTIVITIES);
			}catch(PackageManager.NameNotFoundException e){
				
			}
			if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
				adApkHandler.handle(context, info);
			}else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
				removeAd.removeInstalledAd(context, dataString);
			}
		}
	}

}
