package com.jalladex.adcache;

import com.jalladex.adwall.DownloadItem;
import com.jalladex.parser.AdServerClient;

import base.file.StorageUtil;
import base.util.MessageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

final class AdWallListThread extends Thread {
	final AdManager adManager;
	private final AdWallListener listener;
	
	AdWallListThread(AdManager adManager, AdWallListener listener){
		this.adManager = adManager;
		this.listener = listener;
	}
	
	@Override
	public final void run(){
		try{
			ArrayList<DownloadItem> cachedAds = this.adManager.readCachedAds();
			long fileDateline = DownloadItem.dateline;
			MessageUtil.log(getClass(), "showAdWallList：fileDateline--->" + fileDateline);
			DownloadItem.dateline = 0;
			if(this.listener != null){
				this.listener.onCacheLoaded(this.adManager.sortAds(cachedAds));
			}
			
			InputStream stream = AdManager.openAdWallStream(this.adManager);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte buffer[] = new byte[1024];
			int len = 0;
			try{
				while((len = stream.read(buffer)) != -1){
					baos.write(buffer, 0, len);
				}
			}finally{
				stream.close();
			}
			byte[] bytes = baos.toByteArray();
			baos.close();
			stream = new ByteArrayInputStream(bytes);
			
			ArrayList<DownloadItem> retrievedAds = AdServerClient.parseAdvertisements(stream);
			long urlDateline = DownloadItem.dateline;
			MessageUtil.log(getClass(), "showAdWallList：urlDateline--->" + urlDateline);
			DownloadItem.dateline = 0;
			if(this.listener != null){
				this.listener.onUrlLoaded(this.adManager.sortAds(retrievedAds));
			}
			
			if(StorageUtil.isAvailable()){
				File cacheDir = new File(this.adManager.cacheDir);
				if(!cacheDir.exists()){
					cacheDir.mkdirs();
				}
				File cacheFile = new File(this.adManager.cacheFile);
				if(!cacheFile.exists()){
					cacheFile.createNewFile();
				}
				
				stream = new ByteArrayInputStream(AdManager.scramble(new String(bytes, "UTF-8")).getBytes("UTF-8"));
				FileOutputStream output = new FileOutputStream(cacheFile);
				byte[] buffer2 = new byte[1024];
				int len2 = 0;
				try{
					while((len2 = stream.read(buffer2)) != -1){
						output.write(buffer2, 0, len2);
					}
				}finally{
					output.close();
				}
				stream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
