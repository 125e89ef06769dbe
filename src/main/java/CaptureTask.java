/*
 * Timer task that runs one bracketing step on its canvas.
 */
import java.util.TimerTask;

public final class CaptureTask extends TimerTask {
	private CameraCanvas canvas;
	
	public CaptureTask(CameraCanvas c) {
		canvas = c;
	}

	public final void run() {
		canvas.captureStep();
	}

}
