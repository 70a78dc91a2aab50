package com.jalladex.adcache;

import base.net.HttpUtil;
import base.util.MessageUtil;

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
			int code = Integer.parseInt(HttpUtil.fetchString(this.result));
			MessageUtil.log(getClass(), "notify install post：" + (code == 1 ? "success" : "fail"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
