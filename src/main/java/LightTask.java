/*
 * Repeating task that sets the backlight to full when the DeviceControl class exists.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

public final class LightTask extends TimerTask {
	public final void run() {
		try {
			Class.forName("com.nokia.mid.ui.DeviceControl");
			DeviceControl.setLights(0,100);
		} catch (ClassNotFoundException ex) {
		}
	}
}
