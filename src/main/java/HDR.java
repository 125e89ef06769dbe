/*
 * Application entry point. On construction it loads the saved settings into CameraCanvas's static
 * fields, each startApp shows a new camera canvas, and destroyApp writes the settings back. quit
 * runs destroyApp itself before notifyDestroyed, so settings are saved when the user exits from
 * the canvas. The settings travel through SettingsStore as a record of twelve strings in one fixed
 * order.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class HDR extends MIDlet {
	private Display display;
	public static String version = "";

	public HDR() {
		// Shown in the settings form.
		version = System.getProperty("MIDlet-Version");
		display = Display.getDisplay(this);
		loadSettings();
	}
    
    public final void startApp() {
    	display.setCurrent(new CameraCanvas(display,this));
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
		saveSettings();
    }
    
    public final void quit() {
    	// notifyDestroyed does not lead the platform to call destroyApp, so saving has to happen
    	// first.
    	destroyApp(false);
		notifyDestroyed();
    }
    
    private static void saveSettings() {
    	SettingsStore settings = new SettingsStore("setting");
    	// The array order is the record layout: loadSettings reads index 0 as bracketMode through
    	// index 11 as the autoFocus flag, so both lists must change together.
    	settings.save(new String[] {
    			""+CameraCanvas.bracketMode,
    			""+CameraCanvas.resolutionIndex,
    			""+CameraCanvas.isoValue,
    			CameraCanvas.saveDirectory,
    			CameraCanvas.filePrefix,
    			CameraCanvas.fileSuffix,
    			CameraCanvas.manualCompensation,
    			""+CameraCanvas.exposureStep,
    			""+CameraCanvas.shotCounter,
    			""+CameraCanvas.constantExposure,
    			""+CameraCanvas.shotCount,
    			(CameraCanvas.autoFocus?"1":"0")
    	});
    }
    
    private static void loadSettings() {
    	SettingsStore settings = new SettingsStore("setting");
		try {
			String[] r = settings.load();
			// A null record keeps the defaults. A short or non-numeric record throws at that
			// field, which leaves the earlier fields already assigned.
			if(r!=null) {
				CameraCanvas.bracketMode = Integer.parseInt(r[0]);
				CameraCanvas.resolutionIndex = Integer.parseInt(r[1]);
				CameraCanvas.isoValue = Integer.parseInt(r[2]);
				CameraCanvas.saveDirectory = r[3];
				CameraCanvas.filePrefix = r[4];
				CameraCanvas.fileSuffix = r[5];
				CameraCanvas.manualCompensation = r[6];
				CameraCanvas.exposureStep = Integer.parseInt(r[7]);
				CameraCanvas.shotCounter = Integer.parseInt(r[8]);
				CameraCanvas.constantExposure = Integer.parseInt(r[9]);
				CameraCanvas.shotCount = Integer.parseInt(r[10]);
				CameraCanvas.autoFocus = r[11].equals("1");
			}
		} catch (Exception ex) {
		}
    }
    
    public final void showAlert(Displayable d, String alertTitle, String detail) {
    	Alert a = new Alert(alertTitle);
    	a.setTimeout(Alert.FOREVER);
    	a.setString(detail);
        // The alert stays until it is dismissed, and the display then returns to d.
        display.setCurrent(a, d);
    }
}
