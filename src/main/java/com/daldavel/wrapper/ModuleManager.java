package com.daldavel.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Follows the activity for the modules hosted beside the game: which activity and view are
 * loaded, the last lifecycle event, focus and the last activity result.
 */
public class ModuleManager {
	public Activity m_kActivity = null;
	public GLSurfaceView m_kView = null;
	/**
	 * Only stored here; setExitAppIfCracked writes it.
	 */
	public boolean m_bExitAppIfCracked = false;
	/**
	 * null until the first lifecycle call, then the name of the latest.
	 */
	public String m_strLastEvent = null;
	public boolean m_bHasFocus = false;
	public int[] m_aLastResult = null;

	public void setExitAppIfCracked(boolean bExit) {
		m_bExitAppIfCracked = bExit;
	}

	public void load(Activity kActivity, GLSurfaceView kView) {
		m_kActivity = kActivity;
		m_kView = kView;
	}

	public void onActivityCreated() {
		m_strLastEvent = "created";
	}

	public void onActivityStarted() {
		m_strLastEvent = "started";
	}

	public void onActivityResumed() {
		m_strLastEvent = "resumed";
	}

	public void onActivityPaused() {
		m_strLastEvent = "paused";
	}

	public void onActivityStopped() {
		m_strLastEvent = "stopped";
	}

	public void onActivityRestarted() {
		m_strLastEvent = "restarted";
	}

	public void onActivityDestroyed() {
		m_strLastEvent = "destroyed";
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		m_bHasFocus = hasFocus;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two codes are kept; the data intent is dropped.
		m_aLastResult = new int[] { requestCode, resultCode };
	}

	/** Releases the activity and view once the activity is gone. */
	public void destroy() {
		// Last event, focus and result stay as they were.
		m_kActivity = null;
		m_kView = null;
	}
}
