/*
 * Stands in for the phone's JSR-234 ExposureControl: only the members that HDR calls.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface ExposureControl extends Control {
	int[] getSupportedISOs();

	void setISO(int iso);

	int getISO();

	/** Compensations in 1/100 EV. */
	int[] getSupportedExposureCompensations();

	void setExposureCompensation(int ec) throws MediaException;
}
