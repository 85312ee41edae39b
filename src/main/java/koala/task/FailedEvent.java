package koala.task;

/**
 * The task has failed, and cannot continue.
 */
public class FailedEvent extends KoalaTaskEvent {
  public FailedEvent(KoalaTask source) {
    super(source);
  }

  public String toString() {
    return "Task has failed";
  }
}
