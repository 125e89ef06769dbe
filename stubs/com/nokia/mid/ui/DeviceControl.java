/*
 * Stands in for the phone's backlight (com.nokia.mid.ui.DeviceControl): it keeps the level set.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	/** The level that the backlight was set to last. */
	public static int lightLevel;

	/**
	 * num is ignored in this stub, unlike Nokia's DeviceControl, where num picks the light to set.
	 */
	public static void setLights(int num, int level) {
		lightLevel = level;
	}
}
