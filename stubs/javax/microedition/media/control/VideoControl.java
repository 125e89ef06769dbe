/*
 * Stands in for the phone's JSR-135 VideoControl (the camera's viewfinder): only the members that
 * HDR calls. The camera stand-in draws no preview.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);
}
