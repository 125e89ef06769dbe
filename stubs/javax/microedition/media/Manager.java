/*
 * Stands in for the phone's javax.microedition.media.Manager, which has a camera: it stands before
 * microemu-midp's Manager on the class path.
 */
package javax.microedition.media;

public final class Manager {
	public static Player createPlayer(String locator) throws MediaException {
		// Only this locator works, unlike MMAPI's Manager, which also plays media files.
		if (locator.equals("capture://video")) return new Camera();
		throw new MediaException("No player for " + locator);
	}
}
