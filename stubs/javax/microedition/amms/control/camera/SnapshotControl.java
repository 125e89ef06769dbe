/*
 * Stands in for the phone's JSR-234 SnapshotControl: only the members that HDR calls.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface SnapshotControl extends Control {
	void setDirectory(String directory);

	void setFilePrefix(String prefix);

	void setFileSuffix(String suffix);

	/** Takes maxShots pictures and stores each as directory + prefix + running number + suffix. */
	void start(int maxShots);

	void stop();
}
