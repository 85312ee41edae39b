/*
 * Failure event raised when the target location lies outside the camera's range.
 */
package koala.task;

public class TargetOutOfRangeEvent extends FailedEvent {

	public TargetOutOfRangeEvent(KoalaTask source) {
		super(source);
	}

	@Override
	public String toString() {
		return "Task failed because the target location is out of camera range";
	}
}
