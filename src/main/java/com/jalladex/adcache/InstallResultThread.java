package com.jalladex.adcache;

import base.net.HttpUtil;
import base.util.MessageUtil;

final class InstallResultThread extends Thread {
	final AdManager adManager;
	private final String url;

	InstallResultThread(AdManager adManager, String url){
		this.adManager = adManager;
		this.url = url;
	}

	@Override
	public final void run(){
		try{
			int code = Integer.parseInt(HttpUtil.fetchString(this.url));
			MessageUtil.log(getClass(), "notify install post：" + (code == 1 ? "success" : "fail"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
