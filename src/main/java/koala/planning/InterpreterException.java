/*
 * Checked exception that carries only a message string.
 */
package koala.planning;

public class InterpreterException extends Exception {
	public InterpreterException(String message) {
		super(message);
	}
}
