/*
 * Runs a full-screen camera preview and takes exposure-bracketed JPEG series. The settings live in
 * static fields shared with HDR, which loads and saves them, and with SettingsForm, which edits
 * them. Each new CameraCanvas opens the camera from those values in initCamera. The shutter key
 * calls startBracket, which schedules a CaptureTask on the timer. Each task calls captureStep,
 * which either sets one exposure from exposureTable or takes one snapshot, then schedules the next
 * task. Applying settings releases the player and timers and replaces this canvas with a new one.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.ExposureControl;
import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas implements PlayerListener {

	public static int keySoftLeft = -6;
	public static int keySoftRight = -7;
	public static int keyBack = -11;
	public static int keyCamera = -25;
	/**
	 * Zero until the static block assigns the platform's key layout.
	 */
	public static int keyExit = 0;
	public static int keyShutter = 0;
	public static int keySettings = 0;
	public static int keySettingsAlt = 0;
	public static String platformName;
	public static String saveDirectory = ""; 
	public static String filePrefix = "hdr";
	public static String fileSuffix = ".jpg";

	// The last two entries are filled for the manual and the constant exposure modes
	public static final int[][] exposureTable = new int[][]{{-200, 0, 200}, {-100,0,100}, {-200,0,100}, {-100,0,200}, {-200,-100,0,100,200}, new int[]{}, new int[]{}};

	public static String exposureMode = "auto";
	public static int isoValue = 0;
	public static int resolutionIndex = 0;
	/**
	 * Row of exposureTable: 0 to 4 are fixed sets, 5 is manual and 6 is the constant burst.
	 */
	public static int bracketMode = 0;
	/**
	 * Padded to two digits into the file prefix at camera setup, e.g. 7 gives the prefix hdr07.
	 */
	public static int shotCounter = 1;
	/**
	 * Space-separated compensations for the manual row, parsed by parseIntList at each shutter
	 * press.
	 */
	public static String manualCompensation = "";
	public static int exposureStep = 30;
	public static int constantExposure = 0;
	/**
	 * Number of shots in one burst in constant mode.
	 */
	public static int shotCount = 5;
	public static boolean autoFocus = false;

	private Display display;
	private HDR midlet;

	private Player player;
	private VideoControl videoControl;
	private CameraControl cameraControl;
	private ExposureControl exposureControl;
	private SnapshotControl snapshotControl;
	private ImageFormatControl imageFormatControl;
	private FocusControl focusControl;

	/**
	 * Position in the series: even values set an exposure and odd values take a shot, from 0 up to
	 * twice the row length.
	 */
	private int captureStep;
	/**
	 * Set while a series is scheduled and cleared by captureStep after its last step.
	 */
	private boolean capturing;
	private Timer timer = new Timer();
	private Timer lightTimer;

	/**
	 * Filled by initCamera from the camera for SettingsForm to show, and left null if the controls
	 * are missing.
	 */
	public String[] resolutions;
	public String[] isoOptions;
	public String compensationOptions;

	public CameraCanvas(Display d, HDR app) {
		setFullScreenMode(true);
		display = d;
		midlet = app;
		// The light timer only drives the backlight task, and capture steps use the other timer.
		// It starts after 10 s and repeats every 10 s.
		lightTimer = new Timer();
		lightTimer.scheduleAtFixedRate(
			    new LightTask(), 10000, 10000);
		initCamera();
	}
	
	/**
	 * Black is drawn only while the preview is not running; once the player has started, the
	 * direct video overlay covers the canvas.
	 */
	public final void paint(Graphics g) {
		if ((player == null) || (player.getState() != Player.STARTED)) {
        	g.setColor(0,0,0);       
			g.fillRect(0,0,getWidth(), getHeight());
        }       
    }
	
	public final void show() {
		display.setCurrent(this);
	}
	
	public final void applySettings(SettingsForm f) {
		// The camera is freed before the new canvas opens it again in its constructor.
		releaseResources();
		bracketMode = f.exposureChoice.getSelectedIndex();
		resolutionIndex = f.resolutionChoice.getSelectedIndex();
		int n=f.isoChoice.getSelectedIndex();
		// The ISO list index maps to 0 for the default, otherwise to 100 doubled per step: index 3
		// gives (1<<2)*100 = 400.
		if(n==0) isoValue=0;
		else     isoValue=(1 << (n-1))*100;
		saveDirectory = f.pathField.getString();
		filePrefix = f.prefixField.getString();
		manualCompensation = f.manualField.getString();
		// An empty or non-numeric field keeps its old value.
		try {exposureStep = Integer.parseInt(f.exposureStepField.getString());} catch (NumberFormatException ex) {}
		try {shotCounter = Integer.parseInt(f.counterField.getString());} catch (NumberFormatException ex) {}
		try {constantExposure = Integer.parseInt(f.constantField.getString());} catch (NumberFormatException ex) {}
		try {shotCount = Integer.parseInt(f.shotCountField.getString());} catch (NumberFormatException ex) {}
		autoFocus = f.focusChoice.getSelectedIndex()==1;
		// The new canvas reads the static fields just set, so the settings take effect through a
		// fresh camera setup.
		display.setCurrent(new CameraCanvas(display,midlet));
	}
	
	public final void playerUpdate(Player p, String event, Object eventData) {
        if(p.getState()==Player.STARTED) {
        	repaint();
        }
    }
	
	/**
	 * Moves a value by exposureStep: with a step of 30, -200 gives -170, 0 gives 30 and 200 gives
	 * 170.
	 */
	private static int alternateExposure(int e) {
		if(e<=0) return e+exposureStep; else return e-exposureStep;
	}
	
	private static String padTwoDigits(int n) {
		String a = ""+n;
		while(a.length()<2) a='0'+a;
		return a;
	}
	
	/**
	 * Splits on single spaces and maps '+' to '0' so that Integer.parseInt accepts it: "-100 +0
	 * +100" becomes "-100 00 0100", which parses to {-100, 0, 100}. A doubled space yields an
	 * empty piece, and its parse error reaches the caller.
	 */
	private static int[] parseIntList(String s) {
		s = s.trim();
		s = s.replace('+','0');
		int n=0;
		Vector v = new Vector();
		while((n=s.indexOf(" "))!=-1) {
			v.addElement(s.substring(0,n));
			s = s.substring(n+1);
		}
		v.addElement(s);
		int[] il = new int[v.size()];
		for(n=0;n<v.size();n++) {
			il[n] = Integer.parseInt(""+v.elementAt(n));
		}
		return il;
	}
	
	/**
	 * Sets e, then tries alternateExposure(e). When the camera accepts the second value it
	 * replaces the first, and a rejected call leaves the earlier value in place.
	 */
	private void setExposure(int e) {
		if (exposureControl!=null) {
			try {
				exposureControl.setExposureCompensation(e);
			} catch (MediaException ex) {
			}
			try {
				exposureControl.setExposureCompensation(alternateExposure(e));
			} catch (MediaException ex) {			
			}
		}
	}
	
	/**
	 * The timers are cancelled first, then controls are dropped before the player that owns them is
	 * closed last. Each call swallows its own failure so the later steps still run.
	 */
	private void releaseResources() {
		timer.cancel();
		lightTimer.cancel();
		if (snapshotControl!=null) {
			try {snapshotControl.stop();} catch (Exception ex) {}
			snapshotControl=null;
		}
		if (exposureControl!=null) {
			exposureControl=null;
		}
		if (cameraControl!=null) {
			cameraControl=null;
		}
		if (videoControl!=null) {
			try {videoControl.setVisible(false);} catch (Exception ex) {}
			videoControl=null;
		}
		if (player!=null) {
			try {player.close();} catch (Exception ex) {}
			player=null;
		}
	}
	
	private void initCamera() {
		try {
			player = Manager.createPlayer("capture://video");
			player.addPlayerListener(this);
			// Controls can only be fetched once the player is realized, and they are set up here
			// before start.
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
			videoControl.setDisplayFullScreen(true);
			videoControl.setVisible(true);
			// If an optional control is missing or rejects a setting, the rest of its block is
			// skipped, but the preview still starts.
			try {
				cameraControl = (CameraControl)player.getControl("CameraControl");

				int[] r = cameraControl.getSupportedStillResolutions();
				resolutions = new String[r.length/2];
				// Each pair of numbers becomes one entry, printed second number first: {640,480}
				// gives "480*640". An odd trailing value is dropped.
				for (int n=0; n<resolutions.length; n++) resolutions[n] = ""+r[n*2+1] + '*' + r[n*2];
				
				cameraControl.setExposureMode(exposureMode);
				// resolutionIndex indexes the list just built, in the order the settings form
				// shows it.
				cameraControl.setStillResolution(resolutionIndex);
				
				exposureControl = (ExposureControl)player.getControl("ExposureControl");
				int[] i = exposureControl.getSupportedISOs();
				isoOptions = new String[i.length];
				// ISO 0 is listed as "default", matching the isoValue of 0 that applySettings
				// gives to index 0.
				for (int n=0; n<i.length; n++) isoOptions[n] = i[n]==0?"default":""+i[n];
				i = exposureControl.getSupportedExposureCompensations();
				compensationOptions = "";
				for (int n=0; n<i.length; n++) compensationOptions+=" "+i[n];
				compensationOptions=compensationOptions.trim();
				
				exposureControl.setISO(isoValue);
			} catch (Exception ex) {}
			// The snapshot control has a block of its own, so the shutter works without the above.
			try {
				snapshotControl = (SnapshotControl)player.getControl("SnapshotControl");
				snapshotControl.setDirectory(saveDirectory);
				snapshotControl.setFilePrefix(filePrefix + padTwoDigits(shotCounter));
				snapshotControl.setFileSuffix(fileSuffix);
				
				if(autoFocus) try {
					focusControl = (FocusControl)player.getControl("FocusControl");
					if(focusControl!=null) focusControl.setFocus(FocusControl.AUTO);
				} catch (Exception ex) {}
					
				imageFormatControl = (ImageFormatControl)player.getControl("ImageFormatControl");
				// Throwing ends this block without the format settings, while the snapshot
				// settings above remain.
				if(imageFormatControl == null) throw new Exception("ImageFormatControl is null");
				imageFormatControl.setFormat("image/jpeg");
				imageFormatControl.setParameter("quality",100);
				imageFormatControl.setParameter("version type","JPEG");

			} catch (Exception ex) {}
			player.start();
		} catch(Exception ex) {
			// If the player cannot be created, realized or shown, the message appears in an alert
			// over this canvas.
			midlet.showAlert(this,"Exception:",ex.getMessage());
		}
	}

	private void startBracket() {
		// A press while a series runs is ignored, as both would step through the same row.
		if (capturing) return;
		// Only the saved counter and the prefix for the next camera setup change; the prefix
		// already given to the snapshot control stays as it is.
		shotCounter++;
		try {
			// The manual row is parsed again at each press, so edits take effect on the next
			// series. A parse failure lands in the catch below, and no series starts.
			if (bracketMode==exposureTable.length-2) {
				exposureTable[exposureTable.length-2]=parseIntList(manualCompensation);
			}
			else if (bracketMode==exposureTable.length-1) {
				// Constant mode takes a burst of shotCount shots at one exposure without the
				// timer, so capturing stays false.
				setExposure(constantExposure);
				snapshotControl.start(shotCount);
				return;
			}
			captureStep=0;
			timer.schedule(
			    new CaptureTask(this), 1000);
			capturing = true;
		} catch(Exception ex) {
		}
	}
	
	// Even steps set the exposure, odd steps take a shot
	public final void captureStep() {
		int delay;
		if (captureStep%2==0) {
			// After an exposure step, 1000 ms pass before the shot; after a shot, 100 ms pass
			// before the next exposure.
			setExposure(exposureTable[bracketMode][captureStep/2]);
			delay = 1000;
		}
		else {
			snapshotControl.start(1);
			delay = 100;
		}
		captureStep++;
		// With three exposures the series has six steps, with exposures at 0, 2 and 4 and shots at
		// 1, 3 and 5. After step 5 the counter reaches 6 and no further task is scheduled.
		if (captureStep>=exposureTable[bracketMode].length*2) {
			capturing = false;
			return;
		}
		timer.schedule(
		    new CaptureTask(this), delay);
	}

	public final void keyPressed(int keyCode) {
		// # and * quit on every platform, in addition to the platform's own exit key.
		if(keyCode == keyExit || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {
			midlet.quit();
		}
		if(keyCode == keyShutter || this.getGameAction(keyCode) == Canvas.FIRE) {
			startBracket();
		}
		// The form shows the camera's lists, so it opens only when the camera gave its controls.
		else if ((keyCode == keySettingsAlt || keyCode == keySettings) && cameraControl!=null && exposureControl!=null) {
			SettingsForm s = new SettingsForm(display, this);
			s.exposureChoice.setSelectedIndex(bracketMode, true);
			s.resolutionChoice.setSelectedIndex(cameraControl.getStillResolution(), true);
			s.focusChoice.setSelectedIndex(autoFocus?1:0, true);
			int n=0;
			// Reverses the ISO mapping of applySettings: 100 gives index 1, up to 1600, which
			// gives index 5. Any other value, including 0, selects index 0.
			switch(exposureControl.getISO()) {
				case 100: n=1; break;
				case 200: n=2; break;
				case 400: n=3; break;
				case 800: n=4; break;
				case 1600: n=5; break;
			}
			s.isoChoice.setSelectedIndex(n, true);
			display.setCurrent(s);
		}
	}
	
	static {
		// Runs before any static field of this class is first read or written, so values loaded by
		// HDR.loadSettings replace the defaults set here.
		platformName = System.getProperty("microedition.platform").toUpperCase();
		// A platform name containing this vendor string selects the soft and camera keys; any
		// other platform gets the numeric codes below.
		if (platformName.indexOf("SONYERICSSON")!=-1) {
			saveDirectory = "/c:/other/";
			keyExit = keyBack;
			keyShutter = keyCamera;
			keySettings = keySoftLeft;
			keySettingsAlt = keySoftRight;
		}
		else {
			saveDirectory = "/a/mobile/picture/";
			keyExit = Canvas.KEY_NUM0;
			keyShutter = -102;
			keySettings = -21;
			keySettingsAlt = -22;
		}
	}
	
}
