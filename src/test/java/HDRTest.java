/*
 * Runs the HDR MIDlet in MicroEmulator's Headless runner and checks it through the stub camera.
 * start launches the MIDlet and waits for its first screen, and key presses and reflected form
 * commands then act on it. pictures waits for the JPEG files that the stub writes, and grey reads
 * their brightness. The stub's darkest grey is 16 times its gain, so each expected grey encodes
 * the compensation and ISO that reached the camera.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.ui.DeviceControl;

/**
 * Starts HDR headless as MicroEmulator does and reads back the pictures that the camera writes.
 * The settings are static, so each test sets those it relies on and takes pictures into a folder
 * of its own.
 */
public class HDRTest {
	private static final int SELECT = -5;
	private static final int SETTINGS = -6;
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Raised before every test, so each test gets a fresh /picturesN/ folder; the quitting test
	 * expects its own folder back from the store.
	 */
	private static int folders;

	/**
	 * Set by each start and read by shown, so shown always looks at the MIDlet launched last.
	 */
	private static HDR midlet;
	private File folder;

	/**
	 * The record store's home and the camera's folder lie in the temporary folder. The first start
	 * loads CameraCanvas under the profile's platform, before a test sets its settings.
	 */
	@BeforeClass
	public static void load() throws Exception {
		System.setProperty("user.home", temp.getRoot().getPath());
		System.setProperty("camera.root", temp.getRoot().getPath());
		start("memory");
	}

	@Before
	public void settings() {
		folders++;
		// pictures looks for the files under the temporary folder that load made camera.root,
		// because the stub camera writes its paths below that folder.
		CameraCanvas.saveDirectory = "/pictures" + folders + "/";
		folder = new File(temp.getRoot(), CameraCanvas.saveDirectory);
		CameraCanvas.filePrefix = "hdr";
		// Earlier tests change these static values, so every field that a test leaves alone is set
		// back to a known start.
		CameraCanvas.shotCounter = 1;
		CameraCanvas.resolutionIndex = 0;
		CameraCanvas.isoValue = 0;
		CameraCanvas.exposureStep = 30;
		CameraCanvas.bracketMode = 0;
	}

	private static CameraCanvas start(String rms) throws Exception {
		Headless.main(new String[] {"--device", "org/microemu/device/default/hdr.xml", "--rms", rms,
				"--appclassloader", "system", "HDR"});
		midlet = (HDR) MIDletBridge.getCurrentMIDlet();
		return (CameraCanvas) shown();
	}

	private static Displayable shown() throws InterruptedException {
		Displayable current = null;
		// Polls every 100 ms for about 5 s and gives null if nothing is shown by then. Once any
		// screen is current it returns after the first sleep, so it does not wait for a change of
		// screen.
		for (int n = 0; n < 50 && current == null; n++) {
			Thread.sleep(100);
			current = Display.getDisplay(midlet).getCurrent();
		}
		return current;
	}

	private void command(SettingsForm form, String name) throws Exception {
		// The commands are private fields of SettingsForm, so they are fetched by name; a renamed
		// field makes getDeclaredField throw.
		Field field = SettingsForm.class.getDeclaredField(name);
		field.setAccessible(true);
		form.commandAction((Command) field.get(form), form);
	}

	/** Waits for count pictures, then gives them in the order taken. */
	private File[] pictures(int count) throws InterruptedException {
		// Waits up to about 10 s; list gives null until the camera has made the folder.
		for (int n = 0; n < 100 && (folder.list() == null || folder.list().length < count); n++) Thread.sleep(100);
		// The extra pause lets any further shots land, so the count check below also catches too
		// many pictures.
		Thread.sleep(300);
		String[] names = folder.list();
		assertEquals(count, names.length);
		// The stub pads each running number to four digits, so name order is the order taken, as
		// with hdr010001.jpg before ...0003.jpg.
		Arrays.sort(names);
		File[] files = new File[count];
		for (int n = 0; n < count; n++) files[n] = new File(folder, names[n]);
		return files;
	}

	/** The picture's darkest grey, at its left edge. */
	private static int grey(File picture) throws IOException {
		BufferedImage image = ImageIO.read(picture);
		// The stub's ramp is darkest at x 0 and has equal red, green and blue, so the low byte is
		// the grey: 16 times the gain, less some JPEG loss, which is why the tests allow a delta
		// of 2.
		return image.getRGB(0, image.getHeight() / 2) & 0xff;
	}

	@Test
	public void startShowsTheViewfinderWithTheCameraOpen() throws Exception {
		CameraCanvas canvas = start("memory");
		assertArrayEquals(new String[] {"120*160", "240*320", "480*640"}, canvas.resolutions);
		assertArrayEquals(new String[] {"default", "100", "200", "400", "800"}, canvas.isoOptions);
		// The preview covers the canvas once the camera has started, so nothing is painted black.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xffffff, pixel[0] & 0xffffff);
	}

	@Test
	public void selectTakesOnePicturePerRowValueFromDarkerToBrighter() throws Exception {
		CameraCanvas canvas = start("memory");
		canvas.keyPressed(SELECT);
		// A second press while the series runs takes nothing, and the next series follows it.
		canvas.keyPressed(SELECT);
		File[] files = pictures(3);
		assertEquals("hdr010001.jpg", files[0].getName());
		assertTrue(files[2].getName().endsWith("0003.jpg"));
		// The row -200, 0, +200 is applied one step of 30 toward zero, or above it for 0.
		assertTrue(grey(files[0]) < grey(files[1]));
		// Worked: 16 * 2^0.3 is about 19.7, so the middle shot used +30, and 16 * 2^1.7 is about
		// 52.0, which means +170; the first shot, at -170, gives about 4.9.
		assertEquals(16 * Math.pow(2, 0.3), grey(files[1]), 2);
		assertEquals(16 * Math.pow(2, 1.7), grey(files[2]), 2);
		// The pause lets the first series end, so the next press starts a new one and the folder
		// then holds six pictures.
		Thread.sleep(1000);
		canvas.keyPressed(SELECT);
		pictures(6);
	}

	@Test
	public void theManualRowTakesOnePicturePerTypedValue() throws Exception {
		CameraCanvas.bracketMode = 5;
		CameraCanvas.manualCompensation = "-100  +100";
		CameraCanvas canvas = start("memory");
		canvas.keyPressed(SELECT);
		CameraCanvas.manualCompensation = "-100 0 +100";
		canvas.keyPressed(SELECT);
		File[] files = pictures(3);
		assertTrue(grey(files[0]) < grey(files[1]));
		assertTrue(grey(files[1]) < grey(files[2]));
	}

	@Test
	public void theConstantModeTakesABurstAtOneExposure() throws Exception {
		CameraCanvas.bracketMode = 6;
		CameraCanvas.constantExposure = -100;
		CameraCanvas.shotCount = 4;
		start("memory").keyPressed(SELECT);
		File[] files = pictures(4);
		// The same step rule turns -100 into -70, so every shot should read about 16 * 2^-0.7,
		// near 9.8.
		for (int n = 0; n < files.length; n++) assertEquals(16 * Math.pow(2, -0.7), grey(files[n]), 2);
	}

	@Test
	public void theSettingsFormShowsAndAppliesTheSettings() throws Exception {
		CameraCanvas.isoValue = 200;
		CameraCanvas.shotCounter = 1000;
		CameraCanvas canvas = start("memory");
		canvas.keyPressed(SETTINGS);
		SettingsForm form = (SettingsForm) shown();
		assertEquals("1000", form.counterField.getString());
		assertEquals(2, form.isoChoice.getSelectedIndex());
		assertEquals(0, form.resolutionChoice.getSelectedIndex());
		assertEquals(CameraCanvas.saveDirectory, form.pathField.getString());
		assertEquals("hdr", form.prefixField.getString());
		form.prefixField.setString("back");
		// Back leaves the form's edits unapplied, so the prefix stays hdr.
		command(form, "backCommand");
		assertSame(canvas, shown());
		assertEquals("hdr", CameraCanvas.filePrefix);

		canvas.keyPressed(SETTINGS);
		form = (SettingsForm) shown();
		form.exposureChoice.setSelectedIndex(6, true);
		form.shotCountField.setString("2");
		// Index 1 is 240*320, which the stub writes 320 wide, as checked below.
		form.resolutionChoice.setSelectedIndex(1, true);
		form.isoChoice.setSelectedIndex(3, true);
		form.prefixField.setString("set");
		form.counterField.setString("7");
		form.exposureStepField.setString("");
		command(form, "okCommand");
		// An emptied number keeps its value, and the camera opens again.
		CameraCanvas reopened = (CameraCanvas) shown();
		// OK is expected to build a new CameraCanvas, while back returned to the same one.
		assertNotSame(canvas, reopened);
		assertEquals(400, CameraCanvas.isoValue);
		assertEquals(30, CameraCanvas.exposureStep);
		reopened.keyPressed(SELECT);
		File[] files = pictures(2);
		assertEquals("set070001.jpg", files[0].getName());
		assertEquals(320, ImageIO.read(files[0]).getWidth());
	}

	@Test
	public void quittingSavesTheSettingsForTheNextStart() throws Exception {
		CameraCanvas.bracketMode = 5;
		CameraCanvas.resolutionIndex = 2;
		CameraCanvas.isoValue = 400;
		CameraCanvas.filePrefix = "";
		CameraCanvas.manualCompensation = "-50 +50";
		CameraCanvas.exposureStep = 20;
		CameraCanvas.shotCounter = 12;
		CameraCanvas.constantExposure = -100;
		CameraCanvas.shotCount = 3;
		CameraCanvas.autoFocus = true;
		// The file RMS keeps the store under the temporary user.home, so the second start can read
		// what quitting with the pound key saved.
		start("file").keyPressed(Canvas.KEY_POUND);
		// Every setting is overwritten, so the asserts below can pass only if the second start
		// loads the saved values.
		CameraCanvas.bracketMode = 0;
		CameraCanvas.resolutionIndex = 0;
		CameraCanvas.isoValue = 0;
		CameraCanvas.saveDirectory = "/other/";
		CameraCanvas.filePrefix = "other";
		CameraCanvas.manualCompensation = "";
		CameraCanvas.exposureStep = 30;
		CameraCanvas.shotCounter = 1;
		CameraCanvas.constantExposure = 0;
		CameraCanvas.shotCount = 5;
		CameraCanvas.autoFocus = false;
		start("file");
		assertEquals(5, CameraCanvas.bracketMode);
		assertEquals(2, CameraCanvas.resolutionIndex);
		assertEquals(400, CameraCanvas.isoValue);
		assertEquals("/pictures" + folders + "/", CameraCanvas.saveDirectory);
		assertEquals("", CameraCanvas.filePrefix);
		assertEquals("-50 +50", CameraCanvas.manualCompensation);
		assertEquals(20, CameraCanvas.exposureStep);
		assertEquals(12, CameraCanvas.shotCounter);
		assertEquals(-100, CameraCanvas.constantExposure);
		assertEquals(3, CameraCanvas.shotCount);
		assertTrue(CameraCanvas.autoFocus);
	}

	@Test
	public void theBacklightTaskSetsTheLightLevel() throws Exception {
		// The stub keeps the level in a static field, so it is reset here to tell a new setLights
		// call apart.
		DeviceControl.lightLevel = 0;
		start("memory");
		// Waits up to about 12 s for the backlight task to run.
		for (int n = 0; n < 120 && DeviceControl.lightLevel == 0; n++) Thread.sleep(100);
		assertEquals(100, DeviceControl.lightLevel);
	}
}
