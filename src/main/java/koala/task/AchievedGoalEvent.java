package koala.task;

/**
 * The task has succeeded in achieving what it was intended to do, and can now
 * terminate.
 */
public class AchievedGoalEvent extends KoalaTaskEvent {
  public AchievedGoalEvent(KoalaTask source) {
    super(source);
  }

  public String toString() {
    return "Task has achieved its goal";
  }
}
