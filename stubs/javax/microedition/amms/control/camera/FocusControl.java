/*
 * Stands in for the phone's JSR-234 FocusControl: only the members that HDR calls.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface FocusControl extends Control {
	int AUTO = -1000;

	void setFocus(int distance);
}
