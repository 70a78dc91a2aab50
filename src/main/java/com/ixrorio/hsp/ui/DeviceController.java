package com.ixrorio.hsp.ui;

/**
 * State of the device the SDK's views adapt to.
 */
public final class DeviceController {
	private DeviceController() {
	}

	/** Configuration.ORIENTATION_* of the device now. */
	public static int getOrientation() {
		// Read from the application context's configuration on each call, never cached.
		return ResourceUtil.getContext().getResources().getConfiguration().orientation;
	}
}
