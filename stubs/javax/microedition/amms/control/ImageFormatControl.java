/*
 * Stands in for the phone's JSR-234 ImageFormatControl: only the members that HDR calls.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {
	void setFormat(String format);

	void setParameter(String parameter, int value);

	void setParameter(String parameter, String value);
}
