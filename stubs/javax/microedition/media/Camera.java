/*
 * Stands in for the phone's camera (a device): one Player that is also each of its controls. It
 * draws no preview; each picture is a grey ramp whose brightness follows the exposure compensation
 * (twice as bright for +100) and the ISO, written as a JPEG file. The phone's paths lie under the
 * folder that the system property camera.root names (default: the working directory).
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.ExposureControl;
import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.media.control.VideoControl;

final class Camera implements Player, VideoControl, CameraControl, ExposureControl, FocusControl,
		SnapshotControl, ImageFormatControl {
	private static final String[] CONTROLS = {"VideoControl", "CameraControl", "ExposureControl",
			"FocusControl", "SnapshotControl", "ImageFormatControl"};
	private static final int[] RESOLUTIONS = {160, 120, 320, 240, 640, 480};
	private static final int[] ISOS = {0, 100, 200, 400, 800};
	private static final int MAX_COMPENSATION = 200;

	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int resolution;
	private int iso;
	private int compensation;
	private String directory = "";
	private String prefix = "";
	private String suffix = "";

	public void realize() {
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
		tell(PlayerListener.STARTED, Long.valueOf(0));
	}

	private void tell(String event, Object data) {
		for (int n = 0; n < listeners.size(); n++) {
			((PlayerListener) listeners.elementAt(n)).playerUpdate(this, event, data);
		}
	}

	/**
	 * Falls back to PREFETCHED without telling the listeners, unlike an MMAPI Player, which posts
	 * STOPPED after stop and CLOSED after close.
	 */
	public void stop() {
		if (state == STARTED) state = PREFETCHED;
	}

	/**
	 * Keeps the state as it is, unlike MMAPI, where deallocate takes a prefetched Player back to
	 * REALIZED.
	 */
	public void deallocate() {
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/jpeg";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String name) {
		for (int n = 0; n < CONTROLS.length; n++) {
			if (CONTROLS[n].equals(name)) return this;
		}
		return null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setVisible(boolean visible) {
	}

	public int[] getSupportedStillResolutions() {
		return (int[]) RESOLUTIONS.clone();
	}

	public void setStillResolution(int index) {
		if (index < 0 || index >= RESOLUTIONS.length / 2) throw new IllegalArgumentException("resolution " + index);
		resolution = index;
	}

	public int getStillResolution() {
		return resolution;
	}

	public void setExposureMode(String mode) {
	}

	public int[] getSupportedISOs() {
		return (int[]) ISOS.clone();
	}

	/**
	 * Accepts any value, unlike JSR-234, where an unsupported ISO throws MediaException.
	 */
	public void setISO(int iso) {
		this.iso = iso;
	}

	public int getISO() {
		return iso;
	}

	public int[] getSupportedExposureCompensations() {
		int[] values = new int[9];
		for (int n = 0; n < values.length; n++) values[n] = -MAX_COMPENSATION + n * 50;
		return values;
	}

	public void setExposureCompensation(int ec) throws MediaException {
		if (ec < -MAX_COMPENSATION || ec > MAX_COMPENSATION) throw new MediaException("compensation " + ec);
		compensation = ec;
	}

	public void setFocus(int distance) {
	}

	public void setFormat(String format) {
	}

	public void setParameter(String parameter, int value) {
	}

	public void setParameter(String parameter, String value) {
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setFilePrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setFileSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Writes all the shots before returning and posts no SHOOTING_STOPPED when done, unlike
	 * JSR-234's SnapshotControl.
	 */
	public void start(int maxShots) {
		int width = RESOLUTIONS[resolution * 2];
		int height = RESOLUTIONS[resolution * 2 + 1];
		double gain = Math.pow(2, compensation / 100.0) * (iso == 0 ? 1 : iso / 100.0);
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			int grey = (int) Math.min(255, (16 + 96 * x / width) * gain);
			for (int y = 0; y < height; y++) picture.setRGB(x, y, grey * 0x010101);
		}
		File root = new File(System.getProperty("camera.root", "."));
		int number = 1;
		for (int shot = 0; shot < maxShots; shot++) {
			File file;
			while ((file = new File(root, directory + prefix + String.valueOf(10000 + number).substring(1) + suffix)).exists()) {
				number++;
			}
			file.getParentFile().mkdirs();
			try {
				ImageIO.write(picture, "jpg", file);
			} catch (IOException ex) {
				tell(PlayerListener.ERROR, ex.toString());
			}
		}
	}
}
