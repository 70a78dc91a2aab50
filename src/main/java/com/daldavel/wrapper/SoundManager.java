package com.daldavel.wrapper;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Holds the sound pool the game's effects play from.
 */
public class SoundManager {
	public Activity m_kActivity = null;
	public SoundPool m_kSoundPool = null;

	public void setActivity(Activity kActivity) {
		m_kActivity = kActivity;
		if (m_kSoundPool == null) {
			// Created at most once, for up to 8 streams at a time; later setActivity calls keep
			// it.
			m_kSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
	}

	/** Stops every playing sound; bRelease also frees the pool. */
	public void StopAll(boolean bRelease) {
		if (m_kSoundPool == null) {
			return;
		}
		// autoPause pauses rather than stops, so autoResume can continue them while the pool
		// lives.
		m_kSoundPool.autoPause();
		if (bRelease) {
			m_kSoundPool.release();
			// Cleared so the next setActivity creates a new pool.
			m_kSoundPool = null;
		}
	}
}
