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
			String plainText = HttpUtil.fetchString(this.result);
			int installed = Integer.parseInt(plainText);
			MessageUtil.log(getClass(), "notify install post：" + (installed == 1 ? "success" : "fail"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
