package com.jalladex.adcache;

import common.log.Logger;
import common.net.HttpHelper;

final class InstallResultThread extends Thread {
	final AdManager adManager;
	private final String result;

	InstallResultThread(AdManager adManager, String result){
		this.adManager = adManager;
		this.result = result;
	}

	@Override
	public final void run(){
		try{
			String plainText = HttpHelper.request(this.result);
			int installed = Integer.parseInt(plainText);
			Logger.debug(getClass(), "notify install post：" + (installed == 1 ? "success" : "fail"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
