package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;

/**
 * Base of the game activity: holds the objects that connect the native engine to Android. The
 * subclass creates the view, renderer and sensors in its onCreate; the objects below exist from
 * class load on, so they are ready before that.
 */
public class WrapperActivity extends Activity {
	/**
	 * Static, so these outlive any one activity instance and keep their state across recreation.
	 */
	public static WrapperData wrapperData = new WrapperData();
	/**
	 * null until the subclass's onCreate sets them.
	 */
	public static GLSurfaceView wrapperView = null;
	public static WrapperDirtyRenderer wrapperRenderer = null;
	// The same object that WrapperEventHandler.wrapperEventHandler holds.
	public static WrapperEventHandler wrapperEventHandler = WrapperEventHandler.wrapperEventHandler;
	public static WrapperJinterface wrapperJinterface = new WrapperJinterface();
	public static ModuleManager mModuleManager = new ModuleManager();
	public static SoundManager soundManager = new SoundManager();
	public static WrapperInAppPurchase wrapperInAppPurchase = null;

	public static boolean isExitAppIfCracked = false;
	/**
	 * Multi-touch is on by default.
	 */
	public static boolean IsMultiTouch = true;

	/**
	 * null until set by the subclass.
	 */
	public static SensorManager sensorManager = null;
	public static Sensor accelerometer_sensor = null;
	public static GyroManager gyroManager = null;

	public static AudioManager audioManager = null;
	// Written from the delayed pause thread.
	public static volatile int previousMediaVolInGame = 0;
	public static volatile int previousMediaVolOutOfGame = 0;

	public static boolean isGoingtostartActivity = false;
	public static boolean FOCUS_CHANGED = false;

	// Message of the alert dialogs; their title carries the text.
	public static CharSequence resMsg = null;
}
