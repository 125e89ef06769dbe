/*
 * Stands in for the phone's JSR-234 CameraControl: only the members that HDR calls.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface CameraControl extends Control {
	/** Still resolutions as flat width,height pairs. */
	int[] getSupportedStillResolutions();

	void setStillResolution(int index);

	int getStillResolution();

	void setExposureMode(String mode);
}
