/*
 * Failure event raised when a task cannot use the robot's current heading because it is unknown.
 */
package koala.task;

public class UnknownHeadingEvent extends FailedEvent {
	public UnknownHeadingEvent(KoalaTask source) {
		super(source);
	}

	@Override
	public String toString() {
		return "Task failed because the current heading is unknown";
	}
}
