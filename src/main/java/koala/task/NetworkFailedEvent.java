/*
 * Failure event naming the host whose network connection failed and the class of the exception
 * raised.
 */
package koala.task;

public class NetworkFailedEvent extends FailedEvent {

	public final String host;
	/**
	 * Holds the exception's class name as a string, not the exception object.
	 */
	public final String exceptionClass;
	
	public NetworkFailedEvent(KoalaTask source, String host, String exceptionClass) {
		super(source);
		this.host = host;
		this.exceptionClass = exceptionClass;
	}
	
	@Override
	public String toString() {
		return "Task failed because a network connection to " + host + 
			" failed (exception: " + exceptionClass + ")";
	}
}
