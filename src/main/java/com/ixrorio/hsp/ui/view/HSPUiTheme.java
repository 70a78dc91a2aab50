package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

/**
 * Items of the game's UI theme, by key. This game configures no theme, so every view keeps the
 * look of its own layout.
 */
public class HSPUiTheme {
	public HSPUiTheme() {
	}

	/** The themed value of key, or null when the item is not themed. */
	public String getUiThemeItem(String key) {
		// Always null here, so callers fall back to their own layout.
		return null;
	}

	/**
	 * The scale type named as in a layout ("fitXY", "centerCrop") or as the constant ("FIT_XY");
	 * null for any other name.
	 */
	public static ImageView.ScaleType getScaleType(String name) {
		// "fitXY" and "FIT_XY" both reduce to "fitXY" or "FITXY" and match FIT_XY ignoring case. A
		// null name throws.
		String plain = name.replace("_", "");
		for (ImageView.ScaleType scaleType : ImageView.ScaleType.values()) {
			if (scaleType.name().replace("_", "").equalsIgnoreCase(plain)) {
				return scaleType;
			}
		}
		return null;
	}
}
