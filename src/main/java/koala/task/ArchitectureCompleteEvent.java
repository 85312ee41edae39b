package koala.task;

/**
 * Specifies that the robot has successfully fulfilled its goal of constructing
 * its local component architecture.
 */
public class ArchitectureCompleteEvent extends KoalaTaskEvent {

  public ArchitectureCompleteEvent(KoalaTask t) {
    super(t);
  }

  public String toString() {
      return "The requested architectural configuration has been constructed.";
  }
}
