package com.daldavel.wrapper;

import android.content.res.AssetManager;

/**
 * Values the engine reads about the running application.
 */
public class WrapperData {
	/**
	 * Each value stays null until its setter runs.
	 */
	private String m_strPackageName = null;
	private String m_strUserDir = null;
	private String m_strApkFilePath = null;
	private AssetManager m_kAssetManager = null;
	/**
	 * volatile, so a change from one thread is seen at once on another.
	 */
	private volatile boolean m_bAppRunning = false;

	public String getPackageName() {
		return m_strPackageName;
	}

	public void setPackageName(String strPackageName) {
		m_strPackageName = strPackageName;
	}

	public String getUserDir() {
		return m_strUserDir;
	}

	public void setUserDir(String strUserDir) {
		m_strUserDir = strUserDir;
	}

	public void setApkFilePath(String strApkFilePath) {
		m_strApkFilePath = strApkFilePath;
	}

	public void setAssetManager(AssetManager kAssetManager) {
		m_kAssetManager = kAssetManager;
	}

	public void setAppRunning(boolean bAppRunning) {
		m_bAppRunning = bAppRunning;
	}
}
