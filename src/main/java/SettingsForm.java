/*
 * Settings screen that is filled from CameraCanvas's current static values and from the camera's
 * own resolution, ISO and compensation lists. OK hands the whole form to
 * CameraCanvas.applySettings, which reads the public fields directly, stores the values and
 * reopens the camera. Back returns to the same canvas without changing anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
	
	private CameraCanvas canvas;
	private Command backCommand = new Command("Назад",Command.BACK,0);
	private Command okCommand = new Command("Ok",Command.OK,0);

	/**
	 * The choice order matches the rows of exposureTable: index 5 uses manualField, and index 6
	 * uses constantField and shotCountField.
	 */
	public ChoiceGroup exposureChoice = new ChoiceGroup("Exposure (x100):",ChoiceGroup.EXCLUSIVE,new String[]{"-2, 0, +2","-1, 0, +1","-2, 0, +1","-1, 0, +2","-2, -1, 0, +1, +2","ручная","постоянная"},null);
	public ChoiceGroup resolutionChoice;
	public ChoiceGroup isoChoice;
	public TextField pathField = new TextField("Папка:",CameraCanvas.saveDirectory,255,TextField.ANY);
	public TextField prefixField = new TextField("Prefix:",CameraCanvas.filePrefix,255,TextField.ANY);
	public TextField manualField = new TextField("Ручная:",CameraCanvas.manualCompensation,255,TextField.ANY);
	public TextField constantField = new TextField("Постоянная:",""+CameraCanvas.constantExposure,255,TextField.NUMERIC);
	public TextField shotCountField = new TextField("Количество:",""+CameraCanvas.shotCount,255,TextField.NUMERIC);
	/**
	 * At most three digits, so the step ranges from 0 to 999.
	 */
	public TextField exposureStepField = new TextField("Коррекция exposure:",""+CameraCanvas.exposureStep,3,TextField.NUMERIC);
	/**
	 * padTwoDigits pads to at least two digits, and longer numbers pass through unchanged.
	 */
	public TextField counterField = new TextField("Счетчик:",""+CameraCanvas.shotCounter,255,TextField.NUMERIC);
	/**
	 * Index 1 turns on auto focus at the next camera setup; index 0 leaves the focus control
	 * untouched.
	 */
	public ChoiceGroup focusChoice = new ChoiceGroup("Фокус:",ChoiceGroup.EXCLUSIVE,new String[]{"бесконечность","авто"},null);
	
	public SettingsForm(Display display, CameraCanvas c) {
		super("Настройки:");
		canvas = c;
		// Both lists come from initCamera. keyPressed opens this form only when the camera and
		// exposure controls were obtained.
		resolutionChoice = new ChoiceGroup("Resolution:",ChoiceGroup.EXCLUSIVE, c.resolutions,null);
		isoChoice =  new ChoiceGroup("ISO:",ChoiceGroup.EXCLUSIVE, c.isoOptions,null);
		this.addCommand(backCommand);
		this.addCommand(okCommand);
		this.setCommandListener(this);
		this.append(exposureChoice);
		this.append(manualField);
		this.append(constantField);
		this.append(shotCountField);
		// Lists the compensation values the camera accepts, as a guide for the manual and constant
		// fields.
		this.append("\r\nДопустимые значения:\r\n"+c.compensationOptions+"\r\n");
		this.append(resolutionChoice);
		this.append(isoChoice);
		this.append(focusChoice);
		this.append(pathField);
		this.append(prefixField);
		this.append(counterField);
		this.append(exposureStepField);
		this.append("\r\nHigh dynamic range\r\nver. "+HDR.version+"\r\nИванов И.И.\r\nг. Энск, 2007\r\nMicroedition platform:\r\n"+CameraCanvas.platformName);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c==backCommand) {
			canvas.show();
		}
		else if(c==okCommand) {
			// applySettings releases this camera and shows a new canvas, so this form is not used
			// again.
			canvas.applySettings(this);
		}
    }
}
