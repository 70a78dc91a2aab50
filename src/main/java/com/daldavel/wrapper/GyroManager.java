package com.daldavel.wrapper;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Keeps the last accelerometer reading, turned from the device's natural axes into the axes of
 * the screen as the display is rotated.
 */
public class GyroManager implements SensorEventListener {
	private final int m_iRotation;
	public final float[] m_fValues = new float[3];

	public GyroManager(int iConfigOrientation, int iDisplayRotation) {
		// iConfigOrientation is not used; only the display rotation picks the mapping.
		m_iRotation = iDisplayRotation;
	}

	// Before API level 8 the display rotation is unknown: the axes are taken as they come.
	public GyroManager() {
		m_iRotation = Surface.ROTATION_0;
	}

	public synchronized void onResume() {
		// Clears the last reading so values from before a pause are not reported.
		m_fValues[0] = m_fValues[1] = m_fValues[2] = 0;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		switch (m_iRotation) {
		// Display turned 90 degrees: screen x is device -y, screen y is device x.
		case Surface.ROTATION_90:
			m_fValues[0] = -y;
			m_fValues[1] = x;
			break;
		case Surface.ROTATION_180:
			m_fValues[0] = -x;
			m_fValues[1] = -y;
			break;
		case Surface.ROTATION_270:
			m_fValues[0] = y;
			m_fValues[1] = -x;
			break;
		default:
			m_fValues[0] = x;
			m_fValues[1] = y;
			break;
		}
		// z lies along the screen normal, so rotation leaves it unchanged.
		m_fValues[2] = event.values[2];
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}
}
