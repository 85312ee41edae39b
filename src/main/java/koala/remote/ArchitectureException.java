package koala.remote;

/**
 * An exception for general errors.
 * 
 */

public class ArchitectureException extends Exception {
	public ArchitectureException(String errorMsg) {
		super(errorMsg);
	}
}
