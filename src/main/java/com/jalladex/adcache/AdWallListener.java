package com.jalladex.adcache;

import com.jalladex.adwall.DownloadItem;

import java.util.ArrayList;

public interface AdWallListener {
	
	/**
	 * The callback function call when retrieved ads loaded
	 */
	void onUrlLoaded(ArrayList<DownloadItem> ads);

	/**
	 *  The callback function call when cached ads loaded
	 */
	void onCacheLoaded(ArrayList<DownloadItem> ads);
	
}
