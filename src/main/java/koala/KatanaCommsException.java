package koala;

/**
 * An exception implementation that signals a communications error has occurred.
 */
public class KatanaCommsException extends Exception {
	/**
	 * Constructor of a KatanaCommsException.
	 */
	public KatanaCommsException() {
		super("Communication with the Katana failed.");
	}
}
