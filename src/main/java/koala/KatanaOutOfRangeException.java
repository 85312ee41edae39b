package koala;

/**
 * This class represents an object that can be thrown, indicating that the 
 * KatanaArm cannot move to its desired location.
 */
public class KatanaOutOfRangeException extends Exception {
	/**
	 * Constructor for a KatanaOutOfRangeException.
	 */
	public KatanaOutOfRangeException() {
		super("Target position is outside the Katana's range.");
	}
}
